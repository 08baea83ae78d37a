/*
 * Checks that Adler32Checksum, fed the array in two ranges, gives the same value as
 * java.util.zip.Adler32 over the whole array, and that toBytes writes that value as four
 * big-endian bytes.
 */
package RalleNo;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.util.zip.Adler32;
import org.junit.Test;

public class Adler32ChecksumTest {
  @Test
  public void updatesOverRangesGiveTheOneShotChecksumInBigEndianBytes() {
    byte[] data = {-1, 87, -128, 105, 0, 127, 42};
    Adler32Checksum checksum = new Adler32Checksum();
    // Offsets 0 to 3 and 3 to 7 cover all seven bytes with no overlap.
    checksum.update(data, 0, 3);
    checksum.update(data, 3, 4);
    Adler32 expected = new Adler32();
    expected.update(data);
    assertEquals(expected.getValue(), checksum.getChecksum());
    assertArrayEquals(ByteBuffer.allocate(4).putInt((int) expected.getValue()).array(), checksum.toBytes());
  }
}
