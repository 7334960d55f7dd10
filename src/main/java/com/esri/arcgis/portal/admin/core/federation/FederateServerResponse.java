package com.esri.arcgis.portal.admin.core.federation;

import com.esri.arcgis.portal.admin.core.ResponseStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * What federating a server came to: the server, a status (null when all went well) and messages.
 */
public class FederateServerResponse {
    private final Server server;
    private ResponseStatus status;
    private final List<String> messages = new ArrayList<String>();

    public FederateServerResponse(Server server) {
        this.server = server;
    }

    public Server getServer() { return server; }
    public ResponseStatus getStatus() { return status; }
    public void setStatus(ResponseStatus status) { this.status = status; }
    public List<String> getMessages() { return messages; }
}
