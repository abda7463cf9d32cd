package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldElement;

import java.math.BigInteger;

final class CurveFactory {

  /**
   * Create a multiplier in the desired implementation.
   * 
   * @param type
   *          the type of {@code MultiplierType}
   * @param curve
   *          the curve the multiplier is computed on
   * @return a multiplier for the given curve and type
   */
  static PrecomputedMultiplier createPrecomputedMultiplier(EllipticCurve.MultiplierType type,
      EllipticCurve curve) throws Exception {
    // Only the comb variants are built here; every other type throws
    // UnsupportedOperationException.
    switch (type) {
    case COMB:
      return new CombMultiplier(curve);

    case COMB2:
      return new Comb2Multiplier(curve);

    default:
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Creates an elliptic curve in {@code GF(2^m)} with the desired settings.
   * 
   * @param type
   *          a supported coordinate system type
   * @param binaryField
   *          the field in which the curve will reside
   * @param a
   *          the curve's "a" parameter
   * @param b
   *          the curve's "b" parameter
   * @param order
   *          the group's order
   * @param cofactor
   *          the group's cofactor
   * @param x
   *          the x-coordinate of the group's base point
   * @param y
   *          the y-coordinate of the group's base point
   * @return an elliptic curve of the desired type
   */
  static AbstractBinaryCurve createBinaryCurve(BinaryCurveTypes type, BinaryField binaryField,
      BigInteger a, BigInteger b, BigInteger order, BigInteger cofactor, BinaryFieldElement x,
      BinaryFieldElement y) {
    AbstractBinaryCurve c = null;
    // A base point is attached only when both coordinates are given; otherwise the curve is built
    // with a null base.
    boolean hasPoint = (x != null) && (y != null);

    switch (type) {
    case AFFINE:
      c =
          new BinaryAffineCurve(binaryField, a, b, order,
              hasPoint ? new AffineCoordinate(x, y) : null);
      break;

    case PROJECTIVE:
      c =
          new BinaryProjectiveCurve(binaryField, a, b, order,
              hasPoint ? new ProjectiveCoordinate(x, y) : null);
      break;

    case JACOBIAN:
      c =
          new BinaryJacobianCurve(binaryField, a, b, order,
              hasPoint ? new JacobianCoordinate(x, y) : null);
      break;

    case LOPEZ_DAHAB:
      // With a = 1 the special Lopez-Dahab variant is chosen, which takes no a parameter and a
      // ExtendedLopezDahabCoordinate base.
      if (a.equals(Constants.BIG_1)) {
        c =
            new ExtendedProjectiveCurve(binaryField, b, order,
                hasPoint ? new ExtendedLopezDahabCoordinate(x, y)
                    : null);
      } else {
        c =
            new BinaryLopezDahabCurve(binaryField, a, b, order,
                hasPoint ? new LopezDahabCoordinate(x, y)
                    : null);
      }
      break;

    // An unhandled type makes the method return null.
    default:
      break;
    }
    return c;
  }

  /**
   * Creates a multiplier that performs multi-scalar multiplication on curves represented by
   * projective coordinates.
   * 
   * @param curve
   *          the curve the multiplier operates on
   * @return a new multiplier instance
   */
  static MultiScalarMultiplier createMultiScalarMultiplier(EllipticCurve curve) {
    // OptimizedPrimeCurve gets its dedicated multiplier; every other curve falls back to the
    // generic one.
    if (curve instanceof OptimizedPrimeCurve) {
      return new PrimeCurveMultiplier((OptimizedPrimeCurve) curve);
    } else {
      return new DefaultSimultaneousMultiplier(curve);
    }
  }

}
