package com.esri.arcgis.portal.admin.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an administrative operation: its status and the messages gathered on the way.
 */
public class AdminResponse {
    private ResponseStatus status = ResponseStatus.success;
    private final List<String> messages = new ArrayList<String>();

    public ResponseStatus getStatus() {
        return status;
    }

    public void setStatus(ResponseStatus status) {
        this.status = status;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void addMessage(String message) {
        messages.add(message);
    }
}
