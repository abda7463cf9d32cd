package iaik.security.ec.common;

import java.math.BigInteger;

/**
 * Frequently used constants.
 */
public final class Constants {

	/** The BigInteger 0. */
	public static final BigInteger BIG_0 = BigInteger.ZERO;

	/** The BigInteger 1. */
	public static final BigInteger BIG_1 = BigInteger.ONE;

	/** The BigInteger 3. */
	public static final BigInteger BIG_3 = BigInteger.valueOf(3);

	/** The BigInteger 4. */
	public static final BigInteger BIG_4 = BigInteger.valueOf(4);

	/** The BigInteger 5. */
	public static final BigInteger BIG_5 = BigInteger.valueOf(5);

	/** The BigInteger 7. */
	public static final BigInteger BIG_7 = BigInteger.valueOf(7);

	private Constants() {
	}
}
