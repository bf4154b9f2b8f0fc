// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

/** The BasicConstraints extension. */
public class BasicConstraints {

  /** 2.5.29.19 */
  public static final ObjectID oid = new ObjectID("2.5.29.19", "BasicConstraints");

  private final org.bouncycastle.asn1.x509.BasicConstraints bc;

  /** Wraps the parsed extension. */
  public BasicConstraints(org.bouncycastle.asn1.x509.BasicConstraints bc) {
    this.bc = bc;
  }

  /** Tells whether the subject is a CA. */
  public boolean ca() {
    return bc.isCA();
  }

  /** Returns the pathLenConstraint, -1 when absent. */
  public int getPathLenConstraint() {
    return bc.getPathLenConstraint() == null ? -1 : bc.getPathLenConstraint().intValue();
  }
}
