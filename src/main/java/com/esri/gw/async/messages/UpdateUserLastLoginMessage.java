/*
 * Turns a last-login job's body, parsed once in fromJobMessage, into a GWUserLoginInfo.
 */
package com.esri.gw.async.messages;

import com.esri.gw.async.JobMessage;
import com.esri.gw.community.GWUserLoginInfo;
import com.esri.gw.util.json.JSONObject;

import java.util.Date;

/**
 * Asks for a user's last login (time, app, address and request) to be recorded.
 */
public class UpdateUserLastLoginMessage {
    private final JSONObject json;

    private UpdateUserLastLoginMessage(JSONObject json) {
        this.json = json;
    }

    public static UpdateUserLastLoginMessage fromJobMessage(JobMessage message) {
        return new UpdateUserLastLoginMessage(new JSONObject(message.getBody()));
    }

    public GWUserLoginInfo getUserLoginInfo() {
        // Arguments follow the constructor's order: username, lastLogin, appId, ip, reqId, reqUri.
        // lastLogin is epoch milliseconds and becomes null when absent.
        return new GWUserLoginInfo(json.optString("username", null),
                json.has("lastLogin") ? new Date(json.getLong("lastLogin")) : null, json.optString("appId", null),
                json.optString("ip", null), json.optString("reqId", null), json.optString("reqUri", null));
    }
}
