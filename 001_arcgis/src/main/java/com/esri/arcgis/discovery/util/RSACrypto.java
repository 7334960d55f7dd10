/*
 * Wraps RSA in two roles, chosen by the constructor. The seeded constructor generates a key pair,
 * keeps it for decrypt, and exposes the public exponent and modulus as hex strings. The two-string
 * constructor rebuilds a public key from those hex values and prepares a cipher for encrypt.
 * Output of getPublicE and getModulus therefore feeds the second form, and that form's hex output
 * goes back to decrypt on the key-holding instance. Custom serialization carries the key fields
 * but not the cipher, so a deserialized instance leaves cipher null and is usable only for
 * decrypt.
 */
package com.esri.arcgis.discovery.util;

import com.esri.arcgis.discovery.CommonLogCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSACrypto implements Serializable
{
    KeyPair keyPair           = null;

    PrivateKey pk             = null;

    RSAPublicKey rsaKey       = null;

    String publicExponentHex  = null;

    String modulusHex         = null;

    private static final int keySize = 2048;

    private static final long serialVersionUID = 0;

    Cipher cipher = null;

    public static final String RSA = "rsa";

    public static final String PUBLIC_KEY = "";

    public static final String MODULUS = "";

    public RSACrypto(long seed) throws NoSuchAlgorithmException
    {
        initKeys(seed);
    }

    /**
     * Both strings are parsed in base 16, so an exponent string 10001 becomes 65537. keyPair stays
     * null here, so calling decrypt on this instance throws the DECRYPT_FAIL exception.
     */
    public RSACrypto(String publicKey, String modulus) throws Exception
    {
        KeyFactory kf = KeyFactory.getInstance(decodedStrings[0]);
        RSAPublicKeySpec rsaPubKeySpec = new RSAPublicKeySpec(new BigInteger(
                modulus, 16), new BigInteger(publicKey, 16));
        PublicKey key = kf.generatePublic(rsaPubKeySpec);

        cipher = Cipher
                .getInstance(decodedStrings[1]);

        // Setup instance of the Cipher to use the key
        cipher.init(Cipher.ENCRYPT_MODE, key);
    }

    private void initKeys(long seed) throws NoSuchAlgorithmException
    {
        // Keys are generated only while a hex field is unset. On the constructor path both are
        // null, so one pair is created per instance.
        if ((publicExponentHex == null) || (modulusHex == null))
        {
            KeyPairGenerator keyGen = KeyPairGenerator
                .getInstance(decodedStrings[9]);
            SecureRandom random = SecureRandom
                .getInstance(decodedStrings[8]);
            // let the generator seed itself first so that the given seed
            // only supplements its internal state
            random.nextBytes(new byte[1]);
            random.setSeed(seed);
            // keySize fixes the modulus at 2048 bits, so each encrypted block is 256 bytes.
            keyGen.initialize(keySize, random);
            keyPair = keyGen.generateKeyPair();
            rsaKey = (RSAPublicKey)keyPair.getPublic();
            publicExponentHex = rsaKey.getPublicExponent().toString(16);
            modulusHex = rsaKey.getModulus().toString(16);
            pk = keyPair.getPrivate();
        }
    }

    /**
     * Writes the five key fields in a fixed order that readObject must mirror exactly.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeObject(keyPair);
        out.writeObject(pk);
        out.writeObject(rsaKey);
        out.writeObject(publicExponentHex);
        out.writeObject(modulusHex);
    }

    private void readObject(ObjectInputStream oi) throws IOException,
            ClassNotFoundException
    {
        // Reads in the same order as writeObject. The cast of pk fails with ClassCastException if
        // the stored private key is not an RSAPrivateKey.
        keyPair = (KeyPair) oi.readObject();
        pk = (RSAPrivateKey) oi.readObject();
        rsaKey = (RSAPublicKey) oi.readObject();
        publicExponentHex = (String) oi.readObject();
        modulusHex = (String) oi.readObject();

    }

    /**
     * Takes the space-separated hex blocks from encrypt and decrypts each with the private key. It
     * concatenates the plaintext bytes and decodes them once into a string. Null input returns
     * null, and any failure is rethrown with the DECRYPT_FAIL message.
     */
    public String decrypt(String encrypt) throws Exception
    {
        String retVal = null;
        if (encrypt != null)
        {
            try
            {
                pk = keyPair.getPrivate();
                Cipher ciph = Cipher
                    .getInstance(decodedStrings[5]);
                ciph.init(Cipher.DECRYPT_MODE, pk);
                // convert hex to bytes
                String[] encStrArray = encrypt.split(" ");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                for (int i = 0; i < encStrArray.length; i++)
                {
                    byte[] strBytes = new BigInteger(encStrArray[i], 16)
                        .toByteArray();
                    byte[] byteArray = null;

                    // BigInteger.toByteArray adds a leading zero sign byte when the top bit is
                    // set, giving 257 bytes for a 256-byte block. Stripping that byte restores the
                    // ciphertext length the cipher expects.
                    if (strBytes[0] == 0 && strBytes.length > 1)
                    {// if first byte is 0 and length > 1, then remove first
                     // byte
                        byteArray = new byte[strBytes.length - 1];
                        System.arraycopy(strBytes, 1, byteArray, 0,
                            byteArray.length);

                        byteArray = ciph.doFinal(byteArray);
                    }
                    else
                    {
                        byteArray = ciph.doFinal(strBytes);
                    }
                    // Write the bytes of the input array "byteArray" to the
                    // output stream
                    baos.write(byteArray);
                }

                byte[] finalBytes = baos.toByteArray();

                retVal = new String(finalBytes, decodedStrings[4]);
                baos.close();
                baos = null;
            }

            catch (Exception e)
            {
                throw new Exception(
                        CommonLogCode.DECRYPT_FAIL.params(e.getMessage()).message());
            }

        }
        return retVal;
    }

    /**
     * Cuts the string into chunkSize-character pieces, with the last piece holding the remainder.
     * For 120 characters and size 53, numChunks is ceil(120/53) = 3, and the pieces are 53, 53 and
     * 14 characters long. An empty string yields an empty array.
     */
    public static String[] getChunks(String encrypt, int chunkSize)
    {
        int numChunks = (int) Math.ceil(((double) encrypt.length())
            / (double) chunkSize);
        String[] chunks = new String[numChunks];
        int position = 0;
        int count = 0;
        while (position < encrypt.length())
        {
            if (encrypt.length() - position < chunkSize)
            {
                chunks[count++] = encrypt.substring(position);
            }
            else
            {
                chunks[count++] = encrypt.substring(position, position
                    + chunkSize);
            }
            position += chunkSize;
        }
        return chunks;
    }

    public String encrypt(String encryptStr) throws Exception
    {
        String encStr = null;
        try
        {
            // Input over 53 characters is encrypted chunk by chunk, each chunk becoming its own
            // hex block followed by a space. Shorter input gives a single block with no trailing
            // space.
            if (encryptStr.length() > 53)
            {
                String[] byteArrays = getChunks(encryptStr, 53);
                encStr = "";
                for (int i = 0; i < byteArrays.length; i++)
                {
                    byte[] byteArray = cipher.doFinal(byteArrays[i]
                            .getBytes(decodedStrings[7]));
                    String tempStr = hexConvert(byteArray, byteArray.length);
                    encStr += tempStr + " ";
                }
            }
            else
            {
                byte[] byteArray = cipher.doFinal(encryptStr.getBytes(decodedStrings[6]));
                encStr = hexConvert(byteArray, byteArray.length);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a null argument or a cipher left unset, returns null instead
            // of throwing.
            return null;
        }
        return encStr;
    }

    public String getPublicE()
    {
        return publicExponentHex;
    }

    public String getPrivateKey()
    {
        return publicExponentHex;
    }

    public String getModulus()
    {
        return modulusHex;
    }

    /**
     * Emits two characters per byte, high nibble then low nibble, each used as an index from 0 to
     * 15 into a lookup string. Masking with 0xf0 and 0x0f keeps negative bytes in range; for
     * example, byte -1 gives indexes 15 and 15. Only the first size bytes are converted.
     */
    public static String hexConvert(byte[] bytes, int size)
    {
        if (bytes == null)
            return null;
        StringBuffer result = new StringBuffer(2 * size);

        for (int i = 0; i < size; i++)
        {
            result.append(decodedStrings[2].charAt((bytes[i] & 0xf0) >> 4)).append(
                decodedStrings[3].charAt(bytes[i] & 0x0f));
        }

        return result.toString();
    }

    public static String hexConvert(byte[] hexString)
    {
        return hexConvert(hexString, hexString.length);
    }

    public static void main(String[] args)
    {
    }

    private static final String unusedText = decode("");

    private static final String[] decodedStrings = new String[] {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("") };

    /**
     * Strings are stored XOR-masked and unmasked when the class loads.
     */
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key cycles through five values by position, so character 7 uses the case-2 key.
            // XOR is its own inverse, so the same routine both masks and unmasks.
            switch (i % 5)
            {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
