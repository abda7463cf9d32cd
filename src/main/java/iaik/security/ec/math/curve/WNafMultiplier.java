package iaik.security.ec.math.curve;

import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.provider.ECCelerate;

import java.math.BigInteger;

/**
 * Scalar multiplier implementation based on <i>window NAF</i> representation.
 */
final class WNafMultiplier extends PrecomputedMultiplier {

  /**
   * Chosen once at class load from the optimization level. The constructor flag picks the low or
   * high width.
   */
  private static int lowWindowWidth;

  private static int highWindowWidth;

  static {
    switch (ECCelerate.getOptimizationLevel()) {
    case LIMITED_MEMORY:
      lowWindowWidth = 2;
      highWindowWidth = 3;
      break;
    case MEMORY:
      lowWindowWidth = 3;
      highWindowWidth = 4;
      break;
    case SPEED:
      lowWindowWidth = 5;
      highWindowWidth = 8;
      break;
    case IMPROVED_SPEED:
      lowWindowWidth = 5;
      highWindowWidth = 9;
      break;
    case FULL_SPEED:
      lowWindowWidth = 6;
      highWindowWidth = 11;
      break;
    default:
      lowWindowWidth = 4;
      highWindowWidth = 7;
      break;
    }
  }

  /** The elliptic curve that this algorithm works on. */
  final EllipticCurve curve;

  /** Indicates whether scaled or affine scalar multiplication method is used. */
  private final boolean scaled;

  /** The window width used. */
  int windowWidth;

  /** The size of the precomputation table. */
  private int tableSize;

  /**
   * Initialize this multiplier with the given elliptic curve and the high or low default window
   * width.
   */
  public WNafMultiplier(EllipticCurve curve, boolean high) {
    // The default constructors always build scaled tables.
    this(curve, high ? highWindowWidth : lowWindowWidth, true);
  }

  public WNafMultiplier(EllipticCurve curve, int windowWidth, boolean scaled) {
    this.curve = curve;
    setWindowWidth(windowWidth);
    this.scaled = scaled;
  }

  /**
   * Sets the precomputation window width. {@code 2^{windowWidth - 2}} precomputed points are needed
   * for each point to multiply by a scalar.
   * 
   * @param windowWidth
   *          the precomputation window width, must be greater than 1
   * @pre windowWidth > 1
   */
  public void setWindowWidth(int windowWidth) {
    if (windowWidth < 2) {
      throw new IllegalArgumentException("w is too small!");
    }
    // The field starts at 0 and any accepted width is at least 2, so the first call always sets
    // the table size.
    if (windowWidth != this.windowWidth) {
      this.windowWidth = windowWidth;
      // One entry per odd multiple up to 2^(w-1) - 1. For example, w = 4 gives 4 entries: P, 3P,
      // 5P, 7P.
      tableSize = (windowWidth > 1) ? (1 << (windowWidth - 2)) : 0;
    }
  }

  /**
   * The precomputation window width.
   * 
   * @return the width
   */
  public int getWindowWidth() {
    return windowWidth;
  }

  @Override
  public ECPoint multiplyPrecomputed(PrecomputationData precompData, BigInteger k) {
    PrecomputedTable table = (PrecomputedTable) precompData;
    // Uses the table's own width, so the digits still match the table if setWindowWidth ran after
    // precomputation.
    int[][] nafs = computeWnaf(k, table.windowWidth);
    int[] wNaf = nafs[1];
    int t = nafs[0][0];
    ECPoint result = curve.getNeutralPoint();
    ECPoint[] points = table.getPoints();
    // Left to right: double once per digit, then add or subtract the odd multiple |d|*P at index
    // (|d| - 1)/2. For example, d = 5 adds points[2] and d = -3 subtracts points[1]. k = 0 yields
    // no digits and returns the neutral point.
    for (int i = t - 1; i >= 0; --i) {
      result = result.doublePoint();

      if (wNaf[i] > 0) {
        result = result.mixedAddPoint(points[(wNaf[i] - 1) >> 1]);
      } else if (wNaf[i] < 0) {
        result = result.mixedSubtractPoint(points[(-wNaf[i] - 1) >> 1]);
      }
    }

    return result;
  }

  /**
   * Returns the precomputation table for this multiplier.
   */
  PrecomputedTable getPrecomputation() {
    return (PrecomputedTable) super.getPrecomputationData();
  }

  /**
   * Create a precomputation table for the the given point.
   * 
   * @param p
   *          an EC point
   * @return a new precomputation table for {@code p}
   */
  PrecomputedTable newPrecomputation(ECPoint p) {
    return new PrecomputedTable(p, tableSize, windowWidth, scaled);
  }

