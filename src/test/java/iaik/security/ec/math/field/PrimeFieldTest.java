/*
 * Checks prime-field arithmetic against BigInteger arithmetic mod p, for the NIST primes and for
 * other prime shapes that the factory builds fields for. values supplies edge and seeded random
 * operands, and checkArithmetic runs every unary and binary operation on each of them. The other
 * tests cover the bit-length factory and its cache, the ASN.1 round trip, and rejected inputs.
 */
package iaik.security.ec.math.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.security.ec.errorhandling.IllegalArithmeticalOperationException;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class PrimeFieldTest {

  private static final BigInteger TWO = BigInteger.TWO;

  /**
   * Index i pairs with the bit length at index i in bitLengthFactory, so the order of this table
   * matters.
   */
  private static final String[] NIST = {
      "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFF",
      "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF000000000000000000000001",
      "FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF",
      "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF",
      "01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF" };

  private static BigInteger pow2(final int e) {
    return BigInteger.ONE.shiftLeft(e);
  }

  /**
   * Returns the boundary values 0, 1, 2, p-1, p-2 and the all-ones masks, each reduced mod p, then
   * four random values; duplicates are allowed.
   */
  private static List<BigInteger> values(final BigInteger p, final Random rnd) {
    final List<BigInteger> v = new ArrayList<>();
    for (final BigInteger x : new BigInteger[] { BigInteger.ZERO, BigInteger.ONE, TWO, p.subtract(BigInteger.ONE),
        p.subtract(TWO), pow2(32).subtract(BigInteger.ONE), pow2(128).subtract(BigInteger.ONE),
        pow2(189).subtract(BigInteger.ONE), pow2(p.bitLength() - 1).subtract(BigInteger.ONE) }) {
      v.add(x.mod(p));
    }
    for (int i = 0; i < 4; i++) {
      // Drawing 8 more bits than p has and reducing mod p gives values spread almost evenly over
      // [0, p).
      v.add(new BigInteger(p.bitLength() + 8, rnd).mod(p));
    }
    return v;
  }

  /** Every operation against BigInteger arithmetic mod p. */
  private static void checkArithmetic(final PrimeField f) {
    final BigInteger p = f.getP();
    // Seeding from p gives each field the same operands and exponents on every run.
    final Random rnd = new Random(p.hashCode());
    final List<BigInteger> vs = values(p, rnd);
    for (final BigInteger a : vs) {
      final PrimeFieldElement x = f.newElement(a);
      // Each operation runs on a clone, because the loop later asserts that x still holds a.
      assertEquals(a.negate().mod(p), x.clone().negate().toBigInteger());
      assertEquals(a.multiply(a).mod(p), x.clone().square().toBigInteger(), "square " + a);
      for (final int n : new int[] { 1, 2, 3, 7, 31 }) {
        assertEquals(a.shiftLeft(n).mod(p), x.clone().multiplyByPowerOf2(n).toBigInteger(), "2^" + n + "*" + a);
      }
      // Random exponent of up to p.bitLength() bits, so it can exceed p.
      final BigInteger e = new BigInteger(p.bitLength(), rnd);
      assertEquals(a.modPow(e, p), x.pow(e).toBigInteger());
      // x^0 must be 1 even for x = 0.
      assertEquals(BigInteger.ONE, x.pow(BigInteger.ZERO).toBigInteger());
      // Euler's criterion: a^((p-1)/2) mod p, with p >> 1 equal to (p-1)/2 for odd p. For p = 7, a
      // = 2 gives 2^3 = 8 ≡ 1, so 1; a = 3 gives 27 ≡ 6, so -1.
      final int legendre = a.signum() == 0 ? 0 : a.modPow(p.shiftRight(1), p).equals(BigInteger.ONE) ? 1 : -1;
      assertEquals(legendre, x.getLegendreSymbol());
      final PrimeFieldElement root = x.clone().squareRoot();
      // The else branch also covers a = 0 (legendre 0), so squareRoot of zero is expected to
      // return null.
      if (legendre == 1) {
        assertEquals(a, root.toBigInteger().pow(2).mod(p));
      } else {
        assertNull(root);
      }
      assertEquals(a, x.toBigInteger(), "operand changed");
      if (a.signum() != 0) {
        assertEquals(a.modInverse(p), x.clone().invert().toBigInteger());
      }
      for (final BigInteger b : vs) {
        final PrimeFieldElement y = f.newElement(b);
        assertEquals(a.add(b).mod(p), x.clone().add(y).toBigInteger());
        assertEquals(a.subtract(b).mod(p), x.clone().subtract(y).toBigInteger());
        assertEquals(a.multiply(b).mod(p), x.clone().multiply(y).toBigInteger(), a + "*" + b);
        if (b.signum() != 0) {
          // Division must equal multiplication by the BigInteger inverse of b; b = 0 is left to
          // errorPaths.
          assertEquals(a.multiply(b.modInverse(p)).mod(p), x.clone().divide(y).toBigInteger());
        }
        assertEquals(b, y.toBigInteger(), "operand changed");
      }
    }
  }

  @Test
  void arithmeticAgreesWithBigInteger() {
    for (final String nist : NIST) {
      final PrimeField f = PrimeFieldByPrimeFactory.getField(new BigInteger(nist, 16));
      // The NIST primes must get the specialised implementations, whose simple names start with
      // NistP.
      assertTrue(f.getClass().getSimpleName().startsWith("NistP"), f.getClass().getName());
      checkArithmetic(f);
    }
    // generic reduction, word reduction (secp256k1), complement reduction
    checkArithmetic(PrimeFieldByPrimeFactory.getField(pow2(255).subtract(BigInteger.valueOf(19))));
    checkArithmetic(PrimeFieldByPrimeFactory.getField(pow2(256).subtract(pow2(32)).subtract(BigInteger.valueOf(977))));
    checkArithmetic(PrimeFieldByPrimeFactory.getField(pow2(256).subtract(BigInteger.valueOf(189))));
    // sparse special form 2^256 - 2^35 + 2^4 - 1
    checkArithmetic(PrimeFieldByPrimeFactory.getField(pow2(256).subtract(pow2(35)).add(pow2(4)).subtract(BigInteger.ONE),
        new int[] { 35, -1, 4, 1, 0, -1 }));
  }

  @Test
  void bitLengthFactory() {
    final int[] lengths = { 192, 224, 256, 384, 521 };
    for (int i = 0; i < lengths.length; i++) {
      assertEquals(new BigInteger(NIST[i], 16), PrimeFieldByBitLengthFactory.getField(lengths[i]).getP());
    }
    // 160 is not in the table above, yet the factory must still give a 160-bit probable prime. A
    // repeat call must return the same instance.
    final PrimeField f = PrimeFieldByBitLengthFactory.getField(160);
    assertEquals(160, f.getP().bitLength());
    assertTrue(f.getP().isProbablePrime(50));
    assertSame(f, PrimeFieldByBitLengthFactory.getField(160));
  }

  @Test
  void asn1RoundTrip() {
    final PrimeField f = PrimeFieldByPrimeFactory.getField(pow2(127).subtract(BigInteger.ONE));
    // Rebuilds the field from its own ASN.1 form; it must equal the original and keep p.
    final PrimeField g = PrimeFieldByPrimeFactory.getField(f.toASN1Object());
    assertEquals(f, g);
    assertEquals(f.getP(), g.getP());
  }

  @Test
  void errorPaths() {
    // 1000003 is prime, while 1000001 = 101 * 9901 is composite, which is why the factory rejects
    // it below.
    final PrimeField f = PrimeFieldByPrimeFactory.getField(BigInteger.valueOf(1000003));
    // Element values must lie in [0, p), so both p and -1 are out of range.
    assertThrows(InvalidParameterException.class, () -> f.newElement(f.getP()));
    assertThrows(InvalidParameterException.class, () -> f.newElement(BigInteger.ONE.negate()));
    assertThrows(InvalidParameterException.class, () -> PrimeFieldByPrimeFactory.getField(BigInteger.valueOf(1000001)));
    assertThrows(IllegalArithmeticalOperationException.class, () -> f.getZero().invert());
    assertThrows(IllegalArithmeticalOperationException.class, () -> f.getOne().divide(f.getZero()));
    // getOne returns a new element on each call, so callers can change one without affecting
    // another.
    assertNotSame(f.getOne(), f.getOne());
  }
}
