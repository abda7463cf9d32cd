// Stand-in for the ASN.1 toolkit's SEQUENCE (the toolkit is not available here).
package iaik.asn1;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

/**
 * An ASN.1 SEQUENCE.
 */
public class SEQUENCE extends ASN1Object {

  private final List<ASN1Object> components = new ArrayList<>();

  /**
   * Appends a component.
   *
   * @param component the component
   */
  public void addComponent(final ASN1Object component) {
    components.add(component);
  }

  @Override
  public ASN getAsnType() {
    return ASN.SEQUENCE;
  }

  @Override
  public Object getValue() {
    return components.toArray(new ASN1Object[0]);
  }

  @Override
  public int countComponents() {
    return components.size();
  }

  @Override
  public ASN1Object getComponentAt(final int index) {
    return components.get(index);
  }

  @Override
  ASN1Primitive toPrimitive() {
    final ASN1EncodableVector v = new ASN1EncodableVector();
    for (final ASN1Object c : components) {
      v.add(c.toPrimitive());
    }
    return new DERSequence(v);
  }
}
