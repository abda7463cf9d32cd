package iaik.security.ec.math.field;

import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.security.ec.common.Constants;
import iaik.security.ec.errorhandling.IllegalArithmeticalOperationException;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.ECFieldFp;
import java.util.Random;

/**
 * <p>
 * This class implements the prime field F<sub>p</sub>, where <code>p</code>
 * is an integer of finite bit length. Thereby F<sub>p</sub> contains the integers u s.t. <br>
 * <div style="padding-left:25px"><code> u &isin; [0,p)</code></div>
 * <br>
 * The field elements are implemented by the class {@link PrimeFieldElement}.
 * Instances of this class can't be constructed directly but have to be obtained
 * through the {@link PrimeFieldByPrimeFactory}.
 * </p>
 * <p>
 * The properties of this class include:
 * <ul>
 * <li>the size of the prime field
 * <li>the defining, arbitrary prime number &ndash; p
 * <li>the possible special structure of the prime &ndash; see
 * {@link #coefficients}
 * <li>a random number generator to be used within operations of this class.
 * <li>two precomputed elements 0 and 1
 * <li>several classes for modular reduction:
 * <ol>
 * <li>{@link GenericModularReducer}, in some situations.
 * <li>{@link SpecialFormModularReducer}, for fast modular reduction modulo p.
 * </ol>
 * <li>custom versions for squaring field elements
 * </ul>
 * </p>
 * 
 * 
 * @see PrimeFieldByPrimeFactory
 * @see GenericModularReducer
 * @see SpecialFormModularReducer
 */
public class PrimeField extends ECFieldFp implements Field {

  /**
   * <p>
   * <em>Object IDentifier</em> (OID) for the prime field type.
   * </p>
   */
  public static final String PRIME_FIELD_OID = "1.2.840.10045.1.1";

  /**
   * Computes the inverses of several elements at once.
   */
  private static final BatchInverter batchInverter = new BatchInverter();

  /**
   * <p>
   * a default internal rng.
   * </p>
   * 
   */
  private static final Random random = new Random();

  /**
   * the byte length of a field element. Is calculated as
   * &lceil;&#124;p&#124; / 8 &rceil;.
   */
  private final int byteLength;

  /**
   * <p>
   * <ul>
   * <li>This field's minimum bit length -- calculated as &lceil;log
   * <sub>2</sub>(p) &rceil;, with <code>p</code> as defined in class
   * {@link ECFieldFp}.
   * <li>Elements of this field can take values within <code>[0,2<sup>bitLength</sup>)</code>.
   * </ul>
   * </p>
   */
  private final int bitLength;

  /**
   * The prime p.
   */
  final IntBinaryElement modulus;

  /**
   * The special structure of the prime, or <code>null</code>.
   */
  final int[] coefficients;

  /**
   * The number of words to store an element of this field.
   */
  final int wordCount;

  // p - 1 = 2^twoAdicExponent * oddPart
  private final int twoAdicExponent;

  /**
   * With p - 1 = 2^twoAdicExponent * oddPart, squareRoot needs these three values. Example: p = 13
   * gives p - 1 = 12 = 2^2 * 3, so twoAdicExponent = 2, oddPart = 3 and halfOddPart = 1.
   */
  private final BigInteger oddPart;

  // (oddPart - 1) / 2
  private final BigInteger halfOddPart;

  /**
   * The neutral element for addition &ndash; 0.
   */
  private final PrimeFieldElement zero = new PrimeFieldElement(this,
      IntBinaryElement.zero());

  /**
   * The neutral element for multiplication &ndash; 1.
   */
  private final PrimeFieldElement one = new PrimeFieldElement(this,
      IntBinaryElement.one());

  /**
   * Used for division and inversion.
   */
  private final ElementOperations<PrimeFieldElement> divider;

  /**
   * Modular reduction modulo p.
   */
  private final UnaryOperation<IntBinaryElement> reducer;

  /**
   * Used for exponentiation.
   */
  private final PowerOperation powerCalculator;

  /**
   * Despite the type name, this produces the unreduced square. Its result must still pass through
   * reduce.
   */
  private final Reducer squareReducer;

