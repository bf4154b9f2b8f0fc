package iaik.pki.revocation.dbcrl.config;

/**
 * The JDBC settings of the database that holds CRL entries.
 */
public class DBCrlConfig {

  private String url;

  private String user;

  private String password;

  /**
   * Creates a new database configuration.
   *
   * @param url the JDBC URL.
   * @param user the database user.
   * @param password the password of the user.
   */
  public DBCrlConfig(String url, String user, String password) {
    this.url = url;
    this.user = user;
    this.password = password;
  }

  /**
   * Returns the JDBC URL.
   */
  public String getUrl() {
    return url;
  }

  /**
   * Returns the database user.
   */
  public String getUser() {
    return user;
  }

  /**
   * Returns the password of the user.
   */
  public String getPassword() {
    return password;
  }
}
