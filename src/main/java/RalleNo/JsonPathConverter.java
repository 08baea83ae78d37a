/*
 * Turns a JSONPath such as "$.items[x].price" into a document path such as "/json/items[x]/price".
 */
package RalleNo;

public class JsonPathConverter {
  public static String toDocumentPath(String jsonPath) {
    String path = jsonPath.replaceFirst("^\\$", "").replace('.', '/');
    return "/json" + (path.startsWith("/") ? "" : "/") + path;
  }
}
