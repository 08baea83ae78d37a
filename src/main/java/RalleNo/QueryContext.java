/*
 * A parsed query: SELECT item[, item...] FROM table [WHERE condition]. An item is *, or a column, a
 * literal or a function call with an optional AS alias; a condition is comparisons joined by AND
 * and OR (AND binding first). Columns and calls are FilterExpressions, a comparison or AND/OR is a
 * FunctionExpression named by its operator.
 */
package RalleNo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryContext {
  private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|\\d+(?:\\.\\d+)?|\\w+|<>|<=|>=|\\S)");
  /** The select items, null standing for *, and their labels. */
  final List<FilterExpression> items = new ArrayList<>();
  final List<String> labels = new ArrayList<>();
  FilterExpression where;
  private final FilterExpression source;
  private final List<String> tokens = new ArrayList<>();
  private int next;

  public QueryContext(String sql) throws ConnectorException {
    Matcher matcher = TOKEN.matcher(sql);
    while (matcher.find()) {
      tokens.add(matcher.group(1));
    }
    expect("SELECT");
    do {
      FilterExpression item = accept("*") ? null : expression();
      items.add(item);
      labels.add(item == null ? "*" : accept("AS") ? token() : String.valueOf(item.getName()));
    } while (accept(","));
    expect("FROM");
    source = new FilterExpression(token());
    if (accept("WHERE")) where = condition(false);
    accept(";");
    if (next < tokens.size()) throw new ConnectorException("Unexpected " + tokens.get(next) + " in the query.");
  }

  /** The query holds one statement, so it is its own statement. */
  public QueryContext getStatement() {
    return this;
  }

  /** The table the statement reads. */
  public FilterExpression getSource() {
    return source;
  }

  private String token() throws ConnectorException {
    if (next == tokens.size()) throw new ConnectorException("The query ends too early.");
    return tokens.get(next++);
  }

  private boolean accept(String word) {
    if (next == tokens.size() || !tokens.get(next).equalsIgnoreCase(word)) return false;
    next++;
    return true;
  }

  private void expect(String word) throws ConnectorException {
    if (!accept(word)) throw new ConnectorException("Expected " + word + " in the query.");
  }

  private FilterExpression condition(boolean and) throws ConnectorException {
    FilterExpression left = and ? comparison() : condition(true);
    while (accept(and ? "AND" : "OR")) {
      left = new FunctionExpression(and ? "AND" : "OR", new ExpressionList<>(left, and ? comparison() : condition(true)));
    }
    return left;
  }

  private FilterExpression comparison() throws ConnectorException {
    FilterExpression left = expression();
    String operator = token();
    if (!FunctionExpression.COMPARISONS.contains(operator)) throw new ConnectorException("Expected a comparison, not " + operator + ".");
    return new FunctionExpression(operator, new ExpressionList<>(left, expression()));
  }

  private FilterExpression expression() throws ConnectorException {
    String token = token();
    if (token.startsWith("'")) {
      return new LiteralExpression(new TypedValue(ValueType.STRING, token.substring(1, token.length() - 1).replace("''", "'")));
    }
    if (Character.isDigit(token.charAt(0))) return new LiteralExpression(new TypedValue(ValueType.NUMBER, token));
    if (!token.matches("\\w+")) throw new ConnectorException("Unexpected " + token + " in the query.");
    if (!accept("(")) return new FilterExpression(token);
    ExpressionList<FilterExpression> arguments = new ExpressionList<>();
    if (!accept(")")) {
      do {
        arguments.add(expression());
      } while (accept(","));
      expect(")");
    }
    return new FunctionExpression(token, arguments);
  }
}
