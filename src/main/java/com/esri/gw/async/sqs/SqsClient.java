package com.esri.gw.async.sqs;

import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobMessageType;
import com.esri.gw.async.JobProcessor;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The job queue: a message sent to it is run, in the background, by the JobProcessor registered
 * for the message's type (in the portal the queue is this process's own).
 */
public class SqsClient {
    private static final Log log = LogFactory.getLog(SqsClient.class);

    private final Map<JobMessageType, JobProcessor> processors = new EnumMap<JobMessageType, JobProcessor>(JobMessageType.class);
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "gw-jobs");
        t.setDaemon(true);
        return t;
    });

    public void setProcessor(JobMessageType type, JobProcessor processor) {
        processors.put(type, processor);
    }

    /** Queues the message; false if no processor takes messages of its type or the queue is closed. */
    public boolean sendMessage(final JobMessage message) {
        final JobProcessor processor = message.getType() == null ? null : processors.get(message.getType());
        if (processor == null) {
            return false;
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        processor.execute(message);
                    } catch (RuntimeException e) {
                        log.error("Job " + message.getType() + " failed", e);
                    }
                }
            });
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    public void shutdown() {
        executor.shutdown();
    }
}
