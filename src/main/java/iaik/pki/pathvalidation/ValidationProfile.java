package iaik.pki.pathvalidation;

import java.util.Set;

/**
 * The path validation features to use, as the RFC 5280 inputs of a validation.
 */
public interface ValidationProfile {

	/**
	 * Returns the user initial policy set (policy OIDs as strings); never null.
	 */
	Set<String> getInitialPolicySet();

	/**
	 * Tells whether certificate policies are processed.
	 */
	boolean getPolicyProcessing();

	/**
	 * Returns the initial any-policy-inhibit indicator.
	 */
	boolean getInitialAnyPolicyInhibit();

	/**
	 * Returns the initial policy-mapping-inhibit indicator.
	 */
	boolean getInitialPolicyMappingInhibit();

	/**
	 * Returns the initial explicit-policy indicator.
	 */
	boolean getInitialExplicitPolicy();

	/**
	 * Tells whether name constraints are processed.
	 */
	boolean getNameConstraintsProcessing();

	/**
	 * Tells whether the revocation status of the certificates is checked.
	 */
	boolean getRevocationChecking();
}
