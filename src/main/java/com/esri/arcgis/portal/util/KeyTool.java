/*
 * Manages one keystore under the SSL directory. Listing, deleting and exporting go through the
 * KeyStore API, while making key pairs and signing requests, and importing CA certificates, run
 * the JDK's keytool as a child process. Each call loads the store from disk and, if it changes the
 * store, writes it back whole, so nothing is kept between calls. Imported keystores get their type
 * from the file name unless one is given.
 */
package com.esri.arcgis.portal.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Manages the certificates of the portal's keystore (PathFinder.getSSLDir()/DEFAULT_KS_FILE), through the JDK's
 * keytool where a key pair or a request is made, and the KeyStore API elsewhere.
 */
public class KeyTool {

	public static final String DEFAULT_KS_FILE = "portal.ks";
	public static final String CACERT_PASSWORD = "changeit";
	public static final String DEFAULT_KEY_ALG = "RSA";
	public static final int DEFAULT_KEYLEN = 2048;
	public static final String DEFAULT_SIG_ALG = "SHA256withRSA";
	public static final int DEFAULT_KEY_VALIDITY = 365;

	/**
	 * The type of the portal keystore in every method, except where importKeyStore is given a
	 * destType.
	 */
	private static final String KS_TYPE = "JKS";

	private static String keyStorePath() {
		return PathFinder.getSSLDir() + File.separator + DEFAULT_KS_FILE;
	}

	private static String jreKeyStorePath() {
		return System.getProperty("java.home") + File.separator + "lib" + File.separator + "security" + File.separator + "cacerts";
	}

