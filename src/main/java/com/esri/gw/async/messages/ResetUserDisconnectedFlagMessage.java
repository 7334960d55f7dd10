/*
 * Gives typed access to a reset-flag job: fromJobMessage parses the message body into a JSONObject
 * once, and each getter reads its key from that object on every call, with null as the fallback
 * value.
 */
package com.esri.gw.async.messages;

import com.esri.gw.async.JobMessage;
import com.esri.gw.util.json.JSONObject;

/**
 * Asks for the disconnected flag of a user's app licence to be reset.
 */
public class ResetUserDisconnectedFlagMessage {
    private final JSONObject json;

    /**
     * Package-private, so only this package can build one from an already parsed object.
     */
    ResetUserDisconnectedFlagMessage(JSONObject json) {
        this.json = json;
    }

    public static ResetUserDisconnectedFlagMessage fromJobMessage(JobMessage message) {
        return new ResetUserDisconnectedFlagMessage(new JSONObject(message.getBody()));
    }

    public String getUsername() {
        return json.optString("username", null);
    }

    public String getSubscriptionId() {
        return json.optString("subscriptionId", null);
    }

    public String getItemId() {
        return json.optString("itemId", null);
    }
}
