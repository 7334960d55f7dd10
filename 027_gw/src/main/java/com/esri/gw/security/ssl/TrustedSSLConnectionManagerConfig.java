/*
 * Holds the default keystore password for trusted SSL connections, decrypting the configured value
 * once in the constructor with Cryptographer. If the input is empty or decryption throws, the
 * field stays null and a failure is logged as a warning, so both getters then report no password.
 */
package com.esri.gw.security.ssl;

import com.esri.gw.db.Cryptographer;
import com.esri.gw.util.GWUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TrustedSSLConnectionManagerConfig {

    protected String defaultKeystorePassword;

    private static final String WARNING_TEXT = decode("");

    private static final Log log = LogFactory.getLog(TrustedSSLConnectionManagerConfig.class);

    public static boolean enabled = false;

    /**
     * Strings are kept XOR-masked and unmasked when the class is loaded.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        // Each character is XORed with a key picked by its position modulo 5, so the five keys
        // repeat in a cycle; running the same pass over the result restores the input.
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    public TrustedSSLConnectionManagerConfig(String defaultKeystorePassword) {
        if(GWUtil.isEmpty(defaultKeystorePassword) == false) {
            // Any exception from decrypt is caught, so a bad stored password leaves the object
            // usable with a null password instead of failing construction.
            try {
                this.defaultKeystorePassword = (new Cryptographer()).decrypt(defaultKeystorePassword);
            } catch (Exception decryptFailed) {
                log.warn(WARNING_TEXT, decryptFailed);
            }
        }
    }

    public String getDefaultKeystorePassword() {
        return this.defaultKeystorePassword;
    }

    public char[] getDefaultKeystorePasswordAsCharArray() {
        // Null or empty gives null rather than an empty array, and each call builds a new array
        // from the string.
        return GWUtil.isEmpty(this.defaultKeystorePassword) ? null : this.defaultKeystorePassword.toCharArray();
    }
}
