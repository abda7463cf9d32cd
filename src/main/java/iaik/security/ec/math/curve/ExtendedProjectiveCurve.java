/*
 * Implements group arithmetic on a binary curve y^2 + xy = x^3 + x^2 + b in Lopez-Dahab
 * coordinates that also cache Z^2, so x = X/Z and y = Y/Z^2. Each addition or doubling reads the
 * operands' coordinates and builds intermediate field elements, many of them updated in place,
 * which is why copies are taken with clone. It then overwrites the first operand's X, Y, scale and
 * cached square and returns that point. The variants differ in what they read: full projective
 * operands, a second operand read only through X and Y, or both read only through X and Y. A zero
 * scale marks the neutral point throughout.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.FieldElement;

import java.math.BigInteger;

class ExtendedProjectiveCurve extends BinaryLopezDahabCurve {
  // precomputed data of the square root of the curve coefficient b, used when doubling
  private final PrecomputationData extendedPrecomputation =
      coefficientB.clone().squareRoot().getExtendedPrecomputationData();
  
  /**
   * The coefficient passed after the field is fixed to one, matching the X^2*Z^2 term with factor
   * one that isValidCoordinate checks.
   */
  ExtendedProjectiveCurve(BinaryField field, BinaryFieldElement b, BigInteger order,
                          ExtendedLopezDahabCoordinate base)
  {
    super(field, 
          field.getOne(), 
          b, 
          order, 
          base);
  }
  
  ExtendedProjectiveCurve(BinaryField field, BigInteger b, BigInteger order,
                          ExtendedLopezDahabCoordinate base)
  {
    // Same curve, with b given as an integer and converted by the field.
    super(field, field.getOne(), field.newElement(b), order, base);
  }

  @Override
  ECPoint rescalePoint(ECPoint point, FieldElement z) {
    super.rescalePoint(point, z);
    ExtendedLopezDahabCoordinate p = (ExtendedLopezDahabCoordinate)point.coordinate;
    // Sets the cached square after the superclass rescale, so formulas that read zSquared see the
    // value for a unit scale.
    p.zSquared = binaryField.getOne();
    return point;
  }
  
  ExtendedLopezDahabCoordinate createNeutralExtended() {
    // Scale and cached square are both zero, the neutral marker that doublePoint and
    // isValidCoordinate test for.
    return new ExtendedLopezDahabCoordinate(
        binaryField.getOne(), binaryField.getZero(),
        binaryField.getZero(), binaryField.getZero());
  }
  
  ExtendedLopezDahabCoordinate createExtendedCoordinate(FieldElement x, FieldElement y) {
    return new ExtendedLopezDahabCoordinate((BinaryFieldElement)x, (BinaryFieldElement)y);
  }
  
  @Override
  LopezDahabCoordinate createProjectiveCoordinate(FieldElement x, FieldElement y) {
    // The projective, coordinate and neutral factories all route to the extended forms, so every
    // point carries the cached Z^2 that the formulas read.
    return createExtendedCoordinate(x, y);
  }
  
  @Override
  LopezDahabCoordinate createNeutralProjective() {
    return createNeutralExtended();
  }
  
  @Override
  Coordinate toCoordinate(FieldElement x, FieldElement y) {
    return createExtendedCoordinate(x, y);
  }
  
  @Override
  Coordinate createNeutralCoordinate() {
    return createNeutralExtended();
  }
  
  @Override
  public ECPoint addPoint(ECPoint point1, ECPoint point2) {
    // Neutral operands short-circuit; a neutral point1 takes point2's coordinate and is returned.
    if (point2.isNeutralPoint()) {
      return point1;
    }
    if (point1.isNeutralPoint()) {
      return point1.setCoordinate(point2.getCoordinate());
    }
    
    ExtendedLopezDahabCoordinate p = (ExtendedLopezDahabCoordinate)point1.coordinate;
    ExtendedLopezDahabCoordinate q = (ExtendedLopezDahabCoordinate)point2.coordinate;
    BinaryFieldElement x1 = (BinaryFieldElement)p.getX();
    BinaryFieldElement y1 = (BinaryFieldElement)p.getY();
    BinaryFieldElement z1 = (BinaryFieldElement)p.getScale();
    
    BinaryFieldElement x2 = (BinaryFieldElement)q.getX();
    BinaryFieldElement y2 = (BinaryFieldElement)q.getY();
    BinaryFieldElement z2 = (BinaryFieldElement)q.scale;
    
    BinaryFieldElement z1s = p.zSquared;
    BinaryFieldElement z2s = q.zSquared;
    
    // With A = X1*Z2, B = X2*Z1, D = Y1*Z2^2, E = Y2*Z1^2 and F = (D+E)(A+B), the sum is X3 =
    // A(E+B^2) + B(D+A^2), Z3 = G = Z1*Z2*(A^2+B^2) and Y3 = (A*F + D*(A^2+B^2))*(A^2+B^2) +
    // (F+G)*X3.
    PrecomputationData pca = z2.getPrecomputationData();
    BinaryFieldElement a = x1.multiply(pca);
    // pcb and A^2 come from copies of A taken before the next add overwrites a with A + B, so
    // later products by pcb still multiply by A.
    PrecomputationData pcb = a.clone().getPrecomputationData();
    BinaryFieldElement b = x2.multiply(z1);
    BinaryFieldElement a2 = a.clone().square();
    BinaryFieldElement b2 = b.clone().square();
    BinaryFieldElement c = a.add(b);
    PrecomputationData pcc = a2.clone().add(b2).getPrecomputationData();
    BinaryFieldElement d = y1.multiply(z2s);
    BinaryFieldElement e = y2.multiply(z1s);
    BinaryFieldElement dpe = d.clone().add(e);
    BinaryFieldElement f = dpe.multiply(c);
    BinaryFieldElement g = z1.multiply(pca).multiply(pcc);
    BinaryFieldElement g2 = g.clone().square();
    BinaryFieldElement epb2 = e.add(b2, false);
    BinaryFieldElement x3 = epb2.multiply(pcb);
    BinaryFieldElement a2pd = a2.add(d);
    BinaryFieldElement x3p = a2pd.multiply(b);
    // add updates x3 in place, so its return value is not needed here.
    x3.add(x3p, false);
    BinaryFieldElement y3p = f.clone().multiply(pcb);
    BinaryFieldElement y3p2 = d.multiply(pcc);
    y3p.add(y3p2, false);
    y3p.multiply(pcc);
    BinaryFieldElement y3p3 = f.add(g);
    y3p3.multiply(x3);
    y3p.add(y3p3, false);
    
    // A zero Z3 (A = B) means the formula degenerated. If X3 = A*(D + E) is also zero, the inputs
    // are treated as equal and doubled; otherwise they are negatives and the sum is neutral.
    if (g.isZero()) {
      if (x3.isZero()) {
        return doublePoint(point1);
      }
      return getNeutralPoint();
    }
    
    // point1 itself is returned, with the cached square set to G^2 so later calls need not square
    // the scale.
    p.coordX = x3;
    p.coordY = y3p;
    p.scale = g;
    p.zSquared = g2;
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
    ExtendedLopezDahabCoordinate p = (ExtendedLopezDahabCoordinate)point1.coordinate;
    Coordinate q = point2.coordinate;
    
    BinaryFieldElement x1 = (BinaryFieldElement)p.coordX;
    BinaryFieldElement y1 = (BinaryFieldElement)p.coordY;
    BinaryFieldElement z1 = (BinaryFieldElement)p.scale;
    
    BinaryFieldElement x2 = (BinaryFieldElement)q.getX();
    BinaryFieldElement y2 = (BinaryFieldElement)q.getY();
    
    BinaryFieldElement z1s = p.zSquared;
    // point2 is read only through X and Y: A = X2*Z1 + X1, B = Y2*Z1^2 + Y1, C = A*Z1, D =
    // (B+C)*C, Z3 = C^2, X3 = C*A^2 + D + B^2 and Y3 = (X2*Z3 + X3)*D + (X2+Y2)*Z3^2.
    PrecomputationData pca = z1.getPrecomputationData();
    BinaryFieldElement a = x2.clone().multiply(pca).add(x1, false);
    BinaryFieldElement b = y2.clone().multiply(z1s).add(y1, false);
    BinaryFieldElement c = a.clone().multiply(pca);
    PrecomputationData pcc = c.getPrecomputationData();
    BinaryFieldElement d = b.clone().add(c).multiply(pcc);
    BinaryFieldElement c2 = c.clone().square();
    BinaryFieldElement c4 = c2.clone().square();
    BinaryFieldElement a2 = a.square();
    BinaryFieldElement ca2 = a2.multiply(pcc);
    BinaryFieldElement dpca2 = ca2.add(d);
    BinaryFieldElement b2 = b.square();
    BinaryFieldElement x33 = dpca2.add(b2, false);
    BinaryFieldElement x3m = x2.clone().multiply(c2);
    BinaryFieldElement xmdpx3 = x3m.add(x33).multiply(d);
    BinaryFieldElement xpx2 = x2.add(y2, false);
    BinaryFieldElement a4 = xpx2.multiply(c4);
    BinaryFieldElement y3 = xmdpx3.add(a4, false);
    
    
    // C^2 is zero when X2*Z1 = X1. Then C and D are zero, so X3 reduces to B^2, which is zero only
    // when Y2*Z1^2 = Y1 (equal points). That case doubles a copy of point2, so the returned object
    // is not point1; otherwise the points are negatives and the neutral point is returned.
    if (c2.isZero()) {
      if (x33.isZero()) {
        return scaledDoublePoint(point2.clone());
      }
      return getNeutralPoint();
    }
    p.coordX = x33;
    p.coordY = y3;
    p.scale = c2;
    p.zSquared = c4;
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
    ExtendedLopezDahabCoordinate p = (ExtendedLopezDahabCoordinate)point1.coordinate;
    Coordinate q = point2.coordinate;
    
    BinaryFieldElement x1 = (BinaryFieldElement)p.coordX;
    BinaryFieldElement y1 = (BinaryFieldElement)p.coordY;
    
    BinaryFieldElement x2 = (BinaryFieldElement)q.getX();
    BinaryFieldElement y2 = (BinaryFieldElement)q.getY();
    
    // Both operands are read only through X and Y. A binary curve point and its negative share x,
    // so equal x means either equal points (doubled) or negatives (point1 becomes neutral).
    if (x1.equals(x2)) {
      if (y1.equals(y2)) {
        return scaledDoublePoint(point1);
      }
      return point1.setNeutralPoint();
    }
    // With A = Y1+Y2, B = X1+X2 and λ = A/B: Z3 = B^2 and X3 = A^2 + A*B + B^3 + B^2, which is
    // Z3*(λ^2 + λ + x1 + x2 + 1). Then Y3 = (A*B + B^2)*(X2*B^2 + X3) + (X2+Y2)*B^4.
    BinaryFieldElement a = y1.add(y2);
    BinaryFieldElement b = x1.add(x2);
    // pcb and B^2 come from copies of B, because computing f next overwrites b in place.
    PrecomputationData pcb = b.clone().getPrecomputationData();
    BinaryFieldElement d = b.clone().square();
    BinaryFieldElement delay = d.clone().square();
    BinaryFieldElement c = x2.clone().multiply(d);
    BinaryFieldElement f = b.add(d);
    f.add(a);
    BinaryFieldElement g = f.multiply(pcb);
    BinaryFieldElement x2pd2 = a.clone().square();
    g.add(x2pd2, false);
    
    BinaryFieldElement h = a.multiply(pcb);
    h.add(d);
    BinaryFieldElement cpg = c.add(g);
    BinaryFieldElement hxcpg = h.multiply(cpg);
    BinaryFieldElement x2py2 = y2.add(x2, false);
    BinaryFieldElement xpydelay = x2py2.multiply(delay);
    BinaryFieldElement y3 = hxcpg.add(xpydelay, false);
    
    p.coordX = g;
    p.coordY = y3;
    p.scale = d;
    p.zSquared = delay;
    return point1;
  }

  @Override
  public ECPoint doublePoint(ECPoint point) {
    ExtendedLopezDahabCoordinate p = (ExtendedLopezDahabCoordinate)point.coordinate;
    BinaryFieldElement x1 = (BinaryFieldElement)p.coordX;
    BinaryFieldElement y1 = (BinaryFieldElement)p.coordY;
    BinaryFieldElement z1 = p.zSquared;
    // Only the cached square is tested; a zero Z^2 is the neutral point, which doubles to itself.
    if (z1.isZero()) {
      return point;
    }
    
    // C = Z^2*X^2 becomes Z3 and D = C^2 its square. X3 = (X^2 + √b*Z^2)^2 = X^4 + b*Z^4 because
    // squaring is additive in characteristic two. For X = 0 the new scale is zero, the neutral
    // marker.
    BinaryFieldElement b = x1.square();
    // C is built from a copy of Z^2 because the multiplication by the square-root data later
    // updates z1 in place.
    BinaryFieldElement c = z1.clone().multiply(b);
    BinaryFieldElement d = c.clone().square();
    BinaryFieldElement a = z1.multiply(extendedPrecomputation);
    BinaryFieldElement xpa = a.add(b, false);
    BinaryFieldElement x3 = xpa.square();
    
    // Y3 = (Y^2 + X3 + C)*Y^2 + D*β + D, where β is the factor that bPrecomputation applies.
    BinaryFieldElement y3c = y1.square();
    BinaryFieldElement y3p = y3c.clone().add(x3);
    BinaryFieldElement y3pc = y3p.add(c);
    
    BinaryFieldElement y3pcy = y3pc.clone().multiply(y3c);
    BinaryFieldElement zd = d.clone().multiply(bPrecomputation);
    BinaryFieldElement y3x = y3pcy.add(zd, false);
    BinaryFieldElement y3o = y3x.add(d);
    
    p.coordX = x3;
    p.coordY = y3o;
    p.scale = c;
    p.zSquared = d;
    return point;
  }

  @Override
  public ECPoint scaledDoublePoint(ECPoint point) {
    if (point.isNeutralPoint()) {
      return point;
    }
    ExtendedLopezDahabCoordinate p = (ExtendedLopezDahabCoordinate)point.coordinate;
    BinaryFieldElement x1 = (BinaryFieldElement)p.coordX;
    BinaryFieldElement y1 = (BinaryFieldElement)p.coordY;
    
    // Only X and Y are read: Z3 = X^2, Z3^2 = X^4, X3 = X^4 + b and Y3 = (Y^2 + X^2 + b)(X^4 + b)
    // + X^2*β, with β the bPrecomputation factor. With X = 0 the new scale is zero, the neutral
    // marker.
    BinaryFieldElement x2 = x1.square();
    BinaryFieldElement x4 = x2.clone().square();
    BinaryFieldElement xpb = x4.clone().add(coefficientB);
    BinaryFieldElement y2 = y1.square();
    BinaryFieldElement ypx = y2.clone().add(x2);
    BinaryFieldElement ypxpb = ypx.clone().add(coefficientB);
    BinaryFieldElement ypxpbxpb = ypxpb.multiply(xpb);
    BinaryFieldElement x2b = x2.clone().multiply(bPrecomputation);
    BinaryFieldElement ypxpbxpbpx2b = ypxpbxpb.add(x2b, false);
    
    p.coordX = xpb;
    p.coordY = ypxpbxpbpx2b;
    p.scale = x2;
    p.zSquared = x4;
    return point;
  }
  
  @Override
  boolean isValidCoordinate(Coordinate coordinate) {
    ExtendedLopezDahabCoordinate p = (ExtendedLopezDahabCoordinate)coordinate;
    BinaryFieldElement z = (BinaryFieldElement)p.scale;
    // A zero scale is the neutral point and passes without the equation check.
    if (z.isZero()) {
      return true;
    }
    BinaryFieldElement x = (BinaryFieldElement)p.getX();
    BinaryFieldElement y = (BinaryFieldElement)p.getY();
    BinaryFieldElement z2 = p.zSquared;
    // Compares Y^2 + X*Y*Z with X^3*Z + X^2*Z^2 + β*Z^4, with β as above. pcl and pcr must be
    // taken before x and y are squared in place below.
    PrecomputationData pcl = x.getPrecomputationData();
    PrecomputationData pcr = z.getPrecomputationData();
    BinaryFieldElement left = y.clone().multiply(pcl).multiply(pcr).add(y.square(), false);
    BinaryFieldElement x2 = x.square();
    BinaryFieldElement right = x2.clone().add(z2.clone().multiply(bPrecomputation), false).multiply(z2);
    right.add(x2.multiply(pcl).multiply(pcr), false);
    return left.equals(right);
  }
  
  @Override
  public String toString() {
    return "ext. " + super.toString();
  }
}
