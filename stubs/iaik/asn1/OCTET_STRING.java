// Stand-in for the ASN.1 toolkit's OCTET_STRING (the toolkit is not available here).
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

/**
 * An ASN.1 OCTET STRING.
 */
public class OCTET_STRING extends ASN1Object {

  private final byte[] value;

  /**
   * @param value the octets
   */
  public OCTET_STRING(final byte[] value) {
    this.value = value.clone();
  }

  @Override
  public ASN getAsnType() {
    return ASN.OCTET_STRING;
  }

  @Override
  public Object getValue() {
    return value.clone();
  }

  @Override
  ASN1Primitive toPrimitive() {
    return new DEROctetString(value);
  }
}
