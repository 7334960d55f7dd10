package com.esri.gw.print;

import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A utility class representing a base map used to print a web map.
 */
public class BaseMap {
    String name;
    List<BaseMapLayer> layers;

    /**
     * Returns a list BaseMapLayers, which is empty in the case of no baseMap.
     * @return a list BaseMapLayers
     */
    public List<BaseMapLayer> getBaseMapLayers() {
        return layers;
    }

    /**
     * Constructs basemap with the property values specified in the baseMap
     * JSON object.
     * @param baseMap JSON object of the baseMap
     * @throws JSONException thrown if the JSON object is invalid
     */
    public BaseMap(JSONObject baseMap) throws JSONException {
        layers = new ArrayList<BaseMapLayer>();
        if (baseMap != null) {
            // Ignore a possible baseMap JSON object exception.
            JSONObject bm;
            try {
                bm = new JSONObject(baseMap.getString(keys[3]));
            } catch (JSONException e) {
                return;
            }

            try {
                name = bm.getString(keys[4]);
            } catch(JSONException e) { }
            try {
                JSONArray baseMapLayers;
                baseMapLayers = new JSONArray(bm.getString(keys[2]));

                for (int i = 0; i < baseMapLayers.length(); i++) {
                    // A malformed layer fails the whole base map.
                    JSONObject jso = baseMapLayers.getJSONObject(i);
                    BaseMapLayer baseMapLayer = new BaseMapLayer(jso);
                    layers.add(baseMapLayer);
                }
            } catch (JSONException e) {
                throw new JSONException(keys[1] + e.getMessage());
            }
        }
        else {
            throw new JSONException(keys[0]);
        }
    }

    private static final String[] keys;

    static {
        String[] encoded = {"", "", "", "", ""};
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
                    mask = 93;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 127;
                    break;
                case 3:
                    mask = 114;
                    break;
                default:
                    mask = 69;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
