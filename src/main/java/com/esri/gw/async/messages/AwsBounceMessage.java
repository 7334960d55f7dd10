package com.esri.gw.async.messages;

import com.esri.gw.util.json.JSONObject;

/**
 * A bounce notice of the mail service: the address that bounced and why.
 */
public class AwsBounceMessage {
    private final JSONObject json;

    public AwsBounceMessage(JSONObject json) {
        this.json = json;
    }

    public String getToAddress() {
        return json.optString("toAddress", null);
    }

    public String getReason() {
        return json.optString("reason", null);
    }
}
