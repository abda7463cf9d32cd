package iaik.security.ec.common;

import iaik.security.ec.errorhandling.InvalidCurveException;
import iaik.security.ec.math.field.Field;
import iaik.security.ec.math.field.FieldElement;
import iaik.security.ec.math.field.FieldTypes;
import iaik.security.ec.math.field.PrimeFieldElement;
import iaik.utils.CryptoUtils;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.MessageDigest;

/**
 * Utility class for deriving the curve coefficients according to the algorithm
 * described in X9.62.
 */
final class CurveCoefficientDeriver {
	private static final byte[] ONE = { 0x01 };

	private static final BigInteger TWENTY_SEVEN = BigInteger.valueOf(27);

	private static final byte[] seedTag = iaik.utils.Util.toByteArray("4261736520706F696E74");

	/**
	 * Create the coefficient from the given seed using the given algorithm defined in X9.62.
	 * 
	 * @param field
	 *            the field.
	 * 
	 * @param a
	 *            the <pre>a</pre> value of the curve.
	 * 
	 * @param seed
	 *            the seed.
	 * 
	 * @param digest
	 *            the message digest used to hash the seed.
	 * 
	 * @return the coefficient.
	 * 
	 * @throws InvalidCurveException
	 *             if it is not possible to create a non-singular curve from the given seed or if it is not possible to
	 *             derive a valid b-value for a prime curve from the given seed.
	 * @throws InvalidParameterException
	 *             if the field is a prime field and a is 0.
	 */
	static BigInteger deriveCurveCoefficient(final Field field, final BigInteger a, final byte[] seed,
			final MessageDigest digest) throws InvalidCurveException {

		final FieldTypes fieldType = field.getFieldType();
		final int seedByteLength = seed.length;
		final int fieldSize = field.getFieldSize();
		final int digestBits = digest.getDigestLength() << 3;
		// Example for a 256-bit prime field with SHA-1 (160 bits): f = 255/160 = 1, sv = 160 and d
		// = 256-160-1 = 95. Two digests are combined and reduced modulo 2^255. For a binary field
		// d is 96 and the modulus is 2^256.
		final int f = (fieldSize - 1) / digestBits;
		final int sv = f * digestBits;
		final int d = (fieldType == FieldTypes.BINARY_FIELD) ? fieldSize - sv : fieldSize - sv - 1;

		// step 1
		byte[] t = seed.clone();
		// step 2
		BigInteger r = Constants.BIG_0;

		// step 3
		for (int i = 0; i <= f; i++) {
			// digest(t)
			final byte[] d_t = digest.digest(t);

			// step 4.1
			r = r.add(new BigInteger(1, d_t));
			// The last digest is added without a shift, so r holds f+1 digests back to back.
			if (i == f)
				break;
			// step 3
			r = r.shiftLeft(digestBits);
			// step 4.2
			t = CryptoUtils.addModBlockSize(seedByteLength, t, ONE);
		}

		// step 4.3
		r = r.mod(Constants.BIG_0.setBit(d + sv));

		// Binary fields use r directly as b, and only zero is rejected.
		if (fieldType == FieldTypes.BINARY_FIELD) {
			final BigInteger b = r;
			// step 4
			if (b.equals(Constants.BIG_0)) {
				throw new InvalidCurveException("Unable to create a non-singular curve from the given seed!");
			} else {
				return b;
			}
		} else {
			// step 5
			if (a.equals(Constants.BIG_0)) {
				// a must not be 0
				throw new InvalidParameterException("a must not be 0!");
			}

			// For prime fields r is taken as c, and b is chosen with b^2 = a^3/c.
			final FieldElement c = field.newElement(r);

			// check for singular curve
			final FieldElement fe1 = ((PrimeFieldElement) c.clone()).multiplyByPowerOf2(2);
			// 4c + 27 = 0 would make the resulting curve singular.
			final FieldElement fe2 = fe1.add(field.newElement(TWENTY_SEVEN));
			if (fe2.isZero())
				throw new InvalidCurveException("Unable to create a non-singular curve from the given seed!");

			// step 6
			final FieldElement bFE = field.newElement(a);

			// step 7
			// a*a^2/c = a^3/c
			final FieldElement aa = bFE.multiply(bFE.clone().square()).divide(c);

			// step 8
			if (((PrimeFieldElement) aa).getLegendreSymbol() != 1) {
				// Only a quadratic residue a^3/c has a square root; otherwise this seed cannot
				// yield b.
				throw new InvalidCurveException("Unable to derive b from the given seed!");
			}

			// step 9
			return aa.squareRoot().toBigInteger();
		}
	}
}
