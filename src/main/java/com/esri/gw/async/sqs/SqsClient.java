package com.esri.gw.async.sqs;

import com.esri.gw.async.JobMessage;
import com.esri.gw.broadcast.GWJobMessageBroadcaster;

/**
 * The job queue: in the portal the queue is this process's own, so a message sent to it is handed on to
 * GWJobMessageBroadcaster, which runs it on the JobProcessor registered for the message's type.
 */
public class SqsClient {

    /** Queues the message; false if no processor takes messages of its type. */
    public boolean sendMessage(JobMessage message) {
        return new GWJobMessageBroadcaster().broadcast(message);
    }
}
