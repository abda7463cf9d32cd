/*
 * Declares a multiply operation taking two int word arrays and returning an int array.
 */
package iaik.security.ec.math.field;

interface FieldBinaryOp {

	int[] multiply(final int[] left, final int[] right);
}
