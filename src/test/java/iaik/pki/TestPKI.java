package iaik.pki;

import com.sun.net.httpserver.HttpServer;
import iaik.pki.pathvalidation.ValidationProfile;
import iaik.pki.store.certinfo.CertInfo;
import iaik.pki.store.certinfo.CertInfoImpl;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Builds the keys, certificates, chains and CRLs that the tests use, and
 * serves CRLs over http on 127.0.0.1.
 */
public final class TestPKI {

  public static final Date NOW = new Date();
  public static final String ROOT = "CN=Test Root,O=Example,C=AT";
  public static final String CA = "CN=Test CA,O=Example,C=AT";
  public static final String EE = "CN=Test User,O=Example,C=AT";

  private static long serial = System.currentTimeMillis();
  private static HttpServer server;

  /** The date the given number of days from now. */
  public static Date days(int days) {
    return new Date(NOW.getTime() + days * 86400000L);
  }

  /** The name, encoded as the JDK encodes it (most general RDN first). */
  public static X500Name name(String name) {
    return X500Name.getInstance(new X500Principal(name).getEncoded());
  }

  /** A new EC key pair. */
  public static KeyPair keys() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
    generator.initialize(256);
    return generator.generateKeyPair();
  }

  /** An extension with the given value. */
  public static Extension ext(ASN1ObjectIdentifier oid, boolean critical, ASN1Encodable value)
      throws Exception {
    return new Extension(oid, critical, value.toASN1Primitive().getEncoded());
  }

  /** A critical basicConstraints extension of a CA, pathLen -1 for none. */
  public static Extension ca(int pathLen) throws Exception {
    return ext(Extension.basicConstraints, true,
        pathLen < 0 ? new BasicConstraints(true) : new BasicConstraints(pathLen));
  }

  /** A distribution point: URL, reason mask (ReasonFlags bits, 0 for all) and CRL issuer or null. */
  public static DistributionPoint dp(String url, int reasons, String crlIssuer) {
    return new DistributionPoint(
        new DistributionPointName(new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, url))),
        reasons == 0 ? null : new ReasonFlags(reasons),
        crlIssuer == null ? null : new GeneralNames(new GeneralName(name(crlIssuer))));
  }

  /** A CRLDistributionPoints extension. */
  public static Extension dps(DistributionPoint... points) throws Exception {
    return ext(Extension.cRLDistributionPoints, false, new CRLDistPoint(points));
  }

  /**
   * A certificate valid from yesterday for a year, signed by the issuer; with
   * subject and authority key identifiers unless given.
   */
  public static X509Certificate cert(String subject, PublicKey key, String issuer, KeyPair signer,
      Extension... extensions) throws Exception {
    return cert(subject, key, issuer, signer, days(-1), days(365), extensions);
  }

  /** A certificate valid in the given period. */
  public static X509Certificate cert(String subject, PublicKey key, String issuer, KeyPair signer,
      Date from, Date to, Extension... extensions) throws Exception {
    X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name(issuer),
        BigInteger.valueOf(serial++), from, to, name(subject), key);
    JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
    Set<ASN1ObjectIdentifier> given = new HashSet<>();
    for (Extension extension : extensions) {
      builder.addExtension(extension);
      given.add(extension.getExtnId());
    }
    if (!given.contains(Extension.subjectKeyIdentifier)) {
      builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(key));
    }
    if (!given.contains(Extension.authorityKeyIdentifier)) {
      builder.addExtension(Extension.authorityKeyIdentifier, false,
          utils.createAuthorityKeyIdentifier(signer.getPublic()));
    }
    return new X509Certificate(builder.build(
        new JcaContentSignerBuilder("SHA256withECDSA").build(signer.getPrivate())).getEncoded());
  }

  /** A CRL builder of the issuer, thisUpdate an hour ago. */
  public static X509v2CRLBuilder crl(String issuer) {
    X509v2CRLBuilder builder = new X509v2CRLBuilder(name(issuer), new Date(NOW.getTime() - 3600000L));
    builder.setNextUpdate(days(7));
    return builder;
  }

  /** The encoding of the CRL, signed with the key. */
  public static byte[] sign(X509v2CRLBuilder builder, KeyPair signer) throws Exception {
    return builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer.getPrivate())).getEncoded();
  }

  /** Serves the data over http on 127.0.0.1 and returns its URL. */
  public static synchronized String serve(byte[] data) throws Exception {
    if (server == null) {
      server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.start();
    }
    String path = "/crl" + (serial++) + ".crl";
    server.createContext(path, exchange -> {
      exchange.sendResponseHeaders(200, data.length);
      exchange.getResponseBody().write(data);
      exchange.close();
    });
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /** The chain of the certificates, end entity first, trust anchor last. */
  public static List<CertInfo> chain(X509Certificate... certs) {
    List<CertInfo> chain = new ArrayList<>();
    for (X509Certificate cert : certs) {
      chain.add(new CertInfoImpl(cert));
    }
    return chain;
  }

  /** A validation profile; the initial policy set is anyPolicy unless given. */
  public static ValidationProfile profile(boolean revocation, boolean policies, boolean explicitPolicy,
      boolean nameConstraints, String... initialPolicies) {
    Set<String> initial = new HashSet<>(initialPolicies.length == 0
        ? Arrays.asList("2.5.29.32.0") : Arrays.asList(initialPolicies));
    return new ValidationProfile() {
      public Set<String> getInitialPolicySet() { return initial; }
      public boolean getPolicyProcessing() { return policies; }
      public boolean getInitialAnyPolicyInhibit() { return false; }
      public boolean getInitialPolicyMappingInhibit() { return false; }
      public boolean getInitialExplicitPolicy() { return explicitPolicy; }
      public boolean getNameConstraintsProcessing() { return nameConstraints; }
      public boolean getRevocationChecking() { return revocation; }
    };
  }
}
