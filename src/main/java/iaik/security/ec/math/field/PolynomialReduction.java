package iaik.security.ec.math.field;

/**
 * <p>
 * Reduction of binary polynomials modulo a sparse polynomial, a word at a time.
 * </p>
 */
final class PolynomialReduction {

  private PolynomialReduction() {
  }

  /**
   * Reduces a modulo f, in place.
   *
   * @param a the polynomial to reduce
   * @param f the reduction polynomial
   * @param degree the degree of f
   * @param maxDist the highest exponent of f below its degree
   * @return a mod f, in a
   */
  static LongBinaryElement reduce(final LongBinaryElement a, final long[] f, final int degree, final int maxDist) {
    // the exponents of f up to maxDist
    int n = 0;
    for (final long x : f) {
      n += Long.bitCount(x);
    }
    final int[] terms = new int[n];
    int count = 0;
    for (int i = 0; i < f.length; i++) {
      for (long x = f[i]; x != 0; x &= x - 1) {
        final int e = (i << 6) + Long.numberOfTrailingZeros(x);
        if (e <= maxDist) {
          terms[count++] = e;
        }
      }
    }
    final long[] c = a.getWords();
    final int low = degree >>> 6;
    for (int w = c.length - 1; w >= low; w--) {
      // the bits of word w at or above the degree; adding them times (f - x^degree) may set
      // lower bits of the same word again, so it repeats
      long t;
      while ((t = (w == low) ? c[w] & ~BitMasks.longMasks[degree & BitPolynomial.bitIndexMask] : c[w]) != 0) {
        c[w] ^= t;
        for (int k = 0; k < count; k++) {
          // x^(64w) = x^(64w - degree + e) summed over the terms e; for the lowest word the
          // shift may be negative, and then the bits that would fall below 0 are zero
          final int s = (w << 6) - degree + terms[k];
          final int ws = s >> 6;
          final int b = s & BitPolynomial.bitIndexMask;
          if (ws >= 0) {
            c[ws] ^= t << b;
          }
          if (b != 0 && (t >>> (64 - b)) != 0) {
            c[ws + 1] ^= t >>> (64 - b);
          }
        }
      }
    }
    a.setWords(BitPolynomial.truncateWords(c, low + 1));
    return a;
  }
}
