package iaik.security.ec.math.curve;

import iaik.security.ec.common.PointEncoders;
import iaik.security.ec.errorhandling.AddonNotAvailableException;
import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.Field;
import iaik.security.ec.math.field.FieldElement;
import iaik.security.ec.math.field.FieldTypes;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.provider.ECCelerate;

import java.math.BigInteger;

/**
 * The abstract class that represents an elliptic curve over a field.
 *
 */
public abstract class EllipticCurve {

  /**
   * Methods for precomputation-assisted scalar multiplication.
   *
   */
  enum MultiplierType {
    /**
     * WNAF needs no addon. COMB and COMB2 are accepted only when the addon is present; see
     * setMultiplierType.
     */
    WNAF, COMB, COMB2
  }

  /**
   * The basic recoding methods to represent scalars.
   *
   */
  enum RecodingType {
    /**
     * NAF selects NafMultiplier and WNAF selects WNafMultiplier; see createScalarMultiplier.
     */
    NAF, WNAF
  }

  /**
   * The basic field over which this curve is defined.
   */
  private final Field field;

  /**
   * The order of the curve: n*G = O.
   */
  private final BigInteger order;

  /**
   * This curve's generating point G;
   * May be {@code null} if no base point coordinate has been given.
   * Each access returns a copy in order to prevent
   * modifications to the internal base point.
   */
  private final ECPoint basePoint;

  /**
   * The {@link ScalarMultiplier} used to multiply a random curve point with a scalar.
   */
  private ScalarMultiplier scalarMultiplier;

  /**
   * The {@link PrecomputedMultiplier} that is used to multiply precomputations of a point
   * with a scalar.
   */
  private PrecomputedMultiplier precomputedMultiplier;

  /**
   * The preferred method for scalar multiplication of curve points.
   */
  private RecodingType recoding;

  /**
   * The preferred method for precomputation-assisted scalar multiplication of curve points.
   */
  private MultiplierType multiplierType;

  /**
   * Indicates whether {@link #precompute(ECPoint)} has been called.
   */
  private boolean precomputed;

  /**
   * The {@link MultiScalarMultiplier} that is used to efficiently compute multi-scalar
   * multiplications.
   */
  private MultiScalarMultiplier simultaneousMultiplier;

  /**
   * This elliptic curve's constructor.
   *
   * @param field the underlying field
   * @param order the order
   * @param basePoint coordinate of the generating point
   * @throws NullPointerException if {@code field == null}
   */
  EllipticCurve(final Field field, final BigInteger order, final Coordinate basePoint) {
    // Only the field is required. Order and base point may be null.
    if (field == null) {
      throw new NullPointerException("field is null!");
    }

    this.field = field;
    this.order = order;

    // Only the method choices are set here. The multipliers themselves are created lazily on first
    // use.
    initMethods();

    // Stores a copy of the caller's coordinate. The curve check is skipped because
    // isValidCoordinate is abstract and would run before the subclass constructor has set its
    // fields.
    this.basePoint = basePoint != null ? new ECPoint(this, basePoint.copy(), false) : null;
  }

  /**
   * Set preferred methods for scalar multiplications.
   */
  private void initMethods() {
    // MEMORY and LIMITED_MEMORY use NAF for arbitrary points, and every other level uses WNAF. The
    // comb methods are chosen only when the addon is present.
    switch (ECCelerate.getOptimizationLevel()) {
      case MEMORY:
        recoding = RecodingType.NAF;
        multiplierType = ECCelerate.isAddonAvailable()
            ? MultiplierType.COMB
                : MultiplierType.WNAF;
        break;
      case LIMITED_MEMORY:
        recoding = RecodingType.NAF;
        multiplierType = MultiplierType.WNAF;
        break;
      default:
        recoding = RecodingType.WNAF;
        multiplierType = ECCelerate.isAddonAvailable()
            ? MultiplierType.COMB2
                : MultiplierType.WNAF;
    }
  }

