package iaik.pki.pathvalidation;

import iaik.pki.revocation.RevocationStatus;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509Certificate;

import java.security.PublicKey;
import java.util.List;

/**
 * The result of a chain validation.
 */
public interface ValidationResult {

	/**
	 * Returns "VALID" or "INVALID".
	 */
	String getStatus();

	/**
	 * Returns the working public key (the end entity's key of a valid chain), or null.
	 */
	PublicKey getWorkingKey();

	/**
	 * Returns the valid policy tree of a valid chain, or null.
	 */
	PolicyNode getPolicyTree();

	/**
	 * Returns the chaining mode used.
	 */
	String getChainingMode();

	/**
	 * Returns the certificates of the chain, end entity first.
	 */
	List<X509Certificate> getCertificates();

	/**
	 * Returns the reasons why the chain is invalid (e.g. "CHAINING", "REVOCATION", "EXTENSIONS").
	 */
	List<String> getReasons();

	/**
	 * Returns the chain index of the certificate that failed, or -1.
	 */
	int getFailedCertificateIndex();

	/**
	 * Returns the revocation information gathered during the validation.
	 */
	List<RevocationInfo> getRevocationInfos();

	/**
	 * Returns the revocation status of a revoked certificate, or null.
	 */
	RevocationStatus getRevocationStatus();
}
