/*
 * Tests a configuration object that serves as its own cert store, revocation, validation and
 * archive configuration. All tests share one root, CA and end-entity chain built once in setUp.
 * The end-entity certificate carries a CRL distribution point that names ROOT as its CRL issuer,
 * plus caIssuers and OCSP access URLs; the distribution point, retention and OCSP responder tests
 * depend on these. Each test gets a fresh configuration from config(), so settings changed in one
 * test do not reach another.
 */
package iaik.pki;

import static iaik.pki.TestPKI.*;
import static org.junit.jupiter.api.Assertions.*;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;
import iaik.pki.revocation.CRLDistributionPointImpl;
import iaik.pki.revocation.DistributionPoint;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.revocation.archive.ArchiveParameters;
import iaik.pki.utils.CertUtil;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.CertID;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DefaultPKIConfigurationTest {

  static KeyPair rootKeys, caKeys, eeKeys;
  static X509Certificate root, ca, ee;

  @BeforeAll
  static void setUp() throws Exception {
    rootKeys = keys();
    caKeys = keys();
    eeKeys = keys();
    // The root is self-signed: subject and issuer are both ROOT and it signs with its own keys.
    // ca(-1) gives a CA basicConstraints with no path length.
    root = cert(ROOT, rootKeys.getPublic(), ROOT, rootKeys, ca(-1));
    ca = cert(CA, caKeys.getPublic(), ROOT, rootKeys, ca(-1));
    // Reason mask 0 leaves ReasonFlags out, so the point covers all reasons. The OCSP URL here is
    // the one addsPositiveOcspResponders expects back.
    ee = cert(EE, eeKeys.getPublic(), CA, caKeys, dps(dp("http://127.0.0.1/ee.crl", 0, ROOT)),
        ext(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription[] {
            new AccessDescription(AccessDescription.id_ad_caIssuers,
                new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1/ca.cer")),
            new AccessDescription(AccessDescription.id_ad_ocsp,
                new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1/ocsp"))})));
  }

  static DefaultPKIConfiguration config() {
    return new DefaultPKIConfiguration(new CertStoreParameters[0]);
  }

  @Test
  void configuresThePki() {
    // A null parameter array is rejected at construction, while an empty array is accepted.
    assertThrows(NullPointerException.class, () -> new DefaultPKIConfiguration(null));
    DefaultPKIConfiguration config = config();
    // One object answers all three configuration roles.
    assertSame(config, config.getCertStoreConfiguration());
    assertSame(config, config.getRevocationConfiguration());
    assertSame(config, config.getValidationConfiguration());
    // There is no archive configuration until setArchive is called, and null parameters are
    // rejected.
    assertNull(config.getArchiveConfiguration());
    assertThrows(NullPointerException.class, () -> config.setArchive("db", null));
    ArchiveParameters parameters = new ArchiveParameters() { };
    config.setArchive("db", parameters);
    assertSame(config, config.getArchiveConfiguration());
    assertSame(parameters, config.getArchiveConfiguration().getArchiveParameters());
    assertEquals(60000, config.getConnectTimeout());
    assertEquals(60000, config.getReadTimeout());
  }

  @Test
  void findsAlternativeDistributionPoints() throws Exception {
    // The point expected from registering a URL under the CA's subject name: reason mask -1 and
    // CRL issuer set to that name.
    DistributionPoint byName = new CRLDistributionPointImpl(-1, "http://127.0.0.1/name.crl", (Name) ca.getSubjectDN());
    DefaultPKIConfiguration config = config();
    // With nothing registered, the result is empty, not null.
    assertTrue(config.getAlternativeDistributionPoints(ee, ca, NOW).isEmpty());
    // Three sources are registered for ee: its issuer's name, its issuer's certificate, and ee's
    // SHA-1 fingerprint. Each contributes one point, giving the count of 3.
    config.addCrlDistributionPoint((Name) ca.getSubjectDN(), "http://127.0.0.1/name.crl");
    config.addCrlDistributionPoint(ca, "http://127.0.0.1/issuer.crl");
    config.setAlternativeDPsFromCertHash(Map.of(CertUtil.getFingerPrintSHA(ee),
        Set.of(new CRLDistributionPointImpl(-1, "http://127.0.0.1/cert.crl", null))));
    Set<DistributionPoint> points = config.getAlternativeDistributionPoints(ee, ca, NOW);
    assertEquals(3, points.size());
    assertTrue(points.contains(byName));
    // The point registered through the CA certificate carries the CA's issuer name, ROOT, so it
    // differs from byName even though both come from the CA.
    assertTrue(points.contains(new CRLDistributionPointImpl(-1, "http://127.0.0.1/issuer.crl", (Name) ca.getIssuerDN())));
    // None of the registrations matches the CA certificate checked against root.
    assertTrue(config.getAlternativeDistributionPoints(ca, root, NOW).isEmpty());

    config.resetAlternativeDistributionPoints();
    config.addCrlDistributionPoint((Name) root.getSubjectDN(), "http://127.0.0.1/root.crl");
    // After the reset, a point registered under the root's name is still found for ee, whose
    // distribution point names ROOT as CRL issuer.
    assertEquals(1, config.getAlternativeDistributionPoints(ee, ca, NOW).size());

    config.resetAlternativeDistributionPoints();
    // The OCSP CertID for ee is built from a SHA hash, ee's issuer name, the issuer's public key
    // and ee's serial number.
    CertID id = new CertID(AlgorithmID.getAlgorithmID("SHA"), (Name) ee.getIssuerDN(), ca.getPublicKey(),
        ee.getSerialNumber());
    config.setAlternativeOcspDPsFromCertID(Map.of(id, Set.of(byName)));
    // Only the OCSP map is set here, so the result is exactly the point mapped to that CertID.
    assertEquals(Set.of(byName), config.getAlternativeDistributionPoints(ee, ca, NOW));
  }

  @Test
  void archivesConfiguredSources() {
    DefaultPKIConfiguration config = config();
    config.setArchiveRevocationInfo("crl", "http://127.0.0.1/a.crl");
    // Archiving is decided per pair of source type and URL. The same URL with another type is not
    // archived, and a null type throws.
    assertTrue(config.archiveRevocationInfo("crl", "http://127.0.0.1/a.crl"));
    assertFalse(config.archiveRevocationInfo("ocsp", "http://127.0.0.1/a.crl"));
    assertThrows(NullPointerException.class, () -> config.archiveRevocationInfo(null, "x"));
    // The archive-all flag overrides the per-source entries, so any type and URL is archived.
    config.setDoArchiveAll(true);
    assertTrue(config.archiveRevocationInfo("ocsp", "http://127.0.0.1/b"));
  }

  @Test
  void keepsCrlRetentionIntervals() throws Exception {
    DefaultPKIConfiguration config = config();
    config.addCrlRetentionInterval("CN=Test CA,O=Example,C=AT", 5, null);
    // The string is stored in normalized form, so a lowercase variant with spaces finds the same
    // entry.
    assertEquals(5, config.getCrlRetentionInterval("cn=test ca, o=example, c=at"));
    config.addCrlRetentionInterval((Name) root.getSubjectDN(), 7, null);
    assertEquals(7, config.getCrlRetentionInterval(ROOT));
    // A JDK certificate parsed from the CA's encoding exercises the java.security.cert overload.
    // The next assertion shows it registers under the certificate's issuer, ROOT, replacing 7 with
    // 9.
    java.security.cert.X509Certificate jdkCert = (java.security.cert.X509Certificate) CertificateFactory
        .getInstance("X.509").generateCertificate(new ByteArrayInputStream(ca.getEncoded()));
    config.addCrlRetentionInterval(jdkCert, 9, null);
    assertEquals(9, config.getCrlRetentionInterval(ROOT));
    // all distribution points of ee name a CRL issuer: only that issuer is registered
    config.addCrlRetentionInterval(ee, 11, null);
    assertEquals(11, config.getCrlRetentionInterval(ROOT));
    // The CA entry from the first call is still 5, so the call for ee left its issuer name
    // untouched.
    assertEquals(5, config.getCrlRetentionInterval(CA));
  }

  @Test
  void setsChainingMode() {
    DefaultPKIConfiguration config = config();
    // The default chaining mode is "pkix".
    assertEquals("pkix", config.getChainingMode(ee));
    config.setChainingMode("chain");
    assertEquals("chain", config.getChainingMode(ee));
    // An unknown mode is rejected and the previously set mode stays in effect.
    assertThrows(IllegalArgumentException.class, () -> config.setChainingMode("shell"));
    assertEquals("chain", config.getChainingMode(ee));
    assertNull(config.getPublicKeyParamsAsSpec(ee));
  }

  @Test
  void addsPositiveOcspResponders() throws Exception {
    DefaultPKIConfiguration config = config();
    // Before anything is added the result is null, not an empty set.
    assertNull(config.getPositiveOCSPResponders());
    config.addPositiveOCSPResponder("http://127.0.0.1/other");
    // Adds the OCSP URL from ee's authority information access extension; the second argument is
    // null here.
    config.addPositiveOCSPResponder(ee, null);
    assertEquals(Set.of("http://127.0.0.1/other", "http://127.0.0.1/ocsp"), config.getPositiveOCSPResponders());
  }
}
