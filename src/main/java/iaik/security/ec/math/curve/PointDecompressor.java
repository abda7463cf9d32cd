package iaik.security.ec.math.curve;

import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.math.field.Field;
import iaik.security.ec.math.field.FieldElement;

/**
 * Abstract base class for EC point decompression.
 */
abstract class PointDecompressor implements PointCompressorDecompressor {
  /** The curve associated with this compressor. */
  final AbstractCurve curve;

  /** This compressor's field. */
  final Field field;

  /**
   * Create a new compressor.
   * 
   * @param curve
   *          the curve that will use this compressor
   */
  PointDecompressor(AbstractCurve curve) {
    this.curve = curve;
    this.field = curve.getField();
  }

  @Override
  public ECPoint decodePoint(final byte[] b) throws DecodingException {
    // Rejects null, empty, and input whose first byte lacks the compressed tag.
    if ((b == null) || (b.length == 0) || ((b[0] & compressedTag) == 0)) {
      throw new DecodingException("Invalid encoded EC point!");
    }
    // The low bit of the first byte selects the y root; every following byte belongs to x.
    int bit0 = (b[0] & 0x01);
    byte[] xBytes = new byte[b.length - 1];
    System.arraycopy(b, 1, xBytes, 0, xBytes.length);

    FieldElement x = field.newElement(xBytes);
    // recoverY returns null when x has no point on the curve.
    FieldElement y = curve.recoverY(x, bit0);
    if (y == null) {
      throw new DecodingException("x is not a valid x-coordinate on " + curve + "!");
    }
    return curve.newPoint(x, y);
  }

}