  /**
   *
   * @param preferredRecoding
   *            the preferred {@link RecodingType}
   * @see RecodingType
   */
  void setRecoding(final RecodingType preferredRecoding) {
    // A different recoding discards the cached multiplier so the next use builds one of the new
    // kind. A null argument keeps the cache but stores null, which createScalarMultiplier treats
    // as WNAF.
    if (preferredRecoding != null && recoding != preferredRecoding) {
      // the scalar multiplier is a new one
      scalarMultiplier = null;
    }
    recoding = preferredRecoding;
  }

  /**
   *
   * @param preferredMultiplierType
   *            the preferred {@link MultiplierType}
   * @see MultiplierType
   */
  void setMultiplierType(final MultiplierType preferredMultiplierType) {
    // Comb types are refused up front without the addon, so the curve is never set to a type it
    // cannot build.
    if (preferredMultiplierType == MultiplierType.COMB
        || preferredMultiplierType == MultiplierType.COMB2) {
      if (!ECCelerate.isAddonAvailable()) {
        throw new AddonNotAvailableException("The Comb methods are not available!");
      }
    }
    // A different type drops the cached multiplier and clears the precomputed flag. After that,
    // precomputation-based calls throw until precompute is called again.
    if (preferredMultiplierType != null && multiplierType != preferredMultiplierType) {
      // the multiplier is a new one
      precomputedMultiplier = null;
      precomputed = false;
    }
    multiplierType = preferredMultiplierType;
  }

  /**
   *
   * @return
   *          the multiplier type
   */
  MultiplierType getMultiplierType() {
    return multiplierType;
  }

  /**
   *
   * @return
   *          this curve's {@link ScalarMultiplier}
   */
  ScalarMultiplier getScalarMultiplier() {
    // Created on first use from the current recoding.
    if (scalarMultiplier == null) {
      scalarMultiplier = createScalarMultiplier(recoding);
    }

    return scalarMultiplier;
  }

  /**
   *
   * @return
   *          this curve's {@link PrecomputedMultiplier}
   */
  PrecomputedMultiplier getPrecomputedMultiplier() {
    if (precomputedMultiplier == null) {
      precomputedMultiplier = createPrecomputedMultiplier(multiplierType);
    }

    return precomputedMultiplier;
  }

  /**
   * Creates a {@link ScalarMultiplier} according to a given recoding type.
   *
   * @param recoding
   *            the recoding type
   * @return the scalar multiplier
   */
  ScalarMultiplier createScalarMultiplier(final RecodingType recoding) {
    ScalarMultiplier result = null;

    RecodingType type = recoding;
    // A null recoding falls back to WNAF.
    if (type == null) {
      type = RecodingType.WNAF;
    }
    switch (type) {
      case NAF:
        result = new NafMultiplier();
        break;
      case WNAF:
        result = new WNafMultiplier(this, false);
        break;
      default:
        // return null in case of wrong recoding type
    }

    return result;
  }

  /**
   * Creates a {@link PrecomputedMultiplier} according to a given method of multiplication.
   *
   * @param method
   *            the method type
   * @return the precomputed multiplier.
   */
  PrecomputedMultiplier createPrecomputedMultiplier(final MultiplierType method) {
    if (method == MultiplierType.WNAF || method == null) {
      // WNafMultiplier also serves as the precomputed multiplier, and a null method falls back to
      // it.
      return new WNafMultiplier(this, true);
    } else {
      if (!ECCelerate.isAddonAvailable()) {
        throw new AddonNotAvailableException("Cannot find the requested multiplier; "
            + "use WNAF instead!");
      }
      // Any failure while creating the addon multiplier becomes AddonNotAvailableException. The
      // original exception is not kept as cause.
      try {
        return CurveFactory.createPrecomputedMultiplier(method, this);
      } catch (final Exception e) {
        throw new AddonNotAvailableException("Unable to load the addon; use WNAF instead!");
      }
    }
  }

