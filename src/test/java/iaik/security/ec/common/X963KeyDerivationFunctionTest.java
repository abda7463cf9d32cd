/*
 * Checks X963KeyDerivationFunction against blocks computed directly with MessageDigest. Each block
 * hashes the secret, a four-byte big-endian counter starting at 1, and the shared info. The blocks
 * are joined and cut to the requested length. Generating with no key length in the spec, or with a
 * length of 7 bits, must be refused.
 */
package iaik.security.ec.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iaik.asn1.structures.AlgorithmID;

import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class X963KeyDerivationFunctionTest {

	private static final byte[] Z = "a shared secret".getBytes();

	/**
	 * Builds block number counter by hand; only the lowest counter byte is set, which is enough
	 * for counters below 256.
	 */
	private static byte[] block(final String md, final int counter, final byte[] sharedInfo) throws Exception {
		final MessageDigest digest = MessageDigest.getInstance(md);
		digest.update(Z);
		digest.update(new byte[] { 0, 0, 0, (byte) counter });
		return digest.digest(sharedInfo);
	}

	@Test
	void derivesDigestOfSecretCounterAndSharedInfo() throws Exception {
		final byte[] sharedInfo = { 1, 2, 3 };
		final X963KeyDerivationFunction kdf = new X963KeyDerivationFunction();
		kdf.engineInit(new X963KDFParameterSpec(AlgorithmID.sha256, 256, sharedInfo));
		assertArrayEquals(block("SHA-256", 1, sharedInfo), kdf.engineGenerateKey(Z));

		// 40 bytes from SHA-1 take two blocks, the second one cut
		kdf.engineInit(new X963KDFParameterSpec(AlgorithmID.sha1, sharedInfo));
		// 320 bits are 40 bytes and SHA-1 yields 20 bytes per block, so block 1 must fill bytes 0
		// to 19 and block 2 bytes 20 to 39.
		final byte[] key = kdf.engineGenerateKey(Z, 320);
		assertEquals(40, key.length);
		assertArrayEquals(block("SHA-1", 1, sharedInfo), Arrays.copyOf(key, 20));
		assertArrayEquals(Arrays.copyOf(block("SHA-1", 2, sharedInfo), 20), Arrays.copyOfRange(key, 20, 40));
	}

	@Test
	void refusesZeroKeyLength() {
		final X963KeyDerivationFunction kdf = new X963KeyDerivationFunction();
		// This spec carries no key length, so engineGenerateKey(Z) without a length must throw. An
		// explicit length of 7 bits must throw as well.
		kdf.engineInit(new X963KDFParameterSpec(AlgorithmID.sha256));
		assertThrows(InvalidParameterException.class, () -> kdf.engineGenerateKey(Z));
		assertThrows(InvalidParameterException.class, () -> kdf.engineGenerateKey(Z, 7));
	}
}
