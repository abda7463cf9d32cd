package iaik.security.ec.errorhandling;

/**
 * This exception indicates that a curve has invalid parameters.
 *
 */
public final class InvalidCurveException extends Exception {

  /**
   * Serialization UID.
   */
  private static final long serialVersionUID = -6150636155403837840L;

  /**
   * Constructs a new {@link InvalidCurveException} with a given message.
   * @param message description
   */
  public InvalidCurveException(final String message) {
    super(message);
  }

  /**
   * Constructor to set message and cause.
   * @param message description
   * @param cause cause
   */
  public InvalidCurveException(final String message, Throwable cause) {
    // This exception is checked, so curve construction must declare it. This variant wraps the
    // failure that led to rejecting the curve parameters.
    super(message, cause);
  }
}
