package iaik.pki.revocation;

import iaik.logging.TransactionId;
import iaik.pki.store.revocation.CRLRevocationSource;
import iaik.pki.store.revocation.SupplementalRevocationSources;
import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * Decides which certificates are trusted to issue CRLs.
 */
public interface RevocationTrustProfile {

  /**
   * Checks whether the certificate is trusted at the given date to issue CRLs.
   */
  TrustResult isIssuerTrustedToIssueCRL(X509Certificate cert, Date date,
      SupplementalRevocationSources supplRevSources, TransactionId transactionId);

  /**
   * Returns the candidate certificates of the CRL's issuer; never null.
   */
  X509Certificate[] getIssuerCertificate(CRLRevocationSource crlSource, Date date,
      TransactionId transactionId);
}
