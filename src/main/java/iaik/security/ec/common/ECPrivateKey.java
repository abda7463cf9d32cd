package iaik.security.ec.common;

import java.math.BigInteger;

/**
 * An EC private key: a scalar S.
 */
public final class ECPrivateKey extends AbstractECKey implements java.security.interfaces.ECPrivateKey {

	private static final long serialVersionUID = 1L;

	private final BigInteger s;

	/**
	 * Create the private key.
	 * 
	 * @param params
	 *            the domain parameters.
	 * 
	 * @param s
	 *            the private scalar.
	 */
	public ECPrivateKey(final ECParameterSpec params, final BigInteger s) {
		super(params);
		this.s = s;
	}

	@Override
	public BigInteger getS() {
		return this.s;
	}
}
