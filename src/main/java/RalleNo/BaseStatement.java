/*
 * The JDBC statement. executeQuery parses the SELECT, passes each function of the WHERE condition
 * through the filter rewrite rules, configures an AzureTablesSource for the table and reads its rows,
 * keeps those the condition holds for and projects the select items into a CachedRowSet.
 */
package RalleNo;

import java.sql.*;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

public class BaseStatement implements Statement {
  /**
   * Applied in this order to every function node of a WHERE condition, after that node's own
   * arguments have been rewritten.
   */
  private static final FilterRewriteRule[] REWRITE_RULES = {new TimestampRewriteRule()};
  private final AzureTablesConnection connection;
  private final int resultSetType;
  private final int resultSetConcurrency;
  private final int resultSetHoldability;
  /**
   * Holds only the last query's result; cleared when a new query starts, by getMoreResults and by
   * close.
   */
  private ResultSet resultSet;
  /**
   * Zero or less means toRowSet keeps every row that passes the condition.
   */
  private int maxRows;
  private int fetchSize;
  private int queryTimeout;
  private boolean closed;
  private boolean closeOnCompletion;

  /** @param kind the kind of statement, 2 for a plain one */
  public BaseStatement(AzureTablesConnection connection, int kind, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    this.connection = connection;
    this.resultSetType = resultSetType;
    this.resultSetConcurrency = resultSetConcurrency;
    this.resultSetHoldability = resultSetHoldability;
  }

  /**
   * The scope carries the connection and the parsed query under the names "connection" and
   * "query", which AbstractTableSource.initialize and AzureTablesAuth.getResourcePath read while
   * the source configures itself, so both must be set before configure.
   */
  public ResultSet executeQuery(String sql) throws SQLException {
    if (closed) throw new SQLException("The statement is closed.");
    // Cleared first so that a failing query leaves getResultSet returning null rather than the
    // previous result.
    resultSet = null;
    try {
      QueryContext query = new QueryContext(sql);
      if (query.where != null) query.where = rewrite(query.where);
      AzureTablesSource source = new AzureTablesSource();
      ConnectorScope scope = new ConnectorScope();
      scope.setVariable("connection", connection);
      scope.setVariable("query", query);
      source.configure(scope);
      // read returns the rows of every page at once, and toRowSet then filters them by the WHERE
      // condition and projects them.
      resultSet = toRowSet(query, source.tableName, source.read());
      return resultSet;
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      // Other failures become an SQLException whose SQLState is the service error code when there
      // is one, for example the status text "404" from the fallback in AbstractTableSource.error,
      // and null otherwise.
      throw new SQLException(ExceptionUtil.getMessage(e), e instanceof ServiceException ? ((ServiceException) e).getCode() : null, e);
    }
  }

  /**
   * Post-order: arguments are rewritten before their function, and each rule tests the node left
   * by the rule before it, so a rule may swap the node for one of another kind. Nodes that are not
   * functions come back unchanged, and argument lists are changed in place.
   */
  private static FilterExpression rewrite(FilterExpression node) throws Exception {
    if (node instanceof FunctionExpression) {
      List<FilterExpression> arguments = ((FunctionExpression) node).getArguments();
      for (int i = 0; i < arguments.size(); i++) {
        arguments.set(i, rewrite(arguments.get(i)));
      }
      for (FilterRewriteRule rule : REWRITE_RULES) {
        if (rule.matches(node)) node = (FilterExpression) rule.rewrite(node);
      }
    }
    return node;
  }

