/*
 * Models the binary field GF(2^m) in a polynomial basis reduced by a trinomial or pentanomial, and
 * extends ECFieldF2m so it also works as a Java field spec. Elements are BinaryFieldElement
 * objects wrapping LongBinaryElement bit vectors. add, multiply and square pass their result to
 * the left operand's setBits. Reduction, inversion and powering are delegated to helpers set up in
 * the constructor, and the quadratic-equation solver is created on first use. The constructor also
 * precomputes the square root of x for squareRoot, and traces feed solveEquation, which solves z^2
 * + z = a and x^2 + ax = b.
 */
package iaik.security.ec.math.field;

import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.security.ec.common.Constants;
import iaik.security.ec.errorhandling.IllegalArithmeticalOperationException;
import iaik.security.ec.math.common.PrecomputationData;
import iaik.security.ec.provider.ECCelerate;
import iaik.security.ec.provider.OptimizationLevel;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.spec.ECFieldF2m;

@SuppressWarnings("serial")
public class BinaryField extends ECFieldF2m implements Field{
    

    public static final String BINARY_FIELD_OID = "1.2.840.10045.1.2";
    
    
    /**
     * Basis type identifiers appended to the characteristic-two field OID: Gaussian normal,
     * trinomial and pentanomial basis, in that order.
     */
    public final static ObjectID CHARACTERISTIC_TWO_GN_BASIS_OID = new ObjectID(BINARY_FIELD_OID+".3.1");
    public final static ObjectID CHARACTERISTIC_TWO_TP_BASIS_OID = new ObjectID(BINARY_FIELD_OID+".3.2");
    public final static ObjectID CHARACTERISTIC_TWO_PP_BASIS_OID = new ObjectID(BINARY_FIELD_OID+".3.3");

    /**
     * A single BatchInverter shared by all BinaryField instances.
     */
    private final static BatchInverter batchInverter = new BatchInverter();

    /**
     * Cached result of getTraceOneElement; volatile so a value written by one thread is seen by
     * others.
     */
    private volatile BinaryFieldElement traceOneElement = null;

    private final int degree, byteLength;

    private final BinaryFieldElement zero = new BinaryFieldElement(this, LongBinaryElement.zero());
    private final BinaryFieldElement one = new BinaryFieldElement(this, LongBinaryElement.one());
    /**
     * The generator is the polynomial x (bit 1 set), from which the constructor derives the
     * default square-root data.
     */
    private final BinaryFieldElement generator = new BinaryFieldElement(this,new LongBinaryElement(new long[]{2},1) );

    private final LongBinaryElement irreducible;
    private final int[] midTerms;
    /**
     * Created lazily by getMultiplier.
     */
    private EquationSolver multiplier;
    private final ElementOperations<BinaryFieldElement> inverter;
    private final PowerOperation powerCalculator;
    private final LongBinaryElement reduction;
    private final PrecomputationData reductionData;
    private final UnaryOperation<LongBinaryElement> reducer;
    private boolean addonAllowed;
    /**
     * Tables for TableEquationSolver, filled at most once, by getMultiplier.
     */
    private long[][][] precomputedTables;
    
    


    /**
     * The degree is the index of the top bit, so x^163 + x^7 + x^6 + x^3 + 1 gives 163; the mid
     * terms are read from the polynomial, which must have three or five terms.
     */
    BinaryField(BigInteger irreducible) {
        this(irreducible.bitLength() - 1, new LongBinaryElement(irreducible), extractMidTerms(irreducible),null,(long[][][])null,true);
    }

    BinaryField(int degree) {
        this(degree, DefaultPolynomials.getIrreducible(degree), DefaultPolynomials.getMidTerms(degree),(LongBinaryElement)null, (long[][][])null,true);
    }

    /**
     * Only this constructor sets addonAllowed; the other two leave it false, so their fields never
     * use the precomputed solver tables.
     */
    BinaryField(LongBinaryElement irreducible, int[] midTerms, LongBinaryElement reduction, boolean enableAddon, boolean solveEquation) {
        this(irreducible.bitLength(), irreducible, midTerms, reduction, (long[][][])null, solveEquation);
        this.addonAllowed = enableAddon;
    }

 

