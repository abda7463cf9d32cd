package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.FieldElement;

/**
 * Jacobian coordinates: (X : Y : Z) stands for the affine point (X/Z^2, Y/Z^3). Z = 0 marks the
 * neutral point.
 */
class JacobianCoordinate extends ProjectiveCoordinate {

  /**
   * Instantiate a new Jacobian coordinate.
   * 
   * @param x
   *          the X coordinate
   * @param y
   *          the Y coordinate
   * @param z
   *          the denominator
   */
  public JacobianCoordinate(FieldElement x, FieldElement y, FieldElement z) {
    super(x, y, z);
  }

  /**
   * Instantiate a new Jacobian coordinate with Z = 1.
   * 
   * @param x
   *          the X coordinate
   * @param y
   *          the Y coordinate
   */
  public JacobianCoordinate(FieldElement x, FieldElement y) {
    super(x, y);
  }

  @Override
  public JacobianCoordinate copy() {
    return new JacobianCoordinate(coordX.clone(), coordY.clone(), scale.clone());
  }

  @Override
  public ProjectiveCoordinate clone() {
    return copy();
  }

  public Coordinate cloneCoordinate() {
    return copy();
  }

  public JacobianCoordinate copyAsPoint() {
    return copy();
  }

  @Override
  public boolean equals(Object obj) {
    if ((obj == null) || (obj.getClass() != JacobianCoordinate.class)) {
      return false;
    }
    JacobianCoordinate q = (JacobianCoordinate) obj;

    // X1*Z2^2 = X2*Z1^2 and Y1*Z2^3 = Y2*Z1^3; the clones leave both operands unchanged.
    FieldElement z1Square = scale.clone().square();
    FieldElement z2Square = q.scale.clone().square();
    return (coordX.clone().multiply(z2Square).equals(q.coordX.clone().multiply(z1Square))
        && coordY.clone().multiply(z2Square).multiply(q.scale)
            .equals(q.coordY.clone().multiply(z1Square).multiply(scale)));
  }

  @Override
  public int hashCode() {
    // the affine x, so that equal points hash alike; all neutral points hash to 0
    return scale.isZero() ? 0 : coordX.clone().divide(scale.clone().square()).hashCode();
  }

}
