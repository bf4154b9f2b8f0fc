package iaik.pki.pathvalidation;

import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.asn1.structures.RDN;
import iaik.pki.utils.NameUtils;
import iaik.pki.utils.UtilsException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The union of the excluded subtrees of the name constraints seen so far (RFC 5280, 6.1.4 (g)).
 */
class ExcludedSubtrees {

	private final List<GeneralName> subtrees = new ArrayList<GeneralName>();

	/**
	 * Adds the excluded subtrees of one name constraints extension.
	 */
	void add(GeneralName[] excluded) {
		subtrees.addAll(Arrays.asList(excluded));
	}

	/**
	 * Tells whether the name lies in one of the excluded subtrees.
	 */
	boolean isExcluded(GeneralName name) throws UtilsException {
		for (GeneralName subtree : subtrees) {
			if (matches(name, subtree)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells whether the name lies in the subtree: directoryName, rfc822Name, dNSName,
	 * uniformResourceIdentifier and iPAddress; other types never match.
	 */
	static boolean matches(GeneralName name, GeneralName subtree) throws UtilsException {
		int type = name.getType();
		if (type != subtree.getType()) {
			return false;
		}
		if (type == GeneralName.directoryName) {
			// the subtree's RDNs must be the first RDNs of the name
			RDN[] rdns = ((Name) name.getName()).getRDNs();
			Name base = (Name) subtree.getName();
			int n = base.getRDNs().length;
			if (n > rdns.length) {
				return false;
			}
			Name prefix = new Name();
			for (int i = 0; i < n; i++) {
				prefix.addRDN(rdns[i]);
			}
			return NameUtils.getNormalizedName(prefix).equals(NameUtils.getNormalizedName(base));
		}
		if (type == GeneralName.iPAddress) {
			// subtree: address followed by mask
			byte[] address = (byte[]) name.getName();
			byte[] range = (byte[]) subtree.getName();
			if (range.length != 2 * address.length) {
				return false;
			}
			for (int i = 0; i < address.length; i++) {
				if (((address[i] ^ range[i]) & range[address.length + i]) != 0) {
					return false;
				}
			}
			return true;
		}
		if ((type == GeneralName.rfc822Name) || (type == GeneralName.dNSName)
				|| (type == GeneralName.uniformResourceIdentifier)) {
			return matches(type, ((String) name.getName()).toLowerCase(),
					((String) subtree.getName()).toLowerCase());
		}
		return false;
	}

	private static boolean matches(int type, String value, String base) {
		if (type == GeneralName.rfc822Name) {
			// a mailbox, all mailboxes on a host, or (".domain") in a domain
			return (base.indexOf('@') >= 0) ? value.equals(base)
					: hostMatches(value.substring(value.lastIndexOf('@') + 1), base);
		}
		if (type == GeneralName.dNSName) {
			return base.isEmpty() || value.equals(base) || value.endsWith(base.startsWith(".") ? base : "." + base);
		}
		try {
			String host = new URI(value).getHost();
			return (host != null) && hostMatches(host, base);
		}
		catch (URISyntaxException e) {
			return false;
		}
	}

	private static boolean hostMatches(String host, String base) {
		return base.startsWith(".") ? host.endsWith(base) : host.equals(base);
	}
}
