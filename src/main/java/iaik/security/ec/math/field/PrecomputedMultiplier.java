package iaik.security.ec.math.field;

import iaik.security.ec.math.common.PrecomputationData;

/**
 * <p>
 * A {@link LongArrayMultiplier} that can multiply by an operand for which data
 * has been precomputed.
 * </p>
 */
interface PrecomputedMultiplier extends LongArrayMultiplier {

  /**
   * Precomputes data for the specified operand.
   */
  PrecomputationData precompute(long[] w1);

  /**
   * <p>
   * Multiplies the specified operand by the operand the data was precomputed
   * for.
   * </p>
   */
  long[] multiplyPrecomputed(long[] w1, int ws1, PrecomputationData c);

  int getWindowSize();

}
