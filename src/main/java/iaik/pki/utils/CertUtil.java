package iaik.pki.utils;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * Certificate helpers.
 */
public class CertUtil {

  /**
   * Returns the SHA-1 fingerprint of the certificate's encoding as hex string.
   *
   * @param certificate the certificate.
   * @return the fingerprint.
   */
  public static String getFingerPrintSHA(java.security.cert.X509Certificate certificate) {
    try {
      return HexFormat.of().formatHex(
          MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded()));
    } catch (Exception e) {
      throw new IllegalStateException("Cannot compute fingerprint.", e);
    }
  }

  /**
   * Checks that the issuer name of <code>subject</code> equals the subject
   * name of <code>signer</code>, both normalized.
   *
   * @param signer the certificate of the issuer.
   * @param subject the issued certificate.
   * @return true if the names chain.
   * @throws UtilsException if a name cannot be normalized.
   */
  public static boolean checkPKIXChainNaming(X509Certificate signer,
      X509Certificate subject) throws UtilsException {
    return NameUtils.getNormalizedName((Name) signer.getSubjectDN()).equals(
        NameUtils.getNormalizedName((Name) subject.getIssuerDN()));
  }
}
