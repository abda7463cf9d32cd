package iaik.security.ec.math.field;

import iaik.security.ec.provider.ECCelerate;
import iaik.utils.InternalErrorException;

/**
 * <p>
 * Common operations on polynomials over GF(2) whose bits are packed into an array of long.
 * </p>
 */
class BitPolynomial {

	/**
	 * bitIndexMask gives the bit position inside a 64-bit word (0..63); byteMask selects one byte.
	 */
	static final int bitIndexMask = BitMasks.intMasks[6];
	static final long lowBitsMask = BitMasks.longMasks[6];
	static final long byteMask = BitMasks.longMasks[8];

	private static final long[] EMPTY = new long[0];

	/**
	 * Each entry is the byte's bits spread to the even bit positions of 16 bits, which is what
	 * squaring over GF(2) does (bit i goes to bit 2i).
	 */
	private static final long[] spreadTableLow = {0, 1, 4, 5, 16, 17, 20, 21, 64, 65, 68, 69,
			//
			80, 81, 84, 85, 256, 257, 260, 261, 272, 273, 276, 277,
			//
			320, 321, 324, 325, 336, 337, 340, 341, 1024, 1025, 1028, 1029,
			//
			1040, 1041, 1044, 1045, 1088, 1089, 1092, 1093, 1104, 1105, 1108, 1109,
			//
			1280, 1281, 1284, 1285, 1296, 1297, 1300, 1301, 1344, 1345, 1348, 1349,
			//
			1360, 1361, 1364, 1365, 4096, 4097, 4100, 4101, 4112, 4113, 4116, 4117,
			//
			4160, 4161, 4164, 4165, 4176, 4177, 4180, 4181, 4352, 4353, 4356, 4357,
			//
			4368, 4369, 4372, 4373, 4416, 4417, 4420, 4421, 4432, 4433, 4436, 4437,
			//
			5120, 5121, 5124, 5125, 5136, 5137, 5140, 5141, 5184, 5185, 5188, 5189,
			//
			5200, 5201, 5204, 5205, 5376, 5377, 5380, 5381, 5392, 5393, 5396, 5397,
			//
			5440, 5441, 5444, 5445, 5456, 5457, 5460, 5461, 16384, 16385, 16388, 16389,
			//
			16400, 16401, 16404, 16405, 16448, 16449, 16452, 16453, 16464, 16465, 16468, 16469,
			//
			16640, 16641, 16644, 16645, 16656, 16657, 16660, 16661, 16704, 16705, 16708, 16709,
			//
			16720, 16721, 16724, 16725, 17408, 17409, 17412, 17413, 17424, 17425, 17428, 17429,
			//
			17472, 17473, 17476, 17477, 17488, 17489, 17492, 17493, 17664, 17665, 17668, 17669,
			//
			17680, 17681, 17684, 17685, 17728, 17729, 17732, 17733, 17744, 17745, 17748, 17749,
			//
			20480, 20481, 20484, 20485, 20496, 20497, 20500, 20501, 20544, 20545, 20548, 20549,
			//
			20560, 20561, 20564, 20565, 20736, 20737, 20740, 20741, 20752, 20753, 20756, 20757,
			//
			20800, 20801, 20804, 20805, 20816, 20817, 20820, 20821, 21504, 21505, 21508, 21509,
			//
			21520, 21521, 21524, 21525, 21568, 21569, 21572, 21573, 21584, 21585, 21588, 21589,
			//
			21760, 21761, 21764, 21765, 21776, 21777, 21780, 21781, 21824, 21825, 21828, 21829,
			//
			21840, 21841, 21844, 21845};

