package iaik.security.ec.common;

/**
 * Conversions between integers and octet strings.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Convert a non-negative integer to an octet string of the given length (X9.62).
	 * 
	 * @param twosComplement
	 *            the integer as BigInteger.toByteArray() gives it, with or without a sign byte.
	 * 
	 * @param length
	 *            the length of the octet string.
	 * 
	 * @return the integer, big-endian, left-padded with zeros to length bytes.
	 */
	public static byte[] intToOctetString(final byte[] twosComplement, final int length) {
		final byte[] octets = new byte[length];
		final int n = Math.min(twosComplement.length, length);
		System.arraycopy(twosComplement, twosComplement.length - n, octets, length - n, n);
		return octets;
	}
}
