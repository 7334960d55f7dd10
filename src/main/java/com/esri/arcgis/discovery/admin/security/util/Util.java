/*
 * Holds a static array of admin log codes behind a getter, and splits a JDBC URL into the
 * host:port entries of its server list.
 */
package com.esri.arcgis.discovery.admin.security.util;

import com.esri.arcgis.portal.admin.AdminLogCode;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the security classes. */
public class Util {
    private static AdminLogCode[] adminLogCodes;

    public static AdminLogCode[] getAdminLogCodes() {
        return adminLogCodes;
    }

    /**
     * The servers ("host:port") of a JDBC URL, which may list several:
     * jdbc:postgresql://host1:5432,host2:5432/db?params gives [host1:5432, host2:5432].
     */
    public static List<String> splitJDBCUrlsIntoServers(String jdbcUrl) {
        List<String> servers = new ArrayList<String>();
        // A null URL gives an empty list rather than null.
        if (jdbcUrl == null) {
            return servers;
        }
        int start = jdbcUrl.indexOf("//");
        String rest = start < 0 ? jdbcUrl : jdbcUrl.substring(start + 2);
        int end = rest.indexOf('/');
        for (String server : (end < 0 ? rest : rest.substring(0, end)).split(",")) {
            // Entries are trimmed, and blank ones from ",," or a trailing comma are skipped.
            if (!server.trim().isEmpty()) {
                servers.add(server.trim());
            }
        }
        return servers;
    }
}
