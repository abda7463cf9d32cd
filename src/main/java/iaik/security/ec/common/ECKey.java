package iaik.security.ec.common;

/**
 * An EC key on the domain parameters of this library.
 */
public interface ECKey extends java.security.interfaces.ECKey {

	/**
	 * Get the domain parameters.
	 * 
	 * @return the domain parameters.
	 */
	@Override
	ECParameterSpec getParams();
}
