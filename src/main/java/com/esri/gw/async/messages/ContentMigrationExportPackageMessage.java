/*
 * newMessage packs the export request's values into one JSONObject, and toJobMessage wraps it as a
 * CONTENT_MIGRATION_EXPORT_PACKAGE job message. The constructor is package-private, so code
 * outside this package builds these only through newMessage.
 */
package com.esri.gw.async.messages;

import com.esri.gw.async.JobMessageType;
import com.esri.gw.async.SimpleJobMessage;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;
import java.util.List;
import java.util.Map;

/**
 * Asks for a group's items to be exported into a content migration package.
 */
public class ContentMigrationExportPackageMessage {
    private final JSONObject json;

    ContentMigrationExportPackageMessage(JSONObject json) {
        this.json = json;
    }

    public static ContentMigrationExportPackageMessage newMessage(String accountId, String groupId, Map<String, String> referenceIds,
            String jobId, boolean excludeSourceData, List<String> itemIdsToExport, RequestInfo requestInfo) {
        // A null itemIdsToExport or requestInfo is put as null without conversion. Otherwise the
        // list goes in as a JSONArray, and requestInfo as its own toJson result.
        return new ContentMigrationExportPackageMessage(new JSONObject().put("accountId", accountId).put("groupId", groupId)
                .put("referenceIds", referenceIds).put("jobId", jobId).put("excludeSourceData", excludeSourceData)
                .put("itemIdsToExport", itemIdsToExport == null ? null : new JSONArray(itemIdsToExport))
                .put("requestInfo", requestInfo == null ? null : requestInfo.toJson()));
    }

    public SimpleJobMessage toJobMessage() {
        return new SimpleJobMessage(JobMessageType.CONTENT_MIGRATION_EXPORT_PACKAGE, json);
    }
}
