package iaik.pki.pathvalidation;

import iaik.asn1.structures.GeneralName;
import iaik.pki.utils.UtilsException;

import java.util.ArrayList;
import java.util.List;

/**
 * The intersection of the permitted subtrees of the name constraints seen so far (RFC 5280, 6.1.4 (g)).
 */
class PermittedSubtrees {

	/**
	 * The permitted subtrees of each name constraints extension.
	 */
	private final List<GeneralName[]> subtrees = new ArrayList<GeneralName[]>();

	/**
	 * Intersects with the permitted subtrees of one name constraints extension.
	 */
	void intersect(GeneralName[] permitted) {
		subtrees.add(permitted);
	}

	/**
	 * Tells whether the name lies in a subtree of each extension that constrains names of its type.
	 */
	boolean isPermitted(GeneralName name) throws UtilsException {
		next: for (GeneralName[] permitted : subtrees) {
			boolean constrained = false;
			for (GeneralName subtree : permitted) {
				if (subtree.getType() == name.getType()) {
					if (ExcludedSubtrees.matches(name, subtree)) {
						continue next;
					}
					constrained = true;
				}
			}
			if (constrained) {
				return false;
			}
		}
		return true;
	}
}
