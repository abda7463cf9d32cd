package iaik.security.ec.math.curve;

import iaik.security.ec.common.PointEncoders;
import iaik.security.ec.errorhandling.DecodingException;

/**
 * Point encoder/decoder interface for converting an internal {@link ECPoint} to a
 * byte array representation and vice versa.
 *
 */
interface PointCodec {
  /**
   * Identifier for compressed encoding.
   */
  byte compressedTag = PointEncoders.COMPRESSED.getEncoding();

  /**
   * Identifier for uncompressed encoding.
   */
  byte uncompressedTag = PointEncoders.UNCOMPRESSED.getEncoding();

  /**
   * Encodes the point in the given representation format.
   *
   * @param point
   *            the point to encode
   * @return the point as bytes in the respecting representation format
   */
  byte[] encodePoint(final ECPoint point);

  /**
   * Decodes a point from a given byte array representation and returns a new
   * {@link ECPoint} instance.
   *
   * @param data
   *            the data to decode to a point
   * @return the point
   * @throws iaik.security.ec.errorhandling.DecodingException if data could not be decoded to an
   * EC point
   */
  ECPoint decodePoint(final byte[] data) throws DecodingException;
}
