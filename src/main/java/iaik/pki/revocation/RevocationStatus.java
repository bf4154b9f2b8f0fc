package iaik.pki.revocation;

import java.util.List;

/**
 * The revocation status of a certificate.
 */
public interface RevocationStatus {

  /**
   * Returns the status code: "Valid", "Invalid" or "Unknown".
   */
  String getStatusCode();

  /**
   * Returns the revocation infos of the sources used to find the status.
   */
  List getRevocationInfoList();
}