  /**
   * Calculate the width-w non-adjacent form (w-NAF) of the specified positive integer.
   * 
   * @param k
   *          an positive integer
   * @param w
   *          the width of the windows, {@code w}
   * @return an array whose element {@code [0][0]} contains the NAF's size and whose element
   *         {@code [1]} contains the NAF digits of {@code k}
   */
  public static int[][] computeWnaf(BigInteger k, final int w) {
    // One slot more than the bit length, since the w-NAF can be one digit longer. For example, 7
    // with w = 3 becomes -1 + 8 (digits -1, 0, 0, 1).
    int[] ws = new int[k.bitLength() + 1];
    int bitPos = k.getLowestSetBit();
    final int window = 1 << w, halfWindow = 1 << (w - 1);

    int digit;
    int pos = 0;
    while (bitPos >= 0) {
      if (bitPos == 0) {
        // intValue keeps only the low 32 bits and may be negative even for positive k. The next
        // line folds the remainder into [0, window), which is valid because window divides 2^32.
        digit = k.intValue() % window;
        digit = (digit + window) % window; // ensures 0 <= digit < window
        // Digits lie in [-2^(w-1), 2^(w-1)) and are odd, because k is odd when bitPos is 0.
        if (digit >= halfWindow) {
          digit -= window;
        }
        // After the subtraction k is divisible by 2^w, so at least w-1 zero digits follow. For k =
        // 7, w = 3: digit -1, k becomes 8, lowest set bit 3.
        k = k.subtract(BigInteger.valueOf(digit));
        bitPos = k.getLowestSetBit();
        // ^ subtracting zeros the bitPos lower bits -> finds next set bit
        ws[pos] = digit;
        // Counts the final digit before leaving.
        if (bitPos < 0) {
          pos++;
          break;
        }
      }
      // Skips a run of zero digits, which stay 0 in ws.
      k = k.shiftRight(bitPos);
      pos += bitPos;
      bitPos = 0;
    }

    // pos is the number of digits the caller iterates over.
    return new int[][] { new int[] { pos }, ws };
  }

  @Override
  PrecomputationData createPrecomputationData(ECPoint p) {
    return newPrecomputation(p);
  }

  @Override
  PrecomputationData getPrecomputationData() {
    return getPrecomputation();
  }

  /**
   * Precomputation table for scalar multiplication.
   */
  final class PrecomputedTable implements PrecomputationData {
    /** The table size. */
    private final int tableSize;

    /** The window width for w-NAF. */
    final int windowWidth;

    /** The precomputed table. */
    final ECPoint[] points;

    /**
     * Precompute the table for the given point.
     * 
     * @param p
     *          the base point
     * @param tableSize
     *          the number of points in the table
     * @param windowWidth
     *          the window width for NAF
     * @param scaled
     *          whether the table points are scaled
     */
    public PrecomputedTable(ECPoint p, int tableSize, final int windowWidth, boolean scaled) {
      this.tableSize = tableSize;
      this.windowWidth = windowWidth;
      ECPoint[] table = computeTable(p);

      // normalize the table points
      points = scaled ? curve.scalePoints(table) : table;
    }

    /**
     * Compute the point table for point {@code p} in NAF representation.
     * 
     * @param p
     *          the base of the table
     * @return array with w-NAF precomputed points
     */
    private ECPoint[] computeTable(ECPoint p) {
      final int size = tableSize;
      final ECPoint[] table = new ECPoint[size];

      // table[i] holds (2i+1)P. Entries are cloned before adding because point addition updates
      // the receiving point, as BinaryAffineCurve.addPoint does.
      table[0] = p.clone(); // 1P
      ECPoint res2P = p.clone().doublePoint(); // 2P

      // Above width 5, 2P is scaled once so every later step can use mixed addition. Narrower
      // tables use full projective addition.
      if (windowWidth > 5) {
        // scale 2P once and add it repeatedly using mixed addition
        res2P = res2P.scalePoint();
        for (int i = 1; i < size; i++) {
          table[i] = table[i - 1].clone().mixedAddPoint(res2P);
        }
      } else {
        // stay in projective coordinates
        for (int i = 1; i < size; i++) {
          table[i] = table[i - 1].clone().addPoint(res2P);
        }
      }

      return table;
    }

    public int getWindowWidth() {
      return windowWidth;
    }

    public ECPoint[] getPoints() {
      return points;
    }

    public ECPoint getBase() {
      return points[0];
    }

    @Override
    public int getDataSize() {
      return tableSize;
    }

    @Override
    public Object getOriginalValue() {
      return getBase();
    }

    @Override
    public Object getData() {
      return getPoints();
    }

  }// PrecomputedTable

}
