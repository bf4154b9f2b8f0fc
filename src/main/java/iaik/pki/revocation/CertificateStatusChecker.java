package iaik.pki.revocation;

import iaik.logging.TransactionId;
import iaik.pki.store.revocation.SupplementalRevocationSources;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionException;

import java.security.PublicKey;
import java.util.Date;

/**
 * Determines the revocation status of certificates.
 */
public interface CertificateStatusChecker {

  /**
   * Returns the revocation status of the certificate at the concerned date.
   * issuerCert and supplRevSources may be null.
   */
  RevocationStatus getCertificateStatus(X509Certificate cert,
      boolean isCA,
      X509Certificate issuerCert, PublicKey issuerPublicKeyIfFromStore,
      Date concernedDate, String chainingMode,
      SupplementalRevocationSources supplRevSources,
      RevocationTrustProfile trustProfile, RevocationProfile profile,
      TransactionId transactionId)
      throws X509ExtensionException, StatusCheckingException;
}
