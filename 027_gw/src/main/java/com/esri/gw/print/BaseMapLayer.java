package com.esri.gw.print;

import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONObject;

/**
 * A utility class representing a base map layer used to print a web map.
 */
public class BaseMapLayer {
    String id;
    String url;
    double opacity;
    ServerTypeEnum type;
    String culture;
    String key;
    String credits;
    String layer;
    String style;
    String format;
    String tileMatrixSet;

    /**
     * Returns id.
     * @return id
     */
    public String getId() {return id;}
    /**
     * Returns url.
     * @return url
     */

    public String getUrl() {return url;}
    /**
     * Returns opacity.
     * @return opacity
     */

    public double getOpacity() {return opacity;}
    /**
     * Returns type.
     * @return type
     */

    public ServerTypeEnum getType() {return type;}
    /**
     * Returns culture.
     * @return culture
     */

    public String getCulture() {return culture;}
    /**
     * Returns key.
     * @return key
     */

    public String getKey() {return key;}
    /**
     * Returns credits.
     * @return credits
     */

    public String getCredits() {return credits;}
    /**
     * Returns layer.
     * @return layer
     */

    public String getLayer() {return layer;}
    /**
     * Returns style.
     * @return style
     */

    public String getStyle() {return style;}
    /**
     * Returns format.
     * @return format
     */

    public String getFormat() {return format;}

    /**
     * Returns tileMatrixSet.
     * @return tileMatrixSet
     */
    public String getTileMatrixSet() {return tileMatrixSet;}

    /**
     * Constructs basemap layer with the property values specified in the
     * baseMapLayer JSON object.
     * @param baseMapLayer base map layer JSON object
     * @throws JSONException thrown if the JSON object is invalid
     */
    public BaseMapLayer(JSONObject baseMapLayer) throws JSONException {
        opacity = 1.0;	// default value
        type = ServerTypeEnum.Tiled;	// default

        if (baseMapLayer != null) {
            try {
                id = baseMapLayer.getString(keys[2]);
            } catch (JSONException e) { }

            try {
                url = baseMapLayer.getString(keys[16]);
            } catch (JSONException e) { }
            try {
                opacity = baseMapLayer.getDouble(keys[9]);
            } catch (JSONException e) { }
            try {
                String rawType = baseMapLayer.getString(keys[6]);

                // Essentially a select case.
                if (rawType.equalsIgnoreCase(keys[13])) {
                    type = ServerTypeEnum.BingMapsRoad;
                }
                else if (rawType.equalsIgnoreCase(keys[14])) {
                    type = ServerTypeEnum.BingMapsAerial;
                }
                else if (rawType.equalsIgnoreCase(keys[1])) {
                    type = ServerTypeEnum.BingMapsHybrid;
                }
                else if (rawType.equalsIgnoreCase(keys[10])) {
                    type = ServerTypeEnum.OpenStreetMap;
                }
                else if (rawType.equalsIgnoreCase(keys[15])) {
                    type = ServerTypeEnum.wmts;
                }
                else if (rawType.equalsIgnoreCase(keys[11])) {
                    type = ServerTypeEnum.Tiled;
                }
                else {  // Infer tiled
                    type = ServerTypeEnum.Tiled;
                }
            } catch (JSONException e) { }
            try {
                culture = baseMapLayer.getString(keys[8]);
            } catch (JSONException e) { }
            try {key = baseMapLayer.getString(keys[0]);} catch (JSONException e) { }
            try {credits = baseMapLayer.getString(keys[4]);} catch (JSONException e) { }
            try {layer = baseMapLayer.getString(keys[3]);} catch (JSONException e) { }
            try {style = baseMapLayer.getString(keys[7]);} catch (JSONException e) { }
            try {format = baseMapLayer.getString(keys[5]);} catch (JSONException e) { }
            try {tileMatrixSet = baseMapLayer.getString(keys[12]);} catch (JSONException e) { }
        }
        else {
            throw new JSONException(keys[17]);
        }
    }

    private static final String[] keys;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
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
                    mask = 29;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 102;
                    break;
                case 3:
                    mask = 70;
                    break;
                default:
                    mask = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
