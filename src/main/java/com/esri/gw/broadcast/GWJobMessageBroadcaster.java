package com.esri.gw.broadcast;

import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobMessageType;
import com.esri.gw.async.JobProcessor;
import com.esri.gw.async.SimpleJobMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues job messages: each broadcast message is handed, on a worker thread, to the JobProcessor
 * registered for its type. A message whose type has no processor is dropped.
 */
public class GWJobMessageBroadcaster {

  private static final Map<JobMessageType, JobProcessor> processors = new ConcurrentHashMap<JobMessageType, JobProcessor>();

  private static final ExecutorService workers = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "gw-job-messages");
    t.setDaemon(true);
    return t;
  });

  public static void register(JobMessageType type, JobProcessor processor) {
    processors.put(type, processor);
  }

  public void broadcastMessage(SimpleJobMessage message) {
    broadcast(message);
  }

  /** Queues the message; false if no processor takes messages of its type. */
  public boolean broadcast(JobMessage message) {
    JobProcessor processor = message == null || message.getType() == null ? null : processors.get(message.getType());
    if (processor != null) {
      workers.submit(() -> processor.execute(message));
    }
    return processor != null;
  }
}
