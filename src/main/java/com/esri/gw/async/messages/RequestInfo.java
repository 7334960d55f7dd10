package com.esri.gw.async.messages;

import com.esri.gw.logging.ThreadContext;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

/**
 * The id of the request that queued a job, carried in the job's message.
 */
public class RequestInfo {
    private final String requestId;

    private RequestInfo(String requestId) {
        this.requestId = requestId;
    }

    public static RequestInfo fromThreadContext() {
        return new RequestInfo(ThreadContext.get(GWUtil.REQUEST_ID));
    }

    public JSONObject toJson() {
        return new JSONObject().put(GWUtil.REQUEST_ID, requestId);
    }
}
