package iaik.security.ec.math.curve;

import iaik.security.ec.math.field.FieldElement;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldElement;

import java.math.BigInteger;

/**
 * Represents an Elliptic Curve in affine coordinates.
 */
final class AffineCurve extends PrimeCurve {
    /**
     * Create new instance of the affine curve.
     *
     * @param primeField the prime field of the curve.
     * @param a          the parameter a of the curve.
     * @param b          the parameter b of the curve.
     * @param r          the order of the generator.
     * @param generator  the generator.
     */
    AffineCurve(PrimeField primeField, PrimeFieldElement a, PrimeFieldElement b, BigInteger r,
                AffineCoordinate generator) {
        // Both elements are turned back into integers so the BigInteger constructor builds the
        // curve's coefficients.
        this(primeField, a.toBigInteger(), b.toBigInteger(), r, generator);
    }

    /**
     * Create new instance of the affine curve.
     *
     * @param primeField the prime field of the curve.
     * @param a          the parameter a of the curve.
     * @param b          the parameter b of the curve.
     * @param r          the order of the generator.
     * @param generator  the generator.
     */
    AffineCurve(PrimeField primeField, BigInteger a, BigInteger b, BigInteger r,
                AffineCoordinate generator) {
        super(primeField, primeField.newElement(a), primeField.newElement(b), r, generator);
    }

    /**
     * Add the point <code>addend</code> to <code>this</code>.
     *
     * @param point  <code>this</code> point.
     * @param addend the additive ECPoint.
     * @return the result <em>this = this + addend</em> - Note that the difference between this and {@link #mixedAddPoint(ECPoint,
     * ECPoint)} lies in the property of <code>addend</code>'s coordinates being either both in affine or both in projective
     * coordinates while a mixed add combines both property.
     */
    @Override
    public ECPoint addPoint(ECPoint point, ECPoint addend) {
        // Check for trivial cases.
        if (addend.isNeutralPoint()) {
            // Adding the neutral element leaves the point unchanged, including when both are
            // neutral.
            return point;
        }
        if (point.isNeutralPoint()) {
            return point.setCoordinate(addend.getCoordinate());
        }
        AffineCoordinate thisCoordinate = (AffineCoordinate) point.coordinate;
        AffineCoordinate addendCoordinate = (AffineCoordinate) addend.coordinate;

        // The same point or the same coordinate object must take the doubling path: the chord
        // slope would divide by x2 - x1 = 0, and the sum is written into that one shared
        // coordinate.
        if (point == addend || thisCoordinate == addendCoordinate) {
            return point.setCoordinate(doubleCoordinates(thisCoordinate));
        }

        // Extract affine coordinates of left and right summand
        FieldElement pointAffineX = thisCoordinate.coordX;
        FieldElement pointAffineY = thisCoordinate.coordY;
        FieldElement summandAffineX = addendCoordinate.getX();
        FieldElement summandAffineY = addendCoordinate.coordY;

        // Proceed with adding
        if (!pointAffineX.equals(summandAffineX)) {
            // P1 != P2, P1- != Pneutral
            FieldElement coordXDiff = summandAffineX.clone().subtract(pointAffineX);
            // Chord rule: s = (y2 - y1)/(x2 - x1), x3 = s^2 - x1 - x2, y3 = s(x1 - x3) - y1. On
            // y^2 = x^3 + 7 over F_17, (1,5) + (2,7) gives s = 2, x3 = 1, y3 = -5 = 12.
            FieldElement coordYDiff = summandAffineY.clone().subtract(pointAffineY);
            FieldElement coordXSum = summandAffineX.add(pointAffineX);
            FieldElement s = coordYDiff.divide(coordXDiff);
            FieldElement sSquare = s.clone().square();
            FieldElement x3 = sSquare.clone().subtract(coordXSum);
            // x1 - x3 = (2*x1 + x2) - s^2, so y3 below is s*(2*x1 + x2) - s^3 - y1.
            FieldElement x3Neg = coordXSum.add(pointAffineX);
            FieldElement y3 = x3Neg.multiply(s)
                .subtract(sSquare.multiply(s))
                .subtract(pointAffineY);
            // The sum replaces this point's coordinates in place.
            thisCoordinate.coordX = x3;
            thisCoordinate.coordY = y3;
        } else if (pointAffineY.equals(summandAffineY)
            && !pointAffineY.isZero()) {
            // P1 = P2, P1- != Pneutral
            AffineCoordinate doubleCoordinates = doubleCoordinates(thisCoordinate);
            // Equal x with equal nonzero y is P + P. Equal x with y2 = -y1, or a point with y = 0
            // added to itself, sums to the neutral element below.
            return point.setCoordinate(doubleCoordinates);
        } else {
            // no other cases for neutral element,
            // since addend != neutral
            return point.setNeutralPoint();
        }
        return point;
    }

