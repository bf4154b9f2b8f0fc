package iaik.pki;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AccessDescription;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.Name;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.pathvalidation.ChainingModes;
import iaik.pki.pathvalidation.ValidationConfiguration;
import iaik.pki.revocation.CRLDistributionPointImpl;
import iaik.pki.revocation.DistributionPoint;
import iaik.pki.revocation.OCSPDistributionPointImpl;
import iaik.pki.revocation.RevocationConfiguration;
import iaik.pki.revocation.StatusCheckingException;
import iaik.pki.revocation.dbcrl.config.DBCrlConfig;
import iaik.pki.store.certstore.CertStoreConfiguration;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.revocation.archive.ArchiveConfiguration;
import iaik.pki.store.revocation.archive.ArchiveParameters;
import iaik.pki.utils.CertUtil;
import iaik.pki.utils.Constants;
import iaik.pki.utils.NameUtils;
import iaik.pki.utils.UtilsException;
import iaik.utils.Util;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.AuthorityInfoAccess;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.ocsp.CertID;

import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class is a default implementation of all configurations of the pki.
 */
public class DefaultPKIConfiguration implements PKIConfiguration,
    CertStoreConfiguration, RevocationConfiguration, ArchiveConfiguration,
    ValidationConfiguration {
  
  /**
   * Log.
   */
  protected static Log log_ = LogFactory.getLog(Constants.MODULE_NAME);  
  
  
  /**
   * The RevocationSources for which revocation information shall be stored in
   * the archive.
   */
  protected Set<RevocationSource2> revocationSources_;

  
  /**
   * The parameters for the certstore.
   */
  protected CertStoreParameters[] certStoreParameters_;

  
  /**
   * Alternative distribution points computed from the hash of the certificate.
   * key: hash of the certificate, stored as instances of String.
   * value: the alternative distribution point, as Set of instances, implementing
   * DistributionPoint.
   */
  protected Map<String, Set<DistributionPoint>> alternativeDPsFromCertHash_;

  
  /**
   * Alternative distribution points computed from the hash of the issuer
   * certificate.
   * key: hash of the issuer certificate, stored as instances of String.
   * value: the alternative distribution point, as Set of instances, implementing
   * DistributionPoint.
   */
  protected Map<String, Set<DistributionPoint>>
      alternativeDPsFromIssuerCertHash_;


  /**
   * Alternative distribution points computed from the name of the issuer.
   * key: name of the issuer, stored as instances of String.
   * value: the alternative distribution point, as Set of instances, implementing
   * DistributionPoint.
   */
  protected Map<String, Set<DistributionPoint>> alternativeDPsFromIssuerName_;


  /**
   * Alternative Ocsp-distribution points computed from the CertIDs.
   * key: the CertID.
   * value: the alternative distribution point, as Set of instances, implementing
   * DistributionPoint.
   */
  protected Map<CertID, Set<DistributionPoint>> alternativeOcspDPsFromCertID_;
  
  
  /**
   * The retention interval definitions for CRLs as a Map.
   * key: normalized issuer-name of the CRL 
   * value: the retention interval in days as instance of Integer
   */
  protected Map<String, Integer>   crlRetentionIntervals_;
    
  /**
   * If true, the revocation info of all used revocation sources shall be
   * archived.
   */
  protected boolean doArchiveAll_;
  
  /**
   * The chaining mode that shall be used.
   * See ChainingModes for valid values.
   */
  protected String chainingMode_;

  /**
   * The configured type of the PKIArchive.
   */
  protected String archiveType_;

  /**
   * The parameters for configuring the PKIArchive.
   */
  protected ArchiveParameters archiveParameters_;

  /**
   * The timeout when trying to open a connection to a resource
   * for retreiving revocation info.
   */
  protected int connectTimeout_;

  /**
   * The timeout for reading data from a resource
   * for retreiving revocation info.
   */
  protected int readTimeout_;
  
  /**
   * A set with OCSPResponders, from which valid OCSP responses shall be trusted.
   * This can be needed, when the OCSP signer certificates have short
   * lifetimes, so that they cannot be verified lateron.
   * Can be null
   */
  protected Set<String> positiveOCSPResponders_;
  
  /**
   * If set to true, the signed revocation info will be stored in the 
   * PathValidationResult.
   * Default is false.
   */
  protected boolean keepRevocationInfo_;
  
  /**
   * Whether checking alternative distribution points skips the indirect crl
   * check. Always false in this implementation.
   */
  private boolean skipIndirectCRLCheck = false;

  /**
   * Creates a new PKIConfiguration with default values.
   * 
   * @param certStoreParameters
   * The certStoreParameters the PKI will use to fetch certificates and
   * revocation info from. Must not be null.
   */
  public DefaultPKIConfiguration(CertStoreParameters[] certStoreParameters) {
    // All fields get their defaults before the null check, so a failed construction throws
    // NullPointerException rather than leaving a half-initialized object.
    revocationSources_ = new HashSet<RevocationSource2>();
    alternativeDPsFromCertHash_ = null;
    alternativeDPsFromIssuerCertHash_ = null;
    alternativeDPsFromIssuerName_ = null;    
    alternativeOcspDPsFromCertID_ = null;    
    certStoreParameters_ = null;
    doArchiveAll_ = false;
    // The default is assigned directly, without the ChainingModes.ALL check that setChainingMode
    // applies.
    chainingMode_ = "pkix";
    // 60 * 1000 ms, that is 60 seconds, for both the connect timeout and the read timeout.
    connectTimeout_ = 60 * 1000;
    readTimeout_ = 60 * 1000;
    keepRevocationInfo_ = false;
    archiveType_ = null;
    archiveParameters_ = null;
    crlRetentionIntervals_ = new HashMap<String, Integer>();
    if (certStoreParameters == null) {
      throw new NullPointerException("CertstoreParameters must not be null.");
    }
    certStoreParameters_ = certStoreParameters;
  }


  //------------------------------
  // implementation of PKIConfiguration
  //------------------------------

  /**
   * Provides the configuration for the CertStore. 
   *
   * @return
   * The CertStoreConfiguration needed by the PKI. This must never be null.
   */
  @Override
  public CertStoreConfiguration getCertStoreConfiguration() {
    // The same object serves as every sub-configuration, so a setter called later is seen through
    // all returned views.
    return this;
  }

  /**
   * Provides the configuration for the RevocationCheck. 
   *
   * @return
   * The RevocationConfiguration needed by the PKI. This must never be null.
   */ 
  @Override
  public RevocationConfiguration getRevocationConfiguration() {
    return this;
  }

  /**
   * Provides the configuration for the Archive. 
   *
   * @return
   * The ArchiveConfiguration needed by the PKI. This may be null.
   */
  @Override
  public ArchiveConfiguration getArchiveConfiguration() {
    // An archive configuration is exposed only after setArchive has supplied both a type and
    // parameters. Until then callers get null rather than a partial configuration.
    if ((archiveParameters_ == null) || (archiveType_ == null)) {
      return null;
    } else {
      return this;
    }
  }

  /**
   * Provides the configuration for the PathValidation. 
   *
   * @return
   * The ValidationConfiguration needed by the PKI.
   */
  @Override
  public ValidationConfiguration getValidationConfiguration() {
    return this;
  }


  //------------------------------
  // implementation of CertStoreConfiguration
  //------------------------------

  /**
   * Provides the parameters for the CertStores to be created.
   *
   * @return
   * The array with <code>CertStoreParameters</code>, needed by the
   * CertStoreFactory to create the CertStores. The Certstores will be checked
   * in the order given by the CertStoreParameters.
   */
  @Override
  public CertStoreParameters[] getParameters() {
    // The stored array itself is returned, not a copy, so changes to its elements are seen by
    // every user of this configuration.
    return certStoreParameters_;
  }

  
  /**
   * Sets the parameters for the certstores to be used.
   * @param params
   * The CertStoreParameters to be used. Must not be null or an exception will
   * be thrown.
   */
  public void setCertStoreParameters(CertStoreParameters[] params) {
    if (params == null) {
      throw new NullPointerException("Certstore parameters must not be null.");
    }
    certStoreParameters_ = params;
  }

  //------------------------------
  // implementation of RevocationConfiguration
  //------------------------------
  /**
   * Provides alternative distribution points for certificates, looked up by
   * the certificate hash, the issuer certificate hash, the issuer name (or
   * the crl issuer names of the certificate's distribution points) and the
   * OCSP CertID.
   *
   * @param subjectCert
   * The certificate for which the revocation status shall be checked.
   * @param issuerCert
   * The certificate of the issuer of the <code>subjectCert</code>.
   * @param validationDate
   * The date for which the status of the certificate shall be checked.
   * @return
   * A set with alternative distribution points. The returned set is never
   * null but may be empty.
   */
  @Override
  public Set<DistributionPoint> getAlternativeDistributionPoints(
      X509Certificate subjectCert, X509Certificate issuerCert,
      Date validationDate) {

    // Lookups are additive: entries found by certificate hash, issuer certificate hash, issuer
    // name and CertID are all collected into this one set. Any exception below, including the
    // StatusCheckingException thrown for the CertID lookup, is caught by the outer catch and only
    // logged, so callers receive whatever was gathered before the failure, possibly an empty set,
    // and never an exception.
    Set<DistributionPoint> ret = new HashSet<DistributionPoint>();
    try {

      iaik.x509.X509Certificate subject = Util.convertCertificate(subjectCert);
      iaik.x509.X509Certificate issuer = Util.convertCertificate(issuerCert);
      
      // check alternatives by cert-hash
      if (alternativeDPsFromCertHash_ != null) {
        // Keys must come from CertUtil.getFingerPrintSHA, because that is how this lookup computes
        // them; a fingerprint produced any other way will not match.
        Set<DistributionPoint> aDPs =
            alternativeDPsFromCertHash_.get(CertUtil.getFingerPrintSHA(subject));
        if (aDPs != null) {
          ret.addAll(aDPs);
        }
      }
      
      // check alternatives by issuer-cert hash
      if (alternativeDPsFromIssuerCertHash_ != null) {
        Set<DistributionPoint> aDPs =
            alternativeDPsFromIssuerCertHash_.get(
                CertUtil.getFingerPrintSHA(issuer));
        if (aDPs != null) {
          ret.addAll(aDPs);
        }
      }      
      
      // check alternatives by issuer-name
      if (alternativeDPsFromIssuerName_ != null) {
        // Keys of this map must be normalized names, because the lookup always normalizes. A
        // normalization failure here throws, is caught below, and skips the CertID lookup as well.
        String subjectsIssuer =
            NameUtils.getNormalizedName((Name)subject.getIssuerDN());
        Set<DistributionPoint> aIDPs =
            alternativeDPsFromIssuerName_.get(subjectsIssuer);
        // The CRL issuer names from the certificate's own distribution points are tried only when
        // the certificate's issuer name has no entry. An entry for the direct issuer therefore
        // hides any entries registered for its indirect CRL issuers.
        if (aIDPs != null) {
          ret.addAll(aIDPs);
        } else {
          CRLDistributionPoints rDPs =
              (CRLDistributionPoints)
                  subject.getExtension(CRLDistributionPoints.oid);
          if (rDPs != null) {
            Enumeration dps = rDPs.getDistributionPoints();
            if (dps != null) {
              while (dps.hasMoreElements()) {
                iaik.asn1.structures.DistributionPoint dp =
                    (iaik.asn1.structures.DistributionPoint)dps.nextElement();
                Name name = dp.getCrlIssuerName();
                if (name != null) {
                  subjectsIssuer = NameUtils.getNormalizedName(name);
                  aIDPs = alternativeDPsFromIssuerName_.get(subjectsIssuer);
                  if (aIDPs != null) {
                    ret.addAll(aIDPs);
                  }
                }
              }
            }
          }
        }
      }
      
      // check alternatives by certid (and therefore OCSP)
      if (alternativeOcspDPsFromCertID_ != null) {
        // When the SHA algorithm ID cannot be obtained, the CertID lookup is skipped silently. The
        // key is built from the subject's issuer name, the issuer certificate's public key and the
        // subject's serial number, so configured CertID keys must be built from the same values
        // with the same digest.
        AlgorithmID digest = AlgorithmID.getAlgorithmID("SHA");
        if (digest != null) {
          try {
            CertID cid = new CertID(digest, (Name)subject.getIssuerDN(),
                issuer.getPublicKey(), subject.getSerialNumber());
            Set<DistributionPoint> aOCSPDPs =
                alternativeOcspDPsFromCertID_.get(cid);
            if (aOCSPDPs != null) {
              ret.addAll(aOCSPDPs);
            }
          }catch(Exception e) {
            throw new StatusCheckingException(
                "Error creating ocsp request", e, getClass().getName() + ":1");
          }
        }
      }

    } catch (Exception e) {
      // catches also all runtime exceptions 
      log_.info(null, "Error getting alternative CRL distribution point for "
          + "certificate \"" + subjectCert.getSubjectDN().getName()
          + "\": " + e.getMessage(),  null);
    }

    return ret;
  }

  /**
   * Sets the mapping between certificate and alternative distribution points.
   *
   * @param alternativeDPsFromCertHash
   * The map with the mappings.
   * key: The fingerprint of the certificate, calculated as hash-value, as
   * instances of String.
   * value: the alternative distribution point, as Set of instances,
   * implementing DistributionPoint.
   */
  public void setAlternativeDPsFromCertHash(
      Map<String, Set<DistributionPoint>> alternativeDPsFromCertHash) {
    this.alternativeDPsFromCertHash_ = alternativeDPsFromCertHash;
  }

  /**
   * Sets the mapping between issuer-cert and alternative distribution points.
   * Because the application does not know about the issuer certificate, the
   * fingerprint must be calculated by the application and given as
   * key for providing an alternative distribution point.
   *
   * @param alternativeDPsFromIssuerCertHash
   * The map with the mappings.
   * key: The fingerprint of the issuer-certificate, calculated as hash-value,
   * as instances of String.
   * value: the alternative distribution point, as Set of instances,
   * implementing DistributionPoint.
   */
   public void setAlternativeDPsFromIssuerCertHash(
       Map<String, Set<DistributionPoint>> alternativeDPsFromIssuerCertHash) {
     this.alternativeDPsFromIssuerCertHash_ = alternativeDPsFromIssuerCertHash;
   }

   /**
    * Sets the mapping between issuer-name and alternative distribution points.
    *
    * @param alternativeDPsFromIssuerName
    * The map with the mappings.
    * key: The name of the issuer, calculated as normalized String
    * (see <code>NameUtils.getNormalizedName()</code>.).
    * value: the alternative distribution point, as Set of instances,
    * implementing DistributionPoint.
    */
    public void setAlternativeDPsFromIssuerName(
        Map<String, Set<DistributionPoint>> alternativeDPsFromIssuerName) {
      this.alternativeDPsFromIssuerName_ = alternativeDPsFromIssuerName;
    }

    /**
   * Sets the mapping between the certificate-id and alternative OCSP responder
   * links.
   *
   * @param alternativeOcspDPsFromCertID
   * The map with the mappings.
   * key: The certificate-id from the certificate.
   * value: the alternative distribution point, as Set of instances,
   * implementing DistributionPoint.
   */
    public void setAlternativeOcspDPsFromCertID(
        Map<CertID, Set<DistributionPoint>> alternativeOcspDPsFromCertID) {
      this.alternativeOcspDPsFromCertID_ = alternativeOcspDPsFromCertID;
    }


    /**
     * Adds an alternative OCSPDistributionPoint that is associated with the given
     * <code>issuer</code>.
     * 
     * @param issuer
     *            The certificate of the issuer for which the OCSP distribution
     *            point shall be used. Must not be null.
     * 
     * @param ocspURL
     *            The OCSP location (URL). Must not be null.
     */
    public void addOCSPDistributionPoint(iaik.x509.X509Certificate issuer, String ocspURL) {
      DistributionPoint dp = new OCSPDistributionPointImpl(ocspURL);
      addDistributionPointByIssuerCert(issuer, dp);
    }

    
    /**
     * Adds an alternative crl-DistributionPoint that is associated with the given
     * <code>issuer</code>.
     * 
     * @param issuer
     *            The certificate of the issuer for which the crl distribution
     *            point shall be used. Must not be null.
     * @param url
     *            The crl location (URL). Must not be null.
     */
    public void addCrlDistributionPoint(iaik.x509.X509Certificate issuer,
        String url) {
      Name name = (Name)issuer.getIssuerDN();
      DistributionPoint dp = new CRLDistributionPointImpl(-1, url, name);
      addDistributionPointByIssuerCert(issuer, dp);
    }


    private void addDistributionPointByIssuerCert(iaik.x509.X509Certificate issuer,
        DistributionPoint dp) {
      String cfpHash = CertUtil.getFingerPrintSHA(issuer);
      // The map is created only on first use. If a map was passed to
      // setAlternativeDPsFromIssuerCertHash, new entries are written into that caller's map, and a
      // map that rejects modification will throw here.
      if (alternativeDPsFromIssuerCertHash_ == null) {
        alternativeDPsFromIssuerCertHash_ = new HashMap<String, Set<DistributionPoint>>();
      }
      Set<DistributionPoint> dps = alternativeDPsFromIssuerCertHash_.get(cfpHash);
      if (dps == null) {
        dps = new HashSet<DistributionPoint>();
        alternativeDPsFromIssuerCertHash_.put(cfpHash, dps);
      }      
      dps.add(dp);
    }


    /**
     * Adds an alternative OCSPDistributionPoint that is associated with the given
     * <code>issuerdn</code>.
     * 
     * @param issuerdn
     *            The name of the issuer for which the OCSP distribution
     *            point shall be used. Must not be null.
     * 
     * @param ocspURL
     *            The OCSP location (URL). Must not be null.
     */
    public void addOCSPDistributionPoint(Name issuerdn, String ocspURL) {
      DistributionPoint dp = new OCSPDistributionPointImpl(ocspURL);
      addDistributionPointByIssuerName(issuerdn, dp);
    }


    /**
     * Adds an alternative crl-DistributionPoint that is associated with the given
     * <code>issuerdn</code>.
     * 
     * @param issuerdn
     *            The name of the issuer for which the crl distribution
     *            point shall be used. Must not be null.
     * @param url
     *            The crl location (URL). Must not be null.
     */
    public void addCrlDistributionPoint(Name issuerdn, String url) {
      DistributionPoint dp = new CRLDistributionPointImpl(-1, url, issuerdn);
      addDistributionPointByIssuerName(issuerdn, dp);
    }


    private void addDistributionPointByIssuerName(Name issuerdn,
        DistributionPoint dp) {
      
      String issuerDN = null;
      try {
        issuerDN = NameUtils.getNormalizedName(issuerdn);
      } catch (UtilsException ue) {
        // The raw name is used as key when normalization fails. Lookups always use the normalized
        // form, so such an entry is found only if both strings happen to be identical.
        issuerDN = issuerdn.getName();
      }

      // Same lazy creation as for the issuer certificate map. A map given to
      // setAlternativeDPsFromIssuerName is modified in place.
      if (alternativeDPsFromIssuerName_ == null) {
        alternativeDPsFromIssuerName_ =
            new HashMap<String, Set<DistributionPoint>>();
      }
      Set<DistributionPoint> dps =
          alternativeDPsFromIssuerName_.get(issuerDN);
      if (dps == null) {
        dps = new HashSet<DistributionPoint>();
        alternativeDPsFromIssuerName_.put(issuerDN, dps);
      }      
      dps.add(dp);
    }


   /**
    * Resets all alternative distribution points, configured by one of the
    * setAlternative... or add... methods.
    */
   public void resetAlternativeDistributionPoints() {
     // Maps supplied through the setters are dropped, not cleared. A later add... call starts from
     // a new, empty map.
     alternativeDPsFromCertHash_ = null;
     alternativeDPsFromIssuerCertHash_ = null;
     alternativeDPsFromIssuerName_ = null;    
     alternativeOcspDPsFromCertID_ = null;    
   }


  /**
   * Checks, if archiving revocation info from the given revocation
   * source is configured.
   *
   * @param type Gives the type of revocation source.
   * Must not be null.
   *
   * @param serviceURL
   * The URL of the revocation service. Must not be null.
   *
   * @return
   * true, if archiving is configured, otherwise false.
   */
  @Override
  public boolean archiveRevocationInfo(String type, String serviceURL) {
    // Null arguments are rejected before doArchiveAll_ is checked, so they throw even when
    // everything is archived.
    if (type == null) {
      throw new NullPointerException("Type must not be null.");
    }
    if (serviceURL == null) {
      throw new NullPointerException("URI must not be null.");
    }
    if (doArchiveAll_) {
      return true;
    }
    // A match requires a RevocationSource2 equal to one registered through
    // setArchiveRevocationInfo with the same type and URL.
    return revocationSources_.contains(new RevocationSource2(type, serviceURL));
  }

  /**
   * Provides the interval as Integer in how long the revocation data of the
   * given crl should be kept. If null is returned, a default must be used (e.g.
   * in the archive).
   *
   * @param crlIssuer
   * The issuerDN of the crl, stored as normalized String.
   *
   * @return
   * The interval in how long the revocation data of the given crl should be
   * kept, in days. If null is returned, a default must be used (e.g.
   * in the archive).
   */
  @Override
  public Integer getCrlRetentionInterval(String crlIssuer) {
    try {
      // Normalizing the argument lets differently formatted spellings of the same issuer name find
      // an entry stored under its normalized form. Null is returned when there is no entry.
      String issuer = NameUtils.getNormalizedName(crlIssuer);
      return crlRetentionIntervals_.get(issuer);
    } catch (UtilsException e) {
      return crlRetentionIntervals_.get(crlIssuer.toLowerCase());
    }
  }

  
  /**
   * Adds a crl retention interval for a crl-issuer.
   *
   * @param crlIssuerName
   * The distinguished name of the crl issuer (can also be the name of the
   * intermediate or end entity ca's).
   *
   * @param retentionInterval
   * The retention interval in how long the revocation data of the given crl
   * should be kept.
   *
   * @param id
   * A transaction-id that can be used for log-entries.
   */
  public void addCrlRetentionInterval(String crlIssuerName,
      Integer retentionInterval, TransactionId id) {
    
    if (crlIssuerName == null) {
      throw new NullPointerException(
          "Parameter \"issuerDN\" must not be null.");
    }
    if (retentionInterval == null) {
      throw new NullPointerException(
          "Parameter \"interval\" must not be null.");
    }
    String issuer = null;
    try {
      // Keys are stored normalized so that getCrlRetentionInterval, which normalizes its argument
      // too, finds them.
      issuer = NameUtils.getNormalizedName(crlIssuerName);
    } catch (UtilsException e) {
      log_.debug(id, "Could not normalize issuer \"" + crlIssuerName + "\".",
          null);
      // Fallback key is the lower-cased raw string, as getCrlRetentionInterval looks it up when
      // normalization fails.
      issuer = crlIssuerName.toLowerCase();
    }  
    if (issuer != null) {
      crlRetentionIntervals_.put(issuer, retentionInterval);
      log_.info(id, "Setting crl retention interval for crl issuer \"" + issuer
          + "\" to " + retentionInterval + " days.", null);
    }
  }


  /**
   * Adds a crl retention interval for a crl-issuer.
   *
   * @param crlIssuerName
   * The distinguished name of the crl issuer (can also be the name of the
   * intermediate or end entity ca's).
   *
   * @param retentionInterval
   * The retention interval in how long the revocation data of the given crl
   * should be kept.
   *
   * @param id
   * A transaction-id that can be used for log-entries.
   */
  public void addCrlRetentionInterval(Name crlIssuerName,
      Integer retentionInterval, TransactionId id) {
    
    if (crlIssuerName == null) {
      throw new NullPointerException(
          "Parameter \"issuerDN\" must not be null.");
    }
    if (retentionInterval == null) {
      throw new NullPointerException(
          "Parameter \"interval\" must not be null.");
    }

    String issuer = null;
    try {
      // Same normalization as the String variant. On failure the lower-cased string form of the
      // name is used as key.
      issuer = NameUtils.getNormalizedName(crlIssuerName);
    } catch (UtilsException e) {
      log_.debug(id, "Could not normalize issuer \""
          + crlIssuerName.getName() + "\".", null);
      issuer = crlIssuerName.getName().toLowerCase();
    }    
    if (issuer != null) {
      crlRetentionIntervals_.put(issuer, retentionInterval);
      log_.info(id, "Setting crl retention interval for crl issuer \"" + issuer
          + "\" to " + retentionInterval + " days.", null);
    }
  }

  
  /**
   * Adds a crl retention interval for a crl-issuer.
   *
   * @param crlIssuerCert
   * The certificate of the crl-issuer (can also be the certificate of an
   * intermediate or end entity ca.
   *
   * @param retentionInterval
   * The retention interval in how long the revocation data of the given crl
   * should be kept.
   *
   * @param id
   * A transaction-id that can be used for log-entries.
   *
   * @throws PKIException
   * If adding the crl retention interval fails.
   */
  public void addCrlRetentionInterval (X509Certificate crlIssuerCert,
      Integer retentionInterval, TransactionId id) throws PKIException {
    // An existing interval for the same normalized issuer is overwritten, so the last call for an
    // issuer wins.
    try {
      iaik.x509.X509Certificate cert = Util.convertCertificate(crlIssuerCert);
      CRLDistributionPoints dps = null;
      try {
        dps = (CRLDistributionPoints)
          cert.getExtension(CRLDistributionPoints.oid);
      } catch(X509ExtensionInitException cex) {
        // will be handled, because dps == null.
      }
      boolean handleCertIssuer = true;
      if (dps != null) {
        // Counts the distribution points and how many of them name a CRL issuer. For example, 3
        // points of which 2 name a CRL issuer give all=3 and indirect=2, so the certificate's
        // issuer is registered too. If all 3 name one, it is not. With no points, all=0 and the
        // issuer is always registered.
        int all = 0;
        int indirect = 0;
        Enumeration dpsEnum = dps.getDistributionPoints();
        if (dpsEnum != null) {
          while (dpsEnum.hasMoreElements()) {
            all++;
            Name issuer = ((iaik.asn1.structures.DistributionPoint)
                dpsEnum.nextElement()).getCrlIssuerName();
            if (issuer != null) {
              indirect++;
              String issuerName = NameUtils.getNormalizedName(issuer);
              log_.info(id, "Setting crl retention interval for (indirect) crl "
                  + "issuer \"" + issuerName + "\" to " + retentionInterval
                  + " days.", null);
              crlRetentionIntervals_.put(issuerName, retentionInterval);
            }
          }
        }
        if ((indirect > 0) && (all == indirect)) {
          // if all distributionPoints are indirect crls, the cert's issuer is
          // not registered. If there were also some non-indirect ones, then
          // the cert's issuer is handled as a regular crl issuer.
          handleCertIssuer = false;
        }
      }
      if (handleCertIssuer) {
        // The name registered is the issuer of crlIssuerCert, not its subject, since that issuer
        // signs the CRLs covering this certificate.
        String issuer = NameUtils.getNormalizedName((Name)cert.getIssuerDN());
        log_.info(id, "Setting crl retention interval for crl issuer \"" + issuer
            + "\" to " + retentionInterval + " days.", null);
        crlRetentionIntervals_.put(issuer, retentionInterval);
      }
    } catch(Exception e) {
      throw new PKIException("Could not add crl retention interval.",
          e, getClass().getName() + ":2");
    }
  }


  //------------------------------
  // configurations for revocation archiving
  //------------------------------

  /**
   * Sets the doArchiveAll status.
   * If set to true, revocation data of all revocation sources is archived.
   * Otherwise, archiving is only performed for services
   * being explicitly configured by using the method
   * <code>setArchiveRevocationInfo</code>.
   *
   * @param doArchiveAll
   * If true, the revocation info of all used revocation sources shall be
   * archived. Defaults to false.
   */
  public void setDoArchiveAll(boolean doArchiveAll) {
    doArchiveAll_ = doArchiveAll;
  }

  /**
   * Adds a revocation source for which revocation information
   * will be archived.
   *
   * @param type Gives the type of revocation source.
   * 
   * @param serviceURL
   * The URL of the RevocationSource for which revocation information shall
   * be stored in the archive.
   */
  public void setArchiveRevocationInfo(String type, String serviceURL) {
    RevocationSource2 source = new RevocationSource2(type, serviceURL);
    revocationSources_.add(source);
  }


  //------------------------------
  // configurations for connect-timeout
  //------------------------------

  /**
   * Returns the timeout in milliseconds, when trying to open a connection to a
   * resource for retreiving revocation info.
   *
   * @return
   * the connect timeout in milliseconds.
   */
  @Override
  public int getConnectTimeout() {
    return connectTimeout_;
  }


  /**
   * Returns the timeout in milliseconds, when reading data from a resource for
   * retreiving revocation info.
   *
   * @return
   * the read timeout in milliseconds.
   */
  @Override
  public int getReadTimeout() {
    return readTimeout_;
  }


  /**
   * Sets the timeout in milliseconds, when trying to open a connection to a
   * resource for retreiving revocation info. Default is 60 000 milliseconds.
   *
   * @param connectTimeout
   * The connect timeout in milliseconds.
   */
  public void setConnectTimeout(int connectTimeout) {
    connectTimeout_ = connectTimeout;
  }


  /**
   * Sets the timeout in milliseconds, when reading data from a resource for
   * retreiving revocation info. Default is 60 000 milliseconds.
   *
   * @param readTimeout
   * The read timeout in milliseconds.
   */
  public void setReadTimeout(int readTimeout) {
    readTimeout_ = readTimeout;
  }


  /**
   * Provides the type of the configured archive.
   *
   * @return
   * The type of the configured archive, or null if none is set.
   */
  @Override
  public String getType() {
    return archiveType_;
  }


  /**
   * Provides the parameters that shall be used to configure the PKIArchive.
   *
   * @see ArchiveConfiguration
   *
   * @return
   * The parameters that shall be used to configure the PKIArchive.
   */
  @Override
  public ArchiveParameters getArchiveParameters() {
    return archiveParameters_;
  }

  /**
   * Sets the archive type and parameters.
   *
   * @param type 
   * Gives the type of the archive.
   *
   * @param parameters
   * The parameters for the archive configuration.
   */
  public void setArchive(String type, ArchiveParameters parameters) {
    // Type and parameters are checked together before either is assigned, so a failing call leaves
    // the earlier archive settings unchanged.
    if (type == null) {
      throw new NullPointerException("Archiv type must not be null.");
    }
    if (parameters == null) {
      throw new NullPointerException("Archiv parameters must not be null.");
    }
    archiveType_ = type;
    archiveParameters_ = parameters;
  }


  /**
   * Provides the chaining mode for a certain certificate.
   *
   * @see iaik.pki.pathvalidation.ChainingModes for valid values.
   *
   * @param signerCert
   * The signers certificate.
   *
   * @return
   * The chaining mode, as defined in
   * <code>iaik.pki.pathvalidation.ChainingModes</code>. Is never null.
   */
  @Override
  public String getChainingMode(X509Certificate signerCert) {
    // The signer certificate is ignored; every certificate gets the same mode.
    return chainingMode_;
  }
  
  /**
   * Sets the chainingMode for this validator.
   * @see iaik.pki.pathvalidation.ChainingModes for valid values.
   */
  public void setChainingMode(String chainingMode) {
    if (chainingMode == null) {
      throw new NullPointerException("Chaining mode must not be null.");
    }
    // Only modes listed in ChainingModes.ALL are accepted; the previous mode stays in effect when
    // the check throws.
    if (ChainingModes.ALL.contains(chainingMode) == false) {
      throw new IllegalArgumentException("Unknown chaining mode.");
    }
    chainingMode_ = chainingMode;
  }

  
  /**
   * Provides the additional parameters of the subjectPublickey of the
   * certificate, as instance of AlgorithmParameterSpec. This may be needed by
   * certificate paths, containing certificates with dsa-parameters.
   *
   * @see iaik.pki.pathvalidation.ValidationConfiguration
   *
   * @return
   * Always null in this implementation.
   */
  @Override
  public AlgorithmParameterSpec
      getPublicKeyParamsAsSpec(X509Certificate signerCert) {
    return null;
  }

  /**
   * Note: Not implemented, currently.
   *
   * Provides a certificate with additional parameters of the
   * subjectPublickey. This may be needed by certificate paths, containing
   * certificates with dsa-parameters.
   *
   * @see iaik.pki.pathvalidation.ValidationConfiguration
   *
   * @return
   * Always null in this implementation.
   */
  @Override
  public X509Certificate getPublicKeyParamsAsCert(X509Certificate signerCert) {
    return null;
  }


  /**
   * If set to true, the signed revocation info will be stored in the
   * PathValidationResult.
   * Default is false.
   *
   * @param keepRevocationInfo
   * If true, the revocation info will be kept in the PathValidationInfo.
   * Default is false.
   */
  public void setKeepRevocationInfo(boolean keepRevocationInfo) {
    keepRevocationInfo_ = keepRevocationInfo;
  }


  /**
   * Informs whether signed revocation info will be stored in the
   * PathValidationResult.
   * Default is false.
   *
   * @return
   * If true, the revocation info must be kept in the PathValidationInfo.
   * Default is false.
   */
  @Override
  public boolean getKeepRevocationInfo() {
    return keepRevocationInfo_;
  }


  /**
   * Informs, if checking alternative distribution points shall still search the
   * revocation info (e.g. CRLs) for an indirect crl, or not.
   *
   * @return
   * True, if checking alternative distribution points shall skip checking for
   * indirect crl, false if not.
   */
  @Override
  public boolean skipIndirectCRLCheckForAlternativeDistributionPoints() {
    return skipIndirectCRLCheck;
  }
  
  
  /**
   * Adds an URL of an OCSPResponder, from which  valid OCSP response shall
   * be trusted.
   * This can be needed, when the OCSP signer certificates have short
   * lifetimes, so that they cannot be verified lateron. 
   * 
   * @param responderUrl
   * The url of the OCSPResponder.
   * 
   * @see #getPositiveOCSPResponders()
   */
  public void addPositiveOCSPResponder(String responderUrl) {
    // Created lazily, so getPositiveOCSPResponders returns null until the first responder is
    // added.
    if (positiveOCSPResponders_ == null) {
      positiveOCSPResponders_ =
          Collections.synchronizedSet(new HashSet<String>());
    }
    positiveOCSPResponders_.add(responderUrl);
  }
  
  

  /**
   * Adds the OCSP URLs from the authority info access extension of the given
   * certificate as OCSPResponders, from which valid OCSP responses shall
   * be trusted.
   * This can be needed, when the OCSP signer certificates have short
   * lifetimes, so that they cannot be verified lateron. 
   * 
   * @param signerCert
   * The certificate of the responder (usually the OCSP signer).
   * 
   * @param id
   * A transaction-id for logging.
   * 
   * @throws PKIException
   * If adding positive OCSPResponders has failed.
   * 
   * @see #getPositiveOCSPResponders()
   */
  public void addPositiveOCSPResponder(X509Certificate signerCert,
      TransactionId id) throws PKIException {
    // The set is created before the certificate is read, so after this call
    // getPositiveOCSPResponders returns a non-null set even if nothing was added or the call
    // failed.
    if (positiveOCSPResponders_ == null) {
      positiveOCSPResponders_ =
          Collections.synchronizedSet(new HashSet<String>());
    }
    try {          
      iaik.x509.X509Certificate cert = Util.convertCertificate(signerCert);
      AuthorityInfoAccess info =
          (AuthorityInfoAccess)(cert.getExtension(AuthorityInfoAccess.oid));
      if (info != null) {
        Enumeration accessDescriptions = info.getAccessDescriptions();
        while (accessDescriptions.hasMoreElements()) {
          AccessDescription description =
              (AccessDescription)accessDescriptions.nextElement();

          // Only access descriptions with the OCSP access method and a URI location are taken; all
          // others are skipped without a message.
          if (description.getAccessMethod().equals(ObjectID.ocsp)) {
            GeneralName location = description.getAccessLocation();
            if (location.getType() == GeneralName.uniformResourceIdentifier) {
              String url = (String)location.getName();
              positiveOCSPResponders_.add(url);
              if (log_.isDebugEnabled()) {
                log_.debug(id, "Added positive OCSP responder:  " + url, null);
              }
            }
          }
        }
      }
    } catch(Exception e) {
      throw new PKIException("Could not get OCSP responder url from " +
          "certificate: " + e.getMessage(), null, null);
    }
  }

/**
 * Returns a Set with OCSPResponders, from which valid OCSP responses shall
 * be trusted.
 * This can be needed, when the OCSP signer certificates have short
 * lifetimes, so that they cannot be verified lateron.
 *
 * @return
 * A Set with OCSPResponders, from which valid OCSP responses shall
 * be trusted, or null if none have been added.
 */
  @Override
  public Set<String> getPositiveOCSPResponders() {
    // Returns the live internal set, or null if no responder was ever added. Because it is a
    // Collections.synchronizedSet, callers iterating it must synchronize on the returned set.
    return positiveOCSPResponders_;
  }

  /**
   * No database CRL configuration is provided; this always returns null.
   */
  @Override
  public DBCrlConfig getDataBaseCRLConfig() {
    return null;
  }

}
