package iaik.security.ec.math.field;

/**
 * <p>
 * The binary field of degree 571 with the FIPS 186 polynomial.
 * </p>
 */
@SuppressWarnings("serial")
final class BinaryField571 extends BinaryField {

  BinaryField571() {
    super(DefaultPolynomials.getIrreducible(571), DefaultPolynomials.getMidTerms(571), null, true, true);
  }
}
