// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

/** The KeyUsage extension. */
public class KeyUsage {

  /** 2.5.29.15 */
  public static final ObjectID oid = new ObjectID("2.5.29.15", "KeyUsage");
  /** Bit numbers. */
  public static final int keyCertSign = 5, cRLSign = 6;

  private final org.bouncycastle.asn1.x509.KeyUsage ku;

  /** Wraps the parsed extension. */
  public KeyUsage(org.bouncycastle.asn1.x509.KeyUsage ku) {
    this.ku = ku;
  }

  /** Tells whether the bit of that number is set. */
  public boolean isSet(int bit) {
    // BouncyCastle's masks hold bit i of the first octet at 1 << (7 - i), bit 8 at 1 << 15
    return ku.hasUsages(1 << (7 - bit % 8 + 8 * (bit / 8)));
  }
}
