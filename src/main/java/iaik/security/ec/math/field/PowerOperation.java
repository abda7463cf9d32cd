package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * This is an interface for a power operation that takes a field element and raises it to some power.
 */
interface PowerOperation {

  /**
   * Raise x to the power y and return the result.
   * 
   * @param x the base
   * @param y the exponent
   * @return a field element holding the result of the power operation
   */
  FieldElement power(FieldElement x, BigInteger y);

}
