// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

/** An AccessDescription of the AuthorityInfoAccess extension. */
public class AccessDescription {

  private final ObjectID method;
  private final GeneralName location;

  /** Converts a parsed AccessDescription. */
  public AccessDescription(org.bouncycastle.asn1.x509.AccessDescription ad) {
    method = ObjectID.getObjectID(ad.getAccessMethod().getId());
    location = new GeneralName(ad.getAccessLocation());
  }

  /** Returns the access method. */
  public ObjectID getAccessMethod() {
    return method;
  }

  /** Returns the access location. */
  public GeneralName getAccessLocation() {
    return location;
  }
}
