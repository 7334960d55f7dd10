/*
 * Reads the indexer's URL and credentials from the config store, probes the indexer with GET / in
 * connect(), and lists its indices through the _cat API. connect() must run first, because get()
 * builds every request from the URL that connect() sets.
 */
package com.esri.arcgis.portal.admin.index;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.core.system.IndexerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Talks to the portal's Elasticsearch indexer over its HTTP API, at the URL (and with the user
 * name and password) of the indexer settings in the config store.
 */
public class ElasticSearchManager {
    private String url;
    /**
     * Holds the whole Authorization header value, or null when no user name is configured, so
     * requests then go without one.
     */
    private String authorization;
    private boolean connected;

    /** Reads the indexer settings and checks that the indexer answers. */
    public void connect() throws IOException {
        ConfigStore store = ConfigStoreFactory.getConfigStore();
        IndexerInfo info = store == null ? null : store.getIndexerInfo();
        // With no store or no indexer settings an empty object is used; url then stays null and
        // the manager stays unconnected.
        JSONObject config = info == null ? new JSONObject() : info.toJSON();
        url = config.optString("url", null);
        String user = config.optString("username", null);
        authorization = user == null ? null : "Basic " + Base64.getEncoder().encodeToString(
                (user + ":" + config.optString("password", "")).getBytes(StandardCharsets.UTF_8));
        try {
            // Connected only when a URL is set and GET / answers 200; a network failure becomes
            // false instead of being thrown.
            connected = url != null && get("/") != null;
        } catch (IOException e) {
            connected = false;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    /** The names of the indexer's indices. */
    public List<String> getIndicesList() throws IOException {
        List<String> names = new ArrayList<String>();
        String body = get("/_cat/indices?format=json&h=index");
        // Any answer other than 200 yields an empty list rather than an error.
        if (body != null) {
            JSONArray indices = new JSONArray(body);
            for (int i = 0; i < indices.length(); i++) {
                names.add(indices.getJSONObject(i).getString("index"));
            }
        }
        return names;
    }

    private String get(String path) throws IOException {
        // Trailing slashes are stripped from the base, so a base ending in "//" joined with
        // "/_cat/indices" has a single slash between them.
        HttpURLConnection con = (HttpURLConnection) new URL(url.replaceAll("/+$", "") + path).openConnection();
        if (authorization != null) {
            con.setRequestProperty("Authorization", authorization);
        }
        con.setConnectTimeout(5000);
        // Any status other than 200 returns null, which both callers treat as no answer.
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        try (InputStream in = con.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
