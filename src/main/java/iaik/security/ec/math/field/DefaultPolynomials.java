package iaik.security.ec.math.field;

/**
 * <p>
 * The reduction polynomial of a binary field of a given degree: the FIPS 186
 * polynomial for the degrees 163, 233, 283, 409 and 571, else the irreducible
 * trinomial x<sup>m</sup> + x<sup>k</sup> + 1 with the smallest k, else the
 * irreducible pentanomial x<sup>m</sup> + x<sup>k3</sup> + x<sup>k2</sup> +
 * x<sup>k1</sup> + 1 with the smallest k3, k2 and k1, in that order (X9.62).
 * </p>
 */
final class DefaultPolynomials {

  private DefaultPolynomials() {
  }

  /**
   * @return whether the degree has a FIPS 186 polynomial.
   */
  static boolean hasStandardPolynomial(final int m) {
    return m == 163 || m == 233 || m == 283 || m == 409 || m == 571;
  }

  /**
   * @return the middle exponents of the polynomial of degree m, in descending
   *         order.
   */
  static int[] getMidTerms(final int m) {
    switch (m) {
      case 163:
        return new int[] { 7, 6, 3 };
      case 233:
        return new int[] { 74 };
      case 283:
        return new int[] { 12, 7, 5 };
      case 409:
        return new int[] { 87 };
      case 571:
        return new int[] { 10, 5, 2 };
      default:
        break;
    }
    for (int k = 1; k < m; k++) {
      if (isIrreducible(m, new int[] { k })) {
        return new int[] { k };
      }
    }
    // the smallest k3 first, then the smallest k2, then the smallest k1
    for (int k3 = 3; k3 < m; k3++) {
      for (int k2 = 2; k2 < k3; k2++) {
        for (int k1 = 1; k1 < k2; k1++) {
          if (isIrreducible(m, new int[] { k3, k2, k1 })) {
            return new int[] { k3, k2, k1 };
          }
        }
      }
    }
    throw new IllegalArgumentException("No irreducible trinomial or pentanomial of degree " + m + "!");
  }

  /**
   * @return the polynomial of degree m.
   */
  static LongBinaryElement getIrreducible(final int m) {
    return polynomial(m, getMidTerms(m));
  }

  private static boolean isIrreducible(final int m, final int[] midTerms) {
    return LongBinaryElement.isIrreducible(polynomial(m, midTerms));
  }

  private static LongBinaryElement polynomial(final int m, final int[] midTerms) {
    final int[] bits = new int[midTerms.length + 2];
    bits[0] = m;
    System.arraycopy(midTerms, 0, bits, 1, midTerms.length);
    return LongBinaryElement.fromBitIndices(bits);
  }
}
