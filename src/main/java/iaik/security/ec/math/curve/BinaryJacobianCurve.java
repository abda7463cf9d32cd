/*
 * Carries out point addition, doubling, negation, rescaling and the curve-equation test for a
 * binary curve held in Jacobian coordinates, using the field, coefficients and coefficient
 * precomputations inherited from AbstractBinaryCurve. Each operation writes its result into the
 * coordinate of its first argument and returns that same point, and field elements change in
 * place, so a caller still needing an input must pass a clone. addPoint reads all of both
 * coordinates, mixedAddPoint reads only X and Y of the second point, and scaledAddPoint only X and
 * Y of both. Each addition turns into doubling or the neutral point when both x values coincide.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.FieldElement;

import java.math.BigInteger;

/**
 * Binary curve in Jacobian coordinates, x = X/Z^2 and y = Y/Z^3, where Z = 0 marks the neutral
 * point. Field operations update their receiver, and clone() keeps values that are still needed.
 */
class BinaryJacobianCurve extends AbstractBinaryCurve {
  BinaryJacobianCurve(BinaryField field, BinaryFieldElement a, BinaryFieldElement b, BigInteger order,
                      JacobianCoordinate base)
  {
    super(field, a, b, order, base);
  }
  
  BinaryJacobianCurve(BinaryField field, BigInteger a, BigInteger b, BigInteger order,
                      JacobianCoordinate base) 
  {
    // The integer coefficients become elements of field through newElement before the element
    // constructor takes over.
    this(field, field.newElement(a), field.newElement(b), order, base);
  }
  
  /**
   * Neutral point (1, 1, 0). Only the zero Z matters to doublePoint and isValidCoordinate.
   */
  JacobianCoordinate createNeutralJacobian() {
    return new JacobianCoordinate(binaryField.getOne(), binaryField.getOne(), binaryField.getZero());
  }
  
  JacobianCoordinate createJacobianCoordinate(FieldElement x, FieldElement y) {
    return new JacobianCoordinate(x, y);
  }
  
  @Override
  Coordinate toCoordinate(FieldElement x, FieldElement y) {
    return createJacobianCoordinate(x, y);
  }
  
  @Override
  Coordinate createNeutralCoordinate() {
    return createNeutralJacobian();
  }
  
