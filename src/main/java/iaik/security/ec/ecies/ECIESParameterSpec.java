package iaik.security.ec.ecies;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.ec.common.KDFParameterSpec;
import iaik.security.ec.common.X963KDFParameterSpec;

import java.security.InvalidParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * This class specifies the ECIES cryptographic parameters
 * 
 * ECIESParameters ::= SEQUENCE { kdf [0] SEQUENCE {KeyDerivationFunc.} OPTIONAL,
 * symCipher [1] SEQUENCE {SECGOBJECTIDENTIFIER} OPTIONAL, mac [2] SEQUENCE {SECGOBJECTIDENTIFIER} OPTIONAL}
 */
public final class ECIESParameterSpec implements AlgorithmParameterSpec {

  /** the listing of implemented MAC algorithms */
  private static final Hashtable<String, MacAlgorithm> macsByName = new Hashtable<String, MacAlgorithm>();
  private static final Hashtable<String, MacAlgorithm> macsByOid = new Hashtable<String, MacAlgorithm>();
  private static final Hashtable<String, MacAlgorithm> macsBySecgOid = new Hashtable<String, MacAlgorithm>();

  /** the listing of implemented symmetric cipher algorithms */
  private static final Hashtable<String, CipherAlgorithm> cipherAlgorithmsByName = new Hashtable<String, CipherAlgorithm>();
  private static final Hashtable<String, CipherAlgorithm> cipherAlgorithmsByOid = new Hashtable<String, CipherAlgorithm>();
  private static final Hashtable<String, CipherAlgorithm> cipherAlgorithmsBySecgOid = new Hashtable<String, CipherAlgorithm>();

  /** a regular expressions pipe pattern */
  private static final Pattern pipePattern = Pattern.compile("\\|");

  /**
   * default symmetric cipher and MAC algorithm
   */
  public static final String DEFAULT_SYM_CIPHER = "AES128/CBC/PKCS5Padding";
  public static final String DEFAULT_MAC = "HMAC/SHA-1";

  /** the default key agreement */
  public static final String DEFAULT_KEY_AGREEMENT = "ECDH";

  /**
   * default message digest for X963KDF
   */
  public static final AlgorithmID DEFAULT_KDF_MD = AlgorithmID.sha1;

  /**
   * the key derivation parameters
   */
  private final KDFParameterSpec kdfParams;

  /**
   * the name of the MAC algorithm
   */
  private String macName;
  private final byte[] macEncodingParameter;

  /**
   * the output length of the MAC algorithm in bytes
   */
  private int macLength;

  /**
   * the name of the symmetric cipher algorithm
   */
  private String symmetricCipherName;

  /**
   * the key length of the symmetric cipher
   */
  private int cipherKeyLength;

  /**
   * the message digest of the HMAC, null if the MAC algorithm has none
   */
  private AlgorithmID macMD;

