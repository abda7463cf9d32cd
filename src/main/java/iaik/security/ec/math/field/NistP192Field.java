/*
 * Reduces integers modulo p = 2^192 - 2^64 - 1 by folding rather than division. reduce keeps the
 * low six 32-bit words and adds the higher words back using 2^192 ≡ 2^64 + 1 mod p, through the
 * addLimbs overload that matches how many high words exist. The seven-word sum is stored in the
 * input element, and p is then subtracted until the value is below p.
 */
package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * Prime field of the NIST P-192 curve with a fast reduction.
 */
final class NistP192Field extends PrimeField 
{

	private static final BigInteger PRIME = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFF", 16);

    /**
     * p as 32-bit words, least significant first, for the borrow subtraction in subtractModulus.
     */
    private final int[] modulusLimbs = modulus.getWords();

    NistP192Field()
    {
        super(PRIME, false, null);
    }

    /* (non-Javadoc)
	 * @see PrimeField#reduce(IntBinaryElement)
	 */
    @Override
    IntBinaryElement reduce(IntBinaryElement e)
    {
		int[] r = e.getWords();
        int length = r.length;
        // Six or fewer 32-bit words are below 2^192 < 2p, so one subtraction of p reduces them.
        if (length < 7)
        {
            return e.compareMagnitude(this.modulus) >= 0 ? e.subtract(this.modulus) : e;
        }
        int l = 6;
        // One word more than p needs, so the carry out of the six-word addition lands in r1[6].
        int[] r1 = new int[l + 1];
        System.arraycopy(r, 0, r1, 0, l);
        int[] r2;
        
        // Folded chunks: words 6-7 sit at 2^192 ≡ 2^64 + 1, words 8-9 at 2^256 ≡ 2^128 + 2^64, and
        // words 10-11 at 2^320 ≡ 2^128 + 2^64 + 1. Words from index 12 on are not read.
        if (length >= 12)
        {
        	// For example, r[6] = 1 alone stands for 2^192; the first array adds 1 to word 0 and
        	// to word 2, that is 2^64 + 1.
        	r2 = addLimbs(r1, new int[]{r[6], r[7], r[6], r[7], 0, 0}, 
        			new int[]{0, 0, r[8], r[9], r[8], r[9]}, 
        			new int[]{r[10], r[11], r[10], r[11], r[10], r[11]});
        }
        else if (length == 11)
        {
        	r2 = addLimbs(r1, new int[]{r[6], r[7], r[6], r[7], 0, 0},
        			new int[]{0, 0, r[8], r[9], r[8], r[9]},
        			new int[]{r[10], 0, r[10], 0, r[10], 0});
        }
        else if (length == 10)
        {
        	r2 = addLimbs(r1, new int[]{r[6], r[7], r[6], r[7], 0, 0},
        			new int[]{0, 0, r[8], r[9], r[8], r[9]});
        }
        else if (length == 9)
        {
        	r2 = addLimbs(r1, new int[]{r[6], r[7], r[6], r[7], 0, 0},
        			new int[]{0, 0, r[8], 0, r[8], 0});
        }
        else if (length == 8)
        {
        	r2 = addLimbs(r1, new int[]{r[6], r[7], r[6], r[7], 0, 0});
        }
        else
        {
        	r2 = addLimbs(r1, new int[]{r[6], 0, r[6], 0, 0, 0});
        }
        e.setWords(r2);
        // The fold leaves a value below 2^194, so this loop runs only a few times.
        while (e.compareMagnitude(this.modulus) >= 0)
        {
            r2 = subtractModulus(r2);
        }
        return e;
    }

    /**
     * Subtracts p from the seven-word value in place; b turns to -1 whenever a word difference
     * goes negative and is charged to the next word.
     */
    private int[] subtractModulus(int[] r)
	{
        long b = 0;
        long d;
        for (int i = 0; i < 7; i++)
        {
            d = b + ((r[i] & 0xFFFFFFFFL) - (this.modulusLimbs[i] & 0xFFFFFFFFL));
            r[i] = (int)d;
            b = d < 0 ? -1 : 0;
        }
        return r;
	}
    
    /**
     * The addLimbs overloads add one to three six-word arrays into result through a long
     * accumulator and put the final carry in result[6].
     */
    private static int[] addLimbs(int[] result, int[] a)
	{
        long sum = 0;
        for (int i = 0; i < 6; i++)
        {
        	sum += (result[i] & 0xFFFFFFFFL) + (a[i] & 0xFFFFFFFFL);
        	result[i] = (int)sum;
            sum >>>= 32;
        }
        result[6] = (int)sum;
        return result;
	}
    
    private static int[] addLimbs(int[] result, int[] a, int[] b)
   	{
           long sum = 0;
           for (int i = 0; i < 6; i++)
           {
           	sum += (result[i] & 0xFFFFFFFFL) + (a[i] & 0xFFFFFFFFL) + (b[i] & 0xFFFFFFFFL);
           	result[i] = (int)sum;
               sum >>>= 32;
           }
           result[6] = (int)sum;
           return result;
   	}
    
    private static int[] addLimbs(int[] result, int[] a, int[] b, int[] c)
   	{
           long sum = 0;
           for (int i = 0; i < 6; i++)
           {
           	sum += (result[i] & 0xFFFFFFFFL) + (a[i] & 0xFFFFFFFFL) + (b[i] & 0xFFFFFFFFL) + (c[i] & 0xFFFFFFFFL);
           	result[i] = (int)sum;
               sum >>>= 32;
           }
           result[6] = (int)sum;
           return result;
   	}
    
	@Override
	public String toString()
	{
		return "NIST F_p192";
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
