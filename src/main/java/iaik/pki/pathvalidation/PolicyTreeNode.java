package iaik.pki.pathvalidation;

import iaik.pki.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A node of the valid policy tree; the node built without arguments is the root.
 */
public class PolicyTreeNode implements PolicyNode {

	/**
	 * The anyPolicy OID.
	 */
	static final String ANY_POLICY = "2.5.29.32.0";

	private final PolicyTreeNode parent;
	private final int depth;
	private final String validPolicy;
	private final Set qualifiers;
	private final boolean critical;
	private Set<String> expectedPolicySet = new HashSet<String>();
	private final List<PolicyTreeNode> children = new ArrayList<PolicyTreeNode>();

	/**
	 * Creates the root of a new tree: anyPolicy at depth 0, expecting anyPolicy.
	 */
	public PolicyTreeNode() {
		this(null, ANY_POLICY, Collections.EMPTY_SET, false);
	}

	private PolicyTreeNode(PolicyTreeNode parent, String policy, Set qualifiers, boolean critical) {
		this.parent = parent;
		this.depth = (parent == null) ? 0 : parent.depth + 1;
		this.validPolicy = policy;
		this.qualifiers = qualifiers;
		this.critical = critical;
		expectedPolicySet.add(policy);
	}

	/**
	 * Adds a child node for the given policy, expecting the same policy, and returns it.
	 */
	public PolicyTreeNode addChild(String policy, Set qualifiers, boolean critical) {
		PolicyTreeNode child = new PolicyTreeNode(this, policy, qualifiers, critical);
		children.add(child);
		return child;
	}

	/**
	 * Removes the given child node with its subtree.
	 */
	public void removeChild(PolicyTreeNode node) {
		children.remove(node);
	}

	@Override
	public String getValidPolicy() {
		return validPolicy;
	}

	@Override
	public PolicyTreeNode getParent() {
		return parent;
	}

	@Override
	public Set getPolicyQualifiers() {
		return qualifiers;
	}

	@Override
	public boolean isCritical() {
		return critical;
	}

	@Override
	public Set<String> getExpectedPolicySet() {
		return expectedPolicySet;
	}

	/**
	 * Replaces the expected policy set (policy mapping).
	 */
	void setExpectedPolicySet(Set<String> policies) {
		expectedPolicySet = new HashSet<String>(policies);
	}

	/**
	 * Returns the child nodes.
	 */
	List<PolicyTreeNode> getChildren() {
		return children;
	}

	/**
	 * Returns the nodes of the given depth in this subtree.
	 */
	public List<PolicyTreeNode> getNodesAtDepth(int depth) {
		List<PolicyTreeNode> nodes = new ArrayList<PolicyTreeNode>();
		if (this.depth == depth) {
			nodes.add(this);
		}
		else if (this.depth < depth) {
			for (PolicyTreeNode child : children) {
				nodes.addAll(child.getNodesAtDepth(depth));
			}
		}
		return nodes;
	}

	/**
	 * Returns the valid_policy_node_set of RFC 5280, 6.1.5 (g): the nodes whose parent's valid policy is
	 * anyPolicy.
	 */
	public List<PolicyNode> getPolicyNodes() {
		List<PolicyNode> nodes = new ArrayList<PolicyNode>();
		if (validPolicy.equals(ANY_POLICY)) {
			for (PolicyTreeNode child : children) {
				nodes.add(child);
				nodes.addAll(child.getPolicyNodes());
			}
		}
		return nodes;
	}

	/**
	 * Removes, repeatedly, the nodes of the given depth or less that have no children.
	 *
	 * @return this node, or null if it has been removed itself
	 */
	public PolicyTreeNode prune(int depth) {
		for (Iterator<PolicyTreeNode> i = children.iterator(); i.hasNext();) {
			if (i.next().prune(depth) == null) {
				i.remove();
			}
		}
		return (children.isEmpty() && (this.depth <= depth)) ? null : this;
	}

	/**
	 * Removes every branch that does not reach the deepest level of the tree.
	 */
	public void pruneInvalid() {
		prune(maxDepth() - 1);
	}

	private int maxDepth() {
		int max = depth;
		for (PolicyTreeNode child : children) {
			max = Math.max(max, child.maxDepth());
		}
		return max;
	}

	/**
	 * Returns the subtree, one node per line, indented by depth.
	 */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder("  ".repeat(depth)).append(validPolicy);
		buf.append(critical ? " (critical) " : " ").append(expectedPolicySet).append(Constants.LINE_SEPARATOR);
		for (PolicyTreeNode child : children) {
			buf.append(child);
		}
		return buf.toString();
	}
}
