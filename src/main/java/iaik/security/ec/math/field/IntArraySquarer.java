/*
 * Squares an unsigned integer held as little-endian 32-bit words by schoolbook multiplication,
 * giving twice as many words.
 */
package iaik.security.ec.math.field;

/*package*/ final class IntArraySquarer implements FieldUnaryOp
{

	/* (non-Javadoc)
	 * @see FieldUnaryOp#square(int[])
	 */
	public int[] square(int[] a)
	{
		int len = IntBinaryElement.effectiveLength(a);
		int[] res = new int[len << 1];
		long u, t;
		for(int i = 0; i < len; i++)
		{
			u = 0;
			t = a[i] & 0xFFFFFFFFL;
			for(int j = 0; j < len; j++)
			{
				// The sum stays below 2^64, so the unsigned shift gives the carry.
				u = u + (res[i + j] & 0xFFFFFFFFL) + t * (a[j] & 0xFFFFFFFFL);
				res[i + j] = (int)u;
				u >>>= 32;
			}
			res[len + i] = (int)u;
		}
		return res;
	}

}
