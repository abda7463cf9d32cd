/*
 * Cross-checks this library's elliptic curve arithmetic against BouncyCastle on named prime and
 * binary curves, for every coordinate type of each curve family. Setup builds the field and curve
 * from BouncyCastle's parameters and maps the base point in. checkArithmetic then compares scalar
 * multiplication, plain, mixed and scaled addition, doubling, negation and subtraction with
 * BouncyCastle's multiples of the generator. It runs them on clones and checks that the operands
 * stay unchanged. Further tests cover precomputed and simultaneous multiplication, point encoding
 * and decoding, and rejection of singular curves, off-curve points and negative scalars.
 */
package iaik.security.ec.math.curve;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.security.ec.common.PointEncoders;
import iaik.security.ec.errorhandling.DecodingException;
import iaik.security.ec.errorhandling.InvalidCurveException;
import iaik.security.ec.math.field.BinaryField;
import iaik.security.ec.math.field.BinaryFieldByIrreducibleFactory;
import iaik.security.ec.math.field.PrimeField;
import iaik.security.ec.math.field.PrimeFieldByPrimeFactory;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.util.Random;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.junit.jupiter.api.Test;

class CurveTest {

  /**
   * Seeded, so the random scalars, and any failure, repeat from run to run.
   */
  private static final Random RANDOM = new Random(42);

  /** A curve of this library for a named curve, with its base point and BouncyCastle's. */
  private static final class Setup {
    final X9ECParameters bc;
    final EllipticCurve curve;
    final ECPoint g;

    /**
     * The type is cast to the prime or binary enum according to the field kind, so passing a type
     * of the other family throws ClassCastException.
     */
    Setup(final String name, final CurveTypes type) throws InvalidCurveException {
      bc = ECNamedCurveTable.getByName(name);
      final ECCurve c = bc.getCurve();
      final BigInteger a = c.getA().toBigInteger();
      final BigInteger b = c.getB().toBigInteger();
      if (c instanceof ECCurve.Fp) {
        final PrimeField field = PrimeFieldByPrimeFactory.getField(c.getField().getCharacteristic());
        curve = PrimeWeierstrassCurveFactory.getCurve((PrimeCurveTypes) type, field, a, b, bc.getN());
      } else {
        final ECCurve.F2m f2m = (ECCurve.F2m) c;
        // Rebuilds the reduction polynomial x^m + x^k1 + x^k2 + x^k3 + 1 from BouncyCastle's
        // exponents. For a trinomial, k2 and k3 are 0, and setting bit 0 again still leaves x^m +
        // x^k1 + 1.
        BigInteger f = BigInteger.ONE.setBit(f2m.getM()).setBit(f2m.getK1()).setBit(f2m.getK2()).setBit(f2m.getK3());
        final BinaryField field = BinaryFieldByIrreducibleFactory.getField(f);
        curve = BinaryWeierstrassCurveFactory.getCurve((BinaryCurveTypes) type, field, a, b, bc.getN());
      }
      g = curve.newPoint(jdk(bc.getG()));
    }

    /**
     * Reference point k*G from BouncyCastle. k is reduced mod n first, so any k, including one at
     * or above n, maps to its residue.
     */
    java.security.spec.ECPoint expected(final BigInteger k) {
      return jdk(bc.getG().multiply(k.mod(bc.getN())));
    }

    /**
     * Always multiplies a clone of g, so g itself is never handed to the curve.
     */
    ECPoint times(final long k) {
      return curve.multiplyPoint(g.clone(), BigInteger.valueOf(k));
    }
  }

  private static java.security.spec.ECPoint jdk(final org.bouncycastle.math.ec.ECPoint p) {
    // The neutral point has no affine coordinates, so it maps to the JDK's POINT_INFINITY instead
    // of being normalized.
    if (p.isInfinity()) {
      return java.security.spec.ECPoint.POINT_INFINITY;
    }
    final org.bouncycastle.math.ec.ECPoint n = p.normalize();
    return new java.security.spec.ECPoint(n.getAffineXCoord().toBigInteger(), n.getAffineYCoord().toBigInteger());
  }

