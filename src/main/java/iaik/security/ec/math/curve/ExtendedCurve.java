package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.FieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * Elliptic curves with extended projective coordinates.
 *
 */
class ExtendedCurve extends JacobianCurve {
    /**
     * Create new instance of the extended projective curve.
     *
     * @param gf         specifies the domain on which the curve is defined.
     * @param a          the x coefficient of the elliptic curve.
     * @param b          the constant coefficient of the elliptic curve.
     * @param r          the order of the curve's generator.
     * @param base       the generator/base point.
     */
    ExtendedCurve(PrimeField gf, PrimeFieldElement a, PrimeFieldElement b, BigInteger r,
                  ExtendedJacobianCoordinate base) {
        super(gf, a, b, r, base);
    }

    /**
     * Create new instance of the extended projective curve.
     *
     * @param gf         specifies the domain on which the curve is defined.
     * @param a          the x coefficient of the elliptic curve.
     * @param b          the constant coefficient of the elliptic curve.
     * @param r          the order of the curve's generator.
     * @param base       the generator/base point.
     */
    ExtendedCurve(PrimeField gf, BigInteger a, BigInteger b,
                  BigInteger r, ExtendedJacobianCoordinate base) {
        this(gf, gf.newElement(a), gf.newElement(b), r, base);
    }

    /**
     * Add the point <code>addend</code> to <code>this</code>.
     *
     * @param point  the point to add <code>addend</code> to.
     * @param addend the additive ECPoint.
     * @return the result <em>this = this + addend</em> - Note that the difference between this and {@link ExtendedCurve#mixedAddPoint(ECPoint,
     * ECPoint)} lies in the property of <code>addend</code>'s coordinates being either both in affine or both in projective
     * coordinates while a mixed add combines both property.
     */
    @Override
    public ECPoint addPoint(ECPoint point, ECPoint addend) {
        if (addend.isNeutralPoint()) {
            return point;
        }
        if (point.isNeutralPoint()) {
            return point.setCoordinate(addend.getCoordinate());
        }
        ExtendedJacobianCoordinate leftCoordinate = (ExtendedJacobianCoordinate) point.coordinate;
        ExtendedJacobianCoordinate rightCoordinate = (ExtendedJacobianCoordinate) addend.coordinate;

        FieldElement pointExtendedX = leftCoordinate.getX();
        FieldElement pointExtendedY = leftCoordinate.getY();
        FieldElement pointExtendedZ = leftCoordinate.scale;
        FieldElement pointExtendedZ2 = leftCoordinate.zSquared;

        FieldElement summandExtendedX = rightCoordinate.getX();
        FieldElement summandExtendedY = rightCoordinate.getY();
        FieldElement summandExtendedZ = rightCoordinate.scale;
        FieldElement summandExtendedZ2 = rightCoordinate.zSquared;

        // Jacobian addition with cached squares. u1 = X1*Z2^2, u2 = X2*Z1^2, s1 = Y1*Z2^3, s2 =
        // Y2*Z1^3 bring both points to a common denominator without any inversion.
        FieldElement u1 = pointExtendedX.multiply(summandExtendedZ2);
        FieldElement u2 = summandExtendedX.multiply(pointExtendedZ2);
        FieldElement s1 = pointExtendedY.multiply(summandExtendedZ).multiply(summandExtendedZ2);
        FieldElement s2 = summandExtendedY.multiply(pointExtendedZ).multiply(pointExtendedZ2);

        // With H = u2 - u1: I = (2H)^2, J = H*I, r = 2(s2 - s1), V = u1*I. Then X3 = r^2 - J - 2V
        // and Y3 = r(V - X3) - 2*s1*J.
        FieldElement coordUDiff = u2.subtract(u1);
        FieldElement i = ((PrimeFieldElement) coordUDiff.clone()).multiplyBy2().square();
        FieldElement j = coordUDiff.clone().multiply(i);
        FieldElement r = ((PrimeFieldElement) s2.subtract(s1)).multiplyBy2();
        FieldElement coordU1MulI = u1.multiply(i);
        FieldElement x3 = r.clone().square().subtract(j)
            .subtract(((PrimeFieldElement) coordU1MulI.clone()).multiplyBy2());
        FieldElement vMinusX3 = coordU1MulI.subtract(x3);
        FieldElement s1MulJ = s1.multiply(j);
        FieldElement y3 = vMinusX3.multiply(r).subtract(((PrimeFieldElement) s1MulJ).multiplyBy2());

        // H = 0 means P = Q (r = 0 too, so double) or P = -Q (the neutral point).
        if (coordUDiff.isZero()) {
            if (r.isZero()) {
                return doublePoint(point);
            } else {
                return getNeutralPoint();
            }
        }

        // (Z1 + Z2)^2 - Z1^2 - Z2^2 = 2*Z1*Z2, so Z3 = 2*Z1*Z2*H reuses the cached squares. Z1 =
        // Z2 = 1 gives Z3 = 2H.
        FieldElement z3 = pointExtendedZ.add(summandExtendedZ).square().subtract(pointExtendedZ2)
            .subtract(summandExtendedZ2).multiply(coordUDiff);

        FieldElement z3Squared = z3.clone().square();

        // The result overwrites the left coordinate. zSquared is refreshed together with Z so the
        // cached value stays Z^2.
        leftCoordinate.coordX = x3;
        leftCoordinate.coordY = y3;
        leftCoordinate.scale = z3;
        leftCoordinate.zSquared = z3Squared;

        return point;
    }

