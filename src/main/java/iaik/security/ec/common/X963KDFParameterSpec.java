package iaik.security.ec.common;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;

import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.util.Arrays;

/**
 * This class represents the X9.63 KDF parameters as specified in
 * <pre>
 * KDF-X9-63-Params ::= SEQUENCE {
 *       message-digest               AlgorithmIdentifier (SHA1/SHA224/SHA256/SHA384/SHA512),
 *	     output-length                KeyLength (Integer),
 *	     shared-info                  SharedInfo (OCTEC STRING)
 * }
 *
 * SharedInfo ::= OCTEC STRING
 * </pre>
 */
public final class X963KDFParameterSpec implements KDFParameterSpec {
	// immutable
	private final AlgorithmID algorithmId;

	// cache for the actual message digest instance computed from algorithmId
	private final MessageDigest messageDigest;

	/**
	 * Requested output length in bits. The KDF divides it by 8 and drops the remainder. 0 means no
	 * length was given, and the KDF then refuses to derive unless a length is passed per call.
	 */
	private final int keyLength;

	/**
	 * Fixed per digest family: 61 for SHA-1/SHA-224/SHA-256 and 125 for SHA-384/SHA-512. It is
	 * only exposed through getMaxHashBitLength.
	 */
	private final int maxHashBitLength;

	// immutable byte[], is cloned on getter
	private final byte[] sharedInformation;

	/** Object ID of X9.63-SHA2-KDF. */
	public static final ObjectID OID = new ObjectID("1.3.132.1.17.0");

	/**
	 * Create a new X963ECDH parameter spec with the given message digest algorithm and no shared information.
	 * 
	 * @param algorithmID
	 *            The object identifier of the hash algorithm.
	 * 
	 * @throws java.security.InvalidParameterException
	 *             If the algorithmID value is invalid or not a message digest algorithm.
	 * @throws NullPointerException
	 *             If algorithmID is <code>null</code>.
	 * @throws ProviderException
	 *             If the message digest algorithm is not available on this system.
	 */
	public X963KDFParameterSpec(final AlgorithmID algorithmID) {
		// keyLength 0 and no shared information, so a key length must be supplied when the key is
		// generated.
		this(algorithmID, 0, (byte[]) null);
	}

	/**
	 * Create a new X963ECDH parameter spec with the given message digest algorithm and shared information.
	 * 
	 * @param algorithmID
	 *            The object identifier of the hash algorithm.
	 * 
	 * @param sharedInformation
	 *            Optional, can be <code>null</code> if no shared information is used.
	 * 
	 * @throws InvalidParameterException
	 *             If the algorithmID value is invalid or not a message digest algorithm.
	 * @throws NullPointerException
	 *             If algorithmID is <code>null</code>.
	 * @throws ProviderException
	 *             If the message digest algorithm is not available on this system.
	 */
	public X963KDFParameterSpec(final AlgorithmID algorithmID, final byte[] sharedInformation) {
		this(algorithmID, 0, sharedInformation);
	}

	/**
	 * Create a new X963ECDH parameter spec with the given message digest algorithm and output key length.
	 * 
	 * @param algorithmID
	 *            The object identifier of the hash algorithm.
	 * 
	 * @throws java.security.InvalidParameterException
	 *             If the algorithmID value is invalid or not a message digest algorithm.
	 * @throws NullPointerException
	 *             If algorithmID is <code>null</code>.
	 * @throws ProviderException
	 *             If the message digest algorithm is not available on this system.
	 */
	public X963KDFParameterSpec(final AlgorithmID algorithmID, final int keyLength) {
		this(algorithmID, keyLength, (byte[]) null);
	}

	/**
	 * Create X963KDF parameter object for the given message digest algorithm, output key length and optional shared
	 * info value.
	 * 
	 * @param algorithmID
	 *            the hash algorithm
	 * 
	 * @param keyLength
	 *            the expected key length.
	 * 
	 * @param sharedInformation
	 *            optional shared information, may be null.
	 * 
	 * @throws InvalidParameterException
	 *             if keyLength is negative or AlgorithmID is not on of SHA-1/SHA-224/SHA-256/SHA-384/SHA-512.
	 * @throws NullPointerException
	 *             if algorithmID is <code>null</code>.
	 */
	public X963KDFParameterSpec(final AlgorithmID algorithmID, final int keyLength, final byte[] sharedInformation) {
		super();

		// Checked first so the equals calls below never run on null.
		if (algorithmID == null)
			throw new NullPointerException();

		if (keyLength < 0) {
			throw new InvalidParameterException("keyLength must not be negative!");
		}

		// Both AlgorithmID.sha and sha1 are accepted as SHA-1. Any other digest is rejected here,
		// before a digest instance is looked up.
		if (algorithmID.equals(AlgorithmID.sha) || algorithmID.equals(AlgorithmID.sha1)
				|| algorithmID.equals(AlgorithmID.sha224) || algorithmID.equals(AlgorithmID.sha256)) {
			this.maxHashBitLength = 61;
		} else if (algorithmID.equals(AlgorithmID.sha384) || algorithmID.equals(AlgorithmID.sha512)) {
			this.maxHashBitLength = 125;
		} else {
			throw new InvalidParameterException(
					"md must be one of SHA-1/SHA-224/SHA-256/SHA-384/SHA-512!");
		}

		try {
			// One instance is created here and kept. getMessageDigest hands out this same object,
			// so every KDF using this spec hashes with it.
			this.messageDigest = algorithmID.getMessageDigestInstance();
		} catch (NoSuchAlgorithmException e) {
			// The checked NoSuchAlgorithmException becomes an unchecked ProviderException, so the
			// constructors declare no checked exceptions.
			throw new java.security.ProviderException(
					"Either md is not a message digest id or the IAIK-JCE provider is unavailable!");
		}

		this.algorithmId = algorithmID;
		this.keyLength = keyLength;
		// Copied so that later changes to the caller's array cannot alter this spec, its equals or
		// its hashCode.
		this.sharedInformation = (sharedInformation != null) ? sharedInformation.clone() : null;
	}