    private BinaryField(int degree, LongBinaryElement irreducible, int[] midTerms, LongBinaryElement reduction, long[][][] precomputedData, boolean solveEquationRequired) {
        super(degree, midTerms);
        this.degree = degree;
        // Bytes needed for degree bits, rounded up: degree 163 gives (163 + 7) >>> 3 = 21.
        this.byteLength = (this.degree+7) >>> 3;
        this.irreducible = irreducible;
        this.midTerms = midTerms;
        // The reducer is assigned before the default reduction below is computed, because
        // raiseByPowerOf2 squares through reduce. It is created only when solveEquationRequired is
        // true.
        this.reducer = solveEquationRequired ? new PolynomialOps(this) : null;
        if(reduction == null) {
            // x^(2^(m-1)) is the square root of x, since squaring it gives x^(2^m) = x in GF(2^m);
            // it takes m - 1 squarings of the generator x.
            this.reduction = this.getGenerator().raiseByPowerOf2(degree - 1).getBits();
        } else {
            this.reduction = reduction;
        }

        // Precomputed data for multiplying by sqrt(x), used by squareRoot.
        this.reductionData = this.reduction.precomputeReduction();

        // The test looks at the last mid term, which is the smallest when the terms are in
        // descending order as extractMidTerms produces them. Example: x^233 + x^74 + 1 has {74}
        // and gets DensePrecomputation, while x^163 + x^7 + x^6 + x^3 + 1 has {7, 6, 3} and gets
        // SparsePrecomputation.
        if (midTerms[midTerms.length-1] >= 64) {
            this.inverter = new DensePrecomputation(this);
        } else {
            this.inverter = new SparsePrecomputation(this);
        }

        this.powerCalculator = new PowerCalculator(this);
    }

    /**
     * Built on the first call. Tables are precomputed only if the addon is allowed for this field,
     * no tables exist yet, the optimization level is above DEFAULT and the addon is available.
     * Otherwise, or when no tables result, DefaultEquationSolver is used.
     */
    private EquationSolver getMultiplier() {
        if (multiplier == null) {
            if(this.addonAllowed && precomputedTables==null && ECCelerate.getOptimizationLevel().compareTo(OptimizationLevel.DEFAULT) > 0) {

                if (ECCelerate.isAddonAvailable()) {
                    this.precomputedTables = TableEquationSolver.precompute(this.degree);
                }
            }

            if(this.precomputedTables != null) {
                multiplier = TableEquationSolver.create(this, this.precomputedTables[0], this.precomputedTables[1]);
            }else{
                multiplier = new DefaultEquationSolver(this);
            }
        }
        return multiplier;
    }

    /**
     * Lists the exponents below the top one, highest first, without the constant term. Example:
     * x^163 + x^7 + x^6 + x^3 + 1 has bitCount 5 and so three slots; after bit 163 is cleared the
     * loop takes 7, then 6, then 3.
     */
    private static int[] extractMidTerms(BigInteger irreducible) {
        int bitCount = irreducible.bitCount();
        if (bitCount != 3 && bitCount != 5) {
            throw new IllegalArgumentException("The irreducible is neither a trinomial nor a pentanomial!");
        }
        int[] midTerms = new int[bitCount - 2];

        BigInteger term = irreducible.clearBit(irreducible.bitLength() - 1);

        for (int i = 0; i < midTerms.length; i++) {
            midTerms[i] = (term.bitLength() - 1);
            term = term.clearBit(midTerms[i]);
        }

        return midTerms;
    }

    /**
     * Returns the same object, not a copy.
     */
    @Override
    public BinaryFieldElement negate(FieldElement element) {
        //In a binary finite field, an elements negative (when added to it: 0) is the element itself
        return (BinaryFieldElement) element;
    }

    @Override
    public BinaryFieldElement add(FieldElement lhs, FieldElement rhs) {
        BinaryFieldElement left = (BinaryFieldElement) lhs;
        BinaryFieldElement right = (BinaryFieldElement) rhs;

        return left.setBits(left.getBits().addReduced(right.getBits(), true));
    }

    public BinaryFieldElement add(FieldElement lhs, FieldElement rhs, boolean createNew) {
        BinaryFieldElement left = (BinaryFieldElement) lhs;
        BinaryFieldElement right = (BinaryFieldElement) rhs;

        return left.setBits(left.getBits().addReduced(right.getBits(), createNew));
    }

    /**
     * In characteristic two, subtraction equals addition.
     */
    @Override
    public BinaryFieldElement subtract(FieldElement lhs, FieldElement rhs) {
        return add(lhs,rhs);
    }

    LongBinaryElement reduce(LongBinaryElement element) {
        return this.reducer.apply(element);
    }

