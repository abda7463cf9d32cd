package iaik.security.ec.errorhandling;

/**
 * Exception indicating that an ECCelerate functionality
 * is not available because no addon is available.
 *
 */
public final class AddonNotAvailableException extends RuntimeException {

  /**
   * Serialization UID.
   */
  private static final long serialVersionUID = -961252632659865665L;

  /**
   * Customized constructor to set a fitting error message.
   * @param message description
   */
  public AddonNotAvailableException(final String message) {
    // A null message becomes an empty suffix, so the text never ends with the word null.
    super("The IAIK ECCelerate Addon was not found: " + (message != null ? message : ""));
  }

}