  @Override
  public ECPoint addPoint(ECPoint point1, ECPoint point2) {
    // A neutral second operand leaves point1 as it is; a neutral first operand takes on point2's
    // coordinate.
    if (point2.isNeutralPoint()) {
      return point1;
    }
    if (point1.isNeutralPoint()) {
      return point1.setCoordinate(point2.getCoordinate());
    }
    JacobianCoordinate p = (JacobianCoordinate)point1.coordinate;
    JacobianCoordinate q = (JacobianCoordinate)point2.coordinate;
    
    BinaryFieldElement x1 = (BinaryFieldElement)p.getX();
    BinaryFieldElement y1 = (BinaryFieldElement)p.getY();
    BinaryFieldElement z1 = (BinaryFieldElement)p.getScale();
    
    BinaryFieldElement x2 = (BinaryFieldElement)q.getX();
    BinaryFieldElement y2 = (BinaryFieldElement)q.getY();
    BinaryFieldElement z2 = (BinaryFieldElement)q.getScale();
    
    // pcZ2 is built from Z1^2 and pcZ1 from Z2^2, and each scales the other point. A = X1*Z2^2 +
    // X2*Z1^2 and B = Y1*Z2^3 + Y2*Z1^3.
    BinaryFieldElement pcZ2Z1 = z1.clone().square();
    PrecomputationData pcZ2 = pcZ2Z1.getPrecomputationData();
    BinaryFieldElement z2z1Pc = z2.clone().square();
    PrecomputationData pcZ1 = z2z1Pc.getPrecomputationData();

    // These multiplications work in place on X1 and Y1, so point1's own values are consumed here
    // and only replaced at the end.
    BinaryFieldElement a = x1.multiply(pcZ1);
    BinaryFieldElement b = x2.clone().multiply(pcZ2);
    
    BinaryFieldElement a2 = y1.multiply(pcZ1);
    a2.multiply(z2);
    
    BinaryFieldElement b2 = y2.clone().multiply(pcZ2);
    b2.multiply(z1);
    
    // A becomes zero when both points share their affine x, since X1/Z1^2 = X2/Z2^2 means X1*Z2^2
    // = X2*Z1^2 (addition equals subtraction in characteristic 2).
    a.add(b, false);
    PrecomputationData pcAB = a.getPrecomputationData();
    
    b2.add(a2, false);
    
    
    // Z3 = Z1*Z2*A. It is formed in two steps so that Z1*A can be reused for Y3.
    BinaryFieldElement z31 = z1.multiply(pcAB);
    PrecomputationData pcZ3Z1 = z31.getPrecomputationData();
    
    // t1 = X2*B + Y2*(Z1*A), the term that Y3 scales by (Z1*A)^2.
    BinaryFieldElement t1 = x2.multiply(b2);
    BinaryFieldElement a3 = y2.multiply(pcZ3Z1);
    t1.add(a3, false);
    
    // This product Z2*(Z1*A) is Z3.
    BinaryFieldElement z2pz3 = z2.multiply(pcZ3Z1);
    
    // D = B + Z3 feeds both X3 and Y3.
    BinaryFieldElement d = b2.clone().add(z2pz3);
    PrecomputationData pcDZ3 = d.getPrecomputationData();
    
    
    // X3 = a*Z3^2 + B*D + A^3; Z3 is squared only through a clone, as it is still needed as the
    // new scale.
    BinaryFieldElement x3 = z2pz3.clone().square().clone().multiply(aPrecomputation)
      .add(b2.multiply(pcDZ3), false).add(a.clone().square().multiply(pcAB), false);
    // Y3 = D*X3 + (Z1*A)^2*t1; z31 is squared in place since nothing reads it afterwards.
    BinaryFieldElement y3 = x3.clone().multiply(pcDZ3).add(z31.square().multiply(t1), false);
    
    // A zero Z3 (A = 0) means degeneration. X3 = B^2 and Y3 = B^3 then, so with Y3 also zero the
    // inputs are equal and doubled; otherwise they are negatives and the sum is neutral.
    if (z2pz3.isZero()) {
      if (y3.isZero()) {
        return doublePoint(point1);
      } else {
        return getNeutralPoint();
      }
    }
    
    // Point1 is overwritten only here, after every input value has been read.
    p.coordX = x3;
    p.coordY = y3;
    p.scale = z2pz3;
    return point1;
  }
  
  @Override
  public ECPoint mixedAddPoint(ECPoint point1, ECPoint point2) {
    if (point2.isNeutralPoint()) {
      return point1;
    }
    if (point1.isNeutralPoint()) {
      return point1.setCoordinate(point2.getCoordinate());
    }
    JacobianCoordinate p = (JacobianCoordinate)point1.coordinate;
    Coordinate q = point2.coordinate;
    
    // Z2 is never read: point2 counts as affine, and the formulas are those of addPoint with Z2 =
    // 1.
    BinaryFieldElement x1 = (BinaryFieldElement)p.getX();
    BinaryFieldElement y1 = (BinaryFieldElement)p.coordY;
    BinaryFieldElement z1 = (BinaryFieldElement)p.getScale();
    
    BinaryFieldElement x2 = (BinaryFieldElement)q.getX();
    BinaryFieldElement y2 = (BinaryFieldElement)q.getY();
    
    PrecomputationData pcZ1 = z1.clone().square().getPrecomputationData();
    
    BinaryFieldElement b = x2.clone().multiply(pcZ1);
    BinaryFieldElement b2 = y2.clone().multiply(pcZ1).multiply(z1);
    
    // A = X1 + x2*Z1^2, built in place in X1, and b2 then becomes B = Y1 + y2*Z1^3.
    BinaryFieldElement a = x1.add(b);
    PrecomputationData pca = a.getPrecomputationData();
    b2.add(y1);
    BinaryFieldElement d = z1.multiply(pca);
    
    // t1 = x2*B + y2*Z3, with d = Z1*A serving as Z3.
    BinaryFieldElement t1 = x2.multiply(b2).add(y2.multiply(d), false);
    
    PrecomputationData pcdpb2 = b2.clone().add(d).getPrecomputationData();
    
    BinaryFieldElement d2 = d.clone().square();
    // X3 = a*Z3^2 + B*(B + Z3) + A^3 and Y3 = (B + Z3)*X3 + Z3^2*t1.
    BinaryFieldElement x3 = d2.clone().multiply(aPrecomputation)
      .add(b2.multiply(pcdpb2), false).add(a.clone().square().multiply(pca), false);
    BinaryFieldElement y3 = x3.clone().multiply(pcdpb2).add(d2.multiply(t1), false);
    
    if (d.isZero()) {
      if (y3.isZero()) {
        // The clone keeps the affine point2 intact while scaled doubling overwrites its input.
        return scaledDoublePoint(point2.clone());
      } else {
        return getNeutralPoint();
      }
    }

    p.coordX = x3;
    p.coordY = y3;
    // Z3 = Z1*A.
    p.scale = d;
    return point1;
  }
  
