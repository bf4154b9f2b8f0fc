package iaik.pki.revocation;

import iaik.asn1.structures.Name;

import java.util.Objects;

/**
 * An alternative distribution point of CRLs, given by its values.
 */
public class CRLDistributionPointImpl implements CRLDistributionPoint {

  /**
   * The mask of the covered reasons, -1 for any reason.
   */
  protected int reasonCodes;

  /**
   * The URI of the CRL.
   */
  protected String uri;

  /**
   * The name of the CRL issuer, or null.
   */
  protected Name issuerDN;

  /**
   * Creates a new CRL distribution point.
   *
   * @param reasonCodes the mask of the covered reasons, -1 for any reason.
   * @param uri the URI of the CRL.
   * @param issuerDN the name of the CRL issuer, or null.
   */
  public CRLDistributionPointImpl(int reasonCodes, String uri, Name issuerDN) {
    this.reasonCodes = reasonCodes;
    this.uri = uri;
    this.issuerDN = issuerDN;
  }

  /**
   * Returns "crl".
   */
  @Override
  public String getType() {
    return "crl";
  }

  /**
   * Returns the URI of the CRL.
   */
  @Override
  public String getUri() {
    return uri;
  }

  /**
   * Returns the mask of the covered reasons, -1 for any reason.
   */
  @Override
  public int getReasonCodes() {
    return reasonCodes;
  }

  /**
   * Returns the name of the CRL issuer, or null.
   */
  @Override
  public Name getIssuerDN() {
    return issuerDN;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof CRLDistributionPointImpl)) {
      return false;
    }
    CRLDistributionPointImpl other = (CRLDistributionPointImpl) obj;
    return reasonCodes == other.reasonCodes && Objects.equals(uri, other.uri)
        && Objects.equals(issuerDN, other.issuerDN);
  }

  @Override
  public int hashCode() {
    return Objects.hash(reasonCodes, uri, issuerDN);
  }
}
