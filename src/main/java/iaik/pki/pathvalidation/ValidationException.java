package iaik.pki.pathvalidation;

import iaik.pki.PKIException;

/**
 * Thrown when a chain cannot be validated.
 */
public class ValidationException extends PKIException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new ValidationException.
	 *
	 * @param message the message
	 * @param cause the cause, may be null
	 * @param errorCode the error code, may be null
	 */
	public ValidationException(String message, Throwable cause, String errorCode) {
		super(message, cause, errorCode);
	}
}
