package iaik.security.ec.math.field;

/**
 * <p>
 * This class implements multiplication of word arrays of
 * {@link IntBinaryElement binary elements} using the schoolbook method.
 * </p>
 * <p>
 * For more information, see any book on (classical) computer algebra!
 * </p>
 *
 *
 */
final class SchoolbookMultiplier implements FieldBinaryOp {

  /**
   * {@inheritDoc}
   */
  public int[] multiply(final int[] w1, final int[] w2) {
    // Leading zero words are skipped. The result has n + m words.
    int n = IntBinaryElement.effectiveLength(w1);
    int m = IntBinaryElement.effectiveLength(w2);
    int[] w = new int[n + m];
    for (int i = 0; i < n; i++) {
      long c = 0;
      long j = w1[i] & 0xFFFFFFFFL;
      for (int j1 = 0; j1 < m; j1++) {
        // At most (2^32-1)^2 + 2(2^32-1) = 2^64 - 1, which fits an unsigned long. Hence the
        // unsigned shift.
        c += (w[i + j1] & 0xFFFFFFFFL) + j * (w2[j1] & 0xFFFFFFFFL);
        w[i + j1] = (int) c;
        c = c >>> 0x20;
      }
      // w[m + i] has not been written yet in this row, so the final carry is stored directly.
      w[m + i] = (int) c;
    }
    return w;
  }

}
