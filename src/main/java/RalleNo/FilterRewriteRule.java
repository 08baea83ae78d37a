/*
 * Rewrites a function of a WHERE condition, before evaluation, into functions that evaluate.
 */
package RalleNo;

public interface FilterRewriteRule {
  FilterNode rewrite(FilterExpression filter) throws Exception;

  boolean matches(FilterExpression filter);
}
