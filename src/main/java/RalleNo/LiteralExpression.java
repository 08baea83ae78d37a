/*
 * A literal value in an expression.
 */
package RalleNo;

public class LiteralExpression extends FilterExpression {
  private final TypedValue value;

  public LiteralExpression(TypedValue value) {
    super(null);
    this.value = value;
  }

  @Override
  public Object evaluate(EvaluationState state) {
    // Every row gets the same stored value; the state and the type tag are not used.
    return value.value;
  }
}
