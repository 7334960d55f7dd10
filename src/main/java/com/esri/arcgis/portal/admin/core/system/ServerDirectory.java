/*
 * Describes one named directory with its path, type and optional description, and converts it to
 * and from JSON. In JSON the path travels under the key physicalPath.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * A directory the portal keeps its data in, under a name.
 */
public class ServerDirectory implements JSONSerializable {
    private String name;
    private String directoryPath;
    private ServerDirectoryType directoryType;
    private String description;

    public ServerDirectory(String name, String directoryPath, ServerDirectoryType directoryType) {
        this.name = name;
        this.directoryPath = directoryPath;
        this.directoryType = directoryType;
    }

    public static ServerDirectory fromJSONString(String json) {
        JSONObject jo = new JSONObject(json);
        // directoryType goes to valueOf, so it must be spelled as a ServerDirectoryType constant,
        // e.g. "INDEX", or IllegalArgumentException is thrown; a missing name or physicalPath
        // becomes null.
        ServerDirectory sd = new ServerDirectory(jo.optString("name", null), jo.optString("physicalPath", null),
                ServerDirectoryType.valueOf(jo.getString("directoryType")));
        sd.setDescription(jo.optString("description", null));
        return sd;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        jo.put("name", name);
        jo.put("physicalPath", directoryPath);
        // Guards against a null type, which would otherwise fail on name().
        jo.put("directoryType", directoryType == null ? null : directoryType.name());
        // A null description is written as empty text, so a round trip through JSON turns null
        // into an empty description.
        jo.put("description", description == null ? "" : description);
        return jo;
    }

    public String getName() { return name; }
    public String getDirectoryPath() { return directoryPath; }
    public void setDirectoryPath(String directoryPath) { this.directoryPath = directoryPath; }
    public ServerDirectoryType getDirectoryType() { return directoryType; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
