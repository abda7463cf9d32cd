/*
 * Builds or reuses a BinaryField for a given reduction polynomial, keyed by the polynomial in a
 * ConcurrentHashMap. An ASN.1 field description is first turned into the polynomial's BigInteger
 * and then takes the same route. A polynomial equal to the default one for its degree is handed to
 * BinaryFieldByBitLengthFactory, so it shares that factory's instance. Any other polynomial must
 * pass the irreducibility test before a plain BinaryField is built.
 */
package iaik.security.ec.math.field;

import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.security.ec.common.Constants;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Used to create binary fields defined by a given irreducible (which is given either as a
 * BigInteger or an ASN1 object).
 *
 */
public final class BinaryFieldByIrreducibleFactory {

    private final static ConcurrentHashMap<BigInteger, BinaryField> cache = new ConcurrentHashMap<BigInteger, BinaryField>();

    /**
     * Expects component 1 of fieldID to be SEQUENCE { m, basis OID, basis parameters }, the form
     * BinaryField.toASN1Object writes; a component of another type raises ClassCastException.
     */
    public static BinaryField getField(SEQUENCE fieldID) {
        
        SEQUENCE params = (SEQUENCE) fieldID.getComponentAt(1);
        BigInteger m = (BigInteger) params.getComponentAt(0).getValue();


        ObjectID type = (ObjectID) params.getComponentAt(1);

        // Starts from x^m + 1, to which the basis parameters add the middle terms. Example: m =
        // 163 with pentanomial terms 3, 6, 7 yields x^163 + x^7 + x^6 + x^3 + 1.
        BigInteger irreducible = BigInteger.ONE.setBit(m.intValue());

        //check f(x)'s type
        if (type.equals(BinaryField.CHARACTERISTIC_TWO_GN_BASIS_OID)) {

            //gaussian normal base
            // yet unsupported
            BigInteger k = (BigInteger) params.getComponentAt(2).getValue();

            irreducible.setBit(k.intValue());

            throw new InvalidParameterException("ONB base representations are not supported!");

        } else if (type.equals(BinaryField.CHARACTERISTIC_TWO_TP_BASIS_OID)) {

            //trinomial
            BigInteger k = (BigInteger) params.getComponentAt(2).getValue();

            //add the correct term to specify a trinomial as irreducible
            irreducible = irreducible.setBit(k.intValue());

        } else if (type.equals(BinaryField.CHARACTERISTIC_TWO_PP_BASIS_OID)) {
            //irreducible is a pentanomial
            SEQUENCE poly = (SEQUENCE) params.getComponentAt(2);
            // The three exponents must be strictly increasing, with k1 positive. Each check runs
            // after its bit is set, but a failing check throws before the polynomial is used.
            BigInteger k1 = (BigInteger) poly.getComponentAt(0).getValue();

            irreducible = irreducible.setBit(k1.intValue());
            if (k1.signum() <= 0) {
                throw new InvalidParameterException("Invalid pentanomial!");
            }

            BigInteger k2 = (BigInteger) poly.getComponentAt(1).getValue();
            irreducible = irreducible.setBit(k2.intValue());
            if (k2.compareTo(k1) <= 0) {
                throw new InvalidParameterException("Invalid pentanomial!");
            }

            BigInteger k3 = (BigInteger) poly.getComponentAt(2).getValue();
            irreducible = irreducible.setBit(k3.intValue());
            if (k3.compareTo(k2) <= 0) {
                throw new InvalidParameterException("Invalid pentanomial!");
            }

        } else {
            throw new InvalidParameterException("Unknown base representation!");
        }

        // The assembled polynomial then goes through the same cache, default-polynomial check and
        // irreducibility test as a BigInteger argument.
        return getField(irreducible);

    }

    public static BinaryField getField(BigInteger irreducible) {
        if (irreducible == null) {
            throw new NullPointerException();
        }

        BinaryField ret = cache.get(irreducible);

        if (ret == null) {

            // m is the degree, the index of the top bit.
            int m = irreducible.bitLength() - 1;
            //is the irreducible the standard polynomial for this degree?

            ret = null;
            if (DefaultPolynomials.hasStandardPolynomial(m)) {
                int[] e = DefaultPolynomials.getMidTerms(m);
                // Clearing x^m and flipping each default mid term leaves exactly 1 only when the
                // polynomial has those terms, the constant term and nothing else. Example with
                // default mid terms {7, 6, 3}: x^163 + x^7 + x^6 + x^3 + 1 leaves 1, while x^163 +
                // x^7 + x^6 + x^2 + 1 leaves x^3 + x^2 + 1.
                BigInteger t = irreducible.clearBit(m);

                for (int i : e) {
                    t = t.flipBit(i);
                }

                if (t.equals(Constants.BIG_1)) {
                    //yes, the irreducible consists exactly of the standard terms
                    ret = BinaryFieldByBitLengthFactory.getField(m);

                }

            }
            if (ret == null) {
                if (isIrreducible(irreducible)) {
                    //no the irreducible is a different polynomial that is a trinomial or a pentanomial
                    ret = new BinaryField(irreducible);
                } else {
                    throw new InvalidParameterException("The given polynomial is not an irreducible trinomial or pentanomial!");
                }
            }

            // If another thread cached this polynomial first, that thread's instance is returned
            // instead.
            BinaryField tmp = cache.putIfAbsent(irreducible, ret);
            if (tmp != null) {
                ret = tmp;
            }
        }
        return ret;
    }

    private static boolean isIrreducible(BigInteger irreducible) {
        
        // Rejects zero, negative values and polynomials without a constant term, then anything
        // other than three or five terms, then trinomials whose degree is a multiple of 8, before
        // running the full test in LongBinaryElement.isIrreducible.
        if (irreducible.signum() <= 0 || irreducible.getLowestSetBit() > 0) {
            return false;
        }

        int bitCount = irreducible.bitCount();

        if (bitCount != 3 && bitCount != 5) {
            return false;
        }
        int m = irreducible.bitLength() - 1;
        if (bitCount == 3 && (m & 7) == 0) {
            return false;
        }

        return LongBinaryElement.isIrreducible(new LongBinaryElement(irreducible));
    }

    private BinaryFieldByIrreducibleFactory() {
    }
}
