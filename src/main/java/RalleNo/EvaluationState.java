/*
 * What an expression is evaluated against: the connection and the current row.
 */
package RalleNo;

import java.util.Map;

public class EvaluationState {
  private final ConnectionContext connection;
  final Map<String, String> row;

  public EvaluationState(ConnectionContext connection, Map<String, String> row) {
    this.connection = connection;
    this.row = row;
  }

  public ConnectionContext getConnection() {
    return connection;
  }
}
