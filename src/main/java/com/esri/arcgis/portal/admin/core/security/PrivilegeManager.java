/*
 * Holds a set of administrative category strings and answers category checks against it. The
 * no-argument constructor grants only the full-admin category, and the array constructor copies
 * each string it is given. Every check passes when the set holds the full-admin value; otherwise
 * it passes only when the set holds the category asked about. The enum maps each category to the
 * string form kept in the set.
 */
package com.esri.arcgis.portal.admin.core.security;

import com.esri.arcgis.discovery.json.JSONArray;

import java.util.HashSet;
import java.util.Set;

/**
 * Answers which administrative categories a caller holds. The no-argument form stands for the
 * caller of the administration API, which reaches it only through the admin filter: a full
 * administrator.
 */
public class PrivilegeManager {

    /**
     * The administrative categories a role's privileges map to.
     */
    public enum AdminCategoryType {
        PORTAL_FULL_ADMIN("portal_full_admin"),
        SERVER_FULL_ADMIN("server_full_admin"),
        PORTAL_LOGIN_ADMIN("portal_login_admin"),
        SERVER_LOGIN_ADMIN("server_login_admin"),
        PORTAL_ENTERPRISE_GROUPS_ADMIN("portal_enterprise_groups_admin"),
        PORTAL_LICENSE_ADMIN("portal_license_admin"),
        PORTAL_MANAGE_SERVERS_ADMIN("portal_manage_servers_admin"),
        SERVER_MANAGE_SERVERS_ADMIN("server_manage_servers_admin"),
        PORTAL_SECURITY_ADMIN("portal_security_admin"),
        SERVER_SECURITY_ADMIN("server_security_admin"),
        PORTAL_WEB_SITE_ADMIN("portal_web_site_admin"),
        PORTAL_MEMEBERS_ADMIN("portal_members_admin"),
        SERVER_SERVICES_ADMIN("server_services_admin"),
        SERVER_PUBLISH_ADMIN("server_publish_admin");

        private final String value;

        AdminCategoryType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Keeps the category strings, not enum constants, so a string from the array outside the enum
     * is stored but matches no check.
     */
    private final Set<String> categories = new HashSet<String>();

    public PrivilegeManager() {
        categories.add(AdminCategoryType.PORTAL_FULL_ADMIN.getValue());
    }

    public PrivilegeManager(JSONArray adminCategories) {
        // A null array leaves the set empty, so every check answers false; repeated strings
        // collapse into one entry.
        if (adminCategories != null) {
            for (int i = 0; i < adminCategories.length(); i++) {
                categories.add(adminCategories.getString(i));
            }
        }
    }

    private boolean has(AdminCategoryType type) {
        // Full admin implies every category: with only portal_full_admin in the set,
        // isLicensesAdmin and isMembersAdmin are both true.
        return categories.contains(AdminCategoryType.PORTAL_FULL_ADMIN.getValue()) || categories.contains(type.getValue());
    }

    public boolean isSecurityAdmin() {
        return has(AdminCategoryType.PORTAL_SECURITY_ADMIN);
    }

    public boolean isLicensesAdmin() {
        return has(AdminCategoryType.PORTAL_LICENSE_ADMIN);
    }

    public boolean isMembersAdmin() {
        return has(AdminCategoryType.PORTAL_MEMEBERS_ADMIN);
    }
}
