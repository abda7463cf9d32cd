// Stand-in for the ASN.1 toolkit's AlgorithmID (the toolkit is not available here); it knows the
// SHA digests the library uses.
package iaik.asn1.structures;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 */
public class AlgorithmID {

  private static final String[] NAMES = { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" };
  private static final String[] OIDS = { "1.3.14.3.2.26", "2.16.840.1.101.3.4.2.4",
      "2.16.840.1.101.3.4.2.1", "2.16.840.1.101.3.4.2.2", "2.16.840.1.101.3.4.2.3" };

  /** SHA-1. */
  public static final AlgorithmID sha = new AlgorithmID(new ObjectID(OIDS[0]), null);
  /** SHA-1. */
  public static final AlgorithmID sha1 = new AlgorithmID(new ObjectID(OIDS[0]), null);
  /** SHA-224. */
  public static final AlgorithmID sha224 = new AlgorithmID(new ObjectID(OIDS[1]), null);
  /** SHA-256. */
  public static final AlgorithmID sha256 = new AlgorithmID(new ObjectID(OIDS[2]), null);
  /** SHA-384. */
  public static final AlgorithmID sha384 = new AlgorithmID(new ObjectID(OIDS[3]), null);
  /** SHA-512. */
  public static final AlgorithmID sha512 = new AlgorithmID(new ObjectID(OIDS[4]), null);

  private final ObjectID algorithm;
  private final ASN1Object parameter;

  /**
   * @param algorithm the algorithm's OID
   * @param parameter its parameter, may be null
   */
  public AlgorithmID(final ObjectID algorithm, final ASN1Object parameter) {
    this.algorithm = algorithm;
    this.parameter = parameter;
  }

  /**
   * Parses SEQUENCE { OID [, parameter] }.
   *
   * @param obj the encoded identifier
   * @throws CodingException if obj has another shape
   */
  public AlgorithmID(final ASN1Object obj) throws CodingException {
    if (obj == null || !ASN.SEQUENCE.equals(obj.getAsnType()) || obj.countComponents() < 1
        || obj.countComponents() > 2 || !(obj.getComponentAt(0) instanceof ObjectID)) {
      throw new CodingException("Not an AlgorithmIdentifier!");
    }
    this.algorithm = (ObjectID) obj.getComponentAt(0);
    this.parameter = (obj.countComponents() == 2) ? obj.getComponentAt(1) : null;
  }

  /**
   * Gets the identifier of a digest by its name (SHA1, SHA224, SHA256, SHA384, SHA512).
   *
   * @param name the name
   * @return the identifier, or null if the name is unknown
   */
  public static AlgorithmID getAlgorithmID(final String name) {
    for (int i = 0; i < NAMES.length; i++) {
      if (NAMES[i].equalsIgnoreCase(name)) {
        return new AlgorithmID(new ObjectID(OIDS[i]), null);
      }
    }
    return null;
  }

  /**
   * @return the algorithm's OID
   */
  public ObjectID getAlgorithm() {
    return algorithm;
  }

  /**
   * @return the parameter, or null
   */
  public ASN1Object getParameter() {
    return parameter;
  }

  /**
   * @return the digest name (e.g. SHA256), or the dotted OID if it is no known digest
   */
  public String getName() {
    for (int i = 0; i < OIDS.length; i++) {
      if (OIDS[i].equals(algorithm.getID())) {
        return NAMES[i];
      }
    }
    return algorithm.getID();
  }

  /**
   * @return a new MessageDigest of this algorithm
   * @throws NoSuchAlgorithmException if this is no digest the JDK offers
   */
  public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
    return MessageDigest.getInstance(getName().replace("SHA", "SHA-"));
  }

  /**
   * @return SEQUENCE { OID [, parameter] }
   */
  public ASN1Object toASN1Object() {
    final SEQUENCE seq = new SEQUENCE();
    seq.addComponent(algorithm);
    if (parameter != null) {
      seq.addComponent(parameter);
    }
    return seq;
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof AlgorithmID && ((AlgorithmID) obj).algorithm.equals(algorithm);
  }

  @Override
  public int hashCode() {
    return algorithm.hashCode();
  }
}
