/*
 * A connector that is configured from a scope before it reads.
 */
package RalleNo;

public interface ConnectorSettings {
  void configure(ConnectorScope scope) throws ConnectorException;

  void addPushOnlyHeader() throws ConnectorException;
}
