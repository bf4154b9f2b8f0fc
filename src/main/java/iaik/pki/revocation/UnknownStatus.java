package iaik.pki.revocation;

import java.util.Date;

/**
 * The status of a certificate whose revocation could not be decided.
 */
public class UnknownStatus extends StatusResult {

  /**
   * Why the status is unknown, e.g. "ServiceUnavailable" or "CertificateOnHold".
   */
  protected String reason;

  /**
   * Creates a new unknown status.
   *
   * @param date the date the status holds for.
   * @param reason why the status is unknown.
   */
  public UnknownStatus(Date date, String reason) {
    super(date);
    this.reason = reason;
  }

  /**
   * Returns "Unknown".
   */
  @Override
  public String getStatusCode() {
    return "Unknown";
  }

  /**
   * Returns why the status is unknown.
   */
  public String getUnknownReason() {
    return reason;
  }

  @Override
  public String toString() {
    return super.toString() + " (" + reason + ")";
  }
}
