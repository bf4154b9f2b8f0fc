package iaik.pki.store.revocation;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.pki.revocation.SupportedCRLExtensions;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.Date;

/**
 * A CRL revocation source that holds a parsed CRL in memory.
 */
public class MemoryCRLRevocationSource implements CRLRevocationSource {

  /**
   * The CRL.
   */
  protected X509CRL crl_;

  /**
   * Whether the source was handed in as a supplemental source.
   */
  protected boolean supplemental_;

  /**
   * The time when the CRL was obtained.
   */
  protected Date downloadTime_;

  /**
   * The URI of the CRL.
   */
  protected String uri_;

  /**
   * The verified CRL issuer certificate.
   */
  protected X509Certificate issuer_;

  /**
   * Creates a source over the given CRL; its download time is now.
   *
   * @param crl the CRL.
   * @param supplemental whether the source is a supplemental source.
   */
  public MemoryCRLRevocationSource(X509CRL crl, boolean supplemental) {
    crl_ = crl;
    supplemental_ = supplemental;
    downloadTime_ = new Date();
  }

  /**
   * Returns the CRL.
   *
   * @return the CRL.
   */
  public X509CRL getCRL() {
    return crl_;
  }

  @Override
  public String getUri() {
    return uri_;
  }

  @Override
  public void setUri(String uri) {
    uri_ = uri;
  }

  @Override
  public X509Certificate getIssuer() {
    return issuer_;
  }

  @Override
  public void setIssuer(X509Certificate issuer) {
    issuer_ = issuer;
  }

  @Override
  public Name getIssuerName() {
    return crl_.getIssuerDN();
  }

  @Override
  public void verify(PublicKey key, String provider) throws GeneralSecurityException {
    crl_.verify(key);
  }

  @Override
  public boolean hasUnsupportedCriticalExtensions() {
    return SupportedCRLExtensions.containsUnsupported(crl_.getCriticalExtensionOIDs(),
        SupportedCRLExtensions.CRL_EXTENSIONS);
  }

  @Override
  public Date getDownloadTime() {
    return downloadTime_;
  }

  @Override
  public Date getTime() {
    return crl_.getThisUpdate();
  }

  @Override
  public int getVersion() {
    return crl_.getVersion();
  }

  @Override
  public Object getExtension(ObjectID oid) throws X509ExtensionInitException {
    return crl_.getExtension(oid);
  }

  @Override
  public boolean isSupplemental() {
    return supplemental_;
  }
}