  private CachedRowSet toRowSet(QueryContext query, String tableName, List<Map<String, String>> rows) throws Exception {
    List<FilterExpression> columns = new ArrayList<>();
    List<String> labels = new ArrayList<>();
    // Select items map one to one onto labels, except that a null item expands into the property
    // names found in the rows.
    for (int i = 0; i < query.items.size(); i++) {
      FilterExpression item = query.items.get(i);
      if (item != null) {
        columns.add(item);
        labels.add(query.labels.get(i));
        continue;
      }
      Set<String> names = new LinkedHashSet<>();
      // Union of the names of all rows in first-seen order, so a property present on only some
      // entities still gets a column.
      rows.forEach(row -> names.addAll(row.keySet()));
      // Every entity has these, so a table with none still shows its columns.
      if (names.isEmpty()) names.addAll(List.of("PartitionKey", "RowKey", "Timestamp"));
      for (String name : names) {
        columns.add(new FilterExpression(name));
        labels.add(name);
      }
    }
    RowSetMetaData metaData = new RowSetMetaDataImpl();
    metaData.setColumnCount(columns.size());
    for (int c = 1; c <= columns.size(); c++) {
      metaData.setColumnName(c, labels.get(c - 1));
      metaData.setColumnLabel(c, labels.get(c - 1));
      metaData.setTableName(c, tableName);
      metaData.setNullable(c, ResultSetMetaData.columnNullable);
      FilterExpression column = columns.get(c - 1);
      // Function columns report their own SQL type; plain property references are VARCHAR, since
      // the rows hold strings.
      metaData.setColumnType(c, column instanceof FunctionExpression ? ((FunctionExpression) column).getResultType() : Types.VARCHAR);
    }
    CachedRowSet rowSet = RowSetProvider.newFactory().createCachedRowSet();
    rowSet.setMetaData(metaData);
    int count = 0;
    for (Map<String, String> row : rows) {
      EvaluationState state = new EvaluationState(connection, row);
      // Only a Boolean TRUE keeps a row, so a condition that evaluates to null or to a non-Boolean
      // drops it.
      if (query.where != null && !Boolean.TRUE.equals(query.where.evaluate(state))) continue;
      // count advances only for rows that passed the condition: with maxRows 2 the first two kept
      // rows see 0 and 1, and the third sees 2 and ends the loop, so at most maxRows rows are
      // inserted.
      if (maxRows > 0 && count++ == maxRows) break;
      // Each row is built on the insert row and added by insertRow, and moveToCurrentRow then
      // leaves the insert row so the next iteration starts from a normal cursor position.
      rowSet.afterLast();
      rowSet.moveToInsertRow();
      for (int c = 1; c <= columns.size(); c++) {
        rowSet.updateObject(c, columns.get(c - 1).evaluate(state));
      }
      rowSet.insertRow();
      rowSet.moveToCurrentRow();
    }
    // Leaves the cursor before the first row so that a caller's first next() reads the first row.
    rowSet.beforeFirst();
    return rowSet;
  }

  /**
   * Always true, since executeQuery either yields a result set or throws; the key and column hints
   * of the overloads are ignored.
   */
  public boolean execute(String sql) throws SQLException { executeQuery(sql); return true; }
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { return execute(sql); }
  public boolean execute(String sql, int[] columnIndexes) throws SQLException { return execute(sql); }
  public boolean execute(String sql, String[] columnNames) throws SQLException { return execute(sql); }
  public int executeUpdate(String sql) throws SQLException { throw AzureTablesConnection.unsupported(); }
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { throw AzureTablesConnection.unsupported(); }
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw AzureTablesConnection.unsupported(); }
  public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw AzureTablesConnection.unsupported(); }
  public void addBatch(String sql) throws SQLException { throw AzureTablesConnection.unsupported(); }
  public void clearBatch() throws SQLException { throw AzureTablesConnection.unsupported(); }
  public int[] executeBatch() throws SQLException { throw AzureTablesConnection.unsupported(); }
  public ResultSet getGeneratedKeys() throws SQLException { throw AzureTablesConnection.unsupported(); }
  public void setCursorName(String name) throws SQLException { throw AzureTablesConnection.unsupported(); }
  public ResultSet getResultSet() { return resultSet; }
  /**
   * -1 tells JDBC callers that there is no update count.
   */
  public int getUpdateCount() { return -1; }
  /**
   * Drops the reference to the result and reports that no further result follows.
   */
  public boolean getMoreResults() { resultSet = null; return false; }
  public boolean getMoreResults(int current) { return getMoreResults(); }
  public Connection getConnection() { return connection; }
  public void close() { closed = true; resultSet = null; }
  public boolean isClosed() { return closed; }
  public void cancel() {}
  public int getMaxFieldSize() { return 0; }
  public void setMaxFieldSize(int max) {}
  public int getMaxRows() { return maxRows; }
  public void setMaxRows(int max) { maxRows = max; }
  public void setEscapeProcessing(boolean enable) {}
  public int getQueryTimeout() { return queryTimeout; }
  public void setQueryTimeout(int seconds) { queryTimeout = seconds; }
  public SQLWarning getWarnings() { return null; }
  public void clearWarnings() {}
  public void setFetchDirection(int direction) {}
  public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
  public void setFetchSize(int rows) { fetchSize = rows; }
  public int getFetchSize() { return fetchSize; }
  public int getResultSetConcurrency() { return resultSetConcurrency; }
  public int getResultSetType() { return resultSetType; }
  public int getResultSetHoldability() { return resultSetHoldability; }
  public void setPoolable(boolean poolable) {}
  public boolean isPoolable() { return false; }
  public void closeOnCompletion() { closeOnCompletion = true; }
  public boolean isCloseOnCompletion() { return closeOnCompletion; }
  public <T> T unwrap(Class<T> type) throws SQLException {
    if (!type.isInstance(this)) throw new SQLException("Not a wrapper for " + type.getName());
    return type.cast(this);
  }
  public boolean isWrapperFor(Class<?> type) { return type.isInstance(this); }
}
