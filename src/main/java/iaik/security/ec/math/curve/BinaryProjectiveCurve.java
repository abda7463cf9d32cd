package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.FieldElement;

import java.math.BigInteger;

/**
 * Binary curve y^2 + xy = x^3 + ax^2 + b in standard projective coordinates (x = X/Z, y = Y/Z),
 * where Z = 0 marks the neutral point. Operations write their result into the first point; field
 * operations update their receiver, so values still needed are taken as copies.
 */
class BinaryProjectiveCurve extends AbstractBinaryCurve {

  BinaryProjectiveCurve(BinaryField field, BigInteger a, BigInteger b, BigInteger order,
                        ProjectiveCoordinate base) {
    super(field, field.newElement(a), field.newElement(b), order, base);
  }

  @Override
  Coordinate toCoordinate(FieldElement x, FieldElement y) {
    return new ProjectiveCoordinate(x, y);
  }

  /**
   * Neutral point (0 : 1 : 0).
   */
  @Override
  Coordinate createNeutralCoordinate() {
    return new ProjectiveCoordinate(binaryField.getZero(), binaryField.getOne(),
        binaryField.getZero());
  }

  @Override
  public ECPoint addPoint(ECPoint point1, ECPoint point2) {
    if (point2.isNeutralPoint()) {
      return point1;
    }
    if (point1.isNeutralPoint()) {
      return point1.setCoordinate(point2.getCoordinate());
    }
    ProjectiveCoordinate p = (ProjectiveCoordinate) point1.coordinate;
    ProjectiveCoordinate q = (ProjectiveCoordinate) point2.coordinate;

    FieldElement x1 = p.getX();
    FieldElement y1 = p.getY();
    FieldElement z1 = p.getScale();
    FieldElement z2 = q.getScale();
    // u = Y1*Z2 + Y2*Z1, v = X1*Z2 + X2*Z1, w = Z1*Z2
    FieldElement u = y1.clone().multiply(z2).add(q.getY().multiply(z1));
    FieldElement v = x1.clone().multiply(z2).add(q.getX().multiply(z1));

    // Equal x: the points are equal, or negatives of each other, whose sum is neutral.
    if (v.isZero()) {
      return u.isZero() ? doublePoint(point1) : point1.setNeutralPoint();
    }

    FieldElement w = z1.multiply(z2);
    FieldElement v2 = v.clone().square();
    // T = u^2*w + u*v*w + v^3 + a*v^2*w, X3 = v*T, Z3 = v^3*w
    FieldElement t = u.clone().square().add(u.clone().multiply(v)).add(v2.clone().multiply(coefficientA))
        .multiply(w).add(v2.clone().multiply(v));
    // Y3 = v^2*Z2*(u*X1 + v*Y1) + (u + v)*T
    FieldElement y3 = v2.clone().multiply(z2).multiply(u.clone().multiply(x1).add(v.clone().multiply(y1)))
        .add(u.add(v).multiply(t));

    p.coordX = t.multiply(v);
    p.coordY = y3;
    p.scale = v2.multiply(v).multiply(w);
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
    ProjectiveCoordinate p = (ProjectiveCoordinate) point.coordinate;

    // s = X*Z, t = X^2 + Y*Z, T = t^2 + t*s + a*s^2: X3 = s*T, Y3 = X^4*s + (t + s)*T, Z3 = s^3;
    // X = 0 gives Z3 = 0, the neutral point.
    FieldElement x2 = p.getX().square();
    FieldElement s = p.getX().multiply(p.scale);
    FieldElement t = p.getY().multiply(p.scale).add(x2);
    FieldElement s2 = s.clone().square();
    FieldElement tt = t.clone().square().add(t.clone().multiply(s)).add(s2.clone().multiply(coefficientA));
    FieldElement y3 = x2.square().multiply(s).add(t.add(s).multiply(tt));

    p.coordX = tt.multiply(s);
    p.coordY = y3;
    p.scale = s2.multiply(s);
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
    ProjectiveCoordinate p = (ProjectiveCoordinate) point.coordinate;
    // -(X : Y : Z) = (X : X + Y : Z)
    p.coordY = p.coordY.add(p.coordX);
    return point;
  }

  @Override
  ECPoint rescalePoint(ECPoint point, FieldElement z) {
    // z is the inverse of Z: (X*z : Y*z : 1)
    ProjectiveCoordinate p = (ProjectiveCoordinate) point.coordinate;
    p.coordX = p.coordX.multiply(z);
    p.coordY = p.coordY.multiply(z);
    p.scale = binaryField.getOne();
    return point;
  }

  @Override
  boolean isValidCoordinate(Coordinate coordinate) {
    ProjectiveCoordinate p = (ProjectiveCoordinate) coordinate;
    if (p.scale.isZero()) {
      return true;
    }
    // Y^2*Z + X*Y*Z = X^3 + a*X^2*Z + b*Z^3
    FieldElement x = p.getX();
    FieldElement z = p.getScale();
    FieldElement x2 = x.clone().square();
    FieldElement left = p.getY().square().add(p.getY().multiply(x)).multiply(z);
    FieldElement right = x2.clone().multiply(x).add(x2.multiply(z).multiply(coefficientA))
        .add(z.clone().square().multiply(z).multiply(coefficientB));
    return left.equals(right);
  }

  @Override
  public String toString() {
    return "projective " + super.toString();
  }
}