	/**
	 * The same spread as spreadTableLow, placed 16 bits higher, so a byte's result can be ORed
	 * straight into bits 16 to 31.
	 */
	private static final long[] spreadTableHigh = {0, 65536, 262144, 327680, 1048576, 1114112,
			//
			1310720, 1376256, 4194304, 4259840, 4456448, 4521984,
			//
			5242880, 5308416, 5505024, 5570560, 16777216, 16842752, 17039360, 17104896,
			//
			17825792, 17891328, 18087936, 18153472, 20971520, 21037056, 21233664, 21299200,
			//
			22020096, 22085632, 22282240, 22347776, 67108864, 67174400, 67371008, 67436544,
			//
			68157440, 68222976, 68419584, 68485120, 71303168, 71368704, 71565312, 71630848,
			//
			72351744, 72417280, 72613888, 72679424, 83886080, 83951616, 84148224, 84213760,
			//
			84934656, 85000192, 85196800, 85262336, 88080384, 88145920, 88342528, 88408064,
			//
			89128960, 89194496, 89391104, 89456640, 268435456, 268500992, 268697600, 268763136,
			//
			269484032, 269549568, 269746176, 269811712, 272629760, 272695296, 272891904, 272957440,
			//
			273678336, 273743872, 273940480, 274006016, 285212672, 285278208, 285474816, 285540352,
			//
			286261248, 286326784, 286523392, 286588928, 289406976, 289472512, 289669120, 289734656,
			//
			290455552, 290521088, 290717696, 290783232, 335544320, 335609856, 335806464, 335872000,
			//
			336592896, 336658432, 336855040, 336920576, 339738624, 339804160, 340000768, 340066304,
			//
			340787200, 340852736, 341049344, 341114880, 352321536, 352387072, 352583680, 352649216,
			//
			353370112, 353435648, 353632256, 353697792, 356515840, 356581376, 356777984, 356843520,
			//
			357564416, 357629952, 357826560, 357892096, 1073741824, 1073807360, 1074003968, 1074069504,
			//
			1074790400, 1074855936, 1075052544, 1075118080, 1077936128, 1078001664, 1078198272, 1078263808,
			//
			1078984704, 1079050240, 1079246848, 1079312384, 1090519040, 1090584576, 1090781184, 1090846720,
			//
			1091567616, 1091633152, 1091829760, 1091895296, 1094713344, 1094778880, 1094975488, 1095041024,
			//
			1095761920, 1095827456, 1096024064, 1096089600, 1140850688, 1140916224, 1141112832, 1141178368,
			//
			1141899264, 1141964800, 1142161408, 1142226944, 1145044992, 1145110528, 1145307136, 1145372672,
			//
			1146093568, 1146159104, 1146355712, 1146421248, 1157627904, 1157693440, 1157890048, 1157955584,
			//
			1158676480, 1158742016, 1158938624, 1159004160, 1161822208, 1161887744, 1162084352, 1162149888,
			//
			1162870784, 1162936320, 1163132928, 1163198464, 1342177280, 1342242816, 1342439424, 1342504960,
			//
			1343225856, 1343291392, 1343488000, 1343553536, 1346371584, 1346437120, 1346633728, 1346699264,
			//
			1347420160, 1347485696, 1347682304, 1347747840, 1358954496, 1359020032, 1359216640, 1359282176,
			//
			1360003072, 1360068608, 1360265216, 1360330752, 1363148800, 1363214336, 1363410944, 1363476480,
			//
			1364197376, 1364262912, 1364459520, 1364525056, 1409286144, 1409351680, 1409548288, 1409613824,
			//
			1410334720, 1410400256, 1410596864, 1410662400, 1413480448, 1413545984, 1413742592, 1413808128,
			//
			1414529024, 1414594560, 1414791168, 1414856704, 1426063360, 1426128896, 1426325504, 1426391040,
			//
			1427111936, 1427177472, 1427374080, 1427439616, 1430257664, 1430323200, 1430519808, 1430585344,
			//
			1431306240, 1431371776, 1431568384, 1431633920};

	static PowerTableBase primaryStrategy;
	static PowerTableBase secondaryStrategy;

