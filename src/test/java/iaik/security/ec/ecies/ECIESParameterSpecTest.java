/*
 * Tests ECIESParameterSpec. The no-argument spec must carry the stated cipher and MAC defaults.
 * Cipher and MAC can be chosen by alias or by OID string, with the key and MAC lengths derived
 * from them, while unknown names and identifiers must be refused. An HMAC setup and a CMAC setup
 * must survive a round trip through toASN1Object and decode. Names come back normalized:
 * "HMAC/SHA-384" decodes as "HmacSHA384" and "CMAC/AES256" as "CMAC/AES".
 */
package iaik.security.ec.ecies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.ec.common.X963KDFParameterSpec;

import java.security.InvalidParameterException;

import org.junit.jupiter.api.Test;

class ECIESParameterSpecTest {

  @Test
  void defaults() {
    final ECIESParameterSpec spec = new ECIESParameterSpec();
    assertEquals("AES128/CBC/PKCS5Padding", spec.getSymmetricCipherName());
    assertEquals(16, spec.getCipherKeyLength());
    assertEquals("HMAC/SHA1", spec.getMacName());
    assertEquals(20, spec.getMacLength());
    assertEquals(AlgorithmID.sha1, spec.getMacMD());
  }

  @Test
  void choosesByAliasAndOid() {
    // Null KDF parameters are accepted, and the HMAC alias also fixes the MAC digest, here
    // SHA-256.
    final ECIESParameterSpec byAlias = new ECIESParameterSpec(null, "AES256/CTR/NoPadding", "HmacSHA256");
    assertEquals("AES256/CTR/NoPadding", byAlias.getSymmetricCipherName());
    assertEquals("HmacSHA256", byAlias.getMacName());
    assertEquals(AlgorithmID.sha256, byAlias.getMacMD());

    // OID strings resolve to algorithms. The cipher OID must give DESede with a 24-byte key, and
    // the MAC OID a 48-byte MAC.
    final ECIESParameterSpec byOid = new ECIESParameterSpec(null, "1.2.840.113549.3.7", "1.2.840.113549.2.10");
    assertEquals("DESede/CBC/PKCS5Padding", byOid.getSymmetricCipherName());
    assertEquals(24, byOid.getCipherKeyLength());
    assertEquals(48, byOid.getMacLength());

    // Each of these is refused by the constructor: the name "RC4" with a null MAC name,
    // "HMAC/MD5", and an AlgorithmID built from 1.3.132.1.23.
    assertThrows(InvalidParameterException.class, () -> new ECIESParameterSpec(null, "RC4", (String) null));
    assertThrows(InvalidParameterException.class, () -> new ECIESParameterSpec(null, null, "HMAC/MD5"));
    assertThrows(InvalidParameterException.class,
        () -> new ECIESParameterSpec(null, null, new AlgorithmID(new ObjectID("1.3.132.1.23"), null)));
  }

  @Test
  void roundTripsHmacAndCmac() {
    final X963KDFParameterSpec kdf = new X963KDFParameterSpec(AlgorithmID.sha512);
    final ECIESParameterSpec hmac = new ECIESParameterSpec(kdf, "AES192/CBC/PKCS5Padding", "HMAC/SHA-384");
    final ECIESParameterSpec hmacBack = ECIESParameterSpec.decode(hmac.toASN1Object());
    assertEquals("AES192/CBC/PKCS5Padding", hmacBack.getSymmetricCipherName());
    assertEquals("HmacSHA384", hmacBack.getMacName());
    assertEquals(48, hmacBack.getMacLength());
    assertEquals(kdf, hmacBack.getKDFParams());

    // CMAC has no digest, so getMacMD is null. The 32-byte MAC length must survive decoding even
    // though the decoded name drops the 256, and null KDF parameters stay null.
    final ECIESParameterSpec cmac = new ECIESParameterSpec(null, "XOR", "CMAC/AES256");
    final ECIESParameterSpec cmacBack = ECIESParameterSpec.decode(cmac.toASN1Object());
    assertEquals("XOR", cmacBack.getSymmetricCipherName());
    assertEquals("CMAC/AES", cmacBack.getMacName());
    assertEquals(32, cmacBack.getMacLength());
    assertNull(cmacBack.getMacMD());
    assertNull(cmacBack.getKDFParams());
  }
}
