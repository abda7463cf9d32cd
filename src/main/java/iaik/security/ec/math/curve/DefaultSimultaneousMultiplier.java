package iaik.security.ec.math.curve;

import java.math.BigInteger;

/**
 * Default class for performing simultaneous multiplication with
 * a precomputed and a random point, or with two random points.
 *
 */
final class DefaultSimultaneousMultiplier implements MultiScalarMultiplier {

  /**
   * Reference to the curve over which the simultaneous multiplication is done.
   */
  private final EllipticCurve curve;

  /**
   * Multiplier implementation for precomputed points.
   */
  private final PrecomputedMultiplier precomputedMultiplier;

  /**
   * Multiplier implementation for random points.
   */
  private final ScalarMultiplier scalarMultiplier;

  /**
   * Customized constructor.
   * @param curve elliptic curve over which the simultaneous multiplication is done
   */
  public DefaultSimultaneousMultiplier(final EllipticCurve curve) {
    this.curve = curve;
    // Both multipliers are fetched once and kept. Later changes to the curve's recoding or
    // multiplier type do not reach this instance.
    precomputedMultiplier = curve.getPrecomputedMultiplier();
    scalarMultiplier = curve.getScalarMultiplier();
  }

  @Override
  public ECPoint multiplyAndAdd(final ECPoint base1, final BigInteger e1, final ECPoint base2,
      final BigInteger e2) {
    final ECPoint p1 = scalarMultiplier.multiply(base1, e1);
    final ECPoint p2 = scalarMultiplier.multiply(base2, e2);

    return p1.addPoint(p2);
  }

  @Override
  public void precompute(final ECPoint base) {
    precomputedMultiplier.precompute(base);
  }

  /**
   * e1 scales the point given to precompute, which must have been called first. e2 scales base.
   */
  @Override
  public ECPoint multiplyAndAdd(final BigInteger e1, final ECPoint base, final BigInteger e2) {
    final ECPoint p1 = scalarMultiplier.multiply(base, e2);
    final ECPoint p2 = precomputedMultiplier.multiply(e1);

    return p1.addPoint(p2);
  }

  @Override
  public ECPoint multiplyAndSum(final BigInteger[] scalars, final ECPoint[] points) {
    // Starts from the neutral point, so empty arrays give the neutral point. Both arrays must have
    // the same length.
    ECPoint result = curve.getNeutralPoint();

    for (int i = 0; i < scalars.length; i++) {
      // The multiplier receives a copy, never the caller's array entry.
      final ECPoint p = scalarMultiplier.multiply(points[i].clone(), scalars[i]);
      result = result.addPoint(p);
    }

    return result;
  }
}
