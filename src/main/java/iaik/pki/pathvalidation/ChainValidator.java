package iaik.pki.pathvalidation;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.RevocationTrustProfileImpl;
import iaik.pki.revocation.CertificateStatusChecker;
import iaik.pki.revocation.RevocationProfile;
import iaik.pki.revocation.RevocationStatus;
import iaik.pki.store.certinfo.CertInfo;
import iaik.pki.store.certinfo.CertInfoStoreException;
import iaik.pki.store.certinfo.CertIssuer;
import iaik.pki.store.revocation.RevocationFactory;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.SupplementalRevocationSources;
import iaik.pki.utils.CertUtil;
import iaik.pki.utils.Constants;
import iaik.pki.utils.NameUtils;
import iaik.pki.utils.UtilsException;
import iaik.utils.CryptoUtils;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.InhibitAnyPolicy;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.NameConstraints;
import iaik.x509.extensions.PolicyConstraints;
import iaik.x509.extensions.PolicyMappings;
import iaik.x509.extensions.SubjectAltName;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Validates a certificate chain according to the specified profile.
 */
class ChainValidator implements Validator, ValidationStatus {

	/**
	 * Name of the system property that switches on strict validity checking of one element chains.
	 */
	public static final String CHECK_ONE_CERT_CHAIN_VALIDITY = "iaik.pki.pathvalidation.CheckOneCertChainValidity";

	/**
	 * If set, a chain consisting only of a trust anchor is rejected when the trust anchor is not valid at
	 * the validation date.
	 */
	static boolean checkOneCertChainValidity = System.getProperty(CHECK_ONE_CERT_CHAIN_VALIDITY, "false").equals("true");

	/**
	 * Ths path validation features we want to use.
	 */
	protected ValidationProfile profile;

	/**
	 * The configuration for this validation run.
	 */
	protected ValidationConfiguration configuration;

	/**
	 * The logger for this class.
	 */
	protected static Log log = LogFactory.getLog(Constants.MODULE_NAME);

	/**
	 * Index of the currently processed certificate in the chain (starting with 0);
	 */
	protected int certificateIndex;

	/**
	 * Root of the current policy tree.
	 */
	protected PolicyTreeNode policyTree;

	/**
	 * The maximum chain length left.
	 */
	protected int maxPathLength;

	/**
	 * Path length constraint value for the current element. -1 if unspecified.
	 */
	protected int pathLenConstraint;

	/**
	 * inhibit any policy value 
	 */
	protected int inhibitAnyPolicy;

	/**
	 * inhibit policy mapping value
	 */
	protected int inhibitPolicyMapping;

	/**
	 * require explicit policy value
	 */
	protected int requireExplicitPolicy;

	/**
	 * Flag indicating if the currently processed certificate has the ca bit set
	 */
	protected boolean caBoolean;

	/**
	 * The list of all CertInfo objects of the current chain.
	 */
	protected List<CertInfo> certInfos;

	/**
	 * The following two fields store all accumulated permitted and excluded subtrees according to the
	 * NameConstraint extension. 
	 */
	protected PermittedSubtrees permittedSubtrees;
	protected ExcludedSubtrees excludedSubtrees;

	/**
	 * The checker used to determine the revocation status of certificates.
	 */
	protected CertificateStatusChecker statusChecker;

	/**
	 * Creates a new validator.
	 *
	 * @param profile The PathValidationProfile to use.
	 */
	public ChainValidator(ValidationProfile profile) {
		if (profile == null) {
			throw new NullPointerException("null profile not allowed");
		}
		if (profile.getInitialPolicySet() == null) {
			throw new NullPointerException("Initial policy set mustn't be null");
		}
		this.profile = profile;
	}

	/**
	 * Initialize the validator with the given configuration. Can only be called once.
	 * 
	 * @param configuration The validation configuration
	 * @param id The transaction ID for log file purposes
	 * @exception ValidationException is thrown when this Validator is already configured
	 */
	protected synchronized void configure(ValidationConfiguration configuration, TransactionId id) throws ValidationException {
		if (configuration == null) {
			throw new NullPointerException("Valdiation configuration must not be null.");
		}
		if (this.configuration != null) {
			log.error(id, "Validator is already configured.", null);
			throw new ValidationException("Validator is already configured.", null, this.getClass().getName() + ":7");
		}
		log.debug(id, "Validator successfully configured.", null);
		this.configuration = configuration;
	}

	/**
	 * Sets a custom certificate status checker. Must not be <code>null</code>.
	 *
	 * @param checker The CertificateStatusChecker
	 */
	@Override
	public void setCertificateStatusChecker(CertificateStatusChecker checker) {
		if (checker == null) {
			throw new NullPointerException("Staus checker must not be set to null");
		}
		this.statusChecker = checker;
	}