    @Override
    public BinaryFieldElement invert(FieldElement lhs) {
        // Zero has no inverse, so it is rejected before it reaches the inverter.
        if (lhs.isZero()) {
            throw new IllegalArithmeticalOperationException("Division by zero!");
        }

        return inverter.invert((BinaryFieldElement)lhs);
    }

    
    /**
     * The whole array goes to the shared static BatchInverter in a single call.
     */
    public FieldElement[] invertElements(FieldElement[] elements) {
        return batchInverter.invertAll(elements);
    }

    public BinaryFieldElement divide(FieldElement dividend, FieldElement divisor) {

        if (divisor.isZero()) {
            throw new IllegalArithmeticalOperationException("Division by zero!");
        }

        // The divisor is handed over as a copy, so it is unchanged whatever the inverter does with
        // its second argument.
        return inverter.divide((BinaryFieldElement)dividend, (BinaryFieldElement)divisor.clone());
    }

    @Override
    public BinaryFieldElement multiply(FieldElement lhs, FieldElement rhs) {
        LongBinaryElement leftBits = ((BinaryFieldElement)lhs).getBits();
        LongBinaryElement rightBits = ((BinaryFieldElement)rhs).getBits();
        // The full product of the two bit vectors is reduced modulo the field polynomial and
        // passed to lhs.setBits, whose result is returned.
        return ((BinaryFieldElement)lhs).setBits(this.reduce(leftBits.multiply(rightBits)));
    }

    /**
     * Multiplies by a factor given only as precomputed data, as solveEquation does with the data
     * taken from a.
     */
    public BinaryFieldElement multiply(BinaryFieldElement left, PrecomputationData precomputedRight) {
        return left.setBits(this.reduce(left.getBits().multiplyPrecomputed(precomputedRight)));
    }

    
    /**
     * The extended form is built by precomputeReduction on the element's bits, the plain form
     * below by precomputeMultiplication.
     */
    public PrecomputationData getExtendedPrecomputationData(BinaryFieldElement fieldElement) {
        return fieldElement.getBits().precomputeReduction();
    }
    
    public PrecomputationData getPrecomputationData(BinaryFieldElement fieldElement) {
        return fieldElement.getBits().precomputeMultiplication();
    }

    //the square root combines both halves of the bits, one of them scaled by the precomputed sqrt(x)
    @Override
    public BinaryFieldElement squareRoot(FieldElement a) {
        LongBinaryElement bits = ((BinaryFieldElement)a).getBits();
        // unsquare splits the bits into two parts selected by the flag. The second part is
        // multiplied by the precomputed sqrt(x) data and added to the first, and the sum is
        // reduced into a new element rather than passed to a's setBits.
        LongBinaryElement t = bits.unsquare(true);

        LongBinaryElement sqrt = bits.unsquare(false);
        sqrt = sqrt.multiplyPrecomputed(this.reductionData).addReduced(t, false);
        
        return new BinaryFieldElement(this, this.reduce(sqrt));
    }

    @Override
    public BinaryFieldElement square(FieldElement element) {
        BinaryFieldElement f = (BinaryFieldElement)element;
        // The squared bit vector is reduced and passed to the argument's setBits.
        return f.setBits(this.reduce(f.getBits().square()));
    }

    //compute a^e in the finite field
    @Override
    public BinaryFieldElement pow(FieldElement x2, BigInteger e) {
        return (BinaryFieldElement) powerCalculator.power(x2, e);
    }

    //computes x^(2^n)
    //equivalent to performing n squarings
    public BinaryFieldElement raiseByPowerOf2(FieldElement x2, int n) {
        // Example: n = 3 squares three times and gives x^8. For n of zero or less the argument is
        // returned unchanged.
        BinaryFieldElement f = (BinaryFieldElement)x2;
        for (int i = 0; i < n; i++) {
            f = square(f);
        }
        return f;
    }

    /**
     * Accepts values with at most degree bits: for degree 163, 2^163 - 1 passes and 2^163 is
     * rejected.
     */
    public BinaryFieldElement newElement(BigInteger b) {
        if (b == null) {
            throw new NullPointerException("b must not be null!");
        }
        if (!containsElement(b)) {
            throw new InvalidParameterException("not a valid field element!");
        }

        return new BinaryFieldElement(this, b);
    }

    public BinaryFieldElement newElement(byte[] b) {
        if (b == null) {
            throw new NullPointerException("b must not be null!");
        }

        if (!containsElement(b)) {
            throw new InvalidParameterException("Not a valid field element!");
        }

        return new BinaryFieldElement(this, new LongBinaryElement(b));
    }

