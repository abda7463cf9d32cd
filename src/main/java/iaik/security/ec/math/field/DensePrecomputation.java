package iaik.security.ec.math.field;

import iaik.security.ec.math.common.PrecomputationData;

/**
 * <p>
 * Multiplication of binary polynomials with the large table of
 * {@link BitPolynomial#primaryStrategy}; the multiplication by a table and the
 * inversion are those of {@link SparsePrecomputation}.
 * </p>
 */
final class DensePrecomputation extends SparsePrecomputation {

  DensePrecomputation(final BinaryField field) {
    super(field);
  }

  /**
   * Precomputes the table of the specified operand.
   */
  static PrecomputationData precompute(final long[] b) {
    return BitPolynomial.primaryStrategy.precompute(b, BitPolynomial.highestBit(b));
  }
}
