/*
 * Tests the CRL-based revocation checker against a three-level PKI whose CRLs are written as files
 * in a temporary directory or passed to the static serve helper. setUp creates the root and CA
 * keys and the certificates that embed their CRL locations. It then writes the CRLs that list the
 * revoked and on-hold serials, so every test starts from the same CRL contents. Most tests call
 * the checker directly through status and reduce the result to a short string with code. Others
 * run whole chains through validate and check which certificate index failed.
 */
package iaik.pki.revocation;

import static iaik.pki.TestPKI.*;
import static org.bouncycastle.asn1.x509.ReasonFlags.*;
import static org.junit.jupiter.api.Assertions.*;

import iaik.asn1.structures.Name;
import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.PKIModule;
import iaik.pki.RevocationTrustProfileImpl;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.store.certinfo.CertInfoImpl;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.revocation.MemoryCRLRevocationSource;
import iaik.pki.store.revocation.RevocationSourceStore;
import iaik.pki.store.revocation.SupplementalRevocationSources;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuingDistributionPoint;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class CrlStatusCheckerTest {

  /**
   * JUnit fills this static directory before setUp runs, so file() can resolve CRL locations
   * there; cfg is built earlier, at class initialization, and does not need it.
   */
  @TempDir
  static Path dir;
  /**
   * One hour before NOW, cut to whole seconds because CRL times hold no milliseconds; without the
   * cut, the equality check on getRevocationDate in endEntityStatus would fail. Example: NOW
   * 10:00:00.750 gives REV 09:00:00.000.
   */
  static final Date REV = new Date((NOW.getTime() / 1000 - 3600) * 1000);
  static DefaultPKIConfiguration cfg = config();
  static KeyPair rk, ck;
  static PKIModule module;
  /**
   * Tests rely on caRevoked's serial differing from caCert's, since only caRevoked is listed on
   * the root CRL.
   */
  static X509Certificate root, caCert, caRevoked, ee, eeRev, eeHold;

  @BeforeAll
  static void setUp() throws Exception {
    rk = keys();
    ck = keys();
    // Set before the module is built from cfg; the silent server in
    // sourcesInPlaceOfDistributionPoint never answers, so its fetch can end only by such a
    // timeout.
    cfg.setReadTimeout(500);
    module = new PKIModule(cfg);
    root = cert(ROOT, rk.getPublic(), ROOT, rk, ca(-1));
    // The locations are fixed first because the certificates embed them. The CRLs are written only
    // after the certificates exist, because they list those certificates' serials.
    String rootCrl = file("root"), caCrl = file("ca");
    caCert = cert(CA, ck.getPublic(), ROOT, rk, ca(-1), dps(dp(rootCrl, 0, null)));
    caRevoked = cert(CA, ck.getPublic(), ROOT, rk, ca(-1), dps(dp(rootCrl, 0, null)));
    // Reason code 1 is keyCompromise (RFC 5280); this CRL, signed with the root key, covers the CA
    // certificates.
    write(rootCrl, crl(ROOT).addCRLEntry(caRevoked.getSerialNumber(), REV, 1), rk);
    ee = ee(dp(caCrl, 0, null));
    eeRev = ee(dp(caCrl, 0, null));
    eeHold = ee(dp(caCrl, 0, null));
    // Reason code 6 is certificateHold, which the checker reports as an unknown status rather than
    // a revocation.
    write(caCrl, crl(CA).addCRLEntry(eeRev.getSerialNumber(), REV, 1)
        .addCRLEntry(eeHold.getSerialNumber(), REV, 6), ck);
  }

  static DefaultPKIConfiguration config() {
    return new DefaultPKIConfiguration(new CertStoreParameters[0]);
  }

  static String file(String name) {
    return dir.resolve(name).toUri().toString();
  }

  static void write(String url, X509v2CRLBuilder crl, KeyPair signer) throws Exception {
    Files.write(Paths.get(URI.create(url)), sign(crl, signer));
  }

  static X509Certificate ee(DistributionPoint... points) throws Exception {
    // End entities are signed with the CA key and carry only the given distribution points; the
    // root's public key is reused as their subject key.
    return cert(EE, rk.getPublic(), CA, ck, dps(points));
  }

  static RevocationStatus status(DefaultPKIConfiguration c, X509Certificate cert, boolean isCA,
      X509Certificate issuer, KeyPair ik, Date date, SupplementalRevocationSources suppl) throws Exception {
    // Each call builds a new checker and source store from c, so a separate configuration such as
    // alt affects only that call.
    return CrlStatusCheckerFactory.createCrlStatusChecker(c, new RevocationSourceStore(c))
        .getCertificateStatus(cert, isCA, issuer, ik.getPublic(), date, "pkix", suppl,
            new RevocationTrustProfileImpl(new CertInfoImpl(issuer), ik.getPublic(), new PKIModule(c)),
            uri -> 60000L, null);
  }

  static String st(X509Certificate cert) throws Exception {
    return code(status(cfg, cert, false, caCert, ck, NOW, null));
  }

  static String code(RevocationStatus s) {
    // Example: a revoked certificate gives "Invalid", an on-hold one "Unknown:CertificateOnHold";
    // only unknown statuses carry a reason.
    return s.getStatusCode() + (s instanceof UnknownStatus ? ":" + ((UnknownStatus) s).getUnknownReason() : "");
  }

  static String validate(X509Certificate... certs) throws Exception {
    ValidationResult r = module.getValidator(profile(true, false, false, false), null)
        .validateChain(chain(certs), NOW, module, uri -> 60000L, null, false, null);
    RevocationStatus s = r.getRevocationStatus();
    // Example: "INVALID [REVOCATION] 1 Invalid" means the second certificate passed, the CA, was
    // revoked; -1 means none failed, and the status part is left off when there is none.
    return r.getStatus() + " " + r.getReasons() + " " + r.getFailedCertificateIndex()
        + (s == null ? "" : " " + code(s));
  }

  // statuses of end entities on their issuer's CRL, checked directly
  @Test
  void endEntityStatus() throws Exception {
    assertEquals("Valid", st(ee));
    RevocationStatusRevoked r = (RevocationStatusRevoked) status(cfg, eeRev, false, caCert, ck, NOW, null);
    assertEquals("Invalid", r.getStatusCode());
    assertEquals(1, r.getReasonCode());
    assertEquals(REV, r.getRevocationDate());
    Date before = new Date(REV.getTime() - 3600000L);
    // An hour before REV the entry does not apply yet, so the certificate counts as valid.
    assertEquals("Valid", code(status(cfg, eeRev, false, caCert, ck, before, null)));
    assertEquals("Unknown:CertificateOnHold", st(eeHold));
  }

  // validateChain reports the revoked certificate and its index
  @Test
  void validateChainRevocation() throws Exception {
    assertEquals("VALID [] -1", validate(ee, caCert, root));
    assertEquals("INVALID [REVOCATION] 0 Invalid", validate(eeRev, caCert, root));
    assertEquals("INVALID [REVOCATION] 1 Invalid", validate(ee, caRevoked, root));
  }

  // the CRL must be signed by a path certificate allowed to sign CRLs; names match normalized
  @Test
  void crlIssuerTrust() throws Exception {
    // The CRL names CA as issuer but is signed with the root key, so the checker does not trust
    // it.
    assertEquals("Unknown:IssuerCertificateNotTrusted", st(ee(dp(serve(sign(crl(CA), rk)), 0, null))));
    // The issuer name is built from a string rather than from CA; the Valid result shows it was
    // matched to caCert's subject after normalization.
    X509v2CRLBuilder utf8 = new X509v2CRLBuilder(new X500Name("C=AT,O=Example,CN=Test CA"), REV);
    assertEquals("Valid", st(ee(dp(serve(sign(utf8, ck)), 0, null))));
    // keyCertSign alone does not let the CA sign CRLs; adding cRLSign makes the same kind of CRL
    // acceptable.
    assertEquals("Unknown:IssuerCertificateNotTrusted", usage(KeyUsage.keyCertSign));
    assertEquals("Valid", usage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
    // a trusted candidate whose key fails on the CRL lends no trust to a later one that verifies it
    DSAPublicKey dsa = (DSAPublicKey) KeyPairGenerator.getInstance("DSA").generateKeyPair().getPublic();
    // Re-encodes the DSA key with only the algorithm OID and no domain parameters, so the first
    // candidate's key fails on the CRL, which is signed with the CA key.
    PublicKey bare = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(new SubjectPublicKeyInfo(
        new AlgorithmIdentifier(X9ObjectIdentifiers.id_dsa), new ASN1Integer(dsa.getY())).getEncoded()));
    CertInfoImpl issuer = new CertInfoImpl(cert(CA, bare, ROOT, rk, ca(-1)));
    // This candidate holds the key that did sign the CRL, but its key usage lacks cRLSign, so the
    // result must still be not trusted.
    issuer.addIssuer(new CertInfoImpl(cert(CA, ck.getPublic(), ROOT, rk, ca(-1),
        ext(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign)))), null);
    assertEquals("Unknown:IssuerCertificateNotTrusted", code(CrlStatusCheckerFactory.createCrlStatusChecker(cfg,
        new RevocationSourceStore(cfg)).getCertificateStatus(ee(dp(serve(sign(crl(CA), ck)), 0, null)), false,
        issuer.getCertificate(null), dsa, NOW, "pkix", null, new RevocationTrustProfileImpl(issuer, dsa, module),
        uri -> 60000L, null)));
  }

  static String usage(int bits) throws Exception {
    X509Certificate c = cert(CA, ck.getPublic(), ROOT, rk, ca(-1), ext(Extension.keyUsage, true, new KeyUsage(bits)));
    return code(status(cfg, ee(dp(serve(sign(crl(CA), ck)), 0, null)), false, c, ck, NOW, null));
  }

  // CRLs out of scope or with unknown critical extensions give an unknown status
  @Test
  void unusableCrls() throws Exception {
    X509v2CRLBuilder critical = crl(CA).addExtension(new ASN1ObjectIdentifier("1.2.3.4"), true, DERNull.INSTANCE);
    assertEquals("Unknown:UnSupportedCriticalExtension", st(ee(dp(serve(sign(critical, ck)), 0, null))));
    // In BouncyCastle's argument order the second flag is onlyContainsUserCerts, so this root CRL
    // does not cover the CA certificate checked with isCA true.
    X509v2CRLBuilder users = crl(ROOT).addExtension(Extension.issuingDistributionPoint, true,
        new IssuingDistributionPoint(null, true, false, null, false, false));
    X509Certificate c = cert(CA, ck.getPublic(), ROOT, rk, ca(-1), dps(dp(serve(sign(users, rk)), 0, null)));
    assertEquals("Unknown:CertNotCovered", code(status(cfg, c, true, root, rk, NOW, null)));
  }

  // reason-specific points must together cover all reasons
  @Test
  void reasonCoverage() throws Exception {
    // a and b split the nine ReasonFlags bits between them, so either point alone leaves reasons
    // uncovered; both served CRLs are empty.
    int a = unused | keyCompromise | cACompromise | affiliationChanged;
    int b = superseded | cessationOfOperation | certificateHold | privilegeWithdrawn | aACompromise;
    String u1 = serve(sign(crl(CA), ck)), u2 = serve(sign(crl(CA), ck));
    assertEquals("Valid", st(ee(dp(u1, a, null), dp(u2, b, null))));
    assertEquals("Unknown:Unspecified", st(ee(dp(u1, a, null))));
  }

  // a silent distribution point, and supplemental and alternative sources used in its place
  @Test
  @Timeout(20)
  void sourcesInPlaceOfDistributionPoint() throws Exception {
    // The socket is bound to loopback on a free port and never accepts, so a connection waits in
    // the backlog and no response arrives.
    try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
      X509Certificate x = ee(dp("http://127.0.0.1:" + silent.getLocalPort() + "/ca.crl", 0, null));
      assertEquals("Unknown:ServiceUnavailable", st(x));
      byte[] revoking = sign(crl(CA).addCRLEntry(x.getSerialNumber(), REV, 1), ck);
      SupplementalRevocationSources suppl = new SupplementalRevocationSources(false);
      suppl.addCrlRevocationSource(new MemoryCRLRevocationSource(new X509CRL(revoking), true));
      assertEquals("Invalid", code(status(cfg, x, false, caCert, ck, NOW, suppl)));
      // With the flag true and no source added, the checker throws instead of returning a status.
      assertThrows(StatusCheckingException.class, () -> status(cfg, x, false, caCert, ck, NOW,
          new SupplementalRevocationSources(true)));
      DefaultPKIConfiguration alt = config();
      // Maps caCert's subject to an alternative location holding the revoking CRL, used in place
      // of the silent point.
      alt.addCrlDistributionPoint((Name) caCert.getSubjectDN(), serve(revoking));
      assertEquals("Invalid", code(status(alt, x, false, caCert, ck, NOW, null)));
    }
  }

  // an indirect CRL of the root lists end entities of the intermediate by certificateIssuer
  @Test
  void indirectCrl() throws Exception {
    String u = file("indirect"), v = file("noidp");
    X509Certificate listed = ee(dp(u, 0, ROOT)), other = ee(dp(u, 0, ROOT)), plain = ee(dp(v, 0, ROOT));
    X509v2CRLBuilder crl = crl(ROOT).addCRLEntry(other.getSerialNumber(), REV, issuer("CN=Other,O=Example,C=AT"))
        .addCRLEntry(listed.getSerialNumber(), REV, issuer(CA)).addCRLEntry(plain.getSerialNumber(), REV, issuer(CA));
    // Written before the extension is added, because the same builder is reused for u.
    write(v, crl, rk);
    // BouncyCastle's fifth flag is indirectCRL, marking the root CRL as listing certificates of
    // other issuers.
    write(u, crl.addExtension(Extension.issuingDistributionPoint, true,
        new IssuingDistributionPoint(null, false, false, null, true, false)), rk);
    assertEquals("INVALID [REVOCATION] 0 Invalid", validate(listed, caCert, root));
    assertEquals("VALID [] -1", validate(other, caCert, root));
    // plain points to the CRL without the indirect flag, so its certificateIssuer entry gives the
    // unknown IndirectCrlCheck, reported as a failure of the end entity.
    assertEquals("INVALID [REVOCATION] 0 Unknown:IndirectCrlCheck", validate(plain, caCert, root));
  }

  static Extensions issuer(String name) throws Exception {
    // Marked critical, as RFC 5280 requires for the certificateIssuer entry extension.
    return new Extensions(ext(Extension.certificateIssuer, true, new GeneralNames(new GeneralName(name(name)))));
  }
}
