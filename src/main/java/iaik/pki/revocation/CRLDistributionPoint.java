package iaik.pki.revocation;

import iaik.asn1.structures.Name;

/**
 * An alternative distribution point of CRLs.
 */
public interface CRLDistributionPoint extends DistributionPoint {

  /**
   * Returns the URI of the CRL.
   */
  String getUri();

  /**
   * Returns the mask of the covered reasons, -1 for any reason.
   */
  int getReasonCodes();

  /**
   * Returns the name of the CRL issuer, or null.
   */
  Name getIssuerDN();
}
