package iaik.pki.pathvalidation;

import java.util.Set;

/**
 * A node of the valid policy tree (RFC 5280, 6.1.2).
 */
public interface PolicyNode {

	/**
	 * Returns the valid policy of this node (a policy OID, "2.5.29.32.0" for anyPolicy).
	 */
	String getValidPolicy();

	/**
	 * Returns the parent node, or null for the root.
	 */
	PolicyNode getParent();

	/**
	 * Returns the policy qualifiers of this node.
	 */
	Set getPolicyQualifiers();

	/**
	 * Tells whether the certificate policies extension that yielded this node is critical.
	 */
	boolean isCritical();

	/**
	 * Returns the policies expected to satisfy this node's policy in the next certificate.
	 */
	Set<String> getExpectedPolicySet();
}
