// Stand-in for the ASN.1 toolkit's ASN type class (the toolkit is not available here).
package iaik.asn1;

/**
 * An ASN.1 type: tag class and tag number.
 */
public final class ASN {

  /** Tag class of universal types. */
  public static final int UNIVERSAL = 0x00;
  /** Tag class of context-specific types. */
  public static final int CONTEXT_SPECIFIC = 0x80;

  /** Universal types used by the library. */
  public static final ASN INTEGER = new ASN(2, UNIVERSAL);
  public static final ASN OCTET_STRING = new ASN(4, UNIVERSAL);
  public static final ASN ObjectID = new ASN(6, UNIVERSAL);
  public static final ASN SEQUENCE = new ASN(16, UNIVERSAL);

  private final int tag;
  private final int tagClass;

  /**
   * Creates a type from tag number and tag class.
   *
   * @param tag the tag number
   * @param tagClass the tag class
   */
  public ASN(final int tag, final int tagClass) {
    this.tag = tag;
    this.tagClass = tagClass;
  }

  /**
   * @return the tag number
   */
  public int getTag() {
    return tag;
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof ASN && ((ASN) obj).tag == tag && ((ASN) obj).tagClass == tagClass;
  }

  @Override
  public int hashCode() {
    return tag ^ tagClass;
  }
}