	/**
	 * Initializes the state of this validator for validating the given chain.
	 *
	 * @param chain the chain to check.
	 * @param id the transaction id
	 * @exception ValidationException if the chain is empty
	 */
	protected void initChainState(List<CertInfo> chain, TransactionId id) throws ValidationException {
		if (chain == null) {
			throw new NullPointerException("Can't validate null certpath");
		}

		if (chain.size() == 0) {
			log.error(id, "Certificate chain must at least contain one cert", null);
			throw new ValidationException("Can't validate empty chain", null, this.getClass().getName() + ":1");
		}

		certInfos = chain;

		if (chain.size() > 1) {
			certificateIndex = 0;
			int certificatesLeft = chain.size() - 1;

			if (profile.getPolicyProcessing()) {
				// Policy tree init
				policyTree = new PolicyTreeNode();
				inhibitAnyPolicy = (profile.getInitialAnyPolicyInhibit()) ? 0 : certificatesLeft + 1;
				inhibitPolicyMapping =
						(profile.getInitialPolicyMappingInhibit()) ? 0 : certificatesLeft + 1;
				requireExplicitPolicy = (profile.getInitialExplicitPolicy()) ? 0 : certificatesLeft + 1;
				if (log.isDebugEnabled()) {
					StringBuilder debugBuf = new StringBuilder();
					debugBuf.append("inhibitAnyPolicy = ");
					debugBuf.append(inhibitAnyPolicy);
					debugBuf.append(Constants.LINE_SEPARATOR);
					debugBuf.append("inhibitPolicyMapping = ");
					debugBuf.append(inhibitPolicyMapping);
					debugBuf.append(Constants.LINE_SEPARATOR);
					debugBuf.append("requireExplicitPolicy = ");
					debugBuf.append(requireExplicitPolicy);
					log.debug(id, debugBuf.toString(), null);
				}
			}
			else {
				policyTree = null;
			}

			if (profile.getNameConstraintsProcessing()) {
				permittedSubtrees = new PermittedSubtrees();
				excludedSubtrees = new ExcludedSubtrees();
			}

			maxPathLength = certificatesLeft;
		}
	}

	/**
	 * Decrements the passed value if and only if it's greater than zero
	 * 
	 * @param value the value to decrement
	 * @return the decremented value
	 */
	protected static int decrementPathLength(int value) {
		if (value > 0) {
			return value - 1;
		}
		return value;
	}

	/**
	 * Verifies the issuer links of a certificate chain. This method starts with the certificate at index
	 * <code>start</code> as issuer and walks toward the beginning of the chain, checking each signature
	 * with the current working key. In case the key is <code>null</code> the key of the issuer certificate
	 * is used. The verfication result is stored in the CertIssuer objects of the chain.
	 *
	 * @param chain The certificate chain
	 * @param start The index of the issuer certificate with which the verfication should be started
	 * @param startingKey The public key which verifies the first checked certificate
	 * @param id the transaction id
	 * @return <code>true</code> if all checked issuer links are valid, <code>false</code> else
	 */
	protected boolean verifyChainFrom(List<CertInfo> chain, int start, PublicKey startingKey, TransactionId id)
			throws CertInfoStoreException, ValidationException {
		ListIterator ci = chain.listIterator(start + 1);
		CertIssuer certIssuer = (CertIssuer) ci.previous();

		PublicKey workingKey = startingKey;

		while (ci.hasPrevious()) {
			CertInfo currentInfo = (CertInfo) ci.previous();

			if (!verifyIssuerLink(currentInfo, currentInfo.isSelfIssued(), certIssuer, workingKey, id)) {
				return false;
			}
			// new working key
			workingKey = WorkingKeyCalculator.calculate(currentInfo.getCertificate(id).getPublicKey(),
					workingKey, id);

			if (ci.hasPrevious()) {
				certIssuer = (CertIssuer) currentInfo;
			}
		}
		return true;
	}

	/**
	 * Returns a list of X509Certificate objects for the given chain.
	 *
	 * @param chain The certificate chain
	 * @param id the transaction id
	 * @return a list of X509Certificate objects
	 */
	protected List<X509Certificate> getCertificates(List<CertInfo> chain, TransactionId id) {
		if (chain == null) {
			return new ArrayList<X509Certificate>();
		}

		List<X509Certificate> result = new ArrayList<X509Certificate>();
		ListIterator i = chain.listIterator();

		while (i.hasNext()) {
			CertInfo ci = (CertInfo) i.next();
			try {
				result.add(ci.getCertificate(id));
			}
			catch (CertInfoStoreException e) {
				log.error(id, "Cannot get certificate out of certinfo", e);
			}
		}
		return result;
	}

