package iaik.security.ec.errorhandling;

/**
 * Exception indicating that there is no such basis available.
 *
 */
public final class NoSuchBasisException extends Exception {

  /**
   * Serialization UID.
   */
  private static final long serialVersionUID = -1432711745806309717L;

  /**
   * Customized constructor to provide description.
   * @param degree degree of the field for which there is no optimal normal basis
   */
  public NoSuchBasisException(final int degree) {
    // The message names only the degree. For example, degree 163 gives text ending in F_2^163.
    super("There is no optimal normal basis for the field F_2^" + degree);
  }
}
