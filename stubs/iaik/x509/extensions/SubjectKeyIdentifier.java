// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

/** The SubjectKeyIdentifier extension. */
public class SubjectKeyIdentifier {

  /** 2.5.29.14 */
  public static final ObjectID oid = new ObjectID("2.5.29.14", "SubjectKeyIdentifier");

  private final byte[] keyId;

  /** Converts the parsed extension. */
  public SubjectKeyIdentifier(org.bouncycastle.asn1.x509.SubjectKeyIdentifier ski) {
    keyId = ski.getKeyIdentifier();
  }

  /** Returns the key identifier. */
  public byte[] get() {
    return keyId;
  }
}
