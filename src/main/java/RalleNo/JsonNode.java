/*
 * One value of a parsed JSON document: a member or array item with its text, or a container with
 * its children.
 */
package RalleNo;

import java.util.ArrayList;
import java.util.List;

public class JsonNode {
  final String name;
  String text;
  final List<JsonNode> children = new ArrayList<>();

  JsonNode(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** The value's text, or null for a container or a JSON null. */
  public String getText() {
    return text;
  }

  public int getChildCount() {
    return children.size();
  }

  JsonNode child(String childName) {
    for (JsonNode c : children) {
      if (c.name.equals(childName)) return c;
    }
    return null;
  }

  JsonNode child(int index) {
    return index >= 0 && index < children.size() ? children.get(index) : null;
  }
}
