// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.asn1.structures;

import iaik.asn1.ASN1Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/** A sequence of GeneralName. */
public class GeneralNames implements ASN1Type {

  private final List<GeneralName> names = new ArrayList<GeneralName>();

  /** Creates the sequence of the given names. */
  public GeneralNames(GeneralName... names) {
    this.names.addAll(Arrays.asList(names));
  }

  /** Converts parsed GeneralNames. */
  public GeneralNames(org.bouncycastle.asn1.x509.GeneralNames gns) {
    for (org.bouncycastle.asn1.x509.GeneralName gn : gns.getNames()) {
      names.add(new GeneralName(gn));
    }
  }

  /** Returns the names as Enumeration of GeneralName. */
  public Enumeration getNames() {
    return Collections.enumeration(names);
  }

  /** Returns the names of the given type, or null when there are none. */
  public GeneralName[] getNames(int type) {
    List<GeneralName> l = new ArrayList<GeneralName>();
    for (GeneralName n : names) {
      if (n.getType() == type) {
        l.add(n);
      }
    }
    return l.isEmpty() ? null : l.toArray(new GeneralName[0]);
  }

  /** Tells whether an equal name is contained. */
  public boolean contains(GeneralName name) {
    return names.contains(name);
  }
}
