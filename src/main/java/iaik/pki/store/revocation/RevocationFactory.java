package iaik.pki.store.revocation;

import iaik.logging.TransactionId;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Creates the revocation infos that record which sources were used for a certificate.
 */
public class RevocationFactory {

  /**
   * The shared instance.
   */
  private static final RevocationFactory instance_ = new RevocationFactory();

  /**
   * Returns the factory.
   *
   * @param id the transaction id, may be null.
   * @return the factory.
   */
  public static RevocationFactory getInstance(TransactionId id) {
    return instance_;
  }

  /**
   * Creates the revocation info of a certificate and the given sources.
   *
   * @param cert the certificate.
   * @param sources the revocation sources used.
   * @return the revocation info, or null if there are no sources.
   */
  public RevocationInfo createRevocationInfo(X509Certificate cert,
      Collection<? extends RevocationSource> sources) {
    if (sources.isEmpty()) {
      return null;
    }
    return new RevocationInfo(cert, new ArrayList<RevocationSource>(sources));
  }

  /**
   * Creates the revocation info of a certificate and one source.
   *
   * @param cert the certificate.
   * @param source the revocation source used.
   * @return the revocation info.
   */
  public RevocationInfo createRevocationInfo(X509Certificate cert, RevocationSource source) {
    return new RevocationInfo(cert, Collections.singletonList(source));
  }
}
