/*
 * Computes an Adler-32 checksum incrementally. update may be called repeatedly over byte ranges,
 * and getChecksum packs sum B into the high 16 bits and sum A into the low bits.
 */
package RalleNo;

public class Adler32Checksum implements ChecksumAlgorithm
{
  int modulus = 65521;
  int sumA = 1;
  int sumB = 0;
  @Override
  public void update(byte[] data, int offset, int length)
  {
    for(int i = offset; i < offset + length ; i++)
    {
      // The mask reads each byte as unsigned, from 0 to 255.
      sumA = (sumA + (data[i] & 0xff)) % modulus;
      sumB = (sumB + sumA) % modulus;
    }
  }
  @Override
  public long getChecksum()
  {
    return ((long)sumB << 16) + sumA;
  }
  public byte[] toBytes()
  {
    long checksum = getChecksum();
    byte[] buffer = new byte[4];
    for(int i = 0; i < 4; i++)
    {
      // Writes the checksum in big-endian order, highest byte first.
      buffer[i] = (byte) (255 & (checksum >> (24 - i * 8)));
    }
    return buffer;
  }
}
