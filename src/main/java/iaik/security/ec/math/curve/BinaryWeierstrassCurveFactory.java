package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.errorhandling.InvalidCurveException;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.provider.ECCelerate;

import java.math.BigInteger;

/**
 * Factory for creating binary curves.
 *
 */
public final class BinaryWeierstrassCurveFactory {

  /**
   * The internal default representation of the curve points.
   */
  private static final BinaryCurveTypes defaultType = BinaryCurveTypes.LOPEZ_DAHAB;

  /**
   * Returns a curve with the specified parameters.
   * @param field
   *            the underlying field
   * @param a
   *            the {@code a} parameter of the equation
   * @param b
   *            the {@code b} parameter of the equation
   * @return the curve as specified
   * @throws InvalidCurveException in case the curve is invalid
   */
  public static EllipticCurve getCurve(final BinaryField field, final BigInteger a,
      final BigInteger b) throws InvalidCurveException {
    // The null order makes this call resolve to the four-argument overload with the field first,
    // so the default type is used.
    return getCurve(field, a, b, null);
  }

  /**
   * Returns a curve with the specified parameters.
   * @param type
   *            the preferred curve type; falls back to default if null
   * @param field
   *            the underlying field
   * @param a
   *            the {@code a} parameter of the equation
   * @param b
   *            the {@code b} parameter of the equation
   * @return the curve as specified
   * @throws InvalidCurveException in case the curve is invalid
   */
  public static EllipticCurve getCurve(final BinaryCurveTypes type, final BinaryField field,
      final BigInteger a, final BigInteger b) throws InvalidCurveException {
    return getCurve(type, field, a, b, null);
  }

  /**
   * Returns a curve with the specified parameters.
   * @param type
   *            the preferred curve type; falls back to default if null
   * @param field
   *            the underlying field
   * @param a
   *            the {@code a} parameter of the equation
   * @param b
   *            the {@code b} parameter of the equation
   * @param order
   *            optional order of this curve
   * @return the curve as specified
   * @throws InvalidCurveException in case the curve is invalid
   */
  public static EllipticCurve getCurve(final BinaryCurveTypes type, final BinaryField field,
      final BigInteger a, final BigInteger b, final BigInteger order)
          throws InvalidCurveException {
    return getCurve(type, field, a, b, order, null, null);
  }

  /**
   * Returns a curve with the specified parameters.
   * @param type
   *            the preferred curve type; falls back to default if null
   * @param field
   *            the underlying field
   * @param a
   *            the {@code a} parameter of the equation
   * @param b
   *            the {@code b} parameter of the equation
   * @param order
   *            optional order of this curve
   * @param cofactor
   *            optional cofactor of the curve
   * @param usageInfo
   *            optional additional parameter
   * @return the curve as specified
   * @throws InvalidCurveException in case the curve is invalid
   */
  public static EllipticCurve getCurve(final BinaryCurveTypes type, final BinaryField field,
      final BigInteger a, final BigInteger b, final BigInteger order, final BigInteger cofactor,
      final BigInteger usageInfo) throws InvalidCurveException {
    // Field, a and b are required. Type, order, cofactor and usageInfo may be null.
    if (field == null || a == null || b == null) {
      throw new NullPointerException();
    }
    // A zero discriminant marks a singular curve. Such a curve is rejected before any
    // curve object is built, even for the addon path.
    if (AbstractBinaryCurve.computeDiscriminant(field, a, b).isZero()) {
      throw new InvalidCurveException("The curve is singular!");
    }

    // A null type falls back to Lopez-Dahab coordinates.
    final BinaryCurveTypes typeToUse = (type == null) ? defaultType : type;

    AbstractBinaryCurve curve = null;
    // The addon path is taken only if the addon is present, an order is given and the parameters
    // count as special. Otherwise the generic classes below are used, and cofactor and usageInfo
    // are not passed on.
    if (ECCelerate.isAddonAvailable() && order != null
        && AbstractBinaryCurve.hasSpecialParams(field, a, b)) {
      curve = CurveFactory.createBinaryCurve(typeToUse, field, a,
          order, cofactor, usageInfo, null, null);
    } else {
      switch (typeToUse) {
        case PROJECTIVE:
          curve = new BinaryProjectiveCurve(field, a, b, order, null);
          break;
        case JACOBIAN:
          curve = new BinaryJacobianCurve(field, a, b, order, null);
          break;
        case AFFINE:
          curve = new BinaryAffineCurve(field, a, b, order, null);
          break;
        // For a equal to 1, the dedicated class is used, which takes no a parameter. Any other a
        // goes to the general class.
        case LOPEZ_DAHAB:
          curve = a.equals(Constants.BIG_1)
              ? new ExtendedProjectiveCurve(field, b, order, null)
              : new BinaryLopezDahabCurve(field, a, b, order, null);
          break;
        // Every constant has a case above. A constant added without a case here would leave curve
        // null and return null.
        default:
          // shall never happen
      }
    }

    return curve;
  }

  /**
   * Returns a curve with the specified parameters.
   * @param field
   *            the underlying field
   * @param a
   *            the {@code a} parameter of the equation
   * @param b
   *            the {@code b} parameter of the equation
   * @param order
   *            optional order of this curve
   * @return the curve as specified
   * @throws InvalidCurveException in case the curve is invalid
   */
  public static EllipticCurve getCurve(final BinaryField field, final BigInteger a,
      final BigInteger b, final BigInteger order) throws InvalidCurveException {
    // Uses the default type, Lopez-Dahab.
    return getCurve(defaultType, field, a, b, order);
  }

  /**
   * Prevent instantiation of this class.
   */
  private BinaryWeierstrassCurveFactory() { }
}
