package iaik.security.ec.math.field;

import java.math.BigInteger;

/**
 * This interface defines the operations supported by all elements of a Galois Field, also called finite field. Each
 * field element has an associated field, which holds the global information (e.g. its characteristic) and makes the
 * field operations (e.g. addition, multiplication, inversion) available.
 *
 * @see iaik.security.ec.math.field.BinaryField
 * @see iaik.security.ec.math.field.PrimeField
 */
public interface FieldElement extends Cloneable
{
    /**
     * Negates this field element and returns the result.
     *
     * @return the negation of this field element
     */
    FieldElement negate();

    /**
     * Adds the given field element to this element and returns the result.
     *
     * @param e the field element to be added to this element
     * @return the sum of this element and the given element
     */
    FieldElement add(FieldElement e);

    /**
     * Subtracts the given field element from this element and returns the result.
     *
     * @param e the field element to be subtracted from this element
     * @return the difference between this element and the specified element
     */
    FieldElement subtract(FieldElement e);

    /**
     * Inverts this field element and returns the result. Note that {@code this.multiply(this.invert()) == one};
     *
     * @return the inverse of this field element
     */
    FieldElement invert();

    /**
     * Multiplies this field element by the given field element and returns the result.
     *
     * @param multiplier the element this element is to be multiplied by
     * @return the product of this and the given field element
     */
    FieldElement multiply(FieldElement multiplier);

    /**
     * Divides this element by the given field element and returns the result. Note that the specified divisor is not
     * allowed to be the zero element of the field.
     *
     * @param divisor the element this element is to be divide by
     * @return the quotient of this element and the given divisor
     */
    FieldElement divide(FieldElement divisor);

    /**
     * Squares this field element.
     *
     * @return the square of this element
     */
    FieldElement square();

    /**
     * Exponentiates this element with the given exponent and returns the result.
     *
     * @param exponent the exponent as a non-negative BigInteger
     * @return the result of the exponentiation
     */
    FieldElement pow(BigInteger exponent);

    /**
     * Calculates the square root of this element or {@code null} if the element does not have one. A field element has a
     * square root if it is a quadratic residue.
     *
     * @return the square root of this element if the element is a quadratic residue in the field of this element
     */
    FieldElement squareRoot();

    /**
     * Returns true if this element is the multiplicative identity (one). The one element can be retrieved calling
     * {@link Field#getOne()}.
     *
     * @return true, if this element is the one element of the field.
     */
    boolean isOne();

    /**
     * Returns true if this element is the additive identity (zero). The zero element can be retrieved calling
     * {@link Field#getZero()}.
     *
     * @return true, if this element is the zero element of the field.
     */
    boolean isZero();

    /**
     * Returns true if the bit at the given index of this field is set, i.e. is one.
     *
     * @param index the bit index
     * @return true, if the bit at given index is set
     */
    boolean testBit(int index);

    /**
     * Returns the int value of the bit at the specified index.
     *
     * @param index the index of the bit to return
     * @return 0 if the bit at the specified index is 0 and 1 if the bit at the specified index is 1
     */
    int getBit(int index);

    /**
     * Converts this field element to a BigInteger.
     *
     * @return this element as a BigInteger
     */
    BigInteger toBigInteger();

    /**
     * Converts this field element to a byte array.
     *
     * @return the byte array representation of this element
     */
    byte[] toByteArray();

    /**
     * Gets the Field which this element belongs to.
     *
     * @return the field this element belongs to
     */
    Field getField();

    /**
     * Makes a copy of this field element.
     *
     * @return the clone of this element
     */
    FieldElement clone();

    /**
     * Two field elements are considered equal if they belong to the same field and have the same representation.
     *
     * @param obj the element, to which this element is to be compared
     * @return true if the field elements are equal
     */
    boolean equals(Object obj);

    /**
     * Returns the hash code for this field element.
     *
     * @return the hash code
     */
    int hashCode();
}
