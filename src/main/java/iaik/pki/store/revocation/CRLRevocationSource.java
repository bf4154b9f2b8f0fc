package iaik.pki.store.revocation;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.Date;

/**
 * A revocation source that provides a CRL.
 */
public interface CRLRevocationSource extends RevocationSource {

  /**
   * Returns the certificate of the CRL issuer once it is known.
   *
   * @return the issuer certificate, or null.
   */
  X509Certificate getIssuer();

  /**
   * Sets the certificate of the CRL issuer, once its signature has been verified.
   *
   * @param issuer the issuer certificate.
   */
  void setIssuer(X509Certificate issuer);

  /**
   * Returns the issuer name of the CRL.
   *
   * @return the issuer name, or null if the CRL has not been read.
   */
  Name getIssuerName();

  /**
   * Verifies the signature of the CRL.
   *
   * @param key the public key of the CRL issuer.
   * @param provider the name of the security provider, may be null.
   * @throws GeneralSecurityException if the signature is invalid or cannot be checked.
   */
  void verify(PublicKey key, String provider) throws GeneralSecurityException;

  /**
   * Tells whether the CRL has a critical extension that is not supported.
   *
   * @return true if an unsupported critical CRL extension is present.
   */
  boolean hasUnsupportedCriticalExtensions();

  /**
   * Returns the time when the CRL was downloaded.
   *
   * @return the download time.
   */
  Date getDownloadTime();

  /**
   * Returns the thisUpdate time of the CRL.
   *
   * @return the thisUpdate time.
   */
  Date getTime();

  /**
   * Returns the version of the CRL (1 or 2).
   *
   * @return the version.
   */
  int getVersion();

  /**
   * Returns the CRL extension of the given type.
   *
   * @param oid the extension OID.
   * @return the extension, or null if absent.
   * @throws X509ExtensionInitException if the extension cannot be parsed.
   * @throws RevocationStoreException if the CRL cannot be read.
   */
  Object getExtension(ObjectID oid) throws X509ExtensionInitException, RevocationStoreException;

  /**
   * Tells whether this source was handed in as a supplemental source.
   *
   * @return true for a supplemental source.
   */
  boolean isSupplemental();
}
