package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Class representing the finite prime field that is defined by
 * the NIST prime 2^256 − 2^224 + 2^192 + 2^96 − 1.
 *
 */
final class NistP256Field extends PrimeField
{

  /**
   * p = 2^256 − 2^224 + 2^192 + 2^96 − 1, so 2^256 ≡ 2^224 − 2^192 − 2^96 + 1 (mod p); every fold
   * below rests on this congruence.
   */
  private static final BigInteger PRIME = new BigInteger(
    "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF", 16);

  /*
   * words of the modulus p
   */
  private final int[] modWords = this.modulus.getWords();

  NistP256Field()
  {
    super(PRIME, false, null);
  }
  
  /*
   * (non-Javadoc)
   * @see iaik.security.ec.math.field.PrimeField#reduce(iaik.security.ec.math.
   * iaik.security.ec.math.field.IntBinaryElement)
   */
  @Override
  IntBinaryElement reduce(IntBinaryElement y1)
  {
    // Limbs are taken as unsigned 32-bit values throughout; every use masks with 0xffffffffL
    // before widening to long.
    int[] words = y1.getWords(); // least 32 bit is first, most significant limb is last

    int length = words.length;
    // Only inputs longer than 8 limbs are folded; shorter ones are below 2^256 < 2p and need at
    // most one subtraction of p.
    if (length < 9)
    {
      // at most 8 words, the element is returned as is or less p
      return y1.compareMagnitude(this.modulus) >= 0 ? y1.subtract(this.modulus) : y1;
    }

    /*
     * word layout in modulus is
     * 
     * m[0] = 0xffffffff 
     * m[1] = 0xffffffff 
     * m[2] = 0xffffffff 
     * m[3] = 0x00000000
     * m[4] = 0x00000000
     * m[5] = 0x00000000 
     * m[6] = 0x00000001 
     * m[7] = 0xffffffff
     * 
     * y1 can have a higher word length; the words above the 8th are folded back into the lower 8 words.
     * 
     */

    int[] buffer = new int[9]; // one additional limb to hold overflow

    // The low 256 bits form the base addend t; higher limbs enter only through the s and d terms.
    System.arraycopy(words, 0, buffer, 0, 8);

    // we use the special form of the modulus for fast(er) modular reduction
    if (length >= 16)
    {
      // Full case: result = t + 2*s1 + 2*s2 + s3 + s4 − d1 − d2 − d3 − d4, where limb k of each
      // array has weight 2^(32k). Only words[8..15] are read.
      buffer = addSub9(buffer,//
        new int[] { 0, 0, 0, words[11], words[12], words[13], words[14], words[15] }, // +s1 
        new int[] { 0, 0, 0, words[12], words[13], words[14], words[15], 0 }, // +s2
        new int[] { words[8], words[9], words[10], 0, 0, 0, words[14], words[15] }, // +s3
        new int[] { words[9], words[10], words[11], words[13], words[14], words[15], words[13], words[8] }, // +s4
        new int[] { words[11], words[12], words[13], 0, 0, 0, words[8], words[10] }, // -d1
        new int[] { words[12], words[13], words[14], words[15], 0, 0, words[9], words[11] }, // -d2
        new int[] { words[13], words[14], words[15], words[8], words[9], words[10], 0, words[12] }, // -d3
        new int[] { words[14], words[15], 0, words[9], words[10], words[11], 0, words[13] }); // -d4

    }
    else // 9 <= length <= 15
    if (length == 15)
    {
      // A shorter input has no limbs at or above length, so every reference to them becomes 0.
      // Terms that end up all zero are dropped, and a helper with fewer operands is called.
      buffer = addSub9(buffer,//
        new int[] { 0, 0, 0, words[11], words[12], words[13], words[14], 0 }, // +s1 
        new int[] { 0, 0, 0, words[12], words[13], words[14], 0, 0 }, // +s2
        new int[] { words[8], words[9], words[10], 0, 0, 0, words[14], 0 }, // +s3
        new int[] { words[9], words[10], words[11], words[13], words[14], 0, words[13], words[8] }, // +s4
        new int[] { words[11], words[12], words[13], 0, 0, 0, words[8], words[10] }, // -d1
        new int[] { words[12], words[13], words[14], 0, 0, 0, words[9], words[11] }, // -d2
        new int[] { words[13], words[14], 0, words[8], words[9], words[10], 0, words[12] }, // -d3
        new int[] { words[14], 0, 0, words[9], words[10], words[11], 0, words[13] }); // -d4
    }
    else if (length == 14)
    {
      buffer = addSub9(buffer, new int[] { 0, 0, 0, words[11], words[12], words[13], 0, 0 }, // +s1 
        new int[] { 0, 0, 0, words[12], words[13], 0, 0, 0 }, // +s2
        new int[] { words[8], words[9], words[10], 0, 0, 0, 0, 0 }, // +s3
        new int[] { words[9], words[10], words[11], words[13], 0, 0, words[13], words[8] }, // +s4
        new int[] { words[11], words[12], words[13], 0, 0, 0, words[8], words[10] }, // -d1
        new int[] { words[12], words[13], 0, 0, 0, 0, words[9], words[11] }, // -d2
        new int[] { words[13], 0, 0, words[8], words[9], words[10], 0, words[12] }, // -d3
        new int[] { 0, 0, 0, words[9], words[10], words[11], 0, words[13] }); // -d4
    }
    else if (length == 13)
    {
      buffer = addSub9(buffer, new int[] { 0, 0, 0, words[11], words[12], 0, 0, 0 }, // +s1 
        new int[] { 0, 0, 0, words[12], 0, 0, 0, 0 }, // +s2
        new int[] { words[8], words[9], words[10], 0, 0, 0, 0, 0 }, // +s3
        new int[] { words[9], words[10], words[11], 0, 0, 0, 0, words[8] }, // +s4
        new int[] { words[11], words[12], 0, 0, 0, 0, words[8], words[10] }, // -d1
        new int[] { words[12], 0, 0, 0, 0, 0, words[9], words[11] }, // -d2
        new int[] { 0, 0, 0, words[8], words[9], words[10], 0, words[12] }, // -d3
        new int[] { 0, 0, 0, words[9], words[10], words[11], 0, 0 }); // -d4
    }
    else if (length == 12)
    {
      // From here on s2 is empty, so only s1 still needs doubling, which addSub8 applies to pos1.
      addSub8(buffer, new int[] { 0, 0, 0, words[11], 0, 0, 0, 0 }, // +s1 
        new int[] { words[8], words[9], words[10], 0, 0, 0, 0, 0 }, // +s2
        new int[] { words[9], words[10], words[11], 0, 0, 0, 0, words[8] }, // +s3
        new int[] { words[11], 0, 0, 0, 0, 0, words[8], words[10] }, // -d1
        new int[] { 0, 0, 0, 0, 0, 0, words[9], words[11] }, // -d2
        new int[] { 0, 0, 0, words[8], words[9], words[10], 0, 0 }, // -d3
        new int[] { 0, 0, 0, words[9], words[10], words[11], 0, 0 }); // -d4
    }
    else if (length == 11)
    {
      addSub7(buffer, new int[] { words[8], words[9], words[10], 0, 0, 0, 0, 0 }, // +s2
        new int[] { words[9], words[10], 0, 0, 0, 0, 0, words[8] }, // +s3
        new int[] { 0, 0, 0, 0, 0, 0, words[8], words[10] }, // -d1
        new int[] { 0, 0, 0, 0, 0, 0, words[9], 0 }, // -d2
        new int[] { 0, 0, 0, words[8], words[9], words[10], 0, 0 }, // -d3
        new int[] { 0, 0, 0, words[9], words[10], 0, 0, 0 }); // -d4
    }
    else if (length == 10)
    {
      addSub6(buffer, new int[] { words[8], words[9], 0, 0, 0, 0, 0, 0 }, // +s2
        new int[] { words[9], 0, 0, 0, 0, 0, 0, words[8] }, // +s3
        new int[] { 0, 0, 0, 0, 0, 0, words[8], 0 }, // -d1
        new int[] { 0, 0, 0, words[8], words[9], 0, words[9], 0 }, // -d3
        new int[] { 0, 0, 0, words[9], 0, 0, 0, 0 }); // -d4
    }
    else // length == 9
    {
      // Worked case: one extra limb w of weight 2^256 becomes w*(1 + 2^224) − w*(2^96 + 2^192).
      // That is, limbs 0 and 7 are added and limbs 3 and 6 are subtracted.
      addSub3(buffer, new int[] { words[8], 0, 0, 0, 0, 0, 0, words[8] }, // +s3
        new int[] { 0, 0, 0, words[8], 0, 0, words[8], 0 }); // -d3
    }

    // buffer[8] holds the signed carry left by the fold. A negative value means the sum is below
    // zero, so p is added until the top limb is no longer negative.
    if (buffer[8] < 0)
    {
      // we have to add p
      do
      {
        buffer = addModWords(buffer);
      }
      while (buffer[8] < 0);

      y1.setWords(buffer);
    }
    else
    {
      // The words are set before the comparison so that compareMagnitude sees the folded value;
      // the loop then takes p off while the value is at least p.
      y1.setWords(buffer);
      while (y1.compareMagnitude(this.modulus) >= 0)
      {
        buffer = subModWords(buffer);
      }
    }

    return y1;
  }


