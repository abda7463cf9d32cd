package iaik.security.ec.common;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.ec.errorhandling.InvalidCurveException;
import iaik.security.ec.errorhandling.InvalidCurveParameterSpecException;
import iaik.security.ec.math.curve.BinaryWeierstrassCurveFactory;
import iaik.security.ec.math.curve.PrimeWeierstrassCurveFactory;
import iaik.security.ec.math.field.BinaryFieldByIrreducibleFactory;
import iaik.security.ec.math.field.PrimeFieldByPrimeFactory;

import java.math.BigInteger;
import java.security.spec.ECField;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECFieldFp;
import java.security.spec.ECPoint;

/**
 * Elliptic curve domain parameters on a curve of this library.
 */
public class ECParameterSpec extends java.security.spec.ECParameterSpec {

	// optional
	private final AlgorithmID hashAlgorithmID;

	// optional
	private final ObjectID oid;

	/**
	 * Create the domain parameters.
	 * 
	 * @param curve
	 *            the curve.
	 * 
	 * @param generator
	 *            the generator.
	 * 
	 * @param order
	 *            the order of the generator.
	 * 
	 * @param cofactor
	 *            the cofactor.
	 * 
	 * @param hashAlgorithmID
	 *            the hash algorithm the parameters go with, may be <code>null</code>.
	 * 
	 * @param oid
	 *            the object identifier of the parameters, may be <code>null</code>.
	 */
	public ECParameterSpec(final EllipticCurve curve, final ECPoint generator, final BigInteger order, final int cofactor,
			final AlgorithmID hashAlgorithmID, final ObjectID oid) {
		super(curve, generator, order, cofactor);
		this.hashAlgorithmID = hashAlgorithmID;
		this.oid = oid;
	}

	/**
	 * Get the domain parameters of this library for the given ones.
	 * 
	 * @param params
	 *            the domain parameters.
	 * 
	 * @return params itself if it is of this library, else the same values on a curve of this library.
	 * 
	 * @throws InvalidCurveParameterSpecException
	 *             if the parameters do not describe a valid curve.
	 */
	public static ECParameterSpec getParameterSpec(final java.security.spec.ECParameterSpec params)
			throws InvalidCurveParameterSpecException {
		if (params instanceof ECParameterSpec) {
			return (ECParameterSpec) params;
		}
		final java.security.spec.EllipticCurve jdkCurve = params.getCurve();
		final BigInteger a = jdkCurve.getA();
		final BigInteger b = jdkCurve.getB();
		final ECField field = jdkCurve.getField();
		try {
			final iaik.security.ec.math.curve.EllipticCurve curve;
			if (field instanceof ECFieldFp) {
				curve = PrimeWeierstrassCurveFactory.getCurve(PrimeFieldByPrimeFactory.getField(((ECFieldFp) field).getP()), a,
						b, params.getOrder());
			} else if (field instanceof ECFieldF2m) {
				curve = BinaryWeierstrassCurveFactory.getCurve(
						BinaryFieldByIrreducibleFactory.getField(((ECFieldF2m) field).getReductionPolynomial()), a, b,
						params.getOrder());
			} else {
				throw new InvalidCurveParameterSpecException("Unsupported field!");
			}
			return new ECParameterSpec(new EllipticCurve(curve, a, b), params.getGenerator(), params.getOrder(),
					params.getCofactor(), null, null);
		} catch (InvalidCurveException | RuntimeException e) {
			throw new InvalidCurveParameterSpecException("Invalid curve parameters: " + e.getMessage());
		}
	}

	@Override
	public EllipticCurve getCurve() {
		return (EllipticCurve) super.getCurve();
	}

	/**
	 * Get the hash algorithm the parameters go with.
	 * 
	 * @return the hash algorithm, or <code>null</code>.
	 */
	public AlgorithmID getHashAlgorithmID() {
		return this.hashAlgorithmID;
	}

	/**
	 * Get the object identifier of the parameters.
	 * 
	 * @return the object identifier, or <code>null</code>.
	 */
	public ObjectID getOID() {
		return this.oid;
	}

	/**
	 * Compare the domain values (field, a, b, generator, order and cofactor) with those of any EC parameter spec.
	 * 
	 * @param obj
	 *            the object to compare with.
	 * 
	 * @return whether obj holds the same domain values.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof java.security.spec.ECParameterSpec)) {
			return false;
		}
		final java.security.spec.ECParameterSpec other = (java.security.spec.ECParameterSpec) obj;
		// The other curve compares first: a plain JCA field accepts the fields of this library, which
		// in turn accept only their own kind.
		return other.getCurve().equals(getCurve()) && other.getGenerator().equals(getGenerator())
				&& other.getOrder().equals(getOrder()) && other.getCofactor() == getCofactor();
	}

	@Override
	public int hashCode() {
		return (getOrder().hashCode() << 8) + getCofactor();
	}
}
