// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.asn1.structures;

import iaik.asn1.ASN1Type;
import iaik.asn1.ObjectID;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.X500Name;

/** An X.500 distinguished name: a list of RDNs, most significant first. */
public class Name implements Principal, ASN1Type {

  private final List<RDN> rdns = new ArrayList<RDN>();

  /** Creates an empty name. */
  public Name() {
  }

  /** Parses a DER encoded name. */
  public Name(byte[] der) {
    for (org.bouncycastle.asn1.x500.RDN r : X500Name.getInstance(der).getRDNs()) {
      rdns.add(new RDN(r));
    }
  }

  /** Returns the name as RFC 2253 string. */
  @Override
  public String getName() {
    return new X500Principal(getEncoded()).getName();
  }

  /** Returns the RDNs, most significant first. */
  public RDN[] getRDNs() {
    return rdns.toArray(new RDN[0]);
  }

  /** Appends an RDN as the last, most specific one. */
  public void addRDN(RDN rdn) {
    rdns.add(rdn);
  }

  /** Returns the DER encoding. */
  public byte[] getEncoded() {
    org.bouncycastle.asn1.x500.RDN[] r = new org.bouncycastle.asn1.x500.RDN[rdns.size()];
    for (int i = 0; i < r.length; i++) {
      r[i] = rdns.get(i).rdn;
    }
    try {
      return new X500Name(r).getEncoded(ASN1Encoding.DER);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Returns the string values of all attributes of the given type. */
  public String[] getRDNValues(ObjectID type) {
    ASN1ObjectIdentifier t = new ASN1ObjectIdentifier(type.getID());
    List<String> values = new ArrayList<String>();
    for (RDN r : rdns) {
      for (AttributeTypeAndValue atv : r.rdn.getTypesAndValues()) {
        if (atv.getType().equals(t)) {
          ASN1Encodable v = atv.getValue();
          values.add(v instanceof ASN1String ? ((ASN1String) v).getString() : v.toString());
        }
      }
    }
    return values.toArray(new String[0]);
  }

  /** Equal by DER encoding. */
  @Override
  public boolean equals(Object o) {
    return o instanceof Name && Arrays.equals(getEncoded(), ((Name) o).getEncoded());
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(getEncoded());
  }

  @Override
  public String toString() {
    return getName();
  }
}
