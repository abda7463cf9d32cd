package iaik.security.ec.ecdh;

import java.math.BigInteger;

/**
 * Elliptic curve Diffie-Hellman key agreement, served as KeyAgreement "ECDH": the private scalar is
 * the private key's S.
 */
public final class PlainECDHKeyAgreement extends ECDHKeyAgreement {

	/**
	 * Create the key agreement; the JCA calls this.
	 */
	public PlainECDHKeyAgreement() {
		super();
	}

	@Override
	BigInteger derivePrivateScalar() {
		return this.privateKey.getS();
	}
}
