// Stand-in for the ASN.1 toolkit's CON_SPEC (the toolkit is not available here).
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERTaggedObject;

/**
 * A context-specific [n] value, explicitly tagged.
 */
public class CON_SPEC extends ASN1Object {

  private final ASN type;
  private final ASN1Object value;
  private ASN implicitType;

  /**
   * Creates [tag] EXPLICIT value.
   *
   * @param tag the context tag number
   * @param value the tagged value
   */
  public CON_SPEC(final int tag, final ASN1Object value) {
    this.type = new ASN(tag, ASN.CONTEXT_SPECIFIC);
    this.value = value;
  }

  /**
   * Reads the tagged content as an implicitly tagged value of the given type. For an explicit
   * [n]{X} read as SEQUENCE, the content X becomes SEQUENCE{X}.
   *
   * @param type the type the content is read as
   */
  public void forceImplicitlyTagged(final ASN type) {
    this.implicitType = type;
  }

  @Override
  public ASN getAsnType() {
    return type;
  }

  @Override
  public Object getValue() {
    if (ASN.SEQUENCE.equals(implicitType)) {
      final SEQUENCE content = new SEQUENCE();
      content.addComponent(value);
      return content;
    }
    return value;
  }

  @Override
  ASN1Primitive toPrimitive() {
    return new DERTaggedObject(true, type.getTag(), value.toPrimitive());
  }
}
