// Stand-in for the ASN.1 toolkit's ObjectID (the toolkit is not available here).
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * An ASN.1 OBJECT IDENTIFIER.
 */
public class ObjectID extends ASN1Object {

  private final String id;

  /**
   * @param id the dotted form, e.g. "1.3.132.1.17.0"
   */
  public ObjectID(final String id) {
    this.id = id;
  }

  /**
   * @return the dotted form
   */
  public String getID() {
    return id;
  }

  @Override
  public ASN getAsnType() {
    return ASN.ObjectID;
  }

  @Override
  public Object getValue() {
    return id;
  }

  @Override
  ASN1Primitive toPrimitive() {
    return new ASN1ObjectIdentifier(id);
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof ObjectID && ((ObjectID) obj).id.equals(id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return id;
  }
}
