// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

/** One mapping of the PolicyMappings extension. */
public class PolicyMapping {

  private final ObjectID issuer;
  private final ObjectID subject;

  /** Converts a parsed (issuerDomainPolicy, subjectDomainPolicy) sequence. */
  public PolicyMapping(ASN1Sequence pair) {
    issuer = ObjectID.getObjectID(ASN1ObjectIdentifier.getInstance(pair.getObjectAt(0)).getId());
    subject = ObjectID.getObjectID(ASN1ObjectIdentifier.getInstance(pair.getObjectAt(1)).getId());
  }

  /** Returns the issuer domain policy. */
  public ObjectID getIssuerDomainPolicy() {
    return issuer;
  }

  /** Returns the subject domain policy. */
  public ObjectID getSubjectDomainPolicy() {
    return subject;
  }
}