  /**
   * Returns this curve's field.
   *
   * @return this curve's field
   */
  public Field getField() {
    return field;
  }

  /**
   * Checks whether a curve is regular in that field.
   * @param f the field
   * @param a the a parameter
   * @param b the b parameter
   * @return true if it is a regular curve
   */
  public static boolean isRegular(final Field f, final BigInteger a, final BigInteger b) {
    // Binary and prime fields use different regularity tests. Any other field type throws
    // UnsupportedOperationException.
    final FieldTypes type = f.getFieldType();
    if (type == FieldTypes.BINARY_FIELD) {
      return !AbstractBinaryCurve.computeDiscriminant((BinaryField) f, a, b).isZero();
    } else if (type == FieldTypes.PRIME_FIELD) {
      return !PrimeCurve.computeDiscriminant((PrimeField) f, a, b).isZero();
    }

    // unsupported field type
    throw new UnsupportedOperationException();
  }

  /**
   * Returns this curve's order.
   *
   * @return this curve's order
   */
  public BigInteger getOrder() {
    return order;
  }

  /**
   * Returns this curve's base point.
   *
   * @return a copy of this curve's base point; {@code null} if no base point has been set
   */
  ECPoint getBasePoint() {
    // Returns a clone so callers cannot change the stored base point.
    return basePoint == null ? null : basePoint.clone();
  }

  /**
   * Returns the sum of two points P + Q.
   *
   * @param P
   *            the first point
   * @param Q
   *            the second point
   * @return the sum
   */
  public abstract ECPoint addPoint(final ECPoint P, final ECPoint Q);

  /**
   * Returns the sum of two points P + Q. It requires that the point Q is given in normalized
   * representation. Mixed addition may trigger special optimizations.
   *
   * @param P the first point
   * @param Q the second point
   * @return the sum
   * @see #addPoint(ECPoint, ECPoint)
   */
  public abstract ECPoint mixedAddPoint(final ECPoint P, final ECPoint Q);

  /**
   * Returns the sum of two points P + Q; the result is return in non-normalized representation.
   *
   * @param P the first point
   * @param Q the second point
   * @return the sum
   * @see #mixedAddPoint(ECPoint, ECPoint)
   */
  public abstract ECPoint scaledAddPoint(final ECPoint P, final ECPoint Q);

  /**
   * Subtracts two points P - Q.
   *
   * @param P the first point
   * @param Q the second point to subtract
   * @return the difference
   * @see #addPoint(ECPoint, ECPoint)
   */
  public ECPoint subtractPoint(final ECPoint P, final ECPoint Q) {
    // The negation is applied to a copy of Q, not to Q itself.
    return addPoint(P, negatePoint(Q.clone()));
  }

  /**
   * Subtracts two points P - Q. Requires that the point Q is given in
   * normalized representation in order to use mixed addition.
   *
   * @param P the first point
   * @param Q the second point to subtract
   * @return the difference
   * @see #mixedAddPoint(ECPoint, ECPoint)
   */
  public ECPoint mixedSubtractPoint(final ECPoint P, final ECPoint Q) {
    return mixedAddPoint(P, negatePoint(Q.clone()));
  }

  /**
   * Subtracts two points P - Q with the result return in non-normalized representation.
   *
   * @param P the first point
   * @param Q the second point to subtract
   * @return the difference
   * @see #scaledAddPoint(ECPoint, ECPoint)
   */
  public ECPoint scaledSubtractPoint(final ECPoint P, final ECPoint Q) {
    return scaledAddPoint(P, negatePoint(Q.clone()));
  }

  /**
   * Returns the result of doubling a point.
   *
   * @param P the point to double
   * @return the doubled point
   */
  public abstract ECPoint doublePoint(final ECPoint P);

  /**
   * Returns the result of doubling a point; the result is in non-normalized representation.
   * The point to double is required to be in normalized representation.
   *
   * @param P the point to double
   * @return the doubled point
   */
  public abstract ECPoint scaledDoublePoint(final ECPoint P);

