package iaik.security.ec.common;

import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

/**
 * The X9.63 SharedInfo:
 * <pre>
 * SharedInfo ::= SEQUENCE {
 *       keyInfo         AlgorithmIdentifier,
 *       entityUInfo [0] EXPLICIT OCTET STRING OPTIONAL,
 *       suppPubInfo [2] EXPLICIT OCTET STRING
 * }
 * </pre>
 */
public final class X963ASN1SharedInfo {

	private final AlgorithmID keyInfo;

	// may be null
	private final byte[] entityUInfo;

	private final byte[] suppPubInfo;

	/**
	 * Create the shared info.
	 * 
	 * @param keyInfo
	 *            the algorithm the derived key is for.
	 * 
	 * @param entityUInfo
	 *            the optional information on the initiator, may be <code>null</code>.
	 * 
	 * @param suppPubInfo
	 *            the supplementary public information, e.g. the key length.
	 */
	public X963ASN1SharedInfo(final AlgorithmID keyInfo, final byte[] entityUInfo, final byte[] suppPubInfo) {
		this.keyInfo = keyInfo;
		this.entityUInfo = (entityUInfo != null) ? entityUInfo.clone() : null;
		this.suppPubInfo = suppPubInfo.clone();
	}

	/**
	 * Encode the shared info.
	 * 
	 * @return the shared info as ASN.1 object.
	 */
	public ASN1Object toASN1Object() {
		final SEQUENCE seq = new SEQUENCE();
		seq.addComponent(this.keyInfo.toASN1Object());
		if (this.entityUInfo != null) {
			seq.addComponent(new CON_SPEC(0, new OCTET_STRING(this.entityUInfo)));
		}
		seq.addComponent(new CON_SPEC(2, new OCTET_STRING(this.suppPubInfo)));
		return seq;
	}
}
