package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Class representing the finite prime field that is defined by
 * the NIST prime 2^384 − 2^128 − 2^96 + 2^32 − 1.
 *
 */
final class NistP384Field extends PrimeField
{

  /**
   * p = 2^384 − 2^128 − 2^96 + 2^32 − 1, so 2^384 ≡ 2^128 + 2^96 − 2^32 + 1 (mod p); every fold
   * below rests on this congruence.
   */
  private static final BigInteger PRIME = new BigInteger(
    "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF", 16);

  /*
   * words of the modulus p
   */
  private final int[] modWords = this.modulus.getWords();

  NistP384Field()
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
    int[] words = y1.getWords(); // least 32 bit is first, most significant limb is last

    int length = words.length;
    // Only inputs longer than 12 limbs are folded; shorter ones are below 2^384 < 2p and need at
    // most one subtraction of p.
    if (length < 13)
    {
      // at most 12 words, the element is returned as is or less p
      return y1.compareMagnitude(this.modulus) >= 0 ? y1.subtract(this.modulus) : y1;
    }

    /*
     * word layout in modulus is
     * 
     * m[0] = 0xffffffff 
     * m[1] = 0x00000000
     * m[2] = 0x00000000
     * m[3] = 0xffffffff
     * m[4] = 0xfffffffe 
     * m[5] = 0xffffffff
     * m[6] = 0xffffffff
     * m[7] = 0xffffffff 
     * m[8] = 0xffffffff
     * m[9] = 0xffffffff 
     * m[10] = 0xffffffff 
     * m[11] = 0xffffffff
     * 
     * y1 can have a higher word length; the words above the 12th are folded back into the lower 12 words.
     * 
     */
    int[] buffer = new int[13]; // one more limb to hold carry

    // The low 384 bits form the base addend t; higher limbs enter only through the s and d terms.
    System.arraycopy(words, 0, buffer, 0, 12);

