package iaik.pki.store.revocation;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.pki.revocation.RevocationConfiguration;
import iaik.pki.revocation.SupportedCRLExtensions;
import iaik.pki.revocation.dbcrl.config.DBCrlConfig;
import iaik.pki.store.revocation.dbcrl.util.RevokedCertificateDBEntry;
import iaik.pki.utils.Constants;
import iaik.pki.utils.NameUtils;
import iaik.pki.utils.UtilsException;
import iaik.x509.RevokedCertificate;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.ReasonCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

/**
 * A CRL revocation source that keeps the entries of the CRL in a database (JDBC), so that
 * a certificate is looked up there. It must be initialized with {@link #init} before use.
 */
public class DBCRLRevocationSource implements CRLRevocationSource {

  /**
   * Log.
   */
  protected static Log log = LogFactory.getLog(Constants.MODULE_NAME);

  /**
   * The database settings.
   */
  protected DBCrlConfig dbConfig_;

  /**
   * The revocation configuration (download timeouts).
   */
  protected RevocationConfiguration config_;

  /**
   * The current CRL, which answers the CRL accessors.
   */
  protected MemoryCRLRevocationSource crlSource_;

  /**
   * The encoding of the current CRL.
   */
  protected byte[] crlBytes_;

  /**
   * Creates a source that is not yet initialized.
   *
   * @param dbConfig the database settings.
   * @param config the revocation configuration.
   */
  public DBCRLRevocationSource(DBCrlConfig dbConfig, RevocationConfiguration config) {
    dbConfig_ = dbConfig;
    config_ = config;
  }

