// Stand-in for the table-based equation solver of the separately shipped addon, which this
// library does not include; BinaryField reaches it only when the addon is available, never here.
package iaik.security.ec.math.field;

import iaik.security.ec.errorhandling.AddonNotAvailableException;

/**
 * Stand-in for the addon's table-based solver of z^2 + z = a.
 */
final class TableEquationSolver {

  private TableEquationSolver() {
  }

  static long[][][] precompute(final int degree) {
    throw new AddonNotAvailableException("TableEquationSolver");
  }

  static EquationSolver create(final BinaryField field, final long[][] table0, final long[][] table1) {
    throw new AddonNotAvailableException("TableEquationSolver");
  }
}
