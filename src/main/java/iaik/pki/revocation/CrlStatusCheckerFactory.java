package iaik.pki.revocation;

import iaik.pki.store.revocation.RevocationSourceStore;

/**
 * Creates the status checker that uses CRLs.
 */
public class CrlStatusCheckerFactory {

  /**
   * Creates a CRL status checker with the given configuration and source store.
   */
  public static CertificateStatusChecker createCrlStatusChecker(RevocationConfiguration config,
      RevocationSourceStore sourceProvider) {
    CrlStatusChecker checker = new CrlStatusChecker();
    checker.init(config, sourceProvider);
    return checker;
  }
}
