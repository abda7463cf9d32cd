package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.FieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * An (elliptic) curve over a prime field
 * using Jacobian coordinates.
 * The curve's equation is of the form (simplifies to over a prime field):
 * <code>y&sup2; = x&sup3; + ax + b</code>
 */
class JacobianCurve extends PrimeCurve {

  /**
   * Shares the field, coefficients and order with PrimeCurve. A point (X : Y : Z) stands for the
   * affine point (X/Z², Y/Z³).
   */
  JacobianCurve(PrimeField a_primeField, PrimeFieldElement a_a,
                PrimeFieldElement a_b, BigInteger a_n,
                JacobianCoordinate a_neutralCoordinate) {
    super(a_primeField, a_a, a_b, a_n, a_neutralCoordinate);
  }


  /**
   * Converts a and b into elements of a_primeField before delegating.
   */
  JacobianCurve(PrimeField a_primeField, BigInteger a_a, BigInteger a_b, BigInteger a_n,
                JacobianCoordinate a_neutralCoordinate) {
    this(a_primeField, a_primeField.newElement(a_a), a_primeField.newElement(a_b), a_n, a_neutralCoordinate);
  }



  /**
   * General addition of two Jacobian points. The result overwrites P's coordinate, and P is
   * returned.
   */
  @Override
  public ECPoint addPoint(ECPoint a_p, ECPoint a_q) {
    // if Q = N, then P + Q = P
    if (a_q.isNeutralPoint()) {
      return a_p;
    }

    // if P = N, then P + Q = Q
    if (a_p.isNeutralPoint()) {
      return a_p.setCoordinate(a_q.getCoordinate());
    }

    final JacobianCoordinate coordP = (JacobianCoordinate)a_p.coordinate;
    final JacobianCoordinate coordQ = (JacobianCoordinate)a_q.coordinate;

    final FieldElement X_p = coordP.getX();
    final FieldElement Y_p = coordP.getY();
    final FieldElement Z_p = coordP.scale;
    final FieldElement X_q = coordQ.getX();
    final FieldElement Y_q = coordQ.getY();
    final FieldElement Z_q = coordQ.scale;

    // U and S bring both points to a common scale: U_p = X_p·Z_q² and S_p = Y_p·Z_q³, and likewise
    // for Q with Z_p.
    final FieldElement ZSquare_p = Z_p.clone().square();
    final FieldElement ZSquare_q = Z_q.clone().square();

    final FieldElement U_p = X_p.multiply(ZSquare_q);
    final FieldElement U_q = X_q.multiply(ZSquare_p);
    final FieldElement S_p = Y_p.multiply(Z_q).multiply(ZSquare_q);
    final FieldElement S_q = Y_q.multiply(Z_p).multiply(ZSquare_p);

    final FieldElement H = U_q.subtract(U_p);
    final FieldElement I = ((PrimeFieldElement)H.clone()).multiplyBy2().square();
    final FieldElement J = H.clone().multiply(I);
    final FieldElement r = ((PrimeFieldElement)S_q.subtract(S_p)).multiplyBy2();
    final FieldElement V = U_p.multiply(I);

    final FieldElement X_3 = r.clone().square().subtract(J)
        .subtract(((PrimeFieldElement)V.clone()).multiplyBy2());

    final FieldElement Y_3 = V.subtract(X_3).multiply(r)
        .subtract(((PrimeFieldElement)S_p.multiply(J)).multiplyBy2());

    // H = 0 means P = Q or P = -Q: if r is zero too, the inputs are treated as P = Q and doubled;
    // otherwise they are treated as P = -Q and the neutral point is returned.
    if (H.isZero()) {
      if (r.isZero()) {
        return doublePoint(a_p);
      }
      else {
        return getNeutralPoint();
      }

    }

    // Z_3 = ((Z_p + Z_q)² - Z_p² - Z_q²)·H = 2·Z_p·Z_q·H, reusing the squares computed above.
    final FieldElement Z_3 = Z_p.add(Z_q).square().subtract(ZSquare_p).subtract(ZSquare_q).multiply(H);

    coordP.coordX = X_3;
    coordP.coordY = Y_3;
    coordP.scale = Z_3;

    return a_p;

  }


