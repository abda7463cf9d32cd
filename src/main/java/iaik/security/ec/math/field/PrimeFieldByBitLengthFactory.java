package iaik.security.ec.math.field;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Supplies prime fields of a given bit length.
 */
public final class PrimeFieldByBitLengthFactory {

  private static final ConcurrentHashMap<Integer, PrimeField> fieldCache;

  static {
    fieldCache = new ConcurrentHashMap<Integer, PrimeField>();
  }

  public static PrimeField getField(final int bitLength) {
    return getField(bitLength, new SecureRandom());
  }

  /**
   * Returns a cached field of the given bit length; if none is cached, a
   * predefined field or a field over a random prime is created.
   */
  public static PrimeField getField(final int bitLength, Random rng) {
    // A cache hit returns at once, and rng is used only when a random prime must be generated.
    // Later calls with another rng get the cached field.
    PrimeField f = fieldCache.get(bitLength);

    if (rng == null) {
      rng = new SecureRandom();
    }
    if (f == null) {
      switch (bitLength) {
        case 192:
          f = new NistP192Field();
          break;

        case 224:
          f = new NistP224Field();
          break;

        case 256:
          f = new NistP256Field();
          break;

        case 384:
          f = new NistP384Field();
          break;

        case 521:
          f = new NistP521Field();
          break;

        default:
          f = null;
      }
      if (f == null) {
        // For lengths other than the five listed, the prime is random with certainty 100, that is,
        // error at most 2^-100.
        f = new PrimeField(new BigInteger(bitLength, 100, rng));
      }
      // If another thread stored a field first, that instance wins and is returned.
      PrimeField g = fieldCache.putIfAbsent(bitLength, f);
      f = g != null ? g : f;
    }
    return f;
  }

  private PrimeFieldByBitLengthFactory() {
  }
}
