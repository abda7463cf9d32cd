/*
 * Lopez-Dahab point that keeps Z^2 beside X, Y and Z, so that equality tests cross-multiply with
 * the cached square instead of squaring each denominator. equals accepts only another instance of
 * this exact class, so a plain LopezDahabCoordinate for the same point compares unequal. copy,
 * clone, cloneCoordinate and copyAsPoint all return a new instance built from clones of the four
 * elements, cached square included.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.BinaryFieldElement;

/**
 * Lopez-Dahab point with affine (X/Z, Y/Z^2). It caches Z^2 in zSquared.
 */
final class ExtendedLopezDahabCoordinate extends LopezDahabCoordinate {
    
    BinaryFieldElement zSquared;
    
    /**
     * zSquare must equal z^2, because equals relies on the cached value.
     */
    public ExtendedLopezDahabCoordinate(BinaryFieldElement x, BinaryFieldElement y, BinaryFieldElement z, BinaryFieldElement zSquare) {
        super(x,y,z);
        this.zSquared = zSquare;
    }
    
    /**
     * An affine input gets Z = 1 and Z^2 = 1.
     */
    ExtendedLopezDahabCoordinate(BinaryFieldElement x, BinaryFieldElement y) {
        // For example, the affine point (x, y) becomes (x : y : 1 : 1), which maps back to (x/1,
        // y/1^2).
        this(x, y, x.getField().getOne(), x.getField().getOne());
    }
        
    @Override
    public String toString() {
        return "("+this.coordX +" : " +this.coordY+" : "+this.scale+" : "+this.zSquared+")";
    }
    
    @Override
    public boolean equals(Object o) {
        if(o == null || o.getClass() != ExtendedLopezDahabCoordinate.class) {
            return false;
        }
        
        ExtendedLopezDahabCoordinate m = (ExtendedLopezDahabCoordinate)o;
            
        // Cross-multiplied test of X1/Z1 = X2/Z2.
        if(!this.coordX.clone().multiply(m.scale).equals(
               m.coordX.clone().multiply(this.scale) ) ) {
            return false;
        }

        // Test of Y1/Z1^2 = Y2/Z2^2 using the cached squares.
        if(!m.zSquared.clone().multiply(this.coordY).equals(
             this.zSquared.clone().multiply(m.coordY) )  ) {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode() {
        return super.hashCode() + 0xFF;
    }

    @Override
    public ExtendedLopezDahabCoordinate copy() {
        // The parent holds X, Y and Z as FieldElement, so their clones are cast back to
        // BinaryFieldElement.
        return new ExtendedLopezDahabCoordinate((BinaryFieldElement)this.coordX.clone(),
                (BinaryFieldElement)this.coordY.clone(), (BinaryFieldElement)this.scale.clone(),this.zSquared.clone());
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
    public LopezDahabCoordinate copyAsPoint() {
        return this.copy();
    }
    
    
    
    
}