	/**
	 * A missing file yields an empty store of the given type, so the first store() call creates
	 * the file. A wrong password on an existing file makes the load throw.
	 */
	private static KeyStore load(String path, String type, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance(type);
		File file = new File(path);
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				ks.load(in, password.toCharArray());
			}
		} else {
			ks.load(null, password.toCharArray());
		}
		return ks;
	}

	private static void store(KeyStore ks, String path, String password) throws Exception {
		// Parent directories are made first; the file is then overwritten with the full store,
		// locked with the given password.
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(path)) {
			ks.store(out, password.toCharArray());
		}
	}

	/** Runs the JDK's keytool with the given arguments and returns what it printed; throws when it fails. */
	private static String keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
		cmd.addAll(Arrays.asList(args));
		// Merging stderr into stdout lets one loop read all the output, so keytool cannot stall on
		// an unread error pipe, and its error text reaches the caller.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = p.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
		String output = new String(out.toByteArray(), StandardCharsets.UTF_8);
		// The exit code is awaited only after the output has been read to its end; a non-zero code
		// turns the whole output into the exception message.
		if (p.waitFor() != 0) {
			throw new Exception(output);
		}
		return output;
	}

	public List<String> listCertificates(String storePassword) throws Exception {
		return Collections.list(load(keyStorePath(), KS_TYPE, storePassword).aliases());
	}

	/** The description of one certificate, a line an item. */
	public List<String> listCertificate(String alias, String storePassword) throws Exception {
		Certificate cert = load(keyStorePath(), KS_TYPE, storePassword).getCertificate(alias);
		if (cert == null) {
			throw new Exception("No certificate '" + alias + "' in the keystore.");
		}
		// Splits on LF or CRLF, giving one list item per line of the certificate's text.
		return Arrays.asList(cert.toString().split("\\r?\\n"));
	}

	public String deleteCertificate(String alias, String storePassword, String keyPassword) throws Exception {
		KeyStore ks = load(keyStorePath(), KS_TYPE, storePassword);
		if (!ks.containsAlias(alias)) {
			throw new Exception("No certificate '" + alias + "' in the keystore.");
		}
		// The deletion happens in memory and reaches disk only through the store() that follows.
		ks.deleteEntry(alias);
		store(ks, keyStorePath(), storePassword);
		return "Deleted " + alias;
	}

	public String generateSelfSignedCertificate(String alias, String keyAlg, int keySize, String sigAlg, String dname,
			String storePassword, String keyPassword, int validity, String san) throws Exception {
		// The SSL directory is made first, so keytool has a place to write a new keystore file.
		new File(keyStorePath()).getParentFile().mkdirs();
		List<String> args = new ArrayList<String>(Arrays.asList("-genkeypair", "-alias", alias, "-keyalg", keyAlg, "-keysize",
				String.valueOf(keySize), "-sigalg", sigAlg, "-dname", dname, "-validity", String.valueOf(validity), "-keystore",
				keyStorePath(), "-storetype", KS_TYPE, "-storepass", storePassword, "-keypass", keyPassword));
		// A non-empty san is passed on as given; for example, "DNS:host1" becomes the pair -ext
		// SAN=DNS:host1.
		if (san != null && !san.isEmpty()) {
			args.add("-ext");
			args.add("SAN=" + san);
		}
		return keytool(args.toArray(new String[0]));
	}

	/** A certificate signing request (PEM) for the key pair under alias. */
	public String generateCSR(String alias, String storePassword) throws Exception {
		return keytool("-certreq", "-alias", alias, "-keystore", keyStorePath(), "-storetype", KS_TYPE, "-storepass",
				storePassword);
	}

	/** The certificate under alias as [stream of its DER bytes, their length, file name]. */
	public List<Object> exportCertificate(String alias, String storePassword, String keyPassword) throws Exception {
		Certificate cert = load(keyStorePath(), KS_TYPE, storePassword).getCertificate(alias);
		if (cert == null) {
			throw new Exception("No certificate '" + alias + "' in the keystore.");
		}
		byte[] der = cert.getEncoded();
		// The items are positional: the stream, then the length as a Long, then the name, such as
		// "web.cer" for alias "web".
		return new ArrayList<Object>(Arrays.asList(new ByteArrayInputStream(der), Long.valueOf(der.length), alias + ".cer"));
	}

	/** Imports a CA-signed certificate (reply) or a root/intermediate certificate under alias. */
	public String importCertificateFromCA(String alias, String storePassword, InputStream certContent, String filename)
			throws Exception {
		// keytool reads from a file, so the upload is copied to a temporary file. Only the base
		// name goes into the suffix, so "dir/ca.pem" gives a name ending in "-ca.pem".
		File tmp = File.createTempFile("cert", filename == null ? ".cer" : "-" + new File(filename).getName());
		try {
			Files.copy(certContent, tmp.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			return keytool("-importcert", "-trustcacerts", "-noprompt", "-alias", alias, "-file", tmp.getAbsolutePath(),
					"-keystore", keyStorePath(), "-storetype", KS_TYPE, "-storepass", storePassword);
		} finally {
			// The temporary copy is removed whether the import succeeds or throws.
			tmp.delete();
		}
	}

	private static String typeOf(String type, String filename) {
		if (type != null && !type.isEmpty()) {
			return type;
		}
		// A given type wins. Otherwise a name ending in .p12 or .pfx, in any case, means PKCS12
		// and any other name means JKS; for example, "Site.PFX" gives PKCS12.
		return filename != null && filename.toLowerCase().matches(".*\\.(p12|pfx)$") ? "PKCS12" : KS_TYPE;
	}

	/** Imports the first key pair of the given keystore (a .pfx/.p12 or JKS file) under alias. */
	public String importKeyStore(String storePassword, String alias, InputStream content, String filename, String srcType,
			String srcPassword, String destType) throws Exception {
		KeyStore src = KeyStore.getInstance(typeOf(srcType, filename));
		src.load(content, srcPassword.toCharArray());
		// Only the first key entry is imported, under the caller's alias, with the store password
		// as its key password; entries holding only a certificate are skipped.
		for (String a : Collections.list(src.aliases())) {
			if (src.isKeyEntry(a)) {
				Key key = src.getKey(a, srcPassword.toCharArray());
				KeyStore dest = load(keyStorePath(), typeOf(destType, null), storePassword);
				dest.setKeyEntry(alias, key, storePassword.toCharArray(), src.getCertificateChain(a));
				store(dest, keyStorePath(), storePassword);
				return "Imported " + alias;
			}
		}
		throw new Exception("No key pair in " + filename);
	}

	/** Copies the certificate under alias of the given keystore into the JRE's trusted certificates. */
	public String importToJREKeyStore(String destPassword, String alias, InputStream srcContent, String srcFileName,
			String srcType, String srcPassword, String destType) throws Exception {
		// The destination is the cacerts file under the running JRE's lib/security directory.
		return importToJREKeyStore(destPassword, alias, srcContent, jreKeyStorePath(), srcFileName, srcType, srcPassword,
				destType);
	}

	/** Copies the certificate under alias of the given keystore into the keystore at destPath as a trusted one. */
	public String importToJREKeyStore(String destPassword, String alias, InputStream srcContent, String destPath,
			String srcFileName, String srcType, String srcPassword, String destType) throws Exception {
		KeyStore src = KeyStore.getInstance(typeOf(srcType, srcFileName));
		src.load(srcContent, srcPassword.toCharArray());
		// Only the certificate under this alias is copied, never a private key.
		Certificate cert = src.getCertificate(alias);
		if (cert == null) {
			throw new Exception("No certificate '" + alias + "' in " + srcFileName);
		}
		// With no destType, the type follows the destination path's extension, so cacerts opens as
		// JKS. A missing destination starts empty and is created by store().
		KeyStore dest = load(destPath, typeOf(destType, destPath), destPassword);
		dest.setCertificateEntry(alias, cert);
		store(dest, destPath, destPassword);
		return "Imported " + alias + " into " + destPath;
	}
}
