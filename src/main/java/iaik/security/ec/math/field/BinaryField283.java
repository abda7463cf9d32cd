package iaik.security.ec.math.field;

/**
 * <p>
 * The binary field of degree 283 with the FIPS 186 polynomial.
 * </p>
 */
@SuppressWarnings("serial")
final class BinaryField283 extends BinaryField {

  BinaryField283() {
    super(DefaultPolynomials.getIrreducible(283), DefaultPolynomials.getMidTerms(283), null, true, true);
  }
}
