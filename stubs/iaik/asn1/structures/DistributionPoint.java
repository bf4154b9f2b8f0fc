// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.asn1.structures;

import org.bouncycastle.asn1.x509.DistributionPointName;

/** A DistributionPoint of the CRLDistributionPoints extension. */
public class DistributionPoint {

  private Object name;
  private Name crlIssuer;
  private int reasons;

  /** Converts a parsed DistributionPoint. */
  public DistributionPoint(org.bouncycastle.asn1.x509.DistributionPoint dp) {
    DistributionPointName n = dp.getDistributionPoint();
    if (n != null) {
      name = n.getType() == DistributionPointName.FULL_NAME
          ? new GeneralNames(org.bouncycastle.asn1.x509.GeneralNames.getInstance(n.getName()))
          : new RDN(org.bouncycastle.asn1.x500.RDN.getInstance(n.getName()));
    }
    if (dp.getCRLIssuer() != null) {
      GeneralName[] d = new GeneralNames(dp.getCRLIssuer()).getNames(GeneralName.directoryName);
      crlIssuer = d == null ? null : (Name) d[0].getName();
    }
    if (dp.getReasons() != null) {
      int v = dp.getReasons().intValue();
      for (int i = 0; i < 9; i++) {
        // intValue() holds bit i of the first octet at 1 << (7 - i), bit 8 at 1 << 15
        if ((v & (1 << (7 - i % 8 + 8 * (i / 8)))) != 0) {
          reasons |= 1 << i;
        }
      }
    }
  }

  /** Returns the fullName as GeneralNames, the nameRelativeToCRLIssuer as RDN, or null. */
  public Object getDistributionPointName() {
    return name;
  }

  /** Returns the first directoryName of the cRLIssuer field, or null. */
  public Name getCrlIssuerName() {
    return crlIssuer;
  }

  /** Returns the reasons as mask (ReasonFlags bit i gives 1 << i), 0 when absent. */
  public int getReasonFlags() {
    return reasons;
  }
}
