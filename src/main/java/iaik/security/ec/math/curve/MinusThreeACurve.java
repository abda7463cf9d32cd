/*
 * Specializes the extended Jacobian curve arithmetic to a = -3, replacing doubling and the
 * on-curve check with formulas that use that fixed coefficient instead of multiplying by a. The
 * constructors fix a as the field's negated 3 and hand everything else to the parent, so addition
 * is inherited unchanged. Both overridden methods give correct results only when the curve really
 * has a = -3.
 */
package iaik.security.ec.math.curve;

import iaik.security.ec.common.Constants;
import iaik.security.ec.math.field.FieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * Optimized curve for curves with parameter a=-3. Note that this class' methods only make sense for a=-3.
 *
 */
final class MinusThreeACurve extends ExtendedCurve {

    MinusThreeACurve(PrimeField primeField, BigInteger b,
                     BigInteger r, ExtendedJacobianCoordinate base) {
        this(primeField, primeField.newElement(b), r, base);
    }

    MinusThreeACurve(PrimeField primeField, PrimeFieldElement b,
                     BigInteger r, ExtendedJacobianCoordinate base) {
        super(primeField, minusThree(primeField), b, r, base);
    }

    private static PrimeFieldElement minusThree(PrimeField primeField) {
        return primeField.newElement(Constants.BIG_3).negate();
    }

    /**
     * Doubles in place using the a = -3 identity 3X^2 + aZ^4 = 3(X - Z^2)(X + Z^2), so no
     * multiplication by a is needed.
     */
    @Override
    public ECPoint doublePoint(ECPoint point) {
        ExtendedJacobianCoordinate leftCoordinate = (ExtendedJacobianCoordinate) point.coordinate;
        PrimeFieldElement coordZ = (PrimeFieldElement) leftCoordinate.scale;
        // Z = 0 marks the neutral point, which doubles to itself unchanged.
        if (coordZ.isZero()) {
            return point;
        }
        PrimeFieldElement coordY = (PrimeFieldElement) leftCoordinate.coordY;
        PrimeFieldElement coordX = (PrimeFieldElement) leftCoordinate.coordX;
        PrimeFieldElement zsq = (PrimeFieldElement) leftCoordinate.zSquared;
        PrimeFieldElement delta = coordY.clone().square();
        PrimeFieldElement gamma = coordX.clone().multiply(delta);
        // M = 3(X^2 - Z^4), the a = -3 form of the tangent numerator, built from the cached Z^2.
        PrimeFieldElement m = coordX.clone().subtract(zsq).multiply(coordX.add(zsq)).multiplyBy3();
        PrimeFieldElement x3 = m.clone().square().subtract(gamma.clone().multiplyByPowerOf2(3));
        // (Y + Z)^2 - Y^2 - Z^2 equals 2YZ, reusing the squares delta and zsq already computed.
        PrimeFieldElement z3 = coordY.add(coordZ).square().subtract(delta).subtract(zsq);
        PrimeFieldElement s = gamma.multiplyByPowerOf2(2);
        // y3 = M(4XY^2 - x3) - 8Y^4, with 4XY^2 taken from gamma and Y^4 from squaring delta.
        PrimeFieldElement y3 = s.subtract(x3).multiply(m).subtract(delta.square().multiplyByPowerOf2(3));
        PrimeFieldElement zSquare3 = z3.clone().square();

        leftCoordinate.coordX = x3;
        leftCoordinate.coordY = y3;
        leftCoordinate.scale = z3;
        leftCoordinate.zSquared = zSquare3;
        return point;
    }

    /**
     * Check whether the given point is a valid set of extended coordinates of a primeCurve point in this group.
     */
    @Override
    boolean isValidCoordinate(Coordinate coordinate) {
        ExtendedJacobianCoordinate thisCoordinate = (ExtendedJacobianCoordinate) coordinate;
        FieldElement z2 = thisCoordinate.zSquared;
        // A zero Z^2 marks the neutral point, which is accepted without testing the equation.
        if (z2.isZero()) {
            return true;
        }
        FieldElement x = thisCoordinate.coordX;
        FieldElement lrs = thisCoordinate.getY().square();
        // With a = -3 the check becomes Y^2 = X^3 - 3XZ^4 + bZ^6; the lines below multiply (-3X +
        // bZ^2) by Z^4 and then add X^3.
        FieldElement rrs = ((PrimeFieldElement) x.clone()).multiplyBy3().negate();
        rrs = rrs.add(z2.clone().multiply(coefficientB));
        rrs = rrs.multiply(z2).multiply(z2);
        rrs = rrs.add(x.clone().square().multiply(x));
        return (lrs.equals(rrs));
    }
}
