/*
 * An error answer that asks for the request to be retried: the value expected at a path (equal to it,
 * or contained in it with the CONTAINS match type), how often and after how long.
 */
package RalleNo;

public class RetryRule extends ServiceException {
  private String path;
  private String value;
  private String matchType;
  private int maxRetries;
  private int waitTime;

  public RetryRule(String message) {
    super("retry", message);
  }

  public void setPath(String path) { this.path = path; }

  public String getKey() { return path; }

  public void setValue(String value) { this.value = value; }

  public String getValue() { return value; }

  public void setMatchType(String matchType) { this.matchType = matchType; }

  public String getMatchType() { return matchType; }

  public void setMaxRetries(int maxRetries) { this.maxRetries = maxRetries; }

  public void setWaitTime(int waitTime) { this.waitTime = waitTime; }

  public int getWaitTime() { return waitTime; }
}
