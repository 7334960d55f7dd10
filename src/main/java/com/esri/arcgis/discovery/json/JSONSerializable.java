package com.esri.arcgis.discovery.json;

/**
 * An object that can describe itself as a {@link JSONObject}.
 */
public interface JSONSerializable {
    JSONObject toJSON() throws JSONException;
}
