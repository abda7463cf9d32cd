package iaik.security.ec.math.curve;

/**
 * Supported elliptic curve types and internal coordinate representation for binary curves.
 *
 */
public enum BinaryCurveTypes implements CurveTypes {
  /**
   * Standard affine coordinates.
   */
  AFFINE,
  /**
   * General projective coordinates.
   */
  PROJECTIVE,
  /**
   * Jacobian coordinates.
   */
  JACOBIAN,
  /**
   * Lopez-Dahab coordinates.
   */
  LOPEZ_DAHAB
}
