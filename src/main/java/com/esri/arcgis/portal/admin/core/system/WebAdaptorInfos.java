/*
 * Serializes a list of web adaptors as one JSON object whose only member, named by the given key,
 * is an array of each adaptor's toJSON output in list order. The list is held as passed, so later
 * changes show in the next toJSON.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

import java.util.List;

/**
 * The registered web adaptors, listed under a key.
 */
public class WebAdaptorInfos implements JSONSerializable {
    private final List<WebAdaptor> webAdaptors;
    private final String key;

    public WebAdaptorInfos(List<WebAdaptor> webAdaptors, String key) {
        this.webAdaptors = webAdaptors;
        this.key = key;
    }

    @Override
    public JSONObject toJSON() {
        JSONArray array = new JSONArray();
        for (WebAdaptor adaptor : webAdaptors) {
            array.put(adaptor.toJSON());
        }
        return new JSONObject().put(key, array);
    }
}
