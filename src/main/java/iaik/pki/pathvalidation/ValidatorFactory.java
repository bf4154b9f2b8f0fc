package iaik.pki.pathvalidation;

import iaik.logging.TransactionId;

/**
 * Creates validators.
 */
public class ValidatorFactory {

	/**
	 * Creates a new validator for the given profile, configured with the given configuration.
	 *
	 * @exception ValidationException if the validator cannot be configured
	 */
	public static Validator createValidator(ValidationProfile profile, ValidationConfiguration configuration,
			TransactionId id) throws ValidationException {
		ChainValidator validator = new ChainValidator(profile);
		validator.configure(configuration, id);
		return validator;
	}
}
