// Stand-in for the ASN.1 toolkit's ASN1Object (the toolkit is not available here).
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * Base of all ASN.1 values.
 */
public abstract class ASN1Object {

  /**
   * @return the ASN.1 type of this value
   */
  public abstract ASN getAsnType();

  /**
   * @return the value: BigInteger, String, byte[] or the component list
   */
  public abstract Object getValue();

  /**
   * @return the number of components; 0 for primitive values
   */
  public int countComponents() {
    return 0;
  }

  /**
   * @param index the component index
   * @return the component at the given index
   */
  public ASN1Object getComponentAt(final int index) {
    throw new IndexOutOfBoundsException("no component " + index);
  }

  /** The BouncyCastle form, which DerCoder encodes. */
  abstract ASN1Primitive toPrimitive();
}