  static {
    // Aliases and OIDs are pipe-separated, and the first alias becomes the canonical name.
    // HMAC/SHA1 registers two standard OIDs.
    registerMacAlgorithm("HMAC/SHA1|HMAC/SHA|HmacSHA1|HMAC/SHA-1", "1.3.6.1.5.5.8.1.2|1.2.840.113549.2.7", "1.3.132.1.22", "SHA1", 20);
    registerMacAlgorithm("HmacSHA224|HMAC/SHA-224|HMAC/SHA224", "1.2.840.113549.2.8", "1.3.132.1.22", "SHA224", 28);
    registerMacAlgorithm("HmacSHA256|HMAC/SHA-256|HMAC/SHA256", "1.2.840.113549.2.9", "1.3.132.1.22", "SHA256", 32);
    registerMacAlgorithm("HmacSHA384|HMAC/SHA-384|HMAC/SHA384", "1.2.840.113549.2.10", "1.3.132.1.22", "SHA384", 48);
    registerMacAlgorithm("HmacSHA512|HMAC/SHA-512|HMAC/SHA512", "1.2.840.113549.2.11", "1.3.132.1.22", "SHA512", 64);
    registerMac("CMAC/AES128", "1.3.132.1.24.0", 16);
    registerMac("CMAC/AES192", "1.3.132.1.24.1", 24);
    registerMac("CMAC/AES256", "1.3.132.1.24.2", 32);

    // XOR has key length 0 and no standard OID, so it can be found only by name or SECG OID.
    registerCipher("XOR", null, "1.3.132.1.18", 0);
    registerCipher("DESede/CBC/PKCS5Padding", "1.2.840.113549.3.7", "1.3.132.1.19", 24);
    registerCipher("AES128/CBC/PKCS5Padding", "2.16.840.1.101.3.4.1.2", "1.3.132.1.20.0", 16);
    registerCipher("AES192/CBC/PKCS5Padding", "2.16.840.1.101.3.4.1.22", "1.3.132.1.20.1", 24);
    registerCipher("AES256/CBC/PKCS5Padding", "2.16.840.1.101.3.4.1.42", "1.3.132.1.20.2", 32);

    // The CTR modes have no standard OID, so resolveCipher finds them only by name.
    registerCipher("AES128/CTR/NoPadding", null, "1.3.132.1.21.0", 16);
    registerCipher("AES192/CTR/NoPadding", null, "1.3.132.1.21.1", 24);
    registerCipher("AES256/CTR/NoPadding", null, "1.3.132.1.21.2", 32);
  }

  /**
   * class constructor
   */
  public ECIESParameterSpec() {
    this(null);
  }

  /**
   * class constructor
   * 
   * @param kdfParams
   *          the KDF parameters
   */
  public ECIESParameterSpec(KDFParameterSpec kdfParams) {
    this(kdfParams, null, (String) null, (byte[]) null);
  }

  /**
   * class constructor
   * 
   * @param kdfParams
   *          the KDF parameters
   * @param symmetricCipherName
   *          the symmetric cipher name or OID
   * @param macName
   *          the MAC algorithm name or OID
   */
  public ECIESParameterSpec(KDFParameterSpec kdfParams, String symmetricCipherName, String macName) {
    this(kdfParams, symmetricCipherName, macName, (byte[]) null);
  }

  /**
   * class constructor
   * 
   * @param kdfParams
   *          the KDF parameters
   * @param symmetricCipherName
   *          the symmetric cipher name or OID
   * @param macMD
   *          the MAC algorithm identifier
   */
  public ECIESParameterSpec(KDFParameterSpec kdfParams, String symmetricCipherName, AlgorithmID macMD) {
    this(kdfParams, symmetricCipherName, macMD, (byte[]) null);
  }

  /**
   * class constructor
   * 
   * @param kdfParams
   *          the KDF parameters
   * @param symmetricCipherName
   *          the symmetric cipher name or OID
   * @param macName
   *          the MAC algorithm name or OID
   * @param macEncodingParameter
   *          the MAC encoding parameter, may be null
   */
  public ECIESParameterSpec(KDFParameterSpec kdfParams, String symmetricCipherName, String macName,
      byte[] macEncodingParameter) {
    // The MAC is resolved before the cipher, so an unsupported MAC is reported first.
    applyMac(resolveMac(macName));
    applyCipher(resolveCipher(symmetricCipherName));
    this.kdfParams = kdfParams;
    // The array is copied so that later changes to the caller's array do not alter this spec.
    this.macEncodingParameter = (macEncodingParameter != null) ? macEncodingParameter.clone() : null;
  }

  /**
   * class constructor
   * 
   * @param kdfParams
   *          the KDF parameters
   * @param symmetricCipherName
   *          the symmetric cipher name or OID
   * @param macMD
   *          the MAC algorithm identifier
   * @param macEncodingParameter
   *          the MAC encoding parameter, may be null
   */
  public ECIESParameterSpec(KDFParameterSpec kdfParams, String symmetricCipherName, AlgorithmID macMD,
      byte[] macEncodingParameter) {
    // An AlgorithmID that matches no registered MAC is refused by applyMac.
    applyMac(findMac(macMD));
    applyCipher(resolveCipher(symmetricCipherName));
    this.kdfParams = kdfParams;
    this.macEncodingParameter = (macEncodingParameter != null) ? macEncodingParameter.clone() : null;
  }

