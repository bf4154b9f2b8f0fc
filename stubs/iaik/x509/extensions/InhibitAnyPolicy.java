// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1Integer;

/** The InhibitAnyPolicy extension. */
public class InhibitAnyPolicy {

  /** 2.5.29.54 */
  public static final ObjectID oid = new ObjectID("2.5.29.54", "InhibitAnyPolicy");

  private final int skipCerts;

  /** Converts the parsed extension. */
  public InhibitAnyPolicy(ASN1Integer skipCerts) {
    this.skipCerts = skipCerts.intValueExact();
  }

  /** Returns SkipCerts. */
  public int getSkipCerts() {
    return skipCerts;
  }
}
