// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.asn1.structures;

import iaik.asn1.ASN1Type;

import org.bouncycastle.asn1.x500.X500Name;

/** A relative distinguished name. */
public class RDN implements ASN1Type {

  final org.bouncycastle.asn1.x500.RDN rdn;

  /** Wraps a parsed RDN. */
  public RDN(org.bouncycastle.asn1.x500.RDN rdn) {
    this.rdn = rdn;
  }

  /** Equal by encoding. */
  @Override
  public boolean equals(Object o) {
    return o instanceof RDN && rdn.equals(((RDN) o).rdn);
  }

  @Override
  public int hashCode() {
    return rdn.hashCode();
  }

  @Override
  public String toString() {
    return new X500Name(new org.bouncycastle.asn1.x500.RDN[] {rdn}).toString();
  }
}
