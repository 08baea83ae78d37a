/*
 * A checked failure of the client engine.
 */
package RalleNo;

public class ClientException extends Exception {
  public ClientException(String message) {
    super(message);
  }
}
