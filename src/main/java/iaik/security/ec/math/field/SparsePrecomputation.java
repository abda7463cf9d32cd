package iaik.security.ec.math.field;

import iaik.security.ec.math.common.PrecomputationData;

/**
 * <p>
 * Multiplication of binary polynomials with the small table of
 * {@link BitPolynomial#secondaryStrategy}, and inversion in a binary field by the
 * extended Euclidean algorithm.
 * </p>
 */
class SparsePrecomputation implements ElementOperations<BinaryFieldElement> {

  private final BinaryField field;

  SparsePrecomputation(final BinaryField field) {
    this.field = field;
  }

  /**
   * @return the size of the data that {@link #precompute(long[])} returns.
   */
  static int dataSize() {
    return BitPolynomial.secondaryStrategy.size;
  }

  /**
   * Precomputes the table of the specified operand.
   */
  static PrecomputationData precompute(final long[] b) {
    return BitPolynomial.secondaryStrategy.precompute(b, BitPolynomial.highestBit(b));
  }

  /**
   * Computes the unreduced product of the polynomials a and b; b is left
   * unchanged.
   *
   * @param a the first factor
   * @param aWords the number of significant words of a
   * @param b the second factor
   * @param bHighBit the index of the highest set bit of b
   * @return the product, in a new array
   */
  static long[] multiply(final long[] a, final int aWords, final long[] b, final int bHighBit) {
    return multiplyPrecomputed(a, aWords, BitPolynomial.secondaryStrategy.precompute(b, bHighBit));
  }

  /**
   * Computes the unreduced product of a and the operand the data was
   * precomputed for, by the comb method: the table entries selected by the
   * w-bit digits of a at the same position in each word are added up, then
   * the sum is shifted by w bits for the next position.
   *
   * @param a the first factor
   * @param aWords the number of significant words of a
   * @param data the table of the second factor
   * @return the product, in a new array
   */
  static long[] multiplyPrecomputed(final long[] a, final int aWords, final PrecomputationData data) {
    final long[][] pt = (long[][]) data.getData();
    final int w = Integer.numberOfTrailingZeros(pt.length);
    final int mask = pt.length - 1;
    int entryWords = 0;
    for (final long[] e : pt) {
      entryWords = Math.max(entryWords, e.length);
    }
    final long[] c = new long[aWords + entryWords];
    for (int k = 64 - w; k >= 0; k -= w) {
      for (int i = 0; i < aWords; i++) {
        final long[] e = pt[(int) (a[i] >>> k) & mask];
        for (int j = 0; j < e.length; j++) {
          c[i + j] ^= e[j];
        }
      }
      if (k != 0) {
        BitPolynomial.shiftLeftBits(c, w);
      }
    }
    return c;
  }

  /**
   * {@inheritDoc}
   * <p>
   * The inverse is written into the specified element.
   * </p>
   */
  public BinaryFieldElement invert(final BinaryFieldElement e) {
    // u*g1 = a and v*g2 = a mod f hold throughout; the leading term of the one of higher degree is
    // cancelled until u is 1.
    LongBinaryElement u = e.getBits().copy();
    LongBinaryElement v = this.field.getIrreducible();
    LongBinaryElement g1 = LongBinaryElement.one();
    LongBinaryElement g2 = LongBinaryElement.zero();
    while (!u.isOne()) {
      int j = u.bitLength() - v.bitLength();
      if (j < 0) {
        LongBinaryElement t = u;
        u = v;
        v = t;
        t = g1;
        g1 = g2;
        g2 = t;
        j = -j;
      }
      u = u.add(v.copy().shiftLeft(j));
      g1 = g1.add(g2.copy().shiftLeft(j));
    }
    return e.setBits(g1);
  }

  /**
   * {@inheritDoc}
   * <p>
   * The quotient is written into e1, and e2 is overwritten by its inverse.
   * </p>
   */
  public BinaryFieldElement divide(final BinaryFieldElement e1, final BinaryFieldElement e2) {
    return e1.multiply(invert(e2));
  }
}
