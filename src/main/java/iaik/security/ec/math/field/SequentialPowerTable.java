package iaik.security.ec.math.field;

/**
 * Precomputation table for an arbitrary window size whose entries are filled one after another: entries at
 * powers of two are derived from the previous power-of-two entry, all other entries combine the latest
 * power-of-two entry with a lower entry.
 */
final class SequentialPowerTable extends PowerTableBase
{

	/**
	 * Creates a new SequentialPowerTable.
     *
	 * @param w		the window size
     */
	public SequentialPowerTable(int w)
	{
        super(w);
	}

	@Override
	void fillTable(long[] g, int eLen, long[][] pt)
	{
        pt[0] = this.identity;
        pt[1] = g;

        int o = 2;
        int p = 1;
        int u = 1;

        // Each index i is split as p + u, with p the latest power of two: i = 5 gives
        // multiply(pt[4], pt[1]), while i = 8 shifts pt[4] left by one bit.
        for (int i = 2; i < this.size; i++)
        {
            if (i != o)
            {
                pt[i] = multiply(pt[p], pt[u]);
                u++;
            }
            else
            {
                pt[i] = shiftLeftGrow(pt[p], eLen, 1);
                // Each one-bit shift adds one bit, so the next shift gets a length one larger.
                eLen++;
                p = o;
                o <<= 1;
                u = 1;
            }
        }
	}

}
