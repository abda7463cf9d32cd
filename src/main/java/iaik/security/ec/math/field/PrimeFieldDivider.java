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
    public PrimeFieldElement divide(PrimeFieldElement arg0, PrimeFieldElement arg1) {
        // invert stores its result through arg1's setValue. arg1 must not be needed afterwards
        // with its old value.
        return arg0.multiply(invert(arg1));
    }
    
    

}