	/**
	 * Checks if the given chain is valid and can be accepted as validated. This method supports profile
	 * based extension checking with a subsequent <code>ExtensionHandler.handleExtension()</code> call on
	 * all unprocessed extensions. Note that only a single thread can safely alter the state of this class
	 * throughout its lifetime. The issuer links have to be set up correctly - for each element an issuer
	 * link and a cert issuer has to be configured.
	 *
	 * @param chain the chain to check.
	 * @param validationTime the validation date
	 * @param xle the PKIModule used for validation
	 * @param rev the revocation profile for the status check
	 * @param sources the supplemental revocation sources
	 * @param trustAnchorRevocationExempt a boolean value which says if checking whether the TrustAnchor is
	 *          revoked should be skipped
	 * @param id the transaction id
	 * @return a ValidationResult object with status "VALID" and the computed parameters if the chain is
	 *         valid, or with status "INVALID" and the reasons if not.
	 */
	@Override
	public ValidationResult validateChain(List<CertInfo> chain, Date validationTime, PKIModule xle,
			RevocationProfile rev, SupplementalRevocationSources sources, boolean trustAnchorRevocationExempt,
			TransactionId id) throws PKIException {
		if (configuration == null) {
			log.error(id, "Validator not yet configured", null);
			throw new ValidationException("Validator not yet configured", null, this.getClass().getName()
					+ ":2");
		}

		initChainState(chain, id);

		if (validationTime == null) {
			throw new ValidationException("Profile returned null as validation date", null, this.getClass()
					.getName() + ":3");
		}

		log.debug(id, "Validation date: " + validationTime, null);

		// work variables
		PublicKey workingKey = null;
		String chainingMode;

		// one element chain
		if (chain.size() == 1) {
			CertInfo anchor = chain.get(0);
			X509Certificate anchorCert = anchor.getCertificate(id);
			chainingMode = configuration.getChainingMode(anchorCert);

			log.info(id, "Only one element (\"" + anchorCert.getSubjectDN() + "\") in the chain.", null);
			if (this.profile.getRevocationChecking()) {
				log.info(id, "Don't perform revocation checking for trust anchor", null);
			}

			// Operate in strict or relaxed mode according to System property
			int valid = checkValidityAt(anchorCert, validationTime, id);
			if (checkOneCertChainValidity && (valid != 0)) {
				log.info(id, "certificate not valid at " + validationTime, null);
				ValidationResultImpl vi;
				vi =
						new ValidationResultImpl("INVALID", anchor.getCertificate(id).getPublicKey(), null,
								chainingMode, getCertificates(chain, id));
				if (valid == (-1)) {
					vi.addReason("CERTIFICATE EXPIRED");
				}
				else {
					vi.addReason("CERTIFICATE NOT YET VALID");
				}
				return vi;
			}
			if (valid != 0) {
				if (valid == (-1)) {
					log.warn(id, "Certificate not valid (expired) at " + validationTime
							+ ". Accepting anyway, because it is a trust anchor.", null);
				}
				else {
					log.warn(id, "Certificate not yet valid at " + validationTime
							+ ". Accepting anyway, because it is a trust anchor.", null);
				}

			}
			ValidationResultImpl vi;
			vi =
					new ValidationResultImpl("VALID", anchor.getCertificate(id).getPublicKey(), null,
							chainingMode, getCertificates(chain, id));
			return vi;
		}

		int certificatesLeft = chain.size() - 1;

		log.debug(id, "chain.size(): " + chain.size(), null);

		ListIterator ci = chain.listIterator(certificatesLeft + 1);

		CertInfo issuer = (CertInfo) ci.previous();

		if (log.isDebugEnabled()) {
			log.debug(id, "trust anchor " + issuer.getCertificate(id), null);
		}

		X509Certificate anchorCert = issuer.getCertificate(id);

		chainingMode = configuration.getChainingMode(anchorCert);
		if (!ChainingModes.ALL.contains(chainingMode)) {
			throw new ValidationException("Invalid chaining mode: " + chainingMode, null, this.getClass()
					.getName() + ":4");
		}

		log.debug(id, "Using chaining mode: " + chainingMode, null);

		if (chainingMode.equals("chain") && ci.hasPrevious()) {
			CertInfo second = (CertInfo) ci.previous();
			Date secondCert_validevaltime = getIssuingDate(second.getCertificate(id), id);
			int valid = checkValidityAt(anchorCert, secondCert_validevaltime, id);
			if (valid != 0) {
				log.info(id, "TrustAnchor not valid at " + secondCert_validevaltime, null);
				ValidationResultImpl vi =
						new ValidationResultImpl("INVALID", null, null, chainingMode, getCertificates(chain,
								id));
				vi.addReason(certificatesLeft);
				if (valid == (-1)) {
					vi.addReason("CERTIFICATE EXPIRED");
				}
				else {
					vi.addReason("CERTIFICATE NOT YET VALID");
				}

				return vi;
			}
			// keeps pointer on the same element
			ci.next();
		}

		workingKey = WorkingKeyCalculator.calculate(anchorCert, configuration, id);

		Set criticalExtensionOIDs;
		Set nonCriticalExtensionOIDs;

		// revocation information collected for the result
		List<RevocationInfo> revInfoList = new ArrayList<RevocationInfo>();
		if (RevocationFactory.getInstance(id).createRevocationInfo(anchorCert,
				Collections.emptyList()) != null) {
			revInfoList.add(RevocationFactory.getInstance(id).createRevocationInfo(anchorCert,
					Collections.emptyList()));
		}

		/**************************************************/
		/* Here we walk down the chain. We may have to merge the situation
		 * from every cert to its predecessor, which is its signer.
		 * (and which might be a trust anchor)
		 */
		/**************************************************/

		// actual certificate
		CertInfo actualItem;
		// its X.509 certificate
		X509Certificate actual;
		boolean selfIssued;
		// index of the currently processed certificate in the chain
		int currentIndex = chain.size() - 1;

		while (ci.hasPrevious()) {
			// Next to check:
			actualItem = (CertInfo) ci.previous();

			certificateIndex++;
			currentIndex--;

			actual = actualItem.getCertificate(id);

			if (log.isDebugEnabled()) {
				log.debug(id, "current certificate: " + actual, null);
			}

			selfIssued = actualItem.isSelfIssued();
			log.debug(id, "selfIssued: " + selfIssued, null);

			Date secondCert_validevaltime;
			if (chainingMode.equals("chain")) {
				if (ci.hasPrevious()) {
					CertInfo second = (CertInfo) ci.previous();
					secondCert_validevaltime = getIssuingDate(second.getCertificate(id), id);
					// keeps pointer on the same element
					ci.next();
				}
				else {
					secondCert_validevaltime = validationTime;
				}
			}
			else {
				secondCert_validevaltime = validationTime;
			}
			int valid = checkValidityAt(actual, secondCert_validevaltime, id);
			if (valid != 0) {
				ValidationResultImpl vi =
						new ValidationResultImpl("INVALID", actualItem.getCertificate(id).getPublicKey(),
								null, chainingMode, getCertificates(chain, id));
				if (valid == 1) {
					log.warn(id, "Certificate not yet valid", null);
					vi.addReason("CERTIFICATE NOT YET VALID");
				}
				if (valid == (-1)) {
					log.warn(id, "Certificate expired", null);
					vi.addReason("CERTIFICATE EXPIRED");
				}
				vi.addReason(currentIndex);
				vi.addReason(revInfoList);
				return vi;
			}

			// 1. BASIC CERTIFICATE CHECKS

			if (log.isDebugEnabled()) {
				log.debug(id, "verifying the signature with the issuer: " + issuer.getCertificate(id), null);
			}

			if (!verifyIssuerLink(actualItem, selfIssued, (CertIssuer) issuer, workingKey, id)) {
				log.info(id, "Signature error: chain invalid.", null);
				ValidationResultImpl vi;
				vi =
						new ValidationResultImpl("INVALID", null, null, chainingMode, getCertificates(chain,
								id));
				vi.addReason(currentIndex);
				vi.addReason("CHAINING");
				vi.addReason(revInfoList);
				return vi;
			}

			// Preset values
			caBoolean = false;
			pathLenConstraint = -1;

			// Set values if Basic Constraint present

			BasicConstraints bc;
			try {
				bc =
						(BasicConstraints) actual
								.getExtension(ObjectID.getObjectID(BasicConstraints.oid.getID()));
				if (bc != null) {
					caBoolean = bc.ca();
					if (caBoolean) {
						pathLenConstraint = bc.getPathLenConstraint();
					}
				}
			}
			catch (X509ExtensionInitException e) {
				// if the extension is invalid we have to treat it as absent
				caBoolean = false;
				pathLenConstraint = -1;
			}
			// check the revocation status if configured to do so

			if (this.profile.getRevocationChecking()) {
				if (!trustAnchorRevocationExempt || ci.hasPrevious()) {
					try {
						X509Certificate issuerCertificate = issuer.getCertificate(id);
						RevocationTrustProfileImpl revProf =
								new RevocationTrustProfileImpl(issuer, workingKey, xle);
						RevocationStatus status =
								statusChecker.getCertificateStatus(actual, caBoolean, issuerCertificate,
										workingKey, secondCert_validevaltime, chainingMode, sources, revProf,
										rev, id);
						// add to revocationInfoList
						Collection statusRevInfos = status.getRevocationInfoList();
						if (statusRevInfos != null) {
							Iterator iter = statusRevInfos.iterator();
							while (iter.hasNext()) {
								RevocationInfo ri = (RevocationInfo) iter.next();
								if (!revInfoList.contains(ri)) {
									revInfoList.add(ri);
								}
							}
						}
						if (log.isDebugEnabled()) {
							log.debug(id, "Certificate status: " + status, null);
						}
						if (!status.getStatusCode().equals("Valid")) {
							log.info(id, "Certificate revocation check failed " + status.getStatusCode(),
									null);
							ValidationResultImpl vi =
									new ValidationResultImpl("INVALID", null, null, chainingMode,
											getCertificates(chain, id));
							vi.addReason(currentIndex);
							if (verifyChainFrom(chain, currentIndex + 1, workingKey, id)) {
								vi.addReason("REVOCATION");
								vi.addReason(status);
							}
							else {
								vi.addReason("CHAINING");
							}
							vi.addReason(revInfoList);
							return vi;
						}
					}
					catch (Exception e) {
						log.info(id, "Certificate status checking failed", e);
						throw new ValidationException("Certificate status checking failed", e, this.getClass()
								.getName() + ":5");
					}
				}
				else if (log.isDebugEnabled()) {
					log.debug(id, "Do not check status of certificate - \"NoCheck\" extension is included.",
							null);
				}
			}

			// 2. CALCULATING NEW WORKING KEY

			PublicKey pk = actualItem.getCertificate(id).getPublicKey();

			if (log.isDebugEnabled()) {
				log.debug(id, "new working key: " + pk.toString(), null);
			}

			workingKey = WorkingKeyCalculator.calculate(pk, workingKey, id);

			// 3. The current certificate becomes the issuer for the next round.
			issuer = actualItem;

			// 4. CHECKING EXTENSIONS

			log.debug(id, "checking extensions", null);

			// build critical extensions list
			Set<String> extensions = new HashSet<String>();

			criticalExtensionOIDs = actual.getCriticalExtensionOIDs();

			if (criticalExtensionOIDs != null) {
				extensions.addAll(criticalExtensionOIDs);
				log.debug(id, criticalExtensionOIDs.size() + " critical extensions found", null);
			}
			else {
				log.debug(id, "no critical extensions found", null);
			}

			nonCriticalExtensionOIDs = actual.getNonCriticalExtensionOIDs();
			if (nonCriticalExtensionOIDs != null) {
				extensions.addAll(nonCriticalExtensionOIDs);
				log.debug(id, nonCriticalExtensionOIDs.size() + " non critical extensions found", null);
			}
			else {
				log.debug(id, "no non critical extensions found", null);
			}

			// handle extensions in defined order
			log.debug(id, "handling extensions", null);

			if (this.profile.getNameConstraintsProcessing()) {
				// Self-issued intermediate certificates are not checked against the name constraints;
				// the end entity always is.
				if (!selfIssued || !ci.hasPrevious()) {
					if (!processExtension(SubjectAltName.oid, actual, extensions, id)) {
						ValidationResultImpl vi;
						vi =
								new ValidationResultImpl("INVALID", null, null, chainingMode,
										getCertificates(chain, id));
						vi.addReason(currentIndex);
						vi.addReason("EXTENSIONS");
						vi.addReason(revInfoList);
						return vi;
					}
				}
			}
			else {
				extensions.remove(SubjectAltName.oid.getID());
			}

			if (this.profile.getPolicyProcessing()) {
				if (!processExtension(CertificatePolicies.oid, actual, extensions, id)) {
					ValidationResultImpl vi;
					vi =
							new ValidationResultImpl("INVALID", null, null, chainingMode, getCertificates(
									chain, id));
					vi.addReason(currentIndex);
					vi.addReason("EXTENSIONS");
					vi.addReason(revInfoList);
					return vi;
				}
			}
			else {
				extensions.remove(CertificatePolicies.oid.getID());
			}

			if (ci.hasPrevious()) {
				// Only the intermediate CA certificates are processed here;
				// the end entity is handled in the wrap up below.
				if (this.profile.getPolicyProcessing()) {
					if (!processExtension(PolicyMappings.oid, actual, extensions, id)) {
						ValidationResultImpl vi;
						vi =
								new ValidationResultImpl("INVALID", null, null, chainingMode,
										getCertificates(chain, id));
						vi.addReason(currentIndex);
						vi.addReason("EXTENSIONS");
						vi.addReason(revInfoList);
						return vi;
					}

					if (!selfIssued) {
						// RFC 3280 / 6.1.4 (h) /(i) / (j)
						requireExplicitPolicy = decrementPathLength(requireExplicitPolicy);
						inhibitPolicyMapping = decrementPathLength(inhibitPolicyMapping);
						inhibitAnyPolicy = decrementPathLength(inhibitAnyPolicy);

						if (log.isDebugEnabled()) {
							StringBuilder debugBuf = new StringBuilder("Updating policy varaibles:");
							debugBuf.append(Constants.LINE_SEPARATOR);
							debugBuf.append("requireExplicitPolicy  = ");
							debugBuf.append(requireExplicitPolicy);
							debugBuf.append(Constants.LINE_SEPARATOR);
							debugBuf.append("inhibitPolicyMapping   = ");
							debugBuf.append(inhibitPolicyMapping);
							debugBuf.append(Constants.LINE_SEPARATOR);
							debugBuf.append("inhibitAnyPolicy       = ");
							debugBuf.append(inhibitAnyPolicy);
							log.debug(id, debugBuf.toString(), null);
						}
					}

					if (!processExtension(PolicyConstraints.oid, actual, extensions, id)) {
						ValidationResultImpl vi;
						vi =
								new ValidationResultImpl("INVALID", null, null, chainingMode,
										getCertificates(chain, id));
						vi.addReason(currentIndex);
						vi.addReason("EXTENSIONS");
						vi.addReason(revInfoList);
						return vi;
					}
					if (!processExtension(InhibitAnyPolicy.oid, actual, extensions, id)) {
						ValidationResultImpl vi;
						vi =
								new ValidationResultImpl("INVALID", null, null, chainingMode,
										getCertificates(chain, id));
						vi.addReason(currentIndex);
						vi.addReason("EXTENSIONS");
						vi.addReason(revInfoList);
						return vi;
					}
				}
				else {
					extensions.remove(PolicyMappings.oid.getID());
					extensions.remove(PolicyConstraints.oid.getID());
					extensions.remove(InhibitAnyPolicy.oid.getID());
				}

				if (this.profile.getNameConstraintsProcessing()) {
					if (!processExtension(NameConstraints.oid, actual, extensions, id)) {
						ValidationResultImpl vi;
						vi =
								new ValidationResultImpl("INVALID", null, null, chainingMode,
										getCertificates(chain, id));
						vi.addReason(currentIndex);
						vi.addReason("EXTENSIONS");
						vi.addReason(revInfoList);
						return vi;
					}
				}
				else {
					extensions.remove(NameConstraints.oid.getID());
				}

				// 6. PATH CONSTRAINTS CHECK (maxPathLength)

				log.debug(id, "maxPathLength = " + maxPathLength, null);

				if (!selfIssued) {
					if (maxPathLength-- <= 0) {
						log.debug(id, "Path length constraint violation: ", null);
						ValidationResultImpl vi;
						vi =
								new ValidationResultImpl("INVALID", null, null, chainingMode,
										getCertificates(chain, id));
						vi.addReason(currentIndex);
						vi.addReason("EXTENSIONS");
						vi.addReason(revInfoList);
						return vi;
					}
					log.debug(id, "maxPathLength decremented (new value is " + maxPathLength + ")", null);
				}

				// Now we process and "consume" the BASIC CONSTRAINTS extension
				if (!processExtension(BasicConstraints.oid, actual, extensions, id)) {
					ValidationResultImpl vi;
					vi =
							new ValidationResultImpl("INVALID", null, null, chainingMode, getCertificates(
									chain, id));
					vi.addReason(currentIndex);
					vi.addReason("EXTENSIONS");
					vi.addReason(revInfoList);
					return vi;
				}

				// Now we process and "consume" the KEY_USAGE extension
				if (!processExtension(KeyUsage.oid, actual, extensions, id)) {
					ValidationResultImpl vi;
					vi =
							new ValidationResultImpl("INVALID", null, null, chainingMode, getCertificates(
									chain, id));
					vi.addReason(currentIndex);
					vi.addReason("EXTENSIONS");
					vi.addReason(revInfoList);
					return vi;
				}

				Iterator iter = extensions.iterator();

				String oid;
				while (iter.hasNext()) {
					oid = (String) iter.next();
					log.debug(id, "Processing " + ObjectID.getObjectID(oid).getName() + " extension", null);
					if (!ExtensionHandler.handleExtension(oid, this, actual, id)) {
						ValidationResultImpl vi;
						vi =
								new ValidationResultImpl("INVALID", null, null, chainingMode,
										getCertificates(chain, id));
						vi.addReason(currentIndex);
						vi.addReason("EXTENSIONS");
						vi.addReason(revInfoList);
						return vi;
					}
				}
			}
			else {
				log.debug(id, " -------------------- WRAP UP --------------------", null);

				if (this.profile.getPolicyProcessing()) {
					if (!selfIssued) {
						// REQUIRE EXPLICIT POLICY
						requireExplicitPolicy = decrementPathLength(requireExplicitPolicy);

						log.debug(id, "requireExplicitPolicy (final value) = " + requireExplicitPolicy, null);
					}

					// Process (and consume) the last policy constraints extension
					if (!processExtension(PolicyConstraints.oid, actual, extensions, id)) {
						ValidationResultImpl vi;
						vi =
								new ValidationResultImpl("INVALID", null, null, chainingMode,
										getCertificates(chain, id));
						vi.addReason(currentIndex);
						vi.addReason("EXTENSIONS");
						vi.addReason(revInfoList);
						return vi;
					}

					// intersect the valid policy tree with the user initial policy set
					Set<String> initialPolicySet = profile.getInitialPolicySet();
					if ((policyTree != null) && (!initialPolicySet.isEmpty())) {
						log.debug(id, "Calculating intesection of the valid policy tree "
								+ "and the user initial policy set", null);
						if (log.isDebugEnabled()) {
							log.debug(id, "User initial policy set(): " + initialPolicySet, null);
						}

						if ((initialPolicySet.size() != 1) || !initialPolicySet.contains(PolicyTreeNode.ANY_POLICY)) {

							List<PolicyNode> nodes = policyTree.getPolicyNodes();

							PolicyNode node = null;
							String lastValidPolicy;
							HashSet<String> validPolicies = new HashSet<String>();

							Iterator ni = nodes.iterator();
							while (ni.hasNext()) {
								node = (PolicyNode) ni.next();
								lastValidPolicy = node.getValidPolicy();
								validPolicies.add(lastValidPolicy);
								if (!lastValidPolicy.equals(PolicyTreeNode.ANY_POLICY)
										&& !initialPolicySet.contains(lastValidPolicy)) {
									PolicyTreeNode parent = (PolicyTreeNode) node.getParent();
									if (parent != null) {
										parent.removeChild((PolicyTreeNode) node);
									}
									else {
										// no parent: the whole tree is dropped
										policyTree = null;
										break;
									}
								}
							}

							if (policyTree != null) {
								// There might be an additional any policy
								List<PolicyTreeNode> anyPolicies = policyTree.getNodesAtDepth(certificatesLeft);
								for (PolicyTreeNode anyNode : anyPolicies) {
									if (anyNode.getValidPolicy().equals(PolicyTreeNode.ANY_POLICY)) {
										// Calculate all missing policies
										PolicyTreeNode parent = anyNode.getParent();
										boolean criti = anyNode.isCritical();
										HashSet pqs = new HashSet(anyNode.getPolicyQualifiers());
										for (String init : initialPolicySet) {
											if (!validPolicies.contains(init)) {
												parent.addChild(init, pqs, criti);
											}
										}
										parent.removeChild(anyNode);
										break;
									}
								}
							}
						}
						// intersect
						policyTree = policyTree.prune(certificatesLeft - 1);
						if (log.isDebugEnabled()) {
							log.debug(id, "Policy tree intersected with initial user policy set:"
									+ Constants.LINE_SEPARATOR + policyTree, null);
						}
					}

					// policy tree check
					if ((requireExplicitPolicy == 0) && (policyTree == null)) {
						// we got no explicit policy so the process fails
						log.info(id, "No explicit policy", null);
						ValidationResultImpl vi;
						vi =
								new ValidationResultImpl("INVALID", null, null, chainingMode,
										getCertificates(chain, id));
						vi.addReason(currentIndex);
						vi.addReason("EXTENSIONS");
						vi.addReason(revInfoList);
						return vi;
					}
					// remove invalid policies now we know that they are invalid
					if (policyTree != null) {
						policyTree.pruneInvalid();
					}
				}
				else {
					// no policy processing
					extensions.remove(PolicyConstraints.oid.getID());
					extensions.remove(PolicyMappings.oid.getID());
					extensions.remove(InhibitAnyPolicy.oid.getID());
				}

				// process and consume all remaining extensions
				Iterator iter = extensions.iterator();

				String oid;
				while (iter.hasNext()) {
					oid = (String) iter.next();
					log.debug(id, "Processing " + ObjectID.getObjectID(oid).getName() + " extension", null);
					if (!ExtensionHandler.handleExtension(oid, this, actual, id)) {
						ValidationResultImpl vi;
						vi =
								new ValidationResultImpl("INVALID", null, null, chainingMode,
										getCertificates(chain, id));
						vi.addReason("EXTENSIONS");
						vi.addReason(currentIndex);
						vi.addReason(revInfoList);
						return vi;
					}
				}

				ValidationResultImpl vi;
				vi = new ValidationResultImpl("VALID", workingKey, policyTree, chainingMode, getCertificates(chain, id));
				vi.addReason(revInfoList);
				return vi;
			}
		}

		throw new ValidationException("Validation error, maybe got chain with 0 elements", null, this
				.getClass().getName() + ":6");
	}

