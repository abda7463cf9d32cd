package iaik.security.ec.math.field;

/**
 * This interface provides a set of operations on field elements. Note that this interface does not specify the
 * representation of field elements.
 */
interface ElementOperations<E extends FieldElement> {

  /**
   * Multiplies {@code e1} by {@code e2}.
   * 
   * @param e1 A field element to be multiplied.
   * @param e2 A field element to be multiplied.
   * @return The product of {@code e1} and {@code e2}.
   */
  FieldElement multiply(FieldElement e1, FieldElement e2);

  /**
   * Invert {@code e}.
   * 
   * @param e The field element to be inverted.
   * @return The inverse of {@code e}.
   */
  FieldElement invert(FieldElement e);

}
