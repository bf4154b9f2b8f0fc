package iaik.pki;

import iaik.logging.TransactionId;
import iaik.pki.pathvalidation.ValidationProfile;
import iaik.pki.pathvalidation.Validator;
import iaik.pki.pathvalidation.ValidatorFactory;
import iaik.pki.revocation.CrlStatusCheckerFactory;
import iaik.pki.store.revocation.RevocationSourceStore;

/**
 * The entry point of the pki: built from a configuration, it hands out
 * configured validators that check revocation with CRLs.
 */
public class PKIModule {

  /**
   * The configuration of this module.
   */
  protected PKIConfiguration configuration_;

  /**
   * The revocation source store shared by all validators of this module.
   */
  protected RevocationSourceStore revocationSourceStore_;

  /**
   * Creates a new module.
   *
   * @param configuration the configuration. Must not be null.
   */
  public PKIModule(PKIConfiguration configuration) {
    if (configuration == null) {
      throw new NullPointerException("Configuration must not be null.");
    }
    configuration_ = configuration;
    revocationSourceStore_ =
        new RevocationSourceStore(configuration.getRevocationConfiguration());
  }

  /**
   * @return the configuration of this module.
   */
  public PKIConfiguration getConfiguration() {
    return configuration_;
  }

  /**
   * Creates a new validator for the given profile. A validator validates one
   * chain at a time.
   *
   * @param profile the validation profile.
   * @param id the transaction id for logging.
   * @return a configured validator that checks revocation with CRLs.
   * @throws PKIException if the validator cannot be configured.
   */
  public Validator getValidator(ValidationProfile profile, TransactionId id)
      throws PKIException {
    Validator validator = ValidatorFactory.createValidator(profile,
        configuration_.getValidationConfiguration(), id);
    validator.setCertificateStatusChecker(
        CrlStatusCheckerFactory.createCrlStatusChecker(
            configuration_.getRevocationConfiguration(), revocationSourceStore_));
    return validator;
  }
}
