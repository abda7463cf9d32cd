package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * <p>
 * Class for elements in a prime field F<sub>p</sub> with arbitrary cardinality
 * <b>p</b>.
 * </p>
 * <p>
 * Instances of this class can only be obtained through field instances of class
 * {@link PrimeField}. Field instances can be obtained through class
 * {@link PrimeFieldByPrimeFactory}.
 * </p>
 * 
 * 
 * @see PrimeField
 * @see PrimeFieldByPrimeFactory
 */
public final class PrimeFieldElement implements FieldElement {

  /**
   * The field this element belongs to.
   */
  private final PrimeField field;

  /**
   * The value of this element.
   */
  private IntBinaryElement value;

  // ========================================================================

  /**
   * <p>
   * Creates a new element belonging to the specified field with the
   * specification.
   * </p>
   * <p>
   * This package private constructor is needed for computations that require
   * temporal results ...
   * </p>
   * 
   * @param field
   *          the prime field the new element will belong to.
   * @param value
   *          IMPORTANT -- clients must ensure the correct precondition
   *          <code>value < modulus</code>!
   */
  PrimeFieldElement(final PrimeField field, final IntBinaryElement value) {
    // The reference is stored without copying. Value < p is not checked, and later arithmetic
    // relies on it.
    this.field = field;
    this.value = value;
  }

  /**
   * No range check is made. newElement checks containsElement before calling this.
   */
  PrimeFieldElement(final PrimeField field, final BigInteger value) {
    this.field = field;
    this.value = new IntBinaryElement(value);
  }

  PrimeFieldElement(final PrimeField field, final byte[] b) {
    this.field = field;
    this.value = new IntBinaryElement(b);
  }

  // ------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#negate()
   */
  public PrimeFieldElement negate() {
    // Like all arithmetic methods here, this overwrites this element and returns it. Clone first
    // to keep the old value.
    return this.field.negate(this);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#add(iaik.security.ec.math.field.FieldElement)
   */
  public PrimeFieldElement add(final FieldElement el) {
    return this.field.add(this, el);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#subtract(iaik.security.ec.math.field.FieldElement)
   */
  public PrimeFieldElement subtract(final FieldElement el) {
    return this.field.subtract(this, el);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#invert()
   */
  public PrimeFieldElement invert() {
    return this.field.invert(this);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#multiply(iaik.security.ec.math.field.FieldElement)
   */
  public PrimeFieldElement multiply(final FieldElement el) {
    return this.field.multiply(this, el);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#multiplyBy2()
   */
  public PrimeFieldElement multiplyBy2() {
    return this.field.multiplyBy2(this);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#multiplyBy3()
   */
  public PrimeFieldElement multiplyBy3() {
    return this.field.multiplyBy3(this);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#multiplyByPowerOf2(int)
   */
  public PrimeFieldElement multiplyByPowerOf2(final int n) {
    return this.field.multiplyByPowerOf2(this, n);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#divide(iaik.security.ec.math.field.FieldElement)
   */
  public PrimeFieldElement divide(final FieldElement el) {
    return this.field.divide(this, el);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#square()
   */
  public PrimeFieldElement square() {
    return this.field.square(this);
  }

  // ------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#getField()
   */
  public PrimeField getField() {
    return this.field;
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#testBit(int)
   */
  public boolean testBit(final int n) {
    return this.value.isBitSet(n);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#getBit(int)
   */
  public int getBit(final int n) {
    return this.value.getBit(n);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#isOne()
   */
  public boolean isOne() {
    return this.value.isOne();
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#isZero()
   */
  public boolean isZero() {
    return this.value.isZero();
  }

  /**
   * This returns the internal value, not a copy, so changes made through it show in this element.
   */
  IntBinaryElement getValue() {
    return this.value;
  }

  /**
   * Replaces the value of this element and returns this element.
   */
  PrimeFieldElement setValue(final IntBinaryElement value) {
    // The value is not checked against p and is not copied.
    this.value = value;
    return this;
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#pow(java.math.BigInteger)
   */
  public PrimeFieldElement pow(final BigInteger n) {
    return this.field.pow(this, n);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#raiseByPowerOf2(int)
   */
  public PrimeFieldElement raiseByPowerOf2(final int exp) {
    return this.field.raiseByPowerOf2(this, exp);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#squareRoot()
   */
  public PrimeFieldElement squareRoot() {
    // Returns null for non-residues and for zero.
    return this.field.squareRoot(this);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#getLegendreSymbol()
   */
  public int getLegendreSymbol() {
    return this.field.getLegendreSymbol(this);
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#toBigInteger()
   */
  public BigInteger toBigInteger() {
    return this.value.toBigInteger();
  }

  /* (non-Javadoc)
   * @see iaik.security.ec.math.field.FieldElement#toByteArray()
   */
  public byte[] toByteArray() {
    return this.field.toByteArray(this);
  }

  // ------------------------------------------------------------------------

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Field hash shifted left 16 bits plus the value hash. Equal elements have equal field and
    // value, so their hashes match.
    int hash = this.field.hashCode();
    hash <<= 16;
    hash += this.value.hashCode();
    return hash;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(final Object o) {
    // An exact class match is required, so subclasses never compare equal.
    if (o != null && o.getClass() == PrimeFieldElement.class) {
      PrimeFieldElement other = (PrimeFieldElement) o;
      return this.field.equals(other.field) && this.value.equals(other.value);
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PrimeFieldElement clone() {
    // The value is copied and the field is shared. The two elements can then change independently.
    return new PrimeFieldElement(this.field, this.value.copy());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    return this.value.toString();
  }

  // ========================================================================

}
