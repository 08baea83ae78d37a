/*
 * The variables a connector is configured with, such as "connection" and "query".
 */
package RalleNo;

import java.util.HashMap;

public class ConnectorScope {
  private final HashMap<String, Object> variables = new HashMap<>();

  public void setVariable(String name, Object value) {
    variables.put(name, value);
  }

  public Object getVariable(String name) {
    return variables.get(name);
  }
}
