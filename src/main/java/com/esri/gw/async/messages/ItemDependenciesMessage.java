/*
 * Builds an ITEM_DEPENDENCIES job body field by field: the public constructor starts from an empty
 * JSONObject and each setter puts one key. SimpleJobMessage keeps that same object, so setters
 * called after toJobMessage still change the message's body.
 */
package com.esri.gw.async.messages;

import com.esri.gw.async.JobMessageType;
import com.esri.gw.async.SimpleJobMessage;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;
import java.util.List;

/**
 * Asks for the dependencies of an account's items to be rebuilt.
 */
public class ItemDependenciesMessage {
    private final JSONObject json;

    ItemDependenciesMessage(JSONObject json) {
        this.json = json;
    }

    public ItemDependenciesMessage() {
        this(new JSONObject());
    }

    public SimpleJobMessage toJobMessage() {
        return new SimpleJobMessage(JobMessageType.ITEM_DEPENDENCIES, json);
    }

    public void setRunId(String runId) {
        json.put("runId", runId);
    }

    public void setAccountId(String accountId) {
        json.put("accountId", accountId);
    }

    public void setItemIds(List<String> itemIds) {
        json.put("itemIds", new JSONArray(itemIds));
    }
}
