// Stand-in for the utility toolkit's Util (the toolkit is not available here).
package iaik.utils;

/**
 * String helpers.
 */
public final class Util {

  private Util() {
  }

  /**
   * @param hex a string of hexadecimal digits, two per byte
   * @return the bytes it denotes
   */
  public static byte[] toByteArray(final String hex) {
    final byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }
}
