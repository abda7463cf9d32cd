/*
 * Implements the group law of a short Weierstrass curve over a prime field in homogeneous
 * projective coordinates (X:Y:Z), where affine x = X/Z and y = Y/Z. addPoint and doublePoint
 * accept any scale, mixedAddPoint expects Q to have Z = 1, scaledAddPoint and scaledDoublePoint
 * expect every input to have Z = 1, and rescalePoint brings a point back to Z = 1. The operations
 * reassign the fields of the first argument's coordinate and return that point, except in the
 * coincident and opposite cases of addPoint and mixedAddPoint, which return getNeutralPoint() or,
 * in mixedAddPoint, a doubled clone of Q. A zero Z marks the neutral point (0:1:0).
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.FieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * An (elliptic) curve over a prime field using projective coordinates.
 * The curve's equation is of the form (simplifies to over a prime field):
 * <code>y&sup2;z = x&sup3; + axz&sup2; + bz&sup3;</code>
 */
final class PrimeProjectiveCurve extends PrimeCurve {


  PrimeProjectiveCurve(PrimeField a_primeField,
                       PrimeFieldElement a_a,
                       PrimeFieldElement a_b,
                       BigInteger a_n, ProjectiveCoordinate a_neutralCoordinate) {

    super(a_primeField, a_a, a_b, a_n, a_neutralCoordinate);

  }


  PrimeProjectiveCurve(PrimeField a_primeField,
                       BigInteger a_a, BigInteger a_b,
                       BigInteger a_n, ProjectiveCoordinate a_neutralCoordinate) {
    this(a_primeField, a_primeField.newElement(a_a), a_primeField.newElement(a_b), a_n, a_neutralCoordinate);
  }


  /**
   * With u = Y_qZ_p - Y_pZ_q (T0), v = X_qZ_p - X_pZ_q (T2) and A = u²Z_pZ_q - v³ - 2v²X_pZ_q
   * (T6), the sum is X_3 = vA, Y_3 = u(v²X_pZ_q - A) - v³Y_pZ_q and Z_3 = v³Z_pZ_q.
   */
  @Override
  public ECPoint addPoint(final ECPoint a_p, final ECPoint a_q) {
    // if Q = N, then P + Q = P
    if (a_q.isNeutralPoint()) {
      return a_p;
    }

    // if P = N, then P + Q = Q
    if (a_p.isNeutralPoint()) {
      return a_p.setCoordinate(a_q.getCoordinate());
    }

    final ProjectiveCoordinate coordP = (ProjectiveCoordinate)a_p.coordinate;
    final ProjectiveCoordinate coordQ = (ProjectiveCoordinate)a_q.coordinate;

    final FieldElement X_p = coordP.getX();
    final FieldElement Y_p = coordP.getY();
    final FieldElement Z_p = coordP.getScale();
    final FieldElement X_q = coordQ.coordX;
    final FieldElement Y_q = coordQ.getY();
    final FieldElement Z_q = coordQ.getScale();

    // Y0, Y1 and Y2 hold Y_pZ_q, X_pZ_q and Z_pZ_q, which cross-multiply P so that it shares the
    // denominator Z_pZ_q with Q.
    final FieldElement Y0 = Y_p.multiply(Z_q);
    final FieldElement Y1 = X_p.multiply(Z_q);
    final FieldElement Y2 = Z_q.multiply(Z_p);
    final FieldElement T0 = Y_q.multiply(Z_p).subtract(Y0);
    final FieldElement T1 = T0.clone().square();
    final FieldElement T2 = Z_p.multiply(X_q).subtract(Y1);
    final FieldElement T3 = T2.clone().square();
    final FieldElement T4 = T2.clone().multiply(T3);
    final FieldElement T5 = T3.multiply(Y1);
    final FieldElement T6 = T1.multiply(Y2).subtract(T4).subtract(((PrimeFieldElement)T5.clone()).multiplyBy2());

    // calculate new x coordinate
    final FieldElement X_3 = T2.multiply(T6);

    // calculate new y coordinate
    final FieldElement Y_3 = T5.subtract(T6).multiply(T0).subtract(Y0.multiply(T4));

    // check for adding affine vs affine
    if (T4.isZero()) {
      // T4 = T2³ is zero for P = Q or P = -Q. Y_3 = -T0³·Z_p·Z_q is then zero only for P = Q,
      // which is doubled; otherwise the inputs are treated as P = -Q.
      if (Y_3.isZero()) {
        return doublePoint(a_p);
      }
      else {
        return getNeutralPoint();
      }
    }

    // calculate new z coordinate
    final FieldElement Z_3 = T4.multiply(Y2);

    coordP.coordX = X_3;
    coordP.coordY = Y_3;
    coordP.scale = Z_3;

    return a_p;
  }


