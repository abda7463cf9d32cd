/*
 * Multiplies a point by a positive scalar by doubling and then adding the base or its negation,
 * driven by comparing the bits of 3k with those of k.
 */
package iaik.security.ec.math.curve;

import java.math.BigInteger;

/**
 * Elliptic curve point scalar multiplication based on the Non-Adjacent-Form representation of
 * the scalar.
 *
 */
final class NafMultiplier implements ScalarMultiplier {

  @Override
  public ECPoint multiply(final ECPoint p, final BigInteger k) {
    final ECPoint base = p.scalePoint();
    final ECPoint negBase = base.clone().negatePoint();

    // For k = 3: e = 9 (1001b), so bit 1 gives digit −1 and the result is 4P − P = 3P.
    final BigInteger e = k.shiftLeft(1).add(k);
    final int length = e.bitLength();

    ECPoint result = base.clone();
    // The top bit of e is the leading P, and bit 0 of e always equals bit 0 of k.
    for (int i = length - 2; i > 0; --i) {
      result = result.doublePoint();

      if (e.testBit(i) && !k.testBit(i)) {
        result = result.mixedAddPoint(base);
      } else if (!e.testBit(i) && k.testBit(i)) {
        result = result.mixedAddPoint(negBase);
      }
    }

    return result;
  }
}
