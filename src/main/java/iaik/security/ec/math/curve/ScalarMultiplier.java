package iaik.security.ec.math.curve;

import java.math.BigInteger;

/**
 * Algorithm for scalar multiplication.
 */
interface ScalarMultiplier {

  /**
   * Multiply the given EC point by a scalar.
   * 
   * @param c
   *          a point on some EC
   * @param a
   *          a scalar
   */
  ECPoint multiply(ECPoint c, BigInteger a);

}
