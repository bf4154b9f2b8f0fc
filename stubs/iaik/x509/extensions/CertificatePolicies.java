// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.PolicyInformation;

/** The CertificatePolicies extension. */
public class CertificatePolicies {

  /** 2.5.29.32 */
  public static final ObjectID oid = new ObjectID("2.5.29.32", "CertificatePolicies");

  private final PolicyInformation[] policies;

  /** Converts the parsed extension. */
  public CertificatePolicies(org.bouncycastle.asn1.x509.CertificatePolicies cp) {
    org.bouncycastle.asn1.x509.PolicyInformation[] p = cp.getPolicyInformation();
    policies = new PolicyInformation[p.length];
    for (int i = 0; i < p.length; i++) {
      policies[i] = new PolicyInformation(p[i]);
    }
  }

  /** Returns the policy informations. */
  public PolicyInformation[] getPolicyInformation() {
    return policies;
  }
}
