// Stand-in for the ASN.1/X.509 toolkit that the project imports: only the members the project calls,
// doing the work through BouncyCastle and the JDK.
package iaik.asn1;

/** Common type of the ASN.1 structures (names, RDNs, general names). */
public interface ASN1Type {
}
