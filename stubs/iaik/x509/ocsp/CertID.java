// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509.ocsp;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Name;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Arrays;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/** The CertID of an OCSP request (RFC 6960 4.1.1); equal by value. */
public class CertID {

  private final String algorithm;
  private final byte[] nameHash;
  private final byte[] keyHash;
  private final BigInteger serial;

  /** Hashes the issuer's DER name and the bits of its subjectPublicKey. */
  public CertID(AlgorithmID hash, Name issuerName, PublicKey issuerKey, BigInteger serial) {
    MessageDigest md = hash.getMessageDigestInstance();
    algorithm = md.getAlgorithm();
    nameHash = md.digest(issuerName.getEncoded());
    keyHash = md.digest(SubjectPublicKeyInfo.getInstance(issuerKey.getEncoded()).getPublicKeyData().getOctets());
    this.serial = serial;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof CertID)) {
      return false;
    }
    CertID c = (CertID) o;
    return algorithm.equals(c.algorithm) && Arrays.equals(nameHash, c.nameHash) && Arrays.equals(keyHash, c.keyHash)
        && serial.equals(c.serial);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(keyHash) ^ serial.hashCode();
  }
}
