package iaik.security.ec.common;

import java.security.spec.ECPoint;

/**
 * An EC public key: a point W on the curve of the domain parameters.
 */
public final class ECPublicKey extends AbstractECKey implements java.security.interfaces.ECPublicKey {

	private static final long serialVersionUID = 1L;

	private final ECPoint w;

	/**
	 * Create the public key.
	 * 
	 * @param params
	 *            the domain parameters.
	 * 
	 * @param w
	 *            the public point.
	 */
	public ECPublicKey(final ECParameterSpec params, final ECPoint w) {
		super(params);
		this.w = w;
	}

	@Override
	public ECPoint getW() {
		return this.w;
	}
}
