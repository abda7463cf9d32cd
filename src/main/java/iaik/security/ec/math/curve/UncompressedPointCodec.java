package iaik.security.ec.math.curve;

import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.math.field.Field;
import iaik.security.ec.math.field.FieldElement;

/**
 * Encoder/decoder for uncompressed elliptic curve point representation.
 *
 * <ul>
 * <li>First byte set to the uncompressed encoding identifier</li>
 * <li>the first half of the remaining bytes encodes the x coordinate of the point</li>
 * <li>the second half of the remaining bytes encodes the y coordinate of the point</li>
 * </ul>
 */
final class UncompressedPointCodec implements PointCodec {

  /**
   * Reference to the curve instance, over which the encoded/decoded point is defined.
   */
  private final EllipticCurve curve;

  /**
   * The underlying field of the curve.
   */
  private final Field field;

  /**
   * Customized constructor.
   * @param c the curve instance
   */
  public UncompressedPointCodec(final EllipticCurve c) {
    curve = c;
    field = c.getField();
  }

  /**
   * Encodes the point in uncompressed representation as specified.
   * @param P the point to encode
   * @return the point as bytes in the uncompressed representation as specified
   */
  @Override
  public byte[] encodePoint(final ECPoint P) {
    final Coordinate coordinate = P.coordinate;
    // Both coordinates are written as returned by toByteArray. The decoder splits the rest evenly,
    // so x and y must encode to the same length.
    final byte[] xBytes = coordinate.getX().toByteArray();
    final byte[] yBytes = coordinate.getY().toByteArray();

    // One tag byte plus both coordinates. For example, two 32-byte coordinates give 65 bytes.
    final int length = 1 + xBytes.length + yBytes.length;
    final byte[] encoding = new byte[length];
    System.arraycopy(xBytes, 0, encoding, 1, xBytes.length);
    System.arraycopy(yBytes, 0, encoding, 1 + xBytes.length, yBytes.length);
    encoding[0] = uncompressedTag;

    return encoding;
  }

  /**
   * Decodes the point in uncompressed representation as specified.
   * @param encoding the encoding of the point as byte array
   * @return the decoded point instance
   * @throws DecodingException in case the decoding fails for invalid data
   */
  @Override
  public ECPoint decodePoint(final byte[] encoding) throws DecodingException {
    // Rejects null, empty and even-length input, since a tag byte plus two equal halves is always
    // odd. The tag test passes when the first byte shares any set bit with uncompressedTag.
    if (encoding == null || encoding.length == 0 || ((encoding.length - 1) & 1) != 0
        || (encoding[0] & uncompressedTag) == 0) {
      throw new DecodingException("Invalidly encoded EC point!");
    }

    // Example: 65 bytes give two 32-byte halves, and a 1-byte input gives two empty halves.
    final int length = (encoding.length - 1) >> 1;
    final byte[] xBytes = new byte[length];
    final byte[] yBytes = new byte[length];

    System.arraycopy(encoding, 1, xBytes, 0, xBytes.length);
    System.arraycopy(encoding, 1 + length, yBytes, 0, yBytes.length);

    final FieldElement x = field.newElement(xBytes);
    final FieldElement y = field.newElement(yBytes);

    // newPoint checks the coordinates against the curve equation and throws
    // InvalidParameterException if they fail.
    return curve.newPoint(x, y);
  }
}
