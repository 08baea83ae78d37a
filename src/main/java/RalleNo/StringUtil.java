/*
 * String helpers for connectors. The number parsers return the default for null or empty text and
 * refuse any other text that is not a number.
 */
package RalleNo;

public class StringUtil {
  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** Splits a comma list, trimming each item when asked. */
  public static String[] splitList(String list, boolean trim) {
    String[] items = list.split(",");
    for (int i = 0; trim && i < items.length; i++) {
      items[i] = items[i].trim();
    }
    return items;
  }

  public static double toDouble(String s, double defaultValue) throws ConnectorException {
    try {
      return isNullOrEmpty(s) ? defaultValue : Double.parseDouble(s.trim());
    } catch (NumberFormatException e) {
      throw new ConnectorException("Not a number: " + s);
    }
  }

  public static long toInt(String s, long defaultValue) throws ConnectorException {
    try {
      return isNullOrEmpty(s) ? defaultValue : Long.parseLong(s.trim());
    } catch (NumberFormatException e) {
      throw new ConnectorException("Not an integer: " + s);
    }
  }
}