	static {
		// The memory-saving levels swap the two strategies, so the table used most comes from
		// Window4PowerTable.
		switch (ECCelerate.getOptimizationLevel()) {
		case LIMITED_MEMORY:
		case MEMORY:
			secondaryStrategy = new SequentialPowerTable(2);
			primaryStrategy = new Window4PowerTable();
			break;
		default:
			secondaryStrategy = new Window4PowerTable();
			primaryStrategy = new SequentialPowerTable(8);
			break;
		}
	}

	/**
	 * Get the highest bit set to 1 in the given array of words.
	 *
	 * @param a the array
	 * @return the index of the highest 1-bit across all words
	 */
	static int highestBit(long[] a) {
		// Find highest bit in the full array
		int aLength = a.length;
		if (aLength == 0) {
			return -1;
		}

		// Starts at -1 so that an all-zero or empty array yields -1. For example, {0, 5} gives -1
		// + 3 + 64 = 66.
		int highestBit = -1;
		do {
			aLength--;
			if (a[aLength] != 0) {
				highestBit += 64 - Long.numberOfLeadingZeros(a[aLength]);
				break;
			}
		} while (aLength > 0);
		return highestBit + (aLength << 6);
	}

	/**
	 * Determine the highest bit set to one which is at-most-equal to the given index.
	 *
	 * @param a  The array
	 * @param at The index to assume as limit
	 * @return the bit index of the highest 1
	 */
	static int highestBitAtOrBelow(long[] a, int at) {
		// Bits above at within its own word are not masked, so the search starts at that whole
		// word.
		if (a.length == 0) {
			return -1;
		}

		// Find highest bit in the full array
		int aLen = Math.min(at >>> 6, a.length - 1);
		while (aLen > 0 && a[aLen] == 0) {
			aLen--;
		}
		// An all-zero array ends at a[0] == 0 and gives 64 - 64 - 1 = -1.
		return ((aLen + 1) << 6) - Long.numberOfLeadingZeros(a[aLen]) - 1;
	}

	/**
	 * Number of words up to and including the highest nonzero one; 0 for an all-zero or empty
	 * array.
	 */
	static int significantWords(long[] a) {
		int nw;
		for (nw = a.length - 1; nw >= 0 && a[nw] == 0; nw--) {
		}
		return nw + 1;
	}

	/**
	 * Create a monomial with the given power. The bits are indexed from the right starting at 0,
	 * so x^7 is a single bit at index 7 of a[0], and so on for other powers.
	 *
	 * @param ix the power to indicate
	 * @return the bit vector representing the monomial of the given power
	 */
	static long[] monomial(int ix) {
		// Negative powers give the zero polynomial as an empty array.
		if (ix < 0) {
			return EMPTY;
		}
		// For example, ix = 70 gives two words with bit 6 set in word 1.
		int iw = ix >>> 6;
		long[] result = new long[iw + 1];
		result[iw] = 1L << (ix & bitIndexMask);
		return result;
	}

	/**
	 * May return a larger copy, so callers must use the returned array; a negative index leaves a
	 * unchanged.
	 */
	static long[] toggleBit(long[] a, int ix) {
		if (ix < 0) {
			return a;
		}
		int iw = ix >>> 6;
		int ib = ix & bitIndexMask;
		if (iw >= a.length) {
			long[] tmp = new long[iw + 1];
			System.arraycopy(a, 0, tmp, 0, a.length);
			a = tmp;
		}
		a[iw] ^= 1L << ib;
		return a;
	}

	/**
	 * Shift to the left by n bits (larger powers), enlarging the array first if the shifted
	 * highest bit would not fit.
	 *
	 * @param a       the source vector
	 * @param highBit the positive index of the highest nonzero bit
	 * @param n       number of bits to shift
	 * @return the result of the shift left. A new array is allocated if there is a growth in the
	 *                number of words.
	 */
	static long[] shiftLeftGrow(long[] a, int highBit, int n) {
		if (n <= 0) {
			return a;
		}

		// Enough words to hold bit highBit + n; for example, highBit 60 and n 10 need 2 words.
		int resultLen = ((highBit + n) >>> 6) + 1;
		if (resultLen > a.length) {
			long[] tmp = a;
			a = new long[resultLen];
			System.arraycopy(tmp, 0, a, 0, tmp.length);
		}
		return shiftLeftBits(a, n);
	}

