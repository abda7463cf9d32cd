package iaik.security.ec.common;

/**
 * A key derivation function, deriving keys from a shared secret.
 */
public interface KeyDerivationFunction {

	/**
	 * Initialize the KDF.
	 * 
	 * @param params
	 *            the parameters.
	 */
	void engineInit(KDFParameterSpec params);

	/**
	 * Generate a key of the length given by the parameters.
	 * 
	 * @param secret
	 *            the shared secret.
	 * 
	 * @return the generated key.
	 */
	byte[] engineGenerateKey(byte[] secret);

	/**
	 * Generate a key of the given length.
	 * 
	 * @param secret
	 *            the shared secret.
	 * 
	 * @param keyLength
	 *            the key length in bits.
	 * 
	 * @return the generated key.
	 */
	byte[] engineGenerateKey(byte[] secret, int keyLength);
}
