/*
 * A query parameter to append to a request's URL.
 */
package RalleNo;

public class QueryParam {
  final String name;
  final int value;

  public QueryParam(String name, int value) {
    this.name = name;
    this.value = value;
  }
}
