package com.esri.arcgis.discovery.security;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for encryption and decryption with a key derived from a
 * password.
 */
public class AESCryptographer {
	private String password = null;
	private IvParameterSpec iv = null;
	private SecretKeySpec key = null;
	// static array to create an IV (initialization vector params)
	private static final byte[] ivBytes = { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b,
			0x0c, 0x0d, 0x0e, 0x0f, 0x10 };

	
	private static final String[] stringTable = {
			"q7eitH8rbXVj", "v7PdFkf00ZXQ", "bQF2VRTeid3Vlg3", "Jtn47LH9kVnBoKoAsl", "FAGpygP8sDXzSG", 
			"uwMdFkmu48", "LskywkFtJUlcw1Mfma3y", "Zsdk9yBz5I", "uJ9tsl9xkgO8CQ", "jA5VkQ0bYGpmPwLWBIL",
			"SotWSUhHxcBmcdJHw" };	

	/**
	 * constructor which calls init
	 * 
	 * @throws SecurityException
	 */
	public AESCryptographer() throws SecurityException {
		this(stringTable[0]);
	}

	/**
	 * constructor which calls init
	 * 
	 * @param password
	 * @throws SecurityException
	 */
	public AESCryptographer(String password) throws SecurityException {
		this.password = password;
		initKeys();
	}

	/**
	 * inits the IV parameters (Initialization vector params) and the key for
	 * encrypting
	 * 
	 */
	private void initKeys() {
		// convert string to byte array for encryption
		byte[] passwordBytes = password.getBytes();

		// key bytes, 16 bytes long
		byte[] keyBytes = new byte[16];

		// for the key we will just use i chars of password and then
		// zero pad the rest.

		// the password length will be how many characters we copy over
		int i = passwordBytes.length;

		/*
		 * if we have more than 16 characters in our password, silently only use the
		 * first 16, truncate.
		 */
		if (i > keyBytes.length)
			i = keyBytes.length;

		/*
		 * copy the password to be our key
		 */
		System.arraycopy(passwordBytes, 0, keyBytes, 0, i);

		// create params and then key
		this.iv = new IvParameterSpec(AESCryptographer.ivBytes, 0, AESCryptographer.ivBytes.length);
		this.key = new SecretKeySpec(keyBytes, AESCryptographer.stringTable[7]);
	}

	/**
	 * method to encrypt text into a URL safe Base64 string
	 * 
	 * @param valueToEncrypt
	 * @return
	 * @throws SecurityException
	 * @throws UnsupportedEncodingException
	 */
	public String encrypt(String valueToEncrypt) throws SecurityException, UnsupportedEncodingException {
		try {
			Cipher cipher = createEncryptCipher();
			byte[] encrypted = cipher.doFinal(valueToEncrypt.getBytes(AESCryptographer.stringTable[5]));
			byte[] encoded = Base64.encode(encrypted);

			// substitute + with -, / with _, = with .
			StringBuffer buf = new StringBuffer(encoded.length);
			for (int i = 0; i < encoded.length; i++)
				buf.append((char) encoded[i]);

			return buf.toString().replace('+', '-').replace('/', '_').replace('=', '.');
		} catch (Exception e) {
			throw new SecurityException(AESCryptographer.stringTable[6] + e.getMessage());
		}
	}

	/**
	 * method to decrypt text produced by encrypt
	 * 
	 * @param valueToDecrypt
	 * @return
	 * @throws SecurityException
	 * @throws UnsupportedEncodingException
	 */
	public String decrypt(String valueToDecrypt) throws SecurityException, UnsupportedEncodingException {
		try {
			Cipher cipher = createDecryptCipher();

			if (valueToDecrypt == null)
				throw new SecurityException(AESCryptographer.stringTable[10]);

			byte[] decrypt = cipher.doFinal(Base64.decode(valueToDecrypt.replace('_', '/').replace('-', '+').replace('.', '=').getBytes()));
						
			return new String(decrypt, AESCryptographer.stringTable[9]);
		} catch (Exception e) {
			throw new SecurityException(AESCryptographer.stringTable[8] + e.getMessage());
		}

	}

	/**
	 * returns a new Cipher class in encrypting mode
	 * 
	 * @return
	 * @throws SecurityException
	 */
	private Cipher createEncryptCipher() throws SecurityException {
		Cipher cipher = null;

		try {
			cipher = Cipher.getInstance(AESCryptographer.stringTable[3]);
			cipher.init(Cipher.ENCRYPT_MODE, this.key, this.iv);
		} catch (Exception e) {
			throw new SecurityException(AESCryptographer.stringTable[4] + e.getMessage());
		}
		return cipher;
	}

	/**
	 * returns a new Cipher class in decrypting mode
	 * 
	 * @return
	 * @throws SecurityException
	 */
	private Cipher createDecryptCipher() throws SecurityException {
		Cipher cipher = null;

		try {
			cipher = Cipher.getInstance(AESCryptographer.stringTable[2]);
			cipher.init(Cipher.DECRYPT_MODE, this.key, this.iv);
		} catch (Exception e) {
			throw new SecurityException(AESCryptographer.stringTable[1] + e.getMessage());
		}
		return cipher;
	}

}
