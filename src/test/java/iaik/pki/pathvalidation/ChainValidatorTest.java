/*
 * Runs chain validation through a PKIModule and checks the status, the reasons and the index of
 * the certificate that failed. Chains are passed end entity first and trust anchor last, so index
 * 0 is the end entity and 1 the CA. The validate overloads fill in defaults: "pkix" chaining mode
 * and a profile with revocation, policy, explicit policy and name constraint processing all off.
 * Each test builds variant certificates with TestPKI, reusing the keys from setUp, so a
 * certificate differs from the valid chain only in the extension or date under test.
 */
package iaik.pki.pathvalidation;

import static iaik.pki.TestPKI.*;
import static org.junit.jupiter.api.Assertions.*;

import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.PKIModule;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.x509.X509Certificate;

import java.security.KeyPair;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.GeneralSubtree;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.NameConstraints;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChainValidatorTest {

  /**
   * Two policy OIDs. When policy processing succeeds, P is the only valid policy left in the tree,
   * even when the end entity asserts Q through a mapping.
   */
  static final String P = "1.2.3.4.1", Q = "1.2.3.4.2";
  static KeyPair rk, ck, ek;
  static X509Certificate root, ca, ee;

  @BeforeAll
  static void setUp() throws Exception {
    rk = keys();
    ck = keys();
    ek = keys();
    // The root is valid from 1000 days ago to 1000 days ahead, so its dates never cause a failure
    // in these tests.
    root = cert(ROOT, rk.getPublic(), ROOT, rk, days(-1000), days(1000), ca(-1));
    ca = cert(CA, ck.getPublic(), ROOT, rk, ca(-1));
    ee = cert(EE, ek.getPublic(), CA, ck);
  }

  /**
   * Builds a fresh module with no cert stores, so validation uses only the certificates passed in
   * the chain.
   */
  static PKIModule module(String mode) {
    DefaultPKIConfiguration config = new DefaultPKIConfiguration(new CertStoreParameters[0]);
    config.setChainingMode(mode);
    return new PKIModule(config);
  }

  static ValidationResult validate(PKIModule module, ValidationProfile profile, X509Certificate... certs)
      throws Exception {
    // Validation runs at NOW, the module is passed in as well, and every URI maps to 60000.
    return module.getValidator(profile, null).validateChain(chain(certs), NOW, module, uri -> 60000L, null,
        false, null);
  }

  static ValidationResult validate(ValidationProfile profile, X509Certificate... certs) throws Exception {
    return validate(module("pkix"), profile, certs);
  }

  static ValidationResult validate(X509Certificate... certs) throws Exception {
    return validate(profile(false, false, false, false), certs);
  }

  /**
   * Besides the INVALID status, the reason must be among the reasons and the index must point at
   * the failing certificate; the reasons appear in the failure message.
   */
  static void assertInvalid(ValidationResult result, String reason, int index) {
    assertEquals("INVALID", result.getStatus());
    assertTrue(result.getReasons().contains(reason), result.getReasons().toString());
    assertEquals(index, result.getFailedCertificateIndex());
  }

  static void assertValidWithP(ValidationResult result) {
    assertEquals("VALID", result.getStatus(), result.getReasons().toString());
    // The policy tree must hold exactly one node, whose valid policy is P.
    List<PolicyNode> nodes = ((PolicyTreeNode) result.getPolicyTree()).getPolicyNodes();
    assertEquals(List.of(P), nodes.stream().map(PolicyNode::getValidPolicy).toList());
  }

  /**
   * Passing this extension to cert() stops it from adding its own key identifier, so a certificate
   * can name a key other than the one that signed it.
   */
  static Extension aki(KeyPair issuer) throws Exception {
    return ext(Extension.authorityKeyIdentifier, false,
        new JcaX509ExtensionUtils().createAuthorityKeyIdentifier(issuer.getPublic()));
  }

  static Extension policies(String... ids) throws Exception {
    PolicyInformation[] infos = new PolicyInformation[ids.length];
    for (int i = 0; i < ids.length; i++) {
      infos[i] = new PolicyInformation(new ASN1ObjectIdentifier(ids[i]));
    }
    return ext(Extension.certificatePolicies, false, new CertificatePolicies(infos));
  }

  static Extension constraints(GeneralSubtree permitted, GeneralSubtree excluded) throws Exception {
    // Name constraints are critical, and a null subtree list is left out of the extension.
    return ext(Extension.nameConstraints, true, new NameConstraints(
        permitted == null ? null : new GeneralSubtree[] {permitted},
        excluded == null ? null : new GeneralSubtree[] {excluded}));
  }

  @Test
  void validChainAndTrustAnchorAlone() throws Exception {
    ValidationResult result = validate(ee, ca, root);
    assertEquals("VALID", result.getStatus(), result.getReasons().toString());
    // After a valid chain, the working key is the end entity's public key.
    assertEquals(ek.getPublic(), result.getWorkingKey());
    // A trust anchor on its own validates.
    assertEquals("VALID", validate(root).getStatus());
  }

  @Test
  void expiredIntermediate() throws Exception {
    // The CA expired ten days ago, while the user certificate starts inside the CA's validity
    // period. In pkix mode this fails at index 1; in chain mode the same chain is valid.
    X509Certificate old = cert(CA, ck.getPublic(), ROOT, rk, days(-100), days(-10), ca(-1));
    X509Certificate user = cert(EE, ek.getPublic(), CA, ck, days(-50), days(365));
    assertInvalid(validate(user, old, root), "CERTIFICATE EXPIRED", 1);
    ValidationResult result = validate(module("chain"), profile(false, false, false, false), user, old, root);
    assertEquals("VALID", result.getStatus(), result.getReasons().toString());
  }

  @Test
  void chaining() throws Exception {
    KeyPair other = keys();
    // Three chaining failures, all at index 0: signed by a wrong key while the key identifier
    // names the CA, signed by the CA while naming another key, and an empty key identifier
    // sequence.
    assertInvalid(validate(cert(EE, ek.getPublic(), CA, other, aki(ck)), ca, root), "CHAINING", 0);
    assertInvalid(validate(cert(EE, ek.getPublic(), CA, ck, aki(other)), ca, root), "CHAINING", 0);
    assertInvalid(validate(cert(EE, ek.getPublic(), CA, ck,
        ext(Extension.authorityKeyIdentifier, false, new DERSequence())), ca, root), "CHAINING", 0);
  }

  @Test
  void extensions() throws Exception {
    // basicConstraints with cA false makes the intermediate unfit to issue certificates.
    X509Certificate noCa = cert(CA, ck.getPublic(), ROOT, rk,
        ext(Extension.basicConstraints, true, new BasicConstraints(false)));
    assertInvalid(validate(ee, noCa, root), "EXTENSIONS", 1);
    // The key usage lacks keyCertSign, so the intermediate cannot sign certificates.
    X509Certificate noSign = cert(CA, ck.getPublic(), ROOT, rk, ca(-1),
        ext(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.cRLSign)));
    assertInvalid(validate(ee, noSign, root), "EXTENSIONS", 1);
    KeyPair sk = keys();
    String sub = "CN=Sub CA,O=Example,C=AT";
    // The CA at index 2 has path length 0, yet the sub CA below it at index 1 is also a CA; the
    // failure is reported at index 1.
    X509Certificate top = cert(CA, ck.getPublic(), ROOT, rk, ca(0));
    X509Certificate below = cert(sub, sk.getPublic(), CA, ck, ca(-1));
    assertInvalid(validate(cert(EE, ek.getPublic(), sub, sk), below, top, root), "EXTENSIONS", 1);
    // An unknown critical extension on the end entity fails at index 0.
    X509Certificate unknown = cert(EE, ek.getPublic(), CA, ck,
        ext(new ASN1ObjectIdentifier("1.2.3.4.5"), true, DERNull.INSTANCE));
    assertInvalid(validate(unknown, ca, root), "EXTENSIONS", 0);
  }

  @Test
  void policies() throws Exception {
    // Policy processing is on and the initial policy set is {P}.
    ValidationProfile initialP = profile(false, true, false, false, P);
    ValidationResult result = validate(initialP, cert(EE, ek.getPublic(), CA, ck, policies(P)),
        cert(CA, ck.getPublic(), ROOT, rk, ca(-1), policies(P)), root);
    assertValidWithP(result);
    // Explicit policy is required but the default certificates carry no policies; the failure is
    // reported at the CA.
    assertInvalid(validate(profile(false, true, true, false), ee, ca, root), "EXTENSIONS", 1);
    // The mapping pairs issuer-domain P with subject-domain Q. The end entity asserts only Q, and
    // the tree still reports P as the valid policy.
    Extension mapping = ext(Extension.policyMappings, false, new DERSequence(new DERSequence(
        new ASN1ObjectIdentifier[] {new ASN1ObjectIdentifier(P), new ASN1ObjectIdentifier(Q)})));
    result = validate(initialP, cert(EE, ek.getPublic(), CA, ck, policies(Q)),
        cert(CA, ck.getPublic(), ROOT, rk, ca(-1), policies(P), mapping), root);
    assertValidWithP(result);
  }

  @Test
  void nameConstraints() throws Exception {
    ValidationProfile nc = profile(false, false, false, true);
    // The permitted subtree is O=Example,C=AT. A subject under O=Other fails at index 0, while the
    // standard end entity passes.
    X509Certificate limited = cert(CA, ck.getPublic(), ROOT, rk, ca(-1),
        constraints(new GeneralSubtree(new GeneralName(name("O=Example,C=AT"))), null));
    assertInvalid(validate(nc, cert("CN=Test User,O=Other,C=AT", ek.getPublic(), CA, ck), limited, root),
        "EXTENSIONS", 0);
    ValidationResult result = validate(nc, ee, limited, root);
    assertEquals("VALID", result.getStatus(), result.getReasons().toString());
    X509Certificate excluding = cert(CA, ck.getPublic(), ROOT, rk, ca(-1),
        constraints(null, new GeneralSubtree(new GeneralName(GeneralName.dNSName, "bad.example.com"))));
    Extension san = ext(Extension.subjectAlternativeName, false,
        new GeneralNames(new GeneralName(GeneralName.dNSName, "www.bad.example.com")));
    assertInvalid(validate(nc, cert(EE, ek.getPublic(), CA, ck, san), excluding, root), "EXTENSIONS", 0);
  }
}
