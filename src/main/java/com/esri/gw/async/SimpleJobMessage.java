package com.esri.gw.async;

/**
 * A job message made of its type and its JSON body.
 */
public class SimpleJobMessage implements JobMessage {
    private final JobMessageType type;
    private final String body;

    public SimpleJobMessage(JobMessageType type, String body) {
        this.type = type;
        this.body = body;
    }

    @Override
    public JobMessageType getType() {
        return type;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return type + " " + body;
    }
}
