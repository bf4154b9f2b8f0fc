package iaik.pki.revocation;

import java.util.Date;

/**
 * The status of a certificate that is not revoked.
 */
public class GoodStatus extends StatusResult {

  /**
   * Creates a new good status.
   *
   * @param date the date the status holds for.
   */
  public GoodStatus(Date date) {
    super(date);
  }

  /**
   * Returns "Valid".
   */
  @Override
  public String getStatusCode() {
    return "Valid";
  }
}
