package iaik.pki.store.certstore;

/**
 * The parameters of one certificate store; the caller provides them.
 */
public interface CertStoreParameters {
}
