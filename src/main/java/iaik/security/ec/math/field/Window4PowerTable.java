package iaik.security.ec.math.field;

/**
 * Hard-coded precomputation table for a window size of 4 with 16 entries.
 */
final class Window4PowerTable extends PowerTableBase
{

    public Window4PowerTable()
    {
        super(4);
    }

	/**
	 * Unrolled form of SequentialPowerTable for w = 4 that must yield the same entries; the shifts
	 * take lengths eLen, eLen + 1 and eLen + 2 because each one adds a bit.
	 */
	@Override
	void fillTable(long[] g, int eLen, long[][] pt)
	{
        pt[0] = this.identity;
        pt[1] = g;

        // calculate w = 2 values first
        pt[2] = shiftLeftGrow(pt[1], eLen, 1);
        pt[3] = multiply(pt[2], pt[1]);

        // calculate w = 3 values
        pt[4] = shiftLeftGrow(pt[2], eLen + 1, 1);
        pt[5] = multiply(pt[4], pt[1]);
        pt[6] = multiply(pt[4], pt[2]);
        pt[7] = multiply(pt[4], pt[3]);

        // calculate w = 4 values
        pt[8] = shiftLeftGrow(pt[4], eLen + 2, 1);
        // Here pt[8 + k] = multiply(pt[8], pt[k]) for k = 1 to 7.
        pt[9] = multiply(pt[8], pt[1]);
        pt[10] = multiply(pt[8], pt[2]);
        pt[11] = multiply(pt[8], pt[3]);
        pt[12] = multiply(pt[8], pt[4]);
        pt[13] = multiply(pt[8], pt[5]);
        pt[14] = multiply(pt[8], pt[6]);
        pt[15] = multiply(pt[8], pt[7]);
	}

}
