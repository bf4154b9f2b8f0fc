// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralNames;

/** The SubjectAltName extension. */
public class SubjectAltName {

  /** 2.5.29.17 */
  public static final ObjectID oid = new ObjectID("2.5.29.17", "SubjectAltName");

  private final GeneralNames names;

  /** Converts the parsed extension. */
  public SubjectAltName(org.bouncycastle.asn1.x509.GeneralNames names) {
    this.names = new GeneralNames(names);
  }

  /** Returns the alternative names. */
  public GeneralNames getGeneralNames() {
    return names;
  }
}
