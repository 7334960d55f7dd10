/*
 * A site machine's name, admin URL and role, turned to and from JSON under the keys machineName,
 * adminURL and role. Only the role can change after creation.
 */
package com.esri.arcgis.portal.admin.rest.machines;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * A machine of the portal site, with its role (standalone, primary or standby).
 */
public class PortalMachine implements JSONSerializable {
    private final String machineName;
    private final String adminURL;
    private String role;

    public PortalMachine(String machineName, String adminURL, String role) {
        this.machineName = machineName;
        this.adminURL = adminURL;
        this.role = role;
    }

    public static PortalMachine fromJSONString(String json) {
        JSONObject jo = new JSONObject(json);
        // Any key that is absent from the JSON becomes null rather than an error.
        return new PortalMachine(jo.optString("machineName", null), jo.optString("adminURL", null), jo.optString("role", null));
    }

    public String getMachineName() { return machineName; }
    public String getAdminURL() { return adminURL; }
    public String getRole() { return role; }
    /**
     * The role is the only mutable field, so a machine can be switched to another role without
     * being rebuilt.
     */
    public void setRole(String role) { this.role = role; }

    @Override
    public JSONObject toJSON() {
        JSONObject jo = new JSONObject();
        jo.put("machineName", machineName);
        jo.put("adminURL", adminURL);
        jo.put("role", role);
        return jo;
    }
}
