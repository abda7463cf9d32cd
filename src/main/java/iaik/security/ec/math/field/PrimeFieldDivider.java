package iaik.security.ec.math.field;

import java.math.BigInteger;

final class PrimeFieldDivider implements ElementOperations<PrimeFieldElement> {
    
    private final BigInteger modulus;
    
    public PrimeFieldDivider(PrimeField field) {
        this.modulus = field.getP();        
    }
    
    /**
     * BigInteger.modInverse throws ArithmeticException when the value has no inverse modulo p, for
     * example zero. The result goes into obj through setValue.
     */
    @Override
    public PrimeFieldElement invert(PrimeFieldElement obj) {
        
        //inverse modulo p via BigInteger.modInverse
        return obj.setValue(new IntBinaryElement( obj.toBigInteger().modInverse(this.modulus) ) );
    }

    @Override
    public PrimeFieldElement divide(PrimeFieldElement dividend, PrimeFieldElement divisor) {
        // invert stores its result through the divisor's setValue. The divisor must not be needed
        // afterwards with its old value.
        return dividend.multiply(invert(divisor));
    }
    
    

}
