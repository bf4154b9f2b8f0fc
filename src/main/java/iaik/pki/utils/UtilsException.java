package iaik.pki.utils;

import iaik.pki.PKIException;

/**
 * Thrown when a utility operation fails.
 */
public class UtilsException extends PKIException {

  private static final long serialVersionUID = 1L;

  /**
   * Creates a new UtilsException.
   *
   * @param message the message.
   * @param cause the cause, may be null.
   * @param errorCode the error code, may be null.
   */
  public UtilsException(String message, Throwable cause, String errorCode) {
    super(message, cause, errorCode);
  }
}