  /*
   * add/sub methods for words
   */
  private final void addSub3(int[] acc, int[] pos1, int[] neg1)
  {
    // Each addSub helper computes acc + positives − negatives over limbs 0..7 in place and stores
    // the final signed carry in acc[8], so acc needs at least 9 limbs.
    long carry = 0;

    for (int i = 0; i < 8; i++)
    {
      carry += (acc[i] & 0xffffffffL) + (pos1[i] & 0xffffffffL) - (neg1[i] & 0xffffffffL);
      acc[i] = (int) carry;
      // The arithmetic shift keeps the sign, so a borrow reaches the next limb as a negative
      // carry.
      carry >>= 32;
    }

    // we have propagate also additional carry (overflow or underflow)
    acc[8] = (int) carry;
  }

  private final void addSub6(int[] acc, int[] pos1, int[] pos2, int[] neg1, int[] neg2, int[] neg3)
  {
    long carry = 0;

    for (int i = 0; i < 8; i++)
    {
      carry += (acc[i] & 0xffffffffL) + (pos1[i] & 0xffffffffL) + (pos2[i] & 0xffffffffL)//
                 - (neg1[i] & 0xffffffffL) - (neg2[i] & 0xffffffffL) - (neg3[i] & 0xffffffffL);

      acc[i] = (int) carry;
      carry >>= 32;
    }

    // we have propagate also additional carry (overflow or underflow)
    acc[8] = (int) carry;
  }

