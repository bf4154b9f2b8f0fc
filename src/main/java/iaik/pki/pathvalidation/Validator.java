package iaik.pki.pathvalidation;

import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.revocation.CertificateStatusChecker;
import iaik.pki.revocation.RevocationProfile;
import iaik.pki.store.certinfo.CertInfo;
import iaik.pki.store.revocation.SupplementalRevocationSources;

import java.util.Date;
import java.util.List;

/**
 * Validates certificate chains.
 */
public interface Validator {

	/**
	 * Sets the checker used to determine the revocation status of certificates.
	 */
	void setCertificateStatusChecker(CertificateStatusChecker checker);

	/**
	 * Validates the given chain (end entity first, trust anchor last) at the given date.
	 */
	ValidationResult validateChain(List<CertInfo> chain, Date validationTime, PKIModule module,
			RevocationProfile rev, SupplementalRevocationSources sources, boolean trustAnchorRevocationExempt,
			TransactionId id) throws PKIException;
}
