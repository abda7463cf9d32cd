package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.PrecomputationData;

import java.math.BigInteger;

/**
 * Abstract class for precomputation-based scalar multiplication.
 *
 */
abstract class PrecomputedMultiplier implements ScalarMultiplier {

  /**
   * The most recent set of precomputation data.
   */
  private PrecomputationData precomputationData;

  @Override
  public ECPoint multiply(final ECPoint p, final BigInteger k) {
    // Builds fresh data for p on every call. The stored data used by multiply(k) is left
    // unchanged.
    final PrecomputationData result = createPrecomputationData(p);
    return multiplyPrecomputed(result, k);
  }

  /**
   * Multiply a point based on precomputed data for the required point.
   * @param data the precomputations for the point to multiply
   * @param k the scalar to multiply
   * @return the product
   */
  public abstract ECPoint multiplyPrecomputed(final PrecomputationData data, final BigInteger k);

  /**
   * Multiply a point based on its precomputed data.
   * @param k the scalar to multiply
   * @return the product
   */
  public ECPoint multiply(final BigInteger k) {
    // Uses the data from the latest precompute call, which is null if precompute was never called.
    return multiplyPrecomputed(precomputationData, k);
  }

  /**
   *
   * @return
   *          the most recent set of precomputation data.
   */
  PrecomputationData getPrecomputationData() {
    return precomputationData;
  }

  /**
   * Precomputation of curve points; the data is only recomputed for a different point.
   * @param P the point to precompute
   */
  void precompute(final ECPoint P) {
    // Data is rebuilt only when P is not equal to the stored original point. Per ECPoint.equals,
    // other representations of the same point reuse the data.
    if (precomputationData == null
        || !P.equals(precomputationData.getOriginalValue())) {
      precomputationData = createPrecomputationData(P);
    }
  }

  /**
   * Creates the precomputation data of the point.
   * @param P the point to precompute
   * @return the precomputation data
   */
  abstract PrecomputationData createPrecomputationData(final ECPoint P);

}
