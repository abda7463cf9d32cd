package iaik.security.ec.errorhandling;

/**
 * Exception while decoding EC curves or points.
 *
 */
public final class DecodingException extends Exception {

  /**
   * Serialization UID.
   */
  private static final long serialVersionUID = 2919824607011108385L;

  /**
   * Customized constructor to initialize the message.
   * @param message description
   */
  public DecodingException(final String message) {
    super(message);
  }

  /**
   * Customized constructor to initialize the message.
   * @param message description
   * @param cause nested cause
   */
  public DecodingException(final String message, final Throwable cause) {
    // Keeps the failure that stopped decoding as the cause, so callers can inspect it through
    // getCause.
    super(message, cause);
  }

}
