package iaik.pki.store.revocation;

import iaik.x509.X509Certificate;

import java.util.List;
import java.util.Objects;

/**
 * A certificate and the revocation sources used to check its status.
 */
public class RevocationInfo {

  /**
   * The certificate.
   */
  protected X509Certificate cert_;

  /**
   * The revocation sources.
   */
  protected List<RevocationSource> sources_;

  /**
   * Creates a revocation info.
   *
   * @param cert the certificate.
   * @param sources the revocation sources.
   */
  RevocationInfo(X509Certificate cert, List<RevocationSource> sources) {
    cert_ = cert;
    sources_ = sources;
  }

  /**
   * Returns the certificate.
   *
   * @return the certificate.
   */
  public X509Certificate getCertificate() {
    return cert_;
  }

  /**
   * Returns the revocation sources used for the certificate.
   *
   * @return the revocation sources.
   */
  public List<RevocationSource> getRevocationSources() {
    return sources_;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof RevocationInfo)) {
      return false;
    }
    RevocationInfo other = (RevocationInfo) obj;
    return Objects.equals(cert_, other.cert_) && sources_.equals(other.sources_);
  }

  @Override
  public int hashCode() {
    return Objects.hash(cert_, sources_);
  }
}
