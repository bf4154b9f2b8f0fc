package iaik.pki.store.certinfo;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

import java.util.List;

/**
 * A certificate of a chain, together with the issuers found for it.
 */
public interface CertInfo {

  /**
   * @param id the transaction id for logging.
   * @return the certificate.
   * @throws CertInfoStoreException if the certificate cannot be provided.
   */
  X509Certificate getCertificate(TransactionId id) throws CertInfoStoreException;

  /**
   * @return true if the certificate's issuer name equals its subject name.
   */
  boolean isSelfIssued();

  /**
   * Records an issuer whose signature on this certificate was verified.
   *
   * @param issuer the issuer.
   * @param id the transaction id for logging.
   */
  void addIssuer(CertIssuer issuer, TransactionId id);

  /**
   * @return the issuers recorded by <code>addIssuer</code>.
   */
  List<CertIssuer> getIssuers();
}
