// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.x509.CRLReason;

/** The reasonCode CRL entry extension. */
public class ReasonCode {

  /** 2.5.29.21 */
  public static final ObjectID oid = new ObjectID("2.5.29.21", "ReasonCode");

  private final int code;

  /** Converts the parsed extension. */
  public ReasonCode(CRLReason reason) {
    code = reason.getValue().intValue();
  }

  /** Returns the CRLReason code. */
  public int getReasonCode() {
    return code;
  }
}
