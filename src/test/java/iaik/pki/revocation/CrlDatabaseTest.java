/*
 * Checks CRL status checking backed by a CRL database, both through the status results and by
 * reading the stored rows. status() builds a configuration whose database settings point at the
 * given JDBC URL, then asks a CRL status checker about one certificate against the self-signed CA.
 * row() queries the revoked_certificates table directly to see what the checker kept. CRLs are
 * written to a temporary file, or served over local http, after the certificates that point at
 * them are created.
 */
package iaik.pki.revocation;

import static iaik.pki.TestPKI.*;
import static org.junit.jupiter.api.Assertions.*;

import iaik.pki.DefaultPKIConfiguration;
import iaik.pki.RevocationTrustProfileImpl;
import iaik.pki.revocation.dbcrl.config.DBCrlConfig;
import iaik.pki.store.certinfo.CertInfoImpl;
import iaik.pki.store.certstore.CertStoreParameters;
import iaik.pki.store.revocation.RevocationSourceStore;
import iaik.x509.X509Certificate;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CrlDatabaseTest {

  static KeyPair caKeys;
  static X509Certificate caCert;

  @BeforeAll
  static void setUp() throws Exception {
    caKeys = keys();
    // A self-signed CA that issues both the end-entity certificates and the CRLs.
    caCert = cert(CA, caKeys.getPublic(), CA, caKeys, ca(-1));
  }

  private static String mem() {
    // A random name gives each test its own in-memory database. DB_CLOSE_DELAY=-1 keeps the
    // database alive after connections close, so row() sees what status() wrote.
    return "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
  }

  private static X509Certificate ee(String url) throws Exception {
    // Each certificate gets a new key and a single distribution point with no reasons and no CRL
    // issuer.
    return cert(EE, keys().getPublic(), CA, caKeys, dps(dp(url, 0, null)));
  }

  /**
   * A null certificate yields an empty CRL; otherwise one entry revoked a day ago with the given
   * reason.
   */
  private static byte[] list(X509Certificate cert, int reason) throws Exception {
    X509v2CRLBuilder b = crl(CA);
    if (cert != null) {
      b.addCRLEntry(cert.getSerialNumber(), days(-1), reason);
    }
    return sign(b, caKeys);
  }

  private static String status(String jdbc, X509Certificate cert) throws Exception {
    DefaultPKIConfiguration config = new DefaultPKIConfiguration(new CertStoreParameters[0]) {
      public DBCrlConfig getDataBaseCRLConfig() {
        return new DBCrlConfig(jdbc, "sa", "");
      }
    };
    RevocationStatus r = CrlStatusCheckerFactory.createCrlStatusChecker(config,
        new RevocationSourceStore(config)).getCertificateStatus(cert, false, caCert, caKeys.getPublic(),
        NOW, "pkix", null, new RevocationTrustProfileImpl(new CertInfoImpl(caCert), caKeys.getPublic(),
        null), uri -> 60000L, null);
    // Gives the status code, followed by the unknown reason for an UnknownStatus, e.g. "Unknown
    // CertificateOnHold".
    return r.getStatusCode() + (r instanceof UnknownStatus u ? " " + u.getUnknownReason() : "");
  }

  private static ResultSet row(String jdbc, X509Certificate cert) throws Exception {
    PreparedStatement ps = DriverManager.getConnection(jdbc, "sa", "").prepareStatement(
        "SELECT reason_code FROM revoked_certificates WHERE serial_number = ?");
    // The serial number is stored as a decimal string.
    ps.setString(1, cert.getSerialNumber().toString());
    return ps.executeQuery();
  }

  @Test
  void revokedIsInvalidAndStoredOthersValid() throws Exception {
    String db = mem();
    File f = File.createTempFile("crl", ".crl");
    f.deleteOnExit();
    X509Certificate revoked = ee(f.toURI().toString()), good = ee(f.toURI().toString());
    Files.write(f.toPath(), list(revoked, CRLReason.keyCompromise));
    assertEquals("Invalid", status(db, revoked));
    ResultSet rs = row(db, revoked);
    assertTrue(rs.next());
    // The row stores the CRL's reason code.
    assertEquals(CRLReason.keyCompromise, rs.getInt(1));
    assertEquals("Valid", status(db, good));
  }

  @Test
  void holdIsUnknownUntilReleased() throws Exception {
    String db = mem();
    File f = File.createTempFile("crl", ".crl");
    f.deleteOnExit();
    X509Certificate held = ee(f.toURI().toString());
    Files.write(f.toPath(), list(held, CRLReason.certificateHold));
    assertEquals("Unknown CertificateOnHold", status(db, held));
    // The held certificate disappears from the CRL. The row stays until the next status check,
    // which returns Valid and removes it.
    Files.write(f.toPath(), list(null, 0));
    ResultSet rs = row(db, held);
    assertTrue(rs.next());
    assertEquals(CRLReason.certificateHold, rs.getInt(1));
    assertEquals("Valid", status(db, held));
    assertFalse(row(db, held).next());
    Files.write(f.toPath(), list(held, CRLReason.certificateHold));
    assertEquals("Unknown CertificateOnHold", status(db, held));
    // Moving from hold to keyCompromise turns the status Invalid and updates the stored reason
    // code.
    Files.write(f.toPath(), list(held, CRLReason.keyCompromise));
    assertEquals("Invalid", status(db, held));
    rs = row(db, held);
    assertTrue(rs.next());
    assertEquals(CRLReason.keyCompromise, rs.getInt(1));
  }

  @Test
  void unreachableDatabaseIsNotValid() throws Exception {
    File dir = Files.createTempDirectory("db").toFile();
    dir.deleteOnExit();
    X509Certificate cert = ee(serve(list(null, 0)));
    assertEquals("Valid", status(mem(), cert));
    // Neither an unknown JDBC driver nor an H2 file that must already exist, but does not, may
    // give Valid. Exceptions from either attempt are accepted as an outcome.
    for (String db : new String[] {"jdbc:none:x", "jdbc:h2:" + dir + "/missing;IFEXISTS=TRUE"}) {
      try {
        assertNotEquals("Valid", status(db, cert));
      } catch (StatusCheckingException | IllegalStateException e) {
      }
    }
  }
}
