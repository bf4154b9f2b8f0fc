package iaik.pki.revocation;

/**
 * The caller's requirements on revocation information.
 */
public interface RevocationProfile {

  /**
   * Returns the maximum age, in milliseconds, of revocation information from the given URI.
   */
  long getMaxRevocationAge(String uri);
}