	/**
	 * Verifies the issuer link represented by the actually processed CertInfo and CertIssuer objects.
	 * <p>
	 * Issuer link status codes: -1 invalid, 0 not checked, 1 names chain, 2 key identifiers already
	 * checked, 3 signature verified.
	 *
	 * @param currentInfo The current CertInfo object
	 * @param selfIssued tells whether the certificate is self-issued; a self-issued certificate may
	 *          lack the AuthorityKeyIdentifier extension
	 * @param issuerLink The issuer CertIssoer object
	 * @param workingKey The working key. May be null if no specific working key is to be used
	 * @param id the transaction id
	 * @return <code>true</code> if the chaining of the certificates could be verified successfully,
	 *         <code>false</code> else
	 */
	protected boolean verifyIssuerLink(CertInfo currentInfo, boolean selfIssued, CertIssuer issuerLink,
			PublicKey workingKey, TransactionId id) throws ValidationException {

		// first cover the shortcut cases
		int linkstatus = issuerLink.getStatus();
		if (linkstatus == -1) {
			return false;
		}
		if (linkstatus == 3) {
			return true;
		}

		try {
			X509Certificate subject = currentInfo.getCertificate(id);
			X509Certificate signer = issuerLink.getCertificate(id);

			// only break if it hasn't been checked before
			if (linkstatus == 0) {
				try {
					// check cert chaining according to RFC 3280/4.1.2.4
					if (!CertUtil.checkPKIXChainNaming(signer, subject)) {
						issuerLink.setStatus(-1);
						log.debug(id, "Chaining invalid, issuerDN of subject cert does not match "
								+ "subjectDN of issuer cert.", null);
						return false;
					}

					issuerLink.setStatus(1);
				}
				catch (UtilsException e) {
					throw new ValidationException("Error comparing certificate names.", e, this.getClass()
							.getName() + ":");
				}
			}

			if (linkstatus != 2) {

				log.debug(id, "Checking key id.", null);
				AuthorityKeyIdentifier aki;
				try {
					aki =
							(AuthorityKeyIdentifier) subject.getExtension(AuthorityKeyIdentifier.oid);

					if (aki == null) {
						// a missing AuthorityKeyIdentifier is only accepted for self-issued certificates
						if (!selfIssued) {
							issuerLink.setStatus(-1);
							log.debug(id, "Cert chaining invalid, no AuthorityKeyidentifier included.", null);
							return false;
						}
					}
					else {
						byte[] akikeyid = aki.getKeyIdentifier();
						if (akikeyid == null) {
							// no key identifier ? try AuthorityCertIssuer + AuthorityCertSerial
							GeneralName[] akiIssuers = aki.getAuthorityCertIssuer().getNames(GeneralName.directoryName);
							if (akiIssuers == null) {
								log.debug(id,
										"Neither a KeyIdentifier nor a AuthorityCertIssuer included "
												+ "in AuthorityKeyIdentifier extension.",
										null);
								issuerLink.setStatus(-1);
								return false;
							}
							else {
								if (akiIssuers.length != 1) {
									log.debug(id,
											"More than one Directory Name included in AuthorityCertIssuer "
													+ "of AuthorityKeyIdentifier extension.",
											null);
									issuerLink.setStatus(-1);
									return false;
								}
								else {
									try {
										String issuername =
												NameUtils.getNormalizedName((Name) akiIssuers[0].getName());
										if (!NameUtils.getNormalizedName((Name) signer.getIssuerDN()).equals(
												issuername)) {
											log.debug(
													id,
													"AuthorityCertIssuer in AuthorityKeyIdentifier of certificate"
															+ " does not match IssuerDN of issuer certificate.",
													null);
											issuerLink.setStatus(-1);
											return false;
										}
										else {
											// check serial number match, too
											BigInteger akiSerial = aki.getAuthorityCertSerialNumber();
											if (akiSerial == null) {
												log.debug(id,
														"AuthorityCertIssuer but no AuthorityCertSerialNumber "
																+ "included in AuthorityKeyIdentifier extension.",
														null);
												issuerLink.setStatus(-1);
												return false;
											}
											else {
												if (!akiSerial.equals(signer.getSerialNumber())) {
													log.debug(
															id,
															"AuthorityCertSerialNumber in AuthorityKeyIdentifier of "
																	+ "certificate does not match serial number of issuer certificate.",
															null);
													issuerLink.setStatus(-1);
													return false;
												}
												else {
													log.debug(
															id,
															"AuthorityCertIssuer and AuthorityCertSerialNumber in "
																	+ "AuthorityKeyIdentifier of certificate match SubjectDN and "
																	+ "serial number of issuer certificate.", null);
												}
											}
										}
									}
									catch (ClassCastException e) {
										log.debug(id,
												"AuthorityCertIssuer in AuthorityKeyIdentifier extension is not "
														+ "a Directory Name.",
												null);
										issuerLink.setStatus(-1);
										return false;
									}
									catch (UtilsException e) {
										log.debug(
												id,
												"Could not compare AuthorityCertIssuer in AuthorityKeyIdentifier "
														+ "extension of certificate with SubjectDN of issuer certificate.",
												null);
										issuerLink.setStatus(-1);
										return false;
									}
								}
							}
						}
						else {
							SubjectKeyIdentifier ski =
									(SubjectKeyIdentifier) signer.getExtension(SubjectKeyIdentifier.oid);

							if (ski != null) {
								byte[] skikeyid = ski.get();
								if (!Arrays.equals(akikeyid, skikeyid)) {
									issuerLink.setStatus(-1);
									log.debug(id, "Cert chaining invalid, key identifiers don't match.", null);
									return false;
								}
							}
							else {
								log.debug(id, "Could not compare key identifiers. No SubjectKeyidentifier "
										+ "included in issuer certificate.", null);
								issuerLink.setStatus(-1);
								return false;
							}
						}
					}
				}
				catch (X509ExtensionInitException e) {
					// is ok.
					log.info(id, "CertIssuer: exception parsing extensions", e);
				}
			}

			// now verify the signature.
			// if there is a working key, use it; otherwise use the key of the issuer certificate
			try {
				PublicKey key = signer.getPublicKey();
				if (workingKey != null) {
					key = workingKey;
				}

				subject.verify(key);

				// Test for different certs with same signatures
				if (CryptoUtils.compareBlock(subject.getSignature(), signer.getSignature()) == -1) {
					// means that signature equal to the current...
					if (!signer.equals(subject)) {
						// different certs but equal signatures
						log.info(id, "Found two different certificates in the path with the same signature.",
								null);
						return false;
					}
				}

				log.debug(id, "Signature successfully verified.", null);
				issuerLink.setStatus(3);
				// found signature: cache it in the certinfo object so it can be used to determine
				// the signing cert
				currentInfo.addIssuer(issuerLink, id);
				return true;
			}
			catch (Exception e) { // invalid sig!
				log.debug(id, "Signature verification failed.", e);
				issuerLink.setStatus(-1);
			}
		}
		catch (CertInfoStoreException e) {
			log.error(id, "Can't get certificate", e);
		}
		return false;
	}

