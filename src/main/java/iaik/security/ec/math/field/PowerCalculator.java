package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Exponentiation by left-to-right square-and-multiply, using only the
 * {@link FieldElement} operations.
 */
final class PowerCalculator implements PowerOperation {

  /**
   * The field whose one starts every power.
   */
  private final Field field;

  PowerCalculator(final Field field) {
    this.field = field;
  }

  /**
   * {@inheritDoc}
   * <p>
   * The base is left unchanged and may be unreduced; the result is a new element.
   * </p>
   */
  public FieldElement power(final FieldElement x, final BigInteger y) {
    // The result starts at one, so the base only ever enters as the second factor of a product,
    // which reduces it.
    FieldElement result = this.field.getOne();
    for (int i = y.bitLength() - 1; i >= 0; i--) {
      result = result.square();
      if (y.testBit(i)) {
        result = result.multiply(x);
      }
    }
    return result;
  }
}
