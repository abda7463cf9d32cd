/*
 * Encodes a point compactly as one tag byte followed by the bytes of its x coordinate.
 */
package iaik.security.ec.math.curve;

/**
 * Point encoding in compressed format.
 *
 */
final class CompressedEncoder extends PointDecompressor {
    CompressedEncoder(PrimeCurve curve) {
        super(curve);
    }

    public byte[] encodePoint(ECPoint point) {
        Coordinate c = point.scalePoint().clone().coordinate;
        byte[] encXPoint = c.getX().toByteArray();
        byte[] encPoint = new byte[1 + encXPoint.length];
        System.arraycopy(encXPoint, 0, encPoint, 1, encXPoint.length);
        encPoint[0] = compressedTag;
        // XOR-ing the low bit of y into the tag keeps just enough to choose between the two y
        // values that share this x.
        encPoint[0] ^= c.getY().getBit(0);
        return encPoint;
    }
}
