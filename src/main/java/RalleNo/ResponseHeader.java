/*
 * A header's name and value.
 */
package RalleNo;

/**
 * A fixed name-value pair, since both fields are final; RequestHeader reuses it unchanged for
 * outgoing headers.
 */
public class ResponseHeader {
  private final String name;
  private final String value;

  public ResponseHeader(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