  @Override
  public ECPoint scaledAddPoint(ECPoint point1, ECPoint point2) {
    if (point2.isNeutralPoint()) {
      return point1;
    }
    if (point1.isNeutralPoint()) {
      return point1.setCoordinate(point2.getCoordinate());
    }
    JacobianCoordinate p = (JacobianCoordinate)point1.coordinate;
    Coordinate q = point2.coordinate;
    
    // Only X and Y are read from both points, so both must be affine (Z = 1) for the result to be
    // right.
    BinaryFieldElement x1 = (BinaryFieldElement)p.getX();
    BinaryFieldElement y1 = (BinaryFieldElement)p.getY();
    BinaryFieldElement x2 = (BinaryFieldElement)q.getX();
    BinaryFieldElement y2 = (BinaryFieldElement)q.getY();
    
    if (x1.equals(x2)) {
      if (y1.equals(y2)) {
        return scaledDoublePoint(point1);
      } else {
        // Same x with a different y means Q = -P, so the sum is neutral.
        return point1.setNeutralPoint();
      }
    }
    
    // a = y1 + y2 and b = x1 + x2 are formed in place in point1's own y and x.
    BinaryFieldElement a = y1.add(y2);
    BinaryFieldElement b = x1.add(x2);
    PrecomputationData pcb = b.getPrecomputationData();
    BinaryFieldElement c = x2.multiply(a).add(y2.multiply(pcb), false);
    PrecomputationData pca = a.clone().add(b).getPrecomputationData();   
    BinaryFieldElement b2 = b.clone().square();
    // X3 = a*b^2 + a*(a + b) + b^3 with a the curve coefficient in the first term, and Y3 = (a +
    // b)*X3 + b^2*c with c = x2*a + y2*b.
    BinaryFieldElement x3 = b2.clone().multiply(aPrecomputation)
      .add(a.multiply(pca), false).add(b2.clone().multiply(pcb), false);
    BinaryFieldElement y3 = x3.clone().multiply(pca).add(b2.multiply(c), false);
    
    p.coordX = x3;
    p.coordY = y3;
    // Z3 = x1 + x2.
    p.scale = b;
    return point1;
  }
  
  @Override
  public ECPoint doublePoint(ECPoint point) {
    JacobianCoordinate p = (JacobianCoordinate)point.coordinate;
    BinaryFieldElement z = (BinaryFieldElement)p.scale;
    // A zero Z is the neutral point, and doubling it leaves it unchanged.
    if (z.isZero()) {
      return point;
    }
    
    BinaryFieldElement x1 = (BinaryFieldElement)p.coordX;
    BinaryFieldElement y1 = (BinaryFieldElement)p.coordY;
    
    // A = X1^2, B = X1^4 and C = Z1^2; the clones keep x1 and z for the steps below.
    BinaryFieldElement a = x1.clone().square();
    BinaryFieldElement b = a.clone().square();
    BinaryFieldElement c = z.clone().square();
    
    // X3 = X1^4 + b*Z1^8 and Z3 = X1*Z1^2.
    BinaryFieldElement x3 = c.clone().square().square().multiply(bPrecomputation).add(b);
    // c still holds Z1^2 because the Z1^8 chain above squared a clone; multiplying c in place
    // turns it into Z3.
    BinaryFieldElement z3 = c.multiply(x1);
    // Y3 = B*Z3 + (Y1*Z1 + A + Z3)*X3; b and y1 are used in place as nothing reads them later.
    BinaryFieldElement y3 = b.multiply(z3).add(y1.multiply(z).add(a, false).add(z3)
        .multiply(x3), false);
    
    p.coordX = x3;
    p.coordY = y3;
    p.scale = z3;
    return point;
  }
  
