package iaik.security.ec.common;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECPoint;

/**
 * An elliptic curve of the JCA that computes with the curve arithmetic of this library.
 */
public final class EllipticCurve extends java.security.spec.EllipticCurve {

	// the curve arithmetic
	private final iaik.security.ec.math.curve.EllipticCurve curve;

	// the generator of the domain parameters, may be null
	private ECPoint generator;

	/**
	 * Create the curve y^2 = x^3 + ax + b (prime field) or y^2 + xy = x^3 + ax^2 + b (binary field).
	 * 
	 * @param curve
	 *            the curve arithmetic; its field is the field of this curve.
	 * 
	 * @param a
	 *            the coefficient a.
	 * 
	 * @param b
	 *            the coefficient b.
	 */
	public EllipticCurve(final iaik.security.ec.math.curve.EllipticCurve curve, final BigInteger a, final BigInteger b) {
		super((ECField) curve.getField(), a, b);
		this.curve = curve;
	}

	/**
	 * Multiply a point on this curve by a scalar.
	 * 
	 * @param point
	 *            the point.
	 * 
	 * @param k
	 *            the scalar, not negative.
	 * 
	 * @return k * point, {@link ECPoint#POINT_INFINITY} for the neutral point.
	 * 
	 * @throws java.security.InvalidParameterException
	 *             if the point is not on this curve.
	 */
	public ECPoint multiplyPoint(final ECPoint point, final BigInteger k) {
		return this.curve.multiplyPoint(this.curve.newPoint(point), k).toJDKECPoint();
	}

	/**
	 * Set the generator of the domain parameters this curve is used with.
	 * 
	 * @param generator
	 *            the generator.
	 */
	public void setGenerator(final ECPoint generator) {
		this.generator = generator;
	}
}