  /**
   * <p>
   * Generates a new instance of this class, using the specified prime
   * <code>p</code>.
   * </p>
   * <p>
   * The special structure of the prime won't be considered.
   * </p>
   * 
   * @param modulus
   *          an arbitrary integer &ge; 2, as defined in class
   *          {@link ECFieldFp}.
   * @throws NullPointerException
   *           if the specified BigInteger is <code>null</code>.
   */
  PrimeField(final BigInteger modulus) {
    // Passes no coefficients, so a special-form reducer that accepts p falls back to a step that
    // needs no sparse description.
    this(modulus, null);
  }

  /**
   * <p>
   * Generates a new instance of this class, using the specified prime
   * <code>p</code>.
   * </p>
   * 
   * @param modulus
   *          an arbitrary integer &ge; 2, as defined in class
   *          {@link ECFieldFp}.
   * @param coefficients
   *          if <code>p</code> has a special structure, specified by an array
   *          of integers (see description of field {@link #coefficients}),
   *          else <code>null</code>.
   * @throws NullPointerException
   *           if the specified BigInteger is <code>null</code>.
   */
  PrimeField(final BigInteger modulus, final int[] coefficients) {
    // Special-form reduction is always attempted here. Only primes it rejects get the generic
    // reducer.
    this(modulus, true, coefficients);
  }

  PrimeField(final BigInteger modulus, boolean specialForm,
      final int[] coefficients) {
    super(modulus);
    this.bitLength = modulus.bitLength();
    // One word more than bitLength / 32. Example: a 256-bit p gets 9 words and a 255-bit p gets 8.
    this.wordCount = (this.bitLength >>> 5) + 1;

    this.modulus = new IntBinaryElement(modulus);
    this.coefficients = coefficients;
    this.divider = new PrimeFieldDivider(this);
    this.powerCalculator = new PowerCalculator(this);

    UnaryOperation<IntBinaryElement> red = null;
    if (specialForm) {
      try {
        // This throws InvalidPrimeException unless the bit length is a multiple of 32 and p lies
        // just below that power of two. In that case the generic reducer takes over.
        red = new SpecialFormModularReducer(this);
      } catch (SpecialFormModularReducer.InvalidPrimeException e) {
        red = new GenericModularReducer(this);
      }
    }
    this.reducer = red;
    // The squaring routine is chosen by size: 320 bits and more use IntSquarer on the word array.
    this.squareReducer = this.bitLength >= 320 ? new HelperReducer()
        : new PlainReducer();

    // the storage size is the bit length in bytes rounded up
    this.byteLength = this.bitLength + 0x7 >>> 3;

    // These values are computed once here so squareRoot does not redo them on every call.
    BigInteger pMinus1 = getP().subtract(Constants.BIG_1);
    int twoAdicExponent = pMinus1.getLowestSetBit();
    BigInteger oddPart = pMinus1.shiftRight(twoAdicExponent);
    this.twoAdicExponent = twoAdicExponent;
    this.oddPart = oddPart;
    // (oddPart - 1) / 2 is exact because oddPart is odd. Example: oddPart 3 gives 1.
    this.halfOddPart = oddPart.subtract(Constants.BIG_1).shiftRight(1);
  }

  // returns a copy of the modulus p
  IntBinaryElement copyOfModulus() {
    return this.modulus.copy();
  }

  // returns the number of words to store an element of this field
  int getWordCount() {
    return this.wordCount;
  }

  /**
   * Reduces the specified value modulo p.
   */
  IntBinaryElement reduce(final IntBinaryElement value) {
    return this.reducer.apply(value);
  }

