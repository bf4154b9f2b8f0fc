package iaik.pki;

import iaik.logging.TransactionId;
import iaik.pki.pathvalidation.TrustResultImpl;
import iaik.pki.revocation.RevocationTrustProfile;
import iaik.pki.revocation.TrustResult;
import iaik.pki.store.certinfo.CertInfo;
import iaik.pki.store.certinfo.CertInfoStoreException;
import iaik.pki.store.certinfo.CertIssuer;
import iaik.pki.store.revocation.CRLRevocationSource;
import iaik.pki.store.revocation.SupplementalRevocationSources;
import iaik.pki.utils.NameUtils;
import iaik.pki.utils.UtilsException;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Trusts a CRL issuer when it is the issuer of the checked certificate or a
 * certificate above it in the validated path.
 */
public class RevocationTrustProfileImpl implements RevocationTrustProfile {

  /**
   * The issuer of the checked certificate.
   */
  protected CertInfo issuer_;

  /**
   * The working key of the path at the issuer.
   */
  protected PublicKey workingKey_;

  /**
   * Creates a new trust profile.
   *
   * @param issuer the issuer of the checked certificate, with the issuers that
   * the validation recorded for it.
   * @param workingKey the working key of the path at the issuer.
   * @param module the module of the validation.
   */
  public RevocationTrustProfileImpl(CertInfo issuer, PublicKey workingKey,
      PKIModule module) {
    issuer_ = issuer;
    workingKey_ = workingKey;
  }

  /**
   * Returns the certificates of the issuer and of those above it in the path.
   */
  protected List<X509Certificate> getPathCertificates(TransactionId id) {
    List<X509Certificate> certs = new ArrayList<X509Certificate>();
    List<CertInfo> infos = new ArrayList<CertInfo>();
    infos.add(issuer_);
    for (int i = 0; i < infos.size(); i++) {
      try {
        X509Certificate cert = infos.get(i).getCertificate(id);
        if (!certs.contains(cert)) {
          certs.add(cert);
          for (CertIssuer above : infos.get(i).getIssuers()) {
            infos.add(above);
          }
        }
      } catch (CertInfoStoreException e) {
        // a certificate that cannot be read is no candidate
      }
    }
    return certs;
  }

  @Override
  public X509Certificate[] getIssuerCertificate(CRLRevocationSource crlSource,
      Date date, TransactionId id) {
    List<X509Certificate> candidates = new ArrayList<X509Certificate>();
    try {
      // names are compared normalized, as the CRL checker compares them
      String crlIssuer = NameUtils.getNormalizedName(crlSource.getIssuerName());
      for (X509Certificate cert : getPathCertificates(id)) {
        if (NameUtils.getNormalizedName(cert.getSubjectDN()).equals(crlIssuer)) {
          candidates.add(cert);
        }
      }
    } catch (UtilsException e) {
      // a name that cannot be normalized matches no certificate
    }
    return candidates.toArray(new X509Certificate[0]);
  }

  @Override
  public TrustResult isIssuerTrustedToIssueCRL(X509Certificate cert, Date date,
      SupplementalRevocationSources suppl, TransactionId id) {
    List<X509Certificate> path = getPathCertificates(id);
    try {
      if (path.contains(cert)) {
        cert.checkValidity(date);
        KeyUsage keyUsage = (KeyUsage) cert.getExtension(KeyUsage.oid);
        if ((keyUsage == null) || keyUsage.isSet(KeyUsage.cRLSign)) {
          return new TrustResultImpl(true,
              cert.equals(path.get(0)) ? workingKey_ : cert.getPublicKey());
        }
      }
    } catch (Exception e) {
      // not valid at the date, or the key usage cannot be read: not trusted
    }
    return new TrustResultImpl(false, null);
  }
}
