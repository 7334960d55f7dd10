/*
 * Packs an account id, package directory text, package id and job id into a JSON body and wraps it
 * as a DOWNLOAD_LA_PACKAGE job message.
 */
package com.esri.gw.async.messages;

import com.esri.gw.async.JobMessageType;
import com.esri.gw.async.SimpleJobMessage;
import com.esri.gw.util.json.JSONObject;

/**
 * Asks for a Living Atlas package to be downloaded and installed.
 */
public class DownloadLAMessage {
    private final JSONObject json;

    DownloadLAMessage(JSONObject json) {
        this.json = json;
    }

    public static DownloadLAMessage newMessage(String accountId, String packageDirectoryJson, String packageId, String jobId) {
        // packageDirectoryJson is stored as the given string, not parsed into JSON.
        return new DownloadLAMessage(new JSONObject().put("accountId", accountId).put("packageDirectoryJson", packageDirectoryJson)
                .put("packageId", packageId).put("jobId", jobId));
    }

    public SimpleJobMessage toJobMessage() {
        return new SimpleJobMessage(JobMessageType.DOWNLOAD_LA_PACKAGE, json);
    }
}
