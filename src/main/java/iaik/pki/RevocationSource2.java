package iaik.pki;

/**
 * A revocation source, given by its type and service URL, for which
 * revocation information shall be archived.
 */
public class RevocationSource2 {

  /**
   * The type of the revocation source.
   */
  protected String type_;

  /**
   * The URL of the revocation service.
   */
  protected String serviceURL_;

  /**
   * Creates a new revocation source.
   *
   * @param type the type of the revocation source.
   * @param serviceURL the URL of the revocation service.
   */
  public RevocationSource2(String type, String serviceURL) {
    type_ = type;
    serviceURL_ = serviceURL;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof RevocationSource2)) {
      return false;
    }
    RevocationSource2 other = (RevocationSource2) obj;
    return java.util.Objects.equals(type_, other.type_)
        && java.util.Objects.equals(serviceURL_, other.serviceURL_);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(type_, serviceURL_);
  }
}
