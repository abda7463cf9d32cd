/*
 * A Jacobian coordinate (X : Y : Z) that also carries Z^2, so formulas needing Z^2 can read it
 * instead of squaring again. The constructors take Z^2 from the caller, square Z, or use Z = Z^2 =
 * 1 for an affine point. copy makes a deep copy, and clone, cloneCoordinate and copyAsPoint all
 * return it.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.FieldElement;

final class ExtendedJacobianCoordinate extends JacobianCoordinate {
    
    FieldElement zSquared;
    
    /**
     * zSquare is stored as given; it must equal z squared, because equals relies on it.
     */
    public ExtendedJacobianCoordinate(FieldElement x, FieldElement y, FieldElement z, FieldElement zSquare) {
        super(x,y,z);
        this.zSquared = zSquare;
    }
    
    public ExtendedJacobianCoordinate(FieldElement x, FieldElement y, FieldElement z) {
        super(x,y,z);
        this.zSquared = z.clone().square();
    }
    
    public ExtendedJacobianCoordinate(FieldElement x, FieldElement y) {
        super(x,y, x.getField().getOne());
        this.zSquared = x.getField().getOne();
    }
    
    
    
    @Override
    public String toString() {
        return "("+this.coordX +" : " +this.coordY+" : "+this.scale+" : "+this.zSquared+")";
    }
    
    @Override
    public boolean equals(Object o) {
        // Only objects of exactly this class can compare equal, so a plain JacobianCoordinate for
        // the same point is unequal.
        if(o == null || o.getClass() != ExtendedJacobianCoordinate.class) {
            return false;
        }
        
        ExtendedJacobianCoordinate m = (ExtendedJacobianCoordinate)o;
            
        // Compares affine x = X/Z^2 without dividing, by cross-multiplying: X1*Z2^2 against
        // X2*Z1^2.
        FieldElement u1 = this.coordX.clone().multiply(m.zSquared);
        FieldElement u2 = m.coordX.clone().multiply(this.zSquared);
        if(!u1.equals(u2)) {
            return false;
        }

        // Compares affine y = Y/Z^3 the same way, Z1^3*Y2 against Z2^3*Y1, with Z^3 formed as
        // zSquared times scale.
        FieldElement s1 = this.zSquared.clone().multiply(this.scale).multiply(m.coordY);
        FieldElement s2 = m.zSquared.clone().multiply(m.scale).multiply(this.coordY);
        if(!s1.equals(s2)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode() {
        return super.hashCode() + 0xFF;
    }

    @Override
    public ExtendedJacobianCoordinate copy() {
        // Every component, Z^2 included, is cloned, so the copy shares no field element with this
        // one.
        return new ExtendedJacobianCoordinate(this.coordX.clone(), this.coordY.clone(), this.scale.clone(),this.zSquared.clone());
    }

    @Override
    public ProjectiveCoordinate clone() {
        return copy();
    }

    @Override
    public Coordinate cloneCoordinate() {
        return copy();
    }

    @Override
    public JacobianCoordinate copyAsPoint() {
        return this.copy();
    }
    
    
    
}
