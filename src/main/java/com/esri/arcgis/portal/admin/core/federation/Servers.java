/*
 * Serializes a list of servers as one JSON object whose single caller-chosen key holds an array of
 * each server's toJSON.
 */
package com.esri.arcgis.portal.admin.core.federation;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

import java.util.List;

/**
 * The federated servers, listed under a key.
 */
public class Servers implements JSONSerializable {
    private final List<Server> servers;
    private final String key;

    public Servers(List<Server> servers, String key) {
        this.servers = servers;
        this.key = key;
    }

    @Override
    public JSONObject toJSON() {
        // The list is read when toJSON runs, so later changes to it appear in the output.
        JSONArray array = new JSONArray();
        for (Server server : servers) {
            array.put(server.toJSON());
        }
        return new JSONObject().put(key, array);
    }
}
