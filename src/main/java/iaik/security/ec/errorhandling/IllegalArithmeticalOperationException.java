package iaik.security.ec.errorhandling;

/**
 * This exception indicates an illegal arithmetical operation.
 *
 */
public final class IllegalArithmeticalOperationException extends RuntimeException {

  /**
   * Serialization UID.
   */
  private static final long serialVersionUID = -6423959760247259273L;

  /**
   * Constructs a new {@link IllegalArithmeticalOperationException} with given message.
   * @param message description
   */
  public IllegalArithmeticalOperationException(final String message) {
    super(message);
  }

  /**
   * Constructs a new {@link IllegalArithmeticalOperationException} with given message
   * and cause.
   * @param message description
   * @param cause cause
   */
  public IllegalArithmeticalOperationException(final String message, final Throwable cause) {
    // This exception is unchecked, so arithmetic code can throw it without declaring it. This
    // variant keeps the underlying failure available through getCause.
    super(message, cause);
  }

}
