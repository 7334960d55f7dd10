/*
 * Pairs a job type with a JSON body and turns the body into text only when getBody is called. The
 * JSONObject is kept, not copied, so changes made to it after construction still show up in the
 * message.
 */
package com.esri.gw.async;

import com.esri.gw.util.json.JSONObject;

/**
 * A job message made of its type and its JSON body.
 */
public class SimpleJobMessage implements JobMessage {
    private final JobMessageType type;
    private final JSONObject body;

    public SimpleJobMessage(JobMessageType type, JSONObject body) {
        this.type = type;
        this.body = body;
    }

    @Override
    public JobMessageType getType() {
        return type;
    }

    @Override
    public String getBody() {
        return body.toString();
    }

    @Override
    public String toString() {
        return type + " " + body;
    }
}