	/**
	 * Shift to the left by n bits (larger powers) within the current array length; bits shifted
	 * past the end are dropped. For shifts below 64 bits the input array is mutated.
	 *
	 * @param a the source vector
	 * @param n number of bits to shift
	 * @return the result of the shift left
	 */
	static long[] shiftLeftBits(long[] a, int n) {
		// A shift of 64 bits or more moves whole words into a fresh array, so only shorter shifts
		// mutate the input.
		if (n >= 64) {
			int nw = n >>> 6;
			n = (int) (n & lowBitsMask);

			long[] tmp = new long[a.length];
			if (nw < a.length) {
				System.arraycopy(a, 0, tmp, nw, a.length - nw);
			}
			a = tmp;
		}
		if (n > 0) {
			long last = 0;
			long next;
			int rs = 64 - n;
			int i = 0;
			// Runs from low to high words so that each word receives the bits carried out of the
			// one below it.
			while (i < a.length) {
				next = a[i] >>> rs;
				a[i] <<= n;
				a[i] |= last;
				last = next;
				i++;
			}
		}
		return a;
	}

	/**
	 * Shift to the right toward smaller powers.
	 *
	 * @param a the source array
	 * @param n the number of bits to shift out
	 * @return the result of the shift in a long array
	 */
	static long[] shiftRight(long[] a, int n) {
		// Shifting out every word returns the shared empty array.
		if (n >= 64) {
			int nw = n >>> 6;
			int resultLen = a.length - nw;
			if (resultLen <= 0) {
				return EMPTY;
			}
			long[] tmp = new long[resultLen];
			System.arraycopy(a, nw, tmp, 0, a.length - nw);
			a = tmp;
			n = (int) (n & lowBitsMask);
		}
		if (n > 0) {
			int rs = 64 - n;
			// Low n bits of each word, which move to the top of the next lower word.
			long mask = BitMasks.longMasks[n];
			int i = a.length - 1;
			long last = 0;
			long next;
			while (i >= 0) {
				next = a[i] & mask;
				a[i] >>>= n;
				a[i] |= last;
				last = next << rs;
				i--;
			}
		}
		return a;
	}

	/**
	 * Keeps bits 0 to bit - 1. An array already shorter is returned unchanged, the same length is
	 * masked in place, and a longer one is copied.
	 */
	static long[] truncateBits(long[] a, int bit) {
		int iw = (bit >>> 6) + 1;
		int aLen = a.length;
		if (iw > aLen) {
			return a;
		}

		if (iw == aLen) {
			int ib = bit & bitIndexMask;
			a[aLen - 1] &= BitMasks.longMasks[ib];
			return a;
		}

		// For example, bit = 70 keeps word 0 whole and the low 6 bits of word 1.
		int ib = bit & bitIndexMask;
		int ix = iw - 1;
		long[] result = new long[iw];
		System.arraycopy(a, 0, result, 0, ix);
		result[ix] = a[ix] & BitMasks.longMasks[ib];
		return result;
	}

