package iaik.security.ec.math.field;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.common.PrecomputationData;
import iaik.utils.CryptoUtils;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * A binary polynomial, represented as a long-array with the least significant word first. Instances of this class are
 * <i>mutable</i> and most operations work in place.
 */
final class LongBinaryElement extends BitPolynomial implements BinaryElement {

  /**
   * Least significant word first. The array may be empty or carry zero high words, and isZero,
   * isOne and equals treat those forms as the same value.
   */
  private long[] words;

  /** Mask for the byte offset within a long word. */
  private static final int BYTE_INDEX_MASK = BitMasks.LOW_BIT_MASKS[3];

  /**
   * Create a new LongBinaryElement from the given bit vector in raw (i.e. big-endian) byte format.
   * 
   * @param x the source byte array
   */
  public LongBinaryElement(byte[] x) {
    this(fromBytes(x));
  }

  // Not-so-public API
  /**
   * Create a new LongBinaryElement from the given bit vector in raw long-array format, little-endian format. Use this
   * interface if you know the upper bound of the bitlength.
   * 
   * @param longs the source long array
   * @param bitSize the anticipated bitlength of the new instance (does not have to be exact)
   */
  LongBinaryElement(long[] longs, int bitSize) {
    // One word per full 64 bits plus one more, so an inexact bound still keeps the top bit:
    // bitSize 63 keeps 1 word, bitSize 64 keeps 2.
    int len = (bitSize >>> 6) + 1;
    this.words = truncateWords(longs, len);
  }

  /**
   * Create a new LongBinaryElement from the given raw long-array, little-endian format.
   * 
   * @param longs the source long-array
   */
  public LongBinaryElement(long[] longs) {
    this(longs, highestBit(longs));
  }

  /**
   * Create a new binary element from the absolute value of a BigInteger.
   * 
   * @param bigInt the source integer
   */
  public LongBinaryElement(BigInteger bigInt) {
    // Only the magnitude is kept, so -5 and 5 give the same element.
    if (bigInt.signum() < 0) {
      bigInt = bigInt.negate();
    }
    // One word more than the full words need: a bitLength of 64 gives 2 words, the upper one zero.
    int len = (bigInt.bitLength() >>> 6) + 1;
    this.words = new long[len];
    for (int idx = 0; idx < len; idx++) {
      // For a non-negative value longValue yields exactly the low 64 bits, and each shift brings
      // the next word down.
      this.words[idx] = bigInt.longValue();
      bigInt = bigInt.shiftRight(64);
    }
  }

  /**
   * Create a new LongBinaryElement representing the monomial of the given degree.
   * 
   * @param f the degree of the monomial
   */
  public LongBinaryElement(int f) {
    this.words = monomial(f);
  }

  /**
   * Create a new LongBinaryElement of the zero polynomial.
   */
  public LongBinaryElement() {
    // Zero is an empty array here, while zero() uses one zero word; equals treats the two as
    // equal.
    this.words = new long[0];
  }

  /**
   * Create a new long array with least-significant word first from the given byte array in raw, big-endian format. This method
   * is optimized for speed, not memory efficiency. That is, it will allocate at most 7 more bytes than necessary for a copy of
   * the given input.
   * 
   * @param bytes the input array
   * @return a copy of the array with least significant word first, padded to full words
   */
  private static long[] fromBytes(byte[] bytes) {
    // Null or empty input decodes to zero, as an empty word array.
    if (bytes == null || bytes.length == 0) {
      return new long[0];
    }
    // These are the bytes beyond whole words. For 10 input bytes, partial is 2 and there is one
    // full word, so len becomes 2 after padding.
    int partial = bytes.length & BYTE_INDEX_MASK;
    int len = bytes.length >>> 3;
    if (partial != 0) {
      byte[] temp = new byte[(++len) << 3];
      // Zero bytes go in front (8 - partial of them), so the big-endian value is unchanged and the
      // last input byte ends a word. For 10 bytes the copy starts at offset 6.
      System.arraycopy(bytes, 0, temp, 0x8 - partial, bytes.length);
      // "Overwrite" original array to remove reference to it
      bytes = temp;
    }
    long[] longs = new long[len];
    // The first eight bytes are the most significant, so words are filled from the top index down.
    int longIdx = len - 1;
    for (int idx = 0; idx < longs.length << 3;) {
      // Each group of eight bytes forms one word, with the first byte in the highest position.
      longs[longIdx--] = ((bytes[idx++] & byteMask) << 0x38) | ((bytes[idx++] & byteMask) << 0x30)
          | ((bytes[idx++] & byteMask) << 0x28) | ((bytes[idx++] & byteMask) << 0x20)
          | ((bytes[idx++] & byteMask) << 0x18) | ((bytes[idx++] & byteMask) << 0x10)
          | ((bytes[idx++] & byteMask) << 0x8) | (bytes[idx++] & byteMask);
    }
    return longs;
  }

