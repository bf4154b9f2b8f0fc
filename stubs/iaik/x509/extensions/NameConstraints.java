// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralName;

import org.bouncycastle.asn1.x509.GeneralSubtree;

/** The NameConstraints extension. */
public class NameConstraints {

  /** 2.5.29.30 */
  public static final ObjectID oid = new ObjectID("2.5.29.30", "NameConstraints");

  private final GeneralName[] permitted;
  private final GeneralName[] excluded;

  /** Converts the parsed extension. */
  public NameConstraints(org.bouncycastle.asn1.x509.NameConstraints nc) {
    permitted = bases(nc.getPermittedSubtrees());
    excluded = bases(nc.getExcludedSubtrees());
  }

  private static GeneralName[] bases(GeneralSubtree[] trees) {
    if (trees == null) {
      return null;
    }
    GeneralName[] names = new GeneralName[trees.length];
    for (int i = 0; i < trees.length; i++) {
      names[i] = new GeneralName(trees[i].getBase());
    }
    return names;
  }

  /** Returns the bases of the permitted subtrees, or null. */
  public GeneralName[] getPermittedSubtrees() {
    return permitted;
  }

  /** Returns the bases of the excluded subtrees, or null. */
  public GeneralName[] getExcludedSubtrees() {
    return excluded;
  }
}
