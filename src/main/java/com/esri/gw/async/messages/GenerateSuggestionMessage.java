/*
 * fromJobMessage parses a job body into a JSONObject without checking the message type. The
 * getters then read the job's ids, user, generation choices and settings from it. String getters
 * give null for a missing field, while the three generate flags come from optBoolean with no
 * explicit default.
 */
package com.esri.gw.async.messages;

import com.esri.gw.async.JobMessage;
import com.esri.gw.util.json.JSONObject;

/**
 * Asks for suggested item, layer and field information to be generated in the background.
 */
public class GenerateSuggestionMessage {
    private final JSONObject json;

    GenerateSuggestionMessage(JSONObject json) {
        this.json = json;
    }

    public static GenerateSuggestionMessage fromJobMessage(JobMessage message) {
        return new GenerateSuggestionMessage(new JSONObject(message.getBody()));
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
     * Each of the three flags is read on its own; nothing here requires any one of them to be set.
     */
    public boolean isGenerateItemInformation() {
        return json.optBoolean("generateItemInformation");
    }

    public boolean isGenerateLayerInformation() {
        return json.optBoolean("generateLayerInformation");
    }

    public boolean isGenerateFieldInformation() {
        return json.optBoolean("generateFieldInformation");
    }

    public String getContextFilterJsonString() {
        return json.optString("contextFilterJsonString", null);
    }

    /**
     * Layer definitions, like the context filter, stay as unparsed JSON text.
     */
    public String getLayerDefinitionsJsonString() {
        return json.optString("layerDefinitionsJsonString", null);
    }

    public String getLanguage() {
        return json.optString("language", null);
    }

    public String getNumberAndDateFormat() {
        return json.optString("numberAndDateFormat", null);
    }

    public String getReferer() {
        return json.optString("referer", null);
    }
}
