/*
 * A loaded JSON document that answers for paths such as "/json/items[0]/price", indexes counted
 * from 0. select fixes the node that getValue and getCount read.
 */
package RalleNo;

public class JsonDocument extends JsonPathReader {
  private JsonNode selected;

  public JsonDocument(String json) throws ConnectorException {
    super(null, null);
    setRelativePaths(true);
    load(json);
  }

  public boolean hasPath(String path) {
    return find(path) != null;
  }

  public void select(String path) throws ConnectorException {
    selected = find(path);
    if (selected == null) throw new ConnectorException("No value at path " + path);
  }

  public String getValue() {
    return selected.getText();
  }

  public int getCount() {
    return selected.getChildCount();
  }
}
