// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.x509.extensions.AuthorityInfoAccess;
import iaik.x509.extensions.AuthorityKeyIdentifier;
import iaik.x509.extensions.BasicConstraints;
import iaik.x509.extensions.CRLDistributionPoints;
import iaik.x509.extensions.CertificatePolicies;
import iaik.x509.extensions.InhibitAnyPolicy;
import iaik.x509.extensions.IssuingDistributionPoint;
import iaik.x509.extensions.KeyUsage;
import iaik.x509.extensions.NameConstraints;
import iaik.x509.extensions.PolicyConstraints;
import iaik.x509.extensions.PolicyMappings;
import iaik.x509.extensions.ReasonCode;
import iaik.x509.extensions.SubjectAltName;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.security.cert.X509Extension;
import java.util.Map;
import java.util.function.Function;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.GeneralNames;

/** Builds the typed extension objects of certificates, CRLs and CRL entries. */
final class Extensions {

  private static final Map<ObjectID, Function<ASN1Primitive, Object>> TYPES = Map.ofEntries(
      Map.entry(AuthorityInfoAccess.oid, p -> new AuthorityInfoAccess(AuthorityInformationAccess.getInstance(p))),
      Map.entry(AuthorityKeyIdentifier.oid,
          p -> new AuthorityKeyIdentifier(org.bouncycastle.asn1.x509.AuthorityKeyIdentifier.getInstance(p))),
      Map.entry(BasicConstraints.oid,
          p -> new BasicConstraints(org.bouncycastle.asn1.x509.BasicConstraints.getInstance(p))),
      Map.entry(CRLDistributionPoints.oid, p -> new CRLDistributionPoints(CRLDistPoint.getInstance(p))),
      Map.entry(IssuingDistributionPoint.oid,
          p -> new IssuingDistributionPoint(org.bouncycastle.asn1.x509.IssuingDistributionPoint.getInstance(p))),
      Map.entry(ReasonCode.oid, p -> new ReasonCode(CRLReason.getInstance(p))),
      Map.entry(SubjectKeyIdentifier.oid,
          p -> new SubjectKeyIdentifier(org.bouncycastle.asn1.x509.SubjectKeyIdentifier.getInstance(p))),
      Map.entry(CertificatePolicies.oid,
          p -> new CertificatePolicies(org.bouncycastle.asn1.x509.CertificatePolicies.getInstance(p))),
      Map.entry(PolicyMappings.oid, p -> new PolicyMappings(ASN1Sequence.getInstance(p))),
      Map.entry(PolicyConstraints.oid,
          p -> new PolicyConstraints(org.bouncycastle.asn1.x509.PolicyConstraints.getInstance(p))),
      Map.entry(InhibitAnyPolicy.oid, p -> new InhibitAnyPolicy(ASN1Integer.getInstance(p))),
      Map.entry(KeyUsage.oid, p -> new KeyUsage(org.bouncycastle.asn1.x509.KeyUsage.getInstance(p))),
      Map.entry(NameConstraints.oid,
          p -> new NameConstraints(org.bouncycastle.asn1.x509.NameConstraints.getInstance(p))),
      Map.entry(SubjectAltName.oid, p -> new SubjectAltName(GeneralNames.getInstance(p))));

  private Extensions() {
  }

  /** Returns the typed extension, null when absent or of unknown type. */
  static Object get(X509Extension x, ObjectID oid) throws X509ExtensionInitException {
    Function<ASN1Primitive, Object> type = TYPES.get(oid);
    byte[] value = x.getExtensionValue(oid.getID());
    // An extension that is present but has no entry in TYPES gives null here, just like an absent
    // one; the IAIK toolkit instead returns an UnknownExtension object for a present extension
    // whose type it has no class registered for.
    if (type == null || value == null) {
      return null;
    }
    try {
      // the JDK hands the extnValue OCTET STRING, which wraps the DER encoded extension
      return type.apply(ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(value).getOctets()));
    } catch (Exception e) {
      throw new X509ExtensionInitException("Cannot parse extension " + oid.getName() + ": " + e);
    }
  }
}
