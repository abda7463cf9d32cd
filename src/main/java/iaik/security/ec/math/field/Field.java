package iaik.security.ec.math.field;

import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.security.spec.ECField;

/**
 * This interface defines the operations supported by all elements of a Galois Field, also called finite field. Field is
 * the supertype of {@link BinaryField} and {@link PrimeField}.
 *
 * @see iaik.security.ec.math.field.FieldElement
 * @see iaik.security.ec.math.field.BinaryField
 * @see iaik.security.ec.math.field.PrimeField
 */
public interface Field extends ECField
{
    /**
     * Returns the negation (i.e. -{@code this}) of the given element.
     * @param e the element
     * @return the negation of the given element
     */
    FieldElement negate(FieldElement e);

    /**
     * Adds the given terms and returns the sum. Both terms and the sum are field elements of this field.
     * @param term1 the first term
     * @param term2 the second term
     * @return the sum of the two terms
     */
    FieldElement add(FieldElement term1, FieldElement term2);

    /**
     * Subtracts the second term from the first and returns the difference. Both terms and the difference are field
     * elements of this field.
     * @param term1 the first term
     * @param term2 the second term
     * @return the difference
     */
    FieldElement subtract(FieldElement term1, FieldElement term2);

    /**
     * Multiplies the given factors and returns the product. Both factors and the product are field elements of this
     * field.
     * @param factor1 the first factor
     * @param factor2 the second factor
     * @return the product of the given factors
     */
    FieldElement multiply(FieldElement factor1, FieldElement factor2);

    /**
     * Divides the first value by the second and returns the quotient. The dividend, the divisor and the quotient are
     * all elements of this field.
     * @param dividend the dividend
     * @param divisor the divisor
     * @return the quotient of the given dividend and divisor
     */
    FieldElement divide(FieldElement dividend, FieldElement divisor);

    /**
     * Inverts the given field element.
     * @param f the field element to be inverted
     * @return the inverse of the given element
     */
    FieldElement invert(FieldElement f);

    /**
     * Calculates the inverse of the GF elements in the array &lt;code&gt;fieldElements&lt;/code&gt;.
     * @param fieldElements an (ordered!) array of elements
     * @return array of GF elements, which are the inverse of the elements in &lt;code&gt;fieldElements&lt;/code&gt;
     */
    FieldElement[] invertElements(FieldElement[] fieldElements);

    /**
     * Squares the given field element.
     * @param f the element to square
     * @return the square of the given element
     */
    FieldElement square(FieldElement f);

    /**
     * Exponentiates the given field element by the given exponent.
     * @param f the element that serves as base
     * @param exponent the exponent
     * @return the exponentiated field element
     */
    FieldElement pow(FieldElement f, BigInteger exponent);

    /**
     * Raises the element to the 2^m-th power where m is a positive integer.
     * @param f the element to be raised
     * @param m the exponent
     * @return the element raised by a power of 2
     */
    FieldElement raiseByPowerOf2(FieldElement f, int m);

    /**
     * Calculates the square root of the given element or {@code null} if the element does not have one. A field element
     * has a square root if it is a quadratic residue.
     * @param f the element to calculate the square root for
     * @return the square root of the given element if the element is a quadratic residue in this field
     */
    FieldElement squareRoot(FieldElement f);

    /**
     * Creates a new FieldElement from the given BigInteger. The element must be an element of the field, i.e
     * {@code containsElement(value)} must return true.
     * @param value the BigInteger representation of the element
     * @return the new element
     */
    FieldElement newElement(BigInteger value);

    /**
     * Indicates whether the given value is contained in this field, i.e. if the BigInteger value is a field element.
     * @param value the BigInteger
     * @return true if the BigInteger is an element of this field
     */
    boolean containsElement(BigInteger value);

    /**
     * Creates a new FieldElement from the given byte array. The element must be an element of the field, i.e
     * {@code containsElement(value)} must return true.
     * @param value the byte array representation of the element
     * @return the new element
     */
    FieldElement newElement(byte[] value);

    /**
     * Indicates whether the given byte array is contained in this field, i.e. if converting it to a big integer value
     * yields a field element.
     * @param value the byte array representing the field element
     * @return true if the byte array is an element of this field
     */
    boolean containsElement(byte[] value);

    /**
     * Gets the one element, i.e. the neutral element of the multiplication.
     * @return The one element (1).
     */
    FieldElement getOne();

    /**
     * Gets the zero element, i.e. the neutral element of the addition.
     * @return The zero element (0).
     */
    FieldElement getZero();

    /**
     * Gets the cardinality of this field.
     * @return the cardinality of this field.
     */
    BigInteger getCardinality();

    /**
     * Returns the FieldType of this field.
     * @return the FieldType of this field (binary or prime)
     */
    FieldTypes getFieldType();

    /**
     * Returns an ASN.1 object that may be used for encoding
     * @return an ASN.1 object that may be used for encoding
     */
    SEQUENCE toASN1Object();

    /**
     * Converts the field element to a byte array.
     *
     * @param element the element to be converted
     * @return the byte array representation of the field
     */
    byte[] toByteArray(FieldElement element);

    /**
     * Two fields are considered equal if they are conceptually equal, i.e. if they define the same
     * operations and yield exactly the same results
     * @param other the field to compare to
     * @return true if the two fields are conceptually equal, false otherwise
     */
    boolean equals(Object other);

    /**
     * Must agree with equals, so conceptually equal fields return the same value.
     * BinaryFieldElement shifts this value 16 bits into its own hash, and its equals compares the
     * fields first, so a mismatch here also breaks hashing of elements.
     */
    int hashCode();
}
