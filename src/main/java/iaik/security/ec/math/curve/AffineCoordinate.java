/*
 * Holds a point as an affine (x, y) pair of field elements. Curve arithmetic rewrites the pair in
 * place, while the getters, clone and copy work on fresh copies.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.FieldElement;

final class AffineCoordinate implements Coordinate {
  /**
   * Package-visible so curve code can overwrite it directly; getX hands out a clone instead.
   */
  FieldElement coordX;

  FieldElement coordY;

  /**
   * Instantiate a new EC coordinate.
   * 
   * @param x
   *          the X coordinate
   * @param y
   *          the Y coordinate
   */
  public AffineCoordinate(FieldElement x, FieldElement y) {
    if ((x == null) || (y == null)) {
      throw new IllegalArgumentException();
    }
    coordX = x;
    coordY = y;
  }

  public FieldElement getX() {
    return coordX.clone();
  }

  public FieldElement getY() {
    return coordY.clone();
  }

  public boolean isScaled() {
    // Affine values are already normalized, so there is never a Z to divide out.
    return true;
  }

  @Override
  public boolean equals(Object obj) {
    // The exact class is required, so an instance of any other Coordinate class never compares
    // equal.
    if ((obj == null) || (obj.getClass() != AffineCoordinate.class)) {
      return false;
    }

    AffineCoordinate q = (AffineCoordinate) obj;

    return ((coordX.equals(q.coordX)) && (coordY.equals(q.coordY)));
  }

  @Override
  public int hashCode() {
    return ((coordY.hashCode() << 24) + coordX.hashCode());
  }

  @Override
  public String toString() {
    return "(" + coordX + ", " + coordY + ")";
  }

  @Override
  public AffineCoordinate clone() {
    return new AffineCoordinate(coordX.clone(), coordY.clone());
  }

  public AffineCoordinate copy() {
    return clone();
  }

}
