package com.esri.arcgis.portal.admin.core.client;

import com.esri.arcgis.portal.admin.core.security.Group;
import com.esri.arcgis.portal.admin.core.content.LivingAtlasStatus;
import com.esri.arcgis.portal.admin.core.PortalException;
import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.portal.admin.core.federation.Server;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreConnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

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

    /** Makes the portal's accounts accept HTTPS only (the sharing API's gw_accounts.all_ssl). */
    public void enableAllSSL() throws SQLException {
        try (Connection c = open(); PreparedStatement ps = c.prepareStatement("UPDATE gw_accounts SET all_ssl = ?")) {
            ps.setBoolean(1, true);
            ps.executeUpdate();
        }
    }

    /** The servers registered with the portal (the sharing API's gw_accounts_servers). */
    public List<Server> getRegisteredServersThroughDB() throws SQLException {
        List<Server> servers = new ArrayList<>();
        try (Connection c = open(); PreparedStatement ps = c.prepareStatement("SELECT id, url, admin_url, is_hosted FROM gw_accounts_servers");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                servers.add(new Server(rs.getString(1), rs.getString(2), rs.getString(3), null, null, rs.getBoolean(4)));
            }
        }
        return servers;
    }

    /** Adds the URIs that the app of that client id does not list yet to its redirect URIs (a JSON array). */
    public void insertRedirectURIsForAppThroughDB(String clientId, String[] redirectUris) throws SQLException {
        try (Connection c = open()) {
            JSONArray uris = new JSONArray();
            try (PreparedStatement ps = c.prepareStatement("SELECT redirect_uris FROM gw_registered_apps WHERE client_id = ?")) {
                ps.setString(1, clientId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        return;
                    }
                    String value = rs.getString(1);
                    if (value != null && !value.trim().isEmpty()) {
                        uris = new JSONArray(value);
                    }
                }
            }
            List<Object> listed = uris.toList();
            for (String uri : redirectUris) {
                if (!listed.contains(uri)) {
                    uris.put(uri);
                }
            }
            try (PreparedStatement ps = c.prepareStatement("UPDATE gw_registered_apps SET redirect_uris = ?, modified = now() WHERE client_id = ?")) {
                ps.setString(1, uris.toString());
                ps.setString(2, clientId);
                ps.executeUpdate();
            }
        }
    }

    /** The groups that the query finds with the arguments bound in order (columns: group id, title). */
    public List<Group> getGroupsThroughDB(String query, List<String> args) {
        List<Group> groups = new ArrayList<>();
        try (Connection c = open(); PreparedStatement ps = c.prepareStatement(query)) {
            for (int i = 0; i < args.size(); i++) {
                ps.setString(i + 1, args.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    groups.add(new Group(rs.getString(1), rs.getString(2)));
                }
            }
        } catch (SQLException e) {
            throw new PortalException(e);
        }
        return groups;
    }

    /**
     * The subscription state of a Living Atlas group is kept by an online subscription service,
     * which this program does not reach: no state is known (null).
     */
    public LivingAtlasStatus livingAtlasStatus(Group group) {
        return null;
    }

    /** The service proxy format of the release the group's items upgrade to is not in the program's sources. */
    public void upgradeGroupItemsServiceProxy(Group group) {
        throw new UnsupportedOperationException("The service proxies of the items of group " + group.getId() + " cannot be upgraded.");
    }

    /** What the registered apps' records need after the database restarts is not in the program's sources. */
    public void updateDBRegisteredApps(String[] redirectUris, boolean overwrite) {
        throw new UnsupportedOperationException("The registered apps cannot be updated in the database.");
    }

    /** How password reset is switched off for the built-in accounts in the database is not in the program's sources. */
    public void disablePasswordResetOnBuiltInAccounts() {
        throw new UnsupportedOperationException("Password reset cannot be disabled on the built-in accounts.");
    }
}
