/*
 * Runs one queued item-context job: the job message is turned into a generate-item-context
 * message, its item, account, username, job id, context filter and referer are copied into a
 * request, and the injected item context manager generates the context from it. Exceptions from
 * building or running the request are logged as warnings and not rethrown.
 */
package com.esri.gw.async.processors;

import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobProcessor;
import com.esri.gw.async.messages.GenerateItemContextMessage;
import com.esri.gw.content.itemcontext.GWItemContextManager;
import com.esri.gw.content.itemcontext.GWItemContextRequest;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.LogCode;
import com.esri.gw.logging.PortalLogger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenerateItemContextProcessor implements JobProcessor {
    private static final Log logger = LogFactory.getLog(GenerateItemContextProcessor.class);
    /**
     * Set through setItemContextManager; if it is never set, the call in execute throws inside the
     * try and the job is only logged as failed.
     */
    private GWItemContextManager itemContextManager;

    @Override
    public void execute(JobMessage message) {
        // This conversion runs before the try, so an exception here goes to the caller instead of
        // being logged below.
        GenerateItemContextMessage itemContextMessage = GenerateItemContextMessage.fromJobMessage(message);
        try {
            GWItemContextRequest request = buildRequest(itemContextMessage);
            itemContextManager.generateContextInternal(request);
        } catch (Exception ex) {
            // The warning text carries the job id and the exception message, while the full
            // exception goes only to debug output.
            LogCode logCode = GWLogCode.ITEM_CONTEXT_MESSAGE_PROCESSOR_ERROR.params(itemContextMessage.getJobId(), ex.getMessage());
            PortalLogger.log(Level.WARNING, () -> logCode);
            PortalLogger.debug(() -> ex);
            logger.warn(logCode.message());
            logger.debug(ex);
        }
    }

    private GWItemContextRequest buildRequest(GenerateItemContextMessage message) {
        return GWItemContextRequest.builder()
            .itemId(message.getItemId())
            .accountId(message.getAccountId())
            .requestUsername(message.getUsername())
            .jobId(message.getJobId())
            .contextFilterJsonString(message.getContextFilterJsonString())
            .referer(message.getReferer())
            .build();
    }

    public void setItemContextManager(GWItemContextManager itemContextManager) {
        this.itemContextManager = itemContextManager;
    }
}
