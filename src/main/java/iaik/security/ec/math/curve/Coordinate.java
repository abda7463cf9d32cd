package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.FieldElement;

/**
 * Internal representation of an elliptic curve point. Represents a value
 * (x, y) over some field.
 *
 */
public interface Coordinate extends Cloneable {

  /**
   * Accesses the x coordinate in its internal representation.
   * @return the x value
   */
  FieldElement getX();

  /**
   * Accesses the y coordinate in its internal representation.
   * @return the y value
   */
  FieldElement getY();

  /**
   * Identifier for whether a point is scaled in a non-normalized (i.e.,
   * projective) representation.
   * @return true, if the point is scaled; false, if it is normalized
   */
  boolean isScaled();

  /**
   * Creates a copy of the coordinate.
   * @return the copy
   */
  Coordinate copy();

}
