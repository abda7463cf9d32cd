package iaik.security.ec.common;

import iaik.asn1.ASN1Object;

import java.security.spec.AlgorithmParameterSpec;

/**
 * The parameters of a key derivation function.
 */
public interface KDFParameterSpec extends AlgorithmParameterSpec {

	/**
	 * Encode the parameters.
	 * 
	 * @return the parameters as ASN.1 object.
	 */
	ASN1Object toASN1Object();
}
