// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.asn1.structures;

import iaik.asn1.ASN1Type;

import java.util.Arrays;
import java.util.Objects;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.util.encoders.Hex;

/** A GeneralName (RFC 5280 4.2.1.6). */
public class GeneralName implements ASN1Type {

  /** Type tags. */
  public static final int otherName = 0, rfc822Name = 1, dNSName = 2, x400Address = 3, directoryName = 4,
      ediPartyName = 5, uniformResourceIdentifier = 6, iPAddress = 7, registeredID = 8;

  private final int type;
  private final Object name;

  /** Creates a name: String for rfc822Name, dNSName and URI, Name for directoryName, byte[] for iPAddress. */
  public GeneralName(int type, Object name) {
    this.type = type;
    this.name = name;
  }

  /** Converts a parsed GeneralName; other types keep their ASN.1 value. */
  public GeneralName(org.bouncycastle.asn1.x509.GeneralName gn) {
    type = gn.getTagNo();
    switch (type) {
      case rfc822Name: case dNSName: case uniformResourceIdentifier:
        name = ((ASN1String) gn.getName()).getString();
        break;
      case directoryName:
        Name n = new Name();
        for (org.bouncycastle.asn1.x500.RDN r : X500Name.getInstance(gn.getName()).getRDNs()) {
          n.addRDN(new RDN(r));
        }
        name = n;
        break;
      case iPAddress:
        name = ASN1OctetString.getInstance(gn.getName()).getOctets();
        break;
      default:
        name = gn.getName();
    }
  }

  /** Returns the type tag. */
  public int getType() {
    return type;
  }

  /** Returns the name value. */
  public Object getName() {
    return name;
  }

  /** Equal by type and value. */
  @Override
  public boolean equals(Object o) {
    return o instanceof GeneralName && type == ((GeneralName) o).type
        && Objects.deepEquals(name, ((GeneralName) o).name);
  }

  @Override
  public int hashCode() {
    return 31 * type + (name instanceof byte[] ? Arrays.hashCode((byte[]) name) : Objects.hashCode(name));
  }

  @Override
  public String toString() {
    return type + ": " + (name instanceof byte[] ? Hex.toHexString((byte[]) name) : name);
  }
}