	/**
	 * Add in-place the contribution to the result, returning the result array. The result array may
	 * be the contribution array.
	 *
	 * @param result  the accumulator
	 * @param contrib the array whose bits are to be added to result
	 * @param copy    if false, we would allow the return to be the original contributor array;
	 *                otherwise a new array is created.
	 * @return the result of the array after mutation
	 */
	static long[] xorInto(long[] result, long[] contrib, boolean copy) {
		// When result is shorter, the sum can no longer fit in place. Depending on copy, it goes
		// into a new array or into contrib, which is then mutated.
		if (result.length >= contrib.length) {
			int i = 0;
			while (i < contrib.length) {
				result[i] ^= contrib[i]; // addition (subtraction) over GF(2)
				i++;
			}
			return result;
		}

		if (copy) {
			long[] sum = new long[contrib.length];
			System.arraycopy(contrib, 0, sum, 0, contrib.length);
			int i = 0;
			while (i < result.length) {
				sum[i] ^= result[i];
				i++;
			}
			return sum;
		}

		int i = 0;
		while (i < result.length) {
			contrib[i] ^= result[i];
			i++;
		}
		return contrib;
	}

	/**
	 * Truncate the array to the specified size, or return the input array if it is smaller.
	 *
	 * @param a  the input array
	 * @param nw the new size
	 * @return an array of the given size with the content of a or the input if it is smaller
	 */
	static long[] truncateWords(long[] a, int nw) {
		if (nw < a.length) {
			long[] r = new long[nw];
			System.arraycopy(a, 0, r, 0, nw);
			return r;
		} else {
			return a;
		}
	}

	/**
	 * Square the given polynomial, a, by spreading its bits with table lookups.
	 *
	 * @param a the polynomial to square
	 * @return the result of squaring
	 */
	static long[] square(final long[] a) {
		// Squaring over GF(2) doubles every bit index, so the result has twice as many words. Each
		// input word fills two output words.
		long[] result = new long[a.length << 1];
		int rIndex = 0;
		// Lookup results for two 8-bit chunks into 16 bit word
		for (int index = 0; index < a.length; index++) {
			// Bytes 0 to 3 of the input word become 16-bit groups at bits 0, 16, 32 and 48 of the
			// first output word.
			long low0 = spreadTableLow[(int) (a[index] & byteMask)];
			long high0 = spreadTableHigh[(int) ((a[index] >>> 8) & byteMask)];
			result[rIndex] = low0 | high0;
			long high1 = spreadTableHigh[(int) ((a[index] >>> 16) & byteMask)];
			high1 <<= 16;
			high1 |= spreadTableHigh[(int) ((a[index] >>> 24) & byteMask)] << 32;
			result[rIndex++] |= high1;
			// Bytes 4 to 7 fill the second output word the same way.
			long low1 = spreadTableLow[(int) ((a[index] >>> 32) & byteMask)];
			long high2 = spreadTableHigh[(int) ((a[index] >>> 40) & byteMask)];
			result[rIndex] = low1 | high2;
			long high3 = spreadTableHigh[(int) ((a[index] >>> 48) & byteMask)];
			high3 <<= 16;
			high3 |= spreadTableHigh[(int) ((a[index] >>> 56) & byteMask)] << 32;
			result[rIndex++] |= high3;
		}
		return result;
	}

	/**
	 * Inverse of the spread for one byte: bits sitting only in even positions, or only in odd
	 * positions, pack back into 4 bits. Any other value throws.
	 */
	static long unspreadNibble(int v) {
		switch (v) {
			case 0:
				return 0L;
			case 1:
			case 2:
				return 1L;
			case 4:
			case 8:
				return 2L;
			case 5:
			case 10:
				return 3L;
			case 16:
			case 32:
				return 4L;
			case 17:
			case 34:
				return 5L;
			case 20:
			case 40:
				return 6L;
			case 21:
			case 42:
				return 7L;
			case 64:
			case 128:
				return 8L;
			case 65:
			case 130:
				return 9L;
			case 68:
			case 136:
				return 10L;
			case 69:
			case 138:
				return 11L;
			case 80:
			case 160:
				return 12L;
			case 81:
			case 162:
				return 13L;
			case 84:
			case 168:
				return 14L;
			case 85:
			case 170:
				return 15L;
			default:
				throw new InternalErrorException("invalid value");
		}
	}