  private static void registerMac(final String names, final String secgOid, final int keyLength) {
    registerMacAlgorithm(names, null, secgOid, null, keyLength);
  }

  private static void registerMacAlgorithm(final String names, final String oids, final String secgOid,
      final String compMD, final int keyLength) {
    MacAlgorithm macAlgorithm = new MacAlgorithm(oids, names, secgOid, compMD, keyLength);
    for (String name : macAlgorithm.names) {
      // A later registration that reuses an alias or OID replaces the earlier entry.
      macsByName.put(name, macAlgorithm);
    }
    if (oids != null && oids.length() > 0) {
      for (String oid : macAlgorithm.oids) {
        macsByOid.put(oid, macAlgorithm);
      }
    }
    // All HMAC variants register the shared SECG OID 1.3.132.1.22, so it cannot pick one algorithm
    // and is kept out of the SECG index, as is 1.3.132.1.23. HMACs are instead resolved from the
    // digest carried as that OID's parameter.
    if (!(secgOid.equals("1.3.132.1.22") || secgOid.equals("1.3.132.1.23"))) {
      macsBySecgOid.put(secgOid, macAlgorithm);
    }
  }

  private static MacAlgorithm findMac(String name) {
    if (name == null) {
      throw new NullPointerException("name is null!");
    }
    return macsByName.get(name);
  }

  private static MacAlgorithm findMacBySecgOid(final String secgOid) {
    if (secgOid == null) {
      throw new NullPointerException("SECG OID is null!");
    }
    return macsBySecgOid.get(secgOid);
  }

  private static MacAlgorithm findMac(AlgorithmID computationMD) {
    if (computationMD == null) {
      throw new NullPointerException("Algorithm ID is null!");
    }
    // For the shared HMAC OID, the parameter is the digest AlgorithmID. "HMAC/" plus its name must
    // match a registered alias, or null is returned.
    if (computationMD.getAlgorithm().getID().equals("1.3.132.1.22")) {
      try {
        AlgorithmID digestID = new AlgorithmID(computationMD.getParameter());
        return findMac("HMAC/" + digestID.getName());
      } catch (CodingException e) {
        throw new InvalidParameterException(e.getMessage());
      }
    } else {
      return macsBySecgOid.get(computationMD.getAlgorithm().getID());
    }
  }

  private static MacAlgorithm findMacByOid(final String oid) {
    if (oid == null) {
      throw new NullPointerException("OID is null!");
    }
    return macsByOid.get(oid);
  }

  private static void registerCipher(String names, String oid, String secgOid, int cipherKeyLength) {
    CipherAlgorithm cipherAlgorithm = new CipherAlgorithm(oid, names, secgOid, cipherKeyLength);
    for (String name : cipherAlgorithm.names) {
      cipherAlgorithmsByName.put(name, cipherAlgorithm);
    }
    if (cipherAlgorithm.oid != null && cipherAlgorithm.oid.length() > 0) {
      cipherAlgorithmsByOid.put(cipherAlgorithm.oid, cipherAlgorithm);
    }
    if (cipherAlgorithm.secgOid != null && cipherAlgorithm.secgOid.length() > 0) {
      cipherAlgorithmsBySecgOid.put(cipherAlgorithm.secgOid, cipherAlgorithm);
    }
  }

  private static CipherAlgorithm findCipherByName(String name) {
    if (name == null) {
      throw new NullPointerException("name is null!");
    }
    return cipherAlgorithmsByName.get(name);
  }

  private static CipherAlgorithm findCipherByOid(String oid) {
    if (oid == null) {
      throw new NullPointerException("oid is null!");
    }
    return cipherAlgorithmsByOid.get(oid);
  }