  private static void checkArithmetic(final Setup s) {
    final BigInteger n = s.bc.getN();
    // The scalars cover 1, 2 and 3, a seven-digit value, and n - 1, which gives -G. They also
    // include a random value of n's bit length, which may exceed n.
    for (final BigInteger k : new BigInteger[] { BigInteger.ONE, BigInteger.TWO, BigInteger.valueOf(3),
        BigInteger.valueOf(1000003), new BigInteger(n.bitLength(), RANDOM), n.subtract(BigInteger.ONE) }) {
      assertEquals(s.expected(k), s.curve.multiplyPoint(s.g.clone(), k).toJDKECPoint(), s.curve + " k=" + k);
    }
    // n*G must be the neutral point, since n is the order of G.
    assertTrue(s.curve.multiplyPoint(s.g.clone(), n).isNeutralPoint());

    final ECPoint p = s.times(5);
    final ECPoint q = s.times(7);
    assertEquals(s.expected(BigInteger.valueOf(12)), p.clone().addPoint(q).toJDKECPoint());
    // mixedAddPoint takes a scaled second operand, and scaledAddPoint and scaledDoublePoint take
    // scaled operands. All of these must still give 12G or 10G.
    assertEquals(s.expected(BigInteger.valueOf(12)), p.clone().mixedAddPoint(q.clone().scalePoint()).toJDKECPoint());
    assertEquals(s.expected(BigInteger.valueOf(12)),
        s.curve.scaledAddPoint(p.clone().scalePoint(), q.clone().scalePoint()).toJDKECPoint());
    assertEquals(s.expected(BigInteger.valueOf(10)), p.clone().doublePoint().toJDKECPoint());
    assertEquals(s.expected(BigInteger.valueOf(10)), s.curve.scaledDoublePoint(p.clone().scalePoint()).toJDKECPoint());
    // Adding two separately built copies of 5G, a sum of equal points, must give 10G just as
    // doubling does.
    assertEquals(s.expected(BigInteger.valueOf(10)), p.clone().addPoint(s.times(5)).toJDKECPoint());
    // -5G is (n - 5)G, and 5G - 7G = -2G is (n - 2)G.
    assertEquals(s.expected(n.subtract(BigInteger.valueOf(5))), p.clone().negatePoint().toJDKECPoint());
    assertEquals(s.expected(n.subtract(BigInteger.TWO)), p.clone().subtractPoint(q).toJDKECPoint());
    // Subtracting an equal point must give the neutral point.
    assertTrue(p.clone().subtractPoint(s.times(5)).isNeutralPoint());
    // A scaled point must equal an unscaled one holding the same affine point.
    assertEquals(p, s.times(5).scalePoint());

    // distinct points whose sum (0, sqrt(b)) has a zero x, on the curves that have that point
    final org.bouncycastle.math.ec.ECFieldElement rootB = s.bc.getCurve().getB().sqrt();
    if (rootB != null) {
      // The point with x = 0 is built from BouncyCastle's square root of b. Where b has no root in
      // the field, sqrt returns null and this check is skipped.
      final org.bouncycastle.math.ec.ECPoint bcT = s.bc.getCurve().createPoint(BigInteger.ZERO, rootB.toBigInteger());
      final java.security.spec.ECPoint t = jdk(bcT);
      final ECPoint tPlus5 = s.curve.newPoint(jdk(bcT.add(s.bc.getG().multiply(BigInteger.valueOf(5)))));
      // T + 5G plus -5G must return to T, by plain addition here and by mixed addition next.
      assertEquals(t, tPlus5.clone().addPoint(p.clone().negatePoint()).toJDKECPoint(), s.curve.toString());
      assertEquals(t, tPlus5.clone().mixedAddPoint(p.clone().negatePoint().scalePoint()).toJDKECPoint(), s.curve.toString());
    }
    // Every operation above ran on clones, so p and q must still hold 5G and 7G.
    assertEquals(s.expected(BigInteger.valueOf(5)), p.toJDKECPoint(), "operand changed");
    assertEquals(s.expected(BigInteger.valueOf(7)), q.toJDKECPoint(), "operand changed");
  }

  @Test
  void primeCurvesAgreeWithBouncyCastle() throws Exception {
    for (final String name : new String[] { "secp256r1", "secp256k1", "brainpoolP256r1" }) {
      for (final PrimeCurveTypes type : PrimeCurveTypes.values()) {
        // Every prime coordinate type runs on each of the three prime curves.
        checkArithmetic(new Setup(name, type));
      }
    }
  }

  @Test
  void binaryCurvesAgreeWithBouncyCastle() throws Exception {
    for (final String name : new String[] { "sect163r2", "sect233k1" }) {
      for (final BinaryCurveTypes type : BinaryCurveTypes.values()) {
        // Every binary coordinate type runs on both binary curves.
        checkArithmetic(new Setup(name, type));
      }
    }
  }

  @Test
  void precomputedAndSimultaneousMultiplication() throws Exception {
    for (final Setup s : new Setup[] { new Setup("secp256r1", PrimeCurveTypes.JACOBIAN),
        new Setup("sect163r2", BinaryCurveTypes.LOPEZ_DAHAB) }) {
      final BigInteger k1 = new BigInteger(160, RANDOM);
      final BigInteger k2 = new BigInteger(160, RANDOM);
      final ECPoint b2 = s.times(11);
      // precompute stores g inside the curve: the later calls that take no base point must still
      // yield multiples of G.
      s.curve.precompute(s.g.clone());
      assertEquals(s.expected(k1), s.curve.multiplyPrecomputedPoint(k1).toJDKECPoint());
      // Both two-term forms compute k1*G + k2*(11G) = (k1 + 11*k2)*G. The array form also adds
      // 1*(3G), giving sum + 3.
      final BigInteger sum = k1.add(k2.multiply(BigInteger.valueOf(11)));
      assertEquals(s.expected(sum), s.curve.multiplySimultaneously(s.g.clone(), k1, b2.clone(), k2).toJDKECPoint());
      assertEquals(s.expected(sum), s.curve.multiplySimultaneouslyWithPrecomputedPoint(k1, b2.clone(), k2).toJDKECPoint());
      assertEquals(s.expected(sum.add(BigInteger.valueOf(3))), s.curve.multiplySimultaneously(
          new BigInteger[] { k1, k2, BigInteger.ONE }, new ECPoint[] { s.g.clone(), b2.clone(), s.times(3) }).toJDKECPoint());
    }
  }

