package com.esri.gw.security.comm;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs entitlements with a private key (PKCS#8 bytes) of the given key pair and signature algorithms.
 */
public class GWSigner {
    private final String signatureAlgorithm;
    private final PrivateKey privateKey;

    public GWSigner(String keyPairAlgorithm, String signatureAlgorithm, byte[] privateKey) {
        this.signatureAlgorithm = signatureAlgorithm;
        try {
            this.privateKey = KeyFactory.getInstance(keyPairAlgorithm).generatePrivate(new PKCS8EncodedKeySpec(privateKey));
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid " + keyPairAlgorithm + " private key", e);
        }
    }
}
