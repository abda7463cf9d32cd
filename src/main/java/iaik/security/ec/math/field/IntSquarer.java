package iaik.security.ec.math.field;

/**
 * Compute the square of the input int-vectors, computing each cross product only once.
 */
final class IntSquarer implements FieldUnaryOp {

  /**
   * Compute the square of the given input vector. The cross products <i>x<sub>i</sub>&middot;x<sub>j</sub></i> with
   * <i>i &lt; j</i> are summed first, then doubled and the squares <i>x<sub>i</sub><sup>2</sup></i> are added.
   * 
   * @param x the input vector.
   * @return the product of the given input vector times itself
   */
  @Override
  public int[] square(int[] x) {
    // Leading zero words are skipped, and the result has 2k words.
    int k = IntBinaryElement.effectiveLength(x);
    long carry;
    // Like for the "full" product, the result vector has two-times the original length
    int[] y = new int[k << 1];
    int high = 0;
    // The first pass sums x_i·x_j for i < j into y[i + j]. The last carry of each row goes to y[k
    // + i], one word above its last product.
    for (int i = 0; i < k - 1; i++) {
      long xi = x[i] & 0xffffffffL;
      carry = 0l;
      for (int j = i + 1; j < k; j++) {
        carry += (y[i + j] & 0xffffffffL) + xi * (x[j] & 0xffffffffL);
        y[i + j] = (int) carry;
        carry = carry >>> 0x20;
      }
      y[k + i] = (int) carry;
    }
    carry = 0l;
    // The second pass doubles y with a one-bit left shift and adds x_i² at y[2i]. For x = {3} the
    // result is y = {9, 0}.
    for (int i = 0; i < k; i++) {
      long xi = x[i] & 0xffffffffL;
      int idx = i << 1;
      // Bits shifted out of the previous word by the doubling
      int shiftedIn = high >>> 31;
      // low and high are read before their words are overwritten, so the shift carries the
      // original bits.
      int low = y[idx];
      // A square plus a 32-bit word plus a carry stays below 2^64, and >>> reads it as unsigned.
      carry += (xi * xi) + (((low << 1) | shiftedIn) & 0xffffffffL);
      y[idx] = (int) carry;
      carry = carry >>> 0x20;
      int lowTop = low >>> 31;
      high = y[idx + 1];
      carry += (((high << 1) | lowTop) & 0xffffffffL);
      y[idx + 1] = (int) carry;
      carry = carry >>> 0x20;
    }
    return y;
  }
}
