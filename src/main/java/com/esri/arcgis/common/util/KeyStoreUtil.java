/*
 * Reads one certificate from a keystore file and describes it as a JSON Certificate. The keystore
 * format is chosen from the file extension, X.509 fields are added only for X.509 entries, and a
 * colon-separated SHA-1 fingerprint of the encoded certificate is always included.
 */
package com.esri.arcgis.common.util;

import com.esri.arcgis.discovery.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;

public class KeyStoreUtil {

	/** The certificate stored under alias in the keystore at keyStorePath (JKS or PKCS12). */
	public static Certificate getCertificate(String alias, String keyStorePath, String password) throws Exception {
		// Names ending in .p12 or .pfx, in any letter case, load as PKCS12; every other name loads
		// as JKS.
		KeyStore ks = KeyStore.getInstance(keyStorePath.toLowerCase().matches(".*\\.(p12|pfx)$") ? "PKCS12" : "JKS");
		try (InputStream in = new FileInputStream(keyStorePath)) {
			ks.load(in, password == null ? null : password.toCharArray());
		}
		java.security.cert.Certificate cert = ks.getCertificate(alias);
		if (cert == null) {
			throw new Exception("No certificate '" + alias + "' in " + keyStorePath);
		}
		JSONObject json = new JSONObject();
		json.put("aliasName", alias);
		json.put("type", cert.getType());
		if (cert instanceof X509Certificate) {
			X509Certificate x509 = (X509Certificate) cert;
			json.put("subject", x509.getSubjectX500Principal().getName());
			json.put("issuer", x509.getIssuerX500Principal().getName());
			// The serial number is lower-case hex without leading zeros; validFrom and validUntil
			// are epoch milliseconds.
			json.put("serialNumber", x509.getSerialNumber().toString(16));
			json.put("validFrom", x509.getNotBefore().getTime());
			json.put("validUntil", x509.getNotAfter().getTime());
			json.put("signatureAlgorithm", x509.getSigAlgName());
		}
		json.put("keyAlgorithm", cert.getPublicKey().getAlgorithm());
		StringBuilder sha1 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())) {
			// Each digest byte becomes two upper-case hex digits joined by colons, so the bytes
			// 0x0A and 0xFF give 0A:FF.
			sha1.append(sha1.length() == 0 ? "" : ":").append(String.format("%02X", b));
		}
		json.put("sha1Fingerprint", sha1.toString());
		return Certificate.fromJson(json);
	}
}
