package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.errorhandling.InvalidCurveException;
import iaik.security.ec.math.field.PrimeField;

import java.math.BigInteger;

/**
 * {@code PrimeWeierstrassCurveFactory} provides factory methods for prime based Weierstrass curves.
 * A specialized Weierstrass representation is chosen depending on the curve coefficient a.
 */
public final class PrimeWeierstrassCurveFactory {


  /** Default Weierstrass representation for prime curves */
  private static final PrimeCurveTypes DEFAULT_TYPE = PrimeCurveTypes.EXTENDED_JACOBIAN;

  /**
   * Compared only after reduction mod p, since BigInteger.mod returns a value in [0, p). For
   * example, p = 23 gives 20, so a = 20 and a = -3 both select MinusThreeACurve.
   */
  private static final BigInteger MINUS_THREE = BigInteger.valueOf(-3L);


  /**
   * <p>
   * Creates an elliptic curve from the specified curve parameters without providing a group order.
   * This is a convenience method that calls {@link #getCurve(PrimeField, BigInteger, BigInteger, BigInteger)}
   * with the {@code order} argument {@code null}.
   * </p>
   *
   * @param field the underlying prime field of the curve
   * @param a the coefficient a of the curve equation
   * @param b the coefficient b of the curve equation
   * @return a prime curve based on the parameter values
   * @throws InvalidCurveException if the curve is singular
   */
  public static EllipticCurve getCurve(
          PrimeField field, BigInteger a, BigInteger b)
          throws InvalidCurveException {
    return getCurve(field, a, b, null);
  }

  /**
   * <p>
   * Creates an elliptic curve from the specified parameters with a given curve type without providing a group order.
   * This is a convenience method that calls {@link #getCurve(PrimeCurveTypes, PrimeField, BigInteger, BigInteger, BigInteger)}
   * with the {@code order} argument {@code null}.
   * </p>
   *
   * @param st The enforced representation type, {@code null} to take the default representation
   * @param field the underlying prime field of the curve
   * @param a the coefficient a of the curve equation
   * @param b the coefficient b of the curve equation
   * @return a prime curve based on the parameter values
   * @throws InvalidCurveException if the curve is singular
   */
  public static EllipticCurve getCurve(PrimeCurveTypes st, PrimeField field, BigInteger a, BigInteger b) throws InvalidCurveException {

    return getCurve(st, field, a, b, null);
  }



  /**
   * <p>
   * Creates an elliptic curve from the specified parameters with a given curve type.
   * </p>
   *
   * @param st The enforced representation type, {@code null} to take the default representation
   * @param field the underlying prime field of the curve
   * @param a the coefficient a of the curve equation
   * @param b the coefficient b of the curve equation
   * @param n the order of the group defined by the elliptic curve
   * @return a prime curve based on the parameter values
   * @throws InvalidCurveException if the curve is singular
   */
  public static EllipticCurve getCurve(PrimeCurveTypes st, PrimeField field, BigInteger a, BigInteger b, BigInteger n)
          throws InvalidCurveException {

    // Field, a and b are required for the discriminant; n may be null and is passed on as is.
    if (field == null || a == null || b == null) {
      throw new NullPointerException();
    }

    // check if the discriminant is nonzero
    if (PrimeCurve.computeDiscriminant(field, a, b).isZero()) {
      // Singular curves are rejected before any representation is chosen, so every type gets the
      // same check.
      throw new InvalidCurveException("The curve is singular!");
    }

    // A null type falls back to DEFAULT_TYPE.
    if (st == null) {
      // take default representation
      st = DEFAULT_TYPE;
    }

    PrimeCurve r = null;

    switch (st) {
      case AFFINE:
        r = new AffineCurve(field, a, b, n, null);
        break;
      case PROJECTIVE:
        r = new PrimeProjectiveCurve(field, a, b, n, null);
        break;
      case JACOBIAN:
        // a is tested after reduction mod p, so a = p also counts as zero and selects the variant
        // without the a·Z⁴ term.
        if (a.mod(field.getP()).equals(Constants.BIG_0)) {
          r = new JacobianZeroACurve(field, b, n, null);
        } else {
          r = new JacobianCurve(field, a, b, n, null);
        }
        break;
      case EXTENDED_JACOBIAN:
        final BigInteger reducedA = a.mod(field.getP());
        // Zero is tested first. For p = 3, where -3 also reduces to 0, ZeroACurve is therefore
        // chosen.
        if (reducedA.equals(Constants.BIG_0)) {
          r = new ZeroACurve(field, b, n, null);
        } else if (reducedA.equals(MINUS_THREE.mod(field.getP()))) {
          r = new MinusThreeACurve(field, b, n, null);
        } else {
          r = new ExtendedCurve(field, a, b, n, null);
        }
    }

    return r;
  }

  /**
   * Creates an elliptic curve from the specified prime field and curve parameters
   * using the default representation.
   *
   * @param primeField the prime field of the curve
   * @param a          the first curve parameter
   * @param b          the second curve parameter
   * @param order      the order of the point group, may be {@code null}
   * @return           the newly created curve
   * @throws InvalidCurveException if the curve is singular
   */
  public static EllipticCurve getCurve(
          PrimeField primeField, BigInteger a, BigInteger b, BigInteger order)
          throws InvalidCurveException {
    return getCurve(DEFAULT_TYPE, primeField, a, b, order);
  }

  /**
   * Utility class, no public constructor.
   */
  private PrimeWeierstrassCurveFactory() {
    super();
  }

} // PrimeWeierstrassCurveFactory
