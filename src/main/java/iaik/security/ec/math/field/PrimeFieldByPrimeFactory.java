/*
 * Maps each prime to one shared PrimeField instance. Requests by ASN.1 sequence or by bare prime
 * all reach getField(BigInteger, int[]), which checks a concurrent cache first. On a miss, a prime
 * from a fixed set is handed to PrimeFieldByBitLengthFactory by its bit length; any other prime is
 * tested for primality and a new field is built. Concurrent callers racing on the same prime all
 * get whichever field putIfAbsent stored first.
 */
package iaik.security.ec.math.field;

import iaik.asn1.SEQUENCE;

import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * This factory supplies instances of F<sub>p</sub> with arbitrary, possibly
 * large cardinality.
 * </p>
 * <p>
 * For more information, see {@link PrimeField}.
 * </p>
 * 
 * 
 * @see PrimeField
 */
public final class PrimeFieldByPrimeFactory {

  /**
   * Keyed by BigInteger value, so equal primes share one field; entries are never removed.
   */
  private static final ConcurrentHashMap<BigInteger, PrimeField> fieldCache;

  /**
   * Filled only in the static initializer and only read afterwards.
   */
  private static final HashSet<BigInteger> knownPrimes;

  static {
    fieldCache = new ConcurrentHashMap<BigInteger, PrimeField>();
    knownPrimes = new HashSet<BigInteger>();
    knownPrimes
        .add(new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFF",
            16));
    knownPrimes
        .add(new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF000000000000000000000001",
            16));
    knownPrimes
        .add(new BigInteger("FFFFFFFF00000001000000000000000000000000FFFFFFFFFFFFFFFFFFFFFFFF",
            16));
    knownPrimes
        .add(new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF",
            16));
    knownPrimes
        .add(new BigInteger("01FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",
            16));
  }

  /**
   * The prime is taken from index 1 of the FieldID sequence; the field-type OID at index 0 is not
   * checked here.
   */
  public static PrimeField getField(final SEQUENCE asn1) {
    //contains defining prime as second component
    return getField((BigInteger) asn1.getComponentAt(1).getValue());
  }

  public static PrimeField getField(final BigInteger prime) {
    return getField(prime, null);
  }

  /**
   * Returns the cached field for the given prime, creating it if needed.
   */
  public static PrimeField getField(final BigInteger prime, final int[] special) {

    if (prime == null)
      throw new NullPointerException("prime must not be null!");

    PrimeField f = fieldCache.get(prime);

    if (f == null) {
      f = null;
      // On this path the special argument is not used, and the result comes from the bit-length
      // factory's own cache.
      if (knownPrimes.contains(prime)) {
        f = PrimeFieldByBitLengthFactory.getField(prime.bitLength());
      }
      if (f == null) {
        // Probabilistic test with certainty 100; a composite input throws instead of being cached.
        if (!prime.isProbablePrime(100))
          throw new InvalidParameterException(prime.toString(16)
              + " is not a prime!");
        f = new PrimeField(prime, special);
      }

      // If another thread stored a field first, that field is returned and the one built here is
      // discarded.
      PrimeField g = fieldCache.putIfAbsent(prime, f);
      f = g != null ? g : f;
    }
    return f;
  }

  private PrimeFieldByPrimeFactory() {
  }

}
