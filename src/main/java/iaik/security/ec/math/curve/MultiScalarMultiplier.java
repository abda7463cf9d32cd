package iaik.security.ec.math.curve;

import java.math.BigInteger;

/**
 * Interface for <i>Multi Scalar Multiplication</i> algorithms.
 */
interface MultiScalarMultiplier {

  /**
   * Computes the sum of two points multiplied by their scalars.
   * 
   * @param p1
   *          first EC point
   * @param k1
   *          scalar for {@code p1}
   * @param p2
   *          second EC point
   * @param k2
   *          scalar for {@code p2}
   * @return {@code k1 * p1 + k2 * p2}
   */
  ECPoint multiplyAndAdd(ECPoint p1, BigInteger k1, ECPoint p2, BigInteger k2);

  /**
   * Computes a combination of the point {@code p} with the scalars {@code alpha} and {@code q}.
   * 
   * @param alpha
   *          an integer
   * @param p
   *          an EC point
   * @param q
   *          an integer
   */
  ECPoint multiplyAndAdd(BigInteger alpha, ECPoint p, BigInteger q);

  /**
   * Computes the linear combination of points and their multipliers.
   * 
   * @param preMults
   *          the multipliers
   * @param points
   *          the points that actually are multiplied
   * @return the linear combination {@code Sum[i = 0..n]: preMults[i] * points[i]}
   * @pre preMults.length = points.length
   */
  ECPoint multiplyAndSum(BigInteger[] preMults, ECPoint[] points);

  /**
   * Precomputes values for the given point.
   * 
   * @param p
   *          the point on the curve that will be precomputed.
   */
  void precompute(ECPoint p);

}
