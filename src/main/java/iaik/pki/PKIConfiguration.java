package iaik.pki;

import iaik.pki.pathvalidation.ValidationConfiguration;
import iaik.pki.revocation.RevocationConfiguration;
import iaik.pki.store.certstore.CertStoreConfiguration;
import iaik.pki.store.revocation.archive.ArchiveConfiguration;

/**
 * The configuration of the pki.
 */
public interface PKIConfiguration {

  /**
   * @return the configuration for the CertStore, never null.
   */
  CertStoreConfiguration getCertStoreConfiguration();

  /**
   * @return the configuration for the revocation check, never null.
   */
  RevocationConfiguration getRevocationConfiguration();

  /**
   * @return the configuration for the archive, may be null.
   */
  ArchiveConfiguration getArchiveConfiguration();

  /**
   * @return the configuration for the path validation.
   */
  ValidationConfiguration getValidationConfiguration();
}
