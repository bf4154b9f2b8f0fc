package iaik.pki.revocation;

import java.util.Date;

/**
 * The status of a revoked certificate.
 */
public interface RevocationStatusRevoked extends RevocationStatus {

  /**
   * The names of the CRLReason values, indexed by code; code 7 is not used.
   */
  String[] ALL_ARRAY = { "unspecified", "keyCompromise", "cACompromise",
      "affiliationChanged", "superseded", "cessationOfOperation", "certificateHold",
      "unused", "removeFromCRL", "privilegeWithdrawn", "aACompromise" };

  /**
   * Returns the CRLReason code of the revocation.
   */
  int getReasonCode();

  /**
   * Returns the date of the revocation.
   */
  Date getRevocationDate();
}
