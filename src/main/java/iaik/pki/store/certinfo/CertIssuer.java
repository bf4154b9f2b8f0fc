package iaik.pki.store.certinfo;

/**
 * A certificate in the role of the issuer of the next certificate in a chain,
 * with the status of that issuer link: -1 invalid, 0 not checked, 1 names
 * chain, 2 key identifiers checked, 3 signature verified.
 */
public interface CertIssuer extends CertInfo {

  /**
   * @return the status of the issuer link.
   */
  int getStatus();

  /**
   * @param status the new status of the issuer link.
   */
  void setStatus(int status);
}
