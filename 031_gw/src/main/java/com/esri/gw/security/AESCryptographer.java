/*
 * Encrypts and decrypts strings with a javax.crypto cipher. The cipher's transformation and key
 * algorithm names come from a static table of masked constants, built once in the static
 * initializer. The constructor turns a password into a 16-byte key, first unwrapping a prefixed
 * password through Cryptographer, and pairs it with a fixed IV. encrypt and decrypt each build a
 * fresh Cipher and convert between ciphertext and a Base64 text in which '+', '/' and '=' become
 * '-', '_' and '.', a mapping that decrypt reverses before decoding.
 */
package com.esri.gw.security;

import com.esri.gw.db.Cryptographer;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptographer implements GWCryptographer {
   private IvParameterSpec ivSpec = null;
   private SecretKeySpec keySpec = null;
   private String prefix;
   private static final String[] strings;
   private static final byte[] defaultIv;
   
   static {
      strings = new String[]{
         decode(""),
         decode(""),
         decode(""),
         decode(""),
         decode(""),
         decode(""),
         decode(""),
         decode(""),
         decode("")
      };
      defaultIv = new byte[]{(byte)1, (byte)2, (byte)3, (byte)4, (byte)5, (byte)6, (byte)7, (byte)8, (byte)9, (byte)10, (byte)11, (byte)12, (byte)13, (byte)14, (byte)15, (byte)16};
   }

   // Reverses the XOR masking applied to the stored string constants.
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      // Each character is XORed with a key chosen by its position modulo 5: index 7 gives 7 % 5 =
      // 2 and so key 111. XOR is its own inverse, so applying the same keys to the output restores
      // the input. Interning lets equal results share one instance.
      for(int i = 0; i < chars.length; i++) {
         int key;
         switch(i % 5) {
         case 0:
            key = 30;
            break;
         case 1:
            key = 98;
            break;
         case 2:
            key = 111;
            break;
         case 3:
            key = 17;
            break;
         default:
            key = 111;
         }

         chars[i] = (char)(chars[i] ^ key);
      }

      return new String(chars).intern();
   }

   public AESCryptographer() throws SecurityException {
      // Uses a built-in password from the constant table, so every instance made this way shares
      // one key.
      this(strings[6]);
   }

   public AESCryptographer(String password) throws SecurityException {
      this.prefix = strings[8];
      byte[] pwdBytes;
      // A null password fails here with a NullPointerException. When the prefix is present it is
      // stripped and the rest is passed to Cryptographer. If that throws
      // UnsupportedEncodingException, the stripped text becomes the password, not the original
      // argument.
      if(password.startsWith(this.prefix)) {
         try {
            password = password.substring(this.prefix.length());
            Cryptographer cryptographer = new Cryptographer();
            password = cryptographer.decrypt(password);
         } catch (UnsupportedEncodingException e) {
            // the password is used as it stands
         }
      }

      // getBytes() uses the platform default charset, so a non-ASCII password can give different
      // keys on different platforms.
      pwdBytes = password.getBytes();
      byte[] keyBytes = new byte[16];
      int len = pwdBytes.length;
      if(len > keyBytes.length) {
         len = keyBytes.length;
      }

      // A 3-byte password fills indexes 0 to 2 and leaves 13 zero bytes, while a 20-byte password
      // is cut to its first 16 bytes.
      System.arraycopy(pwdBytes, 0, keyBytes, 0, len);
      // One IV serves every encryption and decryption by this instance, and decrypt depends on it
      // matching encrypt.
      this.ivSpec = new IvParameterSpec(defaultIv, 0, defaultIv.length);
      this.keySpec = new SecretKeySpec(keyBytes, strings[7]);
   }

   public String encrypt(String clearString) throws SecurityException, UnsupportedEncodingException {
      boolean stopEarly = AccessToken.debugFlag;

      try {
         // The clear text is encoded with the charset named by strings[0], the same charset
         // decrypt uses to rebuild the string.
         byte[] encryptedBytes = this.createEncryptCipher().doFinal(clearString.getBytes(strings[0]));
         byte[] theEncryptedData = Base64Codec.encode(encryptedBytes);
         StringBuffer encryptedData = new StringBuffer(theEncryptedData.length);

         // Base64 output is ASCII, so casting each byte to char keeps every character intact.
         for(int i = 0; i < theEncryptedData.length; ++i) {
            encryptedData.append((char)theEncryptedData[i]);
            if(stopEarly) {
               break;
            }
         }

         String result = encryptedData.toString().replace('+', '-').replace('/', '_').replace('=', '.');
         return result;
      } catch (Exception e) {
         // Any failure, encoding included, is rethrown with a prefix and the cause's message; the
         // cause object itself is not attached.
         throw new SecurityException(strings[1] + e.getMessage());
      }
   }

   public String decrypt(String encryptedData) throws SecurityException, UnsupportedEncodingException {
      try {
         Cipher cipher = this.createDecryptCipher();
         // The null check sits inside the try, so this SecurityException is caught below and
         // rethrown with the strings[5] prefix added.
         if(encryptedData == null) {
            throw new SecurityException(strings[4]);
         } else {
            // Undoes encrypt's character mapping before Base64 decoding; a failure in doFinal on
            // altered or wrongly keyed input is wrapped below.
            String fixedEncryptedData = encryptedData.replace('_', '/').replace('-', '+').replace('.', '=');
            byte[] theEncryptedData1 = Base64Codec.decode(fixedEncryptedData.getBytes());
            byte[] plainbytes = cipher.doFinal(theEncryptedData1);
            String plaintext = new String(plainbytes, strings[0]);
            return plaintext;
         }
      } catch (Exception e) {
         throw new SecurityException(strings[5] + e.getMessage());
      }
   }

   private Cipher createEncryptCipher() throws SecurityException {
      try {
         Cipher cipher = Cipher.getInstance(strings[3]);
         // Mode 1 is Cipher.ENCRYPT_MODE. A new Cipher per call means no cipher state carries over
         // between calls.
         cipher.init(1, this.keySpec, this.ivSpec);
         return cipher;
      } catch (Exception e) {
         throw new SecurityException(strings[2] + e.getMessage());
      }
   }

   private Cipher createDecryptCipher() throws SecurityException {
      try {
         Cipher cipher = Cipher.getInstance(strings[3]);
         // Mode 2 is Cipher.DECRYPT_MODE, with the same transformation, key and IV as encryption.
         cipher.init(2, this.keySpec, this.ivSpec);
         return cipher;
      } catch (Exception e) {
         throw new SecurityException(strings[2] + e.getMessage());
      }
   }
}