  /**
   * Mixed addition. Q's scale is never read and is taken as 1, so U_p = X_p and S_p = Y_p.
   */
  @Override
  public ECPoint mixedAddPoint(ECPoint a_p, ECPoint a_q) {
    // if Q = N, then P + Q = P
    if (a_q.isNeutralPoint()) {
      return a_p;
    }

    // if P = N, then P + Q = Q
    if (a_p.isNeutralPoint()) {
      return a_p.setCoordinate(a_q.getCoordinate());
    }

    final JacobianCoordinate coordP = (JacobianCoordinate)a_p.coordinate;
    final Coordinate coordQ = a_q.coordinate;

    final FieldElement X_p = coordP.coordX;
    final FieldElement Y_p = coordP.coordY;
    final FieldElement Z_p = coordP.scale;
    final FieldElement X_q = coordQ.getX();
    final FieldElement Y_q = coordQ.getY();
    final FieldElement ZSquare_p = Z_p.clone().square();

    final FieldElement U_q = X_q.multiply(ZSquare_p);
    final FieldElement S_q = Y_q.multiply(Z_p).multiply(ZSquare_p);
    final FieldElement H = U_q.subtract(X_p);
    final FieldElement HH = H.clone().square();
    final PrimeFieldElement I = ((PrimeFieldElement)HH.clone()).multiplyByPowerOf2(2);
    final FieldElement J = H.clone().multiply(I);
    final FieldElement r = ((PrimeFieldElement)S_q.subtract(Y_p)).multiplyBy2();
    final FieldElement V = X_p.multiply(I);

    final FieldElement X_3 = r.clone().square().subtract(J)
        .subtract(((PrimeFieldElement)V.clone()).multiplyBy2());
    final FieldElement Y_3 = V.subtract(X_3).multiply(r)
        .subtract(((PrimeFieldElement)Y_p.multiply(J)).multiplyBy2());

    // In the doubling case, a doubled copy of Q is returned instead of the updated P.
    // scaledDoublePoint also relies on Q's scale being 1.
    if (H.isZero()) {
      if (r.isZero()) {
        return scaledDoublePoint(a_q.clone());
      }
      else {
        return getNeutralPoint();
      }
    }

    // Z_3 = (Z_p + H)² - Z_p² - H² = 2·Z_p·H, reusing ZSquare_p and HH.
    final FieldElement Z_3 = Z_p.add(H).square().subtract(ZSquare_p.add(HH));

    coordP.coordX = X_3;
    coordP.coordY = Y_3;
    coordP.scale = Z_3;

    return a_p;

  }


