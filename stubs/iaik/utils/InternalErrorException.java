// Stand-in for the utility toolkit's InternalErrorException (the toolkit is not available here).
package iaik.utils;

/**
 * Signals a state the code should never reach.
 */
public class InternalErrorException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  /**
   * @param message the detail message
   */
  public InternalErrorException(final String message) {
    super(message);
  }
}
