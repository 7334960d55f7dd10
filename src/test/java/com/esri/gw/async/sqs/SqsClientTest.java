package com.esri.gw.async.sqs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.async.JobMessageType;
import com.esri.gw.async.SimpleJobMessage;
import com.esri.gw.util.json.JSONObject;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SqsClientTest {

    @Test
    void queuedMessageRunsTheProcessorOfItsType() throws Exception {
        SqsClient queue = new SqsClient();
        CompletableFuture<String> seen = new CompletableFuture<String>();
        queue.setProcessor(JobMessageType.SHARE_ITEM, message -> seen.complete(message.getBody()));

        assertTrue(queue.sendMessage(new SimpleJobMessage(JobMessageType.SHARE_ITEM, new JSONObject().put("itemId", "abc"))));
        assertEquals("abc", new JSONObject(seen.get(5, TimeUnit.SECONDS)).getString("itemId"));
        queue.shutdown();
    }

    @Test
    void messageOfATypeWithNoProcessorIsRefused() {
        SqsClient queue = new SqsClient();
        queue.setProcessor(JobMessageType.SHARE_ITEM, message -> { });

        assertFalse(queue.sendMessage(new SimpleJobMessage(JobMessageType.ESRI_ID_SYNC, new JSONObject())));
        queue.shutdown();
        assertFalse(queue.sendMessage(new SimpleJobMessage(JobMessageType.SHARE_ITEM, new JSONObject())));
    }
}
