/*
 * newMessage packs the import request's source item, target group, account, peer portal, job,
 * options and id list into one JSONObject. toJobMessage wraps that object as a
 * CONTENT_MIGRATION_IMPORT_PACKAGE job message. The package-private constructor leaves newMessage
 * as the way in from outside this package.
 */
package com.esri.gw.async.messages;

import com.esri.gw.async.JobMessageType;
import com.esri.gw.async.SimpleJobMessage;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;
import java.util.List;
import java.util.Map;

/**
 * Asks for a content migration package to be imported into a group.
 */
public class ContentMigrationImportPackageMessage {
    private final JSONObject json;

    ContentMigrationImportPackageMessage(JSONObject json) {
        this.json = json;
    }

    public static ContentMigrationImportPackageMessage newMessage(String sourceItemId, String destGroupId, String accountId,
            Map<String, String> referenceIds, String peerPortalId, String jobId, RequestInfo requestInfo,
            Map<String, String> importOptions, List<String> importIdList) {
        // A null requestInfo or importIdList is put as null without conversion. Otherwise
        // requestInfo goes in as its toJson result and the id list as a JSONArray, while both maps
        // are passed to put as given.
        return new ContentMigrationImportPackageMessage(new JSONObject().put("sourceItemId", sourceItemId)
                .put("destGroupId", destGroupId).put("accountId", accountId).put("referenceIds", referenceIds)
                .put("peerPortalId", peerPortalId).put("jobId", jobId)
                .put("requestInfo", requestInfo == null ? null : requestInfo.toJson()).put("importOptions", importOptions)
                .put("importIdList", importIdList == null ? null : new JSONArray(importIdList)));
    }

    public SimpleJobMessage toJobMessage() {
        return new SimpleJobMessage(JobMessageType.CONTENT_MIGRATION_IMPORT_PACKAGE, json);
    }
}
