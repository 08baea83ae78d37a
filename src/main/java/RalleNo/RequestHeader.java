/*
 * A header to send with a request.
 */
package RalleNo;

public class RequestHeader extends ResponseHeader {
  public RequestHeader(String name, String value) {
    super(name, value);
  }
}
