// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.DistributionPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.x509.CRLDistPoint;

/** The CRLDistributionPoints extension. */
public class CRLDistributionPoints {

  /** 2.5.29.31 */
  public static final ObjectID oid = new ObjectID("2.5.29.31", "CRLDistributionPoints");

  private final List<DistributionPoint> points = new ArrayList<DistributionPoint>();

  /** Converts the parsed extension. */
  public CRLDistributionPoints(CRLDistPoint cdp) {
    for (org.bouncycastle.asn1.x509.DistributionPoint dp : cdp.getDistributionPoints()) {
      points.add(new DistributionPoint(dp));
    }
  }

  /** Returns the distribution points (of DistributionPoint). */
  public Enumeration getDistributionPoints() {
    return Collections.enumeration(points);
  }
}
