/*
 * Named settings, each name holding one or more values in the order they were added. Names are
 * matched ignoring case.
 */
package RalleNo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ConfigSettings implements ErrorConfig {
  final TreeMap<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  public void add(String name, String value) {
    values.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
  }

  public int count(String name) {
    return values.containsKey(name) ? values.get(name).size() : 0;
  }

  public String get(String name, int index) {
    return count(name) > index ? values.get(name).get(index) : null;
  }

  /** The first value under the name, or null. */
  public String get(String name) {
    return get(name, 0);
  }

  @Override
  public ConfigSettings getSettings() {
    return this;
  }
}