    @Override
    public ECPoint mixedAddPoint(ECPoint point, ECPoint addend) {
        return addPoint(point, addend);
    }

    @Override
    public ECPoint scaledAddPoint(ECPoint point, ECPoint addend) {
        return addPoint(point, addend);
    }

    /**
     * Double <code>this</code> point.
     *
     * @param point the point to double.
     * @return <em>this = this + this</em>.
     */
    @Override
    public ECPoint doublePoint(ECPoint point) {
        if (point.isNeutralPoint()) {
            return point;
        }
        AffineCoordinate doubleCoordinates = doubleCoordinates((AffineCoordinate) point.coordinate);
        return point.setCoordinate(doubleCoordinates);
    }

    @Override
    public ECPoint scaledDoublePoint(ECPoint point) {
        return doublePoint(point);
    }

    /**
     * Doubles in place. The given coordinate is overwritten and returned, so callers hand the same
     * object back to its ECPoint.
     */
    private AffineCoordinate doubleCoordinates(AffineCoordinate doubleCoordinate) {
        PrimeFieldElement affineY = (PrimeFieldElement) doubleCoordinate.coordY;
        // y = 0 marks a point of order two. Its tangent is vertical, 2y would be a zero divisor,
        // and its double is the neutral element, represented by null.
        if (affineY.isZero()) {
            return initMethods();
        }
        PrimeFieldElement affineX = (PrimeFieldElement) doubleCoordinate.coordX;
        // sSquare holds x^2 here, and s = (3x^2 + a)/(2y) is the tangent slope. With a = 0 over
        // F_17, doubling (1,5) gives s = 3/10 = 2, x3 = 2, y3 = 10.
        PrimeFieldElement sSquare = affineX.clone().square();
        PrimeFieldElement twoY = affineY.clone().multiplyBy2();
        PrimeFieldElement twoX = affineX.clone().multiplyBy2();
        PrimeFieldElement s = sSquare.clone().multiplyBy3().add(coefficientA).divide(twoY);
        PrimeFieldElement sSquare2 = s.clone().square();
        PrimeFieldElement x3 = sSquare2.clone().subtract(twoX);
        // x3Negated is 3x, so y3 = s*3x - s^3 - y = s(x - x3) - y.
        PrimeFieldElement x3Negated = twoX.add(affineX);
        PrimeFieldElement y3 = x3Negated.multiply(s)
            .subtract(sSquare2.multiply(s))
            .subtract(affineY);
        doubleCoordinate.coordX = x3;
        doubleCoordinate.coordY = y3;
        return doubleCoordinate;
    }

    @Override
    public ECPoint negatePoint(ECPoint point) {
        if (point.isNeutralPoint()) {
            return point;
        }
        AffineCoordinate coordinate = (AffineCoordinate) point.coordinate;
        // Negation keeps x and flips the sign of y in this point's own coordinate.
        coordinate.coordY = coordinate.coordY.negate();
        return point;
    }

    @Override
    ECPoint rescalePoint(ECPoint point, FieldElement newZ) {
        // Affine points carry no Z, so there is nothing to rescale and newZ is ignored.
        return point;
    }

    /**
     * Check whether the given coordinate is a valid set of affine coordinates of a point on this curve.
     */
    @Override
    boolean isValidCoordinate(Coordinate coordinate) {
        // The null neutral coordinate counts as valid.
        if (coordinate == initMethods()) {
            return true;
        }
        AffineCoordinate thisCoordinate = (AffineCoordinate) coordinate;
        FieldElement x = thisCoordinate.coordX;
        FieldElement y = thisCoordinate.getY();
        FieldElement lrs = y.square();
        // Checks y^2 = (x^2 + a)x + b, which is y^2 = x^3 + ax + b.
        FieldElement rrs = x.clone().square().add(coefficientA).multiply(x).add(coefficientB);
        return lrs.equals(rrs);
    }

    /**
     * @return a point representing the neutral element of the group.
     */
    AffineCoordinate initMethods() {
        // The neutral element is represented by null. Doubling returns it and validation compares
        // against it by identity.
        return null;
    }

    /**
     * Create a new point without corresponding ECPoint
     *
     * @param x the x of the desired point.
     * @param y the y of the desired point.
     * @return the desired point.
     */
    AffineCoordinate createCoordinate(FieldElement x, FieldElement y) {
        return new AffineCoordinate(x, y);
    }

    @Override
    public String toString() {
        return "affine " + super.toString();
    }

    @Override
    Coordinate toCoordinate(FieldElement x, FieldElement y) {
        return createCoordinate(x, y);
    }

    @Override
    Coordinate createNeutralCoordinate() {
        return initMethods();
    }
}
