package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.FieldElement;

/**
 * Projective coordinates.
 */
class ProjectiveCoordinate implements Coordinate {
  /**
   * The point is (X/Z, Y/Z). Z = 0 marks the neutral point, as AbstractCurve.isNeutralPoint tests.
   */
  FieldElement coordX;

  FieldElement coordY;

  FieldElement scale;

  /**
   * Instantiate a new projective coordinate.
   * 
   * @param x
   *          the X coordinate
   * @param y
   *          the Y coordinate
   * @param z
   *          the denominator
   */
  public ProjectiveCoordinate(FieldElement x, FieldElement y, FieldElement z) {
    if ((x == null) || (y == null) || (z == null)) {
      throw new IllegalArgumentException();
    }
    coordX = x;
    coordY = y;
    scale = z;
  }

  /**
   * Instantiate a new projective coordinate.
   * 
   * @param x
   *          the X coordinate
   * @param y
   *          the Y coordinate
   */
  public ProjectiveCoordinate(FieldElement x, FieldElement y) {
    // Z = 1, so the coordinate counts as scaled from the start.
    this(x, y, x.getField().getOne());
  }

  public FieldElement getX() {
    return coordX.clone();
  }

  public FieldElement getY() {
    return coordY.clone();
  }

  public FieldElement getScale() {
    return scale.clone();
  }

  public boolean isScaled() {
    return scale.isOne();
  }

  @Override
  public ProjectiveCoordinate clone() {
    return new ProjectiveCoordinate(coordX.clone(), coordY.clone(), scale.clone());
  }

  public ProjectiveCoordinate copy() {
    return clone();
  }

  @Override
  public boolean equals(Object obj) {
    if ((obj == null) || (obj.getClass() != ProjectiveCoordinate.class)) {
      return false;
    }
    ProjectiveCoordinate q = (ProjectiveCoordinate) obj;

    // Compares X1*Z2 with X2*Z1, and likewise for Y, so differently scaled forms of one point are
    // equal. The clones leave both operands unchanged.
    return (coordX.clone().multiply(q.scale).equals(q.coordX.clone().multiply(scale))
        && coordY.clone().multiply(q.scale).equals(q.coordY.clone().multiply(scale)));
  }

  @Override
  public int hashCode() {
    // the affine x, so that equal points hash alike; all neutral points hash to 0
    return scale.isZero() ? 0 : coordX.clone().divide(scale).hashCode();
  }

  @Override
  public String toString() {
    return "(" + coordX + " : " + coordY + " : " + scale + ")";
  }

}
