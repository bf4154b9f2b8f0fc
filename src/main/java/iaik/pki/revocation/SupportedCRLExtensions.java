package iaik.pki.revocation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The CRL and CRL entry extensions that the CRL checking supports.
 */
public class SupportedCRLExtensions {

  /**
   * The supported CRL entry extensions: reasonCode, invalidityDate, holdInstructionCode and
   * certificateIssuer.
   */
  public static final Set<String> ENTRY_EXTENSIONS = new HashSet<String>(
      Arrays.asList("2.5.29.21", "2.5.29.24", "2.5.29.23", "2.5.29.29"));

  /**
   * The supported CRL extensions: authorityKeyIdentifier, issuerAltName, cRLNumber and
   * issuingDistributionPoint.
   */
  public static final Set<String> CRL_EXTENSIONS = new HashSet<String>(
      Arrays.asList("2.5.29.35", "2.5.29.18", "2.5.29.20", "2.5.29.28"));

  /**
   * Tells whether one of the critical extension OIDs is not among the supported ones.
   *
   * @param criticalOids the critical extension OIDs, or null.
   * @param supported ENTRY_EXTENSIONS or CRL_EXTENSIONS.
   * @return true if an unsupported critical extension is present.
   */
  public static boolean containsUnsupported(Set<String> criticalOids, Set<String> supported) {
    return criticalOids != null && !supported.containsAll(criticalOids);
  }
}
