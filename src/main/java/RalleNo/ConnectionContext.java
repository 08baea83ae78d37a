/*
 * What a connection gives the parts that run a query: its properties (names matched ignoring case)
 * and, when the LogFile property names a file, its trace log.
 */
package RalleNo;

public class ConnectionContext {
  final ConfigSettings properties;
  private TraceLog traceLog;

  public ConnectionContext(ConfigSettings properties) {
    this.properties = properties;
  }

  public String getProperty(String name) {
    return properties.get(name);
  }

  public synchronized TraceLog getTraceLog() {
    if (traceLog == null && !StringUtil.isNullOrEmpty(getProperty("LogFile"))) traceLog = new TraceLog(getProperty("LogFile"));
    return traceLog;
  }
}
