package iaik.pki.store.revocation.archive;

/**
 * The parameters of the revocation archive; the caller provides them.
 */
public interface ArchiveParameters {
}
