// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.asn1.structures;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A digest algorithm identifier. */
public class AlgorithmID {

  private final String name;

  private AlgorithmID(String name) {
    this.name = name;
  }

  /** Returns the algorithm of that name ("SHA" is SHA-1), or null when unknown. */
  public static AlgorithmID getAlgorithmID(String name) {
    try {
      MessageDigest.getInstance(name);
      return new AlgorithmID(name);
    } catch (NoSuchAlgorithmException e) {
      return null;
    }
  }

  /** Returns a new MessageDigest for this algorithm. */
  public MessageDigest getMessageDigestInstance() {
    try {
      return MessageDigest.getInstance(name);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
