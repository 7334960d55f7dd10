package com.esri.gw.util.json;

/**
 * Reads JSON text into the sharing API's {@link JSONObject} and {@link JSONArray}; the reading
 * itself is com.esri.arcgis.discovery.json's.
 */
public class JSONTokener extends com.esri.arcgis.discovery.json.JSONTokener {

    public JSONTokener(String source) {
        super(source);
    }

    @Override
    protected JSONObject newObject() {
        return new JSONObject(this);
    }

    @Override
    protected JSONArray newArray() {
        return new JSONArray(this);
    }
}
