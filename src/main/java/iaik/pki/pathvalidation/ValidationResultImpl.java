package iaik.pki.pathvalidation;

import iaik.pki.revocation.RevocationStatus;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509Certificate;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of a chain validation, filled in by the validator.
 */
public class ValidationResultImpl implements ValidationResult {

	private String status;
	private PublicKey workingKey;
	private PolicyNode policyTree;
	private String chainingMode;
	private List<X509Certificate> certificates;
	private List<String> reasons = new ArrayList<String>();
	private int failedCertificateIndex = -1;
	private List<RevocationInfo> revocationInfos = new ArrayList<RevocationInfo>();
	private RevocationStatus revocationStatus;

	/**
	 * Creates a new result.
	 *
	 * @param status "VALID" or "INVALID"
	 * @param workingKey the working public key, or null
	 * @param policyTree the valid policy tree, or null
	 * @param chainingMode the chaining mode used
	 * @param certificates the certificates of the chain
	 */
	public ValidationResultImpl(String status, PublicKey workingKey, PolicyNode policyTree, String chainingMode,
			List<X509Certificate> certificates) {
		this.status = status;
		this.workingKey = workingKey;
		this.policyTree = policyTree;
		this.chainingMode = chainingMode;
		this.certificates = certificates;
	}

	/**
	 * Adds a reason why the chain is invalid.
	 */
	public void addReason(String reason) {
		reasons.add(reason);
	}

	/**
	 * Sets the chain index of the certificate that failed.
	 */
	public void addReason(int index) {
		failedCertificateIndex = index;
	}

	/**
	 * Adds the revocation information gathered during the validation.
	 */
	public void addReason(List<RevocationInfo> infos) {
		revocationInfos.addAll(infos);
	}

	/**
	 * Sets the revocation status of a revoked certificate.
	 */
	public void addReason(RevocationStatus status) {
		revocationStatus = status;
	}

	@Override
	public String getStatus() {
		return status;
	}

	@Override
	public PublicKey getWorkingKey() {
		return workingKey;
	}

	@Override
	public PolicyNode getPolicyTree() {
		return policyTree;
	}

	@Override
	public String getChainingMode() {
		return chainingMode;
	}

	@Override
	public List<X509Certificate> getCertificates() {
		return certificates;
	}

	@Override
	public List<String> getReasons() {
		return reasons;
	}

	@Override
	public int getFailedCertificateIndex() {
		return failedCertificateIndex;
	}

	@Override
	public List<RevocationInfo> getRevocationInfos() {
		return revocationInfos;
	}

	@Override
	public RevocationStatus getRevocationStatus() {
		return revocationStatus;
	}
}
