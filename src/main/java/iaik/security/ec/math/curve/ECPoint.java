package iaik.security.ec.math.curve;

import iaik.security.ec.common.PointEncoders;

import java.math.BigInteger;
import java.security.InvalidParameterException;

/**
 * This class represents an elliptic curve point and its internal representation.
 *
 */
public final class ECPoint implements Cloneable {

  /**
   * Internal coordinate of the point.
   */
  Coordinate coordinate;

  /**
   * Curve which contains the point.
   */
  private final EllipticCurve curve;

  /**
   * This constructor allows for formal point construction which requires
   * curve validation.
   *
   * @param curve the curve over which this point is defined
   * @param coordinate the coordinate of the point
   */
  ECPoint(final EllipticCurve curve, final Coordinate coordinate) {
    this(curve, coordinate, true);
  }

  /**
   * This package-private constructor allows for curve validation to be skipped.
   *
   * @param curve the curve over which this point is defined
   * @param coordinate the coordinate of the point
   * @param validate true if coordinates shall be validated
   * @throws InvalidParameterException if point is not valid on the curve
   */
  ECPoint(final EllipticCurve curve, final Coordinate coordinate, final boolean validate) {
    // Coordinates are checked only when validate is true. clone and the curve's neutral point pass
    // false.
    if (validate && !curve.isValidCoordinate(coordinate)) {
      throw new InvalidParameterException(coordinate + " is not a valid point on curve "
                                          + curve + "!");
    }

    this.curve = curve;
    this.coordinate = coordinate;
  }

  /**
   * Returns the result of adding the point to another point.
   * @param p the other point
   * @return the sum
   */
  public ECPoint addPoint(final ECPoint p) {
    return curve.addPoint(this, p);
  }

  /**
   * Returns the result of adding the point to another point, where
   * the other point is in normalized representation.
   * Mixed addition may trigger certain optimizations.
   * @param p the other point
   * @return the sum
   */
  public ECPoint mixedAddPoint(final ECPoint p) {
    return curve.mixedAddPoint(this, p);
  }

  /**
   * Subtracts a point from this point.
   * @param p the other point subtract
   * @return the difference
   */
  public ECPoint subtractPoint(final ECPoint p) {
    return curve.subtractPoint(this, p);
  }

  /**
   * Negates the point.
   * @return the negated point
   */
  public ECPoint negatePoint() {
    return curve.negatePoint(this);
  }

  /**
   * Subtracts a point from this point.
   * Special methods may be triggered due to normalization of the
   * other point as a parameter.
   * @param p the other point to subtract
   * @return the difference
   */
  public ECPoint mixedSubtractPoint(final ECPoint p) {
    return curve.mixedSubtractPoint(this, p);
  }

  /**
   * Returns the point doubled; no repeated adding of the point.
   * @return point doubled
   */
  public ECPoint doublePoint() {
    return curve.doublePoint(this);
  }

  /**
   * Multiplies this point with a positive integer (scalar multiplication).
   * @param k a positive scalar
   * @return the multiplication result (point)
   */
  public ECPoint multiplyPoint(final BigInteger k) {
    return curve.multiplyPoint(this, k);
  }

  /**
   * If the point is scaled, normalizes the point representation (coordinates).
   * @return normalized point if scaled representation has been given; unchanged otherwise
   */
  public ECPoint scalePoint() {
    return curve.scalePoint(this);
  }

  /**
   * Identifier for whether the point is scaled in a non-normalized (i.e.,
   * projective) representation.
   * @return true, if the point is scaled; false, if it is normalized
   */
  public boolean isScaled() {
    return coordinate.isScaled();
  }

  /**
   * Accesses the coordinate in its internal representation.
   * @return a copy of the coordinate
   */
  public Coordinate getCoordinate() {
    // Returns a copy so callers cannot change this point's coordinate. A null coordinate stays
    // null.
    return coordinate != null ? coordinate.copy() : null;
  }

  /**
   * Sets the coordinate of the point.
   * @param coordinate new coordinate
   * @return this point
   */
  ECPoint setCoordinate(final Coordinate coordinate) {
    // Stores the given coordinate as is, with no copy and no curve check.
    this.coordinate = coordinate;
    return this;
  }

  /**
   * Determines whether the point is the neutral element of the curve.
   * @return
   *          {@code true} if the point is the neutral element; {@code false} otherwise
   */
  public boolean isNeutralPoint() {
    return curve.isNeutralPoint(this);
  }

  /**
   * Sets the point to the neutral element.
   * @return
   *          {@code this}
   */
  public ECPoint setNeutralPoint() {
    return setCoordinate(curve.createNeutralCoordinate());
  }

  /**
   * Returns the corresponding point representation in the Java security standard.
   * @return the point for the Java security implementation
   */
  public java.security.spec.ECPoint toJDKECPoint() {
    // The neutral point has no affine coordinates, so it maps to the JDK point at infinity.
    if (isNeutralPoint()) {
      return java.security.spec.ECPoint.POINT_INFINITY;
    }

    // Normalizes first so the x and y read below are affine. The returned point is not used.
    scalePoint();
    final BigInteger x = coordinate.getX().toBigInteger();
    final BigInteger y = coordinate.getY().toBigInteger();

    return new java.security.spec.ECPoint(x, y);
  }

  /**
   * Encodes the point in the given representation format.
   * @param encoder
   *            identifier for the requested representation type
   * @return the encoded point as defined in {@link PointEncoders}
   */
  public byte[] encodePoint(final PointEncoders encoder) {
    return curve.encodePoint(this, encoder);
  }

  /**
   * Encodes the point in the preferred representation format defined for the curve.
   * @return the encoded point
   */
  public byte[] encodePoint() {
    return curve.encodePoint(this);
  }

  @Override
  public int hashCode() {
    // All neutral points of a curve hash alike, which matches equals treating them as equal
    // whatever their coordinates.
    if (isNeutralPoint()) {
      return curve.hashCode() << 15;
    }

    // Normalized before hashing so that different projective forms of one point give the same
    // hash.
    scalePoint();
    return (curve.hashCode() << 15) + (coordinate != null ? coordinate.hashCode() : 1);
  }

  @Override
  public boolean equals(final Object o) {
    // ECPoint is final, so this class check matches instanceof except for null.
    if (o == null || o.getClass() != ECPoint.class) {
      return false;
    }

    final ECPoint other = (ECPoint) o;
    if (!curve.equals(other.curve)) {
      return false;
    }

    final boolean isNeutral = isNeutralPoint();
    if (isNeutral != other.isNeutralPoint()) {
      return false;
    }

    // Two neutral points are equal regardless of coordinate. Otherwise the coordinates decide.
    return isNeutral || coordinate == other.coordinate || coordinate.equals(other.coordinate);
  }

  @Override
  public ECPoint clone() {
    // Copies the coordinate so the clone and this point change independently. The curve check is
    // skipped because the coordinate comes from an existing point.
    return new ECPoint(curve, coordinate != null ? coordinate.copy() : null, false);
  }

  /**
   * Prints the internal, possibly projective coordinate, so equal points can print differently.
   */
  @Override
  public String toString() {
    // no affine transformation in here!
    return isNeutralPoint()
        ? "neutral"
            : coordinate.toString();
  }
}
