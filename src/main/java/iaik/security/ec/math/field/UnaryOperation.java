/*
 * A single-method operation taking and returning the same BinaryElement subtype.
 */
package iaik.security.ec.math.field;

interface UnaryOperation<R extends BinaryElement>
{

    R apply(R element);

}
