// Stand-in for the utility toolkit's CryptoUtils (the toolkit is not available here).
package iaik.utils;

/**
 * Byte and word array helpers.
 */
public final class CryptoUtils {

  private CryptoUtils() {
  }

  /**
   * Adds two big-endian numbers modulo 2^(8*blockSize).
   *
   * @param blockSize the length of the result in bytes
   * @param a the first summand
   * @param b the second summand
   * @return (a + b) mod 2^(8*blockSize) as blockSize big-endian bytes
   */
  public static byte[] addModBlockSize(final int blockSize, final byte[] a, final byte[] b) {
    final byte[] sum = new byte[blockSize];
    int carry = 0;
    for (int i = 1; i <= blockSize; i++) {
      final int x = (i <= a.length) ? a[a.length - i] & 0xFF : 0;
      final int y = (i <= b.length) ? b[b.length - i] & 0xFF : 0;
      carry += x + y;
      sum[blockSize - i] = (byte) carry;
      carry >>>= 8;
    }
    return sum;
  }

  /**
   * @param a the first array
   * @param b the second array
   * @return whether both have the same length and words
   */
  public static boolean equalsBlock(final long[] a, final long[] b) {
    return a.length == b.length && equalsBlock(a, 0, b, 0, a.length);
  }

  /**
   * @param a the first array
   * @param aOff the offset into a
   * @param b the second array
   * @param bOff the offset into b
   * @param len the number of words to compare
   * @return whether the given ranges hold the same words
   */
  public static boolean equalsBlock(final long[] a, final int aOff, final long[] b, final int bOff, final int len) {
    long diff = 0;
    for (int i = 0; i < len; i++) {
      diff |= a[aOff + i] ^ b[bOff + i];
    }
    return diff == 0;
  }
}
