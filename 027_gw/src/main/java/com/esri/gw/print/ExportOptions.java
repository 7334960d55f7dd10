package com.esri.gw.print;

import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONObject;

/**
 * A utility class containing the export options used to print a web map.
 */
public class ExportOptions {
    int dpi;
    int width;
    int height;

    /**
     * Returns width.
     * @return width
     */
    public int getWidth() {return width;}
    /**
     * Returns height.
     * @return height
     */
    public int getHeight() {return height;}

    /**
     * Constructs/creates export options with properties specified in the
     * JSONObject.
     * @param exportOptions JSON object of export options
     * @throws JSONException thrown if the JSON object is null
     */
    public ExportOptions(JSONObject exportOptions) throws JSONException {
        // Set defaults
        dpi = 90;
        width = 100;
        height = 100;

        if (exportOptions != null) {
            JSONObject eo;  // Ignore an exception.
            try {
                eo = new JSONObject(exportOptions.getString(keys[0]));
            } catch (JSONException e) {
                return;
            }

            try {dpi = eo.getInt(keys[2]);} catch (JSONException e) { }

            try {
                String[] s = eo.getString(keys[1]).split("");
                if (s.length == 2) {
                    width = new Integer(s[0].substring(1));
                    height = new Integer(s[1].substring(0, s[1].length() - 1));
                }
            }
            catch (Exception e) {
                // Ignore a missing or malformed size.
            }
        }
        else {
            throw new JSONException(keys[3]);
        }
    }

    private static final String[] keys;

    static {
        String[] encoded = {"", "", "", ""};
        keys = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            keys[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR obfuscation applied to the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 81;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 13;
                    break;
                default:
                    mask = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