  public int bitLength() {
    return highestBit(words);
  }

  public int bitLengthUpTo(int f) {
    return highestBitAtOrBelow(words, f);
  }

  /**
   * Flip the bit at the given offset (starting from the lowest order bit). This method is mutating this, i.e., this instance is
   * modified by this call.
   * 
   * @param f the offset of the bit to flip
   * @return the modified instance, for chaining
   */
  public LongBinaryElement setBit(int f) {
    // The returned array replaces words because it need not be the same array.
    this.words = toggleBit(words, f);
    return this;
  }

  /**
   * Shift this to the left by <code>k</code> bits, in place.
   * 
   * @param k the number of bits to shift
   * @return the modified instance
   */
  public LongBinaryElement shiftLeft(int k) {
    this.words = shiftLeftGrow(words, highestBit(words), k);
    return this;
  }

  /**
   * Shift this to the left by one bit, i.e. multiply it by <i>x</i>, saving the result in this instance.
   * 
   * @return the modified instance
   */
  public LongBinaryElement timesX() {
    return shiftLeft(1);
  }

  /**
   * Apply {@link BitPolynomial#shiftLeftBits(long[], int)} to the words of this instance, in place.
   * 
   * @param times the shift parameter
   * @return the modified instance
   */
  public LongBinaryElement shiftLeftBits(int times) {
    this.words = shiftLeftBits(words, times);
    return this;
  }

  /**
   * Perform a (unsigned) right-shift <code>k</code> times.
   * 
   * @param k the times to shift, where <code>k &ge; 0</code>
   * @return the modified instance
   */
  public LongBinaryElement shiftRight(int k) {
    this.words = shiftRight(words, k);
    return this;
  }

  /**
   * Shift this by one bit to the right. This method is mutating.
   * 
   * @return this instance shifted by one bit to the right
   */
  public LongBinaryElement shiftRightOne() {
    this.words = shiftRight(words, 1);
    return this;
  }

  /**
   * Compute the number of trailing zero bits of this element, limited to <code>k</code>. If this is empty or its lowest bit
   * is set, <code>0</code> is returned.
   * 
   * @param k the upper limit for the call, where <code>k &ge; 0</code>
   * @return the lowest set bit offset
   */
  public int lowestSetBit(int k) {
    // An empty or odd value has no trailing zeros, so 0 is returned before k is used.
    if (words.length == 0 || (words[0] & 1) != 0) {
      return 0;
    }
    // With the lowest bit clear and a limit of 1, the cap is already reached.
    if (k == 1) {
      return 1;
    }
    // Words 0 through k / 64 are scanned and every answer is capped at k. For k = 100, words[0] =
    // 0 and words[1] = 0x10, the result is min(64 + 4, 100) = 68.
    int limit = k >>> 6;
    int idx = 0;
    do {
      // words past the stored ones are zero
      long x = idx < words.length ? words[idx] : 0L;
      if (x != 0) {
        return Math.min(idx * 0x40 + Long.numberOfTrailingZeros(x), k);
      }
    } while ((++idx) <= limit);
    // Every scanned word was zero, so the count runs to the end of the last scanned word, then is
    // capped.
    return Math.min(idx * 0x40, k);
  }

  /**
   * Check if the bit at offset <code>k</code> is set. This is a convenience method wrapping {@link #getBit(int)}.
   * 
   * @param k the bit offset, where <code>k &ge; 0</code>
   * @return <code>true</code> if the bit at the offset is set; <code>false</code> otherwise
   * 
   * @see #getBit(int)
   */
  public boolean isBitSet(int k) {
    return getBit(k) != 0;
  }

