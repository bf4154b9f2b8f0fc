/*
 * Applies the RFC 5280 rules of one extension OID of one certificate to the running state kept in
 * ValidationStatus: the valid policy tree, the explicit-policy, inhibit-anyPolicy and
 * policy-mapping counters, the maximum path length and the permitted and excluded subtrees.
 * handleExtension returns false on a violation, and any name normalization failure becomes a
 * ValidationException. For a given certificate the order of calls matters. processPolicies adds
 * tree nodes at the depth equal to the certificate index, and processMappings then edits the nodes
 * at that same depth, so certificate policies must be processed before policy mappings.
 */
package iaik.pki.pathvalidation;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.asn1.structures.PolicyInformation;
import iaik.asn1.structures.PolicyMapping;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.utils.Constants;
import iaik.pki.utils.NameUtils;
import iaik.pki.utils.UtilsException;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityInfoAccess;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.InhibitAnyPolicy;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.NameConstraints;
import iaik.x509.extensions.PolicyConstraints;
import iaik.x509.extensions.PolicyMappings;
import iaik.x509.extensions.SubjectAltName;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Processes the certificate extensions of a chain according to RFC 5280, 6.1.3 to 6.1.5.
 */
class ExtensionHandler {

	private static Log log = LogFactory.getLog(Constants.MODULE_NAME);

	private static final String ANY_POLICY = PolicyTreeNode.ANY_POLICY;

	/**
	 * Extensions that other parts of the library process.
	 */
	private static final Set<String> HANDLED_ELSEWHERE = Set.of(AuthorityKeyIdentifier.oid.getID(),
			SubjectKeyIdentifier.oid.getID(), CRLDistributionPoints.oid.getID(), AuthorityInfoAccess.oid.getID());

	/**
	 * Extensions whose rules apply to CA certificates only.
	 */
	private static final Set<String> CA_ONLY = Set.of(BasicConstraints.oid.getID(), KeyUsage.oid.getID(),
			PolicyMappings.oid.getID(), InhibitAnyPolicy.oid.getID(), NameConstraints.oid.getID());

	/**
	 * Processes the extension with the given OID of the certificate, also when the certificate lacks it.
	 *
	 * @return false if the certificate violates the rule of the extension
	 * @exception ValidationException if names cannot be compared
	 */
	static boolean handleExtension(String oid, ValidationStatus status, X509Certificate cert, TransactionId id)
			throws ValidationException {
		Set<String> criticalOIDs = cert.getCriticalExtensionOIDs();
		// The extension is critical only when its OID is in the certificate's critical set; a null
		// set counts as no critical extensions.
		boolean critical = (criticalOIDs != null) && criticalOIDs.contains(oid);
		Object ext;
		try {
			ext = cert.getExtension(ObjectID.getObjectID(oid));
		}
		catch (X509ExtensionInitException e) {
			// An unparsable critical extension fails the certificate, while an unparsable
			// non-critical one is treated as if absent (null).
			if (critical) {
				log.debug(id, "Cannot parse critical extension " + oid, null);
				return false;
			}
			ext = null;
		}
		try {
			// These three branches also run when the extension is absent, because names, the
			// policy tree and the explicit-policy check still need processing.
			if (oid.equals(SubjectAltName.oid.getID())) {
				return checkNames((SubjectAltName) ext, status, cert, id);
			}
			if (oid.equals(CertificatePolicies.oid.getID())) {
				return processPolicies((CertificatePolicies) ext, critical, status, cert, id);
			}
			if (oid.equals(PolicyConstraints.oid.getID())) {
				processPolicyConstraints((PolicyConstraints) ext, status);
				return true;
			}
			// For the last certificate the CA-only rules are skipped and accepted even when the
			// extension is marked critical.
			if (status.isLastCertificate() && CA_ONLY.contains(oid)) {
				return true;
			}
			if (oid.equals(BasicConstraints.oid.getID())) {
				if (!status.isCaBooleanSet()) {
					log.debug(id, "Intermediate certificate is no CA certificate.", null);
					return false;
				}
				int pathLen = status.getPathLenConstraint();
				// A negative path length constraint means none, and the constraint can only lower
				// the limit; for example, a limit of 5 with pathLen 2 becomes 2, while pathLen 7
				// leaves it at 5.
				if ((pathLen >= 0) && (pathLen < status.getMaxPathLength())) {
					status.setMaxPathLength(pathLen);
				}
			}
			else if (oid.equals(KeyUsage.oid.getID())) {
				// A certificate without a key usage extension passes; one that has it must allow
				// keyCertSign.
				if ((ext != null) && !((KeyUsage) ext).isSet(KeyUsage.keyCertSign)) {
					log.debug(id, "Intermediate certificate without keyCertSign key usage.", null);
					return false;
				}
			}
			else if (oid.equals(PolicyMappings.oid.getID())) {
				return (ext == null) || processMappings((PolicyMappings) ext, status, id);
			}
			else if (oid.equals(InhibitAnyPolicy.oid.getID())) {
				// skipCerts only lowers the counter; for example, a counter of 3 with skipCerts 1
				// becomes 1, while skipCerts 4 leaves 3.
				if ((ext != null) && (((InhibitAnyPolicy) ext).getSkipCerts() < status.getInhibitAnyPolicy())) {
					status.setInhibitAnyPolicy(((InhibitAnyPolicy) ext).getSkipCerts());
				}
			}
			else if (oid.equals(NameConstraints.oid.getID())) {
				if (ext != null) {
					NameConstraints nc = (NameConstraints) ext;
					if (nc.getPermittedSubtrees() != null) {
						// Each extension's permitted subtrees are kept as a separate group and
						// intersected at check time; excluded subtrees simply accumulate.
						status.getPermittedSubtrees().intersect(nc.getPermittedSubtrees());
					}
					if (nc.getExcludedSubtrees() != null) {
						status.getExcludedSubtrees().add(nc.getExcludedSubtrees());
					}
				}
			}
			else if (critical && !HANDLED_ELSEWHERE.contains(oid)) {
				log.debug(id, "Unsupported critical extension " + oid, null);
				return false;
			}
			return true;
		}
		catch (UtilsException e) {
			// The error code is this class name followed by ":1".
			throw new ValidationException("Cannot compare names.", e, ExtensionHandler.class.getName() + ":1");
		}
	}

