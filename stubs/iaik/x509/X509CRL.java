// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/** An X.509 CRL over the JDK's. */
public class X509CRL {

  private final java.security.cert.X509CRL crl;
  private final byte[] encoded;

  /** Parses a DER or PEM encoded CRL. */
  public X509CRL(byte[] encoded) throws CRLException {
    this(new ByteArrayInputStream(encoded));
  }

  /** Reads a DER or PEM encoded CRL. */
  public X509CRL(InputStream in) throws CRLException {
    try {
      crl = (java.security.cert.X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
    } catch (CertificateException e) {
      throw new CRLException(e);
    }
    encoded = crl.getEncoded();
  }

  /** Returns the issuer name. */
  public Name getIssuerDN() {
    return new Name(crl.getIssuerX500Principal().getEncoded());
  }

  /** Returns thisUpdate. */
  public Date getThisUpdate() {
    return crl.getThisUpdate();
  }

  /** Returns the version (1 or 2). */
  public int getVersion() {
    return crl.getVersion();
  }

  /** Returns the typed extension, null when absent; throws when it cannot be parsed. */
  public Object getExtension(ObjectID oid) throws X509ExtensionInitException {
    return Extensions.get(crl, oid);
  }

  /** Returns the OIDs of the critical extensions, null when none. */
  public Set<String> getCriticalExtensionOIDs() {
    Set<String> oids = crl.getCriticalExtensionOIDs();
    return oids == null || oids.isEmpty() ? null : oids;
  }

  /** Verifies the signature with the given key. */
  public void verify(PublicKey key) throws GeneralSecurityException {
    crl.verify(key);
  }

  /** Returns the DER encoding. */
  public byte[] getEncoded() {
    return encoded;
  }

  /**
   * Returns the entry of the certificate: its serial number and its issuer, which is the CRL issuer or the one
   * named by the latest certificateIssuer entry extension up to the entry; null when not listed.
   */
  public RevokedCertificate containsCertificate(X509Certificate cert) {
    // the JDK keys the entries by effective issuer and serial number
    X509CRLEntry entry = crl.getRevokedCertificate(cert);
    return entry == null ? null : new RevokedCertificate(entry, crl);
  }

  /** Returns all entries (empty list when none). */
  public List<RevokedCertificate> getRevokedCertificates() {
    List<RevokedCertificate> list = new ArrayList<RevokedCertificate>();
    if (crl.getRevokedCertificates() != null) {
      for (X509CRLEntry entry : crl.getRevokedCertificates()) {
        list.add(new RevokedCertificate(entry, crl));
      }
    }
    return list;
  }
}
