package iaik.security.ec.math.curve;

/**
 * Coordinate representations available for curves over prime fields.
 */
public enum PrimeCurveTypes implements CurveTypes {
  AFFINE,
  PROJECTIVE,
  JACOBIAN,
  /**
   * Default of PrimeWeierstrassCurveFactory, which specialises it for a = 0 and a = -3.
   */
  EXTENDED_JACOBIAN
}
