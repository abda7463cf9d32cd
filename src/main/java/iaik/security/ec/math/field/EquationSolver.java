package iaik.security.ec.math.field;

/**
 * <p>
 * Solves the equation z<sup>2</sup> + z = a in a binary field.
 * </p>
 */
interface EquationSolver {

  /**
   * Solves z<sup>2</sup> + z = a for an a of trace 0.
   *
   * @param a the right-hand side, left unchanged
   * @return both roots, z and z + 1
   */
  BinaryFieldElement[] solve(BinaryFieldElement a);
}
