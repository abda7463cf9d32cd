package iaik.security.ec.ecdh;

import iaik.security.ec.common.ECParameterSpec;
import iaik.security.ec.common.KDFParameterSpec;

/**
 * This class encapsulates the domain parameters and optional key derivation function of an elliptic curve Diffie-Hellman
 * key agreement.
 */
public final class ECDHParameterSpec extends ECParameterSpec {
	// KDFP immutable
	private final KDFParameterSpec kdfParams;

	/**
	 * Creates a new elliptic curve DH parameter spec object with the given EC parameters and optional key derivation
	 * parameters.
	 * 
	 * @param ecParams
	 *            the domain parameters.
	 * 
	 * @param kdfParams
	 *            the parameters of the optional key derivation function (may be <code>null</code> of no key derivation
	 *            function should be used).
	 * 
	 * @throws NullPointerException
	 *             If <code>ecParams</code> is <code>null</code>.
	 */
	public ECDHParameterSpec(final ECParameterSpec ecParams, final KDFParameterSpec kdfParams) {
		// ecParams must not be null. Its domain values are copied into the superclass, while
		// kdfParams is stored as given.
		super(ecParams.getCurve(), ecParams.getGenerator(), ecParams.getOrder(), ecParams.getCofactor(),
				ecParams.getHashAlgorithmID(), ecParams.getOID());
		// null means no KDF. The key agreement then rejects engineGenerateSecret(String) unless
		// the algorithm name is unknown.
		this.kdfParams = kdfParams;
	}

	/**
	 * Creates a new elliptic curve DH parameter spec object with the given domain parameters and no key derivation
	 * function.
	 * 
	 * @param ecParams
	 *            the domain parameters.
	 * 
	 * @throws NullPointerException
	 *             If <code>ecParams</code> is <code>null</code>.
	 */
	public ECDHParameterSpec(final ECParameterSpec ecParams) {
		this(ecParams, null);
	}

	/**
	 * Returns the KDF parameters.
	 * 
	 * @return the KDF parameters.
	 */
	public KDFParameterSpec getKDFParams() {
		return this.kdfParams;
	}

	/**
	 * Check whether the given object is equals to this object.
	 * 
	 * @param obj
	 *            the object to compare with.
	 * 
	 * @return whether the given object is equals to this object.
	 */
	@Override
	public boolean equals(final Object obj) {
		if ((obj != null) && (obj instanceof ECDHParameterSpec)) {
			final ECDHParameterSpec oECDHps = (ECDHParameterSpec) obj;
			boolean eq = super.equals(oECDHps);

			if (eq) {
				// Null-safe: two specs without a KDF compare equal when their domain parameters
				// match.
				eq = (this.kdfParams != null) ? this.kdfParams.equals(oECDHps.kdfParams) : oECDHps.kdfParams == null;
			}

			return eq;
		}

		return false;
	}

	/** Returns the hash code of this ECDH parameter spec object. */
	@Override
	public int hashCode() {
		// A null KDF contributes 0, matching the null handling in equals.
		return (super.hashCode() << 16) + ((this.kdfParams != null) ? this.kdfParams.hashCode() : 0);
	}
}
