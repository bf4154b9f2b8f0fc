/*
 * Reads the certificate and CRL files named on the command line and builds a PKI module from a
 * default configuration. It then validates the chain at the current time with a profile that
 * starts from anyPolicy and turns on policy, name constraint and revocation checking. It prints
 * the status, any reasons, the failing certificate index and the revocation status. The exit code
 * is 0 for VALID, 1 for any other status, and 2 for a usage error or any exception.
 */
package iaik.pki.example;

import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.PKIModule;
import iaik.pki.pathvalidation.ValidationProfile;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.store.certinfo.CertInfo;
import iaik.pki.store.certinfo.CertInfoImpl;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.revocation.MemoryCRLRevocationSource;
import iaik.pki.store.revocation.SupplementalRevocationSources;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Validates a certificate chain now, with CRL checking, policy processing
 * (anyPolicy) and name constraints.
 * <p>
 * Usage: <code>ValidateChain CERT... [-crl CRLFILE]...</code>, certificates
 * (DER or PEM) end entity first, trust anchor last; each CRL file is used as
 * a supplemental revocation source. Exits with 1 for INVALID.
 */
public class ValidateChain {

  /**
   * Runs the validation.
   *
   * @param args the certificate files and <code>-crl</code> CRL files.
   */
  public static void main(String[] args) {
    try {
      List<CertInfo> chain = new ArrayList<CertInfo>();
      SupplementalRevocationSources crls = new SupplementalRevocationSources(false);
      for (int i = 0; i < args.length; i++) {
        // A "-crl" given as the last argument has no file after it, so it is opened as a
        // certificate file; otherwise the pre-increment below moves the index past the CRL file
        // name.
        boolean crl = args[i].equals("-crl") && (i + 1 < args.length);
        // Try-with-resources closes each stream once its one certificate or CRL has been parsed.
        try (InputStream in = new FileInputStream(crl ? args[++i] : args[i])) {
          if (crl) {
            crls.addCrlRevocationSource(new MemoryCRLRevocationSource(new X509CRL(in), true));
          } else {
            chain.add(new CertInfoImpl(new X509Certificate(in)));
          }
        }
      }
      // This happens with no arguments at all, or with only "-crl" pairs.
      if (chain.isEmpty()) {
        System.err.println("Usage: ValidateChain CERT... [-crl CRLFILE]...");
        System.exit(2);
      }
      PKIModule module = new PKIModule(
          new DefaultPKIConfiguration(new CertStoreParameters[0]));
      ValidationResult result = module.getValidator(new ValidationProfile() {
        public Set<String> getInitialPolicySet() { return Collections.singleton("2.5.29.32.0"); }
        public boolean getPolicyProcessing() { return true; }
        public boolean getInitialAnyPolicyInhibit() { return false; }
        public boolean getInitialPolicyMappingInhibit() { return false; }
        public boolean getInitialExplicitPolicy() { return false; }
        public boolean getNameConstraintsProcessing() { return true; }
        public boolean getRevocationChecking() { return true; }
      }, null).validateChain(chain, new Date(), module, uri -> 3600000L, crls, false, null);

      System.out.println(result.getStatus());
      if (!result.getReasons().isEmpty()) {
        System.out.println("reasons: " + result.getReasons());
      }
      if (result.getFailedCertificateIndex() >= 0) {
        System.out.println("failing certificate: " + result.getFailedCertificateIndex());
      }
      if (result.getRevocationStatus() != null) {
        System.out.println("revocation status: " + result.getRevocationStatus());
      }
      System.exit(result.getStatus().equals("VALID") ? 0 : 1);
    } catch (Exception e) {
      // Unreadable files, parse errors and exceptions from the validator all end here with exit
      // code 2.
      System.err.println("Error: " + e);
      System.exit(2);
    }
  }
}
