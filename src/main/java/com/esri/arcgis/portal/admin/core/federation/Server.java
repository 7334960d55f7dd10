/*
 * Holds one federated server: its id and URLs are fixed at creation, while its role, function list
 * and hosted flag can change. fromJSON and toJSON map it to the same keys, and
 * getServerFunctionsAsSet splits the comma-separated function text into a set.
 */
package com.esri.arcgis.portal.admin.core.federation;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A GIS server federated with the portal: its id, URLs, role and functions.
 */
public class Server implements JSONSerializable {
    private final String id;
    private final String url;
    private final String adminUrl;
    private String serverRole;
    private String serverFunction;
    private boolean hosted;

    public Server(String id, String url, String adminUrl, String serverRole, String serverFunction, boolean hosted) {
        this.id = id;
        this.url = url;
        this.adminUrl = adminUrl;
        this.serverRole = serverRole;
        this.serverFunction = serverFunction;
        this.hosted = hosted;
    }

    /**
     * Only id is required, and getString throws if it is missing; a missing serverFunction becomes
     * empty text and a missing isHosted becomes false.
     */
    public static Server fromJSON(JSONObject jo) {
        return new Server(jo.getString("id"), jo.optString("url", null), jo.optString("adminUrl", null),
                jo.optString("serverRole", null), jo.optString("serverFunction", ""), jo.optBoolean("isHosted", false));
    }

    /** The functions in a comma-separated server function text. */
    public static Set<String> getServerFunctionsAsSet(String serverFunction) {
        // LinkedHashSet keeps first-seen order and drops repeats: " a, b,,a" gives [a, b].
        Set<String> functions = new LinkedHashSet<String>();
        // Null input yields an empty set rather than an exception.
        if (serverFunction != null) {
            for (String f : serverFunction.split(",")) {
                if (!f.trim().isEmpty()) {
                    functions.add(f.trim());
                }
            }
        }
        return functions;
    }

    public String getId() { return id; }
    public String getUrl() { return url; }
    public String getAdminUrl() { return adminUrl; }
    public String getServerRole() { return serverRole; }
    public void setServerRole(String serverRole) { this.serverRole = serverRole; }
    public String getServerFunction() { return serverFunction; }
    public void setServerFunction(String serverFunction) { this.serverFunction = serverFunction; }
    public boolean isHosted() { return hosted; }
    public void setHosted(boolean hosted) { this.hosted = hosted; }

    @Override
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        jo.put("id", id);
        jo.put("url", url);
        jo.put("adminUrl", adminUrl);
        jo.put("serverRole", serverRole);
        // A null function is written as empty text, which matches fromJSON's default, so a round
        // trip turns null into "".
        jo.put("serverFunction", serverFunction == null ? "" : serverFunction);
        jo.put("isHosted", hosted);
        return jo;
    }
}
