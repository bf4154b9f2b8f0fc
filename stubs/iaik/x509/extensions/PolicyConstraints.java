// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import java.math.BigInteger;

/** The PolicyConstraints extension. */
public class PolicyConstraints {

  /** 2.5.29.36 */
  public static final ObjectID oid = new ObjectID("2.5.29.36", "PolicyConstraints");

  private final int requireExplicit;
  private final int inhibitMapping;

  /** Converts the parsed extension. */
  public PolicyConstraints(org.bouncycastle.asn1.x509.PolicyConstraints pc) {
    requireExplicit = value(pc.getRequireExplicitPolicyMapping());
    inhibitMapping = value(pc.getInhibitPolicyMapping());
  }

  private static int value(BigInteger i) {
    return i == null ? -1 : i.intValue();
  }

  /** Returns requireExplicitPolicy, -1 when absent. */
  public int getRequireExplicitPolicy() {
    return requireExplicit;
  }

  /** Returns inhibitPolicyMapping, -1 when absent. */
  public int getInhibitPolicyMapping() {
    return inhibitMapping;
  }
}