  /**
   * Both P and Q must have scale 1. Only then does comparing X and Y directly detect P = Q and P =
   * -Q. Z_3 = 2H is 2·Z_p·Z_q·H with Z_p = Z_q = 1.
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

    final JacobianCoordinate coordP = (JacobianCoordinate)a_p.coordinate;
    final Coordinate coordQ = a_q.coordinate;

    final PrimeFieldElement X_p = (PrimeFieldElement)coordP.coordX;
    final PrimeFieldElement Y_p = (PrimeFieldElement)coordP.coordY;
    final PrimeFieldElement X_q = (PrimeFieldElement)coordQ.getX();
    final PrimeFieldElement Y_q = (PrimeFieldElement)coordQ.getY();

    // if P = Q, then double; if P = -Q, then P + Q = N
    if (X_p.equals(X_q)) {
      if (Y_p.equals(Y_q)) {
        return scaledDoublePoint(a_p);
      }
      else {
        return a_p.setNeutralPoint();
      }
    }

    // Let H = (X_q - X_p)
    final PrimeFieldElement H = X_q.subtract(X_p);
    // Let I = 4 * H²
    final PrimeFieldElement I = H.clone().square().multiplyByPowerOf2(2);
    // Let J = H * I
    final PrimeFieldElement J = H.clone().multiply(I);
    // Let r = 2 * (Y_q - Y_p)
    final PrimeFieldElement r = Y_q.subtract(Y_p).multiplyBy2();
    // Let V = X_p * I
    final PrimeFieldElement V = X_p.multiply(I);

    // New X coordinate is
    // X_3 = r² - J - 2 * V
    final PrimeFieldElement X_3 = r.clone().square().subtract(J).subtract(V.clone().multiplyBy2());

    // New Y coordinate is
    // Y_3 = r * (V - X_3) - 2 * Y_p * J
    final PrimeFieldElement Y_3 = V.subtract(X_3).multiply(r).subtract(Y_p.multiply(J).multiplyBy2());

    // new Z coordinate is Z_3 = 2 * H
    final PrimeFieldElement Z_3 = H.multiplyBy2();

    coordP.coordX = X_3;
    coordP.coordY = Y_3;
    coordP.scale = Z_3;

    return a_p;
  }


  /**
   * Doubling for any a. The Z = 0 check leaves the neutral point unchanged.
   */
  @Override
  public ECPoint doublePoint(final ECPoint a_p) {
    final JacobianCoordinate coordP = (JacobianCoordinate)a_p.coordinate;

    final PrimeFieldElement Z_p = (PrimeFieldElement)coordP.scale;

    // if Z = 0, then 2P = 2N = N
    if (Z_p.isZero()) {
      return a_p;
    }

    final PrimeFieldElement Y_p = (PrimeFieldElement)coordP.coordY;
    final PrimeFieldElement X_p = (PrimeFieldElement)coordP.coordX;

    final PrimeFieldElement A = X_p.clone().square();
    final PrimeFieldElement B = Y_p.clone().square();
    final PrimeFieldElement C = B.clone().square();
    final PrimeFieldElement ZSquare = Z_p.clone().square();
    // D = 2·((X + B)² - A - C) = 4·X·Y², using squarings only. For example, X = 2 and Y = 1 give
    // 2·(9 - 4 - 1) = 8 = 4·2·1.
    final PrimeFieldElement D = (X_p.add(B)).square().subtract(A).subtract(C).multiplyBy2();

    // lambda = 3·X² + a·Z⁴, with Z⁴ taken as (Z²)².
    final PrimeFieldElement lambda = A.clone().multiplyBy3().add(ZSquare.clone().square().multiply(coefficientA));

    final PrimeFieldElement X_3 = lambda.clone().square().subtract(D.clone().multiplyBy2());

    // C·8 here is 8·Y⁴.
    final PrimeFieldElement Y_3 = D.subtract(X_3).multiply(lambda).subtract(C.multiplyByPowerOf2(3));

    // Z_3 = (Y + Z)² - Y² - Z² = 2·Y·Z.
    final PrimeFieldElement Z_3 = Y_p.add(Z_p).square().subtract(B).subtract(ZSquare);

    coordP.coordX = X_3;
    coordP.coordY = Y_3;
    coordP.scale = Z_3;

    return a_p;
  }


  /**
   * Doubling for a point whose scale is 1. The scale is never read, so Z⁴ = 1 drops out of lambda
   * and Z_3 = 2·Y.
   */
  @Override
  public ECPoint scaledDoublePoint(final ECPoint a_p) {
    // 2N = N + N = N
    if (a_p.isNeutralPoint()) {
      return a_p;
    }

    final JacobianCoordinate coordP = (JacobianCoordinate)a_p.coordinate;

    final PrimeFieldElement Y_p = (PrimeFieldElement)coordP.coordY;
    final PrimeFieldElement X_p = (PrimeFieldElement)coordP.coordX;

    // Let A = X_p²
    final PrimeFieldElement A = X_p.clone().square();
    // Let B = Y_p²
    final PrimeFieldElement B = Y_p.clone().square();
    // Let C = B²
    final PrimeFieldElement C = B.clone().square();
    // Let D = ((X_p + B)² - A - C) * 2
    final PrimeFieldElement D = (X_p.add(B)).square().subtract(A).subtract(C).multiplyBy2();


    // Let lambda = (3 * A) + a
    final PrimeFieldElement lambda = A.clone().multiplyBy3().add(coefficientA);

    // Let X_3 = lambda² - (2 * D)
    final PrimeFieldElement X_3 = lambda.clone().square().subtract(D.clone().multiplyBy2());

    // Let Y_3 = (D - X_3) * lambda - C * 8
    final PrimeFieldElement Y_3 = D.subtract(X_3).multiply(lambda).subtract(C.multiplyByPowerOf2(3));

    // Let Z_3 = 2 * Y_p
    final PrimeFieldElement Z_3 = Y_p.multiplyBy2();

    coordP.coordX = X_3;
    coordP.coordY = Y_3;
    coordP.scale = Z_3;

    return a_p;
  }


