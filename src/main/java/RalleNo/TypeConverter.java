/*
 * Converts values between the types that functions take.
 */
package RalleNo;

public class TypeConverter {
  public static String asString(Object value, String defaultValue) {
    return value == null ? defaultValue : value.toString();
  }
}