  /**
   * Uses the addPoint formulas with Z_q taken as 1, so Q's scale is never read and Q must already
   * be affine; the cross terms reduce to X_p, Y_p and Z.
   */
  @Override
  public ECPoint mixedAddPoint(final ECPoint a_p, final ECPoint a_q) {
    // if Q = N, then P + Q = P
    if (a_q.isNeutralPoint()) {
      return a_p;
    }

    // if P = N, then P + Q = Q
    if (a_p.isNeutralPoint()) {
      return a_p.setCoordinate(a_q.getCoordinate());
    }

    final ProjectiveCoordinate coordP = (ProjectiveCoordinate)a_p.coordinate;
    final Coordinate coordQ = a_q.coordinate;

    final FieldElement X_p = coordP.coordX;
    final FieldElement Y_p = coordP.coordY;
    final FieldElement Z = coordP.scale;
    final FieldElement X_q = coordQ.getX();

    final FieldElement T0 = coordQ.getY().multiply(Z).subtract(Y_p);
    final FieldElement T1 = T0.clone().square();
    final FieldElement T2 = X_q.multiply(Z).subtract(X_p);
    final FieldElement T3 = T2.clone().square();
    final FieldElement T4 = T2.clone().multiply(T3);
    final FieldElement T5 = T3.multiply(X_p);

    final FieldElement T6 = T1.multiply(Z).subtract(T4).subtract(((PrimeFieldElement)T5.clone()).multiplyBy2());
    final FieldElement X_3 = T2.multiply(T6);
    final FieldElement Y_3 = T5.subtract(T6).multiply(T0).subtract(Y_p.multiply(T4));

    // check for adding affine vs affine
    if (T4.isZero()) {
      if (Y_3.isZero()) {
        // When P = Q, a clone of the affine Q is doubled with the cheaper Z = 1 formula, so the
        // returned object is not a_p and callers must use the return value.
        return scaledDoublePoint(a_q.clone());
      }
      else {
        return getNeutralPoint();
      }
    }

    final FieldElement Z_3 = T4.multiply(Z);

    coordP.coordX = X_3;
    coordP.coordY = Y_3;
    coordP.scale = Z_3;

    return a_p;
  }


  /**
   * Both inputs are taken as affine and their scales are ignored; with Z_p = Z_q = 1 the general
   * formulas leave u = A, v = C and Z_3 = v³ = E.
   */
  @Override
  public ECPoint scaledAddPoint(ECPoint a_p, ECPoint a_q) {
    // if Q = N, then P + Q = P
    if (a_q.isNeutralPoint()) {
      return a_p;
    }

    // if P = N, then P + Q = Q
    if (a_p.isNeutralPoint()) {
      return a_p.setCoordinate(a_q.getCoordinate());
    }

    final ProjectiveCoordinate coordP = (ProjectiveCoordinate)a_p.coordinate;
    final Coordinate coordQ = a_q.coordinate;

    final FieldElement X_p = coordP.coordX;
    final FieldElement Y_p = coordP.coordY;
    final FieldElement X_q = coordQ.getX();
    final FieldElement Y_q = coordQ.getY();

    // if P = Q, then double; if P = -Q, then P + Q = N
    if (X_p.equals(X_q)) {
      // Equal X with a different Y can only mean Q = -P on the curve, so P itself is turned into
      // the neutral point.
      if (Y_p.equals(Y_q)) {
        return scaledDoublePoint(a_p);
      }
      else {
        return a_p.setNeutralPoint();
      }
    }

    final FieldElement A = Y_q.subtract(Y_p);
    final FieldElement B = A.clone().square();
    final FieldElement C = X_q.subtract(X_p);
    final FieldElement D = C.clone().square();
    final FieldElement E = C.clone().multiply(D);
    final FieldElement F = D.multiply(X_p);
    // G = A² - C³ - 2C²X_p. Example treating field elements as integers, P = (1, 2), Q = (3, 5): A
    // = 3, C = 2, G = 9 - 8 - 8 = -7, so X_3 = -14, Y_3 = (4 + 7)·3 - 2·8 = 17 and Z_3 = 8, which
    // is affine (-7/4, 17/8).
    final FieldElement G = B.subtract(E).subtract(((PrimeFieldElement)F.clone()).multiplyBy2());

    final FieldElement X_3 = C.multiply(G);
    final FieldElement Y_3 = F.subtract(G).multiply(A).subtract(Y_p.multiply(E));
    final FieldElement Z_3 = E;

    coordP.coordX = X_3;
    coordP.coordY = Y_3;
    coordP.scale = Z_3;

    return a_p;
  }


