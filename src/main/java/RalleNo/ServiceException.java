/*
 * An error answered by the service: its code and its message.
 */
package RalleNo;

public class ServiceException extends ConnectorException {
  private final String code;

  public ServiceException(String code, String message) {
    super(message);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
