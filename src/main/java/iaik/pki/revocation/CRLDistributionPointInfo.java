package iaik.pki.revocation;

import iaik.asn1.structures.Name;

import java.util.List;

/**
 * The naming of a CRL distribution point: its CRL issuer and its names.
 */
public class CRLDistributionPointInfo {

  /**
   * The name of the CRL issuer, or null.
   */
  protected Name issuer;

  /**
   * The names of the point (GeneralName objects, or one RDN), or null.
   */
  protected List names;

  /**
   * Creates a new distribution point info.
   *
   * @param issuer the name of the CRL issuer, or null.
   * @param names the names of the point, or null.
   */
  public CRLDistributionPointInfo(Name issuer, List names) {
    this.issuer = issuer;
    this.names = names;
  }
}
