package iaik.security.ec.math.field;

/**
 * <p>
 * The binary field of degree 163 with the FIPS 186 polynomial.
 * </p>
 */
@SuppressWarnings("serial")
final class BinaryField163 extends BinaryField {

  BinaryField163() {
    super(DefaultPolynomials.getIrreducible(163), DefaultPolynomials.getMidTerms(163), null, true, true);
  }
}