  private static CipherAlgorithm findCipherBySecgOid(String oid) {
    if (oid == null) {
      throw new NullPointerException("SECG OID is null!");
    }
    return cipherAlgorithmsBySecgOid.get(oid);
  }

  /**
   * A null or empty name selects DEFAULT_SYM_CIPHER. A registered alias is tried first, then a
   * standard OID. SECG OIDs are not accepted here.
   */
  private CipherAlgorithm resolveCipher(String name) {
    if (name == null || name.length() == 0) {
      name = DEFAULT_SYM_CIPHER;
    }
    CipherAlgorithm cipherAlgorithm = findCipherByName(name);
    if (cipherAlgorithm == null) {
      cipherAlgorithm = findCipherByOid(name);
    }
    if (cipherAlgorithm == null) {
      throw new InvalidParameterException("Unsupported symmetric cipher algorithm " + name + "!");
    }
    return cipherAlgorithm;
  }

  public ASN1Object toASN1Object() {
    SEQUENCE sequence = new SEQUENCE();
    if (kdfParams != null) {
      sequence.addComponent(new CON_SPEC(0, kdfParams.toASN1Object()));
    }
    if (symmetricCipherName != null && symmetricCipherName.length() > 0) {
      // symmetricCipherName always holds a canonical names[0] set by applyCipher, so the by-name
      // lookup finds it.
      sequence.addComponent(new CON_SPEC(1, new ObjectID(findCipherByName(symmetricCipherName).secgOid)));
    }
    if (macName != null && macName.length() > 0) {
      MacAlgorithm macAlg = findMac(macName);
      CON_SPEC component = null;
      // HMAC is encoded as an AlgorithmID of the shared SECG OID with the digest as parameter,
      // because the OID alone is ambiguous. decode relies on this SEQUENCE form to tell HMAC from
      // CMAC.
      if (macMD != null) {
        component = new CON_SPEC(2, new AlgorithmID(new ObjectID(macAlg.secgOid), macMD.toASN1Object())
            .toASN1Object());
      } else {
        component = new CON_SPEC(2, new ObjectID(macAlg.secgOid));
      }
      sequence.addComponent(component);
    }
    return sequence;
  }

  /**
   * get a MAC algorithm by its name or OID
   * 
   * @param macName
   *          the MAC algorithm name or OID, the default MAC if null or empty
   * @return the matching MAC algorithm
   */
  private MacAlgorithm resolveMac(String macName) {
    // A null or empty name selects DEFAULT_MAC. An alias is tried before a standard OID.
    if (macName == null || macName.length() == 0) {
      macName = DEFAULT_MAC;
    }
    MacAlgorithm matchingmacAlgorithm = findMac(macName);
    if (matchingmacAlgorithm == null) {
      matchingmacAlgorithm = findMacByOid(macName);
    }
    if (matchingmacAlgorithm == null) {
      throw new InvalidParameterException("Unsupported MAC algorithm " + macName + "!");
    }
    return matchingmacAlgorithm;
  }

  private void applyMac(MacAlgorithm mac) {
    if (mac != null) {
      // The first alias is the canonical name that every later lookup uses. For example,
      // DEFAULT_MAC "HMAC/SHA-1" resolves to a stored macName of "HMAC/SHA1".
      macName = mac.names[0];
      // Takes the number registered with the algorithm, for example 20 for HMAC/SHA1 and 32 for
      // CMAC/AES256.
      macLength = mac.keyLength;
      // Only HMAC registrations carry a digest name, so for CMAC macMD stays null and toASN1Object
      // writes a bare OID.
      if (mac.digestName != null && mac.digestName.length() > 0) {
        macMD = AlgorithmID.getAlgorithmID(mac.digestName);
      }
    } else {
      throw new InvalidParameterException("Unsupported MAC algorithm!");
    }
  }

  private void applyCipher(CipherAlgorithm cipherAlgorithm) {
    if (cipherAlgorithm != null) {
      symmetricCipherName = cipherAlgorithm.names[0];
      cipherKeyLength = cipherAlgorithm.keyLength;
    } else {
      throw new InvalidParameterException("Symmetric cipher parameter null");
    }
  }

