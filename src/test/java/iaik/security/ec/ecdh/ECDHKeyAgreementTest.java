/*
 * Tests the ECDH KeyAgreement of the ECCelerate provider. Its raw shared secrets must equal those
 * of the JDK's SunEC provider on three prime curves. On a binary curve built from BouncyCastle's
 * parameters, both sides must agree, and the secret must be BouncyCastle's encoded x coordinate of
 * the common point. An X9.63 KDF set through ECDHParameterSpec must yield the hashed key. Wrong
 * call orders and unusable keys must raise the JCA exceptions. Each agreement runs init, then
 * doPhase with the last-phase flag, then generateSecret.
 */
package iaik.security.ec.ecdh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iaik.asn1.structures.AlgorithmID;
import iaik.security.ec.common.ECParameterSpec;
import iaik.security.ec.common.ECPrivateKey;
import iaik.security.ec.common.ECPublicKey;
import iaik.security.ec.common.X963KDFParameterSpec;
import iaik.security.ec.provider.ECCelerate;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.ECFieldF2m;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.ShortBufferException;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.math.ec.ECCurve;
import org.junit.jupiter.api.Test;

class ECDHKeyAgreementTest {

  /**
   * The provider instance is passed straight to getInstance, so it need not be registered with
   * Security.
   */
  private static final ECCelerate PROVIDER = new ECCelerate();

  private static KeyPair sunKeyPair(final String curve) throws Exception {
    final KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", "SunEC");
    kpg.initialize(new ECGenParameterSpec(curve));
    return kpg.generateKeyPair();
  }

  private static byte[] sunSecret(final KeyPair a, final KeyPair b) throws Exception {
    final KeyAgreement ka = KeyAgreement.getInstance("ECDH", "SunEC");
    ka.init(a.getPrivate());
    ka.doPhase(b.getPublic(), true);
    return ka.generateSecret();
  }

  /**
   * Returns a fresh KeyAgreement on each call, so tests share no state through one object.
   */
  private static KeyAgreement agreement() throws Exception {
    return KeyAgreement.getInstance("ECDH", PROVIDER);
  }

  @Test
  void agreesWithSunEC() throws Exception {
    for (final String curve : new String[] { "secp256r1", "secp384r1", "secp521r1" }) {
      final KeyPair a = sunKeyPair(curve);
      final KeyPair b = sunKeyPair(curve);
      final KeyAgreement ka = agreement();
      ka.init(a.getPrivate());
      ka.doPhase(b.getPublic(), true);
      final byte[] secret = ka.generateSecret();
      assertArrayEquals(sunSecret(a, b), secret, curve);
      // The secp521r1 secret is 66 bytes, which is 521 bits rounded up to whole bytes.
      if (curve.equals("secp521r1")) {
        assertEquals(66, secret.length);
      }
    }
  }

  @Test
  void binaryCurve() throws Exception {
    final X9ECParameters bc = ECNamedCurveTable.getByName("sect163k1");
    final ECCurve.F2m c = (ECCurve.F2m) bc.getCurve();
    // The JDK field takes the middle exponents of the reduction polynomial highest first, so
    // BouncyCastle's k3, k2, k1 are passed in that order.
    final EllipticCurve jdkCurve = new EllipticCurve(new ECFieldF2m(163, new int[] { c.getK3(), c.getK2(), c.getK1() }),
        c.getA().toBigInteger(), c.getB().toBigInteger());
    final org.bouncycastle.math.ec.ECPoint g = bc.getG().normalize();
    final ECParameterSpec spec = ECParameterSpec.getParameterSpec(new java.security.spec.ECParameterSpec(jdkCurve,
        new ECPoint(g.getAffineXCoord().toBigInteger(), g.getAffineYCoord().toBigInteger()), bc.getN(),
        bc.getH().intValueExact()));
    // Fixed private scalars keep both sides and the BouncyCastle reference reproducible.
    final BigInteger s1 = new BigInteger("123456789123456789123456789");
    final BigInteger s2 = new BigInteger("987654321987654321987654321");
    final ECPublicKey w1 = new ECPublicKey(spec, spec.getCurve().multiplyPoint(spec.getGenerator(), s1));
    final ECPublicKey w2 = new ECPublicKey(spec, spec.getCurve().multiplyPoint(spec.getGenerator(), s2));

    final KeyAgreement ka1 = agreement();
    ka1.init(new ECPrivateKey(spec, s1));
    ka1.doPhase(w2, true);
    final KeyAgreement ka2 = agreement();
    ka2.init(new ECPrivateKey(spec, s2));
    ka2.doPhase(w1, true);
    final byte[] secret = ka1.generateSecret();
    assertArrayEquals(secret, ka2.generateSecret());
    // Reference value: BouncyCastle multiplies its own generator by s1*s2 and encodes the affine
    // x. On this 163-bit field that is 21 bytes, 163 bits rounded up.
    final byte[] x = g.multiply(s1.multiply(s2)).normalize().getAffineXCoord().getEncoded();
    assertArrayEquals(x, secret);
    assertEquals(21, secret.length);
  }

