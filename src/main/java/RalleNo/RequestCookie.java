/*
 * A cookie to send with a request. Version 0 sends the plain name=value form; a later version adds
 * $Version and $Path as RFC 2109 writes them.
 */
package RalleNo;

public class RequestCookie {
  private final int version;
  private final String name;
  private final String value;
  private final String path;

  public RequestCookie(int version, String name, String value, String path) {
    this.version = version;
    this.name = name;
    this.value = value;
    this.path = path;
  }

  @Override
  public String toString() {
    String pair = name + "=" + value;
    return version == 0 ? pair : "$Version=" + version + "; " + pair + (path == null ? "" : "; $Path=" + path);
  }
}
