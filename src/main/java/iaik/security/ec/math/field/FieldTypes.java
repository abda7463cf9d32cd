package iaik.security.ec.math.field;

/**
 * Contains constants regarding the type of a field.
 *
 * @see FieldElement
 */
public enum FieldTypes
{
    /**
     * Represents a binary field, i.e. a field whose characteristic is 2.
     *
     * @see iaik.security.ec.math.field.BinaryField
     * @see iaik.security.ec.math.field.BinaryFieldElement
     */
    BINARY_FIELD,

    /**
     * Represents a prime field, i.e. a field whose order is a prime number.
     *
     * @see iaik.security.ec.math.field.PrimeField
     */
    PRIME_FIELD
}
