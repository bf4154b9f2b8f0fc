package iaik.pki.revocation;

import iaik.asn1.ASN1Type;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.asn1.structures.RDN;
import iaik.logging.TransactionId;
import iaik.pki.pathvalidation.TrustResultImpl;
import iaik.pki.store.revocation.CRLRevocationSource;
import iaik.pki.store.revocation.DBCRLRevocationSource;
import iaik.pki.store.revocation.MemoryCRLRevocationSource;
import iaik.pki.store.revocation.RevocationFactory;
import iaik.pki.store.revocation.RevocationSource;
import iaik.pki.store.revocation.RevocationStoreException;
import iaik.pki.store.revocation.SupplementalRevocationSources;
import iaik.pki.store.revocation.dbcrl.util.RevokedCertificateDBEntry;
import iaik.pki.utils.NameUtils;
import iaik.pki.utils.UtilsException;
import iaik.x509.RevokedCertificate;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.extensions.IssuingDistributionPoint;
import iaik.x509.extensions.ReasonCode;
import iaik.x509.stream.RevokedCertificatesCRLListener;
import iaik.x509.stream.X509CRLStream;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CrlStatusChecker extends BaseStatusChecker implements CertificateStatusChecker {

  /**
   * The key to be put for distribution points for the ANY_REASON value.
   */
  protected static final int ANY_REASON_KEY = -1;

  /**
   * The mask to check whether all revocation reasons are covered.
   * This is used when no ANY_REASON distribution point exists.
   */
  protected static final int ALL_REASONS_MASK = 0x1FF;
  
  public CrlStatusChecker() {
  }

  /**
   * Determines the revocation status from CRLs and never returns null. Any-reason points are tried
   * in turn until one gives a definite answer; otherwise a CRL is needed for every bit of
   * ALL_REASONS_MASK. issuerCert and supplRevSources may be null.
   */
  @Override
  public RevocationStatus getCertificateStatus(X509Certificate cert,
      boolean isCA,
      X509Certificate issuerCert, PublicKey issuerPublicKeyIfFromStore,
      Date concernedDate, String chainingMode,
      SupplementalRevocationSources supplRevSources,
      RevocationTrustProfile trustProfile, RevocationProfile profile,
      TransactionId transactionId)
      throws X509ExtensionException, StatusCheckingException {

    log.debug(transactionId, "Entering CRLCertificateStatusChecker.", null);

    if (config == null) {
      throw new StatusCheckingException(
          "Status checking not yet configured", null,
          this.getClass().getName() + ":1");
    }
    if (trustProfile == null) {
      throw new NullPointerException("Trust profile mustn't be null");
    }
    if (cert == null) {
      throw new NullPointerException(
          "Argument \"certificate\" must not be null.");
    }
    if (concernedDate == null) {
      throw new NullPointerException(
          "Argument \"concernedDate\" must not be null.");
    }
    if (profile == null) {
      throw new NullPointerException(
          "Profile mustn't be null");
    }

    StatusResult crlStatus = null;

    /*
     * First we check if the certificate has been expired at the concerned date
     * already.
     */
    try {
      // A certificate that is expired or not yet valid at the concerned date is rejected with an
      // exception rather than reported as a status.
      cert.checkValidity(concernedDate);
    } catch (Exception e) {
      log.error(transactionId, "provided certificate not valid at "
          + concernedDate, e);
      throw new StatusCheckingException(
          "Certificate must be valid", e,
          this.getClass().getName() + ":2");
    }
    
    // Get the distribution points of the cert. They are mapped to Integer keys
    // that represent the covered reason codes.
    Map certDistributionPoints = getDistributionPointsByReason(
        cert, issuerCert, concernedDate, transactionId);

    Integer anyReasonKey = new Integer(ANY_REASON_KEY);
    boolean useSupplOnly = false;
    Hashtable supplCrlSources = null;
    if (supplRevSources != null) {
      // should supplemental be used only?
      useSupplOnly = supplRevSources.
        useSupplementalRevocationSourcesOnly();
      // get list of all supplemental revocation sources
      supplCrlSources = supplRevSources.getCrlRevocationSources();

      // Requesting supplemental-only checking without any supplemental CRL source is treated as a
      // configuration error, not as an unknown status.
      if (useSupplOnly &&
          (supplCrlSources == null ||
           (supplCrlSources != null &&
            supplCrlSources.isEmpty()))) {
        throw new StatusCheckingException(
            "Should use supplemental revocation sources only, "
            + "but no supplemental CRL revocation sources available", null,
            this.getClass().getName() + ":6");
      }

      /*
       * If we have supplemental revocation sources available then use them
       * instead of the distribution points. The certificate may even neither
       * contain a CRL distribution point extension nor an alternative
       * distribution point.
       */
      if (certDistributionPoints.isEmpty() &&
          (supplCrlSources != null && !supplCrlSources.isEmpty())) {
        // a dummy (needed for further processing) distribution point
        CrlDistributionPointEntry dummyDP =
          new CrlDistributionPointEntry(
              "pki:dummy",
              ANY_REASON_KEY, transactionId);
        // The dummy is stored under ANY_REASON_KEY, so it takes the any-reason path below.
        // findRevocationSource yields a source for it only through a supplemental match.
        Set dpSet = new HashSet(1);
        dpSet.add(dummyDP);
        certDistributionPoints.put(anyReasonKey, dpSet);
      }

    }

    // get all distribution points that revoke for any reason
    Set distributionPointsForAnyReason = (Set)
      certDistributionPoints.get(anyReasonKey);

    // check whether we have a common CRL
    if (distributionPointsForAnyReason != null) {
      // we have distribution points that cover anyReason

      Iterator dpsForAnyReason = distributionPointsForAnyReason.iterator();

      // distribution points that cover anyReason
      while (dpsForAnyReason.hasNext()) {
        // take one of the distribution point that covers anyThing
        CrlDistributionPointEntry anyReasonDP =
          (CrlDistributionPointEntry) dpsForAnyReason.next();

        // get the CRL from the distribution point
        RevocationSource crlSource = null;
        
        // A store exception leaves crlSource null, so the null check below also applies and the
        // loop moves on to the next point.
        try {
          crlSource = findRevocationSource(
              anyReasonDP, concernedDate, cert, issuerCert, supplCrlSources,
              useSupplOnly, profile, transactionId);
        } catch (RevocationStoreException e1) {
          log.warn(transactionId, "Can't get revocation info " + anyReasonDP,
              e1);
          crlStatus = new UnknownStatus(concernedDate,
              "ServiceUnavailable");
        }
        // This overwrites an unknown result from an earlier point. A Valid or Invalid result would
        // already have ended the loop.
        if (crlSource == null) {
          log.warn(transactionId, "Cannot get CRL from " + anyReasonDP, null);
          crlStatus = new UnknownStatus(concernedDate,
              "ServiceUnavailable");
          continue;
          
        }
        if (!(crlSource instanceof CRLRevocationSource)) {
          log.error(transactionId, "Internal error, got wrong revocation source type", null);
          throw new StatusCheckingException(
              "Internal error, got wrong .revocation source type",
              null, this.getClass().getName() + ":3");
        }
        CRLRevocationSource crlRevocationSource =
          (CRLRevocationSource) crlSource;

        // validate and select the CRL
        CrlValidation crlValidation = validateCrl(
            crlRevocationSource,
            anyReasonDP, cert, isCA, trustProfile, concernedDate,
            chainingMode, supplRevSources, transactionId);

        if (!crlValidation.isTrusted()) {
          log.warn(transactionId, "CRL not trusted.", null);
          // Only the first rejection is recorded. A later untrusted CRL does not replace an
          // earlier unavailable, not-covered or untrusted status.
          if (crlStatus == null) {
            log.warn(transactionId,
                "Setting revocation status to unknown.", null);
            
            // A status produced by validation, such as CertNotCovered or an unsupported critical
            // extension, takes precedence over the generic IssuerCertificateNotTrusted result.
            StatusResult updatedStatus = crlValidation.getStatus();
            if (updatedStatus != null) {
              crlStatus = updatedStatus;
              continue;
            }
            
            TrustResult crlTrustResult = crlValidation.getTrustResult();
            crlStatus = new UnknownStatus(concernedDate,
                "IssuerCertificateNotTrusted");
            crlStatus.addRevocationInfo(crlTrustResult.getRevocationInfoList());
            // add the revocation info of the CRL, because we do not have a
            // RevocationResult from the method
            // checkCertificateOnCrl()
            crlStatus.addRevocationInfo(
                RevocationFactory.getInstance(transactionId).
                createRevocationInfo(cert, crlSource));
          }

          continue;
        }

        // A trusted CRL's result replaces any status left by earlier points that failed.
        crlStatus = checkCertificateOnCrl(
            cert, crlRevocationSource, concernedDate, transactionId);

        // add the revocation info of the CRL
        crlStatus.addRevocationInfo(
            crlValidation.getTrustResult().getRevocationInfoList());
        crlStatus.addRevocationInfo(
            RevocationFactory.getInstance(
                transactionId).createRevocationInfo(cert, crlSource));

        // Only a definite answer stops the search. An unknown result, such as on hold, lets the
        // next any-reason point be tried, and the last result checked is returned.
        String certStatusReason = crlStatus.getStatusCode();
        if (certStatusReason.equals("Invalid") ||
            certStatusReason.equals("Valid")) {
          // we do not need to check further CRLs
          break;
        }
      }

    } else {
      // we have different distribution points for specific reason codes; we
      // must get them all; take care that we must use all DPs that behave
      // for the same specific reason code in the same way

      /*
       * We try to get one CRL for each possible revocation reason of a
       * certificate. The following variable is a bitmask that indicates
       * which reasons are checked.
       */
      int coveredReasons = 0;
      StatusResult crlToCollectRevInfos = null;
      // Keys here are the whole reason masks of the distribution points, not single bits.
      // ANY_REASON_KEY is never among them in this branch.
      Iterator reasonKeys = certDistributionPoints.keySet().iterator();
      // onHold keeps the last unknown result of any kind. It only becomes the answer when every
      // reason is covered and nothing has set crlStatus.
      StatusResult onHold = null;
      List revInfos = new ArrayList();
      List trustedCrlSources = new ArrayList();

      while (reasonKeys.hasNext()) {
        Integer reasonKey = (Integer) reasonKeys.next();
        Set distributionPointsForReason = (Set)
            certDistributionPoints.get(reasonKey);

        Iterator dpsForReason = distributionPointsForReason.iterator();

        // distribution points that cover this reason
        while (dpsForReason.hasNext()) {
          CrlDistributionPointEntry dpForReason =
            (CrlDistributionPointEntry) dpsForReason.next();

          // get the CRL from the distribution point
          RevocationSource crlSource;
          // Unlike the any-reason branch, a store failure here aborts the whole check with an
          // exception instead of yielding an unknown status.
          try {
            crlSource = findRevocationSource(
                dpForReason, concernedDate, cert, issuerCert, supplCrlSources,
                useSupplOnly, profile, transactionId);
          } catch (RevocationStoreException e1) {
            throw new StatusCheckingException("Can't get revocation info",
                e1, this.getClass().getName() + ":4");
          }

          if (crlSource == null) {
            log.warn(transactionId, "Cannot get CRL from " + dpForReason, null);               
            crlStatus = new UnknownStatus(concernedDate,
                "ServiceUnavailable");
            // The reason bits count as covered even though no CRL was obtained, so the outcome is
            // not "Unspecified". The ServiceUnavailable status then stays, because the final step
            // only fills in a result when none is set; a later on-hold result can replace it.
            coveredReasons |= reasonKey.intValue();
            continue;
          }
          if (!(crlSource instanceof CRLRevocationSource)) {
            log.error(transactionId, "Internal error, got wrong revocation source type", null);
            throw new StatusCheckingException(
                "Internal error, got wrong revocation source type",
                null, this.getClass().getName() + ":5");
          }
          CRLRevocationSource crlRevocationSource =
            (CRLRevocationSource) crlSource;
          // The bits are recorded before the CRL is validated, so a point whose CRL is later
          // rejected as untrusted still counts towards ALL_REASONS_MASK.
          coveredReasons |= reasonKey.intValue();

          // validate and select the CRL
          CrlValidation validation =
            validateCrl(crlRevocationSource, dpForReason,
                        cert, isCA, trustProfile, concernedDate, chainingMode,
                        supplRevSources, transactionId);

          TrustResult validationTrustResult = validation.getTrustResult();

          // Remember the revocation infos in case we have to return a default
          // result later which succeeded in neither positive nor negative
          // answer about the revocation status.
          if (validationTrustResult != null) {
            List ris = validationTrustResult.getRevocationInfoList();
            if (ris != null) {
              revInfos.addAll(ris);
            }
          }

          if (!validation.isTrusted()) {
            log.warn(transactionId, "CRL not trusted, thus ignoring", null);
            continue;
          }
          // Only sources of trusted CRLs are collected; they are handed to createRevocationInfo.
          trustedCrlSources.add(crlSource);

          crlToCollectRevInfos = checkCertificateOnCrl(
              cert, crlRevocationSource, concernedDate, transactionId);


          String resCode = crlToCollectRevInfos.getStatusCode();

          // A revoked result ends the check at once. It carries the revocation infos and sources
          // collected so far, and later distribution points are not consulted.
          if (resCode.equals("Invalid")) {
            // setting the collected revocation info and return
            crlToCollectRevInfos.addRevocationInfo(revInfos);
            crlToCollectRevInfos.addRevocationInfo(
              RevocationFactory.getInstance(transactionId).
              createRevocationInfo(cert, trustedCrlSources));
            return crlToCollectRevInfos;
          }

          if (resCode.equals("Unknown")) {
            UnknownStatus unknStatus = (UnknownStatus) crlToCollectRevInfos;

            onHold = crlToCollectRevInfos;

            // An on-hold result goes straight into crlStatus, so it wins over the good default.
            // Other unknown reasons only act through onHold.
            if (unknStatus.getUnknownReason().
                equals("CertificateOnHold")) {
              // in case we have no other status result we
              // return this one
              crlStatus = crlToCollectRevInfos;
            }
          }
        }
      }

      // Coverage example: one point for reasons 0x00F and another for 0x1F0 give 0x00F | 0x1F0 =
      // 0x1FF, which counts as complete. With only 0x00F the result becomes an "Unspecified"
      // unknown status, replacing even an on-hold or unavailable status. If there are no
      // distribution points at all, no key is visited and the mask stays 0.
      if (coveredReasons != ALL_REASONS_MASK) {
        // Distribution points don't cover all reasons. Thus we give back an
        // unknown status. The revocation status must be unknown, if there
        // exists no ANY_REASON dp and there are not distribution points for
        // all reasons.

        log.warn(transactionId, "Distribution points not for all revocation "
            + "reasons configured", null);

        crlStatus = new UnknownStatus(concernedDate,
            "Unspecified");

      } else {

        if (crlStatus == null) {

          // initially set to good
          crlStatus = new GoodStatus(concernedDate);

          if (onHold != null) {
            crlStatus = onHold;
          }
        }

      }
      crlStatus.addRevocationInfo(revInfos);
      crlStatus.addRevocationInfo(
        RevocationFactory.getInstance(transactionId).
        createRevocationInfo(cert, trustedCrlSources));

    }

    return crlStatus;
  }


  /**
   * Finds the revocation source for the given distribution point.
   *
   * @param dp The distribution point.
   * @param concernedDate The concerned date.
   * @param cert The certificate.
   * @param issuerCert The issuer certificate or <code>null</code>.
   * @param crlSources The CRL source table or <code>null</code>.
   * @return The revocation source or <code>null</code>.
   * @throws StatusCheckingException
   * @throws RevocationStoreException
   */
  protected RevocationSource findRevocationSource(
      CrlDistributionPointEntry dp, Date concernedDate,
      X509Certificate cert, X509Certificate issuerCert,
      Hashtable<String, CRLRevocationSource> crlSources, boolean useSupplCrlSourcesOnly,
      RevocationProfile profile,
      TransactionId transactionId
      )
      throws StatusCheckingException, RevocationStoreException {

    if (dp != null) {
      String serviceURI = dp.getUrl();
      if (serviceURI == null) {
        log.warn(transactionId, "Distribution point (" + dp +
        ") does not contain a URL.", null);
        // A point without a URL is handled like the dummy point: only a supplemental source can
        // serve it.
        serviceURI = "pki:dummy";
      }
      
      long maxRevocationAge = profile.getMaxRevocationAge(serviceURI);
      
      CRLRevocationSource supplSource = null;
      if (crlSources != null) {
        String issuerDNStr = dp.getCrlIssuer();
        // Without a crlIssuer on the point, the CRL is assumed to come from the certificate's
        // issuer.
        if (issuerDNStr == null) {
          try {
            issuerDNStr = NameUtils.getNormalizedName((Name) cert.getIssuerDN());
          } catch (UtilsException e) {
            log.debug(transactionId, "No mapping to supplemental CRL"
                + " revocation source possible.", e);
            if (useSupplCrlSourcesOnly) {
              return null;
            }
          }
        }
        // The key is the normalized issuer name followed by the decimal reason mask. An any-reason
        // point looks under name + "-1"; a point for bits 2 and 8 looks under name + "10".
        supplSource = crlSources.get(issuerDNStr + dp.getReasonCodes());
        // The URI is set on the object held in the table, so it stays set there for later lookups.
        if (supplSource != null) {
          // use the service URI as the URI for the supplemental revocation
          // store (used for logging purposes)
          supplSource.setUri(serviceURI);
          
          if (log.isDebugEnabled()) {
            
            if (!serviceURI.equals("pki:dummy")) {
              log.debug(transactionId, "Found supplemental revocation source for"
                  + " distribution point \"" + serviceURI
                  + "\".", null);
            } else {
              log.debug(transactionId, "Found supplemental revocation source.", null);
            }
          }
        } else {
          // In supplemental-only mode an unmatched point yields null, which callers report as
          // ServiceUnavailable.
          if (useSupplCrlSourcesOnly) {
            log.debug(transactionId, "No mapping to supplemental CRL"
                + " revocation source possible.", null);
            return null;
          }
        }
      }
      
      // no revocation source for a dummy distribution point without a
      // supplemental source
      if (serviceURI.equals("pki:dummy") &&
          supplSource == null) {
        return null;
      }
      
      List dpNames = dp.getNames();
      Name dpIssuerName = dp.getIssuerDN();
      List crlDistributionPointInfos = Collections.emptyList();
      
      // Naming information is passed on only if the point has names or an issuer; otherwise an
      // empty list is passed.
      if ((dpNames != null && !dpNames.isEmpty()) || dpIssuerName != null) {
        CRLDistributionPointInfo crlDPInfo =
          new CRLDistributionPointInfo(dpIssuerName, dpNames);
        // nCopies and emptyList return immutable lists, so the ArrayList copy below gives the
        // store a modifiable list.
        crlDistributionPointInfos = Collections.nCopies(1, crlDPInfo);
      }
      
      // the <code>crlDistributionPointInfos</code> need to be a list
      Object result = sourceProvider.getRevocationSource(serviceURI,
          "crl",
          concernedDate, maxRevocationAge, cert, supplSource,
          useSupplCrlSourcesOnly, new ArrayList(crlDistributionPointInfos),
          transactionId);
      
      if (result == null) {
        log.warn(transactionId, "Got null result form revocation source store",
            null);
        
      } else {
        // Any other non-null result type is an error rather than a missing source.
        if (result instanceof CRLRevocationSource) {
          return (CRLRevocationSource) result;
        }
  
        throw new StatusCheckingException(
            "Got invalid revocation source type from store",
            null, this.getClass().getName() + ":10");
      }
    } else {
      log.warn(transactionId, "Null distribution point", null);
      
    }
    return null;
  }

  /**
   * Adds the given distribution point to an index that is accessible via
   * reason codes. Generally the distribution point is added for each
   * relevant reason code.
   * @param dp to add
   * @param result the hashtable to add the dp and to index it by reason codes
   */
  protected void indexByReason(CrlDistributionPointEntry dp, Hashtable<Integer, CrlDistributionPointEntry> result) {
    // Each set bit of the mask gets its own key among the nine values 1 to 256 covered by
    // ALL_REASONS_MASK, and the first point registered for a bit keeps it. For example, reasons
    // 0x0A register under keys 2 and 8. Bits above 256 are ignored.
    Integer reasons = new Integer(dp.getReasonCodes());
        
    // -1 has every bit set, so it must be handled before the bit tests. Otherwise an any-reason
    // point would be registered under all nine single-bit keys.
    if (reasons.intValue() == ANY_REASON_KEY) {
      // Only the first distribution point with ANY_REASONS is taken.
      if (!result.containsKey(reasons)) {
        result.put(reasons, dp);
      }
    } else  {
      // Add to each relevant reason bit.
      
      int rc = reasons.intValue();
      if ((rc & 1) != 0) {
        Integer key = new Integer(1);
        if (!result.containsKey(key)) {
          result.put(key, dp);
        }
      }
      if ((rc & 2) != 0) {
        Integer key = new Integer(2);
        if (!result.containsKey(key)) {
          result.put(key, dp);
        }
      }
      if ((rc & 4) != 0) {
        Integer key = new Integer(4);
        if (!result.containsKey(key)) {
          result.put(key, dp);
        }
      }
      if ((rc & 8) != 0) {
        Integer key = new Integer(8);
        if (!result.containsKey(key)) {
          result.put(key, dp);
        }
      }
      if ((rc & 16) != 0) {
        Integer key = new Integer(16);
        if (!result.containsKey(key)) {
          result.put(key, dp);
        }
      }
      if ((rc & 32) != 0) {
        Integer key = new Integer(32);
        if (!result.containsKey(key)) {
          result.put(key, dp);
        }
      }
      if ((rc & 64) != 0) {
        Integer key = new Integer(64);
        if (!result.containsKey(key)) {
          result.put(key, dp);
        }
      }
      if ((rc & 128) != 0) {
        Integer key = new Integer(128);
        if (!result.containsKey(key)) {
          result.put(key, dp);
        }
      }
      if ((rc & 256) != 0) {
        Integer key = new Integer(256);
        if (!result.containsKey(key)) {
          result.put(key, dp);
        }
      }
    }
  }
  

  /**
   * Gets the set of distribution points by reason codes.
   * The list of relevant distribution points is retrieved from the
   * CRLDistributionPoints extension of the given certificate. If alternative
   * distribution points are available, they are used instead, together with
   * the names of a certificate distribution point with the same reason codes.
   *
   * @param cert The certificate.
   * @param issuerCert The issuer certificate or <code>null</code>.
   * @return The table of distribution points, mapped to the covered
   * ReasonCode values.
   * @throws X509ExtensionInitException
   * @throws StatusCheckingException
   */
  protected Map<Integer, Set<CrlDistributionPointEntry>> getDistributionPointsByReason(
      X509Certificate cert, X509Certificate issuerCert, Date concernedDate,
      TransactionId transactionId)
      throws X509ExtensionInitException, StatusCheckingException {

    // The returned table is never null, may be empty, and is a modifiable Hashtable;
    // getCertificateStatus relies on this when adding the dummy point. Keys are whole reason
    // masks.
    if (cert == null) {
      throw new NullPointerException(
          "Argument \"certificate\" must not be null.");
    }

    // Once this set is non-empty, the certificate's own points are not returned. If every
    // alternative is skipped below, the table is empty.
    Set altPointsTable = config.getAlternativeDistributionPoints(
        cert, issuerCert, concernedDate);

    // If the answer of the above method is null we initialize a new object to
    // avoid unnecessary null checks.
    if (altPointsTable == null) {
      altPointsTable = Collections.EMPTY_SET;
    }
  
    // The distribution points of the certificate's extension.
    Hashtable result = new Hashtable(1);

    CRLDistributionPoints crlDistributionPointsExtension =
      (CRLDistributionPoints) cert.getExtension(
          CRLDistributionPoints.oid);
    
    if (crlDistributionPointsExtension != null) {
      Enumeration distributionPoints =
        crlDistributionPointsExtension.getDistributionPoints();

      /*
       * Iterate through the distribution points of the extension.
       */
      while (distributionPoints.hasMoreElements()) {
        iaik.asn1.structures.DistributionPoint distributionPoint =
          (iaik.asn1.structures.DistributionPoint)
          distributionPoints.nextElement();

        // An unparsable point is logged and dropped, and the others are still used.
        try {
          CrlDistributionPointEntry dpEntry =
            new CrlDistributionPointEntry(distributionPoint, transactionId);
          Integer reasons = new Integer(dpEntry.getReasonCodes());
          
          // Points with identical reason masks share one set, and an equal entry is stored once.
          Set dpsForReason = (Set) result.get(reasons);
          
          if (dpsForReason == null) {
            dpsForReason = new HashSet();
            result.put(reasons, dpsForReason);
          }
          
          
          dpsForReason.add(dpEntry);
         
        } catch (StatusCheckingException e) {
          log.error(transactionId, "Can't handle this crl distribution point.", e);
        }

      }
    }   
    
    // The table that will eventually be returned as the result of this method.
    Hashtable distributionPointsTable;
    
    if (altPointsTable.isEmpty()) {
      // no alternative distribution points, use the ones of the certificate
      distributionPointsTable = result;      
    } else {
      distributionPointsTable = new Hashtable(1);

      /*
       * Iterate through the alternative distribution points.
       */
      Iterator altPoints = altPointsTable.iterator();
      while (altPoints.hasNext()) {
        DistributionPoint distributionPoint =
          (DistributionPoint) altPoints.next();

        // Only CRL-type alternative points are used; others are ignored without a log entry.
        if (distributionPoint.getType().
            equals("crl")) {

          CRLDistributionPoint crlDistPoint = (CRLDistributionPoint)
            distributionPoint;

          String uri = crlDistPoint.getUri();
          
          if (uri == null) {
            log.warn(transactionId, "alternative distribution point url for certificate " 
              + cert + " is null, thus ignoring", null);
            continue;
          }

          int reasons =
            crlDistPoint.getReasonCodes();

          Integer rcInteger = new Integer(reasons);
          Set entryDistributionPoints = (Set) result.get(rcInteger);
          
          List dpNameList = null;
          
          // Names of an extension point with the same mask are reused so that
          // IssuingDistributionPoint name matching still works. If several points share the mask,
          // an arbitrary one supplies them.
          if (entryDistributionPoints != null &&
              !entryDistributionPoints.isEmpty()) {
            CrlDistributionPointEntry anDP = (CrlDistributionPointEntry)
              entryDistributionPoints.iterator().next();
            dpNameList = anDP.getNames();
          }

          CrlDistributionPointEntry altEntry = new CrlDistributionPointEntry(
            uri, dpNameList,crlDistPoint.getIssuerDN(),
            reasons, transactionId);

          Set entrys = (Set) distributionPointsTable.get(rcInteger);
          if (entrys == null) {
            entrys = new HashSet();
            distributionPointsTable.put(rcInteger, entrys);
          }
          entrys.add(altEntry);

          log.debug(transactionId, "Found alternative distribution point: " + altEntry, null);
        }
      }
    }

    return distributionPointsTable;
  }

  /**
   * Checks the given certificate on the revocation status using a CRL source.
   *
   * @param certificate The certificate.
   * @param crlSource The CRL source.
   * @param concernedDate The date when the certificate has to be valid.
   * @return The revocation status.
   */
  protected StatusResult checkCertificateOnCrl(X509Certificate certificate,
                                         CRLRevocationSource crlSource,
                                         Date concernedDate, TransactionId transactionId) {

    // For a null source this test fails and IllegalArgumentException is thrown below.
    if (crlSource instanceof CRLRevocationSource) {
      
      StatusResult rs = null;
   
      try {
        if (crlSource instanceof DBCRLRevocationSource) {
          return checkDbCrlStatus(certificate, crlSource, concernedDate, transactionId);

        } else {
          // Any source that is not a DB source must be a MemoryCRLRevocationSource; other types
          // fail this cast.
          RevokedCertificate revokedCertificate =
            ((MemoryCRLRevocationSource) crlSource).
            getCRL().containsCertificate(certificate);

          if (revokedCertificate != null) {
            log.debug(transactionId, "certificate on crl", null);

            if (hasUnsupportedCriticalExtension(revokedCertificate)) {
              log.warn(transactionId, "RevokedCertificate contains "
                          + "unsupported CRL Entry Extension. Setting"
                          + " certificate status to unknown.", null);
              rs = new UnknownStatus(concernedDate,
                  "UnSupportedCriticalExtension");
            } else {
              ReasonCode reasonCode = (ReasonCode)
                revokedCertificate.getExtension(ReasonCode.oid);

              Date revDate = revokedCertificate.getRevocationDate();

              // Revocation strictly after the concerned date leaves the certificate good at that
              // date. Equal dates count as revoked.
              if (revDate.after(concernedDate)) {
                String reason;
                if (reasonCode == null) {
                  reason = "no reason code included";
                } else {
                  int rc = reasonCode.getReasonCode();
                  // Guards the array lookup; an out-of-range code is only logged as text.
                  if (rc >= 0 && rc < RevocationStatusRevoked.ALL_ARRAY.length) {
                    reason = RevocationStatusRevoked.ALL_ARRAY[rc];
                  } else {
                    reason = "unexpected reason code " + rc;
                  }
                }
                log.info(transactionId, "certificate revoked at " + revDate
                    + " (reason: " + reason + "), but valid at " + concernedDate, null);
                rs = new GoodStatus(concernedDate);
              } else {
                // A hold may later be released, so it is reported as unknown rather than as a
                // revocation.
                if (reasonCode != null) {
                  int reason = reasonCode.getReasonCode();
                  log.debug(transactionId, "certificate revoked, reason code " + reason, null);

                  // 6: certificateHold, 8: removeFromCRL
                  if (reason == 6) {
                    rs = new UnknownStatus(
                        concernedDate,
                        "CertificateOnHold");
                  } else if (reason == 8) {
                    log.error(transactionId, "got unexpected removeFromCRL reason code, "
                      + "setting status to unknown", null);
                    rs = new UnknownStatus(
                        concernedDate,
                        "ServiceError");
                  } else {
                    rs = new RevokedStatus(concernedDate, reason, revDate);
                  }
                } else {
                  // Without a ReasonCode extension the entry is revoked with code 0, unspecified
                  // in RFC 5280.
                  rs = new RevokedStatus(
                      concernedDate, 0, revDate);
                }

              }
            }
          } else {
            log.debug(transactionId, "certificate not on crl", null);
            rs = new GoodStatus(concernedDate);
          }
        }
      } catch (X509ExtensionInitException e) {
        log.error(transactionId, "Failed investigating the CRL.", e);
        rs = new UnknownStatus(
            concernedDate,
            "ServiceError");
      }

      return rs;
    }

    throw new IllegalArgumentException("Wrong type of crl revocation source.");
  }

  /**
   * Re-reads the whole CRL of a DB source to confirm that an on-hold entry from the database is
   * still listed. If it is gone, the database entry is removed and the certificate is good. Parse
   * and I/O failures propagate to the caller.
   */
  private StatusResult streamParseOnHold(X509Certificate certificate, DBCRLRevocationSource crlSource, Date concernedDate) throws CRLException, IOException {
    StatusResult rs;
 
    X509Certificate[] certs = new X509Certificate[1];
    certs[0] = certificate;
    RevokedCertificatesCRLListener listener = 
        new RevokedCertificatesCRLListener(certs, crlSource.getIssuerCert().getPublicKey());             
    
    X509CRLStream stream = new X509CRLStream(listener);
    stream.parse(crlSource.getCRL());
    // null here means the certificate is not on the CRL.
    RevokedCertificate revokedCertificate = (RevokedCertificate) listener.getRevokedCertificates().remove(certs[0]);
    
    if (revokedCertificate != null) {
      try {
        ReasonCode reasonCode = (ReasonCode)
              revokedCertificate.getExtension(ReasonCode.oid);
        // A different reason is only logged; the result is still on hold.
        if (reasonCode != null && reasonCode.getReasonCode() != 6) {
          log.debug(null, "this should never happen, a certificate that logically can only be on hold, has another revocation reason", null);
        }
      } catch (X509ExtensionInitException e) {
        log.debug(null, "problem getting the revocation reason while streamparsing CRL for a onhold certificate", null);
      }
      rs = new UnknownStatus(
              concernedDate,
              "CertificateOnHold");
    } else {
      crlSource.removeRevokedCertificateEntry(certificate.getSerialNumber(), certificate.getIssuerDN().getName());
      rs = new GoodStatus(concernedDate);
    }
    return rs;
  }
 
  /**
   * Same rules as the in-memory path, using database entries. Reason 6 is checked again against
   * the CRL itself. Any other source type, including null, raises IllegalArgumentException.
   */
  protected StatusResult checkDbCrlStatus(X509Certificate certificate,
                                          CRLRevocationSource crlSource,
                                          Date concernedDate, TransactionId transactionId) {

    if (crlSource instanceof DBCRLRevocationSource) {
      StatusResult rs;
      RevokedCertificateDBEntry dbentry = ((DBCRLRevocationSource) crlSource).containsCertificate(certificate);
      if (dbentry != null) {
        log.debug(transactionId, "certificate on crl", null);
        if (dbentry.getHasUnsupportedCritExtensions()) {
          log.warn(transactionId, "RevokedCertificate contains "
            + "unsupported CRL Entry Extension. Setting"
            + " certificate status to unknown.", null);
          rs = new UnknownStatus(concernedDate,
          "UnSupportedCriticalExtension");
        } else {
          int reason = dbentry.getReasonCode();
          Date revDate = dbentry.getRevocationDate();
          if (revDate.after(concernedDate)) {
            String reasontxt = "no reason code included";
            if (reason >= 0 && reason < RevocationStatusRevoked.ALL_ARRAY.length) {
              reasontxt =  RevocationStatusRevoked.ALL_ARRAY[reason];
            } else {
              reasontxt = "unexpected reason code " + reason;
            }
            log.info(transactionId, "certificate revoked at " + revDate
            + " (reason: " + reasontxt + "), but valid at " + concernedDate, null);
            rs = new GoodStatus(concernedDate);
          } else {
            log.debug(transactionId, "certificate revoked, reason code " + reason, null);
            // Logic for streamparsing a crl to check for onhold revocation if the crl was generated without this info.
            if (reason == 6) {
              // If the re-check fails, the certificate is kept on hold, not reported as good.
              try {
                rs = streamParseOnHold(certificate, (DBCRLRevocationSource) crlSource, concernedDate);
              } catch (Exception e) { // if something weird happens during the stream parsing
                log.error(transactionId, "error while streamparsing, setting status to unknown", null);
                rs = new UnknownStatus(
                        concernedDate,
                        "CertificateOnHold");
              }

            } else if (reason == 8) {
              log.error(transactionId, "got unexpected removeFromCRL reason code, "
                  + "setting status to unknown", null);
              rs = new UnknownStatus(
                      concernedDate,
                      "ServiceError");
            } else {
              // In case  some reason is present in the crl that the profile
              // does not respect, a revokedState is returned and the verfication of whether
              // this revocation state is acceptable must be done on the calling side.
              rs = new RevokedStatus(concernedDate, reason, revDate);
            }
          }
        }
      } else {
        log.debug(transactionId, "certificate not on crl", null);
        rs = new GoodStatus(concernedDate);
      }
      return rs;
    } else {
      throw new IllegalArgumentException("Wrong type of crl revocation source.");
    }
  }

  /**
   * Checks whether the given crl source is trusted and valid for checking the
   * status of the given certificate.
   *
   * @param crlSource The crl source to check for validity and trustworthiness.
   * @param crlEntry The distribution point used to get the given crl source.
   * @param cert The certificate that the crl is used for checking.
   * @param concernedDate The date when the certificate has to be valid.
   * @return The result of the validation.
   * @throws StatusCheckingException If there is an error while checking the
   * given crl on validity or trust.
   */
  protected CrlValidation validateCrl(CRLRevocationSource crlSource,
                                                CrlDistributionPointEntry crlEntry,
                                                X509Certificate cert, boolean isCA,
                                                RevocationTrustProfile trustProfile,
                                                Date concernedDate,
                                                String chainingMode,
                                                SupplementalRevocationSources supplCrlSources, TransactionId transactionId)
  throws StatusCheckingException {

    // if this is a dbcrl source then this is the right moment to initialize the crl source as we know know all of the necessary parameters
    if (crlSource instanceof DBCRLRevocationSource) {
      // A DB source must be initialized before any issuer, extension or time accessor below is
      // used; failure ends the check with an exception.
      try {
        ((DBCRLRevocationSource) crlSource).init(crlEntry.getUrl(), concernedDate, cert, crlEntry.getIssuerDN());
      } catch (RevocationStoreException e) {
        log.warn(transactionId, "Could not properly initialize the Revocation Source ", e.getCause());
        throw new StatusCheckingException("Could not properly initialize the Revocation Source ", e,
            ":db1");
      }
    }

    Name crlIssuerName = crlSource.getIssuerName();
    Name certIssuerDN = (Name) cert.getIssuerDN();

    // This is the date for checking the CRL issuer's trust, not the certificate's.
    Date certDate = concernedDate;

    /*
     * Check for unsupported critical extensions.
     */
    if (crlSource.hasUnsupportedCriticalExtensions()) {
      log.warn(transactionId, "CRL contains unsupported critical extension, "
                  + "thus setting revocation status to unknown.", null);
      return new CrlValidation(new UnknownStatus(
          concernedDate,
          "UnSupportedCriticalExtension"));
    }

    String dateSource = "download time";

    /*
     * Determine a date for checking the certificate of the CRL.
     */
    if (chainingMode.equals("pkix")) {
      /*
       * In case of PKIX chaining we use the download date, unless the CRL
       * comes from an alternative distribution point.
       */
      
      if (crlEntry.isAlternative()) {
        if (log.isDebugEnabled()) {
          log.debug(transactionId, "Chaining mode is \"" +chainingMode + "\". Used alternative"
              + " distribution point thus download time may not be adequate for checking crl issuer"
              + " trust. Using original date ("
              + concernedDate +").", null);
        }
      } else {
        certDate = crlSource.getDownloadTime();
      }
    } else if (chainingMode.equals("chain")) {
      /*
       * In case of simple chaining we use the thisUpdate date.
       */
      dateSource = "thisUpdate";
      certDate = crlSource.getTime();
    } else {
      // Any other chaining mode string is rejected; the comparison is case-sensitive.
      String errorMessage = "Chaining mode" +
        chainingMode + "not supported.";
      log.error(transactionId, errorMessage, null);
      throw new StatusCheckingException(
          errorMessage, null,
          this.getClass().getName() + ":11");
    }

    if (log.isDebugEnabled()) {
      if (certDate == null) {
        log.debug(transactionId,
                    "Chaining mode is \""
                    + chainingMode
                    + "\", but no CRL "
                    + dateSource
                    + " available. Using original date ("
                    + concernedDate
                    + ") for "
                    + "checking CRL issuer trust.", null);
      } else {
        log.debug(transactionId,
                    "Chaining mode is \""
                    + chainingMode
                    + "\", using CRL "
                    + dateSource
                    + " ("
                    + certDate
                    + ") for "
                    + "checking CRL issuer trust.", null);
      }
    }

    // If the download or thisUpdate time is missing, the concerned date is used instead.
    if (certDate == null) {
      certDate = concernedDate;
    }

    /*
     * A v1 crl does not contain the extensions needed for further checking.
     * We only check whether the issuer of the crl is trusted.
     */
    if (crlSource.getVersion() == 1) {
      // Version 1 CRLs skip the scope, name and indirect-CRL checks; only the issuer's trust
      // decides.
      log.info(transactionId, "Version 1 CRL, do not perform checks.", null);

      TrustResult trustResult = findTrustedIssuer(trustProfile,
          certDate,  crlSource, supplCrlSources, transactionId);

      return new CrlValidation(trustResult);
    }

    try {
      /*
       * Get the IssuingDistributionPoint extension of the crl.
       */
      IssuingDistributionPoint issuingDistributionPoint =
        (IssuingDistributionPoint) crlSource.getExtension(IssuingDistributionPoint.oid);
      // Without this extension the CRL is in scope for every certificate, and only the issuer
      // comparison below applies.
      if (issuingDistributionPoint != null) {
        /*
         * Check the onlyContainsCACerts flag.
         */
        if (issuingDistributionPoint.getOnlyContainsCaCerts()) {
          /*
           * Check version of certificate.
           */
          if (cert.getVersion() < 3) {
            // Certificates below version 3 are never accepted against a CA-only or user-only CRL,
            // whatever isCA says.
            log.info(transactionId, "Crl not accepted. " +
                        "OnlyContainsCaCerts flag in " +
                        "IssuingDistributionPoint extension " +
                        "of crl is set, but certificate is a V" +
                        cert.getVersion() + " certificate.", null);
            return new CrlValidation(new UnknownStatus(
                concernedDate,
                "CertNotCovered"));
          }

          /*
           * Check whether the certificate is a CA certificate.
           */
          if (!isCA) {
            log.info(transactionId, "Crl not accepted. " +
                        "OnlyContainsCaCerts flag in " +
                        "IssuingDistributionPoint  extension " +
                        "of crl is set, but certificate is " +
                        "not a CA certificate.", null);
            return new CrlValidation(new UnknownStatus(
                concernedDate,
                "CertNotCovered"));
          }
        }
        /*
         * Check the onlyContainsUserCerts flag.
         */
        if (issuingDistributionPoint.getOnlyContainsUserCerts()) {
          /*
           * Check version of certificate.
           */
          if (cert.getVersion() < 3) {
            log.info(transactionId, "Crl not accepted. " +
                        "OnlyContainsUserCerts flag in " +
                        "IssuingDistributionPoint extension " +
                        "of crl is set, but certificate is a V" +
                        cert.getVersion() + " certificate.", null);
            return new CrlValidation(new UnknownStatus(
                concernedDate,
                "CertNotCovered"));
          }

          /*
           * Check whether the certificate is a CA certificate.
           */
          if (isCA) {
            log.info(transactionId, "Crl not accepted. " +
                        "OnlyContainsUserCerts flag in " +
                        "IssuingDistributionPoint  extension " +
                        "of crl is set, but certificate is " +
                        "a CA certificate.", null);
            return new CrlValidation(new UnknownStatus(
                concernedDate,
                "CertNotCovered"));
          }
        }

        /*
         * A crl that only contains attribute certificates does not cover
         * the certificate.
         */
        if (issuingDistributionPoint.getOnlyContainsAttributeCerts()) {
          // Attribute-certificate CRLs are always rejected here.
          log.info(transactionId, "Crl not accepted. " +
                      "OnlyContainsAttributeCerts flag in " +
                      "IssuingDistributionPoint extension " +
                      "of crl is set, but certificate is " +
                      "not an attribute certificate.", null);
          return new CrlValidation(new UnknownStatus(
              concernedDate,
              "CertNotCovered"));
        }

        /*
         * Compare the distribution point field of the IssuingDistributionPoint
         * extension with the distribution point of the CRLDistributionPoints
         * extension of the certificate.
         */

        ASN1Type pointName = issuingDistributionPoint.getDistributionPointName();
        if (pointName != null) {
          GeneralNames crlDpNames = null;
          // The relative name is appended to a copy so that the CRL source's issuer name is not
          // changed.
          if (pointName instanceof RDN) {
            Name base = copyName(crlIssuerName);
            base.addRDN((RDN) pointName);
            crlDpNames = new GeneralNames(new GeneralName(
                GeneralName.directoryName, base));
          } else if (pointName instanceof GeneralNames) {
            crlDpNames = (GeneralNames) pointName;
          } else {
            throw new StatusCheckingException(
                "Wrong ASN1Type in " +
                "DistributionPointName field" +
                " of IssuingDistributionPoint" +
                " extension of crl.", null,
                this.getClass().getName() + ":13"); // Should never happen
          }

          // Certificate-side relative names are resolved against the point's CRL issuer, or else
          // the certificate issuer.
          Name base = null;
          if (crlEntry.getIssuerDN() == null) {
            base = copyName(certIssuerDN);
          } else {
            base = copyName(crlEntry.getIssuerDN());
          }

          // When the entry has no name, alternative and supplemental sources may match any named
          // point of the certificate's extension.
          ASN1Type certDpName = crlEntry.getDistributionPointName();
          if (certDpName == null) {
            /*
             * We look for a DistributionPoint that has
             * the same name as the IssuingDistributionPoint.
             */
            if (crlEntry.isAlternative() || crlSource.isSupplemental()) {
              /*
               * For alternative distribution points and supplemental crl
               * sources we look through all DistributionPoint fields of the
               * certificate.
               */

              CRLDistributionPoints crlDistributionPoints
              = (CRLDistributionPoints) cert.getExtension(
                      CRLDistributionPoints.oid);

              /*
               * If this is null we omit calling the getDistributionPoints()
               * method and return an invalid result.
               */
              if (crlDistributionPoints == null) {
                log.info(transactionId, "Crl not accepted. " +
                                "Could not check DistributionPointName: " +
                                "IssuingDistributionPoint extension of crl " +
                                "contains a DistributionPoint field," +
                                " but corresponding certificate does not" +
                                " contain a CRLDistributionPoints extension."
                            , null);
                return new CrlValidation(new UnknownStatus(
                    concernedDate,
                    "DistributionPointName"));
              }

              /*
               * If this is null we return an invalid result.
               */
              Enumeration distributionPoints = crlDistributionPoints.
              getDistributionPoints();
              if (distributionPoints == null) {
                log.info(transactionId, "Crl not accepted. " +
                            "Could not check DistributionPointName: " +
                            "IssuingDistributionPoint extension of crl " +
                            "contains a DistributionPoint field," +
                            " but CRLDistributionPoints extension of" +
                            " certificate does not contain any" +
                            " DistributionPoint field."
                            , null);
                return new CrlValidation(new UnknownStatus(
                    concernedDate,
                    "DistributionPointName"));
              }

              /*
               * Iterate through all DistributionPoint fields.
               */
              boolean match = false;
              // Only named points are counted, so "no names" is reported separately from "no
              // match".
              int cnt = 0;
              while (distributionPoints.hasMoreElements()) {
                iaik.asn1.structures.DistributionPoint dp =
                  (iaik.asn1.structures.DistributionPoint)
                  distributionPoints.nextElement();
                certDpName =
                  (ASN1Type) dp.getDistributionPointName();

                if (certDpName != null) {
                  cnt++;
                  match = matchDistributionPointName(
                      crlDpNames, certDpName, base, transactionId);
                  if (match) {
                    break;
                  }
                }
              }
              if (cnt > 0) {
                if (!match) {
                  return new CrlValidation(new UnknownStatus(
                      concernedDate,
                      "DistributionPointName"));
                }
              } else {
                log.info(
                    transactionId,
                    "Crl not accepted. " +
                    "Could not check DistributionPointName: " +
                    "IssuingDistributionPoint extension of crl" +
                    " contains a DistributionPoint field, but" +
                    " DistributionPoint field(s) in CRLDistributionPoints " +
                    "extension of certificate do not contain any names.",
                    null);
                return new CrlValidation(new UnknownStatus(
                    concernedDate,
                    "DistributionPointName"));
              }

            } else {
              /*
               * If this is null we return an invalid result.
               */
              log.info(transactionId, "Crl not accepted. " +
                          "Could not check DistributionPointName: " +
                          "IssuingDistributionPoint extension of crl " +
                          "contains a DistributionPoint field," +
                          " but corresponding DistributionPoint " +
                          "field in CRLDistributionPoints extension of " +
                          "certificate does not contain any name."
                          , null);
              return new CrlValidation(new UnknownStatus(
                  concernedDate,
                  "DistributionPointName"));
            }
          } else if (!matchDistributionPointName(
              crlDpNames, certDpName, base, transactionId)) {
            return new CrlValidation(new UnknownStatus(
                concernedDate,
                "DistributionPointName"));
          }
        }
      }

      /*
       * Compare the crl issuer with the certificate issuer.
       */
      String crlIssNorm = NameUtils.getNormalizedName(
          crlIssuerName);
      String certIssNorm = NameUtils.getNormalizedName(certIssuerDN);

      // A CRL from another issuer is accepted only as an indirect CRL. It needs the indirectCRL
      // flag and a crlIssuer equal to the CRL's normalized issuer.
      if (!crlIssNorm.equals(certIssNorm)) {
        /*
         * Check only if
         * 1. We got the CRL from the CRLDistributionPoints and the matching
         *    distribution point was not marked as alternative point OR
         * 2. The crl issuer checking is not disabled for alternative
         *    distribution points.
         */
        if (!crlEntry.isAlternative() ||
            !config.skipIndirectCRLCheckForAlternativeDistributionPoints()) {
          if (issuingDistributionPoint == null) {
            log.warn(transactionId, "CRL issuer does not match certificate issuer."
                        + " CRL is an indirect CRL, but \"issuingDistributionPoint\""
                        + " extension not present.", null);
            // The crl issuer must match the cert issuer if no
            // IssuingDistributionPoint extension is present.
            return new CrlValidation(new UnknownStatus(
                concernedDate,
                "IndirectCrlCheck"));
          }
          if (!issuingDistributionPoint.getIndirectCRL()) {
            log.warn(transactionId, "CRL should be marked as indirect CRL, thus"
                        + " rejecting.", null);

            return new CrlValidation(new UnknownStatus(
              concernedDate,
              "IndirectCrlCheck"));
          }
          /*
           * The crlIssuer field of the distribution point must match the
           * issuer of the crl exactly.
           */

          String crlIssuerDPIssuer =
              crlEntry.getCrlIssuer();
          if (crlIssuerDPIssuer == null) {
            /*
             * The indirectCRL flag is set, so the crlIssuer field of the
             * distribution point must be present.
             */
             log.warn(transactionId, "Indirect CRLs must have the crlIssuer set.", null);
            return new CrlValidation(new UnknownStatus(
                concernedDate,
                "IndirectCrlCheck"));
          }
          // The crlIssuer string is compared with the normalized name, so it must be in that same
          // normalized form.
          if (!crlIssuerDPIssuer.equals(crlIssNorm)) {
            log.warn(transactionId, "CRL issuer DN and distributionpoint issuer"
                        + " DN don't match.", null);
              return new CrlValidation(new UnknownStatus(
                  concernedDate,
                  "IndirectCrlCheck"));
          }
        } else {
          log.warn(transactionId, "Checking requirements for indirect CRLs disabled for"
              + " alternative distribution points.", null);
        }
      }

    } catch (UtilsException e) {
      log.error(transactionId, "Error checking CRL.", e);
      throw new StatusCheckingException(
          "CRL error", e,
          this.getClass().getName() + ":8");
    } catch (RevocationStoreException e) {
      log.error(transactionId, "Error checking CRL.", e);
      throw new StatusCheckingException(
          "CRL error", e,
          this.getClass().getName() + ":9");
    } catch (X509ExtensionInitException e) {
      log.error(transactionId, "Error checking CRL. Could not parse CRLDistributionPoints extension"
          + " from certificate.", e);
      throw new StatusCheckingException(
          "CRL error", e,
          this.getClass().getName() + ":10");
    }

    // All scope checks have passed; the issuer's trust now decides.
    TrustResult trustResult = findTrustedIssuer(trustProfile,
        certDate,  crlSource, supplCrlSources, transactionId);

    return new CrlValidation(trustResult);
  }

  /**
   * Tells if the given <code>distributionPointName</code> matches the
   * distribution point name as described in the IssuingDistributionPoint
   * extension of a CRL.
   *
   * @param crlDpNames The names.
   * @param distributionPointName The distribution point name.
   * @param baseCrlIssuer The base name of the asserted CRL issuer.
   * Only used if <code>distributionPointName</code> is an RDN.
   * @return Whether the given distribution point name matches.
   * @throws StatusCheckingException If the given <code>distributionPointName</code>
   * is invalid.
   */
  protected boolean matchDistributionPointName(
      GeneralNames crlDpNames,
      ASN1Type distributionPointName, Name baseCrlIssuer, TransactionId transactionId)
  throws StatusCheckingException {

    /*
     * The distribution point name of the certificate. We first see how the
     * name is provided.
     */
    GeneralNames certDpNames = null;

    if (distributionPointName instanceof GeneralNames) {
      /*
       * If it is a GeneralNames object then we keep it as is.
       */
      certDpNames = (GeneralNames) distributionPointName;
    } else if (distributionPointName instanceof RDN) {
      /*
       * If it is an RDN then we have to construct a GeneralName
       * of type directoryName first, using the issuer DN and the
       * relative DN.
       */
      if (baseCrlIssuer != null) {
        // The relative name is appended to a copy, so the caller's base name stays unchanged.
        Name base = copyName(baseCrlIssuer);
        base.addRDN((RDN) distributionPointName);
        certDpNames = new GeneralNames(new GeneralName(
            GeneralName.directoryName, base));
      } else {
        log.debug(transactionId, "Found no DistributionPointName match for \""
            + distributionPointName + "\" in IssuingDistributionPoint "
            + "extension of crl. certDistributionPointName is an RDN but no base "
            + "name available.", null);
        // A relative name without a base cannot be resolved and counts as no match.
        return false;

      }
    } else {
      throw new StatusCheckingException(
          "Wrong ASN1Type in " +
          "DistributionPointName field" +
          " of CRLDisrtibutionPoints extension" +
          " of certificate.", null,
          this.getClass().getName() + ":14"); // Should never happen
    }

    boolean match = false;

    /*
     * Check whether the crl distribution point names and the certificate
     * distribution point names match. If one of the distribution point names
     * is met we consider them matching.
     */
    Enumeration nameWrapper = certDpNames.getNames();
    while (nameWrapper.hasMoreElements()) {
      GeneralName name = (GeneralName) nameWrapper.nextElement();
      // One shared GeneralName is enough for a match.
      if (crlDpNames.contains(name)) {
        match = true;
        break;
      }
    }

    if (match) {
      log.debug(transactionId, "Found DistributionPointName match for \""
          + distributionPointName + "\" in IssuingDistributionPoint "
          + "extension of crl.", null);
    } else {
      log.debug(transactionId, "Found no DistributionPointName match for \""
          + distributionPointName + "\" in IssuingDistributionPoint "
          + "extension of crl.", null);
    }
    return match;
  }


  /**
   * Creates a copy of the given name.
   *
   * @param name The original name.
   * @return A copy of the original name.
   */
  protected Name copyName(Name name) {
    // The copy has its own RDN list but shares the RDN objects, so adding RDNs leaves the original
    // unchanged.
    Name copy = new Name();
    RDN[] rdns = name.getRDNs();

    for (int i = 0 ; i < rdns.length ; i++) {
      copy.addRDN(rdns[i]);
    }

    return copy;
  }

  /**
   * Finds a trust path that the CRL issuer is trusted to issue CRLs.
   * @param trustProfile The trust profile used to check the CRL issuer.
   * @param concernedDate The date when the certificate has to be valid.
   * @param crlSource The CRL.
   * @return A trust result, that tells whether the given CRL issuer
   *         certificate {@link TrustResultImpl#isCertificateTrusted()}.
   * @throws StatusCheckingException If the CRL has not been read yet.
   */
  protected TrustResult findTrustedIssuer(RevocationTrustProfile trustProfile,
                                                 Date concernedDate,
                                                 CRLRevocationSource crlSource,
                                                 SupplementalRevocationSources supplCrlSources, TransactionId transactionId)
  throws StatusCheckingException {

    if (crlSource == null) {
      throw new NullPointerException("crlSource must not be null");
    }

    X509Certificate crlIssuer = crlSource.getIssuer();

    // A null issuer name means the CRL has not been read yet.
    if (crlSource.getIssuerName() == null) {
      throw new StatusCheckingException("Crl not yet read", null,
      this.getClass().getName() + ":12");
    }

    // An issuer already stored on the source, for example by setIssuer in an earlier call, only
    // needs the trust check. Its signature is not verified again here.
    if (crlIssuer != null) {
      return trustProfile.isIssuerTrustedToIssueCRL(crlIssuer,
          concernedDate, supplCrlSources, transactionId);
    }

    // With zero candidates, crlIssuer stays null and the result is untrusted with no key.
    X509Certificate[] candidates = trustProfile.
      getIssuerCertificate(
        crlSource, concernedDate, transactionId);

    log.debug(transactionId, "Found " + candidates.length + " crl issuer candidate(s)", null);

    boolean candidateTrusted = false;
    TrustResult keyValidation = null;
    PublicKey foundIssuerKey = null;
    for (int i = 0; i < candidates.length; i++) {
        keyValidation = new TrustResultImpl(
            false, null);
        foundIssuerKey = null;
        candidateTrusted = false;
        crlIssuer = candidates[i];
        log.debug(transactionId, "Checking issuer candidate number " + (i + 1)
            + ": " + crlIssuer.getSubjectDN() + ", "
            + crlIssuer.getSerialNumber(), null);

        try {
          // If the domain params are not included in the key, the trust check
          // is done first and the key of its result is used to verify the
          // crl signature; otherwise the key of the candidate is used and
          // the trust check follows the signature verification.
          foundIssuerKey = crlIssuer.getPublicKey();
          boolean trustChecked;
          // A key without domain parameters, such as a DSA key inheriting them from its issuer,
          // cannot verify on its own. So the trust path is built first and its completed key is
          // used for the signature.
          if (hasDomainParameters(foundIssuerKey)) {
            trustChecked = false;
          } else {
            log.debug(transactionId, "Domain parameters are not included, "
                + "performing trust check first", null);
            keyValidation = trustProfile.isIssuerTrustedToIssueCRL(
                crlIssuer, concernedDate, supplCrlSources, transactionId);
            trustChecked = true;
            if (keyValidation == null) {
              log.warn(transactionId, "Unexpected null result from trust profile",
                  null);
              foundIssuerKey = null;
            } else {
              if (keyValidation.isCertificateTrusted()) {
                candidateTrusted = true;
                foundIssuerKey = keyValidation.getPublicKey();
              } else {
                foundIssuerKey = null;
              }
            }
          }

          // A null key means the trust check failed or gave nothing; the candidate is then
          // rejected without verifying.
          if (foundIssuerKey != null) {
            try {
              crlSource.verify(foundIssuerKey, null);
            } catch (Exception e1) {
              // A null issuer marks this candidate as rejected. If it is the last candidate, the
              // method reports that no issuer was found.
              crlIssuer = null;
              log.debug(transactionId, "Signature invalid", e1);
            }

            if (crlIssuer != null) {
              if (trustChecked) {
                // the trust check has already been done before verifying
                crlSource.setIssuer(crlIssuer);
                break;
              }
              keyValidation = trustProfile.isIssuerTrustedToIssueCRL(
                  crlIssuer, concernedDate, supplCrlSources, transactionId);
              if (keyValidation == null) {
                log.warn(transactionId, "Unexpected null result from trust profile",
                    null);
                // On the last candidate, a verified signature is kept as the CRL issuer even
                // without a positive trust result.
                if (i == candidates.length - 1) {
                  crlSource.setIssuer(crlIssuer);
                  break;
                }
              } else {
                if (keyValidation.isCertificateTrusted()) {
                  crlSource.setIssuer(crlIssuer);
                  candidateTrusted = true;
                  break;
                } else if (i == candidates.length - 1) {
                  crlSource.setIssuer(crlIssuer);
                  break;
                }
              }
            }
          }
        } catch (Exception e) {
          log.warn(transactionId, "Cannot verify signature", e);
        }
        log.debug(transactionId, "Issuer candidate number " + (i + 1)
                    + " (" + candidates[i].getSubjectDN() + ", "
                    + candidates[i].getSerialNumber() + ")"
                    + " not accepted as CRL issuer.", null);
    }

    if (crlIssuer == null) {
      log.warn(transactionId, "CRL issuer certificate not found", null);
      TrustResultImpl rs = new TrustResultImpl(false, null);
      if (keyValidation != null) {
        rs.setRevocationInfoList(keyValidation.getRevocationInfoList());
      }
      return rs;
    } else {
      // The revocation infos of the last trust check made are attached to the result.
      TrustResultImpl rs = new TrustResultImpl(candidateTrusted,
          foundIssuerKey);
      if (keyValidation != null) {
        rs.setRevocationInfoList(keyValidation.getRevocationInfoList());
      }
      return rs;
    }
  }

  /**
   * Checks whether a revoked certificate contains a critical extension which
   * is not supported.
   *
   * @param rc The revoked certificate to check.
   * @return <code>true</code> if an unsupported critical CRL entry
   * extension is present; <code>false</code> otherwise.
   */
  protected boolean hasUnsupportedCriticalExtension(RevokedCertificate rc) {

    // No critical extensions means none are unsupported. Any critical OID outside ENTRY_EXTENSIONS
    // makes the entry unsupported.
    Set criticalOids = rc.getCriticalExtensionOIDs();
    if (criticalOids == null) {
      return false;
    }

    Iterator iter = criticalOids.iterator();
    while (iter.hasNext()) {
      String oid = (String) iter.next();
      if (!SupportedCRLExtensions.ENTRY_EXTENSIONS.contains(oid)) {
        return true;
      }
    }
    return false;
  }

}
