/*
 * Immutable value holding a machine's name, administration URL and role, all fixed at construction
 * and only read afterwards.
 */
package com.esri.arcgis.portal.admin.core.site.migration;

/**
 * A machine of the site to upgrade, with its role in the site.
 */
public class MigrationMachine {

    public enum MachineRole {
        PRIMARY, STANDBY, STANDALONE;

        /**
         * Returns the constant's own name, such as PRIMARY, exactly as name() does.
         */
        public String getName() {
            return name();
        }
    }

    private final String machineName;
    private final String adminURL;
    private final MachineRole role;

    public MigrationMachine(String machineName, String adminURL, MachineRole role) {
        this.machineName = machineName;
        this.adminURL = adminURL;
        this.role = role;
    }

    public String getMachineName() {
        return machineName;
    }

    public String getAdminURL() {
        return adminURL;
    }

    public MachineRole getRole() {
        return role;
    }
}
