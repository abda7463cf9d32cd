package iaik.security.ec.math.field;

import iaik.security.ec.math.common.PrecomputationData;

import java.util.Arrays;

/**
 * <p>
 * A table of the multiples i(x)&middot;g of a binary polynomial g, for all
 * polynomials i(x) of degree below the window size w. Subclasses fill the table;
 * the multipliers read it w bits at a time.
 * </p>
 */
abstract class PowerTableBase {

  /**
   * The number of entries, 2<sup>w</sup>.
   */
  final int size;

  /**
   * The zero polynomial, entry 0 of every table.
   */
  final long[] identity = new long[0];

  PowerTableBase(final int w) {
    this.size = 1 << w;
  }

  /**
   * Fills pt with the multiples of g.
   *
   * @param g the polynomial
   * @param eLen the index of the highest set bit of g
   * @param pt the table to fill, of {@link #size} entries
   */
  abstract void fillTable(long[] g, int eLen, long[][] pt);

  /**
   * Builds the table for the given polynomial, which is left unchanged.
   *
   * @param g the polynomial
   * @param highBit the index of the highest set bit of g
   * @return the table, as precomputation data of g
   */
  PrecomputationData precompute(final long[] g, final int highBit) {
    final long[] copy = Arrays.copyOf(g, (highBit >> 6) + 1);
    final long[][] pt = new long[this.size][];
    fillTable(copy, highBit, pt);
    return new Table(pt, copy);
  }

  /**
   * The sum of two polynomials over GF(2), in a new array.
   */
  long[] multiply(final long[] a, final long[] b) {
    final long[] longer = a.length >= b.length ? a : b;
    final long[] shorter = a.length >= b.length ? b : a;
    final long[] sum = longer.clone();
    for (int i = 0; i < shorter.length; i++) {
      sum[i] ^= shorter[i];
    }
    return sum;
  }

  /**
   * a shifted left by n bits, in a new array; a is left unchanged.
   */
  long[] shiftLeftGrow(final long[] a, final int highBit, final int n) {
    return BitPolynomial.shiftLeftGrow(a.clone(), highBit, n);
  }

  /**
   * A filled table and the polynomial it was built for.
   */
  private static final class Table implements PrecomputationData {

    private final long[][] table;

    private final long[] original;

    Table(final long[][] table, final long[] original) {
      this.table = table;
      this.original = original;
    }

    public int getDataSize() {
      return this.table.length;
    }

    public Object getData() {
      return this.table;
    }

    public Object getOriginalValue() {
      return this.original;
    }
  }
}
