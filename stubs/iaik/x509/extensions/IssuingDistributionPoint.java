// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ASN1Type;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.DistributionPoint;

/** The IssuingDistributionPoint CRL extension. */
public class IssuingDistributionPoint {

  /** 2.5.29.28 */
  public static final ObjectID oid = new ObjectID("2.5.29.28", "IssuingDistributionPoint");

  private final org.bouncycastle.asn1.x509.IssuingDistributionPoint idp;
  private final ASN1Type name;

  /** Converts the parsed extension. */
  public IssuingDistributionPoint(org.bouncycastle.asn1.x509.IssuingDistributionPoint idp) {
    this.idp = idp;
    // the name is converted as the one of a certificate's DistributionPoint
    name = (ASN1Type) new DistributionPoint(new org.bouncycastle.asn1.x509.DistributionPoint(
        idp.getDistributionPoint(), null, null)).getDistributionPointName();
  }

  /** Returns the distributionPoint name: GeneralNames, RDN or null. */
  public ASN1Type getDistributionPointName() {
    return name;
  }

  /** Returns onlyContainsCACerts. */
  public boolean getOnlyContainsCaCerts() {
    return idp.onlyContainsCACerts();
  }

  /** Returns onlyContainsUserCerts. */
  public boolean getOnlyContainsUserCerts() {
    return idp.onlyContainsUserCerts();
  }

  /** Returns onlyContainsAttributeCerts. */
  public boolean getOnlyContainsAttributeCerts() {
    return idp.onlyContainsAttributeCerts();
  }

  /** Returns indirectCRL. */
  public boolean getIndirectCRL() {
    return idp.isIndirectCRL();
  }
}