  private final void addSub7(int[] acc, int[] pos1, int[] pos2, int[] neg1, int[] neg2, int[] neg3, int neg4[])
  {
    long carry = 0;

    for (int i = 0; i < 8; i++)
    {
      carry += (acc[i] & 0xffffffffL) + (pos1[i] & 0xffffffffL) + (pos2[i] & 0xffffffffL)//
                 - (neg1[i] & 0xffffffffL) - (neg2[i] & 0xffffffffL) - (neg3[i] & 0xffffffffL) - (neg4[i] & 0xffffffffL);

      acc[i] = (int) carry;
      carry >>= 32;
    }

    // we have propagate additional overflow to the upper word
    acc[8] = (int) carry;
  }

  private final void addSub8(int[] acc, int[] pos1, int[] pos2, int[] pos3, int[] neg1, int[] neg2, int[] neg3, int neg4[])
  {
    long carry = 0;

    for (int i = 0; i < 8; i++)
    {
      // Only pos1 is doubled. Per limb at most 5*(2^32−1) is added and 4*(2^32−1) subtracted, so
      // acc[8] ends in [−4, 4].
      carry += (acc[i] & 0xffffffffL) + ((pos1[i] & 0xffffffffL) << 1) + (pos2[i] & 0xffffffffL)//
                 + (pos3[i] & 0xffffffffL) - (neg1[i] & 0xffffffffL) - (neg2[i] & 0xffffffffL) - (neg3[i] & 0xffffffffL)//
                 - (neg4[i] & 0xffffffffL);

      acc[i] = (int) carry;
      carry >>= 32;
    }

    // we have propagate additional overflow to the upper word
    acc[8] = (int) carry;
  }

  private int[] subModWords(int[] sub)
  {

    // subtract modWords for reduction
    long carry = 0;

    // This runs over 9 limbs, so a borrow out of limb 7 is taken from the carry limb.
    for (int i = 0; i < 9; i++)
    {
      // equivalent to: x_i = (x_i - modWords_i) mod 2^32
      carry += (sub[i] & 0xffffffffL) - (modWords[i] & 0xffffffffL);
      sub[i] = (int) carry;
      // this avoids branching, as we have negative numbers
      // we either carry -1 i.e. 0xffff ffff or 0x0000 0000
      carry >>= 32;
    }

    return sub;
  }

  private int[] addModWords(int[] add)
  {

    // add modWords for reduction
    long carry = 0;

    for (int i = 0; i < 9; i++)
    {
      // equivalent to: x_i = (x_i + modWords_i) mod 2^32
      carry += (add[i] & 0xffffffffL) + (modWords[i] & 0xffffffffL);
      add[i] = (int) carry;
      // The sum here is never negative, so the unsigned shift gives the same carry. The cast wraps
      // the top limb modulo 2^32, so 0xffffffff (−1) plus a carry of 1 becomes 0.
      carry = carry >>> 32;
    }

    return add;
  }

  private static int[] addSub9(int[] acc, int[] pos1, int[] pos2, int[] pos3, int[] pos4, int[] neg1, int[] neg2, int[] neg3,
                               int[] neg4)
  {
    long carry = 0;

    for (int i = 0; i < 8; i++)
    {
      // Per limb, acc plus the doubled pos1 and pos2 plus pos3 and pos4 add at most 7*(2^32−1),
      // and the four negatives subtract at most 4*(2^32−1). The carry therefore stays far inside a
      // long, and acc[8] ends in [−4, 6].
      carry += (acc[i] & 0xffffffffL)//
                 + ((pos1[i] & 0xffffffffL) << 1) + ((pos2[i] & 0xffffffffL) << 1)// multiply by 2
                 + (pos3[i] & 0xffffffffL) + (pos4[i] & 0xffffffffL)
                 - (neg1[i] & 0xffffffffL) - (neg2[i] & 0xffffffffL)//
                 - (neg3[i] & 0xffffffffL) - (neg4[i] & 0xffffffffL);

      acc[i] = (int) carry;
      carry >>= 32;
    }

    // we have propagate also additional carry (overflow or underflow)
    acc[8] = (int) carry;

    return acc;
  }

  @Override
  public String toString()
  {
    return "NIST F_p256";
  }

  @Override
  public boolean equals(Object obj)
  {
    return super.equals(obj);
  }

  @Override
  public int hashCode()
  {
    return super.hashCode();
  }

}
