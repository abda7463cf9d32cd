package iaik.security.ec.errorhandling;

import java.security.spec.InvalidParameterSpecException;

/**
 * This exception indicates that an EC curve parameter spec is invalid.
 *
 */
public final class InvalidCurveParameterSpecException extends InvalidParameterSpecException {

  /**
   * Serialization UID.
   */
  private static final long serialVersionUID = 8644107076404069957L;

  /**
   * Constructs a new {@link InvalidCurveParameterSpecException} with a given message.
   * @param message description
   */
  public InvalidCurveParameterSpecException(final String message) {
    // Extends the JCA InvalidParameterSpecException, so code catching that type also catches this
    // one.
    super(message);
  }

}
