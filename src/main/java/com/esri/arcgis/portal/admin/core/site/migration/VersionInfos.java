package com.esri.arcgis.portal.admin.core.site.migration;

import java.util.ArrayList;
import java.util.List;

/**
 * The known releases and their database versions. No source names such a table, so it starts
 * empty: callers then find no information for a version and say so.
 */
public class VersionInfos {
    private static final List<VersionInfo> INFOS = new ArrayList<VersionInfo>();

    public static VersionInfo getVersionInfo(PortalVersion version) {
        for (VersionInfo info : INFOS) {
            if (info.getVersion().getName().equals(version.getName())) {
                return info;
            }
        }
        return null;
    }

    /** The database versions of the releases before the given one. */
    public static List<String> findPreviousDBVersions(PortalVersion version) {
        List<String> versions = new ArrayList<String>();
        for (VersionInfo info : INFOS) {
            if (info.getVersion().lessThan(version) && !versions.contains(info.getDBVersion())) {
                versions.add(info.getDBVersion());
            }
        }
        return versions;
    }
}
