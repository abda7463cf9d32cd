/*
 * Shared base for elliptic curves over a binary field GF(2^m) of the form y^2 + xy = x^3 + ax^2 +
 * b, holding the field, the coefficients a and b and precomputed multiplication data for them.
 * Point conversion maps a null point or a null coordinate to the neutral coordinate and otherwise
 * wraps x and y as field elements. recoverY and the compressor created by getCompressor both
 * depend on solveY, which rebuilds y from x by solving a quadratic equation in the field.
 * hasSpecialParams tests b and a against fixed values per field degree.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldElement;
import iaik.security.ec.math.field.Field;
import iaik.security.ec.math.field.FieldElement;

import java.math.BigInteger;

abstract class AbstractBinaryCurve extends AbstractCurve {

    final BinaryField binaryField;
    final BinaryFieldElement coefficientA, coefficientB;
    final PrecomputationData aPrecomputation, bPrecomputation;
    private PointCompressorDecompressor compressor;

    AbstractBinaryCurve(BinaryField field, BinaryFieldElement a, BinaryFieldElement b, BigInteger order, Coordinate base) {
        this(field, a, b, order, base, true);
    }

    /**
     * With extendedA false no precomputation is made for a and aPrecomputation stays null; the
     * five-argument constructor always passes true. The data for b is always built, since solveY
     * multiplies by it.
     */
    AbstractBinaryCurve(BinaryField field, BinaryFieldElement a, BinaryFieldElement b, BigInteger order, Coordinate base, boolean extendedA) {
        super(field, order, base);
        coefficientA = a;
        coefficientB = b;
        binaryField = field;
        aPrecomputation = (extendedA) ? a.getExtendedPrecomputationData() : null;
        bPrecomputation = b.getExtendedPrecomputationData();
    }

    /**
     * For y^2 + xy = x^3 + ax^2 + b the discriminant is b itself, so only b becomes a field
     * element; newElement throws if b has more bits than the field degree.
     */
    public static BinaryFieldElement computeDiscriminant(BinaryField field, BigInteger a, BigInteger b) {
        return field.newElement(b);
    }

    public BinaryField getBinaryField() {
        return this.binaryField;
    }

    /**
     * Both coefficient getters return clones, so the stored coefficients are never shared with
     * callers.
     */
    public BinaryFieldElement getCoefficientA() {
        return this.coefficientA.clone();
    }

    public BinaryFieldElement getCoefficientB() {
        return this.coefficientB.clone();
    }

    @Override
    public FieldElement getCurveA() {
        return this.getCoefficientA();
    }

    @Override
    public FieldElement getCurveB() {
        return this.getCoefficientB();
    }

    @Override
    Coordinate toCoordinate(java.security.spec.ECPoint point) {
        if(point == null)
            return createNeutralCoordinate();   //this is the neutral element
        return toCoordinate(point.getAffineX(), point.getAffineY());
    }
    
    @Override
    Coordinate toCoordinate(BigInteger x, BigInteger y) {
        // A null in either coordinate is enough to give the neutral element; a value wider than
        // the field degree makes newElement throw.
        if(x == null || y == null)
            return createNeutralCoordinate();   //this is the neutral element
        
        return toCoordinate( this.binaryField.newElement(x), this.binaryField.newElement(y) );
    }
    
    @Override
    public Field getField() {
        return getBinaryField();
    }

    @Override
    FieldElement recoverY(FieldElement x, int coBit) {
        return solveY(x, coBit);
    } 
   
    
    /**
     * Dividing the curve equation by x^2 and setting w = y/x gives w^2 + w = x + a + b/x^2, which
     * solveEquation solves; y is then w*x. Returns null when the right side has trace 1, meaning
     * no point has this x.
     */
    BinaryFieldElement solveY(FieldElement x, int coBit) {

        if (x.isZero()) {
            //there is only one possible y: square root of b
            return this.binaryField.squareRoot(this.coefficientB);
        }

        // Working on clones keeps the caller's x untouched by the chained square and invert, and
        // the second clone leaves xElem still holding x when tmp is formed.
        BinaryFieldElement xElem = (BinaryFieldElement) x.clone();
        BinaryFieldElement z = xElem.clone().square().invert();
        BinaryFieldElement tmp = xElem.add(this.coefficientA).add(z.multiply(this.bPrecomputation));

        BinaryFieldElement[] solutions = this.binaryField.solveEquation(tmp);

        if (solutions == null) {
            return null;
        }

        // The two roots of w^2 + w = c are w and w + 1, which differ only in bit 0; XOR with bit 0
        // of solutions[0] picks the root whose bit 0 equals coBit. Example: coBit 1 and
        // solutions[0] ending in 0 gives index 1.
        return solutions[coBit ^ solutions[0].getBit(0)].multiply(x);
    }

    /**
     * Created on the first call and reused afterwards for this curve.
     */
    PointCompressorDecompressor getCompressor() {
        if (this.compressor == null) {
            this.compressor = new BinaryPointCompressor(this);
        }
        return this.compressor;
    }

    static boolean hasSpecialParams(BinaryField field, BigInteger a, BigInteger b) {
        //only curves with b == 1 and a matching a for the field degree qualify
        if (!b.equals(Constants.BIG_1)) {
            return false;
        }

        // a = 0 is required for degrees 103, 131, 233, 239, 277, 349, 409 and 571, a = 1 for 101,
        // 109, 113, 163, 311, 331, 347 and 359, and either value for 107 and 283. Example: degree
        // 163 with a = 1 and b = 1 gives true, a = 0 gives false, and any degree not listed gives
        // false.
        switch (field.getM()) {

            case 103:
            case 131:
            case 239:
            case 349:
            case 409:
            case 233:
            case 277:
            case 571:
                return a.equals(Constants.BIG_0) ? true : false;

            case 331:
            case 359:
            case 113:
            case 347:
            case 311:
            case 109:
            case 163:
            case 101:
                return a.equals(Constants.BIG_1) ? true : false;

            case 283:
            case 107:
                return a.equals(Constants.BIG_0) || a.equals(Constants.BIG_1) ? true
                        : false;
            
            default:
                return false;
        }
    }
    
}
