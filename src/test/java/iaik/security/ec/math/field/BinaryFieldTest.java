/*
 * Checks binary field arithmetic against a plain BigInteger model: mul computes carry-less
 * products reduced by the polynomial, pow builds on mul, and trace sums repeated squares.
 * checkArithmetic compares squaring, inversion, powers, square roots, addition, multiplication and
 * division with the model on boundary and random elements. Further tests cover the polynomials the
 * factories choose or refuse, the trace and the roots of z^2 + z = a, ASN.1 round trips, equality
 * of word arrays of different lengths, and error cases.
 */
package iaik.security.ec.math.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import iaik.security.ec.errorhandling.IllegalArithmeticalOperationException;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.util.Random;

import org.junit.jupiter.api.Test;

class BinaryFieldTest {

  private static final BigInteger ONE = BigInteger.ONE;

  /**
   * Each exponent sets one bit, so poly(113, 9, 0) is x^113 + x^9 + 1, the number 2^113 + 2^9 + 1.
   */
  private static BigInteger poly(final int... exponents) {
    BigInteger f = BigInteger.ZERO;
    for (final int e : exponents) {
      f = f.setBit(e);
    }
    return f;
  }

  /** Carry-less a*b mod f. */
  private static BigInteger mul(final BigInteger a, final BigInteger b, final BigInteger f) {
    // Walks b from its top bit down. Each step multiplies r by x, reduces once, then adds a if the
    // bit is set. A single reduction suffices because r and a stay below 2^m. Example with f =
    // 1011 (x^3 + x + 1), a = 2 and b = 6: r goes 010, then 110, then 1100 xor 1011 = 0111. So
    // x*(x^2 + x) = 7, that is x^2 + x + 1.
    final int m = f.bitLength() - 1;
    BigInteger r = BigInteger.ZERO;
    for (int i = b.bitLength() - 1; i >= 0; i--) {
      r = r.shiftLeft(1);
      if (r.testBit(m)) {
        r = r.xor(f);
      }
      if (b.testBit(i)) {
        r = r.xor(a);
      }
    }
    return r;
  }

  /**
   * Square-and-multiply from the top bit of e; e = 0 returns 1.
   */
  private static BigInteger pow(final BigInteger a, final BigInteger e, final BigInteger f) {
    BigInteger r = ONE;
    for (int i = e.bitLength() - 1; i >= 0; i--) {
      r = mul(r, r, f);
      if (e.testBit(i)) {
        r = mul(r, a, f);
      }
    }
    return r;
  }

  /**
   * Sums a, a^2, a^4, and so on up to a^(2^(m-1)), m terms in all. For an irreducible f the sum is
   * 0 or 1, so intValueExact returns it.
   */
  private static int trace(final BigInteger a, final BigInteger f) {
    BigInteger t = BigInteger.ZERO;
    BigInteger s = a;
    for (int i = 0; i < f.bitLength() - 1; i++) {
      t = t.xor(s);
      s = mul(s, s, f);
    }
    return t.intValueExact();
  }

  private static void checkArithmetic(final BinaryField field) {
    final BigInteger f = field.getReductionPolynomial();
    final int m = field.getM();
    // The nonzero elements form a group of order 2^m - 1, so a^(2^m - 2) is the inverse of a.
    final BigInteger order = ONE.shiftLeft(m).subtract(ONE);
    final Random rnd = new Random(m);
    // Besides three random values below 2^m, the values include 1, x, the all-ones element and the
    // top bit alone.
    final BigInteger[] values = { ONE, BigInteger.TWO, order, ONE.shiftLeft(m - 1), new BigInteger(m, rnd),
        new BigInteger(m, rnd), new BigInteger(m, rnd) };
    for (final BigInteger a : values) {
      final BinaryFieldElement x = field.newElement(a);
      final BigInteger inv = pow(a, order.subtract(ONE), f);
      assertEquals(mul(a, a, f), x.clone().square().toBigInteger());
      assertEquals(inv, x.clone().invert().toBigInteger());
      // An exponent of m + 3 bits exceeds the group order, so pow must handle e beyond 2^m.
      final BigInteger e = new BigInteger(m + 3, rnd);
      assertEquals(pow(a, e, f), x.pow(e).toBigInteger());
      // Squaring is one-to-one in characteristic 2, so each element has exactly one square root,
      // and squaring it must give a back.
      final BigInteger root = x.clone().squareRoot().toBigInteger();
      assertEquals(a, mul(root, root, f));
      for (final BigInteger b : values) {
        final BinaryFieldElement y = field.newElement(b);
        assertEquals(a.xor(b), x.clone().add(y).toBigInteger());
        assertEquals(mul(a, b, f), x.clone().multiply(y).toBigInteger(), a + "*" + b);
        // Division is checked as b times the model inverse of a.
        assertEquals(mul(b, inv, f), y.clone().divide(x).toBigInteger());
        // x must be unchanged, both after the cloned operations and after pow, which was called on
        // x itself.
        assertEquals(a, x.toBigInteger(), "operand changed");
      }
    }
  }