    public boolean containsElement(BigInteger element) {
        return element.bitLength() <= this.degree;
    }

    boolean fitsDegree(LongBinaryElement element){
        // Requires the bit length, as LongBinaryElement reports it, to be strictly below the
        // degree; the byte[] path of newElement checks through this method.
        return element.bitLength() < this.degree;
    }

    public boolean containsElement(byte[] element) {
        return fitsDegree(new LongBinaryElement(element));
    }

    /**
     * Each constant getter returns a clone, so the cached instances are never handed out.
     */
    public BinaryFieldElement getOne() {
        return this.one.clone();
    }
    
    public BinaryFieldElement getZero() {
        return this.zero.clone();
    }

    public BinaryFieldElement getGenerator() {
        return this.generator.clone();
    }

    LongBinaryElement getIrreducible() {
        return this.irreducible.copy();
    }

    /**
     * For odd degree the element is 1, whose trace is m mod 2 = 1. For even degree it is built by
     * LongBinaryElement.fromInt from the degree minus the trinomial's mid term, or minus the first
     * odd mid term of a pentanomial. If a pentanomial has no odd mid term, null is returned and
     * nothing is cached, so later calls search again. Callers only ever get a clone of the cached
     * element.
     */
    public BinaryFieldElement getTraceOneElement() {

        BinaryFieldElement ret = this.traceOneElement;

        if (ret == null) {

            if ((this.degree & 1) != 0) {
                ret = this.getOne();
            } else {
                //even degree
                if (midTerms.length == 1) {
                    ret = new BinaryFieldElement(this, LongBinaryElement.fromInt(this.degree - midTerms[0]));
                } else {
                    //pentanomial: use the first odd intermediate term
                    for (int e : midTerms) {
                        if ((e & 1) != 0) {
                            ret = new BinaryFieldElement(this, LongBinaryElement.fromInt(this.degree - e));
                            break;
                        }
                    }

                }
            }
            //if several threads compute this at the same time, this is no failure.
            this.traceOneElement = ret;
        }

        return (ret == null) ? null : ret.clone();

    }

    //computes the trace of the argument (index: 0 to m-1).
    public int getTrace(BinaryFieldElement field) {

        LongBinaryElement bits = field.getBits();
        int trace;
        
        
        
        
        // First case: odd degree and midTerms[0] at most half the degree. The trace is bit 0 XOR
        // the bit at degree - t for each even mid term t. Example: degree 163 with mid terms {7,
        // 6, 3} takes this path and gives bit 0 XOR bit 157.
        if (((this.degree & 1) != 0) && (this.midTerms[0] <= (this.degree >> 1))) {
            
            //odd degree and small first midterm exponent: use direct trace summation technique
            
            trace = bits.getBit(0);

            for (int t : this.midTerms) {

                //only even midterms contribute
                if ((t & 1) == 0) {
                    trace ^= bits.getBit(this.degree - t);
                }
            }

        } else if (midTerms.length == 1) {
            
            //there is only a single midterm exponent
            int a = this.degree - midTerms[0];
            // a is the distance from the mid term to the degree. For even a only bit 0 counts. For
            // odd a, bit 0 counts only when the degree is odd, and then every bit at a multiple of
            // a up to the bit length is XORed in, with (a & 1) equal to 1 on this path.
            if((a & 1) == 0) {
                //the multiples of an even number still are even. So, just return bit 0
                trace = bits.getBit(0);
            }else{//a>1
                //the midterm distance is odd: sum up the bits at all multiples of it
                    
                trace = (bits.isBitSet(0)) ? (this.degree & 1) : 0; //=1 if degree odd

                int blen = bits.bitLength();
                for(int k=a; k<=blen; k+=a) {
                    trace ^= (bits.isBitSet(k)) ? (a&1) : 0;
                }
            }
        } else if (this.midTerms[0] <= (this.degree >> 1)) {
            //there are more than only one midterm, but still the smallest midterm exponent is at most half the degree.
            //sum up the bits belonging to all odd midterm exponents
            
            trace=0;
            // Reached only with two or more mid terms and midTerms[0] at most half the degree,
            // which means the degree is even because the first case failed. The trace XORs the
            // bits at degree - t for each odd mid term t.
            for(int t:this.midTerms){
                if((t&1) != 0) {
                    trace ^= bits.getBit(this.degree-t);
                }
            }
            
        }else{
            //generic computation: x + x^2 + x^4 + ... + x^(2^(m-1))
            BinaryFieldElement x = field.clone();
            // Fallback: sums x, x^2, ..., x^(2^(m-1)) using m - 1 squarings on clones. The trace
            // is 0 or 1, so isOne gives it.
            BinaryFieldElement t = field.clone();
            for (int i = 1; i < this.degree; i++) {
                t = t.square();
                x = x.add(t);
            }
            trace = x.isOne() ? 1 : 0;

        }
        return trace;
    }

