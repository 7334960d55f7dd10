/*
 * fromJobMessage parses a job message's body text into a JSONObject without checking the message
 * type. Each getter then reads one field and returns null when that field is missing.
 */
package com.esri.gw.async.messages;

import com.esri.gw.async.JobMessage;
import com.esri.gw.util.json.JSONObject;

/**
 * Asks for the context of an item to be generated in the background.
 */
public class GenerateItemContextMessage {
    private final JSONObject json;

    GenerateItemContextMessage(JSONObject json) {
        this.json = json;
    }

    public static GenerateItemContextMessage fromJobMessage(JobMessage message) {
        return new GenerateItemContextMessage(new JSONObject(message.getBody()));
    }

    public String getJobId() {
        return json.optString("jobId", null);
    }

    public String getItemId() {
        return json.optString("itemId", null);
    }

    public String getAccountId() {
        return json.optString("accountId", null);
    }

    public String getUsername() {
        return json.optString("username", null);
    }

    /**
     * Returned as the stored JSON text, not parsed.
     */
    public String getContextFilterJsonString() {
        return json.optString("contextFilterJsonString", null);
    }

    public String getReferer() {
        return json.optString("referer", null);
    }
}