	/**
	 * Create X963KDF parameter with the given message digest algorithm, shared information and output key length.
	 * 
	 * @param algorithmID
	 *            the object identifier of the hash algorithm
	 * 
	 * @param keyLength
	 *            the expected key length.
	 * 
	 * @param sharedInfo
	 *            shared info.
	 * 
	 * @throws InvalidParameterException
	 *             if keyLength is negative or AlgorithmID is not on of SHA-1/SHA-224/SHA-256/SHA-384/SHA-512.
	 * @throws NullPointerException
	 *             if algorithmID is <code>null</code>.
	 */
	public X963KDFParameterSpec(final AlgorithmID algorithmID, final int keyLength, final X963ASN1SharedInfo sharedInfo) {
		// sharedInfo must not be null. It is DER-encoded once here and stored as plain bytes, so
		// equality compares the encodings.
		this(algorithmID, keyLength, DerCoder.encode(sharedInfo.toASN1Object()));
	}

	/**
	 * Get the message digest.
	 * 
	 * @return the message digest instance used internally.
	 */
	public MessageDigest getMessageDigest() {
		return this.messageDigest;
	}

	/**
	 * Get the output key length.
	 * 
	 * @return the output key length.
	 */
	public int getKeyLength() {
		return this.keyLength;
	}

	/**
	 * Get the shared information.
	 * 
	 * @return a copy of the shared information, or <code>null</code> if none is used.
	 */
	public byte[] getSharedInformation() {
		return (this.sharedInformation != null) ? this.sharedInformation.clone() : null;
	}

	/**
	 * Get the maximum key length (in bits) the KDF can derive specified by the used hash algorithm.
	 * 
	 * @return the maximum key length (in bits) the KDF can derive specified by the used hash algorithm.
	 */
	public int getMaxHashBitLength() {
		return this.maxHashBitLength;
	}

	/**
	 * @param obj
	 *            The object to compare this object with.
	 * 
	 * @return Whether the given object is equal to this X963KDF parameter spec object.
	 */
	@Override
	public boolean equals(final Object obj) {
		boolean eq = false;

		// The digest instance and maxHashBitLength are left out because both follow from
		// algorithmId.
		if ((obj != null) && (obj instanceof X963KDFParameterSpec)) {
			final X963KDFParameterSpec oKdfp = (X963KDFParameterSpec) obj;
			eq = (this.keyLength == oKdfp.keyLength);

			if (eq) {
				eq = (this.algorithmId != null) ? this.algorithmId.equals(oKdfp.algorithmId) : oKdfp.algorithmId == null;
			}

			if (eq) {
				eq = Arrays.equals(this.sharedInformation, oKdfp.sharedInformation);
			}
		}

		return eq;
	}

	/** Returns the hash code of this X963KDF parameter spec object. */
	@Override
	public int hashCode() {
		// Uses the same three fields as equals. For example, keyLength 128 adds 128, and the
		// shifted hashes of the other fields overlap in the upper bits.
		return (Arrays.hashCode(this.sharedInformation) << 16) + (this.algorithmId.hashCode() << 8) + this.keyLength;
	}

	/**
	 * Encode the KDF parameters as an algorithm identifier with the X9.63 KDF OID and the message digest algorithm
	 * identifier as parameter. Key length and shared information are not encoded.
	 * 
	 * @return the parameters as ASN.1 object.
	 */
	public ASN1Object toASN1Object() {
		// Only the KDF OID and the digest identifier are written. decode therefore yields
		// keyLength 0 and no shared information, so a decoded spec equals the original only when
		// those were 0 and null.
		final AlgorithmID kdf = new AlgorithmID(OID, this.algorithmId.toASN1Object());
		return kdf.toASN1Object();
	}

	/**
	 * Create X963 KDF parameter spec from encoded parameters, consisting of the X9.63 KDF OID followed by the message
	 * digest algorithm identifier.
	 * 
	 * @param parameters
	 *            the encoded parameters.
	 * 
	 * @return the X9.63 KDF parameter spec representation.
	 * 
	 * @throws NullPointerException
	 *             if parameters is null.
	 * @throws InvalidParameterException
	 *             if the encoded parameter are corrupted.
	 */
	public static X963KDFParameterSpec decode(final ASN1Object parameters) {
		if (parameters == null)
			throw new NullPointerException("parameters is null!");

		try {
			if (parameters.countComponents() < 2)
				throw new InvalidParameterException("Invalid X963KDF Parameters!");

			// Component 0 must be the X9.63 KDF OID, and component 1 the digest
			// AlgorithmIdentifier SEQUENCE.
			if (!((ObjectID) parameters.getComponentAt(0)).equals(OID))
				throw new InvalidParameterException("No X963KDF Parameters: wrong OID!");

			final SEQUENCE oid = (SEQUENCE) parameters.getComponentAt(1);
			final AlgorithmID algId = new AlgorithmID(oid);

			return new X963KDFParameterSpec(algId);
		} catch (CodingException e) {
			// Coding errors surface as InvalidParameterException with no cause attached.
			throw new InvalidParameterException("Invalid X963KDF Parameters!");
		}
	}
}
