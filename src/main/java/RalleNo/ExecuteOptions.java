/*
 * The options of one execution. Callers only ask for the engine's defaults, so it holds none.
 */
package RalleNo;

public class ExecuteOptions {
}