	/**
	 * Checks a given certificate at a given date.
	 *
	 * @param cert The certificate to check validity for
	 * @param checkDate The date to be evaluated
	 * @param id the transaction id
	 * @return Return code which can be one of the following: <br>
	 *         0: certificate valid <br>
	 *         1: certificate not yet valid <br>
	 *         -1: certificate expired
	 */
	protected int checkValidityAt(X509Certificate cert, Date checkDate, TransactionId id)
			throws ValidationException {
		try {
			log.debug(id, "Checking certificate validity at " + checkDate, null);
			cert.checkValidity(checkDate);
		}
		catch (CertificateNotYetValidException e) {
			log.debug(id, "Certificate not yet valid ", null);
			return 1;
		}
		catch (CertificateExpiredException e) {
			log.debug(id, "Certificate expired", null);
			return -1;
		}
		return 0;
	}

	/**
	 * Gets the date the certificate has been issued.
	 * 
	 * @param cert The certificate to get date
	 * @param id the transaction id
	 * @return the date the certificate has been issued
	 */
	protected Date getIssuingDate(X509Certificate cert, TransactionId id) {
		log.debug(id, "Getting issuing date for cert " + cert.getSubjectDN(), null);
		return cert.getNotBefore();
	}

	/**
	 * Processes the current extension according to its handler and remove it from the list under
	 * consideration, independent from the handling result.
	 *
	 * @param oid The object ID of the extension
	 * @param certificate The certificate
	 * @param extensionOIDs The list of currently considered extensions
	 * @param id the transaction id
	 * @return the result of the extension handler
	 */
	protected boolean processExtension(ObjectID oid, X509Certificate certificate, Set<String> extensionOIDs,
			TransactionId id) throws ValidationException {
		String oidString = oid.getID();
		boolean ret = ExtensionHandler.handleExtension(oidString, this, certificate, id);
		// "consume" the oid from the collection
		extensionOIDs.remove(oidString);
		return ret;
	}

