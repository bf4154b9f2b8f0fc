package iaik.pki.revocation;

import java.util.Date;

/**
 * The status of a certificate revoked at the date concerned.
 */
public class RevokedStatus extends StatusResult implements RevocationStatusRevoked {

  /**
   * The CRLReason code of the revocation.
   */
  protected int reason;

  /**
   * The date of the revocation.
   */
  protected Date revocationDate;

  /**
   * Creates a new revoked status.
   *
   * @param date the date the status holds for.
   * @param reason the CRLReason code of the revocation.
   * @param revocationDate the date of the revocation.
   */
  public RevokedStatus(Date date, int reason, Date revocationDate) {
    super(date);
    this.reason = reason;
    this.revocationDate = revocationDate;
  }

  /**
   * Returns "Invalid".
   */
  @Override
  public String getStatusCode() {
    return "Invalid";
  }

  /**
   * Returns the CRLReason code of the revocation.
   */
  @Override
  public int getReasonCode() {
    return reason;
  }

  /**
   * Returns the date of the revocation.
   */
  @Override
  public Date getRevocationDate() {
    return revocationDate;
  }

  /**
   * Returns the status with the reason and the date of the revocation.
   */
  @Override
  public String toString() {
    return super.toString() + " (" + (reason >= 0 && reason < ALL_ARRAY.length
        ? ALL_ARRAY[reason] : "reason " + reason) + ", revoked " + revocationDate + ")";
  }
}