  @Test
  void pointEncoding() throws Exception {
    for (final Setup s : new Setup[] { new Setup("secp256r1", PrimeCurveTypes.JACOBIAN),
        new Setup("sect233k1", BinaryCurveTypes.LOPEZ_DAHAB) }) {
      // Each multiple must encode exactly as BouncyCastle does, uncompressed and compressed, and
      // decode back to the same point.
      for (final long k : new long[] { 5, 6 }) {
        final ECPoint p = s.times(k);
        final byte[] plain = p.encodePoint(PointEncoders.UNCOMPRESSED);
        assertArrayEquals(s.bc.getG().multiply(BigInteger.valueOf(k)).getEncoded(false), plain);
        assertEquals(s.expected(BigInteger.valueOf(k)), s.curve.decodePoint(plain).toJDKECPoint());
        final byte[] compressed = p.encodePoint(PointEncoders.COMPRESSED);
        assertArrayEquals(s.bc.getG().multiply(BigInteger.valueOf(k)).getEncoded(true), compressed);
        assertEquals(s.expected(BigInteger.valueOf(k)), s.curve.decodePoint(compressed).toJDKECPoint());
      }
      final java.security.spec.ECPoint p = s.expected(BigInteger.valueOf(9));
      // getPoint picks one of the two points with a given x by its second argument. The two
      // choices must differ and one must be 9G.
      final ECPoint fromX = s.curve.getPoint(s.curve.getField().newElement(p.getAffineX()), 1);
      final java.security.spec.ECPoint other = s.curve.getPoint(s.curve.getField().newElement(p.getAffineX()), 0).toJDKECPoint();
      assertEquals(p.getAffineX(), fromX.toJDKECPoint().getAffineX());
      assertTrue(p.equals(fromX.toJDKECPoint()) || p.equals(other));
      assertFalse(fromX.toJDKECPoint().equals(other));
      final byte[] bad = s.g.encodePoint();
      // With the format byte set to 1, decodePoint must fail with DecodingException.
      bad[0] = 0x01;
      assertThrows(DecodingException.class, () -> s.curve.decodePoint(bad));
    }
  }

  @Test
  void errorPaths() throws Exception {
    final PrimeField fp = PrimeFieldByPrimeFactory.getField(BigInteger.valueOf(1000003));
    // 4a^3 + 27b^2 = 0 for a = -3, b = 2
    assertThrows(InvalidCurveException.class, () -> PrimeWeierstrassCurveFactory.getCurve(PrimeCurveTypes.AFFINE, fp,
        fp.getP().subtract(BigInteger.valueOf(3)), BigInteger.TWO, null));
    // 4*(-3)^3 + 27*2^2 = -108 + 108 = 0, so isRegular must report the curve singular without
    // building it.
    assertFalse(EllipticCurve.isRegular(fp, fp.getP().subtract(BigInteger.valueOf(3)), BigInteger.TWO));
    // Over a binary field the curve with b = 0 is singular whatever a is. Here the field is x^113
    // + x^9 + 1.
    final BinaryField f2m = BinaryFieldByIrreducibleFactory.getField(BigInteger.ONE.setBit(113).setBit(9));
    assertThrows(InvalidCurveException.class, () -> BinaryWeierstrassCurveFactory.getCurve(f2m, BigInteger.ONE, BigInteger.ZERO));
    assertFalse(EllipticCurve.isRegular(f2m, BigInteger.ONE, BigInteger.ZERO));

    final Setup s = new Setup("secp256r1", PrimeCurveTypes.EXTENDED_JACOBIAN);
    final java.security.spec.ECPoint g = s.expected(BigInteger.ONE);
    // Adding 1 to y moves G off the curve, so newPoint must refuse it.
    assertThrows(InvalidParameterException.class,
        () -> s.curve.newPoint(new java.security.spec.ECPoint(g.getAffineX(), g.getAffineY().add(BigInteger.ONE))));
    // A negative scalar must be refused.
    assertThrows(IllegalArgumentException.class, () -> s.curve.multiplyPoint(s.g.clone(), BigInteger.valueOf(-1)));
    final Setup b = new Setup("sect163r2", BinaryCurveTypes.PROJECTIVE);
    final java.security.spec.ECPoint bg = b.expected(BigInteger.ONE);
    // In a binary field, flipping bit 0 of y adds 1 to it, and the resulting point is expected to
    // be refused as off the curve.
    assertThrows(InvalidParameterException.class,
        () -> b.curve.newPoint(new java.security.spec.ECPoint(bg.getAffineX(), bg.getAffineY().flipBit(0))));
  }
}
