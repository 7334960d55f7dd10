package com.esri.gw.broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.async.JobMessageType;
import com.esri.gw.async.SimpleJobMessage;
import com.esri.gw.util.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * A broadcast job message reaches the processor registered for its type, as the managers queue
 * their jobs (ItemDependenciesRebuildManager, TasksManager, ...).
 */
class GWJobMessageBroadcasterTest {

  @Test
  void messageRunsOnTheProcessorOfItsType() throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    AtomicReference<String> received = new AtomicReference<String>();
    GWJobMessageBroadcaster.register(JobMessageType.ITEM_DEPENDENCIES, message -> {
      received.set(message.getBody());
      done.countDown();
    });

    JSONObject body = new JSONObject();
    body.put("accountId", "acct1");
    new GWJobMessageBroadcaster().broadcastMessage(new SimpleJobMessage(JobMessageType.ITEM_DEPENDENCIES, body));

    assertTrue(done.await(10, TimeUnit.SECONDS));
    assertEquals("acct1", new JSONObject(received.get()).getString("accountId"));
  }
}
