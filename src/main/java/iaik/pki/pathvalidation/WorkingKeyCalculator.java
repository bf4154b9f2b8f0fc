/*
 * Completes DSA public keys that lack domain parameters, so that a chain's working key can verify
 * signatures. For a trust anchor, the parameters come from the configuration: first as a parameter
 * spec, then from the key of a parameter certificate. For each later certificate, they come from
 * the previous working key. Both paths end in withParams, which rebuilds the key from its own Y
 * value and the inherited P, Q and G; keys that already carry parameters, or are not DSA, pass
 * through unchanged.
 */
package iaik.pki.pathvalidation;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.utils.Constants;
import iaik.x509.X509Certificate;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAParameterSpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * Calculates the working public key (RFC 5280, 6.1.4 (f)): a DSA key without parameters inherits them.
 */
class WorkingKeyCalculator {

	private static Log log = LogFactory.getLog(Constants.MODULE_NAME);

	/**
	 * Returns the working key of a trust anchor; missing DSA parameters come from the configuration.
	 */
	static PublicKey calculate(X509Certificate anchor, ValidationConfiguration config, TransactionId id)
			throws ValidationException {
		PublicKey key = anchor.getPublicKey();
		if (!lacksParams(key)) {
			return key;
		}
		AlgorithmParameterSpec spec = config.getPublicKeyParamsAsSpec(anchor);
		// A spec of any other type, or null, falls through to the certificate lookup.
		if (spec instanceof DSAParameterSpec) {
			return withParams(key, (DSAParameterSpec) spec, id);
		}
		java.security.cert.X509Certificate paramsCert = config.getPublicKeyParamsAsCert(anchor);
		if ((paramsCert != null) && (paramsCert.getPublicKey() instanceof DSAPublicKey)) {
			return withParams(key, ((DSAPublicKey) paramsCert.getPublicKey()).getParams(), id);
		}
		// Neither source gave parameters, so the anchor key is returned still without them.
		return key;
	}

	/**
	 * Returns the working key for a certificate key; missing DSA parameters come from the previous key.
	 */
	static PublicKey calculate(PublicKey key, PublicKey previous, TransactionId id) throws ValidationException {
		// If previous is null or not a DSA key, the key is returned as it is.
		if (lacksParams(key) && (previous instanceof DSAPublicKey)) {
			return withParams(key, ((DSAPublicKey) previous).getParams(), id);
		}
		return key;
	}

	private static boolean lacksParams(PublicKey key) {
		return (key instanceof DSAPublicKey) && (((DSAPublicKey) key).getParams() == null);
	}

	private static PublicKey withParams(PublicKey key, DSAParams params, TransactionId id)
			throws ValidationException {
		// Reached when the source key itself had no parameters; the key then stays incomplete.
		if (params == null) {
			return key;
		}
		log.debug(id, "Completing the DSA key with inherited parameters.", null);
		try {
			return KeyFactory.getInstance("DSA").generatePublic(
					new DSAPublicKeySpec(((DSAPublicKey) key).getY(), params.getP(), params.getQ(), params.getG()));
		}
		catch (GeneralSecurityException e) {
			throw new ValidationException("Cannot build the working key.", e,
					WorkingKeyCalculator.class.getName() + ":1");
		}
	}
}
