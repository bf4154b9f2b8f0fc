package iaik.pki.revocation;

/**
 * An alternative distribution point of revocation information.
 */
public interface DistributionPoint {

  /**
   * Returns the type of the point: "crl" or "ocsp".
   */
  String getType();
}