  @Test
  void derivesKeyWithX963Kdf() throws Exception {
    final KeyPair a = sunKeyPair("secp256r1");
    final KeyPair b = sunKeyPair("secp256r1");
    final byte[] raw = sunSecret(a, b);
    final ECParameterSpec spec = ECParameterSpec.getParameterSpec(((java.security.interfaces.ECKey) a.getPrivate()).getParams());

    final KeyAgreement ka = agreement();
    // The KDF is asked for 192 bits, that is 24 bytes, the length of the DESede key requested
    // below.
    ka.init(a.getPrivate(), new ECDHParameterSpec(spec, new X963KDFParameterSpec(AlgorithmID.sha256, 192)));
    ka.doPhase(b.getPublic(), true);
    final byte[] key = ka.generateSecret("DESede").getEncoded();

    final MessageDigest md = MessageDigest.getInstance("SHA-256");
    md.update(raw);
    // Expected key: SHA-256 over the raw secret and counter 1, with no shared info, cut to 24
    // bytes.
    final byte[] expected = Arrays.copyOf(md.digest(new byte[] { 0, 0, 0, 1 }), 24);
    for (int i = 0; i < expected.length; i++) {
      // DES keys carry odd parity in the lowest bit
      expected[i] = (byte) ((expected[i] & 0xFE) | ((Integer.bitCount(expected[i] & 0xFE) + 1) & 1));
    }
    assertArrayEquals(expected, key);

    // A new init without parameters drops the KDF, so the agreement yields the raw 32-byte secret
    // again.
    ka.init(a.getPrivate());
    ka.doPhase(b.getPublic(), true);
    final byte[] out = new byte[40];
    // Offset 10 leaves 30 of the 40 bytes, fewer than the 32-byte secret. The failed call still
    // allows the next one, where offset 8 leaves exactly 32.
    assertThrows(ShortBufferException.class, () -> ka.generateSecret(out, 10));
    assertEquals(32, ka.generateSecret(out, 8));
    assertArrayEquals(raw, Arrays.copyOfRange(out, 8, 40));
  }

  @Test
  void errorPaths() throws Exception {
    final KeyPair a = sunKeyPair("secp256r1");
    final KeyPair b = sunKeyPair("secp256r1");
    final KeyAgreement ka = agreement();
    // doPhase before init is refused, and so is generateSecret after init but before doPhase.
    assertThrows(IllegalStateException.class, () -> ka.doPhase(b.getPublic(), true));
    ka.init(a.getPrivate());
    assertThrows(IllegalStateException.class, () -> ka.generateSecret());
    // A public key on another curve is refused with InvalidKeyException, and so is a private key
    // given where the public key belongs.
    assertThrows(InvalidKeyException.class, () -> ka.doPhase(sunKeyPair("secp384r1").getPublic(), true));
    assertThrows(InvalidKeyException.class, () -> ka.doPhase(a.getPrivate(), true));
    final KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
    rsa.initialize(1024);
    assertThrows(InvalidKeyException.class, () -> agreement().init(rsa.generateKeyPair().getPrivate()));
    ka.doPhase(b.getPublic(), true);
    // Once a secret has been produced, a second generateSecret without a new doPhase throws.
    ka.generateSecret();
    assertThrows(IllegalStateException.class, () -> ka.generateSecret());

    // a rejected private key leaves the agreement uninitialized, with or without parameters
    final ECParameterSpec spec = ECParameterSpec.getParameterSpec(((java.security.interfaces.ECKey) a.getPrivate()).getParams());
    ka.init(a.getPrivate());
    // A private value of zero is refused.
    assertThrows(InvalidKeyException.class, () -> ka.init(new ECPrivateKey(spec, BigInteger.ZERO)));
    assertThrows(IllegalStateException.class, () -> ka.doPhase(b.getPublic(), true));
    ka.init(a.getPrivate());
    // The group order itself is refused too, here with the parameter spec passed explicitly.
    assertThrows(InvalidKeyException.class, () -> ka.init(new ECPrivateKey(spec, spec.getOrder()), spec));
    assertThrows(IllegalStateException.class, () -> ka.doPhase(b.getPublic(), true));
  }
}
