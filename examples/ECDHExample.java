/*
 * Generates two secp256r1 key pairs, then lets each side run ECDH with its own private key and the
 * other side's public key through an ECCelerate provider object, and prints both secrets in hex
 * with whether they are equal. The provider is only passed to KeyAgreement.getInstance and never
 * installed, so the "EC" key pair generator comes from the default installed providers.
 */
import iaik.security.ec.provider.ECCelerate;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.KeyAgreement;

/**
 * Two parties agree on a secret by ECDH on secp256r1, through the provider of this library.
 */
public final class ECDHExample {

  private ECDHExample() {
  }

  private static byte[] agree(final Provider provider, final KeyPair own, final KeyPair peer) throws Exception {
    final KeyAgreement ka = KeyAgreement.getInstance("ECDH", provider);
    ka.init(own.getPrivate());
    // The single doPhase is flagged as the last phase because two-party ECDH has only one, and
    // generateSecret is only allowed after it.
    ka.doPhase(peer.getPublic(), true);
    return ka.generateSecret();
  }

  public static void main(final String[] args) throws Exception {
    final Provider provider = new ECCelerate();
    final KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
    kpg.initialize(new ECGenParameterSpec("secp256r1"));
    final KeyPair alice = kpg.generateKeyPair();
    final KeyPair bob = kpg.generateKeyPair();

    final byte[] aliceSecret = agree(provider, alice, bob);
    final byte[] bobSecret = agree(provider, bob, alice);
    System.out.println("Alice's secret: " + HexFormat.of().formatHex(aliceSecret));
    System.out.println("Bob's secret:   " + HexFormat.of().formatHex(bobSecret));
    System.out.println("The secrets match: " + Arrays.equals(aliceSecret, bobSecret));
  }
}