	/**
	 * RFC 5280, 6.1.3 (b), (c): the subject name, its e-mail addresses and the alternative names must be
	 * permitted and not excluded.
	 */
	private static boolean checkNames(SubjectAltName ext, ValidationStatus status, X509Certificate cert,
			TransactionId id) throws UtilsException {
		// Self-issued intermediate certificates are exempt from name constraints; the last
		// certificate is always checked.
		if (!status.isLastCertificate() && isSelfIssued(cert)) {
			return true;
		}
		List<GeneralName> names = new ArrayList<GeneralName>();
		Name subject = (Name) cert.getSubjectDN();
		// An empty subject adds no directory name; its e-mail attributes are checked as rfc822
		// names as well.
		if (subject.getRDNs().length > 0) {
			names.add(new GeneralName(GeneralName.directoryName, subject));
			for (String email : subject.getRDNValues(ObjectID.emailAddress)) {
				names.add(new GeneralName(GeneralName.rfc822Name, email));
			}
		}
		if (ext != null) {
			for (Enumeration e = ext.getGeneralNames().getNames(); e.hasMoreElements();) {
				names.add((GeneralName) e.nextElement());
			}
		}
		for (GeneralName name : names) {
			// One name that is not permitted, or is excluded, fails the whole certificate.
			if (!status.getPermittedSubtrees().isPermitted(name) || status.getExcludedSubtrees().isExcluded(name)) {
				log.debug(id, "Name " + name + " violates the name constraints.", null);
				return false;
			}
		}
		return true;
	}

	/**
	 * RFC 5280, 6.1.3 (d) to (f).
	 */
	private static boolean processPolicies(CertificatePolicies ext, boolean critical, ValidationStatus status,
			X509Certificate cert, TransactionId id) throws UtilsException {
		PolicyTreeNode tree = (PolicyTreeNode) status.getPolicyTree();
		if (ext == null) {
			// A certificate without certificate policies empties the tree, and the explicit-policy
			// check below still applies.
			status.clearPolicyTree();
		}
		else if (tree != null) {
			int i = status.getCertificateIndex();
			// Nodes for certificate i are added at depth i, under the parents at depth i-1.
			List<PolicyTreeNode> parents = tree.getNodesAtDepth(i - 1);
			PolicyInformation anyPolicy = null;
			for (PolicyInformation info : ext.getPolicyInformation()) {
				String policy = info.getPolicyIdentifier().getID();
				if (policy.equals(ANY_POLICY)) {
					anyPolicy = info;
					continue;
				}
				boolean matched = false;
				for (PolicyTreeNode node : parents) {
					if (node.getExpectedPolicySet().contains(policy)) {
						node.addChild(policy, info.getPolicyQualifiers(), critical);
						matched = true;
					}
				}
				// A policy that no parent expects is attached under every anyPolicy parent. For
				// example, with parents A expecting {P} and anyPolicy, policy P goes under A and
				// policy Q goes under anyPolicy.
				for (PolicyTreeNode node : parents) {
					if (!matched && node.getValidPolicy().equals(ANY_POLICY)) {
						// (d) (1) (ii)
						node.addChild(policy, info.getPolicyQualifiers(), critical);
					}
				}
			}
			// anyPolicy in the certificate counts while the inhibit counter is above 0, or for a
			// self-issued intermediate; it then adds a child, with anyPolicy's qualifiers, for
			// every expected policy a parent has no child for yet.
			if ((anyPolicy != null)
					&& ((status.getInhibitAnyPolicy() > 0) || (!status.isLastCertificate() && isSelfIssued(cert)))) {
				for (PolicyTreeNode node : parents) {
					Set<String> present = new HashSet<String>();
					for (PolicyTreeNode child : node.getChildren()) {
						present.add(child.getValidPolicy());
					}
					for (String policy : node.getExpectedPolicySet()) {
						if (!present.contains(policy)) {
							node.addChild(policy, anyPolicy.getPolicyQualifiers(), critical);
						}
					}
				}
			}
			// Parents at depth i-1 that got no child are removed, up the tree; if even the root
			// goes, the tree is cleared.
			if (tree.prune(i - 1) == null) {
				status.clearPolicyTree();
			}
		}
		// A counter of 0 with an empty tree fails, whether the tree was emptied just now or
		// earlier.
		if ((status.getRequireExplicitPolicy() == 0) && (status.getPolicyTree() == null)) {
			log.debug(id, "Explicit policy required, but the valid policy tree is empty.", null);
			return false;
		}
		return true;
	}

