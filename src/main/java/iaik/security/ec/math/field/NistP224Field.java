/*
 * Reduces integers modulo p = 2^224 - 2^96 + 1 by folding. reduce keeps the low seven 32-bit words
 * and, using 2^224 ≡ 2^96 - 1 mod p, adds and subtracts the higher words at shifted positions, so
 * the eight-word result may be negative. It then adds p while the top word is negative, or
 * otherwise subtracts p while the value is at least p.
 */
package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Prime field of the NIST P-224 curve with a fast reduction.
 * <p>
 * The 224-bit prime used is: P_224 = 2^224 - 2^96 + 1.
 */
final class NistP224Field extends PrimeField
{
    private static final BigInteger PRIME =
        new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF000000000000000000000001", 16);

    /**
     * p as 32-bit words, least significant first, used by addModulus and subtractModulus.
     */
    private final int[] modulusLimbs = modulus.getWords();

    NistP224Field()
    {
        super(PRIME, false, null);
    }

    /* (non-Javadoc)
     * @see PrimeField#reduce(IntBinaryElement)
     */
    @Override
    IntBinaryElement reduce(IntBinaryElement e)
    {
        int[] p = e.getWords();
        int length = p.length;
        // Seven or fewer words are below 2^224 < 2p, so one subtraction of p reduces them.
        if (length < 8)
        {
            return e.compareMagnitude(this.modulus) >= 0 ? e.subtract(this.modulus) : e;
        }
        int l = 7;
        // The eighth word receives the signed carry or borrow left by the fold.
        int[] p1 = new int[l + 1];
        System.arraycopy(p, 0, p1, 0, l);
        int[] p2;

        // Words 7-10 and 11-13 are added starting at word 3, and subtracted starting at word 0,
        // with words 11-13 subtracted again starting at word 0. For example, p[11] = 1 contributes
        // 2^96 - 2^128 - 1, since 2^352 ≡ 2^96 - 1 - 2^128. Words from index 14 on are not read.
        if (length >= 14)
        {
            p2 = addLimbs(p1, new int[]{0, 0, 0, p[7], p[8], p[9], p[10]}, new int[]{0, 0, 0, p[11], p[12], p[13], 0},
                          new int[]{p[7], p[8], p[9], p[10], p[11], p[12], p[13]},
                          new int[]{p[11], p[12], p[13], 0, 0, 0, 0});
        }
        else if (length == 13)
        {
            p2 = addLimbs(p1, new int[]{0, 0, 0, p[7], p[8], p[9], p[10]}, new int[]{0, 0, 0, p[11], p[12], 0, 0},
                          new int[]{p[7], p[8], p[9], p[10], p[11], p[12], 0},
                          new int[]{p[11], p[12], 0, 0, 0, 0, 0});
        }
        else if (length == 12)
        {
            p2 = addLimbs(p1, new int[]{0, 0, 0, p[7], p[8], p[9], p[10]}, new int[]{0, 0, 0, p[11], 0, 0, 0},
                          new int[]{p[7], p[8], p[9], p[10], p[11], 0, 0},
                          new int[]{p[11], 0, 0, 0, 0, 0, 0});
        }
        else if (length == 11)
        {
            // Without words 11 to 13, only the first and third arrays are non-zero, so the
            // three-array overload is enough.
            p2 = addLimbs(p1, new int[]{0, 0, 0, p[7], p[8], p[9], p[10]},
                          new int[]{p[7], p[8], p[9], p[10], 0, 0, 0});
        }
        else if (length == 10)
        {
            p2 = addLimbs(p1, new int[]{0, 0, 0, p[7], p[8], p[9], 0},
                          new int[]{p[7], p[8], p[9], 0, 0, 0, 0});
        }
        else if (length == 9)
        {
            p2 = addLimbs(p1, new int[]{0, 0, 0, p[7], p[8], 0, 0},
                          new int[]{p[7], p[8], 0, 0, 0, 0, 0});
        }
        else
        {
            // With one high word, p[7] = 1 stands for 2^224 and yields +2^96 at word 3 and -1 at
            // word 0.
            p2 = addLimbs(p1, new int[]{0, 0, 0, p[7], 0, 0, 0},
                          new int[]{p[7], 0, 0, 0, 0, 0, 0});
        }
        // A negative top word means the signed sum fell below zero. Adding p modulo 2^256 until
        // the sign bit clears makes it non-negative.
        if (p2[7] < 0)
        {
            do
            {
                p2 = addModulus(p2);
            }
            while (p2[7] < 0);
            e.setWords(p2);
        }
        else
        {
            e.setWords(p2);
            while (e.compareMagnitude(this.modulus) >= 0)
            {
                p2 = subtractModulus(p2);
            }
        }
        return e;
    }

    /**
     * Subtracts p in place with borrow across all eight words.
     */
    private int[] subtractModulus(int[] r)
    {
        long b = 0;
        long d;
        for (int i = 0; i < 8; i++)
        {
            d = b + ((r[i] & 0xFFFFFFFFL) - (this.modulusLimbs[i] & 0xFFFFFFFFL));
            r[i] = (int)d;
            b = d < 0 ? -1 : 0;
        }
        return r;
    }

    /**
     * Adds p with carry over eight words; the carry out of word 7 is dropped, so the sum wraps
     * modulo 2^256 as two's complement.
     */
    private int[] addModulus(int[] r)
    {
        long b = 0;
        long d;
        for (int i = 0; i < 8; i++)
        {
            d = b + ((r[i] & 0xFFFFFFFFL) + (this.modulusLimbs[i] & 0xFFFFFFFFL));
            r[i] = (int)d;
            b = d >>> 32;
        }
        return r;
    }

    /**
     * Computes result + a - b word by word; the signed shift carries borrows as negative values
     * into the next word and leaves the final signed carry in result[7].
     */
    private static int[] addLimbs(int[] result, int[] a, int[] b)
    {
        long sum = 0;
        for (int i = 0; i < 7; i++)
        {
            sum += (result[i] & 0xFFFFFFFFL) + (a[i] & 0xFFFFFFFFL) - (b[i] & 0xFFFFFFFFL);
            result[i] = (int)sum;
            sum >>= 32;
        }
        result[7] = (int)sum;
        return result;
    }

    /**
     * Same scheme for result + a + b - c - d; each word sum stays between about -2^33 and 3·2^32,
     * well within a long.
     */
    private static int[] addLimbs(int[] result, int[] a, int[] b, int[] c, int[] d)
    {
        long sum = 0;
        for (int i = 0; i < 7; i++)
        {
            sum += (result[i] & 0xFFFFFFFFL) + (a[i] & 0xFFFFFFFFL) + (b[i] & 0xFFFFFFFFL) - (c[i] & 0xFFFFFFFFL) -
                    (d[i] & 0xFFFFFFFFL);
            result[i] = (int)sum;
            sum >>= 32;
        }
        result[7] = (int)sum;
        return result;
    }

    @Override
    public String toString()
    {
        return "NIST F_p224";
    }

    @Override
    public boolean equals(Object o)
    {
        return super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }
}
