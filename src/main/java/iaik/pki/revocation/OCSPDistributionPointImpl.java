package iaik.pki.revocation;

import java.util.Objects;

/**
 * An alternative OCSP responder, given by its URI.
 */
public class OCSPDistributionPointImpl implements DistributionPoint {

  /**
   * The URI of the OCSP responder.
   */
  protected String uri;

  /**
   * Creates a new OCSP distribution point.
   *
   * @param uri the URI of the OCSP responder.
   */
  public OCSPDistributionPointImpl(String uri) {
    this.uri = uri;
  }

  /**
   * Returns "ocsp".
   */
  @Override
  public String getType() {
    return "ocsp";
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof OCSPDistributionPointImpl
        && Objects.equals(uri, ((OCSPDistributionPointImpl) obj).uri);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(uri);
  }
}
