package iaik.security.ec.math.field;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * A multi-word value represented as a vector of int, least significant word first. Instances are mutable.
 */
final class IntBinaryElement implements BinaryElement, Comparable {

  /**
   * Least significant word first. Constructors and setWords keep the caller's array by reference,
   * and it may have zero high words.
   */
  private int[] words;

  /** Mask for the byte offset within an int word. */
  private static final int BYTE_IN_WORD_MASK = BitMasks.LOW_BIT_MASKS[2];
  /** Mask for the bit offset within an int word. */
  private static final int BIT_INDEX_MASK = BitMasks.LOW_BIT_MASKS[5];
  /** Mask for the lowest byte. */
  private static final int BYTE_MASK = BitMasks.LOW_BIT_MASKS[8];

  /**
   * The used multiplication algorithm
   */
  static final FieldBinaryOp MULTIPLIER = new SchoolbookMultiplier();
  /**
   * The used squaring algorithm
   */
  static final FieldUnaryOp REDUCER = new IntArraySquarer();

  /**
   * Create a new IntBinaryElement of the value zero.
   */
  public IntBinaryElement() {
    this(new int[1]);
  }

  /**
   * Create a new IntBinaryElement from the given bit vector in raw integer-array format.
   * 
   * @param words the source integer array
   */
  public IntBinaryElement(int[] words) {
    // The array itself is stored, not a copy.
    this.words = words;
  }

  /**
   * Create a new IntBinaryElement with only the bit at offset <i>k</i> set. For negative <i>k</i> the value is zero.
   * 
   * @param k the offset of the bit to set
   */
  public IntBinaryElement(int k) {
    this.words = oneBitVector(k);
  }

  /**
   * Create a new element from a BigInteger, using the low bytes of its two's complement byte array representation.
   * 
   * @param bigInt the source integer
   */
  public IntBinaryElement(BigInteger bigInt) {
    // One word more than the bit length needs. toByteArray gives two's complement, so a negative
    // value contributes the low bytes of that form. For 2^32 the bit length is 33, giving 2 words,
    // {0, 1}.
    int len = (bigInt.bitLength() >>> 5) + 1;
    this.words = new int[len];
    byte[] data = bigInt.toByteArray();
    int offset = 0, dataOffset = data.length - 1;
    for (int idx = 0; idx < len; idx++) {
      // Each word takes the next four bytes from the end, lowest byte first. Once the bytes run
      // out, the remaining words stay zero.
      offset = 0;
      for (int j = 0; j < 4 && dataOffset >= 0; j++) {
        words[idx] |= (data[dataOffset--] & BYTE_MASK) << offset;
        offset += 8;
      }
    }
  }

  /**
   * @param x the byte array
   */
  public IntBinaryElement(byte[] x) {
    this(fromBytes(x));
  }

  /**
   * Decode the given bit vector in raw (i.e. big-endian) byte format.
   * 
   * @param bytes the source byte array
   * @return the input decoded as a binary polynomial, one word as array element
   */
  private static int[] fromBytes(byte[] bytes) {
    if (bytes == null || bytes.length == 0) {
      // Null or empty input decodes to one zero word.
      return new int[1];
    }
    // First, pad bytes to multi words

    int r = bytes.length & BYTE_IN_WORD_MASK;
    int len = bytes.length >>> 2;
    if (r != 0) {
      byte[] temp = new byte[(++len) << 2];
      System.arraycopy(bytes, 0, temp, 0x4 - r, bytes.length);
      // "Overwrite" original array to remove reference to it
      bytes = temp;
    }
    int[] result = new int[len];

    int idx = 0, check = result.length - 1;
    // The first four bytes are the most significant and go to the highest index.
    while (idx < (result.length << 2)) {
      result[check--] = ((bytes[idx++] & BYTE_MASK) << 0x18) | ((bytes[idx++] & BYTE_MASK) << 0x10)
          | ((bytes[idx++] & BYTE_MASK) << 0x8) | (bytes[idx++] & BYTE_MASK);
    }

    return result;
  }

  /**
   * Trim this element to the given word size. If the given value is greater or equal to the current word size, nothing will be
   * done.
   * 
   * @param n the new word size
   */
  IntBinaryElement trim(int n) {
    // High words are dropped, so an n below the used length cuts off the upper part of the value.
    if (words.length > n) {
      int[] temp = words;
      words = new int[n];
      System.arraycopy(temp, 0, words, 0, words.length);
    }
    return this;
  }

