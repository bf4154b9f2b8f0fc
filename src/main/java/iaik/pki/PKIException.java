package iaik.pki;

/**
 * The base of all checked exceptions of the pki.
 */
public class PKIException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * The error code, telling where the exception was thrown.
   */
  protected String errorCode_;

  /**
   * Creates a new PKIException.
   *
   * @param message the message.
   * @param cause the cause, may be null.
   * @param errorCode the error code, may be null.
   */
  public PKIException(String message, Throwable cause, String errorCode) {
    super(message, cause);
    errorCode_ = errorCode;
  }

  /**
   * Returns the error code, telling where the exception was thrown.
   *
   * @return the error code, may be null.
   */
  public String getErrorCode() {
    return errorCode_;
  }
}
