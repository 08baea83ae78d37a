/*
 * Receives the events of a ClientWrapper's engine.
 */
package RalleNo;

public interface ClientListener extends ClientEvents {
}
