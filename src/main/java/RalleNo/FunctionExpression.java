/*
 * A function call, a comparison (= <> < <= > >=) or AND/OR over its arguments. CONCAT joins its
 * arguments' text; CAST(x, 'timestamp') reads "yyyy-MM-dd HH:mm:ss" (UTC) or ISO text into a
 * timestamp. A comparison with a timestamp compares as timestamps, two numbers as numbers, else as
 * text; a null side makes it false. Any other name calls the registered AbstractFunction.
 */
package RalleNo;

import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;

public class FunctionExpression extends FilterExpression {
  static final Map<String, AbstractFunction> FUNCTIONS = Map.of("JSON_SUM", new JsonSumFunction());
  static final List<String> COMPARISONS = List.of("=", "<>", "<", "<=", ">", ">=");
  private final int resultType;
  private final ExpressionList<FilterExpression> arguments;

  /** The result type is the registered function's, or VARCHAR. */
  public FunctionExpression(String name, ExpressionList<FilterExpression> arguments) {
    this(name, FUNCTIONS.containsKey(name.toUpperCase()) ? FUNCTIONS.get(name.toUpperCase()).getType() : Types.VARCHAR, arguments);
  }

  /** @param resultType a java.sql.Types value */
  public FunctionExpression(String name, int resultType, ExpressionList<FilterExpression> arguments) {
    super(name);
    this.resultType = resultType;
    this.arguments = arguments;
  }

  public ExpressionList<FilterExpression> getArguments() {
    return arguments;
  }

  public int getResultType() {
    return resultType;
  }

  @Override
  public Object evaluate(EvaluationState state) throws Exception {
    String name = getName().toUpperCase();
    if (name.equals("AND") || name.equals("OR")) {
      for (FilterExpression argument : arguments) {
        if (Boolean.TRUE.equals(argument.evaluate(state)) == name.equals("OR")) return name.equals("OR");
      }
      return name.equals("AND");
    }
    Object[] values = new Object[arguments.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = arguments.get(i).evaluate(state);
    }
    int comparison = COMPARISONS.indexOf(name);
    if (comparison >= 0) {
      if (values[0] == null || values[1] == null) return false;
      int c = compare(values[0], values[1]);
      return new boolean[] {c == 0, c != 0, c < 0, c <= 0, c > 0, c >= 0}[comparison];
    }
    if (name.equals("CONCAT")) {
      StringBuilder text = new StringBuilder();
      for (Object value : values) {
        text.append(TypeConverter.asString(value, ""));
      }
      return text.toString();
    }
    if (name.equals("CAST") && values.length == 2 && "timestamp".equalsIgnoreCase(String.valueOf(values[1]))) {
      return values[0] == null ? null : toTimestamp(values[0]);
    }
    if (!FUNCTIONS.containsKey(name)) throw new ConnectorException("Unknown function " + getName() + ".");
    return FUNCTIONS.get(name).evaluate(state, values);
  }

  private static int compare(Object a, Object b) {
    if (a instanceof Timestamp || b instanceof Timestamp) return toTimestamp(a).compareTo(toTimestamp(b));
    try {
      return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
    } catch (NumberFormatException e) {
      return a.toString().compareTo(b.toString());
    }
  }

  private static Timestamp toTimestamp(Object value) {
    if (value instanceof Timestamp) return (Timestamp) value;
    String text = value.toString().trim().replace(' ', 'T');
    if (text.length() == 10) text += "T00:00";
    return Timestamp.from(text.matches(".*(Z|[+-]\\d\\d:\\d\\d)$")
        ? OffsetDateTime.parse(text).toInstant() : LocalDateTime.parse(text).toInstant(ZoneOffset.UTC));
  }
}
