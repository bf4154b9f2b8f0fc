// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.utils;

import iaik.x509.X509Certificate;

import java.security.cert.CertificateException;

/** Certificate helpers. */
public class Util {

  /** Returns the certificate as toolkit certificate: the same object if it is one, else parsed again. */
  public static X509Certificate convertCertificate(java.security.cert.X509Certificate cert)
      throws CertificateException {
    return cert instanceof X509Certificate ? (X509Certificate) cert : new X509Certificate(cert.getEncoded());
  }
}
