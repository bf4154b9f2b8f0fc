package iaik.pki.revocation;

import iaik.asn1.ASN1Type;
import iaik.asn1.structures.GeneralName;
import iaik.asn1.structures.GeneralNames;
import iaik.asn1.structures.Name;
import iaik.asn1.structures.RDN;
import iaik.logging.TransactionId;
import iaik.pki.utils.NameUtils;
import iaik.pki.utils.UtilsException;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A CRL distribution point of a certificate, or an alternative one, as the CRL checker uses it.
 */
class CrlDistributionPointEntry {

  /**
   * The reason mask of a point that covers any reason.
   */
  static final int ANY_REASON = -1;

  private String url;

  // the GeneralName objects of the full name, or the one relative name
  private List names;

  private Name issuerDN;

  // the normalized issuerDN
  private String crlIssuer;

  private int reasons;

  private boolean alternative;

  /**
   * Creates an entry for the given URL and reason mask.
   */
  CrlDistributionPointEntry(String url, int reasons, TransactionId transactionId) {
    this.url = url;
    this.reasons = reasons;
  }

  /**
   * Creates an entry for a DistributionPoint of a certificate's CRLDistributionPoints
   * extension.
   */
  CrlDistributionPointEntry(iaik.asn1.structures.DistributionPoint dp,
      TransactionId transactionId) throws StatusCheckingException {
    Object dpName = dp.getDistributionPointName();
    if (dpName instanceof GeneralNames) {
      GeneralNames fullName = (GeneralNames) dpName;
      GeneralName[] uris = fullName.getNames(GeneralName.uniformResourceIdentifier);
      if (uris != null) {
        url = (String) uris[0].getName();
      }
      names = Collections.list(fullName.getNames());
    } else if (dpName instanceof RDN) {
      names = Collections.singletonList(dpName);
    }
    reasons = dp.getReasonFlags();
    if (reasons == 0) {
      reasons = ANY_REASON;
    }
    setIssuerDN(dp.getCrlIssuerName());
  }

  /**
   * Creates an entry for an alternative distribution point.
   */
  CrlDistributionPointEntry(String uri, List names, Name issuerDN, int reasons,
      TransactionId transactionId) throws StatusCheckingException {
    this.url = uri;
    this.names = names;
    this.reasons = reasons;
    this.alternative = true;
    setIssuerDN(issuerDN);
  }

  private void setIssuerDN(Name issuerDN) throws StatusCheckingException {
    this.issuerDN = issuerDN;
    if (issuerDN != null) {
      try {
        crlIssuer = NameUtils.getNormalizedName(issuerDN);
      } catch (UtilsException e) {
        throw new StatusCheckingException("Invalid crl issuer name " + issuerDN, e,
            getClass().getName() + ":1");
      }
    }
  }

  /**
   * Returns the URL of the CRL, or null.
   */
  String getUrl() {
    return url;
  }

  /**
   * Returns the mask of the covered reasons, ANY_REASON for any reason.
   */
  int getReasonCodes() {
    return reasons;
  }

  /**
   * Returns the normalized name of the CRL issuer, or null.
   */
  String getCrlIssuer() {
    return crlIssuer;
  }

  /**
   * Returns the names of the point (GeneralName objects, or one RDN), or null.
   */
  List getNames() {
    return names;
  }

  /**
   * Returns the name of the CRL issuer, or null.
   */
  Name getIssuerDN() {
    return issuerDN;
  }

  /**
   * Tells whether this is an alternative distribution point.
   */
  boolean isAlternative() {
    return alternative;
  }

  /**
   * Returns the distribution point name: GeneralNames, an RDN, or null.
   */
  ASN1Type getDistributionPointName() {
    if (names == null || names.isEmpty()) {
      return null;
    }
    if (names.get(0) instanceof RDN) {
      return (RDN) names.get(0);
    }
    return new GeneralNames((GeneralName[]) names.toArray(new GeneralName[0]));
  }

  @Override
  public String toString() {
    return "distribution point " + url + " (reasons " + reasons
        + (issuerDN != null ? ", crl issuer " + issuerDN : "")
        + (alternative ? ", alternative" : "") + ")";
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof CrlDistributionPointEntry)) {
      return false;
    }
    CrlDistributionPointEntry other = (CrlDistributionPointEntry) obj;
    return reasons == other.reasons && alternative == other.alternative
        && Objects.equals(url, other.url) && Objects.equals(names, other.names)
        && Objects.equals(issuerDN, other.issuerDN);
  }

  @Override
  public int hashCode() {
    return Objects.hash(url, names, issuerDN, reasons, alternative);
  }
}
