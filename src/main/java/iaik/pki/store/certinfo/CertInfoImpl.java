package iaik.pki.store.certinfo;

import iaik.asn1.structures.Name;
import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.List;

/**
 * Certificate information over one certificate. A caller builds a chain of
 * these: end entity first, trust anchor last.
 */
public class CertInfoImpl implements CertIssuer {

  /**
   * The certificate.
   */
  protected X509Certificate certificate_;

  /**
   * The status of the issuer link.
   */
  protected int status_;

  /**
   * The verified issuers.
   */
  protected List<CertIssuer> issuers_ = new ArrayList<CertIssuer>();

  /**
   * Creates a new CertInfoImpl.
   *
   * @param certificate the certificate. Must not be null.
   */
  public CertInfoImpl(X509Certificate certificate) {
    if (certificate == null) {
      throw new NullPointerException("Certificate must not be null.");
    }
    certificate_ = certificate;
  }

  @Override
  public X509Certificate getCertificate(TransactionId id) {
    return certificate_;
  }

  @Override
  public boolean isSelfIssued() {
    return ((Name) certificate_.getIssuerDN()).equals(certificate_.getSubjectDN());
  }

  @Override
  public synchronized void addIssuer(CertIssuer issuer, TransactionId id) {
    if (!issuers_.contains(issuer)) {
      issuers_.add(issuer);
    }
  }

  @Override
  public List<CertIssuer> getIssuers() {
    return issuers_;
  }

  @Override
  public int getStatus() {
    return status_;
  }

  @Override
  public void setStatus(int status) {
    status_ = status;
  }
}
