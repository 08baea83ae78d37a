/*
 * A value with the type it was written as.
 */
package RalleNo;

public class TypedValue {
  final ValueType type;
  final Object value;

  public TypedValue(ValueType type, Object value) {
    this.type = type;
    this.value = value;
  }
}
