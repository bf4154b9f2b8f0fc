package iaik.pki.revocation;

import iaik.pki.revocation.dbcrl.config.DBCrlConfig;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

/**
 * The configuration of revocation checking.
 */
public interface RevocationConfiguration {

  /**
   * Returns the alternative distribution points for the certificate; never null.
   */
  Set<DistributionPoint> getAlternativeDistributionPoints(
      X509Certificate subjectCert, X509Certificate issuerCert, Date validationDate);

  /**
   * Tells whether revocation information of the given source type and URL is archived.
   */
  boolean archiveRevocationInfo(String type, String serviceURL);

  /**
   * Returns the connect timeout in milliseconds for fetching revocation information.
   */
  int getConnectTimeout();

  /**
   * Returns the read timeout in milliseconds for fetching revocation information.
   */
  int getReadTimeout();

  /**
   * Tells whether the indirect CRL checks are skipped for alternative distribution points.
   */
  boolean skipIndirectCRLCheckForAlternativeDistributionPoints();

  /**
   * Returns the URLs of OCSP responders whose valid responses are trusted, or null.
   */
  Set<String> getPositiveOCSPResponders();

  /**
   * Returns the settings of the database that holds CRL entries, or null for none.
   */
  DBCrlConfig getDataBaseCRLConfig();
}
