/*
 * Holds one web adaptor's id, host, URL, description and ports, with -1 meaning a port was not
 * given, and converts it to and from JSON, where the URL uses the key webAdaptorURL. The
 * three-argument constructor generates a 32-character hex id, while fromJSON and the full
 * constructor take the id as given. The reindex flag lives only in memory: toJSON does not write
 * it and fromJSON does not set it.
 */
package com.esri.arcgis.portal.admin.core.system;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

import java.util.UUID;

/**
 * A web adaptor registered with the portal: the URL through which users reach it.
 */
public class WebAdaptor implements JSONSerializable {
    private String id;
    private String machineName;
    private String machineIP;
    private String description;
    private String url;
    private int httpPort = -1;
    private int httpsPort = -1;
    private boolean reindex;

    public WebAdaptor(String url, String machineName, String machineIP) {
        // Starts with both ports unset (-1) and no description.
        this(UUID.randomUUID().toString().replace("-", ""), machineName, machineIP, null, url, -1, -1);
    }

    public WebAdaptor(String id, String machineName, String machineIP, String description, String url, int httpPort,
            int httpsPort) {
        this.id = id;
        this.machineName = machineName;
        this.machineIP = machineIP;
        this.description = description;
        this.url = url;
        this.httpPort = httpPort;
        this.httpsPort = httpsPort;
    }

    public static WebAdaptor fromJSON(JSONObject json) {
        // Missing string members become null and missing ports become -1.
        return new WebAdaptor(json.optString("id", null), json.optString("machineName", null),
                json.optString("machineIP", null), json.optString("description", null), json.optString("webAdaptorURL", null),
                json.optInt("httpPort", -1), json.optInt("httpsPort", -1));
    }

    public static WebAdaptor fromJSONString(String json) {
        return fromJSON(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("machineName", machineName);
        json.put("machineIP", machineIP);
        json.put("webAdaptorURL", url);
        // A null description is written as empty text, so it reads back as empty rather than null.
        json.put("description", description == null ? "" : description);
        json.put("httpPort", httpPort);
        json.put("httpsPort", httpsPort);
        return json;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getMachineName() { return machineName; }
    public String getMachineIP() { return machineIP; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getURL() { return url; }
    public int getHttpPort() { return httpPort; }
    public void setHttpPort(int httpPort) { this.httpPort = httpPort; }
    public int getHttpsPort() { return httpsPort; }
    public void setHttpsPort(int httpsPort) { this.httpsPort = httpsPort; }
    public boolean isReindex() { return reindex; }
    public void setReindex(boolean reindex) { this.reindex = reindex; }
}
