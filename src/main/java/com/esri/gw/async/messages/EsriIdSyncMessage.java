package com.esri.gw.async.messages;

import com.esri.gw.async.JobMessage;
import com.esri.gw.community.dp.DpStatus;
import com.esri.gw.util.json.JSONObject;

import java.util.Date;

/**
 * A change to a user's Esri account (created, updated, reset or deleted) to be applied to the
 * portal's copy of the user.
 */
public class EsriIdSyncMessage {

    /** What happened to the Esri account. */
    public enum Type {
        create_user, update_user, delete_user, reset_user, hard_delete_user
    }

    private final JSONObject json;

    private EsriIdSyncMessage(JSONObject json) {
        this.json = json;
    }

    public static EsriIdSyncMessage fromJobMessage(JobMessage message) {
        return new EsriIdSyncMessage(new JSONObject(message.getBody()));
    }

    public Type getSyncType() {
        return Type.valueOf(json.getString("syncType"));
    }

    public String getUsername() {
        return json.optString("username", null);
    }

    public String getFirstname() {
        return json.optString("firstname", null);
    }

    public String getLastname() {
        return json.optString("lastname", null);
    }

    public String getFullname() {
        return json.optString("fullname", null);
    }

    public String getEmail() {
        return json.optString("email", null);
    }

    public String getCulture() {
        return json.optString("culture", null);
    }

    public String getProvider() {
        return json.optString("provider", null);
    }

    /** The date of the denied-party check; null if the message has none. */
    public Date getDpDate() {
        return json.has("dpDate") ? new Date(json.getLong("dpDate")) : null;
    }

    /** The denied-party status; null if the message has none. */
    public DpStatus getDpStatus() {
        String s = json.optString("dpStatus", null);
        return s == null ? null : DpStatus.valueOf(s);
    }

    /** Whether customer service blocked the user; null if the message does not say. */
    public Boolean isCsBlocked() {
        return json.has("csBlocked") ? Boolean.valueOf(json.getBoolean("csBlocked")) : null;
    }
}
