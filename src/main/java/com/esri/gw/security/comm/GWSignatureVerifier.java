package com.esri.gw.security.comm;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies entitlement signatures with a public key (X.509 bytes) of the given key pair and
 * signature algorithms.
 */
public class GWSignatureVerifier {
    private final String signatureAlgorithm;
    private final PublicKey publicKey;

    public GWSignatureVerifier(String keyPairAlgorithm, String signatureAlgorithm, byte[] publicKey) {
        this.signatureAlgorithm = signatureAlgorithm;
        try {
            this.publicKey = KeyFactory.getInstance(keyPairAlgorithm).generatePublic(new X509EncodedKeySpec(publicKey));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid " + keyPairAlgorithm + " public key", e);
        }
    }
}
