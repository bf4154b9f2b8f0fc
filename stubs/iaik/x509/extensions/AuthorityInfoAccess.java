// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AccessDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.x509.AuthorityInformationAccess;

/** The AuthorityInfoAccess extension. */
public class AuthorityInfoAccess {

  /** 1.3.6.1.5.5.7.1.1 */
  public static final ObjectID oid = new ObjectID("1.3.6.1.5.5.7.1.1", "AuthorityInfoAccess");

  private final List<AccessDescription> descriptions = new ArrayList<AccessDescription>();

  /** Converts the parsed extension. */
  public AuthorityInfoAccess(AuthorityInformationAccess aia) {
    for (org.bouncycastle.asn1.x509.AccessDescription ad : aia.getAccessDescriptions()) {
      descriptions.add(new AccessDescription(ad));
    }
  }

  /** Returns the access descriptions (of AccessDescription). */
  public Enumeration getAccessDescriptions() {
    return Collections.enumeration(descriptions);
  }
}