  /**
   * Downloads the CRL at the given URL and stores each of its entries that is not yet in the
   * database, or brings up to date one whose reason code or revocation date has changed,
   * creating the table on first use.
   *
   * @param url the URL of the CRL.
   * @param date the concerned date.
   * @param cert the certificate to check.
   * @param issuerDN the CRL issuer of the distribution point, or null.
   * @throws RevocationStoreException if the CRL cannot be obtained or stored.
   */
  public void init(String url, Date date, X509Certificate cert, Name issuerDN)
      throws RevocationStoreException {
    X509CRL crl = RevocationSourceStore.downloadCrl(url, config_);
    crlSource_ = new MemoryCRLRevocationSource(crl, false);
    crlSource_.setUri(url);
    crlBytes_ = crl.getEncoded();
    int added = 0;
    int updated = 0;
    try (Connection con = connect()) {
      String schema;
      try (InputStream in = getClass().getResourceAsStream("dbcrl/schema.sql")) {
        schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      try (Statement st = con.createStatement()) {
        for (String sql : schema.split(";")) {
          if (!sql.isBlank()) {
            st.execute(sql);
          }
        }
      }
      try (PreparedStatement select = con.prepareStatement("SELECT reason_code, revocation_date"
              + " FROM revoked_certificates WHERE issuer_name = ? AND serial_number = ?");
          PreparedStatement update = con.prepareStatement("UPDATE revoked_certificates"
              + " SET reason_code = ?, revocation_date = ? WHERE issuer_name = ? AND serial_number = ?");
          PreparedStatement insert = con.prepareStatement("INSERT INTO revoked_certificates"
              + " (issuer_name, serial_number, reason_code, revocation_date, unsupported_crit_ext)"
              + " VALUES (?, ?, ?, ?, ?)")) {
        for (RevokedCertificate entry : crl.getRevokedCertificates()) {
          String issuer = NameUtils.getNormalizedName(entry.getCertificateIssuer());
          String serial = entry.getSerialNumber().toString();
          ReasonCode reasonCode = (ReasonCode) entry.getExtension(ReasonCode.oid);
          int reason = reasonCode == null ? 0 : reasonCode.getReasonCode();
          Timestamp revocationDate = new Timestamp(entry.getRevocationDate().getTime());
          select.setString(1, issuer);
          select.setString(2, serial);
          try (ResultSet rs = select.executeQuery()) {
            if (rs.next()) {
              if (rs.getInt(1) != reason || !rs.getTimestamp(2).equals(revocationDate)) {
                update.setInt(1, reason);
                update.setTimestamp(2, revocationDate);
                update.setString(3, issuer);
                update.setString(4, serial);
                update.executeUpdate();
                updated++;
              }
              continue;
            }
          }
          insert.setString(1, issuer);
          insert.setString(2, serial);
          insert.setInt(3, reason);
          insert.setTimestamp(4, revocationDate);
          insert.setBoolean(5, SupportedCRLExtensions.containsUnsupported(
              entry.getCriticalExtensionOIDs(), SupportedCRLExtensions.ENTRY_EXTENSIONS));
          insert.executeUpdate();
          added++;
        }
      }
    } catch (SQLException | IOException | UtilsException | X509ExtensionInitException e) {
      throw new RevocationStoreException("Cannot store the entries of the CRL from " + url, e,
          getClass().getName() + ":1");
    }
    log.debug(null, added + " CRL entries from " + url + " added to the database, " + updated
        + " updated", null);
  }

  /**
   * Looks the certificate up in the database, by its normalized issuer and serial number.
   *
   * @param cert the certificate.
   * @return the entry, or null if the certificate is not revoked.
   * @throws IllegalStateException if the database cannot be read.
   */
  public RevokedCertificateDBEntry containsCertificate(X509Certificate cert) {
    try (Connection con = connect();
        PreparedStatement ps = con.prepareStatement("SELECT reason_code, revocation_date,"
            + " unsupported_crit_ext FROM revoked_certificates"
            + " WHERE issuer_name = ? AND serial_number = ?")) {
      ps.setString(1, NameUtils.getNormalizedName((Name) cert.getIssuerDN()));
      ps.setString(2, cert.getSerialNumber().toString());
      try (ResultSet rs = ps.executeQuery()) {
        if (!rs.next()) {
          return null;
        }
        return new RevokedCertificateDBEntry(rs.getInt(1),
            new Date(rs.getTimestamp(2).getTime()), rs.getBoolean(3));
      }
    } catch (SQLException | UtilsException e) {
      throw new IllegalStateException("Cannot look up the certificate in the CRL database", e);
    }
  }

  /**
   * Removes the entry of a certificate from the database.
   *
   * @param serial the serial number of the certificate.
   * @param issuerName the issuer name of the certificate.
   * @throws IllegalStateException if the database cannot be written.
   */
  public void removeRevokedCertificateEntry(BigInteger serial, String issuerName) {
    try (Connection con = connect();
        PreparedStatement ps = con.prepareStatement("DELETE FROM revoked_certificates"
            + " WHERE issuer_name = ? AND serial_number = ?")) {
      ps.setString(1, NameUtils.getNormalizedName(issuerName));
      ps.setString(2, serial.toString());
      ps.executeUpdate();
    } catch (SQLException | UtilsException e) {
      throw new IllegalStateException("Cannot remove the entry from the CRL database", e);
    }
  }

  /**
   * Returns the certificate of the CRL issuer, as set by {@link #setIssuer}.
   *
   * @return the issuer certificate, or null.
   */
  public X509Certificate getIssuerCert() {
    return getIssuer();
  }

  /**
   * Returns the encoding of the current CRL as a stream.
   *
   * @return the CRL.
   */
  public InputStream getCRL() {
    return new ByteArrayInputStream(crlBytes_);
  }

  /**
   * Opens a connection to the database.
   */
  private Connection connect() throws SQLException {
    return DriverManager.getConnection(dbConfig_.getUrl(), dbConfig_.getUser(),
        dbConfig_.getPassword());
  }

  @Override
  public String getUri() {
    return crlSource_.getUri();
  }

  @Override
  public void setUri(String uri) {
    crlSource_.setUri(uri);
  }

  @Override
  public X509Certificate getIssuer() {
    return crlSource_.getIssuer();
  }

  @Override
  public void setIssuer(X509Certificate issuer) {
    crlSource_.setIssuer(issuer);
  }

  @Override
  public Name getIssuerName() {
    return crlSource_.getIssuerName();
  }

  @Override
  public void verify(PublicKey key, String provider) throws GeneralSecurityException {
    crlSource_.verify(key, provider);
  }

  @Override
  public boolean hasUnsupportedCriticalExtensions() {
    return crlSource_.hasUnsupportedCriticalExtensions();
  }

  @Override
  public Date getDownloadTime() {
    return crlSource_.getDownloadTime();
  }

  @Override
  public Date getTime() {
    return crlSource_.getTime();
  }

  @Override
  public int getVersion() {
    return crlSource_.getVersion();
  }

  @Override
  public Object getExtension(ObjectID oid) throws X509ExtensionInitException {
    return crlSource_.getExtension(oid);
  }

  @Override
  public boolean isSupplemental() {
    return crlSource_.isSupplemental();
  }
}
