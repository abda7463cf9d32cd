// Stand-in for the ASN.1 toolkit's CodingException (the toolkit is not available here).
package iaik.asn1;

/**
 * Signals an ASN.1 value of the wrong shape.
 */
public class CodingException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * @param message the detail message
   */
  public CodingException(final String message) {
    super(message);
  }
}
