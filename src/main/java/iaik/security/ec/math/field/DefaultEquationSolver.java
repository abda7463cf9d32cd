package iaik.security.ec.math.field;

/**
 * <p>
 * Solves z<sup>2</sup> + z = a by the half-trace for odd m, and with an element
 * of trace 1 for even m (IEEE 1363, A.4.7).
 * </p>
 */
final class DefaultEquationSolver implements EquationSolver {

  private final BinaryField field;

  DefaultEquationSolver(final BinaryField field) {
    this.field = field;
  }

  /**
   * {@inheritDoc}
   */
  public BinaryFieldElement[] solve(final BinaryFieldElement a) {
    final int m = this.field.getM();
    BinaryFieldElement z;
    if ((m & 1) != 0) {
      // half-trace: a + a^4 + a^16 + ... + a^(4^((m-1)/2))
      z = a.clone();
      for (int i = 1; i <= (m - 1) >>> 1; i++) {
        z = z.square().square().add(a);
      }
    } else {
      final BinaryFieldElement tau = this.field.getTraceOneElement();
      z = this.field.getZero();
      BinaryFieldElement w = a.clone();
      for (int i = 1; i < m; i++) {
        z = z.square().add(w.clone().square().multiply(tau));
        w = w.square().add(a);
      }
    }
    return new BinaryFieldElement[] { z, z.clone().add(this.field.getOne()) };
  }
}
