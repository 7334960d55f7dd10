/*
 * Gives typed access to an item-sharing job whose body is parsed once into a JSONObject; every
 * getter builds its result fresh from that object.
 */
package com.esri.gw.async.messages;

import com.esri.gw.async.JobMessage;
import com.esri.gw.data.GWItemAccess;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Asks for an item to be shared with groups (or its organization) in the background.
 */
public class ShareItemMessage {
    private final JSONObject json;

    ShareItemMessage(JSONObject json) {
        this.json = json;
    }

    public static ShareItemMessage fromJobMessage(JobMessage message) {
        return new ShareItemMessage(new JSONObject(message.getBody()));
    }

    public String getItemId() {
        return json.optString("itemId", null);
    }

    public String getUsername() {
        return json.optString("username", null);
    }

    public Date getCreated() {
        // The value is epoch milliseconds, as new Date(long) expects; a message without the key
        // yields null and is not read.
        return json.has("created") ? new Date(json.getLong("created")) : null;
    }

    public List<String> getGroupIds() {
        List<String> ids = new ArrayList<String>();
        JSONArray array = json.optJSONArray("groupIds");
        // Checking array for null in the loop test turns a missing groupIds key into an empty
        // list; ["g1","g2"] gives a two-element list in that order.
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.getString(i));
        }
        return ids;
    }

    /** The item's new access; null if it does not change. */
    public GWItemAccess getNewAccess() {
        String access = json.optString("newAccess", null);
        return access == null ? null : GWItemAccess.valueOf(access);
    }
}
