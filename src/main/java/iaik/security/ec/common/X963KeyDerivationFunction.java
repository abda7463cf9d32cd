package iaik.security.ec.common;

import java.security.InvalidParameterException;
import java.security.MessageDigest;

/**
 * This class implements the ANSI X9.63 key derivation function, which can be used for elliptic curve
 * Diffie-Hellman key derivation, for example.
 * 
 * <pre>
 * The key derivation function is implemented as follows:
 * 
 *    K(1) || K(2) || ... || K(blockCount)
 * 
 * where:
 * 
 *    blockCount = ceil (keyByteLength / digestLength)
 * 
 * If <code>keyByteLength / digestLength</code> is not an integral value the last block 
 * of the output is discarded.
 * 
 * The individual blocks are computed as follows:
 * 
 *   K(i) = digest(secret || counter_i || sharedInfo)
 * 
 * with 
 *   <b>secret</b> being the shared secret. 
 * 
 *   <b>counter</b> being a 32 bit counter starting at 00000001 for the first block, 
 *   which is incremented for each block.
 * 
 *   <b>sharedInfo</b> is optional.
 * 
 *   <b>digest</b> denotes the digest function which should be cryptographic secure one way hash 
 *   function.
 * </pre>
 * 
 */
public final class X963KeyDerivationFunction implements KeyDerivationFunction {

	/**
	 * The initial counter incremented for each block.
	 */
	private static final byte[] initialCounter = { 0, 0, 0, 1 };

	/**
	 * Big-endian 32-bit block counter. It starts at 00000001 and is reset for every derivation.
	 */
	private byte[] counter;

	private X963KDFParameterSpec parameters;

	private int blockCount;

	private int keyByteLength;

	private int digestLength;

	/**
	 * Initialize the X963 KDF instance.
	 * 
	 * @param params
	 *            the parameters to initialize the KDF instance.
	 * 
	 * @throws InvalidParameterException
	 *             if params is not an instance of X963KDFParameterSpec.
	 */
	public void engineInit(final KDFParameterSpec params) {
		if (!(params instanceof X963KDFParameterSpec)) {
			throw new InvalidParameterException("params are not of type X963KeyDerivationFunction!");
		}

		this.parameters = (X963KDFParameterSpec) params;
		this.counter = initialCounter.clone();

		// Bits to bytes, truncating: 130 bits gives 16 bytes.
		this.keyByteLength = this.parameters.getKeyLength() >> 3;
		this.digestLength = this.parameters.getMessageDigest().getDigestLength();
		// For example, 32 key bytes with SHA-1 (20-byte digest) give ceil(1.6) = 2 blocks: 40
		// bytes are hashed and 8 are dropped.
		this.blockCount = (int) Math.ceil((double) this.keyByteLength / this.digestLength);
	}

	/**
	 * Generate the derived key.
	 * 
	 * @param secret
	 *            The shared secret (Z).
	 * 
	 * @return the generated key.
	 */
	public byte[] engineGenerateKey(final byte[] secret) {
		// Also reached when fewer than 8 bits were requested, since the shift leaves 0.
		if (this.keyByteLength == 0)
			throw new InvalidParameterException("key length must not be 0!");

		final byte[] sharedInformation = this.parameters.getSharedInformation();
		final byte[] blocks = new byte[this.blockCount * this.digestLength];

		final MessageDigest md = this.parameters.getMessageDigest();
		// The digest belongs to the parameter spec and is shared by every user of it. reset
		// discards any leftover state before the first block.
		md.reset();

		// every derivation starts with the initial counter value
		this.counter = initialCounter.clone();

		for (int i = 0; i < this.blockCount; i++) {
			md.update(secret);
			md.update(this.counter);
			// digest(sharedInformation) appends the shared information and finishes the block in
			// one call.
			final byte[] digest = (sharedInformation != null) ? md.digest(sharedInformation) : md.digest();
			System.arraycopy(digest, 0, blocks, i * this.digestLength, this.digestLength);
			incrementCounter(this.counter);
		}

		final byte[] result = new byte[this.keyByteLength];
		System.arraycopy(blocks, 0, result, 0, this.keyByteLength);
		return result;
	}

	/**
	 * Increments with carry from the last byte: 000000FF becomes 00000100, and FFFFFFFF wraps to
	 * 00000000.
	 */
	private static void incrementCounter(final byte[] counter) {
		for (int i = initialCounter.length - 1; i >= 0; --i)
			if (0 != ++counter[i])
				break;
	}

	/**
	 * Generate the derived key with the given desired key length.
	 * 
	 * @param secret
	 *            The shared secret (Z).
	 * 
	 * @param keyLength
	 *            The requested key length (in bits).
	 * 
	 * @return the generated key.
	 */
	public byte[] engineGenerateKey(final byte[] secret, final int keyLength) {
		if (secret == null)
			throw new NullPointerException();

		if (secret.length == 0)
			throw new InvalidParameterException("secret must not be empty!");

		if (keyLength < 0) {
			throw new InvalidParameterException("key length must not be negative!");
		}

		// Requires engineInit first, since digestLength and the parameters come from it. The new
		// length also replaces the spec's length for later calls to engineGenerateKey(secret).
		this.keyByteLength = keyLength >>> 3;
		this.blockCount = (int) Math.ceil((double) this.keyByteLength / this.digestLength);
		return this.engineGenerateKey(secret);
	}
}
