/*
 * Parses JSON text into JsonNodes under the root name "json", telling a PathListener of each path as
 * it opens and ends (an array's items carry the array's path). find walks paths such as
 * "/json/items/[0]/price" or "/json/items[0]/price": empty segments are skipped and "[n]" is the n-th
 * child, counted from 0 with relative paths and from 1 without.
 */
package RalleNo;

public class JsonPathReader {
  private final PathListener listener;
  private boolean lenient;
  private boolean relative;
  private final JsonNode top = new JsonNode(null);
  private String text;
  private int pos;

  public JsonPathReader(PathListener listener, Object context) {
    this.listener = listener;
  }

  /** A lenient reader ignores text after the document. */
  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  public void setRelativePaths(boolean relative) {
    this.relative = relative;
  }

  public void load(String json) throws ConnectorException {
    text = json;
    pos = 0;
    top.children.clear();
    top.children.add(value("json", new StringBuilder("/json")));
    if (!lenient && peek() != 0) throw error();
  }

  public JsonNode find(String path) {
    JsonNode node = top;
    for (String segment : path.split("/")) {
      int bracket = segment.indexOf('[');
      String name = bracket < 0 ? segment : segment.substring(0, bracket);
      if (!name.isEmpty()) node = node.child(name);
      if (node != null && bracket >= 0) {
        node = node.child(Integer.parseInt(segment.substring(bracket + 1, segment.length() - 1)) - (relative ? 0 : 1));
      }
      if (node == null) return null;
    }
    return node == top ? null : node;
  }

  private JsonNode value(String name, StringBuilder path) throws ConnectorException {
    if (listener != null) listener.onStart(path);
    JsonNode node = new JsonNode(name);
    String raw = null;
    char c = peek();
    if (c == '{' || c == '[') {
      char close = c == '{' ? '}' : ']';
      pos++;
      while (peek() != close) {
        int length = path.length();
        String childName = name;
        if (close == '}') {
          childName = TextUtil.unescapeJson(string());
          if (peek() != ':') throw error();
          pos++;
          path.append('/').append(childName);
        }
        node.children.add(value(childName, path));
        path.setLength(length);
        if (peek() == ',') pos++;
      }
      pos++;
    } else if (c == '"') {
      raw = string();
      node.text = TextUtil.unescapeJson(raw);
    } else {
      int start = pos;
      while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "+-.".indexOf(text.charAt(pos)) >= 0)) pos++;
      raw = text.substring(start, pos);
      if (raw.isEmpty()) throw error();
      node.text = raw.equals("null") ? null : raw;
    }
    if (listener != null) listener.onEnd(path, raw);
    return node;
  }

  private String string() throws ConnectorException {
    if (peek() != '"') throw error();
    int start = ++pos;
    while (pos < text.length() && text.charAt(pos) != '"') pos += text.charAt(pos) == '\\' ? 2 : 1;
    if (pos >= text.length()) throw error();
    return text.substring(start, pos++);
  }

  /** The next character that is not white space, or 0 at the end. */
  private char peek() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    return pos < text.length() ? text.charAt(pos) : 0;
  }

  private ConnectorException error() {
    return new ConnectorException("Invalid JSON at position " + pos);
  }
}
