/*
 * Makes the errors that connectors and functions raise.
 */
package RalleNo;

import java.text.MessageFormat;

public class ErrorFactory {
  /** A ConnectorException of the given category whose message is formatted with the arguments. */
  public static ConnectorException create(String category, String message, Object[] args) {
    return new ConnectorException(format(message, args));
  }

  /** Fills {0}, {1}... in the message; a message without arguments stays as it is. */
  public static String format(String message, Object[] args) {
    return args.length == 0 ? message : MessageFormat.format(message, args);
  }
}