	/**
	 * Gather every other bit of the input into a smaller array with packed bits.
	 *
	 * @param a    the bit-vector to unpack
	 * @param bBit2 the power corresponding to the highest bit
	 * @param odd  true to take bits 0, 2, 4, 6 of each byte, false to take bits 1, 3, 5, 7
	 * @return a bit-vector with the selected bits packed together
	 */
	static long[] unsquare(final long[] a, int bBit2, boolean odd) {
		// A negative highest bit means the zero polynomial.
		if (bBit2 < 0) {
			return EMPTY;
		}

		if (bBit2 == 0) {
			return odd ? new long[]{1} : EMPTY;
		}

		// 0x55 selects bits 0, 2, 4 and 6 of each byte; shifting by 1 selects bits 1, 3, 5 and 7.
		long oddBits = 0x55L;
		if (!odd) {
			oddBits <<= 1;
		}
		// Requires a to hold at least bLen words, that is, bBit2 < 64 * a.length.
		int bLen = 1 + (bBit2 >>> 6);
		// Each input word yields 32 bits, so two input words fill one output word. For example,
		// bBit2 = 130 gives bLen 3 and 2 result words.
		long[] result = new long[(bLen >>> 1) + 1];
		int rIx = 0;
		int bIx = 0;
		while (bIx < bLen - 1) {
			long r0;
			r0 = unspreadNibble((int) (a[bIx] & oddBits));
			r0 |= unspreadNibble((int) ((a[bIx] >>> 8) & oddBits)) << 4;
			r0 |= unspreadNibble((int) ((a[bIx] >>> 16) & oddBits)) << 8;
			r0 |= unspreadNibble((int) ((a[bIx] >>> 24) & oddBits)) << 12;
			r0 |= unspreadNibble((int) ((a[bIx] >>> 32) & oddBits)) << 16;
			r0 |= unspreadNibble((int) ((a[bIx] >>> 40) & oddBits)) << 20;
			r0 |= unspreadNibble((int) ((a[bIx] >>> 48) & oddBits)) << 24;
			r0 |= unspreadNibble((int) ((a[bIx++] >>> 56) & oddBits)) << 28;
			long r1;
			r1 = unspreadNibble((int) (a[bIx] & oddBits)) << 32;
			r1 |= unspreadNibble((int) ((a[bIx] >>> 8) & oddBits)) << 36;
			r1 |= unspreadNibble((int) ((a[bIx] >>> 16) & oddBits)) << 40;
			r1 |= unspreadNibble((int) ((a[bIx] >>> 24) & oddBits)) << 44;
			r1 |= unspreadNibble((int) ((a[bIx] >>> 32) & oddBits)) << 48;
			r1 |= unspreadNibble((int) ((a[bIx] >>> 40) & oddBits)) << 52;
			r1 |= unspreadNibble((int) ((a[bIx] >>> 48) & oddBits)) << 56;
			r1 |= unspreadNibble((int) ((a[bIx++] >>> 56) & oddBits)) << 60;
			result[rIx++] = r0 | r1;
		}
		// An odd word count leaves one last input word that fills only the low 32 bits.
		if (bIx < bLen) {
			long r0 = unspreadNibble((int) (a[bIx] & oddBits));
			r0 |= unspreadNibble((int) ((a[bIx] >>> 8) & oddBits)) << 4;
			r0 |= unspreadNibble((int) ((a[bIx] >>> 16) & oddBits)) << 8;
			r0 |= unspreadNibble((int) ((a[bIx] >>> 24) & oddBits)) << 12;
			r0 |= unspreadNibble((int) ((a[bIx] >>> 32) & oddBits)) << 16;
			r0 |= unspreadNibble((int) ((a[bIx] >>> 40) & oddBits)) << 20;
			r0 |= unspreadNibble((int) ((a[bIx] >>> 48) & oddBits)) << 24;
			r0 |= unspreadNibble((int) ((a[bIx] >>> 56) & oddBits)) << 28;
			result[rIx] = r0;
		}
		return result;
	}
}