  /**
   * Returns the inverse of a point.
   *
   * @param P the point to inverse
   * @return the inverted point
   */
  public abstract ECPoint negatePoint(final ECPoint P);

  /**
   * Returns the normalized representation of a point.
   *
   * @param P the point to normalize
   * @return normalized P
   */
  public abstract ECPoint scalePoint(final ECPoint P);

  /**
   * Rescale a point for a given scale factor.
   *
   * @param P the point to rescale
   * @param factor the scale factor
   * @return the rescaled point
   */
  abstract ECPoint rescalePoint(final ECPoint P, final FieldElement factor);

  /**
   * Mass normalization of a number of points.
   *
   * @param P the points to normalize
   * @return {@code P}
   */
  public ECPoint[] scalePoints(final ECPoint[] P) {
    // Null or empty input is returned unchanged.
    if (P == null || P.length == 0) {
      return P;
    }

    final int length = P.length;
    final Coordinate firstCoord = P[0].coordinate;
    // no scaled coordinates at all -> return point as it is
    if (firstCoord == null || firstCoord.getClass() == AffineCoordinate.class) {
      return P;
    }

    final FieldElement[] factors = new FieldElement[length];
    for (int i = 0; i < length; i++) {
      // Neutral points get the factor one, so no value taken from them enters the batch inversion.
      // They are also left as they are below.
      factors[i] = isNeutralPoint(P[i]) ? field.getOne()
                  : ((ProjectiveCoordinate) P[i].coordinate).scale;
    }

    // All scale factors are inverted in one call rather than one inversion per point.
    final FieldElement[] inverses = field.invertElements(factors);
    for (int i = 0; i < length; i++) {
      // Entries are replaced in place, and the same array is returned.
      P[i] = isNeutralPoint(P[i]) ? P[i] : rescalePoint(P[i], inverses[i]);
    }

    return P;
  }

  /**
   * Returns the scalar multiplication k*P.
   *
   * @param P the point to multiply
   * @param k the scalar
   * @return the product k*P
   */
  public ECPoint multiplyPoint(final ECPoint P, final BigInteger k) {
    if (scalarMultiplier == null) {
      scalarMultiplier = createScalarMultiplier(recoding);
    }

    // Negative scalars are rejected. Zero returns a fresh neutral point without calling the
    // multiplier.
    switch (k.signum()) {
      case -1:
        throw new IllegalArgumentException("Invalid value: k < 0!");
      case 0:
        return getNeutralPoint();
      default:
        return scalarMultiplier.multiply(P, k);
    }
  }

  /**
   * Compute the precomputations for the given point.
   * @param P the point to precompute
   */
  public void precompute(final ECPoint P) {
    // Both the precomputed and the simultaneous multiplier receive the point, so single and
    // simultaneous methods can use it afterwards.
    getPrecomputedMultiplier().precompute(P);
    getSimultaneousMultiplier().precompute(P);
    // Set only after both precomputations have returned without an exception.
    precomputed = true;
  }

  /**
   * Returns the scalar multiplication k*P with P precomputed before via
   * @see #precompute(ECPoint).
   *
   * @param k the scalar
   * @return the product k*P
   */
  public ECPoint multiplyPrecomputedPoint(final BigInteger k) {
    // Requires an earlier precompute call. The flag is cleared when the multiplier type changes.
    if (!precomputed) {
      throw new IllegalStateException("No point has been set for precomputation!");
    }

    switch (k.signum()) {
    case -1:
      throw new IllegalArgumentException("Invalid value: k < 0!");
    case 0:
      return getNeutralPoint();
    default:
      return getPrecomputedMultiplier().multiply(k);
    }
  }

