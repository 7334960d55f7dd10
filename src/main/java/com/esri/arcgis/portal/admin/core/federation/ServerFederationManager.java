/*
 * Keeps the federated servers as a JSON array in a file under the portal config directory. Every
 * operation rereads the whole file through load, and any change writes the whole list back through
 * save, so nothing is cached between calls. The methods that change the file are synchronized on
 * the instance, which keeps each load, modify and save sequence from interleaving with another.
 * Federation checks the credentials and the admin endpoint through ServerClient before storing the
 * server, then probes the REST endpoint only to report on it.
 */
package com.esri.arcgis.portal.admin.core.federation;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.AccessInfo;
import com.esri.arcgis.portal.admin.core.ResponseStatus;
import com.esri.arcgis.portal.admin.core.client.ServerClient;
import com.esri.arcgis.portal.admin.core.client.ServerRestInfoJson;
import com.esri.arcgis.portal.admin.rest.util.AdminMacros;
import com.esri.arcgis.portal.util.PathFinder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The GIS servers federated with the portal. Federating checks the server with its
 * administrator's credentials through the server client; the servers are kept in
 * federated-servers.json of the portal's config directory.
 */
public class ServerFederationManager {
    private static final String SERVERS_FILE = "federated-servers.json";
    private static final ServerFederationManager INSTANCE = new ServerFederationManager();

    public static ServerFederationManager getInstance() {
        return INSTANCE;
    }

    private File file() {
        return new File(PathFinder.getConfigDir(), SERVERS_FILE);
    }

    private synchronized List<Server> load() {
        List<Server> servers = new ArrayList<Server>();
        File file = file();
        // No file means no servers yet: the result is an empty list, not an error.
        if (file.exists()) {
            JSONArray array;
            try {
                array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            for (int i = 0; i < array.length(); i++) {
                // Server.fromJSON needs an id on each entry, so a single entry without one stops
                // the whole load.
                servers.add(Server.fromJSON(array.getJSONObject(i)));
            }
        }
        return servers;
    }

    private synchronized void save(List<Server> servers) {
        JSONArray array = new JSONArray();
        for (Server server : servers) {
            array.put(server.toJSON());
        }
        File file = file();
        file.getParentFile().mkdirs();
        try {
            // Overwrites the file with the full list; removing the last server writes an empty
            // array "[]" and does not delete the file.
            Files.write(file.toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Server[] getRegisteredServers() {
        return load().toArray(new Server[0]);
    }

    /** The federated server with the id, or null. */
    public Server getServer(String id) {
        for (Server server : load()) {
            // Matching on id is exact and case-sensitive, and the first match wins.
            if (server.getId().equals(id)) {
                return server;
            }
        }
        return null;
    }

    /**
     * Federates the server: its administrator must sign in. A REST endpoint that does not answer
     * leaves the server federated with a warning.
     */
    public synchronized FederateServerResponse federateServer(String url, String adminUrl, String username, String password)
            throws Exception {
        if (url == null || url.trim().isEmpty() || adminUrl == null || adminUrl.trim().isEmpty()) {
            throw new IllegalArgumentException("The server's URL and administration URL are required.");
        }
        List<Server> servers = load();
        for (Server server : servers) {
            if (server.getAdminUrl().equalsIgnoreCase(adminUrl.trim())) {
                throw new IllegalArgumentException("The server " + adminUrl + " is already federated.");
            }
        }
        ServerClient client = new ServerClient();
        // If either call throws, nothing is stored, because save comes later.
        AccessInfo accessInfo = client.generateToken(adminUrl.trim(), username, password);
        client.getServerAdminInfo(adminUrl.trim(), accessInfo);
        // The id is a random UUID with its hyphens removed (32 hex characters); a new server
        // starts unhosted, with the plain federated role and no functions.
        Server server = new Server(UUID.randomUUID().toString().replace("-", ""), url.trim(), adminUrl.trim(),
                ServerRole.FEDERATED_SERVER.name(), "", false);
        servers.add(server);
        save(servers);
        FederateServerResponse response = new FederateServerResponse(server);
        // The server is already saved at this point, so a failed REST probe only sets the warnings
        // status and adds the exception message; on success the status stays null.
        try {
            ServerRestInfoJson info = client.getServerRestInfo(server.getUrl());
            response.getMessages().add("currentVersion " + info.opt("currentVersion"));
        } catch (Exception e) {
            response.setStatus(ResponseStatus.warnings);
            response.getMessages().add(e.getMessage());
        }
        return response;
    }

    /** Whether the server's REST endpoint answers. */
    public JSONObject validateServer(Server server) {
        try {
            new ServerClient().getServerRestInfo(server.getUrl());
            return AdminMacros.createOperationSuccessObject().put("id", server.getId());
        } catch (Exception e) {
            return AdminMacros.createJSONErrorObject(e.getMessage()).put("id", server.getId());
        }
    }

    public JSONObject validateAllServers() {
        JSONArray results = new JSONArray();
        boolean allValid = true;
        for (Server server : load()) {
            JSONObject result = validateServer(server);
            // One failing server turns the overall status to error, but the loop still validates
            // the rest and lists each result.
            allValid &= "success".equals(result.optString("status"));
            results.put(result);
        }
        return new JSONObject().put("status", allValid ? "success" : "error").put("servers", results);
    }

    public synchronized void updateFederatedServer(Server server, String isHosted, String serverRole, String serverFunction)
            {
        List<Server> servers = load();
        for (Server s : servers) {
            if (s.getId().equals(server.getId())) {
                if (isHosted != null) {
                    // Boolean.parseBoolean gives false for any text other than "true" in any
                    // letter case, so "yes" unhosts the server.
                    s.setHosted(Boolean.parseBoolean(isHosted));
                }
                if (serverRole != null && !serverRole.isEmpty()) {
                    // An unknown or wrongly cased role name makes valueOf throw before save, which
                    // leaves the file unchanged.
                    s.setServerRole(ServerRole.valueOf(serverRole).name());
                }
                if (serverFunction != null) {
                    // Null leaves the functions as they are, while empty text clears them.
                    s.setServerFunction(serverFunction);
                }
            }
        }
        // The list is saved even when no server has the id.
        save(servers);
    }

    public synchronized void unfederateServer(Server server) {
        List<Server> servers = load();
        servers.removeIf(s -> s.getId().equals(server.getId()));
        save(servers);
    }

    /** Records the server's functions for its redirect URIs. */
    public synchronized void updateClientIdRedirectURIs(Server server, Set<String> functions) {
        // Joins the set with commas into the function text, so [a, b] becomes "a,b"; the call
        // reenters the synchronized update on the same lock.
        updateFederatedServer(server, null, null, String.join(",", functions));
    }
}
