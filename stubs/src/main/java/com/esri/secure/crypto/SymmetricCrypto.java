/*
 * Stand-in for the maker's crypto library (com.esri.secure.crypto), which no registry
 * serves: written from its callers (com.esri.arcgis.discovery.security.CryptoManager).
 * It really encrypts with javax.crypto (AES/GCM with a random IV); its output is the
 * Base64 text of IV + ciphertext, so callers can carry it as a String.
 */
package com.esri.secure.crypto;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Encrypts and decrypts with one symmetric algorithm. */
public class SymmetricCrypto {
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final String algorithm;
    private final String provider;
    private final SecureRandom random = new SecureRandom();

    SymmetricCrypto(String algorithm, String provider) {
        this.algorithm = algorithm;
        this.provider = provider;
    }

    private Cipher cipher() throws GeneralSecurityException {
        String transformation = algorithm + "/GCM/NoPadding";
        return provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
    }

    /** The Base64 text (as bytes) of a random IV followed by the ciphertext. */
    public byte[] encrypt(byte[] data, byte[] key) throws InvalidEncryptionException {
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = cipher();
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(data);
            byte[] out = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
            return Base64.getEncoder().encode(out);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new InvalidEncryptionException("Encryption failed", e);
        }
    }

    /** The plain data of what {@link #encrypt(byte[], byte[])} returned. */
    public byte[] decrypt(byte[] data, byte[] key) throws InvalidEncryptionException {
        try {
            byte[] in = Base64.getDecoder().decode(data);
            if (in.length <= IV_LENGTH) {
                throw new InvalidEncryptionException("Encrypted data is too short", null);
            }
            Cipher cipher = cipher();
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm),
                    new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            return cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new InvalidEncryptionException("Decryption failed", e);
        }
    }

    /** A new random key of the algorithm (256 bits for AES). */
    public byte[] generateSecretKeyBytes() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(algorithm);
            if ("AES".equalsIgnoreCase(algorithm)) {
                generator.init(256, random);
            }
            return generator.generateKey().getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
