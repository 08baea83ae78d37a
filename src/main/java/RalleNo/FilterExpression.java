/*
 * A named expression. On its own it refers to a column: it evaluates to the row's value of that name.
 */
package RalleNo;

public class FilterExpression implements FilterNode {
  private final String name;

  public FilterExpression(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public Object evaluate(EvaluationState state) throws Exception {
    return state.row.get(name);
  }
}
