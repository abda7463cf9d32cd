// Stand-in for the ASN.1 toolkit's INTEGER (the toolkit is not available here).
package iaik.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * An ASN.1 INTEGER; its value is a BigInteger.
 */
public class INTEGER extends ASN1Object {

  private final BigInteger value;

  /**
   * @param value the value
   */
  public INTEGER(final int value) {
    this(BigInteger.valueOf(value));
  }

  /**
   * @param value the value
   */
  public INTEGER(final BigInteger value) {
    this.value = value;
  }

  @Override
  public ASN getAsnType() {
    return ASN.INTEGER;
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  ASN1Primitive toPrimitive() {
    return new ASN1Integer(value);
  }
}
