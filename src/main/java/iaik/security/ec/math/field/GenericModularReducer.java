package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Reduction modulo an arbitrary prime, for primes that have no special form.
 */
final class GenericModularReducer implements UnaryOperation<IntBinaryElement> {

  /**
   * The prime p.
   */
  private final BigInteger modulus;

  GenericModularReducer(final PrimeField field) {
    this.modulus = field.getP();
  }

  /**
   * {@inheritDoc}
   */
  public IntBinaryElement apply(final IntBinaryElement c) {
    return c.setWords(new IntBinaryElement(c.toBigInteger().mod(this.modulus)).getWords());
  }
}
