package iaik.pki.store.certstore;

/**
 * The configuration of the certificate stores.
 */
public interface CertStoreConfiguration {

  /**
   * @return the parameters of the certificate stores, in the order they are
   * checked.
   */
  CertStoreParameters[] getParameters();
}