  /**
   *
   * @return
   *          a simultaneous multiplier
   */
  MultiScalarMultiplier getSimultaneousMultiplier() {
    // Created once on first use: the addon implementation if present, otherwise the default one. A
    // failing addon load is rethrown without its cause.
    if (simultaneousMultiplier == null) {
      if (!ECCelerate.isAddonAvailable()) {
        simultaneousMultiplier = new DefaultSimultaneousMultiplier(this);
      } else {
        try {
          simultaneousMultiplier = CurveFactory.createMultiScalarMultiplier(this);
        } catch (final Exception e) {
          throw new AddonNotAvailableException("Unable to load the addon!");
        }
      }
    }
    return simultaneousMultiplier;
  }

  /**
   * Returns the result of the simultaneous multiplication (k1 * B1 + k2 * B2) with B1 being a
   * precomputed value.
   *
   * @param k1
   *            the first scalar
   * @param B2
   *            the second base point
   * @param k2
   *            the second scalar
   * @return the simultaneous product k1*B1 + k2*B2
   * @throws IllegalStateException
   *             if no base point was set before
   */
  public ECPoint multiplySimultaneouslyWithPrecomputedPoint(final BigInteger k1,
      final ECPoint B2, final BigInteger k2) {
    if (!precomputed) {
      throw new IllegalStateException("No point has been set for precomputation!");
    }

    // k1 = 0 skips the precomputed term, and k2 = 0 skips B2, so only one multiplication is done.
    switch (k1.signum()) {
      case -1:
        throw new IllegalArgumentException("Invalid value: k < 0!");
      case 0:
        return getScalarMultiplier().multiply(B2, k2);
      default:
        switch (k2.signum()) {
          case -1:
            throw new IllegalArgumentException("Invalid value: l < 0!");
          case 0:
            return getPrecomputedMultiplier().multiply(k1);
          default:
            return getSimultaneousMultiplier().multiplyAndAdd(k1, B2, k2);
        }
    }
  }

  /**
   * Returns the result of the simultaneous multiplication (k1*B1 + k2*B2).
   *
   * @param B1
   *            the first base point
   * @param k1
   *            the first scalar
   * @param B2
   *            the second base point
   * @param k2
   *            the second scalar
   * @return the simultaneous product k1*B1 + k2*B2
   */
  public ECPoint multiplySimultaneously(final ECPoint B1, final BigInteger k1,
      final ECPoint B2, final BigInteger k2) {
    // A zero scalar drops its term, so only the other product is computed.
    switch (k1.signum()) {
      case -1:
        throw new IllegalArgumentException("Invalid value: k < 0!");
      case 0:
        return getScalarMultiplier().multiply(B2, k2);
      default:
        switch (k2.signum()) {
          case -1:
            throw new IllegalArgumentException("Invalid value: l < 0!");
          case 0:
            return getScalarMultiplier().multiply(B1, k1);
          default:
            return getSimultaneousMultiplier().multiplyAndAdd(B1, k1, B2, k2);
        }
    }
  }

  /**
   * Returns the result of the simultaneous multiplication and addition (sum_i k_i * B_i).
   *
   * @param B base points with corresponding scalar values
   * @param k scalar values
   * @return the sum of the products k_i*B_i
   */
  public ECPoint multiplySimultaneously(final BigInteger[] k, final ECPoint[] B) {
    // The arrays must have equal, non-zero length, and every scalar must be non-negative. Zero
    // scalars are passed on to the multiplier.
    if (k.length != B.length) {
      throw new IllegalArgumentException("Different size of parameter arrays!");
    } else if (k.length == 0) {
      throw new IllegalArgumentException("Invalid size of parameter arrays!");
    }
    for (int i = 0; i < k.length; i++) {
      if (k[i].signum() < 0) {
        throw new IllegalArgumentException("Invalid value: scalars[" + i + "] < 0!");
      }
    }
    return getSimultaneousMultiplier().multiplyAndSum(k, B);
  }

  /**
   * Returns the neutral point of this curve.
   *
   * @return the neutral element of this curve
   */
  public ECPoint getNeutralPoint() {
    // A new point on every call, built without a curve check, so callers may change it freely.
    return new ECPoint(this, createNeutralCoordinate(), false);
  }

