/*
 * Encrypts and decrypts key strings through one shared Cryptographer, using marker strings from a
 * table built once at class load. encryptKey can put a marker in front of the ciphertext.
 * decryptKey trims its input and, when the text starts with a marker, removes a marker before
 * decrypting. If decryption fails, decryptKey returns its input instead of throwing.
 */
package com.esri.arcgis.portal.admin.rest.util;

import com.esri.arcgis.portal.util.Cryptographer;

import java.io.UnsupportedEncodingException;

public class KeyUtil {
	/**
	 * Created once in the static block and shared by encryptKey and decryptKey.
	 */
	public static final Cryptographer crytographer;
	private static final String[] strings = KeyUtil.$getStrings();

	static {
		crytographer = new Cryptographer();
	}

	// Decodes the XOR-obfuscated string table
	private static String[] $getStrings() {
		String[] encoded = new String[] { "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				int key;
				switch (position % 5) {
					case 0:
						key = 4;
						break;
					case 1:
						key = 106;
						break;
					case 2:
						key = 123;
						break;
					case 3:
						key = 38;
						break;
					default:
						key = 5;
						break;
				}
				chars[position] = (char) (chars[position] ^ key);
			}
			decoded[index] = new String(chars).intern();
		}
		return decoded;
	}

	public static String decryptKey(String encrypted) {
		try {
			// Null and empty inputs come back untouched and never reach the cryptographer.
			if (encrypted == null) return encrypted;
			if (encrypted.isEmpty()) {
				return encrypted;
			}
			String[] strArray = KeyUtil.strings;
			try {
				encrypted = encrypted.trim();
				if (!encrypted.startsWith(strArray[2])) return crytographer.decrypt(encrypted);
				encrypted = encrypted.replace(strArray[1], "");
				return crytographer.decrypt(encrypted);
			} catch (Exception exception) {
				throw exception;
			}
		} catch (Exception exception) {
			// Any failure yields the working copy of the input: trimmed, and with the marker
			// removed if that step ran.
			return encrypted;
		}
	}

	public static String encryptKey(String input, boolean addCryptPrefix) {
		try {
			input = crytographer.encrypt(input);
			if (addCryptPrefix) {
				input = KeyUtil.strings[0] + input;
			}
			return input;
		} catch (UnsupportedEncodingException unsupportedEncodingException) {
			// The checked encoding error is wrapped, so callers of encryptKey need not declare it.
			throw new RuntimeException(unsupportedEncodingException);
		}
	}
}
