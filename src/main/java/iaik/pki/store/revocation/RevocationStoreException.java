package iaik.pki.store.revocation;

import iaik.pki.PKIException;

/**
 * Thrown when revocation information cannot be obtained or stored.
 */
public class RevocationStoreException extends PKIException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new RevocationStoreException.
   *
   * @param message the message.
   * @param cause the cause, may be null.
   * @param errorCode the error code, may be null.
   */
  public RevocationStoreException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
