package iaik.security.ec.math.field;

/**
 * This interface provides a set of operations on field elements. Note that this interface does not specify the
 * representation of field elements.
 */
interface ElementOperations<E extends FieldElement> {

  /**
   * Divides {@code e1} by {@code e2}.
   * 
   * @param e1 The dividend.
   * @param e2 The divisor.
   * @return The quotient of {@code e1} and {@code e2}.
   */
  E divide(E e1, E e2);

  /**
   * Invert {@code e}.
   * 
   * @param e The field element to be inverted.
   * @return The inverse of {@code e}.
   */
  E invert(E e);

}
