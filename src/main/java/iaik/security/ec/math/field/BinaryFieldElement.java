package iaik.security.ec.math.field;

import iaik.security.ec.math.common.PrecomputationData;

import java.math.BigInteger;

/**
 * This class represents elements of binary fields, i.e. fields with
 * characteristic two (see {@link #getField()}). An element of a binary field
 * can be represented using a polynomial of finite degree m whose coefficients
 * are either zero or one. For example, the element
 * a<sub>m-1</sub>x<sup>m-1</sup> + ... + a<sub>2</sub>x<sup>2</sup> +
 * a<sub>1</sub>x + a<sub>0</sub> of GF(2<sup>m</sup>) is represented by the
 * binary vector (a<sub>m-1</sub>...a<sub>2</sub>a<sub>1</sub>a<sub>0</sub>).
 * <p>
 * Instances can be constructed for example using
 * {@link BinaryField#newElement(BigInteger)}.
 * </p>
 *
 * @see iaik.security.ec.math.field.FieldElement
 */
public final class BinaryFieldElement implements FieldElement
{

    /**
     * The Galois Field this instance belongs to.
     */
    private final BinaryField field;

    /**
     * A bit array representing this element as a polynomial of the form
     * a<sub>m-1</sub>x<sup>m-1</sup> + ... + a<sub>0</sub> where m is the
     * degree of the Galois Field.
     */
    private LongBinaryElement bits;

    /**
     * Creates a new field element of the given field specified by the given long array.
     *
     * @param field the field this element belongs to
     * @param words the words of the bit array representing this field.
     */
    BinaryFieldElement(BinaryField field, long[] words)
    {
        // The highest set bit is found once here and handed with the words to LongBinaryElement.
        this(field, new LongBinaryElement(words, BitPolynomial.highestBit(words)));
    }

    /**
     * Creates a new field element of the given field specified by the given LongBinaryElement.
     *
     *
     * @param field the field this element belongs to
     * @param bits the LongBinaryElement representing this field element.
     */
    BinaryFieldElement(BinaryField field, LongBinaryElement bits)
    {
        this.field = field;
        this.bits = bits;
    }
    /**
     * Creates a new field element of the given field specified by the given BigInteger.
     *
     * @param field         the field this element belongs to
     * @param bigInteger    the element represented this field element.
     */
    BinaryFieldElement(BinaryField field, BigInteger bigInteger)
    {
        this.field = field;
        this.bits = new LongBinaryElement(bigInteger);
    }

    @Override
    public BinaryFieldElement negate()
    {
        // In characteristic two every element is its own additive inverse, so this returns the
        // same instance rather than a new one; a later setBits through either reference changes
        // both.
        return this;
    }

    @Override
    public BinaryFieldElement add(FieldElement e)
    {
        return this.field.add(this, e);
    }

    public BinaryFieldElement add(FieldElement e, boolean symmetric)
    {
        return this.field.add(this, e, symmetric);
    }

    @Override
    public BinaryFieldElement subtract(FieldElement e)
    {
        return this.field.subtract(this, e);
    }

    @Override
    public BinaryFieldElement invert()
    {
        return this.field.invert(this);
    }

    @Override
    public BinaryFieldElement multiply(FieldElement multiplier)
    {
        return this.field.multiply(this, multiplier);
    }

    public BinaryFieldElement multiply(PrecomputationData multiplier)
    {
        return this.field.multiply(this, multiplier);
    }

    public PrecomputationData getExtendedPrecomputationData()
    {
        return this.field.getExtendedPrecomputationData(this);
    }

    public PrecomputationData getPrecomputationData()
    {
        return this.field.getPrecomputationData(this);
    }
    @Override
    public BinaryFieldElement divide(FieldElement divisor)
    {
        return this.field.divide(this, divisor);
    }

    @Override
    public BinaryFieldElement squareRoot()
    {
        return this.field.squareRoot(this);
    }

    @Override
    public BinaryFieldElement square()
    {
        return this.field.square(this);
    }

    @Override
    public BinaryFieldElement pow(BigInteger exponent)
    {
        return this.field.pow(this, exponent);
    }

    public BinaryFieldElement raiseByPowerOf2(int exponent)
    {
        return this.field.raiseByPowerOf2(this, exponent);
    }

    public int getTrace()
    {
        return this.field.getTrace(this);
    }

    @Override
    public BinaryField getField()
    {
        return this.field;
    }

    @Override
    public boolean testBit(int index)
    {
        return this.bits.isBitSet(index);
    }

    @Override
    public int getBit(int index)
    {
        return this.bits.getBit(index);
    }

    @Override
    public boolean isOne()
    {
        return this.bits.isOne();
    }

    @Override
    public boolean isZero()
    {
        return this.bits.isZero();
    }

    @Override
    public BigInteger toBigInteger()
    {
        return this.bits.toBigInteger();
    }

    @Override
    public byte[] toByteArray()
    {
        return this.field.toByteArray(this);
    }

    @Override
    public BinaryFieldElement clone()
    {
        // Copies the bit array so that setBits or in-place changes on the clone leave this element
        // untouched; the field object itself is shared.
        return new BinaryFieldElement(this.field, this.bits.copy());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object object)
    {
        // An exact class check rather than instanceof; since the class is final the two agree, and
        // null yields false.
        if (object == null || object.getClass() != BinaryFieldElement.class) return false;

        final BinaryFieldElement other = (BinaryFieldElement)object;

        // Elements with equal bits but different fields are unequal.
        return this.field.equals(other.field) && this.bits.equals(other.bits);
    }

    @Override
    public int hashCode()
    {
        // Combines both hashes so that equal elements hash alike; the shift and the sum may
        // overflow, which Java wraps silently.
        return (this.field.hashCode() << 16) + this.bits.hashCode();
    }

    LongBinaryElement getBits()
    {
        return this.bits;
    }

    /**
     * Replaces the representation in place and returns this for chaining, so elements are mutable
     * here and shared instances (see negate) change together.
     */
    BinaryFieldElement setBits(LongBinaryElement bits)
    {
        this.bits = bits;
        return this;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Zero and one print as digits; every other value uses the bit array's own format.
        return isZero() ? "0" : isOne() ? "1" : this.bits.toString();
    }
}
