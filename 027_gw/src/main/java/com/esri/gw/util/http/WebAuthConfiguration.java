/*
 * Holds web authentication settings (scheme, user name, password, domain, and certificate bytes,
 * file name and password) and turns part of them into one encrypted string and back. encrypt packs
 * the user name, password, domain and certificate password, in that order, into a JSON array and
 * passes its text to a GWCryptographer; decrypt reverses those steps and reads the same four
 * positions into a new instance. The scheme, certificate data and certificate file name are not in
 * the encrypted string, so after a round trip they stay null. Both directions wrap any failure in
 * a GWException whose message comes from a static table filled when the class loads.
 */
package com.esri.gw.util.http;

import com.esri.gw.GWException;
import com.esri.gw.security.GWCryptographer;
import com.esri.gw.util.json.JSONArray;

public class WebAuthConfiguration
{
    public static int authFlag;
    private WebAuthSchemeType webAuthScheme;
    private String webauthUsername;
    private String webauthPassword;
    private String webauthDomain;
    private byte[] webauthCertificateData;
    private String webauthCertificateFilename;
    private String webauthCertPassword;
    
    /**
     * @return the webAuthScheme
     */
    public WebAuthSchemeType getWebAuthScheme() {
        return webAuthScheme;
    }

    /**
     * @param webAuthScheme the webAuthScheme to set
     */
    public void setWebAuthScheme(WebAuthSchemeType webAuthScheme) {
        this.webAuthScheme = webAuthScheme;
    }

    /**
     * @return the webauthUsername
     */
    public String getWebauthUsername() {
        return webauthUsername;
    }

    /**
     * @param webauthUsername the webauthUsername to set
     */
    public void setWebauthUsername(String webauthUsername) {
        this.webauthUsername = webauthUsername;
    }

    /**
     * @return the webauthPassword
     */
    public String getWebauthPassword() {
        return webauthPassword;
    }

    /**
     * @param webauthPassword the webauthPassword to set
     */
    public void setWebauthPassword(String webauthPassword) {
        this.webauthPassword = webauthPassword;
    }

    /**
     * @return the webauthDomain
     */
    public String getWebauthDomain() {
        return webauthDomain;
    }

    /**
     * @param webauthDomain the webauthDomain to set
     */
    public void setWebauthDomain(String webauthDomain) {
        this.webauthDomain = webauthDomain;
    }

    /**
     * @return the webauthCertificateData
     */
    public byte[] getWebauthCertificateData() {
        return webauthCertificateData;
    }

    /**
     * @param webauthCertificateData the webauthCertificateData to set
     */
    public void setWebauthCertificateData(byte[] webauthCertificateData) {
        this.webauthCertificateData = webauthCertificateData;
    }

    /**
     * @return the webauthCertificateFilename
     */
    public String getWebauthCertificateFilename() {
        return webauthCertificateFilename;
    }

    /**
     * @param webauthCertificateFilename the webauthCertificateFilename to set
     */
    public void setWebauthCertificateFilename(String webauthCertificateFilename) {
        this.webauthCertificateFilename = webauthCertificateFilename;
    }

    /**
     * @return the webauthCertPassword
     */
    public String getWebauthCertPassword() {
        return webauthCertPassword;
    }

    /**
     * @param webauthCertPassword the webauthCertPassword to set
     */
    public void setWebauthCertPassword(String webauthCertPassword) {
        this.webauthCertPassword = webauthCertPassword;
    }
    
    /**
     * The order of the puts fixes array positions 0 to 3, which decrypt reads back by index, so
     * reordering here without changing decrypt would swap fields on reading.
     */
    public String encrypt(GWCryptographer crypto)
    {
        JSONArray jarr = new JSONArray();
        jarr.put(webauthUsername);
        jarr.put(webauthPassword);
        jarr.put(webauthDomain);
        jarr.put(webauthCertPassword);
        String text = jarr.toString();
        try
        {
            // Any exception from the cryptographer, checked or unchecked, is rethrown as a
            // GWException carrying errorMessages[1] and the original as its cause.
            return crypto.encrypt(text);
        }
        catch (Exception ex)
        {
            throw new GWException(errorMessages[1], ex);
        }
    }
    
    /**
     * Builds a fresh configuration instead of updating an existing one; only the four encrypted
     * fields are set, and the rest keep their default null.
     */
    public static WebAuthConfiguration decrypt(String webauthCredentials, GWCryptographer crypto)
    {
        try
        {
            String text = crypto.decrypt(webauthCredentials);
            JSONArray jarr = new JSONArray(text);
            WebAuthConfiguration config = new WebAuthConfiguration();
            // Indexes 0 to 3 must match the put order in encrypt: user name, password, domain,
            // certificate password.
            config.setWebauthUsername(jarr.getString(0));
            config.setWebauthPassword(jarr.getString(1));
            config.setWebauthDomain(jarr.getString(2));
            config.setWebauthCertPassword(jarr.getString(3));
            return config;
        }
        catch (Exception ex)
        {
            // A decryption error, a JSON parse error and a missing index all surface as the same
            // GWException with errorMessages[0], and the cause tells them apart.
            throw new GWException(errorMessages[0], ex);
        }
    }

    public static int sharedFlag;
    /**
     * Index 0 is the message for decrypt failures and index 1 for encrypt failures.
     */
    private static final String[] errorMessages;

    /**
     * Runs once at class initialization, before any static method of the class can run, so both
     * messages exist before encrypt or decrypt can fail.
     */
    static
    {
        String[] errs = new String[2];
        errs[0] = decode("");
        errs[1] = decode("");
        errorMessages = errs;
    }

    /**
     * Unmasks a string constant by XOR-ing each character with a repeating five-value key.
     */
    private static String decode(String masked)
    {
        // The key depends only on position: for example, the character at index 7 has i % 5 = 2
        // and is XOR-ed with 81. Applying decode twice returns the input, because XOR with the
        // same key cancels out.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the JVM's canonical instance for equal text.
        return new String(chars).intern();
    }
    
}