  /**
   * Determines whether the point is the neutral element of the curve.
   *
   * @param P the curve point
   * @return {@code true} if the point is the neutral element;
   *         {@code false} otherwise
   */
  public abstract boolean isNeutralPoint(final ECPoint P);

  /**
   * Determines whether a coordinate is valid and lies on the curve.
   * @param coordinate the coordinate to test
   * @return true if the coordinates belong to a curve point
   */
  abstract boolean isValidCoordinate(final Coordinate coordinate);

  /**
   * Determines whether the coordinates of a point are valid and lie on the curve.
   * @param point the point to check
   * @return true if the coordinates belong to the point
   */
  public boolean containsPoint(final java.security.spec.ECPoint point) {
    // Converts and checks the coordinate without building an ECPoint.
    return isValidCoordinate(toCoordinate(point));
  }

  /**
   * Creates a new neutral element with coordinates as defined in the
   * respective curve's representation.
   * @return the neutral element
   */
  abstract Coordinate createNeutralCoordinate();

  /**
   * Converts a JDK implementation point to an internal representation.
   * @param point the point to convert
   * @return internal coordinate
   */
  abstract Coordinate toCoordinate(final java.security.spec.ECPoint point);

  /**
   * Creates a new {@link ECPoint} with the given affine coordinates. It assumes that
   * the coordinate is in affine representation. Coordinates are checked against the curve.
   *
   * @param point
   *            the point to convert
   * @return New point instance.
   */
  public ECPoint newPoint(final java.security.spec.ECPoint point) {
    // The two-argument ECPoint constructor checks the coordinate and throws
    // InvalidParameterException if it is off the curve.
    return new ECPoint(this, toCoordinate(point));
  }

  /**
   * Creates a {@link ECPoint} with the given affine coordinates after checking whether they
   * meet this curve's equation. Coordinates are assumed to be in affine representation.
   *
   * @param x
   *            the x affine coordinate
   * @param y
   *            the y affine coordinate
   * @return New point instance.
   * @throws InvalidParameterException
   *            if coordinates do not meet the curve's equation
   */
  public abstract ECPoint newPoint(final FieldElement x, final FieldElement y);

  /**
   * Encodes a point in the given representation format.
   *
   * @param point
   *            the point to encode
   * @param encoder
   *            identifier for the requested representation type
   * @return the point as bytes in the given format
   */
  public abstract byte[] encodePoint(final ECPoint point, final PointEncoders encoder);

  /**
   * Encodes the point in the default representation format.
   *
   * @param point
   *            the point to encode
   * @return the encoded point as byte array
   */
  public byte[] encodePoint(final ECPoint point) {
    // Uses the library-wide default encoder.
    return encodePoint(point, PointEncoders.getDefaultPointEncoder());
  }

  /**
   * Decodes a point from a given representation as available in
   * {@link PointEncoders} and set the internal {@link Coordinate}s accordingly.
   *
   * @param data
   *            the data to decode to a point
   * @return the point
   * @throws DecodingException
   *            if decoding failed
   */
  public abstract ECPoint decodePoint(final byte[] data) throws DecodingException;

  /**
   * Returns the point with given affine x coordinate. This may involve solving the
   * curve equation for y.
   *
   * @param x
   *            the x coordinate
   * @return the point that would be valid in terms of the curve's equation
   */
  public abstract ECPoint getPoint(final FieldElement x);

  /**
   * Returns the point with given affine x coordinate. This may involve solving the
   * curve equation for y.
   *
   * @param x
   *            the x coordinate
   * @param yBit
   *            the y last bit
   * @return the point that would be valid in terms of the curve's equation
   */
  public abstract ECPoint getPoint(final FieldElement x, final int yBit);

  @Override
  public abstract boolean equals(final Object o);

  @Override
  public abstract int hashCode();

}
