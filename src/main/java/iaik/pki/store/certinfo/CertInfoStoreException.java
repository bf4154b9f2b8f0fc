package iaik.pki.store.certinfo;

import iaik.pki.PKIException;

/**
 * Thrown when certificate information cannot be provided.
 */
public class CertInfoStoreException extends PKIException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new CertInfoStoreException.
   *
   * @param message the message.
   * @param cause the cause, may be null.
   * @param errorCode the error code, may be null.
   */
  public CertInfoStoreException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
