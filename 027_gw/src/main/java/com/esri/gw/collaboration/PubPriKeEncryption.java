/*
 * Static helpers wrap one-shot javax.crypto.Cipher calls. encrypt and checkSignature key the
 * cipher with a public key, and decrypt and sign key it with a private key, so each pair undoes
 * the other when given the matching half of a key pair. main builds a 2048-bit key pair with the
 * algorithm named by labels[3] and prints both encoded keys. It then round-trips labels[5] through
 * encrypt and decrypt using transformation labels[0] and prints whether the bytes came back
 * unchanged.
 */
package com.esri.gw.collaboration;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

public class PubPriKeEncryption {
  /**
   * A new Cipher is created on every call, so no cipher state is shared between calls. doFinal
   * handles the whole input at once, and any failure from getInstance, init or doFinal propagates
   * to the caller.
   */
  protected static byte[] encrypt(byte[] inpBytes, PublicKey key, String xform) throws Exception {
    Cipher cipher = Cipher.getInstance(xform);
    cipher.init(Cipher.ENCRYPT_MODE, key);
    return cipher.doFinal(inpBytes);
  }

  /**
   * The static block below fills this once. main reads indexes 0 through 5, so the table must keep
   * all six entries.
   */
  private static final String[] labels;

  static {
    // the labels are stored XOR-masked with a repeating five-value mask
    final String[] encoded = {"", "", "", "", "", ""};
    final int[] mask = {17, 113, 11, 88, 107};
    labels = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      // A null entry becomes an empty label instead of failing.
      final char[] letters = (encoded[n] == null ? "" : encoded[n]).toCharArray();
      for (int i = 0; i < letters.length; i++) {
        // The mask index wraps every five characters, so character 7 is XORed with mask[2], which
        // is 11.
        letters[i] ^= mask[i % 5];
      }
      labels[n] = new String(letters).intern();
    }
  }

  protected static byte[] decrypt(byte[] inpBytes, PrivateKey key, String xform) throws Exception {
    Cipher cipher = Cipher.getInstance(xform);
    cipher.init(Cipher.DECRYPT_MODE, key);
    return cipher.doFinal(inpBytes);
  }

  /**
   * This runs the same cipher operation as encrypt but with the private key. checkSignature with
   * the matching public key returns the original bytes, not a boolean.
   */
  protected static byte[] sign(byte[] inpBytes, PrivateKey key, String xform) throws Exception {
    Cipher cipher = Cipher.getInstance(xform);
    cipher.init(Cipher.ENCRYPT_MODE, key);
    return cipher.doFinal(inpBytes);
  }

  protected static byte[] checkSignature(byte[] inpBytes, PublicKey key, String xform) throws Exception {
    Cipher cipher = Cipher.getInstance(xform);
    cipher.init(Cipher.DECRYPT_MODE, key);
    return cipher.doFinal(inpBytes);
  }

  /**
   * Test #1: Generate a public key (X.509) and a private key (PKCS #8).
   * Test #2: Encrypt a string using the public key.
   * Test #3: Decrypt a string using the private key.
   * Test #4: Verify successful decryption.
   */
  public static void main(String[] args) throws Exception {
    //TEST #1
    KeyPairGenerator kpg = KeyPairGenerator.getInstance(labels[3]);
    // The key size is 2048 bits.
    kpg.initialize(2048);
    KeyPair kp = kpg.generateKeyPair();
    PublicKey publicKey = kp.getPublic();
    PrivateKey privateKey = kp.getPrivate();
    byte[] pubBytes = publicKey.getEncoded(); // X.509
    byte[] priBytes = privateKey.getEncoded();// PKCS #8
    System.out.println(new String(Base64.encodeBase64(pubBytes)));
    System.out.println(new String(Base64.encodeBase64(priBytes)));

    //TEST #2
    String test = labels[5];
    // Both sides of the later comparison come from these same bytes, so the platform charset does
    // not affect the result.
    byte[] bytes = test.getBytes();
    String xform = labels[0];
    byte[] encryptedBytes = encrypt(bytes, publicKey, xform);

    //TEST #3
    byte[] decryptedBytes = decrypt(encryptedBytes, privateKey, xform);

    //TEST #4
    boolean runTest = Arrays.equals(bytes, decryptedBytes);
    // Prints labels[1] followed by labels[2] on a match, or labels[4] otherwise.
    System.out.println(labels[1]+(runTest ? labels[2] : labels[4]));
  }
}