    @Override
    public ECPoint mixedAddPoint(ECPoint point, ECPoint addend) {
        if (addend.isNeutralPoint()) {
            return point;
        }
        if (point.isNeutralPoint()) {
            return point.setCoordinate(addend.getCoordinate());
        }
        ExtendedJacobianCoordinate leftCoordinate = (ExtendedJacobianCoordinate) point.coordinate;
        Coordinate rightCoordinate = addend.coordinate;

        FieldElement pointExtendedX = leftCoordinate.coordX;
        FieldElement pointExtendedY = leftCoordinate.coordY;
        FieldElement pointExtendedZ = leftCoordinate.scale;
        FieldElement pointExtendedZ2 = leftCoordinate.zSquared;

        FieldElement summandAffineX = rightCoordinate.getX();
        FieldElement summandAffineY = rightCoordinate.getY();

        // The addend is read as affine (Z2 = 1), so u1 = X1 and s1 = Y1. Only u2 = x2*Z1^2 and s2
        // = y2*Z1^3 need computing.
        FieldElement u2 = summandAffineX.multiply(pointExtendedZ2);
        FieldElement s2 = summandAffineY.multiply(pointExtendedZ).multiply(pointExtendedZ2);

        FieldElement hPrime = u2.subtract(pointExtendedX);
        FieldElement iPrime = hPrime.clone().square();

        // i = 4*H^2 plays the role of I = (2H)^2 in the full addition.
        PrimeFieldElement i = ((PrimeFieldElement) iPrime.clone()).multiplyByPowerOf2(2);

        FieldElement j = hPrime.clone().multiply(i);
        FieldElement r = ((PrimeFieldElement) s2.subtract(pointExtendedY)).multiplyBy2();
        FieldElement coordXMulIPrime = pointExtendedX.multiply(i);
        FieldElement x3 = r.clone().square().subtract(j)
            .subtract(((PrimeFieldElement) coordXMulIPrime.clone()).multiplyBy2());

        FieldElement vMinusX3 = coordXMulIPrime.subtract(x3);
        FieldElement y1MulJ = pointExtendedY.multiply(j);
        FieldElement y3 = vMinusX3.multiply(r).subtract(((PrimeFieldElement) y1MulJ).multiplyBy2());

        if (hPrime.isZero()) {
            if (r.isZero()) {
                return scaledDoublePoint(addend.clone());
            } else {
                return getNeutralPoint();
            }
        }
        // (Z1 + H)^2 - Z1^2 - H^2 = 2*Z1*H, the same Z3 as the full addition with Z2 = 1.
        FieldElement z3 = pointExtendedZ.add(hPrime).square().subtract(pointExtendedZ2.add(iPrime));

        FieldElement z3Squared = z3.clone().square();

        leftCoordinate.coordX = x3;
        leftCoordinate.coordY = y3;
        leftCoordinate.scale = z3;
        leftCoordinate.zSquared = z3Squared;

        return point;
    }