  /**
   * Get the k-th bit of this. Hence these bit vectors are indexed similar to the bit strings of
   * {@link java.math.BigInteger}.
   * 
   * @param k the bit offset <code>k</code>, where <code>k &ge; 0</code>
   * @return <code>1</code> if bit <code>k</code> is set, <code>0</code> otherwise
   */
  public int getBit(int k) {
    if (words.length == 0) {
      return 0;
    }
    // The word index is k / 64 and the bit index is k mod 64. Offsets past the stored words read
    // as 0, so the array length never bounds the value.
    int idx = k >>> 6, bit = k & bitIndexMask;
    if (idx >= words.length) {
      return 0;
    }
    return (int) ((words[idx] >>> bit) & 1l);
  }

  /**
   * Create a new <code>LongBinaryElement</code> holding the monomial of the given degree.
   * 
   * @param x the degree
   * @return a new <code>LongBinaryElement</code>
   */
  public static LongBinaryElement fromInt(int x) {
    return new LongBinaryElement(x);
  }

  /**
   * Replace the words of this instance by the result of {@link BitPolynomial#truncateBits(long[], int)} for <code>n</code>.
   * 
   * @param n the parameter passed on, where <code>n &ge; 0</code>
   * @return the modified instance
   */
  public LongBinaryElement truncateBits(int n) {
    this.words = truncateBits(words, n);
    return this;
  }

  /**
   * Add the given raw long array to <i>this</i> instance.
   * 
   * @param y the input values
   * @return the modified instance
   */
  LongBinaryElement addWords(long[] y) {
    this.words = xorInto(words, y, true);
    return this;
  }

  /**
   * Add the elements <i>this</i> and <i>y</i>.
   * 
   * @param y the <code>LongBinaryElement</code> to add to this instance. This parameter is typed as {@code BinaryElement}, its
   *          contents are expected to be of <code>LongBinaryElement</code> datatype.
   * @param trim passed on to {@link BitPolynomial#xorInto(long[], long[], boolean)}
   * @return the recipient, to support method chaining
   */
  public LongBinaryElement addReduced(BinaryElement y, boolean trim) {
    this.words = xorInto(words, ((LongBinaryElement) y).words, trim);
    return this;
  }

  public LongBinaryElement add(BinaryElement y) {
    this.words = xorInto(words, ((LongBinaryElement) y).words, true);
    return this;
  }

  /**
   * Multiply the <code>LongBinaryElement</code> <i>this</i> by the given element.
   * 
   * @param k the factor
   * @return the modified instance
   */
  public LongBinaryElement multiply(BinaryElement k) {
    long[] y = ((LongBinaryElement) k).words;
    this.words = SparsePrecomputation.multiply(words, significantWords(words), y, highestBit(y));
    return this;
  }

  /**
   * Multiply the <code>LongBinaryElement</code> <i>this</i> by the given precomputed constant. The algorithm to employ will be
   * selected depending on the size of the saved constants.
   * 
   * @param data the precomputed constants
   * @return the modified <code>LongBinaryElement</code>
   */
  public LongBinaryElement multiplyPrecomputed(PrecomputationData data) {
    // The sparse layout is recognized only by its data size; any other size goes to the dense
    // multiplier.
    if (data.getDataSize() == SparsePrecomputation.dataSize()) {
      this.words = SparsePrecomputation.multiplyPrecomputed(words, significantWords(words), data);
    } else {
      this.words = DensePrecomputation.multiplyPrecomputed(words, significantWords(this.words), data);
    }
    return this;
  }

  public PrecomputationData precomputeReduction() {
    return DensePrecomputation.precompute(this.words);
  }

  public PrecomputationData precomputeMultiplication() {
    return SparsePrecomputation.precompute(words);
  }

