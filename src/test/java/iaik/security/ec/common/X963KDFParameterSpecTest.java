/*
 * Checks X963KDFParameterSpec against encodings built independently with BouncyCastle. The spec's
 * ASN.1 form must match a DER AlgorithmIdentifier byte for byte and decode back to an equal spec.
 * Decoding must reject a sequence with another OID or with no digest component, and the
 * constructor must reject the md5 digest. Shared information given as an X963ASN1SharedInfo must
 * come back from the spec as its DER encoding.
 */
package iaik.security.ec.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.security.InvalidParameterException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.jupiter.api.Test;

class X963KDFParameterSpecTest {

	private static final ASN1ObjectIdentifier SHA256 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1");

	@Test
	void encodesAndDecodes() throws Exception {
		final X963KDFParameterSpec spec = new X963KDFParameterSpec(AlgorithmID.sha256);
		// The expected bytes put the digest's AlgorithmIdentifier in the parameters of an outer
		// AlgorithmIdentifier. So the spec's encoding is an OID followed by a nested digest
		// identifier.
		final byte[] expected = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.132.1.17.0"),
				new AlgorithmIdentifier(SHA256)).getEncoded(ASN1Encoding.DER);
		assertArrayEquals(expected, DerCoder.encode(spec.toASN1Object()));
		assertEquals(spec, X963KDFParameterSpec.decode(spec.toASN1Object()));
	}

	@Test
	void refusesWrongOidAndUnsupportedDigest() {
		final SEQUENCE wrongOid = new SEQUENCE();
		wrongOid.addComponent(new ObjectID("1.3.132.1.17.1"));
		wrongOid.addComponent(AlgorithmID.sha256.toASN1Object());
		assertThrows(InvalidParameterException.class, () -> X963KDFParameterSpec.decode(wrongOid));

		// Only the OID, without the digest identifier that must follow it.
		final SEQUENCE noDigest = new SEQUENCE();
		noDigest.addComponent(new ObjectID("1.3.132.1.17.0"));
		assertThrows(InvalidParameterException.class, () -> X963KDFParameterSpec.decode(noDigest));

		final AlgorithmID md5 = new AlgorithmID(new ObjectID("1.2.840.113549.2.5"), null);
		assertThrows(InvalidParameterException.class, () -> new X963KDFParameterSpec(md5, 128));
	}

	@Test
	void storesSharedInfoDer() throws Exception {
		final X963ASN1SharedInfo info = new X963ASN1SharedInfo(AlgorithmID.sha1, new byte[] { 7 }, new byte[] { 0, 0, 0, (byte) 128 });
		// Expected shared info is a sequence of the digest identifier, the first byte array under
		// explicit tag 0 and the second under explicit tag 2. The four bytes 0, 0, 0, 128 read
		// big-endian are 128, the same number as the key length handed to the spec.
		final byte[] expected = new DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
				new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26")),
				new DERTaggedObject(true, 0, new DEROctetString(new byte[] { 7 })),
				new DERTaggedObject(true, 2, new DEROctetString(new byte[] { 0, 0, 0, (byte) 128 })) })
				.getEncoded(ASN1Encoding.DER);
		assertArrayEquals(expected, new X963KDFParameterSpec(AlgorithmID.sha256, 128, info).getSharedInformation());
	}
}
