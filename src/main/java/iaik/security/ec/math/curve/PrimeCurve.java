package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.Field;
import iaik.security.ec.math.field.FieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * Curve y^2 = x^3 + a*x + b over a prime field. The coefficient getters return clones so callers
 * cannot change the stored a and b.
 */
abstract class PrimeCurve extends AbstractCurve {
  private static final BigInteger MINUS_SIXTEEN = BigInteger.valueOf(-16L);

  private static final BigInteger TWENTY_SEVEN = BigInteger.valueOf(27L);

  /** Our prime field. */
  final PrimeField primeField;

  /** The curve's "a" parameter. */
  final PrimeFieldElement coefficientA;

  /** The curve's "b" parameter. */
  final PrimeFieldElement coefficientB;

  private volatile PointCompressorDecompressor compressor;

  /**
   * Initialize a new EC.
   * 
   * @param primeField
   *          a prime field
   * @param coefficientA
   *          the a coefficient of the curve's equation
   * @param coefficientB
   *          the b coefficient of the curve's equation
   * @param order
   *          the curve's order
   * @param basePoint
   *          the group base point
   */
  PrimeCurve(PrimeField primeField, PrimeFieldElement coefficientA,
      PrimeFieldElement coefficientB, BigInteger order, Coordinate basePoint) {
    super(primeField, order, basePoint);
    this.primeField = primeField;
    this.coefficientA = coefficientA;
    this.coefficientB = coefficientB;
  }

  public PrimeField getPrimeField() {
    return primeField;
  }

  public PrimeFieldElement getCoefficientA() {
    return coefficientA.clone();
  }

  public PrimeFieldElement getCoefficientB() {
    return coefficientB.clone();
  }

  /**
   * Computes a prime curve's discriminant, which is -16 * (4 * a^3 + 27 * b^2).
   * 
   * @param primeField
   *          a field
   * @param a
   *          a value in {@code primeField}
   * @param b
   *          a value in {@code primeField}
   * @return the discriminant
   * @pre primeField != null
   */
  public static PrimeFieldElement computeDiscriminant(PrimeField primeField, BigInteger a,
      BigInteger b) {
    // Example with p = 7, a = 1, b = 1: 4 + 27 = 31, and 31 * -16 = -496. BigInteger.mod gives the
    // non-negative remainder 1. A zero result means the curve is singular.
    return primeField.newElement(a.pow(3).multiply(Constants.BIG_4).add(b.pow(2)
        .multiply(TWENTY_SEVEN)).multiply(MINUS_SIXTEEN).mod(primeField.getP()));
  }

  /**
   * Compute y = &radic;(x^3 + ax + b) for a given x value.
   * 
   * @param x
   *          a field element
   * @param yBit
   *          the bit of y (must be 0 or 1)
   */
  PrimeFieldElement computeY(FieldElement x, int yBit) {
    // Evaluates x^3 + a*x + b as (x^2 + a)*x + b on a clone of x. A null root means x is not on
    // the curve.
    FieldElement y =
        ((x.clone().square().add(coefficientA)).multiply(x).add(coefficientB)).squareRoot();
    if (y == null) {
      return null; // exists no y for this x
    }

    // Because == binds tighter than ^, this compares the root's low bit with (yBit == 1). On a
    // mismatch the other root p - y is taken, which has the opposite parity because p is odd.
    if (y.testBit(0) ^ yBit == 1) {
      y = y.negate();
    }
    return (PrimeFieldElement) y;
  }

  @Override
  Coordinate toCoordinate(java.security.spec.ECPoint p) {
    // A null point maps to the neutral coordinate. POINT_INFINITY reports null affine coordinates,
    // which the next overload also maps to neutral.
    if (p == null) {
      return createNeutralCoordinate();
    }

    return toCoordinate(p.getAffineX(), p.getAffineY());
  }

  @Override
  Coordinate toCoordinate(BigInteger x, BigInteger y) {
    if ((x == null) || (y == null)) {
      return createNeutralCoordinate();
    }
    return toCoordinate(primeField.newElement(x), primeField.newElement(y));
  }

  @Override
  public ECPoint getPoint(FieldElement x) {
    // recoverY(x) passes yBit 0, so the root with an even low bit is returned.
    FieldElement y = recoverY(x);
    if (y == null) {
      return null;
    }
    return new ECPoint(this, toCoordinate(x, y), false);
  }

  @Override
  PointCompressorDecompressor getCompressor() {
    // Lazily created. Concurrent first calls may each build an encoder, and the volatile field
    // keeps whichever is written last.
    if (compressor == null) {
      compressor = new CompressedEncoder(this);
    }
    return compressor;
  }

  @Override
  FieldElement recoverY(FieldElement x, int yBit) {
    return computeY(x, yBit);
  }

  @Override
  public FieldElement getCurveB() {
    return getCoefficientB();
  }

  @Override
  public FieldElement getCurveA() {
    return getCoefficientA();
  }

  @Override
  public Field getField() {
    return getPrimeField();
  }

}
