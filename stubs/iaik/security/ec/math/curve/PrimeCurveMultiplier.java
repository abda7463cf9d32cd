// Stand-in for the prime curve multiplier of the separately shipped addon, which this library
// does not include; CurveFactory reaches it only for an addon curve, never here.
package iaik.security.ec.math.curve;

import iaik.security.ec.errorhandling.AddonNotAvailableException;

import java.math.BigInteger;

/**
 * Stand-in for the addon's simultaneous multiplier for optimized prime curves.
 */
final class PrimeCurveMultiplier implements MultiScalarMultiplier {

  PrimeCurveMultiplier(final OptimizedPrimeCurve curve) {
    throw new AddonNotAvailableException("PrimeCurveMultiplier");
  }

  @Override
  public ECPoint multiplyAndAdd(final ECPoint p1, final BigInteger k1, final ECPoint p2, final BigInteger k2) {
    throw new AddonNotAvailableException("PrimeCurveMultiplier");
  }

  @Override
  public ECPoint multiplyAndAdd(final BigInteger alpha, final ECPoint p, final BigInteger q) {
    throw new AddonNotAvailableException("PrimeCurveMultiplier");
  }

  @Override
  public ECPoint multiplyAndSum(final BigInteger[] preMults, final ECPoint[] points) {
    throw new AddonNotAvailableException("PrimeCurveMultiplier");
  }

  @Override
  public void precompute(final ECPoint p) {
    throw new AddonNotAvailableException("PrimeCurveMultiplier");
  }
}
