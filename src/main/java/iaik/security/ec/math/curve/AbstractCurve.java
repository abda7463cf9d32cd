/*
 * Base for curves whose points carry an affine or projective coordinate, where a null coordinate
 * stands for the neutral point. It normalizes projective points by one inversion of Z, recovers
 * points from an x-coordinate through the subclass's recoverY and toCoordinate, and routes
 * encoding and decoding to a compressed or an uncompressed codec. Each codec is built on first use
 * and cached in a volatile field. Curve equality and hashing depend only on the field and the a
 * and b coefficients.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.common.PointEncoders;
import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.Field;
import iaik.security.ec.math.field.FieldElement;

import java.math.BigInteger;

abstract class AbstractCurve extends EllipticCurve {
  /**
   * Built by getCompressor on the first compressed encode or decode, then reused.
   */
  private volatile PointCompressorDecompressor compressor;

  /**
   * Built on the first uncompressed encode or decode, then reused.
   */
  private volatile PointCodec encoder;

  public AbstractCurve(Field field, BigInteger order, Coordinate basePoint) {
    super(field, order, basePoint);
  }

  public abstract FieldElement getCurveA();

  public abstract FieldElement getCurveB();

  @Override
  public ECPoint scalePoint(ECPoint p) {
    Coordinate q = p.coordinate;
    // Neither the neutral point nor an affine point has a Z to divide out, so both come back
    // unchanged.
    if ((p.isNeutralPoint()) || (q.getClass() == AffineCoordinate.class)) {
      return p;
    }

    if (p.isScaled()) {
      return p;
    }

    // normalize projective EC coordinates
    FieldElement invZ = ((ProjectiveCoordinate) q).scale.invert();

    // The subclass's rescalePoint applies 1/Z, so one inversion serves every coordinate.
    return rescalePoint(p, invZ);
  }

  @Override
  public boolean isNeutralPoint(ECPoint p) {
    Coordinate q = p.coordinate;
    // A missing coordinate is how the neutral point is represented.
    if (q == null) {
      return true;
    }
    // An affine coordinate cannot express the point at infinity, so it is never neutral.
    if (q.getClass() == AffineCoordinate.class) {
      return false;
    }

    // A projective point with Z = 0 is neutral, whatever its X and Y.
    return ((ProjectiveCoordinate) q).scale.isZero();
  }

  /**
   * Computes a point on this EC with the given x-coordinate.
   * 
   * @param x
   *          a field element
   * @return the point, or {@code null} if there is none
   */
  @Override
  public ECPoint getPoint(FieldElement x) {
    BinaryFieldElement y = (BinaryFieldElement) recoverY(x);
    if (y == null) {
      return null;
    }
    return new ECPoint(this, toCoordinate(x, y), false);
  }

  @Override
  public ECPoint getPoint(FieldElement x, int yBit) {
    FieldElement y = recoverY(x, yBit);
    if (y == null) {
      return null;
    }
    return new ECPoint(this, toCoordinate(x, y), false);
  }

  FieldElement recoverY(FieldElement x) {
    // yBit 0 picks one of the two roots that share this x.
    return recoverY(x, 0);
  }

  abstract FieldElement recoverY(FieldElement x, int yBit);

  abstract Coordinate toCoordinate(BigInteger x, BigInteger y);

  abstract Coordinate toCoordinate(FieldElement x, FieldElement y);

  @Override
  public ECPoint newPoint(FieldElement x, FieldElement y) {
    return new ECPoint(this, toCoordinate(x, y));
  }

  abstract PointCompressorDecompressor getCompressor();

  @Override
  public byte[] encodePoint(ECPoint point, PointEncoders method) {
    // Normalizing first hands both codecs a point with Z = 1.
    ECPoint q = point.scalePoint();
    if (method == PointEncoders.COMPRESSED) {
      // The volatile field is read once into a local. Concurrent first calls may each build a
      // codec, and the last write is the one kept.
      PointCompressorDecompressor comp = compressor;
      if (comp == null) {
        comp = getCompressor();
        compressor = comp;
      }

      return comp.encodePoint(q);
    }

    PointCodec coder = encoder;
    if (coder == null) {
      coder = new UncompressedPointCodec(this);
      encoder = coder;
    }

    return coder.encodePoint(q);
  }

  @Override
  public ECPoint decodePoint(final byte[] b) throws DecodingException {
    // The uncompressed tag is tested first, so a leading byte with both tag bits set decodes as
    // uncompressed.
    if ((b[0] & PointCodec.uncompressedTag) != 0) {
      // uncompressed form
      PointCodec c = encoder;
      if (c == null) {
        c = new UncompressedPointCodec(this);
        encoder = c;
      }
      return c.decodePoint(b);
    } else if ((b[0] & PointCodec.compressedTag) != 0) {
      PointCompressorDecompressor comp = compressor;
      if (comp == null) {
        comp = getCompressor();
        compressor = comp;
      }
      return comp.decodePoint(b);
    }

    throw new DecodingException("Invalidly encoded EC point!");
  }

  @Override
  public String toString() {
    return "E/" + getField() + " w. a=" + getCurveA() + ", b=" + getCurveB();
  }

  @Override
  public boolean equals(Object o) {
    if ((o == null) || !(o instanceof AbstractCurve)) {
      return false;
    }
    AbstractCurve ec2 = (AbstractCurve) o;

    // Order and base point are not compared, so two curves that differ only in those are equal.
    return ((getField().equals(ec2.getField())) && getCurveA().equals(ec2.getCurveA()) && getCurveB()
        .equals(ec2.getCurveB()));
  }

  @Override
  public int hashCode() {
    return (getField().hashCode() ^ (getCurveA().hashCode() << 24) ^ (getCurveB().hashCode() << 16));
  }

}