  @Override
  public ECPoint scaledDoublePoint(ECPoint point) {
    if (point.isNeutralPoint()) {
      return point;
    }
    // Z is not read, so this is doublePoint with Z1 = 1: Z3 = x, X3 = x^4 + b and Y3 = b*(x^2 + y
    // + x) + x^4*(x^2 + y).
    JacobianCoordinate p = (JacobianCoordinate)point.coordinate;
    BinaryFieldElement x1 = (BinaryFieldElement)p.coordX;
    BinaryFieldElement y1 = (BinaryFieldElement)p.coordY;
    
    BinaryFieldElement b = x1.clone().square();
    BinaryFieldElement d = b.clone().square();
    BinaryFieldElement xpb = d.clone().add(coefficientB);
    // x1 itself becomes Z3 without a copy, so it must not be modified after this point.
    BinaryFieldElement bd = x1;
    BinaryFieldElement y2 = b.add(y1);
    BinaryFieldElement y3 = y2.clone().add(bd).multiply(bPrecomputation)
        .add(y2.multiply(d), false);
    
    p.coordX = xpb;
    p.coordY = y3;
    p.scale = bd;
    return point;
  }
  
  @Override
  public ECPoint negatePoint(ECPoint point) {
    // -(X : Y : Z) = (X : Y + X*Z : Z), which in affine terms keeps x and turns y into y + x; with
    // Z = 0 the product vanishes and the point stays unchanged.
    JacobianCoordinate p = (JacobianCoordinate)point.coordinate;
    p.coordY = p.coordY.add(p.coordX.clone().multiply(p.scale));
    return point;
  }
  
  @Override
  ECPoint rescalePoint(ECPoint point, FieldElement z) {
    JacobianCoordinate p = (JacobianCoordinate)point.coordinate;
    BinaryFieldElement x1 = (BinaryFieldElement)p.coordX;
    BinaryFieldElement y1 = (BinaryFieldElement)p.coordY;
    BinaryFieldElement scale = (BinaryFieldElement)z;
    // The result is (X*z^2, Y*z^3, 1), the affine form of the point when z is the inverse of Z;
    // the scale is set to one whatever z is.
    PrecomputationData pcz = scale.clone().square().getPrecomputationData();
    x1 = x1.multiply(pcz);
    y1 = y1.multiply(scale).multiply(pcz);
    p.coordX = x1;
    p.coordY = y1;
    p.scale = binaryField.getOne();
    return point;
  }
  
  @Override
  boolean isValidCoordinate(Coordinate coordinate) {
    // Z = 0 counts as valid because it marks the neutral point; otherwise the curve equation
    // multiplied by Z^6 is checked: Y^2 + X*Y*Z = X^3 + a*X^2*Z^2 + b*Z^6.
    JacobianCoordinate p = (JacobianCoordinate)coordinate;
    BinaryFieldElement z = (BinaryFieldElement)p.scale;
    if (z.isZero()) {
      return true;
    }
    BinaryFieldElement x = (BinaryFieldElement)p.getX();
    BinaryFieldElement y = (BinaryFieldElement)p.getY();
    
    PrecomputationData pcx = x.getPrecomputationData();
    BinaryFieldElement left = y.clone().multiply(pcx).multiply(z).add(y.square(), false);
    BinaryFieldElement z2 = z.clone().square();
    BinaryFieldElement x2 = x.square();
    BinaryFieldElement right = x2.clone().multiply(aPrecomputation);
    right.add(z2.clone().square().multiply(bPrecomputation), false);
    right.multiply(z2);
    right.add(x2.multiply(pcx), false);
    return left.equals(right);
  }
  
  @Override
  public String toString() {
    return "Jacobian " + super.toString();
  }
}
