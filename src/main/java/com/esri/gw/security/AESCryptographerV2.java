package com.esri.gw.security;

/**
 * The cryptographer of the portal's stored access keys (the portal's default AES key).
 */
public class AESCryptographerV2 extends AESCryptographer {
}
