/*
 * Specializes extended Jacobian doubling and the curve-equation check to curves with a = 0, where
 * every a term drops out. The constructors fix a as zero and otherwise defer to the parent, which
 * supplies addition and the rest of the arithmetic.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.FieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * Optimized Curve for the case that the parameter a of the curve equation is zero. Internal Use Only.
 *
 */
final class ZeroACurve extends ExtendedCurve {

    ZeroACurve(PrimeField gf, BigInteger b, BigInteger r, ExtendedJacobianCoordinate base) {
        super(gf, Constants.BIG_0, b, r, base);
    }

    ZeroACurve(PrimeField gf, PrimeFieldElement b, BigInteger r, ExtendedJacobianCoordinate base) {
        super(gf, gf.getZero(), b, r, base);
    }

    /**
     * Doubles in place with the a = 0 formulas: x3 = M^2 - 2S, y3 = M(S - x3) - 8Y^4, z3 = 2YZ.
     */
    @Override
    public ECPoint doublePoint(ECPoint point) {
        ExtendedJacobianCoordinate thisCoordinate = (ExtendedJacobianCoordinate) point.coordinate;
        PrimeFieldElement coordZ = (PrimeFieldElement) thisCoordinate.scale;
        // Z = 0 marks the neutral point, which doubles to itself unchanged.
        if (coordZ.isZero()) {
            return point;
        }
        PrimeFieldElement coordX = (PrimeFieldElement) thisCoordinate.coordX;
        PrimeFieldElement coordY = (PrimeFieldElement) thisCoordinate.coordY;
        PrimeFieldElement zsq = (PrimeFieldElement) thisCoordinate.zSquared;

        PrimeFieldElement a = coordX.clone().square();
        PrimeFieldElement b = coordY.clone().square();
        PrimeFieldElement c = b.clone().square();
        // (X + Y^2)^2 - X^2 - Y^4 equals 2XY^2, so S ends up as 4XY^2 without a direct X*Y^2
        // product.
        PrimeFieldElement s = coordX.add(b).square().subtract(a.clone().add(c)).multiplyBy2();
        // Since a = 0, the aZ^4 term of M vanishes, so zsq is needed only for z3.
        PrimeFieldElement m = a.multiplyBy3();
        PrimeFieldElement x3 = m.clone().square().subtract(s.clone().multiplyBy2());
        PrimeFieldElement y3 = m.multiply(s.subtract(x3)).subtract(c.multiplyByPowerOf2(3));
        // (Y + Z)^2 - Y^2 - Z^2 gives 2YZ from the squares already at hand.
        PrimeFieldElement z3 = coordY.add(coordZ).square().subtract(b.add(zsq));
        PrimeFieldElement zsq3 = z3.clone().square();

        thisCoordinate.coordX = x3;
        thisCoordinate.coordY = y3;
        thisCoordinate.scale = z3;
        thisCoordinate.zSquared = zsq3;
        return point;
    }

    @Override
    boolean isValidCoordinate(Coordinate coordinate) {
        ExtendedJacobianCoordinate thisCoordinate = (ExtendedJacobianCoordinate) coordinate;
        FieldElement z2 = thisCoordinate.zSquared;
        if (z2.isZero()) {
            return true;
        }
        FieldElement x = thisCoordinate.coordX;
        FieldElement lrs = thisCoordinate.getY().square();
        // With a = 0 the check reduces to Y^2 = X^3 + bZ^6, built as bZ^2 times Z^4 and then plus
        // X^3.
        FieldElement rrs = z2.clone().multiply(coefficientB);
        rrs = rrs.multiply(z2).multiply(z2);
        rrs = rrs.add(x.clone().square().multiply(x));
        return (lrs.equals(rrs));
    }
}
