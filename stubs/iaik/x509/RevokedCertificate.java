// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.math.BigInteger;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/** An entry of a CRL. */
public class RevokedCertificate {

  private final X509CRLEntry entry;
  private final java.security.cert.X509CRL crl;

  RevokedCertificate(X509CRLEntry entry, java.security.cert.X509CRL crl) {
    this.entry = entry;
    this.crl = crl;
  }

  /** Returns the typed entry extension, null when absent; throws when it cannot be parsed. */
  public Object getExtension(ObjectID oid) throws X509ExtensionInitException {
    return Extensions.get(entry, oid);
  }

  /** Returns the revocation date. */
  public Date getRevocationDate() {
    return entry.getRevocationDate();
  }

  /** Returns the OIDs of the critical entry extensions, null when none. */
  public Set<String> getCriticalExtensionOIDs() {
    Set<String> oids = entry.getCriticalExtensionOIDs();
    return oids == null || oids.isEmpty() ? null : oids;
  }

  /** Returns the serial number. */
  public BigInteger getSerialNumber() {
    return entry.getSerialNumber();
  }

  /** Returns the issuer of the revoked certificate: the one of the certificateIssuer extension, else the CRL's. */
  public Name getCertificateIssuer() {
    // the JDK gives null when the entry's issuer is the CRL issuer
    X500Principal issuer = entry.getCertificateIssuer();
    return new Name((issuer != null ? issuer : crl.getIssuerX500Principal()).getEncoded());
  }
}
