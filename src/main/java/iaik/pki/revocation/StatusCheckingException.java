package iaik.pki.revocation;

import iaik.pki.PKIException;

/**
 * Thrown when the revocation status of a certificate cannot be checked.
 */
public class StatusCheckingException extends PKIException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new StatusCheckingException.
   *
   * @param message the message.
   * @param cause the cause, may be null.
   * @param errorCode the error code, may be null.
   */
  public StatusCheckingException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