  /**
   * Trim this element to its used words, dropping leading zero words.
   * 
   * @return the modified element
   */
  IntBinaryElement trim() {
    // An all-zero element trims to an empty array.
    return trim(effectiveLength(this.words));
  }

  /**
   * Compute the length of the used words in the given array, i.e. the index of the highest non-zero word plus one.
   * 
   * @param w the array to inspect
   * @return the number of used words, <i>0</i> if all words are zero
   */
  static int effectiveLength(int[] w) {
    int len = w.length - 1;
    while (len >= 0 && w[len] == 0) {
      len--;
    }
    return len + 1;
  }

  /**
   * Create a new element consisting of mostly zeroes and the given <i>k</i> for the bit offset <i>x<sup>k</sup></i>.
   * 
   * @param k the bit offset
   * @return a new element with a set bit at the offset <i>{@code k}</i>
   */
  static int[] oneBitVector(int k) {
    if (k < 0) {
      return new int[1];
    }
    int len = (k >>> 5) + 1;
    int[] r = new int[len];
    // Only the top word holds the bit: k = 33 gives 2 words, {0, 2}.
    r[len - 1] = 1 << (k & BIT_INDEX_MASK);
    return r;
  }

  public IntBinaryElement add(BinaryElement x) {
    return addWords(((IntBinaryElement) x).words);
  }

  /**
   * Add <i>s</i> to this instance, with carry. The result has the length of the larger input, plus one word if a carry remains.
   * 
   * @param s the vector to add
   * @return this + <i>s</i>
   */
  IntBinaryElement addWords(int[] s) {
    // Watch out at parallelization: THIS is the result of the addition; that may
    // overwrite one input array
    int[] big, result;
    long carry = 0;
    int limit = s.length, ourLength = this.words.length;
    // This is integer addition with carry, not XOR. If s is longer, words first grow to its length
    // and the sum goes into the new array.
    if (limit > ourLength) {
      big = s;
      result = this.words;
      this.words = new int[limit];
      System.arraycopy(result, 0, this.words, 0, ourLength);
      for (int idx = 0; idx < limit; idx++) {
        this.words[idx] = (int) (carry += (this.words[idx] & 0xffffffffL) + (big[idx] & 0xffffffffL));
        carry >>>= 0x20;
      }
    } else {
      big = this.words;
      result = s;
      // Otherwise the sum is written over this array in place, and s is only read.
      for (int idx = 0; idx < limit; idx++) {
        this.words[idx] = (int) (carry += (result[idx] & 0xffffffffL) + (big[idx] & 0xffffffffL));
        carry >>>= 0x20;
      }
      // Above the length of s only a pending carry changes anything, so the loop stops as soon as
      // the carry is zero.
      for (int idx = limit; carry != 0 && idx < ourLength; idx++) {
        this.words[idx] = (int) (carry += (big[idx] & 0xffffffffL));
        carry >>>= 0x20;
      }
    }
    // Resize output to handle carry
    if (carry != 0) {
      int len = this.words.length;
      result = this.words;
      this.words = new int[len + 1];
      System.arraycopy(result, 0, this.words, 0, len);
      this.words[len] = (int) carry;
    }
    return this;
  }

  public IntBinaryElement subtract(BinaryElement x) {
    int[] sub = ((IntBinaryElement) x).words;
    long borrow = 0l;
    int limit = Math.min(this.words.length, sub.length);
    for (int idx = 0; idx < limit; idx++) {
      // This is a signed 64-bit difference, and a negative result leaves a borrow of -1 for the
      // next word. Only the first min(length) words of x are subtracted.
      borrow += (this.words[idx] & 0xffffffffL) - (sub[idx] & 0xffffffffL);
      this.words[idx] = (int) borrow;
      borrow = borrow < 0 ? -1l : 0l;
    }
    int idx = limit;
    // The borrow runs upward through this. A borrow still left past the top word is dropped, so
    // the result wraps within this length. For example, {0, 1} - {1} gives {0xffffffff, 0}.
    while (borrow != 0 && idx < this.words.length) {
      borrow += this.words[idx] & 0xffffffffL;
      this.words[idx] = (int) borrow;
      borrow = borrow < 0 ? -1l : 0l;
      idx++;
    }
    return this;
  }

  public IntBinaryElement multiply(BinaryElement x) {
    IntBinaryElement n = (IntBinaryElement) x;
    this.words = MULTIPLIER.multiply(this.words, n.words);
    return this;
  }

  /**
   * @return the words
   */
  int[] getWords() {
    return words;
  }

