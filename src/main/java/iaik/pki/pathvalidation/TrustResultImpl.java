package iaik.pki.pathvalidation;

import iaik.pki.revocation.TrustResult;

import java.security.PublicKey;
import java.util.List;

/**
 * The result of checking whether a certificate is trusted, with its trusted key.
 */
public class TrustResultImpl implements TrustResult {

	/**
	 * Whether the certificate is trusted.
	 */
	protected boolean trusted;

	/**
	 * The trusted public key, or null.
	 */
	protected PublicKey key;

	/**
	 * The revocation infos gathered by the trust check, or null.
	 */
	protected List revocationInfoList;

	/**
	 * Creates a new trust result.
	 *
	 * @param trusted whether the certificate is trusted.
	 * @param key the trusted public key, or null.
	 */
	public TrustResultImpl(boolean trusted, PublicKey key) {
		this.trusted = trusted;
		this.key = key;
	}

	/**
	 * Tells whether the certificate is trusted.
	 */
	@Override
	public boolean isCertificateTrusted() {
		return trusted;
	}

	/**
	 * Returns the trusted public key, or null.
	 */
	@Override
	public PublicKey getPublicKey() {
		return key;
	}

	/**
	 * Returns the revocation infos gathered by the trust check, or null.
	 */
	@Override
	public List getRevocationInfoList() {
		return revocationInfoList;
	}

	/**
	 * Sets the revocation infos gathered by the trust check.
	 */
	public void setRevocationInfoList(List revocationInfoList) {
		this.revocationInfoList = revocationInfoList;
	}
}
