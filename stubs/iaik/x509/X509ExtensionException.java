// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.x509;

/** An extension cannot be handled. */
public class X509ExtensionException extends Exception {

  /** Creates the exception with a message. */
  public X509ExtensionException(String message) {
    super(message);
  }
}
