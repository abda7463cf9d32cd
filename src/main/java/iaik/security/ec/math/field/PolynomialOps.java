package iaik.security.ec.math.field;

/**
 * <p>
 * Reduction modulo the polynomial of a binary field.
 * </p>
 */
final class PolynomialOps implements UnaryOperation<LongBinaryElement> {

  private final long[] irreducible;

  private final int degree;

  private final int maxDist;

  PolynomialOps(final BinaryField field) {
    this.irreducible = field.getIrreducible().getWords();
    this.degree = field.getM();
    this.maxDist = field.getMidTermsOfReductionPolynomial()[0];
  }

  /**
   * {@inheritDoc}
   * <p>
   * Reduces, in place, a polynomial of degree up to 2m - 2.
   * </p>
   */
  public LongBinaryElement apply(final LongBinaryElement x) {
    return PolynomialReduction.reduce(x, this.irreducible, this.degree, this.maxDist);
  }
}