	//
	// ValidationStatus interface methods
	//

	@Override
	public boolean isLastCertificate() {
		return certificateIndex == (certInfos.size() - 1);
	}

	@Override
	public int getMaxPathLength() {
		return maxPathLength;
	}

	@Override
	public void setMaxPathLength(int maxPathLength) {
		this.maxPathLength = maxPathLength;
	}

	@Override
	public PolicyNode getPolicyTree() {
		return policyTree;
	}

	@Override
	public void clearPolicyTree() {
		policyTree = null;
	}

	@Override
	public int getRequireExplicitPolicy() {
		return requireExplicitPolicy;
	}

	@Override
	public void setRequireExplicitPolicy(int nrExp) {
		requireExplicitPolicy = nrExp;
	}

	@Override
	public int getCertificateIndex() {
		return certificateIndex;
	}

	@Override
	public int getInhibitPolicyMapping() {
		return inhibitPolicyMapping;
	}

	@Override
	public void setInhibitPolicyMapping(int skipCerts) {
		inhibitPolicyMapping = skipCerts;
	}

	@Override
	public int getInhibitAnyPolicy() {
		return inhibitAnyPolicy;
	}

	@Override
	public void setInhibitAnyPolicy(int skipCerts) {
		inhibitAnyPolicy = skipCerts;
	}

	@Override
	public PermittedSubtrees getPermittedSubtrees() {
		return permittedSubtrees;
	}

	@Override
	public void setPermtittedSubtrees(PermittedSubtrees ptrs) {
		permittedSubtrees = ptrs;
	}

	@Override
	public ExcludedSubtrees getExcludedSubtrees() {
		return excludedSubtrees;
	}

	@Override
	public void setExcludedSubtrees(ExcludedSubtrees ets) {
		excludedSubtrees = ets;
	}

	@Override
	public boolean isCaBooleanSet() {
		return caBoolean;
	}

	@Override
	public int getPathLenConstraint() {
		return pathLenConstraint;
	}
}