  /**
   * create the algorithm parameter specification from the corresponding ASN1 object
   * 
   * @param object
   *          the ECIESParameters (ASN1 object)
   * @return the corresponding ECIESParameterSpec
   */
  public static ECIESParameterSpec decode(ASN1Object object) {
    return decode(object, null);
  }

  /**
   * create the algorithm parameter specification from the corresponding ASN1 object
   * 
   * @param object
   *          the ECIESParameters (ASN1 object)
   * @param macEncodingParameter
   *          the MAC encoding parameter, may be null
   * @return the corresponding ECIESParameterSpec
   */
  public static ECIESParameterSpec decode(ASN1Object object, byte[] macEncodingParameter) {
    if (object == null) {
      throw new NullPointerException("ASN1 parameters null!");
    }

    try {
      int numComponents = object.countComponents();
      // At most the three tagged fields (KDF, cipher, MAC) are allowed.
      if (numComponents > 3) {
        throw new InvalidParameterException("Invalid ECIES Parameters!");
      }
      X963KDFParameterSpec kdfSpec = null;
      ASN1Object cipherNumericalKeyID = null, macID = null;
      CON_SPEC component = null;
      SEQUENCE sequenceComponent = null;
      // tag 0: KDF parameters, tag 1: symmetric cipher, tag 2: MAC
      for (int component_i = 0; component_i < numComponents; component_i++) {
        component = (CON_SPEC) object.getComponentAt(component_i);
        // Each context-specific component is read as an implicitly tagged SEQUENCE. Only its first
        // element is used as the parameter.
        component.forceImplicitlyTagged(ASN.SEQUENCE);
        int tag = component.getAsnType().getTag();
        sequenceComponent = (SEQUENCE) component.getValue();
        ASN1Object parameter = sequenceComponent.getComponentAt(0);
        // Unknown tags are ignored. If a tag repeats, the last occurrence wins.
        switch (tag) {
          case 0: {
            kdfSpec = X963KDFParameterSpec.decode(parameter);
          }
            break;
          case 1: {
            cipherNumericalKeyID = parameter;
          }
            break;
          case 2: {
            macID = parameter;
          }
            break;
        }
      }
      // Although the ASN.1 marks them OPTIONAL, cipher and MAC are required here. The KDF may be
      // absent, in which case kdfSpec stays null.
      if (cipherNumericalKeyID == null || macID == null) {
        throw new InvalidParameterException("Invalid ECIES Parameters!");
      }
      // The cipher is looked up by its SECG OID, the form toASN1Object writes.
      CipherAlgorithm cipherAlgorithm = findCipherBySecgOid(cipherNumericalKeyID.getValue().toString());
      if (cipherAlgorithm == null) {
        throw new InvalidParameterException("Unsupported symmetric cipher algorithm!");
      }
      String cipherName = cipherAlgorithm.names[0];
      // A bare OID is looked up in the SECG index, which covers the CMACs. A SEQUENCE is an
      // AlgorithmID whose parameter names the HMAC digest.
      if (!macID.getAsnType().equals(ASN.SEQUENCE)) {
        MacAlgorithm mac = findMacBySecgOid(macID.getValue().toString());
        if (mac == null) {
          throw new InvalidParameterException("Unsupported MAC algorithm!");
        }
        String macAlgName = mac.names[0];
        return new ECIESParameterSpec(kdfSpec, cipherName, macAlgName, macEncodingParameter);
      } else {
        AlgorithmID macAlgID = new AlgorithmID(macID);
        return new ECIESParameterSpec(kdfSpec, cipherName, macAlgID, macEncodingParameter);
      }
    } catch (CodingException ce) {
      // Coding errors are rethrown with a generic message, so the original cause is not passed on.
      throw new InvalidParameterException("Invalid ECIES Parameters!");
    }
  }

  /**
   * get the symmetric cipher algorithm name
   * 
   * @return the symmetricCipherName
   */
  public String getSymmetricCipherName() {
    return this.symmetricCipherName;
  }

