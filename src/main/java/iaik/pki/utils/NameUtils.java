package iaik.pki.utils;

import iaik.asn1.structures.Name;

import javax.security.auth.x500.X500Principal;

/**
 * Brings distinguished names into one canonical form for comparisons and as
 * keys.
 */
public class NameUtils {

  /**
   * Returns the normalized form of the given name.
   *
   * @param name the name.
   * @return the normalized name.
   * @throws UtilsException if the name cannot be parsed.
   */
  public static String getNormalizedName(Name name) throws UtilsException {
    try {
      return new X500Principal(name.getEncoded()).getName(X500Principal.CANONICAL);
    } catch (RuntimeException e) {
      throw new UtilsException("Cannot normalize name.", e,
          NameUtils.class.getName() + ":1");
    }
  }

  /**
   * Returns the normalized form of the given name.
   *
   * @param name the name as string, e.g. "CN=Test CA,O=Example,C=AT".
   * @return the normalized name.
   * @throws UtilsException if the name cannot be parsed.
   */
  public static String getNormalizedName(String name) throws UtilsException {
    try {
      return new X500Principal(name).getName(X500Principal.CANONICAL);
    } catch (RuntimeException e) {
      throw new UtilsException("Cannot normalize name \"" + name + "\".", e,
          NameUtils.class.getName() + ":2");
    }
  }
}
