package iaik.security.ec.provider;

import iaik.security.ec.ecdh.PlainECDHKeyAgreement;

import java.security.Provider;

/**
 * The JCA provider of this library.
 */
public final class ECCelerate extends Provider {

	private static final long serialVersionUID = 1L;

	/**
	 * Create the provider, serving KeyAgreement "ECDH".
	 */
	public ECCelerate() {
		super("IAIK_EC", "1.0", "Elliptic curve cryptography");
		put("KeyAgreement.ECDH", PlainECDHKeyAgreement.class.getName());
	}

	/**
	 * Get the optimization level in force.
	 * 
	 * @return {@link OptimizationLevel#DEFAULT}.
	 */
	public static OptimizationLevel getOptimizationLevel() {
		return OptimizationLevel.DEFAULT;
	}

	/**
	 * Whether the separately shipped addon is available.
	 * 
	 * @return <code>false</code>: the addon is not part of this library.
	 */
	public static boolean isAddonAvailable() {
		return false;
	}
}
