// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.stream;

import iaik.x509.X509Certificate;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

/** Collects the entries of the given certificates while a CRL is parsed by {@link X509CRLStream}. */
public class RevokedCertificatesCRLListener {

  final X509Certificate[] certs;
  final PublicKey key;
  private final Map revoked = new HashMap();

  /** Looks for these certificates on a CRL signed with that key. */
  public RevokedCertificatesCRLListener(X509Certificate[] certs, PublicKey crlIssuerKey) {
    this.certs = certs;
    this.key = crlIssuerKey;
  }

  /** Returns each listed certificate found on the CRL mapped to its RevokedCertificate. */
  public Map getRevokedCertificates() {
    return revoked;
  }
}
