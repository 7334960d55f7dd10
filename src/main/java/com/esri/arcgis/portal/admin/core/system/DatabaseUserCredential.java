/*
 * Holds one database account's kind, user name and password, and converts it to and from JSON
 * under the keys userType, username and password.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * A database account the site keeps: its kind, user name and password.
 */
public class DatabaseUserCredential implements JSONSerializable {

    public enum UserType {
        ADMIN, REPLICATION
    }

    private UserType userType;
    private String username;
    private String password;

    public UserType getUserType() { return userType; }
    public void setUserType(UserType userType) { this.userType = userType; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }

    public static DatabaseUserCredential fromJSON(JSONObject json) {
        DatabaseUserCredential c = new DatabaseUserCredential();
        // userType is required and must match a constant name exactly, so "ADMIN" works while
        // "admin" makes valueOf throw IllegalArgumentException.
        c.userType = UserType.valueOf(json.getString("userType"));
        // User name and password are optional and stay null when absent.
        c.username = json.optString("username", null);
        c.password = json.optString("password", null);
        return c;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        // A null type is written as null instead of failing on name().
        json.put("userType", userType == null ? null : userType.name());
        json.put("username", username);
        json.put("password", password);
        return json;
    }
}
