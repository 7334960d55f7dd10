package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Works on the portal's database directly, through the config store's JDBC connection: its
 * database accounts and connections.
 */
public class SharingAPIClient {
    private final ConfigStoreConnection connection;

    public SharingAPIClient(ConfigStoreConnection connection) {
        this.connection = connection;
    }

    private Connection open() throws SQLException {
        return DriverManager.getConnection(connection.getString("connectionString"), connection.optString("username", null),
                connection.optString("password", null));
    }

    /** Runs the statement that PostgreSQL's format() builds from the arguments (quoted as identifier %I or literal %L). */
    private void executeFormatted(String format, String... args) throws SQLException {
        try (Connection c = open()) {
            String sql;
            try (PreparedStatement ps = c.prepareStatement("SELECT format(?" + ", ?".repeat(args.length) + ")")) {
                ps.setString(1, format);
                for (int i = 0; i < args.length; i++) {
                    ps.setString(i + 2, args[i]);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    sql = rs.getString(1);
                }
            }
            try (Statement st = c.createStatement()) {
                st.execute(sql);
            }
        }
    }

    public boolean isDBAccountExist(String userName) throws SQLException {
        try (Connection c = open(); PreparedStatement ps = c.prepareStatement("SELECT 1 FROM pg_roles WHERE rolname = ?")) {
            ps.setString(1, userName);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    /** Creates the database account the standby machine replicates with. */
    public void createNewReplicaUser(String userName, String password) throws SQLException {
        executeFormatted("CREATE ROLE %I WITH LOGIN REPLICATION PASSWORD %L", userName, password);
    }

    public void changeDBAccountPassword(String userName, String password) throws SQLException {
        executeFormatted("ALTER ROLE %I WITH PASSWORD %L", userName, password);
    }

    /** The number of open connections to the database. */
    public int getDBConnections(String dbName) throws SQLException {
        try (Connection c = open(); PreparedStatement ps = c.prepareStatement("SELECT count(*) FROM pg_stat_activity WHERE datname = ?")) {
            ps.setString(1, dbName);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }
}
