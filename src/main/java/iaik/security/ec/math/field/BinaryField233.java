package iaik.security.ec.math.field;

/**
 * <p>
 * The binary field of degree 233 with the FIPS 186 polynomial.
 * </p>
 */
@SuppressWarnings("serial")
final class BinaryField233 extends BinaryField {

  BinaryField233() {
    super(DefaultPolynomials.getIrreducible(233), DefaultPolynomials.getMidTerms(233), null, true, true);
  }
}
