/*
 * A ClientException rethrown unchecked by ClientWrapper.
 */
package RalleNo;

public class ClientRuntimeException extends RuntimeException {
  public ClientRuntimeException(ClientException cause) {
    super(cause.getMessage(), cause);
  }
}