  /**
   * @param words the new words to set
   * @return the modified recipient element
   */
  IntBinaryElement setWords(int[] words) {
    this.words = words;
    return this;
  }

  /**
   * @return the used number of words
   */
  int wordCount() {
    return this.words.length;
  }

  public boolean isOne() {
    boolean one = words.length > 0 && words[0] == 1;
    if (one) {
      for (int idx = words.length - 1; idx > 0; idx--) {
        if (words[idx] != 0) {
          return false;
        }
      }
    }
    return one;
  }

  public boolean isZero() {
    for (int w : words) {
      if (w != 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * @return a <code>IntBinaryElement</code> with a value of <code>1</code>
   */
  public static IntBinaryElement one() {
    return new IntBinaryElement(new int[] {
        1
      });
  }

  /**
   * @return a <code>IntBinaryElement</code> with a value of <code>0</code>
   */
  public static IntBinaryElement zero() {
    return new IntBinaryElement(new int[1]);
  }

  public IntBinaryElement reduce() {
    // The array REDUCER returns for the current words replaces them.
    words = REDUCER.square(words);
    return this;
  }

  /**
   * Compute the offset of the highest set bit among the first <i>length</i> words of the given integer array.
   * 
   * @param x the input
   * @param length the number of words to consider
   * @return the <i>0</i>-based offset of the highest set bit of <i>x</i>, or <i>-1</i> if there is none
   */
  static int bitLengthUpTo(int[] x, int length) {
    // The scan runs from the highest considered word down. cnt starts at -1 so that a word's bit
    // count becomes a 0-based offset. {0, 0x10} gives 32 + 4 = 36, and no set bit gives -1.
    int word = Math.min(length, x.length);
    int cnt = -1;
    while (word > 0) {
      word--;
      if (x[word] != 0) {
        cnt += Integer.SIZE - Integer.numberOfLeadingZeros(x[word]);
        break;
      }
    }
    return (word << 5) + cnt;
  }

  public int degree() {
    return bitLengthUpTo(words, words.length);
  }

  public boolean isBitSet(int k) {
    return getBit(k) != 0;
  }

  public int getBit(int k) {
    int idx = k >>> 5, bit = k & (BIT_INDEX_MASK);
    if (idx >= words.length) {
      return 0;
    }
    return (words[idx] >>> bit) & 1;
  }

  /**
   * Shift this element by k &ge; 0 bits to the left. This method is mutating, i.e. the state of this field is changed so that
   * <i>this<sup>next</sup> = this<sup>current</sup> &times; x<sup>k</sup></i>. The word array is grown as needed.
   * 
   * @param k the bit offset to shift left, where <i>k &ge; 0</i>
   * @return the modified element
   */
  public IntBinaryElement shiftLeft(int k) {
    // + binds before >>>, so this is (k + degree) / 32 + 1 words, enough for the new top bit.
    // Degree 30 with k = 3 gives 2 words, and zero (degree -1) still gets one word.
    int newLen = (k + degree() >>> 5) + 1;
    // The array grows before the shift because shiftLeftBits never extends it and would drop bits
    // shifted past the end.
    if (newLen > this.words.length) {
      int[] shiftedI = this.words;
      this.words = new int[newLen];
      System.arraycopy(shiftedI, 0, this.words, 0, shiftedI.length);
    }
    this.words = shiftLeftBits(this.words, k);
    return this;
  }

  /**
   * Multiply <i>this</i> by <i>x</i>. This method is mutating.
   * 
   * @return <i>this&nbsp;&times;&nbsp;x</i>
   */
  public IntBinaryElement timesX() {
    return shiftLeft(1);
  }

  /**
   * Shift all words to the right by <i>k</i> bits. After invoking this method, <i>{@code this = this >>> k}</i> holds.
   * 
   * @param k the number of bits to shift to the right, where <i>k &ge; 0</i>
   * @return the modified element
   */
  public IntBinaryElement shiftRight(int k) {
    this.words = shiftRightBits(this.words, k);
    return this;
  }

  /**
   * Discard the <i>k</i> lowest words and store the result in a new instance.
   * 
   * @param k the number of words to discard
   * @return the resulting element
   */
  public IntBinaryElement shiftRightCopy(int k) {
    return new IntBinaryElement(dropLowWords(words, k));
  }

  /**
   * Flip the bit at the given index. If the index exceeds the word length, the word size is increased in size.
   * 
   * @param k the index of the bit to flip
   * @return the modified element
   */
  public IntBinaryElement flipBit(int k) {
    this.words = flipBitWords(this.words, k);
    return this;
  }

  /**
   * Flip the <i>k</i>-th bit in the given int array <i>s</i>. If the <i>k</i>-th bit exceeds the length of <i>s</i>, an array
   * of sufficient size will be created; otherwise <i>{@code s}</i> is modified in place. The returned value shall be used
   * instead of <i>{@code s}</i> in all subsequent operations.
   * 
   * @param s the array in which the bit shall be flipped
   * @param k the bit to toggle
   * @return the result of the &ldquo;toggle-bit-k&rdquo; operation
   */
  static int[] flipBitWords(int[] s, int k) {
    int idx = k >>> 5, bitInWord = k & (BIT_INDEX_MASK);
    if (idx >= s.length) {
      int[] oldS = s;
      s = new int[idx + 1];
      System.arraycopy(oldS, 0, s, 0, oldS.length);
    }
    s[idx] ^= 1 << bitInWord;
    return s;
  }

  /**
   * Shift this number space <i>k</i> bits to the left. This operation is similar to left-shifting a <code>BigInteger</code> of
   * matching length.<br/>
   * This method does NOT automatically extend the result if the bitlength of the result exceeds the current word length of the
   * recipient.
   * 
   * @param s the array to shift
   * @param k the bit offset to shift left, where <i>k&nbsp;&ge;0</i>
   * @return the shifted array, which may be <i>{@code s}</i> itself
   */
  static int[] shiftLeftBits(int[] s, int k) {
    int carry = 0, nextCarry;
    // Whole words move first, into a new array of the same length. Words shifted past the top are
    // lost, and the input array is left unchanged.
    if (k >= 32) {
      int wordOffset = k >>> 5;
      k &= BIT_INDEX_MASK;
      int[] resized = new int[s.length];
      if (wordOffset < s.length) {
        System.arraycopy(s, 0, resized, wordOffset, s.length - wordOffset);
      }
      s = resized;
    }
    // This step is skipped when k is a multiple of 32. Java masks an int shift count to five bits,
    // so a shift by 32 is a shift by 0 and invShift would carry the whole word.
    if (k > 0) {
      int invShift = Integer.SIZE - k;
      for (int idx = 0; idx < s.length; idx++) {
        // The top k bits move into the next word, and the carry out of the top word is dropped.
        nextCarry = s[idx] >>> invShift;
        s[idx] = (s[idx] << k) | carry;
        carry = nextCarry;
      }
    }
    return s;
  }

  /**
   * Shift this &ldquo;number space&rdquo; <i>k</i> bits to the right. This operation is similar to right-shifting a
   * <code>BigInteger</code> of matching length.<br/>
   * For shifts below one word the input is modified in place.
   * 
   * @param s the array to shift
   * @param k the bit offset to shift, where <i>k&nbsp;&ge;0</i>
   * @return a new array shifted to the right containing the remaining bits, or a reference to the word parameter
   */
  static int[] shiftRightBits(int[] s, int k) {
    int carry = 0, nextCarry;
    if (k >= 32) {
      int wordJump = k >>> 5;
      int newLen = s.length - wordJump;
      // If everything is shifted out, one zero word is left.
      if (newLen <= 0) {
        return new int[1];
      }
      int[] result = new int[newLen];
      System.arraycopy(s, wordJump, result, 0, newLen);
      k &= BIT_INDEX_MASK;
      s = result;
    }
    if (k > 0) {
      int invShift = Integer.SIZE - k;
      // These are the low k bits of each word, which move into the top of the word below.
      int mask = BitMasks.LOW_BIT_MASKS[k];
      // The loop runs from the top down so each word receives the bits saved from the word above.
      // The low bits of the lowest word are dropped.
      for (int idx = s.length - 1; idx >= 0; idx--) {
        // Save original value to read carry for next operation
        nextCarry = s[idx] & mask;
        s[idx] >>>= k;
        s[idx] = s[idx] | carry;
        carry = nextCarry << invShift;
      }
    }
    return s;
  }

  /**
   * Shift this by <i>k</i> &ldquo;words&rdquo; to the right, i.e. discard the first k 32 bit values. This method does NOT mutate
   * its input; the result will be stored in a new array.
   * 
   * @param s the source array
   * @param k the number of &ldquo;words&rdquo; to discard, where <i>k &ge; 0</i>
   * @return the result of the &ldquo;discard first k&rdquo; operation
   */
  static int[] dropLowWords(int[] s, int k) {
    // Discarding all words leaves one zero word; otherwise the result is always a fresh array.
    int newLen = s.length - k;
    if (newLen <= 0) {
      // Shifted everything away
      return new int[1];
    }
    int[] temp = new int[newLen];
    System.arraycopy(s, k, temp, 0, temp.length);
    return temp;
  }

  public BigInteger toBigInteger() {
    // Words are written lowest first from the end, which gives big-endian bytes. Signum 1 keeps a
    // set top bit from being read as a sign.
    byte[] bytes = new byte[words.length << 2];
    int bytesIdx = bytes.length - 1;
    for (int limb : words) {
      for (int i = 0; i < 4 && bytesIdx >= 0; i++) {
        bytes[bytesIdx--] = (byte) (limb & BYTE_MASK);
        limb = limb >>> 8;
      }
    }
    return new BigInteger(1, bytes);
  }

  public byte[] toBytes(int length) {
    byte[] result = new byte[length];
    int word = 0;
    boolean done = false;
    while (!done) {
      // Fill up result byte by byte
      for (int idx = 0; idx < 4; idx++) {
        // Only the lowest length bytes are kept, and missing high bytes stay 0.
        if ((word << 2) + idx >= length || word >= words.length) {
          done = true;
        } else {
          int offset = (idx << 3);
          result[length - 1 - (word << 2) - idx] = (byte) ((words[word] & (BYTE_MASK << offset)) >>> offset);
        }
      }
      ++word;
    }
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != IntBinaryElement.class) {
      return false;
    }
    IntBinaryElement that = (IntBinaryElement) obj;
    int len1, len2;
    int[] b1, b2;
    // b1 is always the longer array. Its extra words must be zero for the elements to be equal, so
    // {5} equals {5, 0}.
    if (this.words.length < that.words.length) {
      b1 = that.words;
      b2 = this.words;
    } else {
      b1 = this.words;
      b2 = that.words;
    }
    len1 = b1.length;
    len2 = b2.length;
    for (int i = 0; i < len2; i++) {
      if (b1[i] != b2[i]) {
        return false;
      }
    }
    for (int i = len2; i < len1; i++) {
      if (b1[i] != 0) {
        return false;
      }
    }
    return true;
  }

  @Override
  public int hashCode() {
    // high zero words are left out, as equals ignores them
    return Arrays.hashCode(Arrays.copyOf(words, effectiveLength(words)));
  }

  public IntBinaryElement copy() {
    int[] w = new int[words.length];
    System.arraycopy(words, 0, w, 0, w.length);
    return new IntBinaryElement(w);
  }

  /**
   * Compare the magnitude of this instance to the given element. For performance reasons, no type checks will be performed.
   * 
   * @param y the second value to compare
   * @return a negative value if the magnitude of this is less than <i>y</i>, <code>0</code> if the elements are equal and a
   *         positive value if the magnitude of this is higher than the magnitude of <i>y</i>
   */
  public int compareMagnitude(IntBinaryElement y) {
    // If the longer array has a non-zero word above the shorter one, the longer value is larger
    // and diff has the matching sign. Callers should use only the sign of the result.
    int diff = this.words.length - y.words.length;
    int[] typedRef = diff > 0 ? this.words : y.words;
    int min = Math.min(this.words.length, y.words.length);
    int max = Math.max(this.words.length, y.words.length);
    for (int idx = min; idx < max; idx++) {
      if (typedRef[idx] != 0) {
        return diff;
      }
    }
    int idx = min;
    long sum, sumY;
    // The used lengths are equal here, so words are compared from the top down, masked to long for
    // unsigned order.
    while (idx-- > 0) {
      sum = this.words[idx] & 0xffffffffL;
      sumY = y.words[idx] & 0xffffffffL;
      if (sum > sumY) {
        return 1;
      } else if (sum < sumY) {
        return -1;
      }
    }
    // Some vectors might only differ in zero words
    return 0;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(words.length << 3);
    for (int w = words.length - 1; w >= 0; w--) {
      String word = Integer.toHexString(this.words[w]);
      // Each word is padded to 8 hex digits.
      for (int zero = word.length(); zero < Integer.SIZE >>> 2; zero++) {
        sb.append('0');
      }
      sb.append(word);
    }
    return sb.toString();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy();
  }

  @Override
  public int compareTo(Object o) {
    // An argument that is not an IntBinaryElement throws ClassCastException.
    return compareMagnitude((IntBinaryElement) o);
  }

}
