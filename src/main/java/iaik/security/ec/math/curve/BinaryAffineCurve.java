package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.FieldElement;

import java.math.BigInteger;

/**
 * Binary curve y^2 + x*y = x^3 + a*x^2 + b in affine coordinates. Point operations overwrite the
 * first argument's coordinate and return that point.
 */
class BinaryAffineCurve extends AbstractBinaryCurve {
  /**
   * Creates a new binary curve in affine coordinate representation.
   * 
   * @param binField
   *          the binary field this EC is based on
   * @param a
   *          this EC's parameter {@code a}
   * @param b
   *          this EC's parameter {@code b}
   * @param order
   *          this EC's order
   */
  BinaryAffineCurve(BinaryField binField, BinaryFieldElement a, BinaryFieldElement b,
      BigInteger order, AffineCoordinate base) {
    super(binField, a, b, order, base);
  }

  /**
   * Creates a new binary curve in affine coordinate representation.
   * 
   * @param binField
   *          the binary field this EC is based on
   * @param a
   *          this EC's parameter {@code a}
   * @param b
   *          this EC's parameter {@code b}
   * @param order
   *          this EC's order
   */
  BinaryAffineCurve(BinaryField binField, BigInteger a, BigInteger b, BigInteger order,
      AffineCoordinate base) {
    this(binField, binField.newElement(a), binField.newElement(b), order, base);
  }

  @Override
  public ECPoint addPoint(ECPoint a, ECPoint b) {
    // A neutral b leaves a unchanged; a neutral a takes over b's coordinate object.
    if (b.isNeutralPoint()) {
      return a;
    } else if (a.isNeutralPoint()) {
      return a.setCoordinate(b.getCoordinate());
    }

    AffineCoordinate aCoord = (AffineCoordinate) a.coordinate;
    AffineCoordinate bCoord = (AffineCoordinate) b.coordinate;

    // The same point or the same coordinate object is doubled, because the chord formula would
    // divide by zero.
    if ((a == b) || (aCoord == bCoord)) {
      return a.setCoordinate(doubleCoordinate(aCoord));
    }

    BinaryFieldElement aX = (BinaryFieldElement) aCoord.coordX;
    BinaryFieldElement aY = (BinaryFieldElement) aCoord.coordY;
    BinaryFieldElement bX = (BinaryFieldElement) bCoord.coordX;
    BinaryFieldElement bY = (BinaryFieldElement) bCoord.coordY;

    // Equal x means B is A or -A = (x, x + y). A point with x = 0 is its own negative, so adding
    // it to itself gives the neutral point.
    if (aX.equals(bX)) {
      // equal x-coordinates: the points are either equal or negatives of each other
      if (aY.equals(bY) && !aX.isZero()) {
        // A = B <=> A + B = A + A = [2]A
        return a.setCoordinate(doubleCoordinate(aCoord));
      }
      return a.setNeutralPoint();
    }

    // Addition equals subtraction in characteristic 2, so this is aX - bX and is nonzero here. The
    // slope is s = (aY + bY)/(aX + bX).
    BinaryFieldElement inv = bX.clone().add(aX);
    BinaryFieldElement s = bY.clone().add(aY).divide(inv);
    // x3 = s^2 + s + aX + bX + a, then y3 = s*(aX + x3) + x3 + aY. Both results are written into
    // a's coordinate.
    BinaryFieldElement cX = s.clone().square().add(s).add(inv, false).add(coefficientA);
    BinaryFieldElement cY = aX.add(cX).multiply(s).add(cX).add(aY, false);

    aCoord.coordX = cX;
    aCoord.coordY = cY;
    return a;
  }

  @Override
  public ECPoint mixedAddPoint(ECPoint a, ECPoint b) {
    return addPoint(a, b);
  }

  @Override
  public ECPoint scaledAddPoint(ECPoint a, ECPoint b) {
    return addPoint(a, b);
  }

  @Override
  public ECPoint doublePoint(ECPoint a) {
    if (a.isNeutralPoint()) {
      return a;
    }

    AffineCoordinate q = doubleCoordinate((AffineCoordinate) a.coordinate);
    return a.setCoordinate(q);
  }

  // Scaling of affine coordinates has no effect
  @Override
  public ECPoint scaledDoublePoint(ECPoint a) {
    return doublePoint(a);
  }

  private AffineCoordinate doubleCoordinate(AffineCoordinate q) {
    BinaryFieldElement qX = (BinaryFieldElement) q.coordX;
    // A point with x = 0 has a vertical tangent, so doubling it gives the neutral point.
    if (qX.isZero()) {
      return neutralCoordinate();
    }
    BinaryFieldElement qY = (BinaryFieldElement) q.coordY;
    // Tangent slope s = x + y/x; then x3 = s^2 + s + a.
    BinaryFieldElement s = qY.clone().divide(qX).add(qX);
    BinaryFieldElement cX = s.clone().square().add(s).add(coefficientA);
    BinaryFieldElement cY = qX.add(cX).multiply(s).add(cX).add(qY, false);

    q.coordX = cX;
    q.coordY = cY;
    return q;
  }

  @Override
  public ECPoint negatePoint(ECPoint a) {
    if (a.isNeutralPoint()) {
      return a;
    }
    AffineCoordinate q = (AffineCoordinate) a.coordinate;
    // -(x, y) = (x, x + y) on this curve.
    q.coordY = q.coordY.add(q.coordX);
    return a;
  }

  /**
   * Affine coordinates need no rescaling.
   */
  @Override
  ECPoint rescalePoint(ECPoint point, FieldElement z) {
    return point;
  }

  @Override
  public int hashCode() {
    return ((binaryField.hashCode() << 16) + (coefficientA.hashCode() << 8) + coefficientB
        .hashCode());
  }

  @Override
  boolean isValidCoordinate(Coordinate c) {
    // The null neutral coordinate is accepted as valid.
    if (c == neutralCoordinate()) {
      return true;
    }

    AffineCoordinate aff = (AffineCoordinate) c;
    BinaryFieldElement x = (BinaryFieldElement) aff.getX();
    BinaryFieldElement y = (BinaryFieldElement) aff.getY();

    PrecomputationData precompData = x.getPrecomputationData();

    // s is the left side y^2 + x*y; u becomes the right side a*x^2 + b + x^3. The point is valid
    // exactly when they match.
    BinaryFieldElement s = y.clone().multiply(precompData).add(y.square(), false);
    BinaryFieldElement t = x.square();
    BinaryFieldElement u = t.clone().multiply(aPrecomputation).add(coefficientB);
    u = u.add(t.multiply(precompData), false);
    return (s.equals(u));
  }

  AffineCoordinate neutralCoordinate() {
    return null;
  }

  AffineCoordinate newCoordinate(FieldElement x, FieldElement y) {
    return new AffineCoordinate(x, y);
  }

  @Override
  Coordinate toCoordinate(FieldElement x, FieldElement y) {
    return newCoordinate(x, y);
  }

  @Override
  Coordinate createNeutralCoordinate() {
    return neutralCoordinate();
  }

}