    /**
     * Add the point <code>addend</code> to <code>this</code>.
     *
     * @param point the primeCurve point to add <code>addend</code> to.
     * @param addend     the additive ECPoint.
     * @return the result <em>this = this + addend</em> - Note that the difference between this and {@link ExtendedCurve#mixedAddPoint(ECPoint,
     * ECPoint)} lies in the property of <code>addend</code>'s coordinates being either both in affine or both in projective
     * coordinates while a mixed add combines both property.
     */
    @Override
    public ECPoint scaledAddPoint(ECPoint point, ECPoint addend) {
        if (addend.isNeutralPoint()) {
            return point;
        }
        if (point.isNeutralPoint()) {
            return point.setCoordinate(addend.getCoordinate());
        }
        ExtendedJacobianCoordinate leftCoordinate = (ExtendedJacobianCoordinate) point.coordinate;
        Coordinate rightCoordinate = addend.coordinate;

        // use coordinates Z = 1.
        PrimeFieldElement pointAffineX = (PrimeFieldElement) leftCoordinate.coordX;
        // Both points must already have Z = 1. The left point's Z is never read and is simply
        // replaced.
        PrimeFieldElement pointAffineY = (PrimeFieldElement) leftCoordinate.coordY;
        PrimeFieldElement summandAffineX = (PrimeFieldElement) rightCoordinate.getX();
        PrimeFieldElement summandAffineY = (PrimeFieldElement) rightCoordinate.getY();
        // Equal x means P2 = P1 or P2 = -P1. The formulas below would give H = 0 there.
        if (pointAffineX.equals(summandAffineX)) {
            // same x coordinate
            if (pointAffineY.equals(summandAffineY)) {
                // P1 == P2
                return scaledDoublePoint(point);
            } else {
                // P1 == -P2
                return point.setNeutralPoint();
            }
        }
        // h = x2 - x1
        PrimeFieldElement h = summandAffineX.subtract(pointAffineX);
        // i = h^2 * 4
        PrimeFieldElement i = h.clone().square().multiplyByPowerOf2(2);
        // j = h * i
        PrimeFieldElement j = h.clone().multiply(i);
        // r = 2*(y2-y1)
        PrimeFieldElement r = summandAffineY.subtract(pointAffineY).multiplyBy2();
        // v = x1*i
        PrimeFieldElement v = pointAffineX.multiply(i);

        // These are the full-addition results with both Z = 1: X3 = r^2 - J - 2V and Y3 = r(V -
        // X3) - 2*y1*J.
        PrimeFieldElement x3 = r.clone().square().subtract(j).subtract(v.clone().multiplyBy2());
        PrimeFieldElement y3 = v.subtract(x3).multiply(r).subtract(pointAffineY.multiply(j).multiplyBy2());
        // Z3 = 2H, so Z3^2 = 4H^2, which is already i. H = 3 gives Z3 = 6 and zSquared = 36.
        PrimeFieldElement z3 = h.multiplyBy2();
        PrimeFieldElement zsq3 = i;

        leftCoordinate.coordX = x3;
        leftCoordinate.coordY = y3;
        leftCoordinate.scale = z3;
        leftCoordinate.zSquared = zsq3;

        return point;
    }

    @Override
    public ECPoint doublePoint(ECPoint point) {
        ExtendedJacobianCoordinate thisCoordinate = (ExtendedJacobianCoordinate) point.coordinate;
        PrimeFieldElement coordZ = (PrimeFieldElement) thisCoordinate.scale;
        // Z = 0 marks the neutral element, whose double is itself.
        if (coordZ.isZero()) {
            return point;
        }
        PrimeFieldElement coordX = (PrimeFieldElement) thisCoordinate.coordX;
        PrimeFieldElement coordY = (PrimeFieldElement) thisCoordinate.coordY;
        PrimeFieldElement coordZsq = (PrimeFieldElement) thisCoordinate.zSquared;

        // Jacobian doubling: A = X^2, B = Y^2, C = B^2, and S = 2((X + B)^2 - A - C) = 4*X*Y^2.
        PrimeFieldElement a = coordX.clone().square();
        PrimeFieldElement b = coordY.clone().square();
        PrimeFieldElement c = b.clone().square();

        PrimeFieldElement s = coordX.add(b).square().subtract(a).subtract(c).multiplyBy2();

        // M = 3X^2 + a*Z^4, with Z^4 taken as the square of the cached Z^2.
        PrimeFieldElement m = a.multiplyBy3().add(coordZsq.clone().square().multiply(coefficientA));
        // X3 = M^2 - 2S and Y3 = M(S - X3) - 8C.
        PrimeFieldElement x3 = m.clone().square().subtract(s.clone().multiplyBy2());
        PrimeFieldElement y3 = s.subtract(x3).multiply(m).subtract(c.multiplyByPowerOf2(3));

        // (Y + Z)^2 - Y^2 - Z^2 = 2YZ.
        PrimeFieldElement z3 = coordY.add(coordZ).square().subtract(b).subtract(coordZsq);

        PrimeFieldElement zsq3 = z3.clone().square();

        thisCoordinate.coordX = x3;
        thisCoordinate.coordY = y3;
        thisCoordinate.scale = z3;
        thisCoordinate.zSquared = zsq3;
        return point;
    }

