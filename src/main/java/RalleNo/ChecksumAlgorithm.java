/*
 * A checksum computed incrementally over byte ranges.
 */
package RalleNo;

public interface ChecksumAlgorithm {
  void update(byte[] data, int offset, int length);

  long getChecksum();
}