    // we use the special form of the modulus for fast(er) modular reduction
    if (length >= 24)
    {
      // Full case: result = t + 2*s1 + s2 + s3 + s4 + s5 + s6 − d1 − d2 − d3, with only
      // words[12..23] read. d3 lists words[23] at limbs 3 and 4, so it is subtracted with weights
      // 2^96 and 2^128.
      buffer = addSub10(buffer,//
        new int[] { 0, 0, 0, 0, words[21], words[22], words[23], 0, 0, 0, 0, 0, }, // +s1 
        new int[] { words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], words[20], words[21], words[22], words[23] }, // +s2
        new int[] { words[21], words[22], words[23], words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], words[20] }, // +s3
        new int[] { 0, words[23], 0, words[20], words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19] }, // +s4
        new int[] { 0, 0, 0, 0, words[20], words[21], words[22], words[23], 0, 0, 0, 0 }, // +s5
        new int[] { words[20], 0, 0, words[21], words[22], words[23], 0, 0, 0, 0, 0, 0, }, // +s6
        new int[] { words[23], words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], words[20], words[21], words[22] }, // -d1
        new int[] { 0, words[20], words[21], words[22], words[23], 0, 0, 0, 0, 0, 0, 0, }, // -d2
        new int[] { 0, 0, 0, words[23], words[23], 0, 0, 0, 0, 0, 0, 0, }); // -d3

    }
    else // 13 <= length <= 23
    if (length == 23)
    {
      // Limbs at or above length are replaced by 0. With 23 limbs d3 becomes all zero and is
      // dropped, which leaves the eight operands of addSub9.
      buffer = addSub9(buffer,//
        new int[] { 0, 0, 0, 0, words[21], words[22], 0, 0, 0, 0, 0, 0 }, // +s1 
        new int[] { words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], words[20], words[21], words[22], 0 }, // +s2
        new int[] { words[21], words[22], 0, words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], words[20] }, // +s3
        new int[] { 0, 0, 0, words[20], words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19] }, // +s4
        new int[] { 0, 0, 0, 0, words[20], words[21], words[22], 0, 0, 0, 0, 0 }, // +s5
        new int[] { words[20], 0, 0, words[21], words[22], 0, 0, 0, 0, 0, 0, 0 }, // +s6
        new int[] { 0, words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], words[20], words[21], words[22] }, // -d1
        new int[] { 0, words[20], words[21], words[22], 0, 0, 0, 0, 0, 0, 0, 0 }); // -d2
    }
    else
    if (length == 22)
    {
      buffer = addSub9(buffer,//
        new int[] { 0, 0, 0, 0, words[21], 0, 0, 0, 0, 0, 0, 0 }, // +s1 
        new int[] { words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], words[20], words[21], 0, 0 }, // +s2
        new int[] { words[21], 0, 0, words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], words[20] }, // +s3
        new int[] { 0, 0, 0, words[20], words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19] }, // +s4
        new int[] { 0, 0, 0, 0, words[20], words[21], 0, 0, 0, 0, 0, 0 }, // +s5
        new int[] { words[20], 0, 0, words[21], 0, 0, 0, 0, 0, 0, 0, 0 }, // +s6
        new int[] { 0, words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], words[20], words[21], 0 }, // -d1
        new int[] { 0, words[20], words[21], 0, 0, 0, 0, 0, 0, 0, 0, 0 }); // -d2
    }
    else
    if (length == 21)
    {
      // From 21 limbs down, s1 is empty, so no operand needs doubling and addSub8 adds all five
      // positives once.
      buffer = addSub8(buffer,//
        new int[] { words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], words[20], 0, 0, 0 }, // +s2
        new int[] { 0, 0, 0, words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], words[20] }, // +s3
        new int[] { 0, 0, 0, words[20], words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19] }, // +s4
        new int[] { 0, 0, 0, 0, words[20], 0, 0, 0, 0, 0, 0, 0 }, // +s5
        new int[] { words[20], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // +s6
        new int[] { 0, words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], words[20], 0, 0 }, // -d1
        new int[] { 0, words[20], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }); // -d2
    }
    else
    if (length == 20)
    {
      // For 15 to 20 limbs, s5, s6 and d2 are empty, so only s2, s3, s4 and d1 remain.
      buffer = addSub5(buffer,//
        new int[] { words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], 0, 0, 0, 0 }, // +s2
        new int[] { 0, 0, 0, words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], 0 }, // +s3
        new int[] { 0, 0, 0, 0, words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19] }, // +s4
        new int[] { 0, words[12], words[13], words[14], words[15], words[16], words[17], words[18], words[19], 0, 0, 0 }); // -d1
    }
    else
    if (length == 19)
    {
      buffer = addSub5(buffer,//
        new int[] { words[12], words[13], words[14], words[15], words[16], words[17], words[18], 0, 0, 0, 0, 0 }, // +s2
        new int[] { 0, 0, 0, words[12], words[13], words[14], words[15], words[16], words[17], words[18], 0, 0 }, // +s3
        new int[] { 0, 0, 0, 0, words[12], words[13], words[14], words[15], words[16], words[17], words[18], 0 }, // +s4
        new int[] { 0, words[12], words[13], words[14], words[15], words[16], words[17], words[18], 0, 0, 0, 0 }); // -d1
    }
    else
    if (length == 18)
    {
      buffer = addSub5(buffer,//
        new int[] { words[12], words[13], words[14], words[15], words[16], words[17], 0, 0, 0, 0, 0, 0 }, // +s2
        new int[] { 0, 0, 0, words[12], words[13], words[14], words[15], words[16], words[17], 0, 0, 0 }, // +s3
        new int[] { 0, 0, 0, 0, words[12], words[13], words[14], words[15], words[16], words[17], 0, 0 }, // +s4
        new int[] { 0, words[12], words[13], words[14], words[15], words[16], words[17], 0, 0, 0, 0, 0 }); // -d1
    }
    else
    if (length == 17)
    {
      buffer = addSub5(buffer,//
        new int[] { words[12], words[13], words[14], words[15], words[16], 0, 0, 0, 0, 0, 0, 0 }, // +s2
        new int[] { 0, 0, 0, words[12], words[13], words[14], words[15], words[16], 0, 0, 0, 0 }, // +s3
        new int[] { 0, 0, 0, 0, words[12], words[13], words[14], words[15], words[16], 0, 0, 0 }, // +s4
        new int[] { 0, words[12], words[13], words[14], words[15], words[16], 0, 0, 0, 0, 0, 0 }); // -d1
    }
    else
    if (length == 16)
    {
      buffer = addSub5(buffer,//
        new int[] { words[12], words[13], words[14], words[15], 0, 0, 0, 0, 0, 0, 0, 0 }, // +s2
        new int[] { 0, 0, 0, words[12], words[13], words[14], words[15], 0, 0, 0, 0, 0 }, // +s3
        new int[] { 0, 0, 0, 0, words[12], words[13], words[14], words[15], 0, 0, 0, 0 }, // +s4
        new int[] { 0, words[12], words[13], words[14], words[15], 0, 0, 0, 0, 0, 0, 0 }); // -d1
    }
    else
    if (length == 15)
    {
      buffer = addSub5(buffer,//
        new int[] { words[12], words[13], words[14], 0, 0, 0, 0, 0, 0, 0, 0, 0 }, // +s2
        new int[] { 0, 0, 0, words[12], words[13], words[14], 0, 0, 0, 0, 0, 0 }, // +s3
        new int[] { 0, 0, 0, 0, words[12], words[13], words[14], 0, 0, 0, 0, 0 }, // +s4
        new int[] { 0, words[12], words[13], words[14], 0, 0, 0, 0, 0, 0, 0, 0 }); // -d1
    }
    else
    if (length == 14)
    {
      // s2 and s3 occupy disjoint limbs here (0–1 and 3–4), so one array carries both without any
      // overlap in the sums.
      buffer = addSub4(buffer,//
        new int[] { words[12], words[13], 0, words[12], words[13], 0, 0, 0, 0, 0, 0, 0 }, // +s2 +s3
        new int[] { 0, 0, 0, 0, words[12], words[13], 0, 0, 0, 0, 0, 0 }, // +s4
        new int[] { 0, words[12], words[13], 0, 0, 0, 0, 0, 0, 0, 0, 0 }); // -d1
    }
    else // length == 13
    {
      // Worked case: one extra limb w of weight 2^384 becomes w*(1 + 2^96 + 2^128) − w*2^32. That
      // is, limbs 0, 3 and 4 are added and limb 1 is subtracted; s2, s3 and s4 share one array
      // because their limbs are disjoint.
      buffer = addSub3(buffer,//
        new int[] { words[12], 0, 0, words[12], words[12], 0, 0, 0, 0, 0, 0, 0 }, // +s2 +s3 +s4
        new int[] { 0, words[12], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }); // -d1
    } // end length

    // buffer[12] holds the signed carry left by the fold. A negative value means the sum is below
    // zero, so p is added until the top limb is no longer negative.
    if (buffer[12] < 0)
    {
      // we have to add p
      do
      {
        buffer = addModWords(buffer);
      }
      while (buffer[12] < 0);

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
  private int[] subModWords(int[] res)
  {

    // subtract modWords for reduction
    // equivalent to: x_i = (x_i - modWords_i) mod 2^32
    long carry = 0;

    // This runs over 13 limbs, so a borrow out of limb 11 is taken from the carry limb.
    for (int i = 0; i < 13; i++)
    {
      carry += (res[i] & 0xffffffffL) - (modWords[i] & 0xffffffffL);
      res[i] = (int) carry;
      // this avoids branching, as we have negative numbers
      // we either carry -1 i.e. 0xffff ffff or 0x0000 0000
      carry >>= 32;
    }

    return res;
  }

  private int[] addModWords(int[] res)
  {

    // add modWords for reduction
    // equivalent to: x_i = (x_i + modWords_i) mod 2^32
    long carry = 0;

    for (int i = 0; i < 13; i++)
    {
      carry += (res[i] & 0xffffffffL) + (modWords[i] & 0xffffffffL);
      res[i] = (int) carry;
      // The sum is never negative, so the unsigned shift gives the same carry. The cast wraps the
      // top limb modulo 2^32, so −1 plus a carry of 1 becomes 0.
      carry = carry >>> 32;
    }

    return res;
  }

  /*
   * add/sub methods for words: all add/sub methods add/subtract the 12 word operands to/from
   * the buffer (main addend) and return it with the carry or borrow in its highest word (acc[12]).
   *
   */
  private static int[] addSub3(int[] acc, int[] pos1, int[] neg1)
  {
    long carry = 0;

    for (int i = 0; i < 12; i++)
    {
      // The arithmetic shift keeps the sign, so a borrow reaches the next limb as a negative
      // carry.
      carry += (acc[i] & 0xffffffffL) + (pos1[i] & 0xffffffffL) - (neg1[i] & 0xffffffffL);
      acc[i] = (int) carry;
      carry >>= 32;
    }

    acc[12] = (int) carry;
    return acc;
  }

  private static int[] addSub4(int[] acc, int[] pos1, int[] pos2, int[] neg1)
  {
    long carry = 0;

    for (int i = 0; i < 12; i++)
    {
      carry += (acc[i] & 0xffffffffL) + (pos1[i] & 0xffffffffL) + (pos2[i] & 0xffffffffL) - (neg1[i] & 0xffffffffL);
      acc[i] = (int) carry;
      carry >>= 32;
    }

    // propagate carry/overflow
    acc[12] = (int) carry;

    return acc;
  }

  private static int[] addSub5(int[] acc, int[] pos1, int[] pos2, int[] pos3, int[] neg1)
  {
    long carry = 0;

    for (int i = 0; i < 12; i++)
    {
      carry += (acc[i] & 0xffffffffL) + (pos1[i] & 0xffffffffL) + (pos2[i] & 0xffffffffL)//
                 + (pos3[i] & 0xffffffffL) - (neg1[i] & 0xffffffffL);

      acc[i] = (int) carry;
      carry >>= 32;
    }

    acc[12] = (int) carry;

    return acc;
  }


  private static int[] addSub8(int[] acc, int[] pos1, int[] pos2, int[] pos3, int[] pos4, int[] pos5, int[] neg1, int[] neg2)
  {
    long carry = 0;

    for (int i = 0; i < 12; i++)
    {
      carry += (acc[i] & 0xffffffffL)//
                 + (pos1[i] & 0xffffffffL) + (pos2[i] & 0xffffffffL)//
                 + (pos3[i] & 0xffffffffL) + (pos4[i] & 0xffffffffL)//
                 + (pos5[i] & 0xffffffffL) - (neg1[i] & 0xffffffffL)//
                 - (neg2[i] & 0xffffffffL);

      acc[i] = (int) carry;
      carry >>= 32;
    }

    // propagate carry or borrow to acc[12]
    acc[12] = (int) carry;

    return acc;
  }

  private static int[] addSub9(int[] acc, int[] pos1, int[] pos2, int[] pos3, int[] pos4, int[] pos5, int[] pos6, int[] neg1,
                               int[] neg2)
  {
    long carry = 0;

    for (int i = 0; i < 12; i++)
    {
      // Only pos1 is doubled (2*s1), and the trailing comment refers to it alone. Per limb at most
      // 8*(2^32−1) is added and 2*(2^32−1) subtracted, so acc[12] ends in [−2, 7].
      carry += (acc[i] & 0xffffffffL)//
                 + ((pos1[i] & 0xffffffffL) << 1) + (pos2[i] & 0xffffffffL)// multiply by 2
                 + (pos3[i] & 0xffffffffL) + (pos4[i] & 0xffffffffL)//
                 + (pos5[i] & 0xffffffffL) + (pos6[i] & 0xffffffffL)//
                 - (neg1[i] & 0xffffffffL) - (neg2[i] & 0xffffffffL);

      acc[i] = (int) carry;
      carry >>= 32;
    }

    // propagate carry or borrow to acc[12]
    acc[12] = (int) carry;

    return acc;
  }

  private static int[] addSub10(int[] acc, int[] pos1, int[] pos2, int[] pos3, int[] pos4, int[] pos5, int[] pos6, int[] neg1,
                                int[] neg2, int[] neg3)
  {
    long carry = 0;

    for (int i = 0; i < 12; i++)
    {
      // As in addSub9, only pos1 is doubled. With 8*(2^32−1) added and 3*(2^32−1) subtracted per
      // limb, acc[12] ends in [−3, 7].
      carry += (acc[i] & 0xffffffffL)//
                 + ((pos1[i] & 0xffffffffL) << 1) + (pos2[i] & 0xffffffffL)// multiply by 2
                 + (pos3[i] & 0xffffffffL) + (pos4[i] & 0xffffffffL)//
                 + (pos5[i] & 0xffffffffL) + (pos6[i] & 0xffffffffL)//
                 - (neg1[i] & 0xffffffffL) - (neg2[i] & 0xffffffffL)//
                 - (neg3[i] & 0xffffffffL);

      acc[i] = (int) carry;
      carry >>= 32;
    }

    // propagate carry or borrow to acc[12]
    acc[12] = (int) carry;

    return acc;
  }
  @Override
  public String toString()
  {
    return "NIST F_p384";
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
