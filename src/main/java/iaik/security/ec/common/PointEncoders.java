package iaik.security.ec.common;

/**
 * The point encodings of X9.62 / SEC 1.
 */
public enum PointEncoders {
	/** x only, with the tag 0x02 or 0x03 carrying one bit of y. */
	COMPRESSED((byte) 0x02),
	/** x and y, with the tag 0x04. */
	UNCOMPRESSED((byte) 0x04);

	private final byte encoding;

	private PointEncoders(final byte encoding) {
		this.encoding = encoding;
	}

	/**
	 * Get the first byte of an encoding by this method.
	 * 
	 * @return the tag byte.
	 */
	public byte getEncoding() {
		return this.encoding;
	}

	/**
	 * Get the default point encoder.
	 * 
	 * @return {@link #UNCOMPRESSED}.
	 */
	public static PointEncoders getDefaultPointEncoder() {
		return UNCOMPRESSED;
	}
}
