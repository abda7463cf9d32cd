/*
 * Specializes Jacobian arithmetic, where affine x = X/Z² and y = Y/Z³, to curves y² = x³ + b. Both
 * constructors fix a to zero, and doubling and the curve-equation check drop the a-term, while
 * addition, negation and rescaling come from JacobianCurve. The factory picks this class for the
 * JACOBIAN type when a mod p is zero.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.FieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * Jacobian weierstrass elliptic curve with coefficient a = 0
 */

final class JacobianZeroACurve extends JacobianCurve {

  public JacobianZeroACurve(PrimeField a_primeField, BigInteger a_b, BigInteger a_n, JacobianCoordinate a_neutralCoordinate) {
    super(a_primeField, Constants.BIG_0, a_b, a_n, a_neutralCoordinate);
  }

  public JacobianZeroACurve(PrimeField a_primeField, PrimeFieldElement a_b, BigInteger a_n, JacobianCoordinate a_neutralCoordinate) {
    super(a_primeField, a_primeField.getZero(), a_b, a_n, a_neutralCoordinate);
  }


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

    // D = 2((X + Y²)² - X² - Y⁴) = 4XY², obtained from squarings rather than a product of X and
    // Y².
    final PrimeFieldElement D = (X_p.add(B)).square().subtract(A.clone().add(C)).multiplyBy2();
    // lambda is 3 * A + a * Z⁴, but since a = 0,
    // lambda is 3 * A and Z⁴ is not needed
    final PrimeFieldElement lambda = A.multiplyBy3();

    final PrimeFieldElement X_3 = lambda.clone().square().subtract(D.clone().multiplyBy2());

    final PrimeFieldElement Y_3 = lambda.multiply(D.subtract(X_3)).subtract(C.multiplyByPowerOf2(3));
    // Z_3 = 2YZ is formed by a direct multiplication, because without the a-term Z² is not needed
    // anywhere else. Example with Z = 1 and affine (x, y): D = 4xy², X_3 = 9x⁴ - 8xy² and Z_3 =
    // 2y.
    final PrimeFieldElement Z_3 = Y_p.multiply(Z_p).multiplyBy2();

    coordP.coordX = X_3;
    coordP.coordY = Y_3;
    coordP.scale = Z_3;

    return a_p;
  }


  @Override
  boolean isValidCoordinate(final Coordinate a_coordinate) {
    final JacobianCoordinate coord = (JacobianCoordinate)a_coordinate;
    final FieldElement Z = coord.scale;
    // A zero Z marks the neutral point, which is accepted without evaluating the equation.
    if (Z.isZero()) {
      return true;
    }

    final FieldElement X = coord.coordX;
    // Let Y_squared = y²
    final FieldElement Y_squared = coord.getY().square();

    final FieldElement Z_squared = Z.clone().square();
    // Z⁶ is built as Z²·Z²·Z² with b folded in, which gives Y² = bZ⁶ + X³, the form of y² = x³ + b
    // after multiplying through by Z⁶.
    final FieldElement X_squared = X.clone().square();
    // y² = bZ⁶ + X³
    final boolean result = Y_squared.equals(Z_squared.clone().multiply(coefficientB).multiply(Z_squared).multiply(Z_squared).add(X_squared.multiply(X)));

    return result;
  }


} // class JacobianZeroACurve
