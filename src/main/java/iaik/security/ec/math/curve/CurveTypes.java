package iaik.security.ec.math.curve;

/**
 * Marker interface for supported elliptic curve types and their internal coordinate
 * representation.
 *
 */
public interface CurveTypes {
}
