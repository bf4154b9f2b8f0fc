package iaik.pki.store.revocation;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.revocation.RevocationConfiguration;
import iaik.pki.revocation.dbcrl.config.DBCrlConfig;
import iaik.pki.utils.Constants;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CRLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The revocation source store: provides the CRL of a distribution point, downloading it
 * when it is not held or has grown too old.
 */
public class RevocationSourceStore {

  /**
   * Log.
   */
  protected static Log log = LogFactory.getLog(Constants.MODULE_NAME);

  /**
   * The revocation configuration.
   */
  protected RevocationConfiguration config_;

  /**
   * The downloaded CRLs, keyed by URI.
   */
  protected Map<String, MemoryCRLRevocationSource> crls_ =
      Collections.synchronizedMap(new HashMap<String, MemoryCRLRevocationSource>());

  /**
   * Creates a store.
   *
   * @param config the revocation configuration (timeouts, database CRL settings).
   */
  public RevocationSourceStore(RevocationConfiguration config) {
    config_ = config;
  }

  /**
   * Returns the revocation source for the given URI: the supplemental source if given, null if only
   * supplemental sources may be used, a database source if one is configured, else the CRL at the URI.
   *
   * @param uri the URI of the distribution point.
   * @param type the type of the source ("crl").
   * @param date the concerned date.
   * @param maxRevocationAge the age in ms after which a held CRL is downloaded again.
   * @param cert the certificate to check.
   * @param supplSource the matching supplemental source, or null.
   * @param useSupplOnly whether only supplemental sources may be used.
   * @param dpInfos the naming of the distribution point.
   * @param id the transaction id.
   * @return the revocation source, or null.
   * @throws RevocationStoreException if the CRL cannot be obtained.
   */
  public RevocationSource getRevocationSource(String uri, String type, Date date,
      long maxRevocationAge, X509Certificate cert, CRLRevocationSource supplSource,
      boolean useSupplOnly, List dpInfos, TransactionId id) throws RevocationStoreException {
    if (supplSource != null) {
      return supplSource;
    }
    if (useSupplOnly) {
      return null;
    }
    DBCrlConfig dbConfig = config_.getDataBaseCRLConfig();
    if (dbConfig != null) {
      return new DBCRLRevocationSource(dbConfig, config_);
    }
    MemoryCRLRevocationSource source = crls_.get(uri);
    if (source == null
        || System.currentTimeMillis() - source.getDownloadTime().getTime() > maxRevocationAge) {
      log.debug(id, "Downloading CRL from " + uri, null);
      source = new MemoryCRLRevocationSource(downloadCrl(uri, config_), false);
      source.setUri(uri);
      crls_.put(uri, source);
    }
    return source;
  }

  /**
   * Downloads and parses the CRL at the given URI, with the configured timeouts.
   */
  static X509CRL downloadCrl(String uri, RevocationConfiguration config)
      throws RevocationStoreException {
    try {
      URLConnection con = new URL(uri).openConnection();
      con.setConnectTimeout(config.getConnectTimeout());
      con.setReadTimeout(config.getReadTimeout());
      try (InputStream in = con.getInputStream()) {
        return new X509CRL(in);
      }
    } catch (IOException | CRLException e) {
      throw new RevocationStoreException("Cannot get CRL from " + uri, e,
          RevocationSourceStore.class.getName() + ":1");
    }
  }
}
