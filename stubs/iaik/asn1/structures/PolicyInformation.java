// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;

/** A PolicyInformation of the CertificatePolicies extension. */
public class PolicyInformation {

  private final ObjectID id;
  private final Set<PolicyQualifierInfo> qualifiers = new HashSet<PolicyQualifierInfo>();

  /** Converts a parsed PolicyInformation. */
  public PolicyInformation(org.bouncycastle.asn1.x509.PolicyInformation pi) {
    id = ObjectID.getObjectID(pi.getPolicyIdentifier().getId());
    if (pi.getPolicyQualifiers() != null) {
      for (ASN1Encodable q : pi.getPolicyQualifiers()) {
        qualifiers.add(PolicyQualifierInfo.getInstance(q));
      }
    }
  }

  /** Returns the policy identifier. */
  public ObjectID getPolicyIdentifier() {
    return id;
  }

  /** Returns the policy qualifiers (equal by value); empty when none. */
  public Set getPolicyQualifiers() {
    return qualifiers;
  }
}