  // ------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  public PrimeFieldElement add(final FieldElement el1,
      final FieldElement el2) {
    // The plain two-argument form always keeps the second operand intact.
    return add(el1, el2, true);
  }

  /**
   * <p>
   * Adds the specified elements up and stores the result in the first element.
   * Clients can choose whether the second element remains unchanged.
   * </p>
   * 
   * @param el1
   *          must be an element of this field!
   * @param el2
   *          must be an element of this field!
   * @param preserveSecond
   *          if <code>true</code>, then the second operand will be
   *          preserved, else the state of that element will be undefined
   *          (though not necessarily different from the state of the first
   *          operand!).
   * @return the sum of the first two operands.
   */
  public PrimeFieldElement add(final FieldElement el1, final FieldElement el2,
      final boolean preserveSecond) {
    PrimeFieldElement _el1 = (PrimeFieldElement) el1;
    IntBinaryElement a = _el1.getValue();
    IntBinaryElement b = ((PrimeFieldElement) el2).getValue();

    // The sum is built in whichever operand has more words. When that is b and b must be kept, a
    // copy of b is used.
    if (a.wordCount() < b.wordCount()) {
      a = preserveSecond ? b.copy().add(a) : b.add(a);
    } else {
      a = a.add(b);
    }

    // Both inputs are below p, so the sum is below 2p and one subtraction suffices. Example: p =
    // 7, 5 + 4 = 9 becomes 2.
    if (a.compareMagnitude(this.modulus) >= 0) {
      a = a.subtract(this.modulus);
    }
    return _el1.setValue(a);
  }

  /**
   * {@inheritDoc}
   */
  public PrimeFieldElement subtract(final FieldElement el1, final FieldElement el2) {
    PrimeFieldElement _el1 = (PrimeFieldElement) el1;

    IntBinaryElement a = _el1.getValue();
    IntBinaryElement b = ((PrimeFieldElement) el2).getValue();
    
    // Adding p first keeps the difference non-negative. Since a - b lies in (-p, p), one addition
    // is enough. Example: p = 7, 2 - 5 becomes 2 + 7 - 5 = 4.
    if (a.compareMagnitude(b) < 0) {
      a = a.add(this.modulus);
    }
    a = a.subtract(b);
    
    return _el1.setValue(a);
  }

  /**
   * {@inheritDoc}
   */
  public PrimeFieldElement negate(final FieldElement el) {
    // Zero is returned as is, because p - 0 = p would fall outside [0, p).
    if (el.isZero()) {
      return (PrimeFieldElement) el;
    }
    PrimeFieldElement _el = (PrimeFieldElement) el;
    // For a in (0, p), p - a also lies in (0, p), so no reduction follows.
    IntBinaryElement res = this.modulus.copy();
    res = res.subtract(_el.getValue());

    return _el.setValue(res);
  }

  /**
   * {@inheritDoc}
   */
  public PrimeFieldElement divide(final FieldElement el1, final FieldElement el2) {
    // The zero check comes before any work, so neither operand is touched on failure.
    if (el2.isZero()) {
      throw new IllegalArithmeticalOperationException("Division by zero!");
    }
    // clone el2 because it must not be modified!
    return this.divider.divide((PrimeFieldElement) el1,
        (PrimeFieldElement) el2.clone());
  }

  /**
   * {@inheritDoc}
   * 
   * @throws IllegalArithmeticalOperationException
   *           if the specified element is zero.
   */
  public PrimeFieldElement invert(final FieldElement el) {
    if (el.isZero()) {
      throw new IllegalArithmeticalOperationException("Division by zero!");
    }
    return this.divider.invert((PrimeFieldElement) el);
  }

  /**
   * <p>
   * Calculates the multiplicative inverses of the provided elements.
   * </p>
   * <p>
   * This is done more efficient than by calling {@link #invert(FieldElement)}
   * for single elements.
   * </p>
   * 
   * @param els
   *          whose inverses shall be computed, must be elements of this field!
   * @return their multiplicative inverses, in corresponding order.
   */
  public FieldElement[] invertElements(final FieldElement[] els) {
    // No zero check is made here. A zero element makes the running product zero, and its inversion
    // throws.
    return batchInverter.invertAll(els);
  }

  /**
   * {@inheritDoc}
   */
  public PrimeFieldElement multiply(final FieldElement el1, final FieldElement el2) {
    PrimeFieldElement _el1 = (PrimeFieldElement) el1;
    // The product can have up to twice the bit length of p. Only reduce brings it back into [0,
    // p).
    IntBinaryElement res = _el1.getValue().multiply(((PrimeFieldElement) el2).getValue());
    return _el1.setValue(reduce(res));
  }

  public PrimeFieldElement multiplyBy2(final PrimeFieldElement el) {
    // 2a < 2p, so at most one subtraction. Example: p = 7, a = 5 gives 10 and then 3.
    IntBinaryElement res = el.getValue().timesX();
    if (res.compareMagnitude(this.modulus) >= 0) {
      res = res.subtract(this.modulus);
    }
    return el.setValue(res);
  }

  public PrimeFieldElement multiplyBy3(final PrimeFieldElement el) {
    IntBinaryElement x = el.getValue();
    // The copy is taken before timesX, so 3a is formed as 2a + a from the original a.
    IntBinaryElement res = x.copy();
    res = x.timesX().add(res);

    // 3a < 3p, so at most two subtractions are needed. Example: p = 7, a = 6 gives 18, then 11,
    // then 4.
    if (res.compareMagnitude(this.modulus) >= 0) {
      res = res.subtract(this.modulus);
      if (res.compareMagnitude(this.modulus) >= 0) {
        res = res.subtract(this.modulus);
      }
    }
    return el.setValue(res);
  }

  public PrimeFieldElement multiplyByPowerOf2(final PrimeFieldElement el, final int n) {
    IntBinaryElement res = el.getValue().shiftLeft(n);

    // For n of at most 2, the shifted value is below 4p, and at most three subtractions bring it
    // under p. Larger shifts go through full reduction.
    if (n > 2) {
      res = reduce(res);
    } else {
      int i = 0;
      while (i < 4 && res.compareMagnitude(this.modulus) >= 0) {
        res = res.subtract(this.modulus);
        i++;
      }
    }
    return el.setValue(res);
  }

  /**
   * {@inheritDoc}
   */
  public PrimeFieldElement square(final FieldElement el) {
    PrimeFieldElement _el = (PrimeFieldElement) el;
    IntBinaryElement res = _el.getValue();
    // The square is computed unreduced first, then reduced modulo p.
    return _el.setValue(reduce(this.squareReducer.reduce(res)));
  }

  /**
   * Tonelli-Shanks square root. It returns null unless the Legendre symbol is 1, so zero also
   * yields null.
   */
  public PrimeFieldElement squareRoot(final FieldElement el) {
    PrimeFieldElement z, n, b, c;
    BigInteger r;
    int k1, k2;

    z = (PrimeFieldElement) el;

    if (getLegendreSymbol(z) != 1) {
      return null;
    }

    // find a random quadratic non-residue
    do {
      // Candidates are drawn until one is a non-residue. About half of the nonzero residues
      // qualify, so roughly two draws are expected.
      r = new BigInteger(this.bitLength, random);
    } while (jacobiSymbol(r) != -1);
    // n = r^oddPart has order exactly 2^twoAdicExponent. It supplies the correction factors below.
    n = new PrimeFieldElement(this, r).pow(this.oddPart);
    k1 = this.twoAdicExponent;
    // b becomes el^oddPart and c becomes el^((oddPart + 1) / 2), which keeps c^2 = b * el.
    z = z.pow(this.halfOddPart);
    b = z.clone().square().multiply(el);
    c = z.multiply(el);

    // The invariant c^2 = b * el holds throughout, and the order of b shrinks each round. For p =
    // 3 mod 4, b is already 1. Example: p = 7 gives c = el^2.
    while (!b.isOne()) {
      k2 = 1;
      // k2 becomes the least exponent with b^(2^k2) = 1, which is always below k1.
      z = b.clone().square();
      while (!z.isOne()) {
        z = z.square();
        k2++;
      }
      // n^(2^(k1 - k2 - 1)) multiplies c, and its square multiplies b. This lowers the order of b
      // to below 2^k2.
      z = n.raiseByPowerOf2(k1 - k2 - 1);
      n = z.clone().square();
      k1 = k2;
      c = c.multiply(z);
      b = b.multiply(n);
    }
    return c;
  }

  /**
   * @param el
   *          must be an element of this field!
   * @return '-1' if the specified element is a non-quadratic residue mod p,
   *         '0' if the specified element is zero, '1' if the specified element
   *         is a quadratic residue mod p.
   */
  public int getLegendreSymbol(final PrimeFieldElement el) {
    return jacobiSymbol(el.toBigInteger());
  }

  /**
   * Computes the Jacobi symbol of the specified integer modulo p.
   */
  private int jacobiSymbol(BigInteger n1) {
    // Binary Jacobi symbol computation with the odd modulus p as the starting denominator. A
    // negative input is lifted once by adding p.
    int e, ret;
    BigInteger s, t, m2;
    BigInteger m = modulus.toBigInteger();
    ret = 1;
    if (n1.signum() < 0) {
      n1 = n1.add(m);
    }

    while (!m.equals(Constants.BIG_1)) {

      // A zero numerator while the denominator is still above 1 means they share a factor, so the
      // symbol is 0.
      if (n1.signum() == 0) {
        ret = 0;
        break;
      }

      e = n1.getLowestSetBit();

      if (e > 0) {
        n1 = n1.shiftRight(e);
      }

      s = m.and(Constants.BIG_7);

      // Dividing out an odd power of two flips the sign when the denominator is 3 or 5 mod 8.
      if ((e & 1) == 1 && (s.equals(Constants.BIG_3) || s.equals(Constants.BIG_5))) {
        ret = -ret;
      }

      t = n1.and(Constants.BIG_3);
      m2 = s.and(Constants.BIG_3);
      // Quadratic reciprocity: the sign flips only when both values are 3 mod 4. m2 equals the
      // denominator mod 4, because s holds it mod 8.
      if (t.equals(Constants.BIG_3) && m2.equals(Constants.BIG_3)) {
        ret = -ret;
      }
      s = n1;
      // The values swap: the old numerator becomes the denominator, and the old denominator
      // reduced by it becomes the numerator.
      n1 = m.mod(s);
      m = s;
    }
    return ret;
  }

  /**
   * <p>
   * Returns the specific structure of the defining prime <code>p</code>.
   * </p>
   * <ul>
   * <li>
   * If <code>p</code> was specified without a special structure, then this
   * method will return <code>null</code>.
   * <li>
   * If <code>p</code> was specified with a constructor taking an int array for
   * parameter <code>coefficients</code>, then this method will return that
   * array!
   * </ul>
   * 
   * @return an array containing the powers of 2
   */
  int[] getCoefficients() {
    // The stored array itself is returned. A sparse reducer built from it negates its odd-indexed
    // entries in place, so the array holds those negated values afterwards.
    return this.coefficients;
  }

  /**
   * {@inheritDoc}
   */
  public PrimeFieldElement getOne() {
    // A clone is returned because arithmetic overwrites its first operand. Handing out the shared
    // constant would corrupt it.
    return this.one.clone();
  }

  /**
   * {@inheritDoc}
   */
  public PrimeFieldElement getZero() {
    return this.zero.clone();
  }

  /**
   * {@inheritDoc}
   */
  public BigInteger getCardinality() {
    return getP();
  }

  /**
   * {@inheritDoc}
   */
  public PrimeFieldElement newElement(final BigInteger b) {
    if (b == null) {
      throw new NullPointerException("b must not be null!");
    }

    // Values must lie in [0, p). The explicit null check above gives a clear message before the
    // range test.
    if (!containsElement(b)) {
      throw new InvalidParameterException("Not a valid field element!");
    }

    return new PrimeFieldElement(this, b);
  }

  /**
   * {@inheritDoc}
   */
  public PrimeFieldElement newElement(final byte[] b) {
    if (b == null) {
      throw new NullPointerException("b must not be null!");
    }

    if (!containsElement(b)) {
      throw new InvalidParameterException("Not a valid field element!");
    }

    return new PrimeFieldElement(this, b);
  }

  /**
   * {@inheritDoc}
   */
  public boolean containsElement(final BigInteger b) {
    // Accepts exactly the range [0, p).
    return b.signum() >= 0 && b.compareTo(getP()) < 0;
  }

  /**
   * Checks whether the specified value is smaller than p.
   */
  boolean isReduced(final IntBinaryElement x) {
    return x.compareMagnitude(this.modulus) < 0;
  }

  /**
   * {@inheritDoc}
   */
  public boolean containsElement(final byte[] b) {
    return isReduced(new IntBinaryElement(b));
  }

  /**
   * {@inheritDoc}
   */
  public PrimeFieldElement pow(final FieldElement el, final BigInteger n) {
    return (PrimeFieldElement) this.powerCalculator.power(el, n);
  }

  /**
   * <p>
   * Computes alpha^(2^e) of the specified element &alpha; calling
   * {@link #square(FieldElement)} <b>e</b>-times.
   * </p>
   * <p>
   * The specified element <b>will</b> be modified!
   * </p>
   * 
   * @param alpha
   *          must be an element of this field!
   * @param e
   *          a positive integer.
   * @return alpha^(2^e).
   */
  public PrimeFieldElement raiseByPowerOf2(final FieldElement alpha, final int e) {
    PrimeFieldElement _alpha = (PrimeFieldElement) alpha;

    for (int i = 0; i < e; i++) {
      // Each squaring overwrites alpha. With e of zero or less, alpha is returned unchanged.
      _alpha = square(_alpha);
    }

    return _alpha;
  }

  /**
   * <p>
   * Tries to translate the selected field element into a byte array of
   * appropriate size.
   * </p>
   * 
   * @param el
   *          must be an element of this field!
   * @return the byte array representation, possibly expanded with zero bytes as
   *         needed.
   */
  public byte[] toByteArray(final FieldElement el) {
    // The output always has byteLength bytes, left-padded with zeros. Example: a 521-bit p gives
    // 66 bytes.
    return ((PrimeFieldElement) el).getValue().toBytes(this.byteLength);
  }

  /**
   * {@inheritDoc}
   */
  public FieldTypes getFieldType() {
    return FieldTypes.PRIME_FIELD;
  }

  /**
   * <p>
   * Returns the ASN1 representation of this object.
   * </p>
   * The ASN1 representation for a prime field is as follows: <code><pre>
   * 
   * FieldID ::= SEQUENCE { 	fieldType OBJECT IDENTIFIER, 							-- is "primeField" here 
   *                           parameters ANY DEFINED BY fieldType 	-- here, this will hold p
   *                        }
   * </pre></code>
   * </p>
   * 
   * @return a {@link SEQUENCE} holding the the field-type identifier and the
   *         prime p as integer.
   */
  public SEQUENCE toASN1Object() {
    // build sequence at this point
    SEQUENCE fieldTypeSeq = new SEQUENCE();

    // ASN binding for prime field
    fieldTypeSeq.addComponent(new ObjectID(PRIME_FIELD_OID));

    // p goes in as the second component. PrimeFieldByPrimeFactory.getField(SEQUENCE) reads it back
    // from index 1.
    INTEGER basicPrime = new INTEGER(getP());
    fieldTypeSeq.addComponent(basicPrime);

    return fieldTypeSeq;
  }

  // ------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(final Object obj) {
    // Equality is decided by ECFieldFp, that is, by equal p. The instanceof test keeps plain
    // ECFieldFp objects from matching.
    return obj instanceof PrimeField && super.equals(obj);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    return modulus.hashCode();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return "F_" + this.modulus;
  }

  // ------------------------------------------------------------------------

  // computes the (unreduced) square of a value
  private static interface Reducer {
    IntBinaryElement reduce(IntBinaryElement c);
  }

  private static final class PlainReducer implements Reducer {

    /**
     * {@inheritDoc}
     */
    public IntBinaryElement reduce(final IntBinaryElement c) {
      return c.reduce();
    }

  }

  private static final class HelperReducer implements Reducer {

    private final FieldUnaryOp helper;

    private HelperReducer() {
      this.helper = new IntSquarer();
    }

    /**
     * {@inheritDoc}
     */
    public IntBinaryElement reduce(final IntBinaryElement c) {
      // IntSquarer squares the word array, and the result replaces the words of c.
      return c.setWords(this.helper.square(c.getWords()));
    }

  }

}
