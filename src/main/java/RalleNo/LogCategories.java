/*
 * The parts of the driver that write to the trace log.
 */
package RalleNo;

public enum LogCategories {
  FUNCTIONS
}
