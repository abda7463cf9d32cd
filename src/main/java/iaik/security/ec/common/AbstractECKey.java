package iaik.security.ec.common;

import java.security.Key;

/**
 * What the EC public and private keys share: the domain parameters, the algorithm "EC" and no
 * encoding.
 */
abstract class AbstractECKey implements ECKey, Key {

	private static final long serialVersionUID = 1L;

	private final ECParameterSpec params;

	AbstractECKey(final ECParameterSpec params) {
		this.params = params;
	}

	@Override
	public ECParameterSpec getParams() {
		return this.params;
	}

	@Override
	public String getAlgorithm() {
		return "EC";
	}

	/**
	 * No encoding is offered.
	 * 
	 * @return <code>null</code>.
	 */
	@Override
	public String getFormat() {
		return null;
	}

	/**
	 * No encoding is offered.
	 * 
	 * @return <code>null</code>.
	 */
	@Override
	public byte[] getEncoded() {
		return null;
	}
}
