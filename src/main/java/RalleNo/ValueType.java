/*
 * The types a literal can be written as.
 */
package RalleNo;

public enum ValueType {
  STRING, NUMBER
}
