package iaik.pki.revocation;

import iaik.pki.store.revocation.RevocationInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A revocation status found for a date, with the revocation infos it rests on.
 */
public abstract class StatusResult implements RevocationStatus {

  /**
   * The date the status holds for.
   */
  protected Date date;

  /**
   * The revocation infos of the sources used.
   */
  protected List revocationInfos = new ArrayList();

  /**
   * Creates a new status result.
   *
   * @param date the date the status holds for.
   */
  protected StatusResult(Date date) {
    this.date = date;
  }

  /**
   * Returns the revocation infos of the sources used.
   */
  @Override
  public List getRevocationInfoList() {
    return revocationInfos;
  }

  /**
   * Adds the given revocation infos; null is ignored.
   */
  public void addRevocationInfo(List infos) {
    if (infos != null) {
      revocationInfos.addAll(infos);
    }
  }

  /**
   * Adds the given revocation info; null is ignored.
   */
  public void addRevocationInfo(RevocationInfo info) {
    if (info != null) {
      revocationInfos.add(info);
    }
  }

  @Override
  public String toString() {
    return getStatusCode() + " at " + date;
  }
}