  /**
   * With w = aZ² + 3X² (T1), s = 2YZ (T2), R = Ys (T5) and B = (X + R)² - X² - R² = 2XR (T8), h =
   * w² - 2B (T9) gives X_3 = hs, Y_3 = w(B - h) - 2R² and Z_3 = s³.
   */
  @Override
  public ECPoint doublePoint(final ECPoint a_p) {
    final ProjectiveCoordinate coordP = (ProjectiveCoordinate)a_p.coordinate;

    final PrimeFieldElement Z_p = (PrimeFieldElement)coordP.scale;

    // if Z = 0, then 2P = 2N = N
    if (Z_p.isZero()) {
      return a_p;
    }

    final PrimeFieldElement X_p = (PrimeFieldElement)coordP.coordX;
    final PrimeFieldElement Y_p = (PrimeFieldElement)coordP.coordY;

    final PrimeFieldElement T0 = X_p.clone().square();

    final PrimeFieldElement T1 = Z_p.clone().square().multiply(coefficientA).add(T0.clone().multiplyBy3());
    final PrimeFieldElement T2 = Z_p.multiply(Y_p).multiplyBy2();
    final PrimeFieldElement T3 = T2.clone().square();
    final PrimeFieldElement T4 = T2.clone().multiply(T3);

    final PrimeFieldElement T5 = Y_p.multiply(T2);
    final PrimeFieldElement T6 = X_p.add(T5);
    final PrimeFieldElement T7 = T5.square();
    final PrimeFieldElement T8 = T6.square().subtract(T0).subtract(T7);
    final PrimeFieldElement T9 = T1.clone().square().subtract(T8.clone().multiplyBy2());

    // calculate new x coordinate
    final PrimeFieldElement X_3 = T2.multiply(T9);
    // calculate new y coordinate
    final PrimeFieldElement Y_3 = T8.subtract(T9).multiply(T1).subtract(T7.multiplyBy2());
    // calculate new z
    final PrimeFieldElement Z_3 = T4;

    coordP.coordX = X_3;
    coordP.coordY = Y_3;
    coordP.scale = Z_3;

    return a_p;
  }


