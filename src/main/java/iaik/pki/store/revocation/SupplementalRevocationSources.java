package iaik.pki.store.revocation;

import iaik.pki.utils.NameUtils;
import iaik.pki.utils.UtilsException;

import java.util.Hashtable;

/**
 * CRLs handed in by the caller, to be used before or instead of the
 * distribution points.
 */
public class SupplementalRevocationSources {

  /**
   * The CRL sources, keyed by normalized CRL issuer name and reason mask.
   */
  protected Hashtable<String, CRLRevocationSource> crlSources_ = new Hashtable<String, CRLRevocationSource>();

  /**
   * Whether only these sources shall be used.
   */
  protected boolean useSupplementalOnly_;

  /**
   * Creates an empty set of supplemental sources.
   *
   * @param useSupplementalOnly true if only these sources shall be used.
   */
  public SupplementalRevocationSources(boolean useSupplementalOnly) {
    useSupplementalOnly_ = useSupplementalOnly;
  }

  /**
   * Adds a CRL that covers any reason, keyed by its normalized issuer name followed by "-1".
   *
   * @param source the CRL source.
   * @throws UtilsException if the issuer name cannot be normalized.
   */
  public void addCrlRevocationSource(MemoryCRLRevocationSource source) throws UtilsException {
    crlSources_.put(NameUtils.getNormalizedName(source.getIssuerName()) + "-1", source);
  }

  /**
   * Tells whether only the supplemental sources shall be used.
   *
   * @return true if only the supplemental sources shall be used.
   */
  public boolean useSupplementalRevocationSourcesOnly() {
    return useSupplementalOnly_;
  }

  /**
   * Returns the CRL sources, keyed by normalized CRL issuer name followed by the decimal reason mask.
   *
   * @return the CRL sources.
   */
  public Hashtable<String, CRLRevocationSource> getCrlRevocationSources() {
    return crlSources_;
  }
}
