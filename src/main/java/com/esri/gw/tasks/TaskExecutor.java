package com.esri.gw.tasks;

import com.esri.gw.account.GWAccounts;
import com.esri.gw.broadcast.GWJobMessageBroadcaster;
import com.esri.gw.content.ItemFileResourceManager;
import com.esri.gw.data.GWTask;
import com.esri.gw.data.GWTaskRun;
import com.esri.gw.data.GWTaskRunStatus;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.scheduler.CronJob;
import com.esri.gw.scheduler.CronJobType;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Runs the scheduled tasks of one CronJobType (notebooks, workflows, ...): the shared steps of a
 * task run (skip when one is still executing, fail with a message, post to the service that runs
 * it, keep the latest runs) around each executor's executeTask.
 */
public abstract class TaskExecutor {
    protected GWDatabase database;
    protected GWAccounts accounts;
    protected TasksManager tasksManager;
    protected GWSecurityPermissions securityPermissions;
    protected GWJobMessageBroadcaster auditMessageBroadcaster;
    protected int maxScheduledTaskRunsHistoryCount = 20;

    public abstract CronJobType getExecutorType();

    public abstract GWTaskRun executeTask(GWTaskRun taskRun);

    /** The run with its status brought up to date from the service that runs it. */
    public abstract GWTaskRun isCompleted(GWTaskRun taskRun);

    /** Fails the run (and returns false) unless the user owns the item and holds the privileges. */
    public abstract boolean userIsOwnerAndHasPrivileges(GWTaskRun taskRun, GWUser user, String itemId, String... privileges);

    /** Whether a run may start while the task's previous run still executes. */
    public boolean supportsConcurrentRunExecution() {
        return false;
    }

    /** True when the run before this one (the second newest) is still executing. */
    public boolean isPreviousTaskRunExecuting(GWTaskRun taskRun) {
        List<GWTaskRun> runs = database.getAllTaskRunsStatusFilter(taskRun.getTask().getTaskId(), GWTaskRunStatus.skipped.toString());
        return runs.size() > 1 && runs.get(1).getStatus() == GWTaskRunStatus.executing;
    }

    /** Runs the tasks of the due cron jobs, one after the other. */
    public void execute(List<CronJob> jobs) {
        for (CronJob job : jobs) {
            executeTask(new GWTaskRun((GWTask) job));
        }
    }

    public boolean supportsTask(GWTaskRun taskRun) {
        return getExecutorType().name().equalsIgnoreCase(taskRun.getTask().getTaskType());
    }

    /** Marks the run skipped (and returns true) when it may not run beside the previous one. */
    protected boolean skipConcurrentTaskRun(GWTaskRun taskRun) {
        if (!supportsConcurrentRunExecution() && isPreviousTaskRunExecuting(taskRun)) {
            taskRun.setStatus(GWTaskRunStatus.skipped);
            database.updateTaskRun(taskRun);
            return true;
        }
        return false;
    }

    protected GWUser getUserOfTask(GWTask task) {
        return database.getUser(task.getOwnerId());
    }

    /** The portal keeps no list of blocked OAuth apps: no app is blocked. */
    protected boolean isOAuthClientIdBlockedApp(String accountId, String itemId) {
        return false;
    }

    protected void failTaskRun(GWTaskRun taskRun, String message) {
        taskRun.setStatus(GWTaskRunStatus.failed);
        taskRun.setResult(message);
        database.updateTaskRun(taskRun);
    }

    /** The task's parameters as strings (JSON values written as JSON text). */
    protected Map<String, String> convertTaskParamsToMap(GWTask task) {
        Map<String, String> params = new HashMap<String, String>();
        JSONObject json = task.getParameters();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                Object value = json.opt(key);
                params.put(key, value instanceof String ? (String) value : String.valueOf(value));
            }
        }
        return params;
    }

    /**
     * Posts the form parameters (if any) with the headers and referer to the URL; returns the
     * response body. The files argument is not used by the executors (always null).
     */
    protected String httpPost(String url, Map<String, String> params, Map<String, String> headers, Map<String, String> files,
            String referer, String purpose) throws IOException {
        HttpPost post = new HttpPost(url);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                post.setHeader(h.getKey(), h.getValue());
            }
        }
        if (referer != null) {
            post.setHeader("Referer", referer);
        }
        if (params != null) {
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            for (Map.Entry<String, String> p : params.entrySet()) {
                form.add(new BasicNameValuePair(p.getKey(), p.getValue()));
            }
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        }
        try (CloseableHttpClient client = HttpClients.createSystem(); CloseableHttpResponse response = client.execute(post)) {
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        }
    }

    /** Deletes the task's runs beyond the newest maxRuns. */
    protected void cleanOldTaskRuns(GWTask task, int maxRuns, GWDatabase db, ItemFileResourceManager resources, String orgId) {
        List<GWTaskRun> runs = db.getAllTaskRuns(task.getTaskId());
        for (int i = maxRuns; runs != null && i < runs.size(); i++) {
            db.deleteTaskRun(runs.get(i).getRunId(), task.getTaskId());
        }
    }

    /** What an executor does once a run has finished; nothing by default. */
    protected void taskCompletePostExecution(GWTask task) {
    }

    public void setDatabase(GWDatabase database) {
        this.database = database;
    }

    public void setAccounts(GWAccounts accounts) {
        this.accounts = accounts;
    }

    public void setTasksManager(TasksManager tasksManager) {
        this.tasksManager = tasksManager;
    }

    public void setSecurityPermissions(GWSecurityPermissions securityPermissions) {
        this.securityPermissions = securityPermissions;
    }

    public void setAuditMessageBroadcaster(GWJobMessageBroadcaster auditMessageBroadcaster) {
        this.auditMessageBroadcaster = auditMessageBroadcaster;
    }

    public void setMaxScheduledTaskRunsHistoryCount(int maxScheduledTaskRunsHistoryCount) {
        this.maxScheduledTaskRunsHistoryCount = maxScheduledTaskRunsHistoryCount;
    }
}
