package iaik.pki.store.revocation;

/**
 * A source of revocation information, such as a CRL.
 */
public interface RevocationSource {

  /**
   * Returns the URI that the revocation information comes from.
   *
   * @return the URI, may be null.
   */
  String getUri();

  /**
   * Sets the URI that the revocation information comes from.
   *
   * @param uri the URI.
   */
  void setUri(String uri);
}
