package iaik.pki.revocation;

/**
 * The outcome of validating a CRL: a status that rejects it, or the trust result of its issuer.
 */
class CrlValidation {

  private StatusResult status;

  private TrustResult trustResult;

  /**
   * Creates a validation that rejects the CRL with the given status.
   */
  CrlValidation(StatusResult status) {
    this.status = status;
  }

  /**
   * Creates a validation decided by the trust result of the CRL issuer.
   */
  CrlValidation(TrustResult trustResult) {
    this.trustResult = trustResult;
  }

  /**
   * Tells whether the CRL issuer is trusted.
   */
  boolean isTrusted() {
    return trustResult != null && trustResult.isCertificateTrusted();
  }

  /**
   * Returns the status that rejects the CRL, or null.
   */
  StatusResult getStatus() {
    return status;
  }

  /**
   * Returns the trust result of the CRL issuer, or null.
   */
  TrustResult getTrustResult() {
    return trustResult;
  }
}
