package iaik.pki.revocation;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.pki.store.revocation.RevocationSourceStore;
import iaik.pki.utils.Constants;

import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;

/**
 * The common part of the status checkers: configuration and source store.
 */
abstract class BaseStatusChecker {

  /**
   * The log.
   */
  protected static Log log = LogFactory.getLog(Constants.MODULE_NAME);

  /**
   * The revocation configuration; null until init is called.
   */
  protected RevocationConfiguration config;

  /**
   * The store that provides the revocation sources.
   */
  protected RevocationSourceStore sourceProvider;

  /**
   * Sets the configuration and the source store.
   */
  void init(RevocationConfiguration config, RevocationSourceStore sourceProvider) {
    this.config = config;
    this.sourceProvider = sourceProvider;
  }

  /**
   * Tells whether the key carries its domain parameters; false for a DSA key without them.
   */
  protected boolean hasDomainParameters(PublicKey key) {
    return !(key instanceof DSAPublicKey) || ((DSAPublicKey) key).getParams() != null;
  }
}
