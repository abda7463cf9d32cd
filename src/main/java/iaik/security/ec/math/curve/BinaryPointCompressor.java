/*
 * Writes a binary-curve point as a tag byte followed by the bytes of its affine x. Bit 0 of the
 * tag records which of the two points with that x is meant. Decoding is inherited.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.FieldElement;

final class BinaryPointCompressor extends PointDecompressor {
  BinaryPointCompressor(AbstractBinaryCurve curve) {
    super(curve);
  }

  @Override
  public byte[] encodePoint(ECPoint p) {
    // force affine coordinates
    Coordinate q = p.scalePoint().clone().getCoordinate();

    FieldElement qX = q.getX();
    FieldElement qY = q.getY();

    byte[] x = qX.toByteArray();
    byte[] b = new byte[1 + x.length];
    System.arraycopy(x, 0, b, 1, x.length);

    b[0] = compressedTag;

    if (qX.isZero()) {
      // the point is its own negative, so the y bit stays 0
      return b;
    }

    // The negative of (x, y) is (x, x + y), so its ratio is y/x + 1. Bit 0 of y/x tells the two
    // apart.
    FieldElement z = qX.clone().invert().multiply(qY);
    b[0] ^= z.getBit(0);
    return b;
  }
}
