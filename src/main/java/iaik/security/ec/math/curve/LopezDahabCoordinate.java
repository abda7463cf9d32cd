package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.FieldElement;

/**
 * Lopez-Dahab coordinates: (X : Y : Z) stands for the affine point (X/Z, Y/Z^2). Z = 0 marks the
 * neutral point.
 */
class LopezDahabCoordinate extends ProjectiveCoordinate {

  /**
   * Instantiate a new Lopez-Dahab coordinate.
   * 
   * @param x
   *          the X coordinate
   * @param y
   *          the Y coordinate
   * @param z
   *          the denominator
   */
  public LopezDahabCoordinate(FieldElement x, FieldElement y, FieldElement z) {
    super(x, y, z);
  }

  /**
   * Instantiate a new Lopez-Dahab coordinate with Z = 1.
   * 
   * @param x
   *          the X coordinate
   * @param y
   *          the Y coordinate
   */
  public LopezDahabCoordinate(FieldElement x, FieldElement y) {
    super(x, y);
  }

  @Override
  public LopezDahabCoordinate copy() {
    return new LopezDahabCoordinate(coordX.clone(), coordY.clone(), scale.clone());
  }

  @Override
  public ProjectiveCoordinate clone() {
    return copy();
  }

  public Coordinate cloneCoordinate() {
    return copy();
  }

  public LopezDahabCoordinate copyAsPoint() {
    return copy();
  }

  @Override
  public boolean equals(Object obj) {
    if ((obj == null) || (obj.getClass() != LopezDahabCoordinate.class)) {
      return false;
    }
    LopezDahabCoordinate q = (LopezDahabCoordinate) obj;

    // X1*Z2 = X2*Z1 and Y1*Z2^2 = Y2*Z1^2; the clones leave both operands unchanged.
    return (coordX.clone().multiply(q.scale).equals(q.coordX.clone().multiply(scale))
        && coordY.clone().multiply(q.scale.clone().square())
            .equals(q.coordY.clone().multiply(scale.clone().square())));
  }

}
