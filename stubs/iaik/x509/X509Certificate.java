// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

/** An X.509 certificate over the JDK's; equal by encoding (as every Certificate). */
public class X509Certificate extends java.security.cert.X509Certificate {

  private final java.security.cert.X509Certificate cert;

  /** Parses a DER or PEM encoded certificate. */
  public X509Certificate(byte[] encoded) throws CertificateException {
    this(new ByteArrayInputStream(encoded));
  }

  /** Reads a DER or PEM encoded certificate. */
  public X509Certificate(InputStream in) throws CertificateException {
    cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
  }

  /** Returns the issuer name. */
  @Override
  public Name getIssuerDN() {
    return new Name(cert.getIssuerX500Principal().getEncoded());
  }

  /** Returns the subject name. */
  @Override
  public Name getSubjectDN() {
    return new Name(cert.getSubjectX500Principal().getEncoded());
  }

  /** Returns the typed extension, null when absent; throws when it cannot be parsed. */
  public Object getExtension(ObjectID oid) throws X509ExtensionInitException {
    return Extensions.get(cert, oid);
  }

  // the JDK certificate does the rest

  @Override
  public byte[] getEncoded() throws CertificateEncodingException {
    return cert.getEncoded();
  }

  @Override
  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    cert.verify(key);
  }

  @Override
  public void verify(PublicKey key, String provider) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    cert.verify(key, provider);
  }

  @Override
  public String toString() {
    return cert.toString();
  }

  @Override
  public PublicKey getPublicKey() {
    return cert.getPublicKey();
  }

  @Override
  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    cert.checkValidity();
  }

  @Override
  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    cert.checkValidity(date);
  }

  @Override
  public int getVersion() {
    return cert.getVersion();
  }

  @Override
  public BigInteger getSerialNumber() {
    return cert.getSerialNumber();
  }

  @Override
  public Date getNotBefore() {
    return cert.getNotBefore();
  }

  @Override
  public Date getNotAfter() {
    return cert.getNotAfter();
  }

  @Override
  public byte[] getTBSCertificate() throws CertificateEncodingException {
    return cert.getTBSCertificate();
  }

  @Override
  public byte[] getSignature() {
    return cert.getSignature();
  }

  @Override
  public String getSigAlgName() {
    return cert.getSigAlgName();
  }

  @Override
  public String getSigAlgOID() {
    return cert.getSigAlgOID();
  }

  @Override
  public byte[] getSigAlgParams() {
    return cert.getSigAlgParams();
  }

  @Override
  public boolean[] getIssuerUniqueID() {
    return cert.getIssuerUniqueID();
  }

  @Override
  public boolean[] getSubjectUniqueID() {
    return cert.getSubjectUniqueID();
  }

  @Override
  public boolean[] getKeyUsage() {
    return cert.getKeyUsage();
  }

  @Override
  public int getBasicConstraints() {
    return cert.getBasicConstraints();
  }

  @Override
  public boolean hasUnsupportedCriticalExtension() {
    return cert.hasUnsupportedCriticalExtension();
  }

  @Override
  public Set<String> getCriticalExtensionOIDs() {
    return cert.getCriticalExtensionOIDs();
  }

  @Override
  public Set<String> getNonCriticalExtensionOIDs() {
    return cert.getNonCriticalExtensionOIDs();
  }

  @Override
  public byte[] getExtensionValue(String oid) {
    return cert.getExtensionValue(oid);
  }
}
