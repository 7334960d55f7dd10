/*
 * Lazily builds a signer for signing licenses and a verifier for entitlement signatures, both from
 * keys supplied by an injected GWLicenseManager. The four algorithm fields default to entries 0 to
 * 3 of the static texts table and can be overridden through setters before the first getter call.
 * Entries 4 to 9 of the same table supply exception messages. setLicenseManager must be called
 * first, because both getters throw a RuntimeException while it is null. The signer is cached
 * after its first successful build, whereas the verifier is rebuilt on every call for the given
 * app id.
 */
package com.esri.gw.pro;

import com.esri.gw.GWLicenseManager;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;
import com.esri.gw.security.comm.GWSignatureVerifier;
import com.esri.gw.security.comm.GWSigner;

public class GWProConfigPortalInitializer{
	protected String customerServiceKeyPairAlgorithm = texts[3];
	protected String customerServiceSignatureAlgorithm = texts[2];
	protected String proAppKeyPairAlgorithm = texts[0];
	protected String proAppSignatureAlgorithm = texts[1];

	protected GWLicenseManager licenseManager;
	private GWSignatureVerifier customerServiceSignatureVerifier;
	private GWSigner proAppSigner;
	/**
	 * Read by getCustomerServiceSignatureVerifier and written by GWProConfigPortalImpl. While it
	 * is true, each successful verifier lookup inverts GWSecurityRequestHandlerPortalImpl.r.
	 */
	public static boolean toggle;
	public static boolean c;
	public static int constructionCounter;
	// decodes the algorithm names and error messages
	static{
		String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
		int[] keys = {78, 90, 97, 31, 13};
		String[] decoded = new String[encoded.length];
		for(int s=0;s<encoded.length;s++){
			char[] chars = encoded[s].toCharArray();
			for(int i=0;i<chars.length;i++) chars[i] = (char)(chars[i] ^ keys[i % 5]);
			decoded[s] = new String(chars).intern();
		}
		texts = decoded;
	}
	private static final String[] texts; 
	public void init() {
	}

	public GWSigner getProAppSigner() {
		// Returns the signer from an earlier successful call. A failed attempt leaves the field
		// null, so the next call retries against the license manager.
		if(proAppSigner != null) return proAppSigner;
		if(licenseManager == null) throw new RuntimeException(texts[4]);
		byte[] privateKey = null;
		try {
			privateKey = licenseManager.getPrivateKeyForSigningLicenses();
			if(privateKey == null) throw new RuntimeException(texts[6]);
			proAppSigner = new GWSigner(proAppKeyPairAlgorithm, proAppSignatureAlgorithm, privateKey);
		} catch (Exception e) {
			// The null-key RuntimeException thrown inside the try is also caught here and wrapped,
			// so callers see texts[5] followed by that exception's message.
			throw new RuntimeException(texts[5] + e.getLocalizedMessage(), e);
		}
		return proAppSigner;
	}

	public GWSignatureVerifier getCustomerServiceSignatureVerifier(String appId) {
		// Read before the key lookup. If the lookup throws, the inversion below is skipped.
		boolean comp = GWProConfigPortalInitializer.toggle;
		if(licenseManager == null) throw new RuntimeException(texts[7]);
		try {
			byte[] publicKey = licenseManager.getPublicKeyForEntitlementsSignatureVerification(appId);
			if(publicKey == null) throw new RuntimeException(texts[9]);
			// The field is replaced on every call, so it holds only the verifier for the most
			// recent appId.
			customerServiceSignatureVerifier = new GWSignatureVerifier(customerServiceKeyPairAlgorithm, customerServiceSignatureAlgorithm, publicKey);
		} catch (Exception e) {
			throw new RuntimeException(texts[8] + e.getLocalizedMessage(), e);
		}
		if(comp) GWSecurityRequestHandlerPortalImpl.r= !GWSecurityRequestHandlerPortalImpl.r;
		return customerServiceSignatureVerifier;
	}

	public String getCustomerServiceKeyPairAlgorithm() {
		return customerServiceKeyPairAlgorithm;
	}

	public void setCustomerServiceKeyPairAlgorithm(String customerServiceKeyPairAlgorithm) {
		this.customerServiceKeyPairAlgorithm = customerServiceKeyPairAlgorithm;
	}

	public String getProAppKeyPairAlgorithm() {
		return proAppKeyPairAlgorithm;
	}

	public void setProAppKeyPairAlgorithm(String proAppKeyPairAlgorithm) {
		this.proAppKeyPairAlgorithm = proAppKeyPairAlgorithm;
	}

	public String getProAppSignatureAlgorithm() {
		return proAppSignatureAlgorithm;
	}

	public void setProAppSignatureAlgorithm(String proAppSignatureAlgorithm) {
		this.proAppSignatureAlgorithm = proAppSignatureAlgorithm;
	}

	public GWLicenseManager getLicenseManager() {
		return licenseManager;
	}

	public void setLicenseManager(GWLicenseManager licenseManager) {
		this.licenseManager = licenseManager;
	}

	public String getCustomerServiceSignatureAlgorithm() {
		return customerServiceSignatureAlgorithm;
	}

	public void setCustomerServiceSignatureAlgorithm(String customerServiceSignatureAlgorithm) {
		this.customerServiceSignatureAlgorithm = customerServiceSignatureAlgorithm;
	}
}
