package iaik.pki.revocation;

import java.security.PublicKey;
import java.util.List;

/**
 * The result of checking whether a certificate is trusted.
 */
public interface TrustResult {

  /**
   * Tells whether the certificate is trusted.
   */
  boolean isCertificateTrusted();

  /**
   * Returns the trusted public key of the certificate, or null.
   */
  PublicKey getPublicKey();

  /**
   * Returns the revocation infos gathered by the trust check, or null.
   */
  List getRevocationInfoList();
}
