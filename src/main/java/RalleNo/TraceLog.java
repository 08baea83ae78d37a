/*
 * Appends formatted lines to the log file named by the connection.
 */
package RalleNo;

import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.time.Instant;

public class TraceLog {
  private final String file;

  public TraceLog(String file) {
    this.file = file;
  }

  /**
   * Synchronized so that lines from concurrent writers do not interleave; each call opens the file
   * for appending and closes it after one line.
   */
  public synchronized void write(int level, LogCategories category, String format, Object... args) {
    try (FileWriter out = new FileWriter(file, true)) {
      out.write(Instant.now() + " [" + level + "] [" + category + "] " + MessageFormat.format(format, args) + System.lineSeparator());
    } catch (IOException e) {
      // An I/O failure is printed to standard error and dropped, so it does not reach the caller.
      System.err.println("Cannot write the trace log " + file + ": " + e.getMessage());
    }
  }
}
