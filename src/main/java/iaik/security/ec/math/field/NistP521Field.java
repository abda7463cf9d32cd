package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * The NIST P-521 prime field.
 */
final class NistP521Field extends PrimeField {

	/**
	 * Word 16 holds bits 512 to 520, so only its low 9 bits lie below 2^521; everything above is
	 * folded back through high.
	 */
	private final static int topBitMask = BitMasks.intMasks[9];

	/**
	 * p = 2^521 - 1: 17 words of 32 bits with 9 bits in the top word. Since 2^521 ≡ 1 (mod p), the
	 * high part can be added to the low part.
	 */
	private static final BigInteger prime = new BigInteger("1FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
			16);

	/* the words of the modulus */
	private final int[] scratch = this.modulus.getWords();

	NistP521Field() {
		super(prime, false, null);
	}

	/**
	 * Reduces modulo p using x = high * 2^521 + low ≡ high + low (mod p), followed by conditional
	 * subtractions of p.
	 */
	@Override
	IntBinaryElement reduce(final IntBinaryElement element) {
		final int[] e = element.getWords();
		final int length = e.length;

		// Fewer than 17 words is below 2^512, which is already less than p.
		if (length < 17) {
			return element;
		}

		/* get the remaining bits of high */
		final int nww = length - 17 + 1;
        // high starts at word 16, the word holding bit 521. For example, a 33-word product gives
        // nww = 17.
        int[] high = new int[nww];
        System.arraycopy(e, 17 - 1, high, 0, nww);
        // Dropping 9 bits aligns bit 521 to bit 0 of high.
        if (nww > 1) {
            high = IntBinaryElement.shiftRightBits(high, 9);
        } else {
            high[0] >>>= 9;
        }

		/* get low */
		int[] low = new int[17];
		System.arraycopy(e, 0, low, 0, 17);
        // The same 9-bit mask splits word 16 between low and high, so together they cover every
        // bit exactly once.
        low[17 - 1] &= topBitMask;

		low = add2(low, high);
        element.setWords(low);

		// high + low can reach or exceed p, so p is subtracted until the value is below it.
		while (element.compareMagnitude(this.modulus) >= 0) {
			low = subtractPrime(low);
		}

		return element;
	}

	/**
	 * Works on exactly 17 words; the final borrow is dropped because the value is at least p.
	 */
	private int[] subtractPrime(int[] low) {
		long borrow = 0L;
		for (int i = 0; i < 17; i++) {
			borrow += (low[i] & 0xffffffffL)
					- (this.scratch[i] & 0xffffffffL);
			low[i] = (int) borrow;
			borrow = borrow >> 32; /* -1, when underflow */
		}
		return low;
	}

	private int[] add2(int[] low, int[] high) {
		long carry = 0L;

		int i;
		// Any carry out of the last added word runs on through the higher words of low, as long as
		// there is one.
		final int length = Math.min(high.length, 17);
		for (i = 0; i < length; i++) {
			carry += (low[i] & 0xffffffffL)
					+ (high[i] & 0xffffffffL);
			low[i] = (int) carry;
			carry >>>= 32;
		}
		for (; carry != 0 && i < 17; i++) {
			carry += low[i] & 0xffffffffL;
			low[i] = (int) carry;
			carry >>>= 32;
		}
		return low;
	}

	@Override
	public String toString() {
		return "NIST F_p521";
	}

	@Override
	public boolean equals(Object o1) {
		return super.equals(o1);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