	/**
	 * RFC 5280, 6.1.4 (a), (b).
	 */
	private static boolean processMappings(PolicyMappings ext, ValidationStatus status, TransactionId id) {
		// Subject policies are grouped per issuer policy in input order; for example, mappings P
		// to Q and P to R give P mapped to {Q, R}.
		Map<String, Set<String>> mappings = new LinkedHashMap<String, Set<String>>();
		for (PolicyMapping mapping : ext.getPolicyMappings()) {
			String issuerPolicy = mapping.getIssuerDomainPolicy().getID();
			String subjectPolicy = mapping.getSubjectDomainPolicy().getID();
			// Mapping to or from anyPolicy is rejected before the tree is touched.
			if (issuerPolicy.equals(ANY_POLICY) || subjectPolicy.equals(ANY_POLICY)) {
				log.debug(id, "anyPolicy must not be mapped.", null);
				return false;
			}
			mappings.computeIfAbsent(issuerPolicy, p -> new HashSet<String>()).add(subjectPolicy);
		}
		PolicyTreeNode tree = (PolicyTreeNode) status.getPolicyTree();
		if (tree == null) {
			return true;
		}
		int i = status.getCertificateIndex();
		// These are the nodes processPolicies added for this same certificate.
		List<PolicyTreeNode> nodes = tree.getNodesAtDepth(i);
		boolean mapping = status.getInhibitPolicyMapping() > 0;
		for (Map.Entry<String, Set<String>> entry : mappings.entrySet()) {
			boolean found = false;
			for (PolicyTreeNode node : nodes) {
				if (node.getValidPolicy().equals(entry.getKey())) {
					found = true;
					if (mapping) {
						// With mapping allowed, the node for P from the example now expects {Q, R}
						// in the next certificate.
						node.setExpectedPolicySet(entry.getValue());
					}
					else {
						// With mapping inhibited, nodes whose policy is an issuer-domain policy
						// are deleted instead.
						node.getParent().removeChild(node);
					}
				}
			}
			for (PolicyTreeNode node : nodes) {
				// If no node carries the issuer policy, one node for it is created beside the
				// first anyPolicy node, copying that node's qualifiers and criticality and
				// expecting the mapped set.
				if (mapping && !found && node.getValidPolicy().equals(ANY_POLICY)) {
					node.getParent().addChild(entry.getKey(), node.getPolicyQualifiers(), node.isCritical())
							.setExpectedPolicySet(entry.getValue());
					break;
				}
			}
		}
		// Deletions can leave parents without children, so the tree is pruned the same way as
		// after processPolicies.
		if (!mapping && (tree.prune(i - 1) == null)) {
			status.clearPolicyTree();
		}
		return true;
	}

	/**
	 * RFC 5280, 6.1.4 (i) and, for the last certificate, 6.1.5 (b).
	 */
	private static void processPolicyConstraints(PolicyConstraints ext, ValidationStatus status) {
		if (ext == null) {
			return;
		}
		int require = ext.getRequireExplicitPolicy();
		// For the last certificate only a requireExplicitPolicy of 0 has an effect, and
		// inhibitPolicyMapping is ignored.
		if (status.isLastCertificate()) {
			if (require == 0) {
				status.setRequireExplicitPolicy(0);
			}
			return;
		}
		// Negative values are skipped, and each counter can only be lowered.
		if ((require >= 0) && (require < status.getRequireExplicitPolicy())) {
			status.setRequireExplicitPolicy(require);
		}
		int inhibit = ext.getInhibitPolicyMapping();
		if ((inhibit >= 0) && (inhibit < status.getInhibitPolicyMapping())) {
			status.setInhibitPolicyMapping(inhibit);
		}
	}

	/**
	 * A certificate is self-issued when its normalized issuer and subject names are equal.
	 */
	private static boolean isSelfIssued(X509Certificate cert) throws UtilsException {
		return NameUtils.getNormalizedName((Name) cert.getIssuerDN())
				.equals(NameUtils.getNormalizedName((Name) cert.getSubjectDN()));
	}
}
