package iaik.pki.pathvalidation;

import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;

/**
 * The configuration of a validator.
 */
public interface ValidationConfiguration {

	/**
	 * Returns the chaining mode (one of {@link ChainingModes#ALL}) for chains under the given trust anchor.
	 */
	String getChainingMode(X509Certificate signerCert);

	/**
	 * Returns the parameters of the public key of the given trust anchor, or null.
	 */
	AlgorithmParameterSpec getPublicKeyParamsAsSpec(X509Certificate signerCert);

	/**
	 * Returns a certificate whose public key holds the parameters of the given trust anchor's key, or null.
	 */
	X509Certificate getPublicKeyParamsAsCert(X509Certificate signerCert);

	/**
	 * Tells whether the revocation information is kept in the validation result.
	 */
	boolean getKeepRevocationInfo();
}
