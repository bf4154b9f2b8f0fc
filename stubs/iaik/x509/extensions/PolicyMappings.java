// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.PolicyMapping;

import org.bouncycastle.asn1.ASN1Sequence;

/** The PolicyMappings extension. */
public class PolicyMappings {

  /** 2.5.29.33 */
  public static final ObjectID oid = new ObjectID("2.5.29.33", "PolicyMappings");

  private final PolicyMapping[] mappings;

  /** Converts the parsed extension (a sequence of policy pairs). */
  public PolicyMappings(ASN1Sequence seq) {
    mappings = new PolicyMapping[seq.size()];
    for (int i = 0; i < mappings.length; i++) {
      mappings[i] = new PolicyMapping(ASN1Sequence.getInstance(seq.getObjectAt(i)));
    }
  }

  /** Returns the mappings. */
  public PolicyMapping[] getPolicyMappings() {
    return mappings;
  }
}
