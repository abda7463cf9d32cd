package iaik.security.ec.math.curve;

/**
 * Point encoder supporting compressed point encoding.
 */
public interface PointCompressorDecompressor extends PointCodec {

} // interface PointCompressorDecompressor
