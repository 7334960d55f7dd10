/*
 * Runs the PostgreSQL helpers against a live local server. home() finds an installed PostgreSQL
 * folder by looking for bin/psql. One test probes the server-running check on the server's port
 * and on a port known to be free. The other points AGSPORTAL at a temporary portal home whose
 * framework/runtime/pgsql link leads to that folder, loads a SQL script through ConfigUtil, dumps
 * the table and looks for the inserted row, then expects PortalException from a failing script and
 * from a wrong password.
 */
package com.esri.arcgis.portal.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;
import com.esri.arcgis.portal.admin.core.util.ConfigUtil;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The portal's database programs against this machine's PostgreSQL (localhost:5432, role and
 * database "portal", password "portal", as .ci/run makes them).
 */
class PostgresUtilTest {
    /**
     * Port of the local server that the first running check must find live.
     */
    private static final int PORT = 5432;

    /** The PostgreSQL home of this machine (the folder with bin/psql). */
    private static Path home() {
        // listFiles returns null when the folder is missing or unreadable; the loop then walks an
        // empty array and the method ends in the exception below.
        File[] versions = new File("/usr/lib/postgresql").listFiles();
        for (File version : versions == null ? new File[0] : versions) {
            // The first entry holding a regular bin/psql file wins; listFiles gives no set order,
            // so with several installed versions any one of them may be picked.
            if (new File(version, "bin/psql").isFile()) {
                return version.toPath();
            }
        }
        throw new IllegalStateException("no PostgreSQL under /usr/lib/postgresql");
    }

    @Test
    void runningCheckAnswersOnlyForTheServersPort() throws Exception {
        int freePort;
        // Binding to port 0 lets the system pick a free port; the socket is closed at once, so
        // nothing listens there when the second check runs.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        // The four-argument form also names the database to probe; the three-argument form is
        // aimed at the freed port and must report false.
        assertTrue(PostgresUtil.isServerRunning(home().toString(), null, PORT, "portal"));
        assertFalse(PostgresUtil.isServerRunning(home().toString(), null, freePort));
    }

    @Test
    void adminLoadsDataIntoTheDatabaseAndBacksItUp(@TempDir Path portalHome) throws Exception {
        // The earlier value is kept so the finally block can restore or clear it, since a system
        // property is process-wide and would leak into later tests.
        String before = System.getProperty("AGSPORTAL");
        System.setProperty("AGSPORTAL", portalHome.toString());
        try {
            Files.createDirectories(portalHome.resolve("framework/runtime"));
            // The link gives the temporary portal home a framework/runtime/pgsql entry that leads
            // to the PostgreSQL folder found by home().
            Files.createSymbolicLink(portalHome.resolve("framework/runtime/pgsql"), home());
            ConfigStoreConnection conn = new ConfigStoreConnection();
            conn.put("username", "portal");
            conn.put("password", "portal");

            Path sql = portalHome.resolve("data.sql");
            // DROP TABLE IF EXISTS comes first so the script still runs when an earlier run left
            // the table behind.
            Files.write(sql, ("DROP TABLE IF EXISTS pgutil_test;\n"
                    + "CREATE TABLE pgutil_test (name varchar(20));\n"
                    + "INSERT INTO pgutil_test VALUES ('loaded-row');\n").getBytes());
            ConfigUtil.loadDataToPGDatabase(conn, null, sql.toString());

            Path dump = portalHome.resolve("dump.sql");
            // Only the one table named in the set is dumped; the assertion reads the whole dump as
            // text and looks for the inserted value.
            ConfigUtil.backupDataFromPGDatabase(conn, null, Collections.singleton("pgutil_test"), dump.toString());
            assertTrue(new String(Files.readAllBytes(dump)).contains("loaded-row"));

            // The second statement selects from the table the first one just dropped, so the
            // script fails part-way and the load must surface that as PortalException.
            Files.write(sql, "DROP TABLE pgutil_test;\nSELECT * FROM pgutil_test;\n".getBytes());
            assertThrows(PortalException.class, () -> ConfigUtil.loadDataToPGDatabase(conn, null, sql.toString()));
            // The connection map is changed in place, so the last load runs with the same username
            // but a wrong password and must fail too.
            conn.put("password", "wrong");
            assertThrows(PortalException.class, () -> ConfigUtil.loadDataToPGDatabase(conn, null, sql.toString()));
        } finally {
            // Clearing is needed here because System.setProperty rejects a null value.
            if (before == null) {
                System.clearProperty("AGSPORTAL");
            } else {
                System.setProperty("AGSPORTAL", before);
            }
        }
    }
}
