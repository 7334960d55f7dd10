/*
 * Holds connection settings for a lock manager as JSON properties: a username, a password stored
 * only in encrypted form, and a list of machine names in a JSON array. The constructor seeds the
 * username and password from the class constants. The property names come from the keys table
 * built at class load.
 */
package com.esri.arcgis.discovery.lock;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.security.Cryptographer;
import com.esri.arcgis.discovery.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

public class LockManagerConnectionInfo extends JSONObject {

    public static final String username = "";
    public static final String password = "";
    public static final String machines = "";
    /**
     * Each instance keeps its own Cryptographer, which putPassword uses to encrypt and getPassword
     * uses to decrypt.
     */
    private Cryptographer cryptographer = new Cryptographer();

    public LockManagerConnectionInfo() throws Exception {
        super();

        boolean enabled = Lock.enabled;

        putUsername(username);
        putPassword(password);

        if (JSONObject.counter != 0) {
            Lock.enabled = !enabled;
        }
    }

    public void putUsername(String inUsername) {
        put(keys[0], inUsername);
    }

    public String getUsername() {
        return JSONUtil.getStringProperty(this, keys[3]);
    }

    /**
     * Only the cipher text is stored; getEncryptedPassword returns it unchanged.
     */
    public void putPassword(String inPassword) throws Exception {
        put(keys[4], cryptographer.encrypt(inPassword));
    }

    /**
     * Decrypts the value that getEncryptedPassword reads, using the same Cryptographer that
     * encrypted it.
     */
    public String getPassword() throws Exception {
        return cryptographer.decrypt(getEncryptedPassword());
    }

    public String getEncryptedPassword() throws Exception {
        return JSONUtil.getStringProperty(this, keys[8]);
    }

    /**
     * When the property is present and Lock.enabled is false, the machine is appended to the
     * existing array. Otherwise a new array holding only this machine is stored.
     */
    public void addMachine(String inMachine) {
        boolean enabled = Lock.enabled;

        JSONArray array = null;

        if (has(keys[6])) {
            array = getJSONArray(keys[5]);
            if (!enabled) {
                array.put(inMachine);
                return;
            } else {
                int x = JSONObject.counter;
                x++;
                JSONObject.counter = x;
            }
        }

        array = new JSONArray();
        put(keys[7], array);
        array.put(inMachine);
    }

    /**
     * Builds a new list, so changing it does not touch the stored array. An absent property gives
     * an empty list, and when Lock.enabled is set only the first machine is copied.
     */
    public List<String> getMachines() {
        boolean enabled = Lock.enabled;

        List<String> list = new ArrayList<>();

        if (has(keys[2])) {
            JSONArray machines = getJSONArray(keys[1]);
            if (machines != null) {
                for (int i = 0, length = machines.length(); i < length; i++) {
                    list.add(machines.getString(i));

                    if (enabled) {
                        break;
                    }
                }
            }
        }

        return list;
    }

    private static final String keys[];

    static {
        keys = new String[] {
                decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""),
                decode(""), decode(""), decode("")
        };
    }

    // Decodes an obfuscated string constant by XOR with a five-value repeating key.
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index modulo five, so index 5 uses the
        // same key as index 0.
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

}
