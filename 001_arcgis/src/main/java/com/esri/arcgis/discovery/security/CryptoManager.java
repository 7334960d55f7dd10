package com.esri.arcgis.discovery.security;

import com.esri.secure.crypto.CryptoToolkit;
import com.esri.secure.crypto.InvalidEncryptionException;
import com.esri.secure.crypto.SymmetricCrypto;

/**
 * Uses {@link CryptoToolkit} to perform symmetric data encryption and
 * decryption.
 */
public class CryptoManager {

    final SymmetricCrypto symmetricCrypto;

    /**
     * Identifies the encryption algorithm to be used.
     */
    private final static String cryptoAlgorithm = "";

    public CryptoManager() {
        symmetricCrypto = CryptoToolkit.getInstance().getSymmetricCrypto(cryptoAlgorithm, "");
    }

    /**
     * Encrypts the input data string using the symmetric secret key
     * for the algorithm identified by cryptoAlgorithm
     *
     * @param inputData String to be encrypted
     * @param secretKey Used to encrypt data
     * @return Encrypted version of the string
     * @throws InvalidEncryptionException forwarded errors from CryptoToolkit
     */
    public String encrypt(String inputData, String secretKey) throws InvalidEncryptionException {
        byte[] encrypt = symmetricCrypto.encrypt(inputData.getBytes(), java.util.Base64.getDecoder().decode(secretKey));
        return new String(encrypt);
    }

    /**
     * Decrypts a data string using the symmetric secret key
     * for the algorithm identified by cryptoAlgorithm
     *
     * @param encryptedData String to be decrypted
     * @param secretKey     Used to decrypt data
     * @return Decrypted version of the data as a String
     * @throws InvalidEncryptionException forwarded Errors from CryptoToolkit
     */
    public String decrypt(String encryptedData, String secretKey) throws InvalidEncryptionException {
        byte[] decrypt = symmetricCrypto.decrypt(encryptedData.getBytes(), java.util.Base64.getDecoder().decode(secretKey));
        return new String(decrypt);
    }

    /**
     * Generates and returns a symmetric secret key for the algorithm
     * identified by cryptoAlgorithm
     *
     * @return the key as a Base64 String
     */
    public String generateSecretKey() {
        byte[] secretKey = this.symmetricCrypto.generateSecretKeyBytes();
        return java.util.Base64.getEncoder().encodeToString(secretKey);
    }

}
