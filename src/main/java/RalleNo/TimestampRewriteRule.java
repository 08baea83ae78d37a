/*
 * Rewrites a TIMESTAMP filter function into a CAST to "timestamp". With two arguments,
 * TIMESTAMP(d, t) becomes CAST(CONCAT(d, ' ', t), 'timestamp'). With one argument, TIMESTAMP(v)
 * becomes CAST(v, 'timestamp'). The original result type is kept. matches accepts only function
 * expressions with one or two arguments.
 */
package RalleNo;

final class TimestampRewriteRule implements FilterRewriteRule
{
  private static final LiteralExpression SPACE_SEPARATOR =
    new LiteralExpression(new TypedValue(ValueType.STRING, " "));

  private static final LiteralExpression TIMESTAMP_LABEL =
    new LiteralExpression(new TypedValue(ValueType.STRING, "timestamp"));
  
  @Override
  public FilterNode rewrite(FilterExpression standardFilter) throws Exception
  {
    // Any other function is returned unchanged. The cast below assumes the node is a
    // FunctionExpression, which matches guarantees.
    if(!StringUtil.equalsIgnoreCase("TIMESTAMP", standardFilter.getName()))
      return standardFilter;

    FunctionExpression filter =
      (FunctionExpression)standardFilter;
    
    ExpressionList<FilterExpression> timestampArgs =
      new ExpressionList<FilterExpression>();
    
    // Concat 2 arguments
    if (filter.getArguments().size() == 2)
    {
      FilterExpression firstArg = filter.getArguments().get(0);      
      FilterExpression secondArg = filter.getArguments().get(1);

      ExpressionList<FilterExpression> concatArgs =
        new ExpressionList<FilterExpression>();

      concatArgs.add(firstArg);
      concatArgs.add(SPACE_SEPARATOR);   
      concatArgs.add(secondArg);
      
      timestampArgs.add(new FunctionExpression("CONCAT", concatArgs));
    }
    else
    {
      timestampArgs.addAll(filter.getArguments());
    }
    
    // The label goes last, so CAST receives the value first and the target type name second.
    timestampArgs.add(TIMESTAMP_LABEL);
    
    return new FunctionExpression("CAST", filter.getResultType(), timestampArgs);
  }

  @Override
  public boolean matches(FilterExpression standardFilter)
  {
    if(!(standardFilter instanceof FunctionExpression))
      return false;

    FunctionExpression filter =
      (FunctionExpression)standardFilter;

    return StringUtil.equalsIgnoreCase("TIMESTAMP", filter.getName()) && (1 == filter.getArguments().size() || 2 == filter.getArguments().size());
  }
}
