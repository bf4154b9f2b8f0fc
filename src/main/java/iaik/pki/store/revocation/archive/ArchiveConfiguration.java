package iaik.pki.store.revocation.archive;

/**
 * The configuration of the revocation archive.
 */
public interface ArchiveConfiguration {

  /**
   * @return the type of the archive.
   */
  String getType();

  /**
   * @return the parameters of the archive.
   */
  ArchiveParameters getArchiveParameters();

  /**
   * @param crlIssuer the issuer of the CRL.
   * @return the retention interval of the issuer's CRLs in days, or null for
   * the default.
   */
  Integer getCrlRetentionInterval(String crlIssuer);
}
