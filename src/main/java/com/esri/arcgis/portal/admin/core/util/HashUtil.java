/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the digest as lower-case hex.
 */
package com.esri.arcgis.portal.admin.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes of strings.
 */
public class HashUtil {

    /** The SHA-256 hash of the text, in lower-case hex. */
    public static String getSHAHash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Formatting a byte with %02x treats it as unsigned, so -1 gives "ff". Each of the
                // 32 bytes yields two digits, 64 characters in all.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
