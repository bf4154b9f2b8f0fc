// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.GeneralNames;

import java.math.BigInteger;

/** The AuthorityKeyIdentifier extension. */
public class AuthorityKeyIdentifier {

  /** 2.5.29.35 */
  public static final ObjectID oid = new ObjectID("2.5.29.35", "AuthorityKeyIdentifier");

  private final byte[] keyId;
  private final GeneralNames issuer;
  private final BigInteger serial;

  /** Converts the parsed extension. */
  public AuthorityKeyIdentifier(org.bouncycastle.asn1.x509.AuthorityKeyIdentifier aki) {
    keyId = aki.getKeyIdentifierOctets();
    issuer = aki.getAuthorityCertIssuer() == null ? new GeneralNames() : new GeneralNames(aki.getAuthorityCertIssuer());
    serial = aki.getAuthorityCertSerialNumber();
  }

  /** Returns the key identifier, or null. */
  public byte[] getKeyIdentifier() {
    return keyId;
  }

  /** Returns the authorityCertIssuer, empty when absent. */
  public GeneralNames getAuthorityCertIssuer() {
    return issuer;
  }

  /** Returns the authorityCertSerialNumber, or null. */
  public BigInteger getAuthorityCertSerialNumber() {
    return serial;
  }
}