  /**
   * doublePoint with Z taken as 1: T2 = 2Y² plays the role of R, s is 2Y and T3 = 4Y·2Y² = 8Y³ =
   * s³. Example with a = 0 and (1, 2): X_3 = -92, Y_3 = -11, Z_3 = 64, which is affine (-23/16,
   * -11/64).
   */
  @Override
  public ECPoint scaledDoublePoint(final ECPoint a_p) {
    // 2N = N + N = N
    if (a_p.isNeutralPoint()) {
      return a_p;
    }

    final ProjectiveCoordinate coordP = (ProjectiveCoordinate)a_p.coordinate;

    final PrimeFieldElement X_p = (PrimeFieldElement)coordP.coordX;
    final PrimeFieldElement Y_p = (PrimeFieldElement)coordP.coordY;

    final PrimeFieldElement T0 = X_p.clone().square();

    final PrimeFieldElement T1 = T0.clone().multiplyBy3().add(coefficientA);
    final PrimeFieldElement T2 = Y_p.clone().square().multiplyBy2();
    final PrimeFieldElement T3 = Y_p.clone().multiplyByPowerOf2(2).multiply(T2);

    final PrimeFieldElement T4 = X_p.add(T2);
    final PrimeFieldElement T5 = T2.square();
    final PrimeFieldElement T6 = (T4.square()).subtract(T0).subtract(T5);
    final PrimeFieldElement T7 = T1.clone().square().subtract(T6.clone().multiplyBy2());

    // calculate new x coordinate
    final PrimeFieldElement X_3 = Y_p.multiply(T7).multiplyBy2();
    // calculate new y coordinate
    final PrimeFieldElement Y_3 = T6.subtract(T7).multiply(T1).subtract(T5.multiplyBy2());

    coordP.coordX = X_3;
    coordP.coordY = Y_3;
    coordP.scale = T3;

    return a_p;
  }


  /**
   * Only Y is negated, since -(x, y) = (x, -y); the neutral (0:1:0) becomes (0:-1:0), which is the
   * same projective point.
   */
  @Override
  public ECPoint negatePoint(final ECPoint a_p) {
    final ProjectiveCoordinate coordP = (ProjectiveCoordinate)a_p.coordinate;
    coordP.coordY = coordP.coordY.negate();
    return a_p;
  }


  /**
   * X and Y are each multiplied once by a_f and Z is set to one, so the result is the affine form
   * only when a_f is Z⁻¹; the factor is not squared or cubed as in the Jacobian case because x =
   * X/Z.
   */
  @Override
  ECPoint rescalePoint(final ECPoint a_p, final FieldElement a_f) {
    final ProjectiveCoordinate coordP = (ProjectiveCoordinate)a_p.coordinate;

    final FieldElement X_p_rescaled = coordP.getX().multiply(a_f);
    final FieldElement Y_p_rescaled = coordP.getY().multiply(a_f);

    coordP.coordX = X_p_rescaled;
    coordP.coordY = Y_p_rescaled;
    coordP.scale = primeField.getOne();

    return a_p;
  }

  @Override
  boolean isValidCoordinate(final Coordinate a_coordinate) {
    final ProjectiveCoordinate coord = (ProjectiveCoordinate)a_coordinate;
    final FieldElement Z = coord.scale;
    if (Z.isZero()) {
      return true;
    }

    final FieldElement X = coord.coordX;
    final FieldElement Y = coord.getY();
    // Let Y_squared = y²
    // and multiply by Z,  => y²Z
    final FieldElement Y_squared = Y.square().multiply(Z);
    // Let Z_squared = Z²
    final FieldElement Z_squared = Z.clone().square();
    // Let X_squared = X²
    final FieldElement X_squared = X.clone().square();
    // Tests Y²Z = (aX + bZ)Z² + X³, which is y² = x³ + ax + b multiplied through by Z³.
    final boolean result = Y_squared.equals((X.clone().multiply(coefficientA).add(Z.clone().multiply(coefficientB)).multiply(Z_squared)).add(X_squared.multiply(X)));

    return result;
  }


  ProjectiveCoordinate createNeutralProjective() {
    // The neutral point (0:1:0) has a zero Z, which is what doublePoint and isValidCoordinate test
    // for.
    return new ProjectiveCoordinate(primeField.getZero(), primeField.getOne(), primeField.getZero());
  }

  ProjectiveCoordinate projectiveCoordinate(final FieldElement a_x, final FieldElement a_y) {
    return new ProjectiveCoordinate(a_x, a_y);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return "proj. " + super.toString();
  }


  /** {@inheritDoc} */
  @Override
  Coordinate toCoordinate(final FieldElement a_x, final FieldElement a_y) {
    return projectiveCoordinate(a_x, a_y);
  }


  /** {@inheritDoc} */
  @Override
  Coordinate createNeutralCoordinate() {
    return createNeutralProjective();
  }

} // class PrimeProjectiveCurve
