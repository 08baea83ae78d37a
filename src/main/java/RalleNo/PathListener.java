/*
 * Receives the paths of a document as a reader walks it: onStart when a path opens, onEnd with its
 * value as it stands in the document, or null for a container.
 */
package RalleNo;

public interface PathListener {
  void onStart(StringBuilder path);

  void onEnd(StringBuilder path, String value);
}
