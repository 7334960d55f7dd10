/*
 * Holds one encrypting and one decrypting password-based cipher, both set up once in the
 * constructor from the same derived key and parameter spec. encrypt turns a string into bytes with
 * a charset, encrypts them and Base64-encodes the result as text. decrypt undoes these steps in
 * reverse order. Both methods are synchronized because each reuses a single Cipher instance across
 * calls.
 */
package com.esri.arcgis.portal.util;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Cryptographer {

	private Cipher encryptCipher = null;
	private Cipher decryptCipher = null;

	public Cryptographer() throws SecurityException {
		char[] password = strings[6].toCharArray();
		byte[] salt = new byte[]{};
		int iterationCount = 1023;

		// init the ciphers
		initCiphers(password, salt, iterationCount);
	}

	/**
	 * The key comes from the password alone, while the salt and iteration count go in through the
	 * parameter spec. decrypt can only invert encrypt when strings[2] and strings[3] name matching
	 * transformations.
	 */
	private void initCiphers(char[] password, byte[] salt, int iterationCount) throws SecurityException {
		try {
			PBEParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);

			SecretKey key = SecretKeyFactory.getInstance(strings[4]).
					generateSecret(new PBEKeySpec(password));
			encryptCipher = Cipher.getInstance(strings[2]);
			encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

			decryptCipher = Cipher.getInstance(strings[3]);
			decryptCipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

		} catch (Exception e) {
			// Only the cause's message survives; its stack trace is lost.
			throw new SecurityException(strings[5] + e.getMessage());
		}
	}

	public synchronized String encrypt(String str) throws SecurityException, UnsupportedEncodingException {
		try {
			// Encode the string into bytes
			byte[] plainBytes = str.getBytes(strings[0]);

			// Encrypt
			byte[] enc = encryptCipher.doFinal(plainBytes);

			// Encode bytes to base64 to get a string

			enc = Base64.encode(enc);
			// Each byte becomes one char, which keeps the text intact only while the encoded bytes
			// stay in the ASCII range.
			StringBuffer sb = new StringBuffer(enc.length);
			for (int i = 0; i < enc.length; i++) {
				sb.append((char) enc[i]);
			}

			return sb.toString();
		} catch (Exception e) {
			throw new SecurityException(strings[1] + e.getMessage());
		}
	}

	/**
	 * The input is read with the platform default charset. The result round-trips only if
	 * strings[7] names the same charset as strings[0] in encrypt.
	 */
	public synchronized String decrypt(String str) throws SecurityException, UnsupportedEncodingException {
		try {
			// Decode base64 to get bytes
			byte[] dec = Base64.decode(str.getBytes());

			// Decrypt
			byte[] plainBytes = decryptCipher.doFinal(dec);

			// Decode the bytes into a string
			return new String(plainBytes, strings[7]);
		} catch (Exception e) {
			throw new SecurityException(strings[8] + e.getMessage());
		}
	}

	private static final String[] strings = {
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""),
			decode(""), decode(""),
			decode(""),
	};

	// Reverses the XOR masking applied to the string constants.
	private static String decode(String str) {
		// Same positional XOR as BuildNumFilter.decode, but with its own five keys.
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 0x0d;
					continue;
				case 1:
					chars[i] ^= 0x12;
					continue;
				case 2:
					chars[i] ^= 0x0e;
					continue;
				case 3:
					chars[i] ^= 0x5F;
					continue;
				default:
					chars[i] ^= 0x0d;
					continue;
			}
		}
		String decodedString = new String(chars).intern();
		return decodedString;
	}
}