  /**
   * get the default symmetric cipher algorithm name
   * 
   * @return the default symmetric cipher name
   */
  public String getDefaultSymmetricCipherName() {
    return DEFAULT_SYM_CIPHER;
  }

  /**
   * return the message digest AlgorithmID used by the HMAC
   * 
   * @return the macMD, or null if the MAC algorithm has none
   */
  public AlgorithmID getMacMD() {
    return this.macMD;
  }

  /**
   * get the MAC algorithm
   * 
   * @return the macName
   */
  public String getMacName() {
    // Falls back to DEFAULT_MAC if no MAC was applied.
    if (macName == null) {
      return DEFAULT_MAC;
    }
    // All CMAC key sizes are reported as "CMAC/AES". The size is available from getMacLength and
    // getCipherKeyLength instead.
    if (macName.contains("CMAC/AES")) {
      return "CMAC/AES";
    } else {
      return macName;
    }
  }

  /**
   * get the default MAC algorithm
   * 
   * @return the default MAC name
   */
  public String getDefaultMacName() {
    return DEFAULT_MAC;
  }

  public AlgorithmID getDefaultKDFMessageDigest() {
    return DEFAULT_KDF_MD;
  }

  /**
   * return the MAC's output length in bytes
   * 
   * @return the macLength
   */
  public int getMacLength() {
    return this.macLength;
  }

  /**
   * get the keyDerivationParameters specifying the key derivation for the ECIES scheme
   * 
   * @return the kdfParams
   */
  public KDFParameterSpec getKDFParams() {
    return this.kdfParams;
  }

  public byte[] getMacEncodingParameter() {
    // A copy is returned so that callers cannot modify the stored parameter.
    return (this.macEncodingParameter != null) ? this.macEncodingParameter.clone() : null;
  }

  /**
   * the Symmetric Cipher key length
   * 
   * @return the cipherKeyLength
   */
  public int getCipherKeyLength() {
    return this.cipherKeyLength;
  }

  /**
   * the ECIES uses the Diffie-Hellman key agreement
   * 
   * @return ECDH as String
   */
  public String getKeyAgreementName() {
    return DEFAULT_KEY_AGREEMENT;
  }

  /**
   * get an Enumeration listing the implemented MAC algorithms names
   * 
   * @return an Enumeration of MAC Algorithm names
   */
  public static Enumeration<String> getMACNames() {
    // Lists every registered alias, so a single algorithm appears under several names.
    return ECIESParameterSpec.macsByName.keys();
  }

  /**
   * get an Enumeration listing the supported symmetric cipher algorithms
   * 
   * @return an Enumeration of Symmetric Cipher algorithm names
   */
  public static Enumeration<String> getSymmetricCipherNames() {
    return ECIESParameterSpec.cipherAlgorithmsByName.keys();
  }

  private static class CipherAlgorithm {
    final String[] names;
    final String oid;
    final String secgOid;
    final int keyLength;

    public CipherAlgorithm(String oid, String name, String secgOid, int keyLength) {
      // The pipe is escaped in pipePattern because an unescaped "|" in a regex would match the
      // empty string.
      this.names = ECIESParameterSpec.pipePattern.split(name);
      this.oid = oid;
      this.keyLength = keyLength;
      this.secgOid = secgOid;
    }
  }

  private static class MacAlgorithm {
    final String[] names;
    final String[] oids;
    final String secgOid;
    final int keyLength;
    final String digestName;

    public MacAlgorithm(String oid, String names, String secgOid, String digestName, int keyLength) {
      this.names = ECIESParameterSpec.pipePattern.split(names);
      // A null OID list becomes a single empty string. registerMacAlgorithm checks the raw string
      // so that this empty entry is never indexed.
      this.oids = (oid == null) ? new String[] { "" } : ECIESParameterSpec.pipePattern.split(oid);
      this.digestName = digestName;
      this.keyLength = keyLength;
      this.secgOid = secgOid;
    }
  }

}
