/*
 * A checked failure while configuring a connector or evaluating one of its functions.
 */
package RalleNo;

public class ConnectorException extends Exception {
  public ConnectorException(String message) {
    super(message);
  }
}
