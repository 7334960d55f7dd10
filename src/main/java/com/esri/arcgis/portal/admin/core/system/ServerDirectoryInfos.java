/*
 * Serializes a list of directories as one JSON object whose only member, named by the given key,
 * is an array of each directory's toJSON output in list order. The list is held as passed, so
 * later changes show in the next toJSON.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

import java.util.List;

/**
 * The registered web directorys, listed under a key.
 */
public class ServerDirectoryInfos implements JSONSerializable {
    private final List<ServerDirectory> directories;
    private final String key;

    public ServerDirectoryInfos(List<ServerDirectory> directories, String key) {
        this.directories = directories;
        this.key = key;
    }

    @Override
    public JSONObject toJSON() {
        JSONArray array = new JSONArray();
        for (ServerDirectory directory : directories) {
            array.put(directory.toJSON());
        }
        return new JSONObject().put(key, array);
    }
}
