package com.esri.arcgis.portal.admin.core.license.security;

import com.esri.gw.security.comm.GWSignatureVerifier;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Verifies license signatures with the portal's public license key (X.509 bytes); the sharing
 * API's verifier checks the key.
 */
public class SignatureVerifier extends GWSignatureVerifier {
    private final String keyPairAlgorithm;
    private final String signatureAlgorithm;
    private final byte[] publicKey;

    public SignatureVerifier(String keyPairAlgorithm, String signatureAlgorithm, byte[] publicKey) {
        super(keyPairAlgorithm, signatureAlgorithm, publicKey);
        this.keyPairAlgorithm = keyPairAlgorithm;
        this.signatureAlgorithm = signatureAlgorithm;
        this.publicKey = publicKey;
    }

    /** Whether the Base64 signature is the key's signature of the text. */
    public boolean verify(String text, String signatureBase64) throws Exception {
        PublicKey key = KeyFactory.getInstance(keyPairAlgorithm).generatePublic(new X509EncodedKeySpec(publicKey));
        Signature signature = Signature.getInstance(signatureAlgorithm);
        signature.initVerify(key);
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        try {
            return signature.verify(Base64.getDecoder().decode(signatureBase64));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
