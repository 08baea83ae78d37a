/*
 * A function that SQL can call by name, with its java.sql.Types result type and how many arguments
 * it takes.
 */
package RalleNo;

public abstract class AbstractFunction {
  private final String name;
  private final int type;
  private final int minArgs;
  private final int maxArgs;

  protected AbstractFunction(String name, int type, int minArgs, int maxArgs) {
    this.name = name;
    this.type = type;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  public int getType() {
    return type;
  }

  protected void checkArguments(Object[] args) throws ConnectorException {
    if (args.length < minArgs || args.length > maxArgs) {
      throw new ConnectorException(name + " takes " + minArgs + " to " + maxArgs + " arguments, not " + args.length + ".");
    }
  }

  public abstract Object evaluate(EvaluationState state, Object[] args) throws Exception;
}