  /**
   * (X : -Y : Z) is the negative of (X : Y : Z). A neutral point keeps Z = 0 and stays neutral.
   */
  @Override
  public ECPoint negatePoint(final ECPoint a_p) {
    final JacobianCoordinate coordP = (JacobianCoordinate)a_p.coordinate;
    coordP.coordY = coordP.coordY.negate();
    return a_p;
  }


  /**
   * (X : Y : Z) and (f²X : f³Y : f·Z) denote the same point, so setting Z to one is correct only
   * when a_f is the inverse of the current scale. For example, Z = 2 over p = 7 needs f = 4, since
   * 2·4 = 8 ≡ 1.
   */
  @Override
  ECPoint rescalePoint(final ECPoint a_p, final FieldElement a_f) {
    final JacobianCoordinate coordP = (JacobianCoordinate)a_p.coordinate;

    final FieldElement X_p = coordP.coordX;
    final FieldElement Y_p = coordP.coordY;

    final FieldElement factorSquare = a_f.clone().square();
    final FieldElement X_p_rescaled = X_p.multiply(factorSquare);
    final FieldElement Y_p_rescaled = Y_p.multiply(factorSquare).multiply(a_f);

    coordP.coordX = X_p_rescaled;
    coordP.coordY = Y_p_rescaled;
    coordP.scale = primeField.getOne();

    return a_p;
  }


  /**
   * Any Z = 0 counts as valid without looking at X and Y. Otherwise it checks Y² = X³ + a·X·Z⁴ +
   * b·Z⁶, the affine equation with x = X/Z² and y = Y/Z³ multiplied by Z⁶.
   */
  @Override
  boolean isValidCoordinate(Coordinate a_coordinate) {
    final JacobianCoordinate coord = (JacobianCoordinate)a_coordinate;
    final FieldElement Z = coord.scale;
    if (Z.isZero()) {
      return true;
    }

    final FieldElement X = coord.coordX;
    // Let Y_squared = y²
    final FieldElement Y_squared = coord.coordY.clone().square();

    // Let Z_squared = Z²
    final FieldElement Z_squared = Z.clone().square();
    // Let X_squared = X²
    final FieldElement X_squared = X.clone().square();
    // y² = (aX + bZ²) Z⁴ + X³
    final boolean result = Y_squared.equals(X.clone().multiply(coefficientA).add(Z_squared.clone().multiply(coefficientB)).multiply(Z_squared).multiply(Z_squared).add(X_squared.multiply(X)));

    return result;
  }

  /**
   * Creates the neutral Jacobian coordinate (1 : 1 : 0).
   * @return a new neutral jacobian coordinate
   */
  JacobianCoordinate neutralJacobianCoordinate() {
    // doublePoint and isValidCoordinate here test only Z = 0, so the X and Y values do not affect
    // whether this point is neutral.
    return new JacobianCoordinate(primeField.getOne(), primeField.getOne(), primeField.getZero());
  }

  JacobianCoordinate jacobianCoordinate(final FieldElement a_x, final FieldElement a_y) {
    return new JacobianCoordinate(a_x, a_y);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return "Jacobian " + super.toString();
  }


  /** {@inheritDoc} */
  @Override
  Coordinate toCoordinate(final FieldElement a_x, final FieldElement a_y) {
    return jacobianCoordinate(a_x, a_y);
  }


  /** {@inheritDoc} */
  @Override
  Coordinate createNeutralCoordinate() {
    return neutralJacobianCoordinate();
  }

} // class JacobianCurve
