/*
 * Builds an audit record as JSON holding the subject's kind and id, the action and the creation
 * time in milliseconds, then wraps it as an AUDIT job message. One of four factories picks the
 * subject kind, and setData may add a data field. The wrapper keeps this same JSONObject, so data
 * set after toJobMessage still appears in its body.
 */
package com.esri.gw.async.messages;

import com.esri.gw.async.JobMessageType;
import com.esri.gw.async.SimpleJobMessage;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWTask;
import com.esri.gw.data.GWTaskRun;
import com.esri.gw.data.GWUser;
import com.esri.gw.util.json.JSONObject;

/**
 * Records an action taken on a task, task run, user or account, for the audit log.
 */
public class AuditMessage {
    private final JSONObject json;

    /**
     * created is the build time from System.currentTimeMillis, not the time toJobMessage is
     * called.
     */
    private AuditMessage(String subjectType, String subjectId, String action) {
        this.json = new JSONObject().put("subjectType", subjectType).put("subjectId", subjectId)
                .put("action", action).put("created", System.currentTimeMillis());
    }

    public static AuditMessage newMessage(GWTask task, String action) {
        // In each of the four factories a null subject gives a null subjectId instead of an
        // exception.
        return new AuditMessage("task", task == null ? null : task.getId(), action);
    }

    public static AuditMessage newMessage(GWTaskRun taskRun, String action) {
        return new AuditMessage("taskRun", taskRun == null ? null : taskRun.getRunId(), action);
    }

    public static AuditMessage newMessage(GWUser user, String action) {
        return new AuditMessage("user", user == null ? null : user.getUsername(), action);
    }

    public static AuditMessage newMessage(GWAccount account, String action) {
        return new AuditMessage("account", account == null ? null : account.getId(), action);
    }

    public void setData(String data) {
        json.put("data", data);
    }

    public SimpleJobMessage toJobMessage() {
        return new SimpleJobMessage(JobMessageType.AUDIT, json);
    }
}
