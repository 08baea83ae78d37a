/*
 * A node of a parsed condition or select item, evaluated against a row.
 */
package RalleNo;

public interface FilterNode {
  Object evaluate(EvaluationState state) throws Exception;
}
