package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.FieldElement;

import java.math.BigInteger;

/**
 * Binary curve y^2 + xy = x^3 + ax^2 + b for any a, in Lopez-Dahab coordinates (x = X/Z,
 * y = Y/Z^2), where Z = 0 marks the neutral point. Operations write their result into the first
 * point; field operations update their receiver, so values still needed are taken as copies.
 */
class BinaryLopezDahabCurve extends AbstractBinaryCurve {

  BinaryLopezDahabCurve(BinaryField field, BinaryFieldElement a, BinaryFieldElement b,
                        BigInteger order, LopezDahabCoordinate base) {
    super(field, a, b, order, base);
  }

  BinaryLopezDahabCurve(BinaryField field, BigInteger a, BigInteger b, BigInteger order,
                        LopezDahabCoordinate base) {
    this(field, field.newElement(a), field.newElement(b), order, base);
  }

  LopezDahabCoordinate createProjectiveCoordinate(FieldElement x, FieldElement y) {
    return new LopezDahabCoordinate(x, y);
  }

  /**
   * Neutral point (1 : 0 : 0).
   */
  LopezDahabCoordinate createNeutralProjective() {
    return new LopezDahabCoordinate(binaryField.getOne(), binaryField.getZero(),
        binaryField.getZero());
  }

  @Override
  Coordinate toCoordinate(FieldElement x, FieldElement y) {
    return createProjectiveCoordinate(x, y);
  }

  @Override
  Coordinate createNeutralCoordinate() {
    return createNeutralProjective();
  }

  @Override
  public ECPoint addPoint(ECPoint point1, ECPoint point2) {
    if (point2.isNeutralPoint()) {
      return point1;
    }
    if (point1.isNeutralPoint()) {
      return point1.setCoordinate(point2.getCoordinate());
    }
    LopezDahabCoordinate p = (LopezDahabCoordinate) point1.coordinate;
    LopezDahabCoordinate q = (LopezDahabCoordinate) point2.coordinate;

    BinaryFieldElement z1 = (BinaryFieldElement) p.getScale();
    BinaryFieldElement z2 = (BinaryFieldElement) q.getScale();
    // A = X1*Z2, B = X2*Z1, D = Y1*Z2^2, E = Y2*Z1^2
    BinaryFieldElement a = (BinaryFieldElement) p.getX().multiply(z2);
    BinaryFieldElement b = (BinaryFieldElement) q.getX().multiply(z1);
    BinaryFieldElement d = (BinaryFieldElement) p.getY().multiply(z2.clone().square());
    BinaryFieldElement e = (BinaryFieldElement) q.getY().multiply(z1.clone().square());

    // Equal x: the points are equal, or negatives of each other, whose sum is neutral.
    if (a.equals(b)) {
      return d.equals(e) ? doublePoint(point1) : point1.setNeutralPoint();
    }

    BinaryFieldElement a2 = a.clone().square();
    BinaryFieldElement b2 = b.clone().square();
    BinaryFieldElement f = a2.clone().add(b2);
    // Z3 = Z1*Z2*(A^2 + B^2)
    BinaryFieldElement z3 = z1.multiply(z2).multiply(f);
    // X3 = A*(E + B^2) + B*(A^2 + D)
    BinaryFieldElement x3 = e.clone().add(b2).multiply(a).add(a2.add(d).multiply(b));
    // Y3 = (A*J + D*F)*F + (J + Z3)*X3 with J = (D + E)*(A + B)
    BinaryFieldElement j = d.clone().add(e).multiply(a.clone().add(b));
    BinaryFieldElement y3 = a.multiply(j).add(d.multiply(f)).multiply(f)
        .add(j.add(z3).multiply(x3));

    p.coordX = x3;
    p.coordY = y3;
    p.scale = z3;
    return point1;
  }

  @Override
  public ECPoint mixedAddPoint(ECPoint point1, ECPoint point2) {
    return addPoint(point1, point2);
  }

  @Override
  public ECPoint scaledAddPoint(ECPoint point1, ECPoint point2) {
    return addPoint(point1, point2);
  }

  @Override
  public ECPoint doublePoint(ECPoint point) {
    if (point.isNeutralPoint()) {
      return point;
    }
    LopezDahabCoordinate p = (LopezDahabCoordinate) point.coordinate;

    // Z3 = X1^2*Z1^2, X3 = X1^4 + b*Z1^4, Y3 = b*Z1^4*Z3 + X3*(a*Z3 + Y1^2 + b*Z1^4);
    // X1 = 0 gives Z3 = 0, the neutral point.
    BinaryFieldElement x2 = (BinaryFieldElement) p.getX().square();
    BinaryFieldElement z2 = (BinaryFieldElement) p.getScale().square();
    BinaryFieldElement bz4 = z2.clone().square().multiply(bPrecomputation);
    BinaryFieldElement z3 = x2.clone().multiply(z2);
    BinaryFieldElement x3 = x2.square().add(bz4);
    BinaryFieldElement y3 = bz4.clone().multiply(z3).add(z3.clone().multiply(aPrecomputation)
        .add(p.getY().square()).add(bz4).multiply(x3));

    p.coordX = x3;
    p.coordY = y3;
    p.scale = z3;
    return point;
  }

  @Override
  public ECPoint scaledDoublePoint(ECPoint point) {
    return doublePoint(point);
  }

  @Override
  public ECPoint negatePoint(ECPoint point) {
    if (point.isNeutralPoint()) {
      return point;
    }
    LopezDahabCoordinate p = (LopezDahabCoordinate) point.coordinate;
    // -(X : Y : Z) = (X : Y + X*Z : Z)
    p.coordY = p.coordY.add(p.coordX.clone().multiply(p.scale));
    return point;
  }

  @Override
  ECPoint rescalePoint(ECPoint point, FieldElement z) {
    // z is the inverse of Z: (X*z : Y*z^2 : 1)
    LopezDahabCoordinate p = (LopezDahabCoordinate) point.coordinate;
    p.coordX = p.coordX.multiply(z);
    p.coordY = p.coordY.multiply(z.clone().square());
    p.scale = binaryField.getOne();
    return point;
  }

  @Override
  boolean isValidCoordinate(Coordinate coordinate) {
    LopezDahabCoordinate p = (LopezDahabCoordinate) coordinate;
    if (p.scale.isZero()) {
      return true;
    }
    // Y^2 + X*Y*Z = X^3*Z + a*X^2*Z^2 + b*Z^4
    FieldElement x = p.getX();
    FieldElement z = p.getScale();
    FieldElement x2z = x.clone().square().multiply(z);
    FieldElement z2 = z.clone().square();
    FieldElement left = p.getY().square().add(p.getY().multiply(x).multiply(z));
    FieldElement right = x2z.clone().multiply(x)
        .add(x2z.multiply(z).multiply(coefficientA))
        .add(z2.square().multiply(coefficientB));
    return left.equals(right);
  }

  @Override
  public String toString() {
    return "LD " + super.toString();
  }
}
