/*
 * Stand-in for the maker's crypto library (com.esri.secure.crypto), which no registry
 * serves: written from its callers (com.esri.arcgis.discovery.security.CryptoManager).
 */
package com.esri.secure.crypto;

/** Thrown when data cannot be encrypted or decrypted. */
public class InvalidEncryptionException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidEncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