  @Test
  void arithmeticAgreesWithCarrylessMultiplication() {
    final BinaryField f163 = BinaryFieldByBitLengthFactory.getField(163);
    // 163 and 571 must get their standard pentanomials.
    assertEquals(poly(163, 7, 6, 3, 0), f163.getReductionPolynomial());
    checkArithmetic(f163);
    final BinaryField f571 = BinaryFieldByBitLengthFactory.getField(571);
    assertEquals(poly(571, 10, 5, 2, 0), f571.getReductionPolynomial());
    checkArithmetic(f571);
    // no standard polynomial: the smallest trinomial, x^113 + x^9 + 1
    final BinaryField f113 = BinaryFieldByBitLengthFactory.getField(113);
    assertEquals(poly(113, 9, 0), f113.getReductionPolynomial());
    checkArithmetic(f113);
    // a middle term of 64 or more selects the dense inverter
    checkArithmetic(BinaryFieldByIrreducibleFactory.getField(poly(233, 159, 0)));
  }

  @Test
  void irreducibleFactory() {
    final BinaryField trinomial = BinaryFieldByIrreducibleFactory.getField(poly(127, 1, 0));
    checkArithmetic(trinomial);
    final BinaryField pentanomial = BinaryFieldByIrreducibleFactory.getField(poly(11, 5, 3, 2, 0));
    checkArithmetic(pentanomial);
    // Asking the irreducible factory for the standard 163 polynomial must return the very field
    // object that the bit-length factory returns.
    assertSame(BinaryFieldByBitLengthFactory.getField(163), BinaryFieldByIrreducibleFactory.getField(poly(163, 7, 6, 3, 0)));
    // reducible polynomials, also one made of a subset of the standard terms
    for (final BigInteger f : new BigInteger[] { poly(5, 1, 0), poly(4, 2, 0), poly(6, 2, 0), poly(163, 7, 0) }) {
      assertThrows(InvalidParameterException.class, () -> BinaryFieldByIrreducibleFactory.getField(f));
    }
    // degree 16 has no irreducible trinomial: the smallest pentanomial
    assertEquals(poly(16, 5, 3, 1, 0), BinaryFieldByBitLengthFactory.getField(16).getReductionPolynomial());
  }

  @Test
  void traceAndQuadraticEquation() {
    // The set mixes the standard 163 polynomial, trinomials and pentanomials of odd and even
    // degree, and a middle term of 159.
    final BigInteger[] polys = { poly(163, 7, 6, 3, 0), poly(113, 9, 0), poly(7, 6, 0), poly(6, 5, 0), poly(11, 5, 3, 2, 0),
        poly(13, 6, 4, 1, 0), poly(10, 3, 0), poly(16, 5, 3, 1, 0), poly(233, 159, 0) };
    final Random rnd = new Random(7);
    for (final BigInteger f : polys) {
      final BinaryField field = BinaryFieldByIrreducibleFactory.getField(f);
      for (int i = 0; i < 8; i++) {
        final BigInteger a = new BigInteger(field.getM(), rnd);
        final BinaryFieldElement x = field.newElement(a);
        // When the model trace is 1, z^2 + z = a has no solution, and solveEquation must return
        // null.
        final int trace = trace(a, f);
        assertEquals(trace, x.getTrace(), f.toString(2) + " " + a);
        final BinaryFieldElement[] roots = field.solveEquation(x);
        if (trace == 1) {
          assertNull(roots);
        } else {
          // Otherwise, if z is a root then so is z + 1, because (z + 1)^2 + (z + 1) = z^2 + z. So
          // there are two roots and they sum to 1.
          assertEquals(2, roots.length);
          for (final BinaryFieldElement z : roots) {
            assertEquals(a, z.clone().square().add(z).toBigInteger(), f.toString(2));
          }
          assertEquals(ONE, roots[0].clone().add(roots[1]).toBigInteger());
        }
      }
    }
  }

  @Test
  void asn1RoundTrip() {
    for (final BigInteger f : new BigInteger[] { poly(113, 9, 0), poly(163, 7, 6, 3, 0), poly(11, 5, 3, 2, 0) }) {
      final BinaryField field = BinaryFieldByIrreducibleFactory.getField(f);
      // Encoding a field to ASN.1 and building a field from that encoding must give an equal
      // field.
      assertEquals(field, BinaryFieldByIrreducibleFactory.getField(field.toASN1Object()));
    }
  }

  @Test
  void wordArraysOfDifferentLengths() {
    // equal values with extra zero high words hash alike, and zero's trailing zeros reach the limit
    assertEquals(LongBinaryElement.zero(), new LongBinaryElement());
    assertEquals(LongBinaryElement.zero().hashCode(), new LongBinaryElement().hashCode());
    // The same holds for int words: { 5 } and { 5, 0 } must be equal and hash alike.
    assertEquals(new IntBinaryElement(new int[] { 5 }), new IntBinaryElement(new int[] { 5, 0 }));
    assertEquals(new IntBinaryElement(new int[] { 5 }).hashCode(), new IntBinaryElement(new int[] { 5, 0 }).hashCode());
    assertEquals(100, LongBinaryElement.zero().lowestSetBit(100));
  }

  @Test
  void errorPaths() {
    final BinaryField field = BinaryFieldByBitLengthFactory.getField(163);
    // 2^163 has degree 163, one past the largest element of the field, so newElement must refuse
    // it.
    assertThrows(InvalidParameterException.class, () -> field.newElement(ONE.shiftLeft(163)));
    // Zero has no inverse, so inverting it or dividing by it must throw.
    assertThrows(IllegalArithmeticalOperationException.class, () -> field.getZero().invert());
    assertThrows(IllegalArithmeticalOperationException.class, () -> field.getOne().divide(field.getZero()));
    assertTrue(field.getOne().isOne());
  }
}
