package com.esri.gw.print;

import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONObject;

/**
 * A utility class representing the structured parameters of the ExportWebMap() function.
 * It holds the map options, operational layers, base map, export options and
 * layout options parsed from one JSON object.
 */
public class ExportWebMap {
    private MapOptions mapOptions = null;
    private OperationalLayers operationalLayers = null;
    private BaseMap baseMap = null;
    private ExportOptions exportOptions = null;
    private LayoutOptions layoutOptions = null;

    /**
     * Returns map options.
     * @return map options
     */
    public MapOptions getMapOptions() {return mapOptions;}

    /**
     * Returns operational layers.
     * @return operational layers
     */
    public OperationalLayers getOperationalLayers() {return operationalLayers;}

    /**
     * Returns base map.
     * @return base map
     */
    public BaseMap getBaseMap() {return baseMap;}

    /**
     * Returns export options.
     * @return export options
     */
    public ExportOptions getExportOptions() {return exportOptions;}
    /**
     * Returns layout options.
     * @return layout options
     */
    public LayoutOptions getLayoutOptions() {return layoutOptions;}

    /**
     * Constructor; creates a web map with the the options specified in the
     * JSONObject. If a property is missing from the JSONObject then set it
     * to its default value. Throws an exception if the JSONObject is invalid.
     * @param exportWebMap JSON object of the web map
     */
    public ExportWebMap(JSONObject exportWebMap) {
        try {
            mapOptions = new MapOptions(exportWebMap);
            operationalLayers = new OperationalLayers(exportWebMap);
            baseMap = new BaseMap(exportWebMap);
            exportOptions = new ExportOptions(exportWebMap);
            layoutOptions = new LayoutOptions(exportWebMap);
        } catch (JSONException e) {
            throw new JSONException(errorPrefix + e);
        }
    }

    private static final String errorPrefix = decode("");

    // Reverses the XOR obfuscation applied to the string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 68;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
