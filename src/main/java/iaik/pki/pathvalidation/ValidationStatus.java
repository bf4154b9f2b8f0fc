package iaik.pki.pathvalidation;

/**
 * The state of a running chain validation, read and updated by the extension handlers.
 */
interface ValidationStatus {

	/**
	 * Tells whether the current certificate is the last one (the end entity) of the chain.
	 */
	boolean isLastCertificate();

	/**
	 * Returns the maximum number of non self-issued certificates that may still follow.
	 */
	int getMaxPathLength();

	/**
	 * Sets the maximum number of non self-issued certificates that may still follow.
	 */
	void setMaxPathLength(int maxPathLength);

	/**
	 * Returns the root of the valid policy tree, or null.
	 */
	PolicyNode getPolicyTree();

	/**
	 * Sets the valid policy tree to null.
	 */
	void clearPolicyTree();

	/**
	 * Returns the explicit policy counter.
	 */
	int getRequireExplicitPolicy();

	/**
	 * Sets the explicit policy counter.
	 */
	void setRequireExplicitPolicy(int nrExp);

	/**
	 * Returns the index of the current certificate, 1 for the one issued by the trust anchor.
	 */
	int getCertificateIndex();

	/**
	 * Returns the policy mapping counter.
	 */
	int getInhibitPolicyMapping();

	/**
	 * Sets the policy mapping counter.
	 */
	void setInhibitPolicyMapping(int skipCerts);

	/**
	 * Returns the inhibit anyPolicy counter.
	 */
	int getInhibitAnyPolicy();

	/**
	 * Sets the inhibit anyPolicy counter.
	 */
	void setInhibitAnyPolicy(int skipCerts);

	/**
	 * Returns the accumulated permitted subtrees, or null without name constraints processing.
	 */
	PermittedSubtrees getPermittedSubtrees();

	/**
	 * Sets the accumulated permitted subtrees.
	 */
	void setPermtittedSubtrees(PermittedSubtrees ptrs);

	/**
	 * Returns the accumulated excluded subtrees, or null without name constraints processing.
	 */
	ExcludedSubtrees getExcludedSubtrees();

	/**
	 * Sets the accumulated excluded subtrees.
	 */
	void setExcludedSubtrees(ExcludedSubtrees ets);

	/**
	 * Tells whether the current certificate is a CA certificate (basic constraints).
	 */
	boolean isCaBooleanSet();

	/**
	 * Returns the path length constraint of the current certificate, -1 if absent.
	 */
	int getPathLenConstraint();
}
