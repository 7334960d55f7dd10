/*
 * Runs one queued suggestion job: the job message becomes a generate-suggestion message, whose ids
 * are resolved to item, account, user and job records. Those records, the message's generation
 * flags, context filter, layer definitions, language and number and date format are passed to the
 * AI suggestion service. Any exception from the lookups or the generation is logged as a warning
 * with the job and item ids and is not rethrown. The four collaborators come through setters and
 * must be set before execute runs.
 */
package com.esri.gw.async.processors;

import com.esri.gw.account.GWAccounts;
import com.esri.gw.aiservices.suggestions.GenerateSuggestionRequest;
import com.esri.gw.aiservices.suggestions.SuggestionManagerAIService;
import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobProcessor;
import com.esri.gw.async.messages.GenerateSuggestionMessage;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.jobs.GWJob;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.LogCode;
import com.esri.gw.logging.PortalLogger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenerateSuggestionMessageProcessor implements JobProcessor {
    public static final Log log = LogFactory.getLog(GenerateSuggestionMessageProcessor.class);
    private GWAccounts accounts;
    private GWContent content;
    private GWDatabase database;
    private SuggestionManagerAIService suggestionManagerAIService;

    @Override
    public void execute(JobMessage message) {
        // Converted outside the try, so a failure in this step propagates to the caller rather
        // than being logged here.
        GenerateSuggestionMessage suggestionMessage = GenerateSuggestionMessage.fromJobMessage(message);

        try {
            GenerateSuggestionRequest request = buildRequest(suggestionMessage);
            // The second argument is null here; any exception from the service ends up in the
            // catch below.
            suggestionManagerAIService.generateSuggestion(request, null);
        } catch (Exception ex) {
            // The log code takes the job id and item id but not the exception message, so the
            // cause appears only in debug output.
            LogCode logCode = GWLogCode.GENERATE_SUGGESTION_MESSAGE_PROCESSING_FAILED.params(suggestionMessage.getJobId(), suggestionMessage.getItemId());
            PortalLogger.log(Level.WARNING, () -> logCode);
            PortalLogger.debug(() -> ex);
            // The LogCode object itself is passed, not its message() text as the item context
            // processor does.
            log.warn(logCode);
            log.debug(ex);
        }
    }

    private GenerateSuggestionRequest buildRequest(GenerateSuggestionMessage message) {
        // These lookups run inside execute's try, so an exception from any of them stops the job
        // and is logged. The job is fetched by job id together with account id.
        GWItem item = content.getItem(message.getItemId());
        GWAccount account = accounts.getAccount(message.getAccountId());
        GWUser user = database.getUser(message.getUsername());
        GWJob job = database.getJob(message.getJobId(), message.getAccountId());

        return GenerateSuggestionRequest.builder()
            .setItem(item)
            .setAccount(account)
            .setReqUser(user)
            .setGenerateItemInformation(message.isGenerateItemInformation())
            .setGenerateLayerInformation(message.isGenerateLayerInformation())
            .setGenerateFieldInformation(message.isGenerateFieldInformation())
            .setContextFilterJsonString(message.getContextFilterJsonString())
            .setLayerDefinitionsJsonString(message.getLayerDefinitionsJsonString())
            .setToken(null)
            .setLanguage(message.getLanguage())
            .setNumberAndDateFormat(message.getNumberAndDateFormat())
            .setJob(job)
            .setReferer(message.getReferer())
            .build();
    }

    public void setAccounts(GWAccounts accounts) {
        this.accounts = accounts;
    }

    public void setContent(GWContent content) {
        this.content = content;
    }

    public void setDatabase(GWDatabase database) {
        this.database = database;
    }

    public void setSuggestionManagerAIService(SuggestionManagerAIService suggestionManagerAIService) {
        this.suggestionManagerAIService = suggestionManagerAIService;
    }
}
