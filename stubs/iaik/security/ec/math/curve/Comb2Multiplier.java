// Stand-in for the two-table comb multiplier of the separately shipped addon, which this library does not
// include; EllipticCurve reaches it only when the addon is available, never here.
package iaik.security.ec.math.curve;

import iaik.security.ec.errorhandling.AddonNotAvailableException;
import iaik.security.ec.math.common.PrecomputationData;

import java.math.BigInteger;

/**
 * Stand-in for the addon's two-table comb multiplier.
 */
final class Comb2Multiplier extends PrecomputedMultiplier {

  Comb2Multiplier(final EllipticCurve curve) {
    throw new AddonNotAvailableException("Comb2Multiplier");
  }

  @Override
  public ECPoint multiplyPrecomputed(final PrecomputationData data, final BigInteger k) {
    throw new AddonNotAvailableException("Comb2Multiplier");
  }

  @Override
  PrecomputationData createPrecomputationData(final ECPoint p) {
    throw new AddonNotAvailableException("Comb2Multiplier");
  }
}
