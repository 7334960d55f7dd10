package com.esri.arcgis.discovery.admin.security;

/** A role (group) as an identity store describes it. */
public class Role {
    private final String rolename;
    private final String description;

    public Role(String rolename, String description) {
        this.rolename = rolename;
        this.description = description;
    }

    public String getRolename() {
        return rolename;
    }

    public String getDescription() {
        return description;
    }
}
