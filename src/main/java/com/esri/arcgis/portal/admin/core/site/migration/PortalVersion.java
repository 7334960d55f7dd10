/*
 * Represents a release by its dotted name and compares releases number by number rather than as
 * text, so 10.10 counts as newer than 10.9.
 */
package com.esri.arcgis.portal.admin.core.site.migration;

import com.esri.arcgis.discovery.admin.AdminProperties;

/**
 * A release of the portal, named by its dotted number ("10.8.1"), ordered number by number.
 */
public class PortalVersion {
    public static final PortalVersion PORTAL_10_7 = new PortalVersion("10.7");
    public static final PortalVersion PORTAL_10_8 = new PortalVersion("10.8");
    public static final PortalVersion PORTAL_11_4 = new PortalVersion("11.4");

    private final String name;

    public PortalVersion(String name) {
        this.name = name;
    }

    /** The release this portal runs (the administration property CURRENT_VERSION). */
    public static PortalVersion getCurrentVersion() {
        return new PortalVersion(AdminProperties.get(AdminProperties.CURRENT_VERSION));
    }

    public String getName() {
        return name;
    }

    /**
     * True only when this release is strictly older. Missing parts count as zero, so 10.8 against
     * 10.8.1 compares 10 with 10, 8 with 8, then 0 with 1, and returns true. Equal releases such
     * as 10.8 and 10.8.0 return false. A part that is not a whole number makes Integer.parseInt
     * throw NumberFormatException.
     */
    public boolean lessThan(PortalVersion other) {
        String[] mine = name.split("\\.");
        String[] theirs = other.name.split("\\.");
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            int a = i < mine.length ? Integer.parseInt(mine[i]) : 0;
            int b = i < theirs.length ? Integer.parseInt(theirs[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }
}
