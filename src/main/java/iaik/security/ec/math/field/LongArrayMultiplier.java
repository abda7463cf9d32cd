package iaik.security.ec.math.field;

/**
 * <p>
 * This is an interface for multiplying operands being represented as long
 * arrays.
 * </p>
 */
interface LongArrayMultiplier {

  /**
   * <p>
   * Multiplies the specified operands.
   * </p>
   */
  long[] multiply(long[] w1, int offset, long[] w2, int ws);

}
