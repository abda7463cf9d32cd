/*
 * Declares a square operation taking one int word array and returning an int array.
 */
package iaik.security.ec.math.field;

interface FieldUnaryOp {

	int[] square(final int[] contrib);
}
