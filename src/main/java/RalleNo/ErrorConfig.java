/*
 * Hands an ErrorParser the settings that name where a service's error answers keep their codes and
 * messages.
 */
package RalleNo;

public interface ErrorConfig {
  ConfigSettings getSettings();
}
