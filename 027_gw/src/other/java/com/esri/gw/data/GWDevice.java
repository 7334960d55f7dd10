package com.esri.gw.data;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>
 * Mobile device registered for receiving push notifications.</p>
 *
 *
 */
public class GWDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceId;
    private String clientId;
    private String apnsProdToken;
    private String apnsSandboxToken;
    private String gcmRegistrationId;
    private Date registered;
    private Date lastAccessed;
    private String username; // optional

    // JSON keys, kept encoded and decoded once when the class loads
    private static final String[] JSON_KEYS;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        JSON_KEYS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            JSON_KEYS[index] = decode(encoded[index]);
        }
    }

    // each char is XORed with a key that rotates over five values
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        return new String(chars).intern();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put(JSON_KEYS[1], JSONUtil.jsonNullIfNull(deviceId));
        json.put(JSON_KEYS[3], JSONUtil.jsonNullIfNull(clientId));
        if (!GWUtil.isEmpty(username)) {
            json.put(JSON_KEYS[4], JSONUtil.jsonNullIfNull(username));
        }
        json.put(JSON_KEYS[7], JSONUtil.jsonNullIfNull(apnsProdToken));
        json.put(JSON_KEYS[6], JSONUtil.jsonNullIfNull(apnsSandboxToken));
        json.put(JSON_KEYS[2], JSONUtil.jsonNullIfNull(gcmRegistrationId));
        json.put(JSON_KEYS[5], GWUtil.datemillis(registered));
        json.put(JSON_KEYS[8], GWUtil.datemillis(lastAccessed));
        if (!GWUtil.isEmpty(username)) {
            json.put(JSON_KEYS[0], JSONUtil.jsonNullIfNull(username));
        }

        return json;
    }

    /**
     * @return the device id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @param deviceId the device id to set
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return the client id
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * @param clientId the client id to set
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * @return the APNs production token
     */
    public String getApnsProdToken() {
        return apnsProdToken;
    }

    /**
     * @param apnsProdToken the APNs production token to set
     */
    public void setApnsProdToken(String apnsProdToken) {
        this.apnsProdToken = apnsProdToken;
    }

    /**
     * @return the APNs sandbox token
     */
    public String getApnsSandboxToken() {
        return apnsSandboxToken;
    }

    /**
     * @param apnsSandboxToken the APNs sandbox token to set
     */
    public void setApnsSandboxToken(String apnsSandboxToken) {
        this.apnsSandboxToken = apnsSandboxToken;
    }

    /**
     * @return the GCM registration id
     */
    public String getGcmRegistrationId() {
        return gcmRegistrationId;
    }

    /**
     * @param gcmRegistrationId the GCM registration id to set
     */
    public void setGcmRegistrationId(String gcmRegistrationId) {
        this.gcmRegistrationId = gcmRegistrationId;
    }

    public Date getRegistered() {
        return registered;
    }

    public void setRegistered(Date registered) {
        this.registered = registered;
    }

    public Date getLastAccessed() {
        return lastAccessed;
    }

    public void setLastAccessed(Date lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        return this.toJson().toString();
    }
}
