package iaik.pki.utils;

/**
 * Constants used throughout the pki.
 */
public class Constants {

  /**
   * The name of this module, used as name of its log.
   */
  public static final String MODULE_NAME = "iaik.pki";

  /**
   * The line separator of the platform.
   */
  public static final String LINE_SEPARATOR = System.lineSeparator();
}
