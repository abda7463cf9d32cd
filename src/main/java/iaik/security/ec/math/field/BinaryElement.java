package iaik.security.ec.math.field;

/**
 * <p>
 * Marker interface for cloneable elements.
 * </p>
 */
interface BinaryElement extends Cloneable {

}
