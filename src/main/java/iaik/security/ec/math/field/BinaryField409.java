package iaik.security.ec.math.field;

/**
 * <p>
 * The binary field of degree 409 with the FIPS 186 polynomial.
 * </p>
 */
@SuppressWarnings("serial")
final class BinaryField409 extends BinaryField {

  BinaryField409() {
    super(DefaultPolynomials.getIrreducible(409), DefaultPolynomials.getMidTerms(409), null, true, true);
  }
}