  /**
   * Get a <code>LongBinaryElement</code> from one or more bit offsets. The input bit offsets must be sorted with the greatest
   * value first.
   * 
   * @param bits an array of bit offsets
   * @return the polynomial resulting from the given bit offsets, or zero if none are given
   */
  public static LongBinaryElement fromBitIndices(int[] bits) {
    if (bits == null || bits.length == 0) {
      return LongBinaryElement.zero();
    }
    // The first offset must be the largest because it alone sizes the array; a larger offset later
    // would index past the end. Offsets are ORed in, so a duplicate sets its bit once instead of
    // cancelling it.
    int deg = bits[0];
    long[] words = new long[(deg >>> 6) + 1];
    for (int bitIdx : bits) {
      int word = bitIdx >>> 6, bit = bitIdx & bitIndexMask;
      words[word] |= 1l << bit;
    }
    return new LongBinaryElement(words, deg);
  }

  /**
   * Compute the square of this element and save the result in this instance.
   * 
   * @return the modified recipient
   */
  public LongBinaryElement square() {
    this.words = BitPolynomial.square(words);
    return this;
  }

  /**
   * Create a new element from the result of {@link BitPolynomial#unsquare(long[], int, boolean)} applied to this.
   */
  public LongBinaryElement unsquare(boolean odd) {
    return new LongBinaryElement(unsquare(words, highestBit(words), odd));
  }

  public boolean isOne() {
    // High zero words may be present, so every word above the first must also be zero.
    boolean one = words.length > 0 && words[0] == 1L;
    if (one) {
      for (int idx = 1; idx < words.length; idx++) {
        if (words[idx] != 0L) {
          return false;
        }
      }
    }
    return one;
  }

  public boolean isZero() {
    // An empty array is zero.
    if (words.length == 0) {
      return true;
    }
    for (long l : words) {
      if (l != 0l) {
        return false;
      }
    }
    return true;
  }

  /**
   * Compute the Hamming weight, i.e. the population count of this element. This is the sum of {@link Long#bitCount(long)} of
   * all contained words.
   * 
   * @return the number of bits set to <code>1</code>
   */
  public int hammingWeight() {
    int hw = 0;
    for (long w : words) {
      hw += Long.bitCount(w);
    }
    return hw;
  }

  public static LongBinaryElement one() {
    return new LongBinaryElement(new long[] {
        1L
      });
  }

  public static LongBinaryElement zero() {
    // One zero word; it equals the empty array made by the no-argument constructor.
    return new LongBinaryElement(new long[1]);
  }

  /**
   * This is the internal array itself, so writes through it change this element.
   */
  long[] getWords() {
    return words;
  }

  /**
   * Set this elements internal storage to the given word array, little-endian. This method does no error checking.
   * 
   * @param newWords the new element storage to set
   */
  void setWords(long[] newWords) {
    // The array is kept by reference, so later changes by the caller show up in this element.
    this.words = newWords;
  }

  public BigInteger toBigInteger() {
    BigInteger bInt = Constants.BIG_0;
    // Horner's scheme from the highest word: each word is added, then the sum moves up 64 bits
    // unless that word was the lowest.
    for (int limb = words.length - 1; limb >= 0; limb--) {
      // Each word is split into 32-bit halves because BigInteger.valueOf of a long with its top
      // bit set is negative; the halves are always non-negative.
      long word = words[limb] & 0xFFFFFFFFl;
      long hi = words[limb] >>> 32 & 0xFFFFFFFFl;
      bInt = bInt.add(BigInteger.valueOf(hi).shiftLeft(32).add(BigInteger.valueOf(word)));
      if (limb != 0) {
        bInt = bInt.shiftLeft(64);
      }
    }
    return bInt;
  }

  /**
   * Write element to fixed-size big-endian byte array. The size of the underlying internal representation does not matter. If
   * <code>size</code> is smaller than the element itself, the <code>size</code> lowest bytes of this are stored.
   * 
   * @param size the size of the resulting byte array
   * @return a new byte array with fixed size containing at most <code>size</code> bytes of an element
   */
  public byte[] toBytes(int size) {
    // The array starts zero-filled, so bytes above the stored words stay 0.
    byte[] result = new byte[size];
    int word = 0;
    boolean done = false;
    while (!done) {
      // Fill up result byte by byte
      for (int idx = 0; idx < 8; idx++) {
        // Filling stops once the array is full or the words run out, so only the lowest size bytes
        // are kept. For size 3 and words[0] = 0x0102030405 the result is {0x03, 0x04, 0x05}.
        if ((word << 3) + idx >= size || word >= words.length) {
          done = true;
        } else {
          int offset = (idx << 3);
          result[size - 1 - (word << 3) - idx] = (byte) ((words[word] & (byteMask << offset)) >>> offset);
        }
      }
      ++word;
    }
    return result;
  }

