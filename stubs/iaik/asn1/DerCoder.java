// Stand-in for the ASN.1 toolkit's DerCoder (the toolkit is not available here); the encoding
// itself is done by BouncyCastle.
package iaik.asn1;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.bouncycastle.asn1.ASN1Encoding;

/**
 * DER encoder.
 */
public final class DerCoder {

  private DerCoder() {
  }

  /**
   * @param obj the value to encode
   * @return its DER encoding
   */
  public static byte[] encode(final ASN1Object obj) {
    try {
      return obj.toPrimitive().getEncoded(ASN1Encoding.DER);
    } catch (final IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
