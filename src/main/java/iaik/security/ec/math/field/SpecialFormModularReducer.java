/*
 * Reduces integers modulo a prime p = 2^bl − d, where bl is a multiple of 32 and 0 < d < 2^(bl/2),
 * using 2^bl ≡ d (mod p). apply splits a value into its low bl bits t and its high part h, adds
 * the reduction step's value for h back into t, and finally subtracts p. The constructor picks the
 * step: SparseReducer when the field supplies coefficients, WordMontgomeryReducer when d = 2^32 +
 * k with one-word k, and otherwise ComplementReducer.
 */
package iaik.security.ec.math.field;

import iaik.security.ec.common.Constants;

import java.math.BigInteger;

final class SpecialFormModularReducer implements
    UnaryOperation<IntBinaryElement> {

  /**
   * Thrown when p fails the form checks; PrimeField catches it and falls back to
   * GenericModularReducer.
   */
  public static final class InvalidPrimeException extends Exception {
    private static final long serialVersionUID = 6883404406813579742L;
  }

  private static final class WordMontgomeryReducer implements
      ModularReduction {

    /**
     * Low word k of d = 2^bl − p, read as unsigned; for d = 2^32 + 977 it holds 977.
     */
    private final long negInverse;

    public WordMontgomeryReducer(final int field, final IntBinaryElement mod) {
      this.negInverse = IntBinaryElement.zero().flipBit(field).subtract(mod)
          .trim(1).getWords()[0] & 0xFFFFFFFFL;
    }

    private static boolean isInvertible(final int field,
        final IntBinaryElement mod) {
      IntBinaryElement modInv = IntBinaryElement.zero().flipBit(field)
          .subtract(mod).trim();
      // True only when d has exactly two words and the upper word is 1, so h·d becomes h shifted
      // by one word plus h·k.
      return modInv.wordCount() == 2 && modInv.getWords()[1] == 1;
    }

    public IntBinaryElement reduce(final IntBinaryElement c) {
      int[] u = multiplyByNegInverse(c.copy().getWords());
      return new IntBinaryElement(addWords(shiftWords(c.getWords()), u));
    }

    // adds v to u in place; returns a longer array on carry
    private static int[] addWords(final int[] u, final int[] v) {
      // The sum is written into u itself; only a final carry allocates an array one word longer.
      int[] w = u;
      long c = 0;
      for (int i = 0; i < u.length; i++) {
        c += (u[i] & 0xFFFFFFFFL) + (v[i] & 0xFFFFFFFFL);
        w[i] = (int) c;
        c = c >>> 0x20;
      }
      if (c != 0) {
        w = new int[u.length + 1];
        System.arraycopy(u, 0, w, 0, u.length);
        w[u.length] = (int) c;
      }
      return w;
    }

    // shifts the words up by one position
    private static int[] shiftWords(final int[] u) {
      int u1[] = new int[u.length + 1];
      System.arraycopy(u, 0, u1, 1, u.length);

      return u1;
    }

    private int[] multiplyByNegInverse(final int[] u) {
      int n = u.length;
      int[] w = new int[n + 1];
      for (int i = 0; i < n; i++) {
        long c = 0;
        long j = u[i] & 0xFFFFFFFFL;
        // The product plus the carry left in w[i] is at most (2^32−1)^2 + 2^32−1 < 2^64, so the
        // unsigned shift yields the exact carry word.
        c += (w[i] & 0xFFFFFFFFL) + j * this.negInverse;
        w[i] = (int) c;
        w[i + 1] = (int) (c >>> 0x20);
      }
      return w;
    }
  }

  private static interface ModularReduction {
    IntBinaryElement reduce(final IntBinaryElement c);
  }

  /**
   * Inner class so that it can read the enclosing bitSize and modulus; its step returns h·d.
   */
  private final class ComplementReducer implements ModularReduction {

    // 2^bitSize - modulus
    private final IntBinaryElement complement;

    public ComplementReducer() {
      // initialize the complement
      this.complement = IntBinaryElement.zero()
          .flipBit(SpecialFormModularReducer.this.bitSize)
          .subtract(SpecialFormModularReducer.this.modulus).trim();
    }

    /**
     * {@inheritDoc}
     */
    public IntBinaryElement reduce(final IntBinaryElement c) {
      // calculate the product of the high bits of c with the complement
      return c.multiply(this.complement);
    }
  }

  private static final class SparseReducer implements ModularReduction {

    private final int[] coefficients;

    public SparseReducer(final int[] coef) {
      this.coefficients = coef;
      // Flips the sign of each odd-index entry in place, on the array passed in.
      negateOddTerms(this.coefficients);
    }

    private void negateOddTerms(final int[] coef) {
      for (int i = 1; i < coef.length; i += 2) {
        coef[i] *= -1;
      }
    }

    /**
     * {@inheritDoc}
     */
    public IntBinaryElement reduce(final IntBinaryElement c) {
      // perform the special form of modular reduction
      final int length = this.coefficients.length;
      IntBinaryElement s = c.copy().shiftLeft(this.coefficients[0]);
      IntBinaryElement v = s.copy();
      // s moves from c·2^coef[0] to c·2^coef[i], so v becomes c·2^coef[0] ± c·2^coef[2] ± …, with
      // each sign taken from the odd entry that follows; with length 6 the loop runs once, for i =
      // 2.
      for (int i = 2; i < length - 2; i += 2) {
        s = s.shiftRight(this.coefficients[i - 2] - this.coefficients[i]);
        v = this.coefficients[i + 1] > 0 ? v.add(s) : v.subtract(s);
      }

      if (this.coefficients[length - 1] > 0) {
        v = v.add(c);
      } else {
        v = v.subtract(c);
      }

      return v;
    }
  }

  private final IntBinaryElement modulus;
  //------------------------------------------------------------------------

  private final int bitSize;

  private final int wordCount;

  private final ModularReduction reductionStep;

  /**
   * <p>
   * Instances of this class represent a modular reduction w.r.t. the given
   * arbitrary, <em>i.e.</em> special, <em>prime</em> field.
   * </p>
   *
   * @param f
   *          the field this modular reduction operates.
   * @throws InvalidPrimeException
   *           if the prime of the field does not have the required form.
   */
  public SpecialFormModularReducer(final PrimeField f)
      throws InvalidPrimeException {

    int bl;

    {
      // sanity check
      bl = f.getFieldSize();

      // check if current bit-length is 32-divisible
      if (bl % 0x20 != 0) {
        throw new InvalidPrimeException();
      }

      // Accepts only 2^bl − 2^(bl/2) < p < 2^bl; for example, bl = 32 and p = 2^32 − 5 pass with d
      // = 5.
      BigInteger pow = Constants.BIG_0.setBit(bl);
      BigInteger half = Constants.BIG_0.setBit(bl >>> 1);
      BigInteger dif = f.getP().subtract(pow);
      if (dif.signum() >= 0 || dif.negate().compareTo(half) >= 0) {
        throw new InvalidPrimeException();
      }
    }

    this.bitSize = bl;
    this.wordCount = bl >>> 5;
    this.modulus = f.copyOfModulus().trim(this.wordCount);

    final int[] coef = f.getCoefficients();
    if (coef != null) {
      this.reductionStep = new SparseReducer(coef);
    } else {
      if (WordMontgomeryReducer
          .isInvertible(bl, this.modulus)) {
        this.reductionStep = new WordMontgomeryReducer(bl, this.modulus);
      } else {
        this.reductionStep = new ComplementReducer();
      }
    }
  }

  // ------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  public IntBinaryElement apply(final IntBinaryElement c) {
    // With bl = 32 and p = 2^32 − 5, c = 3·2^32 + 7 gives h = 3 and t = 7; the complement step
    // adds 15, so t = 22 and the next h is 0.
    IntBinaryElement h = c.shiftRightCopy(this.wordCount);
    IntBinaryElement t = c.trim(this.wordCount);

    // Each pass replaces h·2^bl with the step's value for h, then splits again.
    for (int i = 0; i < 3 && !h.isZero(); i++) {
      t = t.add(this.reductionStep.reduce(h));
      h = t.shiftRightCopy(this.wordCount);
      t = t.trim(this.wordCount);
    }
    while (t.compareMagnitude(this.modulus) >= 0) {
      t = t.subtract(this.modulus);
    }
    return t;
  }

}
