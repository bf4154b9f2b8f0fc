// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.stream;

import iaik.x509.RevokedCertificate;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CRLException;

/** Parses a CRL for a {@link RevokedCertificatesCRLListener}. */
public class X509CRLStream {

  private final RevokedCertificatesCRLListener listener;

  /** Creates a parser that fills the listener. */
  public X509CRLStream(RevokedCertificatesCRLListener listener) {
    this.listener = listener;
  }

  /** Reads the CRL, checks its signature with the listener's key and fills the listener. */
  public void parse(InputStream in) throws CRLException, IOException {
    X509CRL crl = new X509CRL(in);
    try {
      crl.verify(listener.key);
    } catch (GeneralSecurityException e) {
      throw new CRLException("CRL signature verification failed", e);
    }
    for (X509Certificate cert : listener.certs) {
      RevokedCertificate entry = crl.containsCertificate(cert);
      if (entry != null) {
        listener.getRevokedCertificates().put(cert, entry);
      }
    }
  }
}
