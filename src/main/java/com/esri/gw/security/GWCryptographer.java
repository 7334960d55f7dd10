package com.esri.gw.security;

import java.io.UnsupportedEncodingException;

/**
 * Encrypts and decrypts the text of tokens, codes, relay states and stored credentials.
 */
public interface GWCryptographer {

    String encrypt(String clearText) throws SecurityException, UnsupportedEncodingException;

    String decrypt(String encryptedText) throws SecurityException, UnsupportedEncodingException;
}
