package iaik.security.ec.common;

import iaik.security.ec.errorhandling.InvalidCurveParameterSpecException;

import java.security.InvalidKeyException;
import java.security.Key;

/**
 * Translates EC keys of any provider into keys of this library.
 */
public final class ECKeyFactory {

	private ECKeyFactory() {
	}

	/**
	 * Translate the given key.
	 * 
	 * @param key
	 *            the key.
	 * 
	 * @return key itself if it is of this library, else the same key on domain parameters of this library.
	 * 
	 * @throws InvalidKeyException
	 *             if key is no EC key or its domain parameters are invalid.
	 */
	public static ECKey translateKey(final Key key) throws InvalidKeyException {
		if (key instanceof ECKey) {
			return (ECKey) key;
		}
		try {
			if (key instanceof java.security.interfaces.ECPublicKey) {
				final java.security.interfaces.ECPublicKey pub = (java.security.interfaces.ECPublicKey) key;
				return new ECPublicKey(ECParameterSpec.getParameterSpec(pub.getParams()), pub.getW());
			}
			if (key instanceof java.security.interfaces.ECPrivateKey) {
				final java.security.interfaces.ECPrivateKey priv = (java.security.interfaces.ECPrivateKey) key;
				return new ECPrivateKey(ECParameterSpec.getParameterSpec(priv.getParams()), priv.getS());
			}
		} catch (InvalidCurveParameterSpecException e) {
			throw new InvalidKeyException(e.getMessage(), e);
		}
		throw new InvalidKeyException("Not an EC key!");
	}
}
