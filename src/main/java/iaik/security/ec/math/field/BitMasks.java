package iaik.security.ec.math.field;

/**
 * Tables of masks for the low bits of a word.
 */
final class BitMasks {

  /**
   * Entry k masks the k lowest bits of an int word: (1 &lt;&lt; k) - 1, for k = 0..31.
   */
  static final int[] LOW_BIT_MASKS = new int[32];

  /**
   * The same table as {@link #LOW_BIT_MASKS}.
   */
  static final int[] intMasks = LOW_BIT_MASKS;

  /**
   * Entry k masks the k lowest bits of a long word: (1L &lt;&lt; k) - 1, for k = 0..63.
   */
  static final long[] longMasks = new long[64];

  static {
    for (int k = 0; k < 64; k++) {
      longMasks[k] = (1L << k) - 1;
      if (k < 32) {
        LOW_BIT_MASKS[k] = (1 << k) - 1;
      }
    }
  }

  private BitMasks() {
  }
}