    @Override
    public BigInteger getCardinality() {
        // 2^degree elements; degree 163 gives 2^163.
        return Constants.BIG_0.setBit(degree);
    }

    @Override
    public FieldTypes getFieldType() {
        return FieldTypes.BINARY_FIELD;
    }

    public BinaryFieldElement[] solveEquation(BinaryFieldElement a) {
        //if Tr(a) = 1, there are no solutions
        //otherwise two solutions are found.

        if (a.getTrace() == 1) {
            return null;
        }

        // Solves z^2 + z = a with the solver from getMultiplier, which is created on the first
        // call that gets this far.
        return getMultiplier().solve(a);

    }

    public BinaryFieldElement[] solveEquation(BinaryFieldElement a, BinaryFieldElement b) {
        //with x = a*z the equation becomes z^2 + z = b/a^2;
        //the solutions for z are multiplied by a afterwards


        if (a.isZero()) {
            // With a zero the single root sqrt(b) comes back in a one-element array, so callers
            // must not assume two entries.
            return new BinaryFieldElement[]{squareRoot(b)};
        }

        // With a one, b is used as it is; otherwise b is multiplied by (1/a)^2, computed by
        // inverting a clone of a.
        BinaryFieldElement aux = a.isOne() ? b : multiply(b, invert(a.clone()).square());

        BinaryFieldElement[] sol = solveEquation(aux);

        // null when b/a^2 has trace 1.
        if (sol == null) {
            return null;
        }

        // Each root z becomes a root x = a*z through a's precomputed multiplication data.
        if (!a.isOne()) {
            PrecomputationData data = a.getPrecomputationData();
            sol[0] = multiply(sol[0], data);
            sol[1] = multiply(sol[1], data);
        }

        return sol;

    }

    @Override
    public byte[] toByteArray(FieldElement element) {
        // Always byteLength bytes long, for example 21 for degree 163.
        return ((BinaryFieldElement)element).getBits().toBytes(this.byteLength);
    }

    @Override
    public SEQUENCE toASN1Object() {
        // Writes SEQUENCE { field OID, SEQUENCE { degree, basis OID, basis parameters } }. A
        // trinomial adds its single mid term and a pentanomial a nested SEQUENCE of its three mid
        // terms; any other number of mid terms leaves only the degree.
        SEQUENCE ret = new SEQUENCE();

        ret.addComponent(new ObjectID(BINARY_FIELD_OID));
        
        SEQUENCE fieldParams = new SEQUENCE();
        
        fieldParams.addComponent(new INTEGER(this.degree));

        //basis is either trinomial or pentanomial
        int[] m = this.getMidTermsOfReductionPolynomial();

        switch (m.length) {
            case 1:
                //trinomial
                fieldParams.addComponent(CHARACTERISTIC_TWO_TP_BASIS_OID);
                fieldParams.addComponent(new INTEGER(m[0]));
                break;
            case 3:
                //pentanomial
                fieldParams.addComponent(CHARACTERISTIC_TWO_PP_BASIS_OID);
                
                SEQUENCE seq = new SEQUENCE();
                // X9.62 lists k1 < k2 < k3, the reverse of the mid terms' order
                for (int i = m.length - 1; i >= 0; i--) {
                    seq.addComponent(new INTEGER(m[i]));
                }
                fieldParams.addComponent(seq);
                break;
            default:
                break;
        }
        
        ret.addComponent(fieldParams);
        
        return ret;

    }
    
    
    
    @Override
    public String toString() {
        return "F_2^"+this.degree+",f="+this.irreducible;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Equality comes from ECFieldF2m.equals, which compares degree and reduction polynomial,
        // and applies only to another BinaryField.
        return obj instanceof BinaryField && super.equals(obj);
    }
    
    @Override
    public int hashCode() {
        // Puts the degree in the high bits and adds the irreducible's hash.
        return (this.degree << 24) + this.irreducible.hashCode();
    }

}
