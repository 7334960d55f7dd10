package com.esri.gw.async;

/**
 * A queued unit of asynchronous work: its type picks the JobProcessor, its body (JSON text)
 * holds the work's values.
 */
public interface JobMessage {

    JobMessageType getType();

    String getBody();
}