  /**
   * Test the given polynomial for irreducibility: for each i up to half the degree, x<sup>2<sup>i</sup></sup> + x must be
   * coprime to it.
   */
  public static boolean isIrreducible(LongBinaryElement element) {
    // m is half the degree, rounded down.
    int degree = element.bitLength(), m = degree >>> 1;
    // A negative degree is rejected.
    if (degree < 0) {
      return false;
    }
    // On a copy, the leading term is toggled off and the highest remaining bit below the degree is
    // taken. reduce needs this value as its distance, and a result of zero or less rejects the
    // polynomial.
    int maxDist = element.copy().setBit(degree).bitLengthUpTo(degree - 1);
    if (maxDist <= 0) {
      return false;
    }
    LongBinaryElement h = new LongBinaryElement(1);
    // h starts at x and is squared and reduced once per round, so after round i it holds x^(2^i)
    // mod the element. Setting bit 1 on a copy adds x.
    for (int idx = 1; idx <= m; idx++) {
      h = PolynomialReduction.reduce(h.square(), element.getWords(), degree, maxDist);
      LongBinaryElement g = h.copy().setBit(1);
      // A common factor with x^(2^i) + x is a factor whose degree divides i, so the polynomial is
      // reducible.
      if (!g.gcd(element).isOne()) {
        return false;
      }
    }
    return true;
  }

  public LongBinaryElement gcd(LongBinaryElement g) {
    LongBinaryElement u, h, r;
    u = this.copy();
    h = g.copy();
    // Shift-and-add Euclid: the lower-degree operand is shifted up to the same degree and added,
    // which cancels the leading term. When u reaches zero, h holds the gcd.
    while (!u.isZero()) {
      int diff = u.bitLength() - h.bitLength();
      // The swap keeps u as the operand of higher degree before it is reduced.
      if (diff < 0) {
        r = u;
        u = h;
        h = r;
        diff = -diff;
      }
      r = h.copy().shiftLeft(diff);
      u = u.add(r);
    }
    return h;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || o.getClass() != LongBinaryElement.class) {
      return false;
    }
    LongBinaryElement that = (LongBinaryElement) o;
    // Arrays of equal length are compared word by word with CryptoUtils.equalsBlock.
    if (this.words.length == that.words.length) {
      return CryptoUtils.equalsBlock(this.words, that.words);
    }
    // Differing lengths may still be equal if the extra words are zero
    int minLen = Math.min(this.words.length, that.words.length);
    boolean result = CryptoUtils.equalsBlock(this.words, 0, that.words, 0, minLen);
    if (!result) {
      return false;
    }
    // Only the longer array has words left over, and they must all be zero.
    long[] longer = this.words.length > that.words.length ? this.words : that.words;
    int idx = minLen;
    while (result && idx < longer.length) {
      result &= longer[idx] == 0L;
      idx++;
    }
    return result;
  }

  @Override
  public int hashCode() {
    // high zero words are left out, as equals ignores them
    return Arrays.hashCode(Arrays.copyOf(words, (highestBit(words) >> 6) + 1));
  }

  public LongBinaryElement copy() {
    // The copy gets a fresh array, so changes to it never reach this element.
    long[] w = new long[words.length];
    System.arraycopy(words, 0, w, 0, w.length);
    return new LongBinaryElement(w);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(words.length << 3);
    for (int limb = words.length - 1; limb >= 0; limb--) {
      String hex = Long.toHexString(words[limb]);
      // Each word is padded to 16 hex digits, so leading zeros are kept and the string has 16
      // characters per word.
      for (int zero = hex.length(); zero < 8 << 1; zero++) {
        sb.append('0');
      }
      sb.append(hex);
    }
    return sb.toString();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy();
  }
}
