package iaik.pki.store.revocation.dbcrl.util;

import java.util.Date;

/**
 * A revoked certificate entry as stored in the CRL database.
 */
public class RevokedCertificateDBEntry {

  /**
   * The reason code, 0 when the entry has none.
   */
  protected int reasonCode_;

  /**
   * The revocation date.
   */
  protected Date revocationDate_;

  /**
   * Whether the entry has a critical extension that is not supported.
   */
  protected boolean hasUnsupportedCritExtensions_;

  /**
   * Creates an entry.
   *
   * @param reasonCode the reason code, 0 when the entry has none.
   * @param revocationDate the revocation date.
   * @param hasUnsupportedCritExtensions whether the entry has an unsupported critical extension.
   */
  public RevokedCertificateDBEntry(int reasonCode, Date revocationDate,
      boolean hasUnsupportedCritExtensions) {
    reasonCode_ = reasonCode;
    revocationDate_ = revocationDate;
    hasUnsupportedCritExtensions_ = hasUnsupportedCritExtensions;
  }

  /**
   * Tells whether the entry has a critical extension that is not supported.
   *
   * @return true if an unsupported critical entry extension is present.
   */
  public boolean getHasUnsupportedCritExtensions() {
    return hasUnsupportedCritExtensions_;
  }

  /**
   * Returns the reason code of the entry.
   *
   * @return the reason code, 0 when the entry has none.
   */
  public int getReasonCode() {
    return reasonCode_;
  }

  /**
   * Returns the revocation date.
   *
   * @return the revocation date.
   */
  public Date getRevocationDate() {
    return revocationDate_;
  }
}