    /**
     * Double <code>this</code> primeCurve point.
     *
     * @param point the point to double.
     * @return <em>this = this + this</em>.
     */
    @Override
    public ECPoint scaledDoublePoint(ECPoint point) {
        if (point.isNeutralPoint()) {
            return point;
        }
        ExtendedJacobianCoordinate thisCoordinate = (ExtendedJacobianCoordinate) point.coordinate;
        // Assumes Z = 1. Z is never read, so Z^4 = 1 and M reduces to 3X^2 + a.
        PrimeFieldElement coordX = (PrimeFieldElement) thisCoordinate.coordX;
        PrimeFieldElement coordY = (PrimeFieldElement) thisCoordinate.coordY;

        PrimeFieldElement a = coordX.clone().square();
        PrimeFieldElement b = coordY.clone().square();
        PrimeFieldElement c = b.clone().square();
        PrimeFieldElement s = coordX.add(b).square().subtract(a).subtract(c).multiplyBy2();
        PrimeFieldElement m = a.multiplyBy3().add(coefficientA);
        PrimeFieldElement x3 = m.clone().square().subtract(s.clone().multiplyBy2());
        PrimeFieldElement y3 = s.subtract(x3).multiply(m).subtract(c.multiplyByPowerOf2(3));
        // Z3 = 2Y, and its square 4Y^2 = 4B is taken from B, so no extra squaring is needed.
        PrimeFieldElement z3 = coordY.multiplyBy2();
        PrimeFieldElement zsq3 = b.multiplyByPowerOf2(2);

        thisCoordinate.coordX = x3;
        thisCoordinate.coordY = y3;
        thisCoordinate.scale = z3;
        thisCoordinate.zSquared = zsq3;
        return point;
    }

    @Override
    ECPoint rescalePoint(ECPoint point, FieldElement newZ) {
        // The cached square is set to one, so zSquared = Z^2 holds afterwards only when the
        // rescaled Z is 1 or -1.
        super.rescalePoint(point, newZ);
        ((ExtendedJacobianCoordinate) point.coordinate).zSquared = primeField.getOne();
        return point;
    }

    /**
     * Check whether the given point is a valid set of extended coordinates of a point in this group.
     */
    @Override
    boolean isValidCoordinate(Coordinate coordinate) {
        ExtendedJacobianCoordinate thisCoordinate = (ExtendedJacobianCoordinate) coordinate;
        FieldElement z2 = thisCoordinate.zSquared;
        // zSquared = 0 marks the neutral element, which counts as valid.
        if (z2.isZero()) {
            return true;
        }
        FieldElement x = thisCoordinate.coordX;
        FieldElement lrs = thisCoordinate.getY().square();
        // Checks Y^2 = X^3 + a*X*Z^4 + b*Z^6. The product (aX + bZ^2)*Z^2*Z^2 gives the last two
        // terms.
        FieldElement rrs = x.clone().multiply(coefficientA).add(z2.clone().multiply(coefficientB));
        rrs = rrs.multiply(z2).multiply(z2);
        rrs = rrs.add(x.clone().square().multiply(x));
        return (lrs.equals(rrs));
    }

    /**
     * @return point representing the neutral element of the elliptic curve.
     */
    ExtendedJacobianCoordinate createNeutralExtended() {
        // Neutral element (1, 1, 0) with zSquared 0. Doubling and validation recognise it by its
        // zero Z or zSquared.
        return new ExtendedJacobianCoordinate(primeField.getOne(), primeField.getOne(),
            primeField.getZero(), primeField.getZero());
    }

    /**
     * Create a new point without corresponding ECPoint belonging to this curve.
     *
     * @param x the x coordinate of the desired point.
     * @param y the y coordinate of the desired point.
     * @return the desired point.
     */
    ExtendedJacobianCoordinate createCoordinate(FieldElement x, FieldElement y) {
        return new ExtendedJacobianCoordinate(x, y);
    }

    @Override
    public String toString() {
        return "ext. " + super.toString();
    }

    @Override
    JacobianCoordinate jacobianCoordinate(FieldElement affineX, FieldElement affineY) {
        return createCoordinate(affineX, affineY);
    }

    @Override
    JacobianCoordinate neutralJacobianCoordinate() {
        return createNeutralExtended();
    }

    @Override
    Coordinate toCoordinate(FieldElement x, FieldElement y) {
        return createCoordinate(x, y);
    }

    @Override
    Coordinate createNeutralCoordinate() {
        return createNeutralExtended();
    }
}
