/*
 * Delivers webhook notifications for portal events and, on on-premises portals, for server metric
 * data. notifyWebhooks hands each event to a fixed worker pool. There, processNotification builds
 * an event key, findWebhooksForPrefix and findWebhooksForEvent resolve the owning account and its
 * matching webhooks, and sendWebhookPayload with postWithRetries posts the JSON and stores a
 * status for each delivery. A daily scheduler purges old statuses, and a metric path
 * (collectServerMetrics, mergeEventObjects, dispatchToWebhooks) polls each account's servers and
 * forwards selected event fields. The setters must run before init, which creates the pool;
 * shutdown stops every executor and leaves the object unusable until init runs again.
 */
package com.esri.gw.webhooks;

import com.esri.gw.GWEnvironment;
import com.esri.gw.GWPortalType;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.security.AccessToken;
import com.esri.gw.security.GWCryptographer;
import com.esri.gw.util.DefaultThreadFactory;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.PooledHttpClientUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Object that can process a request to update a Webhook. Once
 * a notification is processed all applicable registered webhooks 
 * will be notified.
 *
 */
public class WebhookEventProcessor {

    // connection details
    private static final int defaultMinimumValue = 1;
    /**
     * Passed as the post timeout by the three-argument pingUrl.
     */
    private static final int pingTimeoutSeconds = 10;
    private static final int requestTimeoutSeconds = 10;

    /**
     * Set through setDatabase; every lookup, status write, settings read and cleanup goes through
     * it, and only scheduleMetricCollection checks it for null first.
     */
    protected  GWDatabase database;
    /**
     * Used only by collectServerMetrics to list each account's servers.
     */
    protected  GWAccounts accounts;
    /**
     * Read once by init; it defaults to 0, and Executors.newFixedThreadPool rejects values below
     * 1, so a positive count must be set before init.
     */
    private int numberOfThreads;
    /**
     * Created by init and set to null by shutdown; notifyWebhooks submits every event here.
     */
    private ExecutorService requestExecutor;
    /**
     * Each scheduler is created only by its schedule method, so either may still be null when
     * shutdown checks it.
     */
    private ScheduledExecutorService metricScheduler, cleanupScheduler;
    /**
     * Fallback metric interval, used when the stored account setting is below 1 or cannot be read;
     * the setter replaces values below 1 with 10.
     */
    private long fsMetricCollectorIntervalInMinutes;

    /**
     * Read only by init, so changing it after init neither starts nor stops the purge.
     */
    private boolean statusCleanupEnabled = true;
    /**
     * Retention limits in days for success and failure statuses; the cleanup task reads both
     * fields on every run, so a later setter call takes effect at the next daily run.
     */
    private int successStatusCleanupCutOffDays = 1; 
    private int failedStatusCleanupCutOffDays = 7; 

    /**
     * Encrypts the tokens built by generateUserToken; it must be set before any token is
     * generated.
     */
    protected GWCryptographer crypto = null;

    /**
     * Decides whether metric collection applies (on-premises only) and supplies the default
     * account id for the settings lookup.
     */
    protected GWEnvironment environment;

    // encoded string table and the cache of already decoded entries
    private static final String[] ENCODED_STRINGS;
    /**
     * Same size as the table (75 slots); a null slot means that entry has not been looked up yet.
     */
    private static final String[] DECODED_STRINGS;

    static {
        // Fills the table in two passes over a data string. Each pass reads a chunk, XORs every
        // character with the seed XOR a mask that cycles through seven values by position within
        // the chunk, and interns the result as the next entry. It then reads the following
        // character as the length of the next chunk.
        String[] strings = new String[75];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first pass starts with a chunk length of 11 and seed 1; the second pass resets these
        // to 21 and 124.
        int chunkLength = 11;
        int seed = 1;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            // Position is advanced here and again after each chunk, which skips the length
            // character. For example, a chunk of 11 read from 0 leaves position at 11, where the
            // next length is stored, and the next loop reads from 12.
            position++;
            // Math.min clamps both ends, so a chunk that runs past the end of the data is cut
            // short instead of throwing.
            char[] chars = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 27;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 19;
                        break;
                    default:
                        mask = 110;
                        break;
                }
                // The mask depends only on the index within the chunk. For example, index 8 gives
                // 8 % 7 = 1, mask 22, and with seed 1 the character is XORed with 23.
                chars[i] = (char) (chars[i] ^ (seed ^ mask));
            }
            // Each chunk fills the next slot; more than 75 chunks in total would throw
            // ArrayIndexOutOfBoundsException.
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            // While data remains, the loop reads another chunk. When the first string runs out,
            // the code below switches to the second pass, and when the second runs out the loop
            // ends.
            if (position < dataLength) {
                // the character after each chunk holds the length of the next one
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 21;
            position = -1;
            seed = 124;
            lastBlock = true;
        }
        ENCODED_STRINGS = strings;
        // Starts all null, so each entry is worked out on first use by decodeString.
        DECODED_STRINGS = new String[75];
    }

    /**
     * Constructor for WebhookEventProcessor
     */
    public WebhookEventProcessor() {
    }

    /**
     * Initialize the processor at startup.
     */
    public void init() {
        // start processor threads
        DefaultThreadFactory threadFactory = new DefaultThreadFactory(decodeString(-18568, 23492));

        // Fails if numberOfThreads is still 0, so setNumberOfThreads has to come before init.
        requestExecutor = Executors.newFixedThreadPool(this.numberOfThreads, threadFactory);

        // This is the only place the purge is scheduled, which is why statusCleanupEnabled matters
        // only before init.
        if (this.statusCleanupEnabled) {
            scheduleStatusCleanup();
        }
    }

    /**
     * Stop all processing when the servlet context is destroyed.
     */
    public void shutdown() {
        // shutdown processor threads
        requestExecutor.shutdown();
        // Pools stop taking new work first, so the bounded waits below let tasks already running
        // finish.
        if (metricScheduler != null) {
            metricScheduler.shutdown();
        }

        try {
            // Each wait is capped at 5 seconds, so shutdown can block for roughly 15 seconds in
            // total.
            requestExecutor.awaitTermination(5, TimeUnit.SECONDS);
            if (metricScheduler != null) {
                metricScheduler.awaitTermination(5, TimeUnit.SECONDS);
            }
            if (cleanupScheduler != null) {
                cleanupScheduler.awaitTermination(5, TimeUnit.SECONDS);
            }
        } catch (Exception exi) {

            // An interruption or other failure while waiting is only logged; the finally block
            // still forces every executor down.
            PortalLogger.debug(decodeString(-18674, 13220), exi);
        } finally {
            // shutdownNow interrupts tasks still running. Nulling the fields makes a later
            // notifyWebhooks throw NullPointerException until init is called again.
            requestExecutor.shutdownNow();
            requestExecutor = null;
            if (metricScheduler != null) {
                metricScheduler.shutdownNow();
                metricScheduler = null;
            }
            if (cleanupScheduler != null) {
                cleanupScheduler.shutdownNow();
                cleanupScheduler = null;
            }
        }
    }

    /**
     * Only for on-premises portals with an environment set. The interval starts at 10 minutes.
     * With a database, the account's stored interval is used when it is at least 1, otherwise
     * fsMetricCollectorIntervalInMinutes. Any exception in the lookup, including null settings,
     * also falls back. For example, a stored 0 and a configured 15 give a run every 15 minutes.
     */
    private void scheduleMetricCollection() {
        if (environment != null) {
            GWPortalType portalType = this.environment.getPortalType();
            // only schedule metric collection for on prem portals
            if (GWPortalType.ONPREMISES.equals(portalType)) {
                long collectionInterval = 10;
                // check the database for a configured value.
                WebhookSettings webhookSettings = null;
                if (this.database != null) {
                    try {
                        webhookSettings = this.database.getWebhookSettingsForAccount(this.environment.getDefaultAccountId());
                        collectionInterval = webhookSettings.getFeatureServerMetricIntervalInMinutes();
                        if (collectionInterval < defaultMinimumValue ) {
                            collectionInterval = fsMetricCollectorIntervalInMinutes;
                        }
                    } catch (Exception exSql) {
                        // use the configured value
                        collectionInterval = fsMetricCollectorIntervalInMinutes;
                    }
                }
                // setup a scheduled task
                this.metricScheduler = Executors.newScheduledThreadPool(1);

                // The task catches everything itself, because a ScheduledExecutorService cancels
                // later runs of a periodic task once one run throws.
                Runnable collector = () -> {
                    try {
                        collectServerMetrics();
                    } catch (Exception ex) {
                        PortalLogger.debug(ex);
                    }
                };
                // schedule to run at the collection interval
                this.metricScheduler.scheduleAtFixedRate(collector, defaultMinimumValue, collectionInterval, TimeUnit.MINUTES);

                PortalLogger.debug(decodeString(-18687, -5318) + collectionInterval + decodeString(-18626, 18441) + defaultMinimumValue + decodeString(-18637, 2909));
            }
        }
    }

    /**
     * Creates a single-thread scheduler and a task that deletes old success and failure statuses
     * with separate cutoffs, first run timed for the next 01:00:00 local time. Setup failures are
     * only logged.
     */
    private void scheduleStatusCleanup() {
        try {
            this.cleanupScheduler = Executors.newScheduledThreadPool(1);
  
            Runnable cleaner = () -> {
                try {
                    LocalDateTime now = LocalDateTime.now();

                    // delete all success statuses from previous days
                    LocalDateTime successCutOff = now.minusDays(successStatusCleanupCutOffDays);                     
                    // The true flag selects successful statuses. With the default of 1 day, a run
                    // at 01:00 removes successes older than 01:00 the previous day.
                    database.cleanupWebhookStatuses(successCutOff, true);
        
                    // delete all failure statuses from n prior days
                    LocalDateTime failedCutOff = now.minusDays(failedStatusCleanupCutOffDays);        
                    // False selects failed statuses; with the default of 7 days, failures stay for
                    // a week.
                    database.cleanupWebhookStatuses(failedCutOff, false);
        
                    PortalLogger.debug(decodeString(-18678, -16305) + now.toString());
                } catch (Exception ex) {
                    // Catching here keeps the daily schedule alive after one failed purge.
                    PortalLogger.debug(ex);
                }
            };
          
            // run daily at 01:00:00
            int hourOfDay = 1;
            int minute = 0;
            int second = 0;

            ZonedDateTime nowTime = ZonedDateTime.of(LocalDateTime.now(), ZoneId.systemDefault());
            // Today's date at 01:00:00 in the system zone; only hour, minute and second are
            // replaced, so the nanoseconds of the current time remain.
            ZonedDateTime nextRun = nowTime.withHour(hourOfDay).withMinute(minute).withSecond(second);
            // If 01:00 today has already passed, the run moves to tomorrow. At 14:30 the next run
            // is 01:00 the following day, a delay of 37800 seconds. At 00:20 the run stays today,
            // a delay of 2400 seconds.
            if(nowTime.compareTo(nextRun) > 0) {
                nextRun = nextRun.plusDays(1);
            }
          
            Duration duration = Duration.between(nowTime, nextRun);

            long initialDelay = duration.getSeconds();
          
            // The period is 86400 seconds counted as elapsed time, so runs stay 24 hours apart
            // regardless of wall-clock changes.
            this.cleanupScheduler.scheduleAtFixedRate(cleaner, initialDelay, TimeUnit.DAYS.toSeconds(1), TimeUnit.SECONDS);
    
            PortalLogger.debug(decodeString(-18665, 14764) + initialDelay + decodeString(-18667, -11805));
        } catch (Exception ex) {
            PortalLogger.debug(ex);
        }
    }

    /**
     * Notify any applicable registered Webhooks of an event via its payload.
     * @param notificationInfo Details of a change.
     */
    public void notifyWebhooks(final WebhookNotificationInfo notificationInfo) {
        // process event info on a thread
        Callable<Boolean> event = () -> {
            // Every exception is caught inside the task and turned into false after logging, so
            // the Future never carries an exception.
            try {
                // use prefix to see if there is a matching webhook
                return processNotification(notificationInfo);
            } catch (Exception ex) {
                PortalLogger.log(Level.FINE, GWLogCode.WEBHOOKS_NOTIFY_FAILED.params(notificationInfo.getEventOperation(), notificationInfo.getId()));
                PortalLogger.debug(ex);
                return false;
            }
        };
        // The Future is discarded, so the caller returns at once and outcomes show only in logs
        // and stored statuses. Throws NullPointerException before init or after shutdown.
        this.requestExecutor.submit(event);
    }

    /**
     * Collect server metrics for the configured webhooks.
    */
    private void collectServerMetrics() {
        // user name for the temporary admin token
        String adminKey = decodeString(-18652, -13097);
        // Holds the response of the server currently being polled; non-empty responses are added
        // to foundData.
        JSONObject metricData;
        List<JSONObject> foundData = new ArrayList<>();
        // One pass for each distinct account id that has any webhook registered.
        List<String> accountIds = this.database.getUniqueAccountIdsForAllWebhooks();
        for (String accountToCheck:accountIds) {
            // get the webhooks for this account to send to if any are found
            List<Webhook> webhooks = this.database.getActiveWebhooksForAccount(accountToCheck);
            // look up the account
            this.database.getAccount(accountToCheck);
            // get oldest admin
            String userId = this.database.getOldestAccountAdminUserName(accountToCheck);
            GWUser orgAdmin = this.database.getUser(userId);
            // get the server list for the account
            List<GWServer> servers = this.accounts.getServers(accountToCheck, null);
            if (servers != null) {
                for (GWServer server:servers) {

                    // The request URL is the server's URL with two table segments appended.
                    String rootServerUrl = server.getUrl() + decodeString(-18643, 27895) + decodeString(-18563, 1053);
                    // create a temporary token for the admin user to add
                    String token = generateUserToken(adminKey, decodeString(-18565, 21737), 4320, orgAdmin.getSessionGeneration(), accountToCheck);
                    // add it to the request headers to be passed to post method
                    Map<String, String> headers = new HashMap<>();
                    headers.put(decodeString(-18662, 6790), decodeString(-18668, 17415));
                    // fetchJson returns null on any failure, so unreachable or failing servers are
                    // simply skipped.
                    metricData = fetchJson(rootServerUrl, headers, token);
                    if ((metricData != null) && (metricData.length() > 0)) {
                        foundData.add(metricData);
                    }
                }
                // if something was found
                if ((webhooks != null) && (webhooks.size() > 0) && (foundData.size() > 0)) {
                    // build a single object with all events and a list of all event types in this object
                    JSONObject mergedData = mergeEventObjects(foundData);
                    // send to applicable webhooks
                    dispatchToWebhooks(webhooks, mergedData);
                }
            }
        }
    }

    /**
     * Sends metric events to webhooks according to their filters. The merged data carries an array
     * of event names plus one object per event name. A webhook's first matching filter decides
     * what it gets: all events, one event's fixed date fields, or one named field of one event.
     */
    private void dispatchToWebhooks(List<Webhook> allWebhooks, JSONObject allMetricData) {
        // if any events were included get a set of strings to search for the full name of the event.
        List<String> expandedList = new ArrayList<>();
        // The event names come from one fixed array key; without it the list stays empty and
        // nothing is sent.
        if ((allMetricData != null) && allMetricData.has(decodeString(-18682, -24169))) {
            JSONArray errorEvents = allMetricData.getJSONArray(decodeString(-18682, -24169));
            for (int i=0;i<errorEvents.length();i++) {
                expandedList.add(errorEvents.getString(i));
            }
        }
        // look for any webhooks using filters
        boolean hasEvent;
        if (expandedList.size() > 0) {
            for (Webhook eachWebhook:allWebhooks) {
                // get the registered filters
                List<String> filters = eachWebhook.getWebhookEventsUriList();
                // Every branch that sends ends with break, so each webhook receives at most one
                // payload per collection run.
                for (String filterEntry:filters) {
                    // if the webhook has no filters we get all of the responses
                    if (("".equals(filterEntry)) || (decodeString(-18574, 22982).equals(filterEntry))) {
                        // get a webhook payload
                        WebhookPayload webhookPayload = new WebhookPayload(
                            eachWebhook.getWebhookRegistry().getWebhookId(),
                            eachWebhook.getWebhookRegistry().getName(), null, new Date());

                        // add the metrics list to the payload
                        addEventPayloads(webhookPayload, allMetricData, expandedList);
                                        
                        sendWebhookPayload(eachWebhook, webhookPayload);
                        break;
                    }
                    // filters naming a single event, optionally with a single metric
                    if (filterEntry.startsWith(decodeString(-18679, -24761))) {
                        // The text after the first character is split, and the number of parts
                        // picks the form: two parts name an event, three parts name an event and
                        // one field of it.
                        String[] eventNames = filterEntry.substring(1, filterEntry.length()).split("");
                        hasEvent = false;
                        if (eventNames.length == 2) {
                            // set the event name to search for
                            String requestedEvent = eventNames[1];
                            // The event is sent only if it appears in the merged name list, not
                            // merely as a key in the data.
                            if (expandedList.contains(requestedEvent)) {
                                hasEvent = true;
                            }
                            if (hasEvent) {
                                // get a webhook payload
                                WebhookPayload webhookPayload = new WebhookPayload(
                                    eachWebhook.getWebhookRegistry().getWebhookId(),
                                    eachWebhook.getWebhookRegistry().getName(), null, new Date());

                                // add the metrics list to the payload
                                addPayloadForEvent(webhookPayload, allMetricData, requestedEvent);
                                
                                sendWebhookPayload(eachWebhook, webhookPayload);
                                break;
                            }

                        } else if (eventNames.length == 3) {
                            String requestedEvent = eventNames[1];
                            String requestedMetric = eventNames[2];
                            if (expandedList.contains(requestedEvent)) {
                                // get a webhook payload
                                WebhookPayload webhookPayload = new WebhookPayload(
                                    eachWebhook.getWebhookRegistry().getWebhookId(),
                                    eachWebhook.getWebhookRegistry().getName(), null, new Date());

                                // The event's object is looked up by its name at the top level of
                                // the merged data.
                                JSONObject eventObject = allMetricData.getJSONObject(requestedEvent);
                                if (eventObject != null) {
                                    addDateEventPayload(webhookPayload, eventObject, requestedMetric, requestedEvent);
                                    sendWebhookPayload(eachWebhook, webhookPayload);
                                }
                                // Breaks even when the event object is missing, so no later filter
                                // of this webhook is tried.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the fixed date fields of every listed event, but only when the metric data also
     * contains the fixed key checked here.
     */
    private void addEventPayloads(WebhookPayload payload, JSONObject allMetricData, List<String> expandedList) {
        // add the metrics list to the payload
        if ((allMetricData != null) && (expandedList != null) && (allMetricData.has(decodeString(-18657, -13557)))) {
            for (String eventType:expandedList) {
                addPayloadForEvent(payload, allMetricData, eventType);
            }
        }
    }

    /**
     * Copies up to four fixed fields of one event. addDateEventPayload skips any field the event
     * object lacks.
     */
    private void addPayloadForEvent(WebhookPayload payload, JSONObject allMetricData, String eventType) {
        JSONObject eventObject = allMetricData.getJSONObject(eventType);
        if (eventObject != null) {
            // always add each one of these events
            addDateEventPayload(payload, eventObject, decodeString(-18649, 14160), eventType);
            addDateEventPayload(payload, eventObject, decodeString(-18576, -21725), eventType);
            addDateEventPayload(payload, eventObject, decodeString(-18566, 286), eventType);
            addDateEventPayload(payload, eventObject, decodeString(-18645, 9408), eventType);
        }
    }
                        
    /**
     * Reads the field as epoch milliseconds and adds one EventPayload. In the constructor order
     * used by processNotification, the field name fills the operation slot, a fixed table string
     * the source, the event name the id slot, and the converted Date the time.
     */
    private void addDateEventPayload(WebhookPayload webhookPayload, JSONObject eventObject, String jsonName, String eventName) {

        if ((eventObject != null) && (eventObject.has(jsonName))) {
            webhookPayload.addEventPayload(new WebhookPayload.EventPayload(null,
                jsonName, decodeString(-18646, 15385), eventName, new Date(eventObject.getLong(jsonName)), null, null));
        }       
    }

    /**
     * With exactly one response it is returned unchanged. Otherwise all keys except the event-name
     * array are copied, so a later object overwrites an earlier one's key. The arrays are combined
     * through a HashSet, dropping duplicates and losing order. For example, [a, b] and [b, c]
     * merge to a, b and c in unspecified order.
     */
    private JSONObject mergeEventObjects (List<JSONObject> data) {
        if ((data != null) && (data.size() == 1)) {
            return data.get(0);
        }
        JSONObject mergedData = new JSONObject();
        // if any events were included get a set of strings to search for the full name of the event.
        Set<String> eventSet = new HashSet<>();

        for (JSONObject eachObject:data) {
            for(Iterator<String> keys = eachObject.keys();keys.hasNext();){
                String key = keys.next();
                // The key matches case-insensitively, but has() checks the exact name, so a key
                // that differs only in case falls through and is copied like any other key.
                if ((key != null) && (key.equalsIgnoreCase(decodeString(-18682, -24169))) && eachObject.has(decodeString(-18682, -24169))){
                    JSONArray errorEvents = eachObject.getJSONArray(decodeString(-18682, -24169));
                    for (int i=0;i<errorEvents.length();i++) {
                        eventSet.add(errorEvents.getString(i));
                    }
                } else {
                    Object value = eachObject.get(key);
                    mergedData.put(key, value);

                }
            }
        }
        JSONArray errorEvents = new JSONArray();
        Iterator<String> iter = eventSet.iterator();
        while (iter.hasNext()) {
            errorEvents.put(iter.next());
        }
        // The merged object always carries the array, even when it is empty.
        mergedData.put(decodeString(-18682, -24169), errorEvents);

        return mergedData;
    }

    /**
     * Concatenates prefix, id and operation into one key, skipping null id and operation. For
     * example, prefix p, id 42 and operation x give p42x. Any webhook found then gets one payload
     * holding a single event.
     */
    private boolean processNotification(WebhookNotificationInfo notificationInfo) {
        // use prefix to see if there is a matching webhook
        String eventType = "" + notificationInfo.getEventPrefix();
        if (notificationInfo.getId() != null) {
            eventType += "" + notificationInfo.getId();
        }
        if (notificationInfo.getEventOperation() != null) {
            eventType += "" + notificationInfo.getEventOperation();
        }

        List<Webhook> webhooks = findWebhooksForPrefix(eventType, notificationInfo);
         
        // With no matching webhooks nothing is sent, and the notification still counts as handled.
        if ((webhooks == null) || (webhooks.size() <= 0)) {
            return true;
        }
        // get the payload
        WebhookPayload.EventPayload events = new WebhookPayload.EventPayload(notificationInfo.getUserId(),
            notificationInfo.getEventOperation(), notificationInfo.getSource(),
            notificationInfo.getId(), notificationInfo.getEventTime(), notificationInfo.getJsonProperties(), notificationInfo.getUserName());
        // This single-element list is shared by every payload built in the loop below.
        List<WebhookPayload.EventPayload> events2 = new ArrayList<>();
        events2.add(events);

        // send each payload to the subscribed webhook consumers
        for (Webhook eachWebhook:webhooks) {
            WebhookPayload payload = new WebhookPayload(eachWebhook.getWebhookRegistry().getWebhookId(), eachWebhook.getWebhookRegistry().getName(), notificationInfo.getSourceURL(), new Date(), events2);
            // Deliveries run one after another on this worker thread, so retries and sleeps for
            // one endpoint delay the webhooks after it.
            sendWebhookPayload(eachWebhook, payload);
        }

        // Always true; only an exception, caught in notifyWebhooks, yields false.
        return true;
    }

    /**
     * Finds the account that owns the item, user or group named by the notification's id, then
     * asks the database for that account's webhooks matching any of the URIs. One fixed prefix
     * means system events and uses the lookup without an account; any other prefix returns null.
     */
    private List<Webhook> findWebhooksForEvent(WebhookNotificationInfo notificationInfo, List<String> uriList) {
        String prefix = notificationInfo.getEventPrefix();
        List<Webhook> webhooks = null;

        // Prefixes are compared exactly and case-sensitively against fixed table strings.
        if (prefix.equals(decodeString(-18682, -24169))) {
            // handle item events
            // check the db (if an item creation event.
            GWItem foundItem = this.database.getItem(notificationInfo.getId());
            // For one operation the object may not be stored yet, so it is taken from the
            // properties map when that holds an object of the right type.
            if ((foundItem == null) && (decodeString(-18673, 21552).equals(notificationInfo.getEventOperation()))) {
                Map<String, Object> props = notificationInfo.getPropertiesMap();
                if (props.get(decodeString(-18635, 8975)) instanceof GWItem) {
                    foundItem = (GWItem)props.get(decodeString(-18675, -27637));
                }
            } else if ((foundItem == null) && (decodeString(-18661, 27556).equals(notificationInfo.getEventOperation()))) {
                // it could be taking time until it's written to db
                // try 5 minutes every 2 seconds
                long future = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);
                // For another operation the database is polled every 2 seconds for up to 5
                // minutes, about 150 lookups, and the worker thread is blocked for that long.
                while (System.currentTimeMillis() < future && foundItem == null) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException exi) {
                        // An interruption is printed and polling resumes until the object appears
                        // or the deadline passes.
                        exi.printStackTrace();
                    }
                    foundItem = this.database.getItem(notificationInfo.getId());
                }
            }
            // If the item is still not found, webhooks stays null and nothing is sent.
            if (foundItem != null) {
                // check any non-global webhooks for this account
                webhooks = this.database.getWebhooksForEventForAccount(foundItem.getAccountId(), uriList);
            }
        } else if (prefix.equals(decodeString(-18653, 10870))) {
            // handle user events
            GWUser foundUser = this.database.getUser(notificationInfo.getId());
            if ((foundUser == null) && (decodeString(-18673, 21552).equals(notificationInfo.getEventOperation()))) {
                Map<String, Object> props = notificationInfo.getPropertiesMap();
                if (props.get(decodeString(-18683, -1236)) instanceof GWUser) {
                    foundUser = (GWUser)props.get(decodeString(-18672, 3336));
                }
            }
            if (foundUser != null) {
                // check any non-global webhooks for this account
                foundUser.getAccess();
                webhooks = this.database.getWebhooksForEventForAccount(foundUser.getAccountId(), uriList);
            } else {
                // A missing user returns null directly, with the same result as the other branches
                // when nothing is found.
                return null;
            }
        } else if (prefix.equals(decodeString(-18677, -21057))) {
            // handle group events
            GWGroup foundGroup = this.database.getGroup(notificationInfo.getId());
            if ((foundGroup == null) && (decodeString(-18673, 21552).equals(notificationInfo.getEventOperation()))) {
                Map<String, Object> props = notificationInfo.getPropertiesMap();
                if (props.get(decodeString(-18641, -29273)) instanceof GWGroup) {
                    foundGroup = (GWGroup)props.get(decodeString(-18655, -23390));
                }
            }
            if (foundGroup != null) {
                // check any non-global webhooks for this account
                webhooks = this.database.getWebhooksForEventForAccount(foundGroup.getAccountId(), uriList);
            }
        } else if (prefix.equals(decodeString(-18627, 19089))) {
            // system event. no account specific webhooks
            webhooks = this.database.getWebhooksForEvent(uriList);
        }
        // any other prefix matches no webhooks
        return webhooks;
    }

    /**
     * Builds the URI candidates: the empty string, then each growing prefix of the event key after
     * its first character. For example, key xab1 gives "", a, ab and ab1. The key must be
     * non-empty, or substring(1, 0) throws.
     */
    private List<Webhook> findWebhooksForPrefix(String eventType, WebhookNotificationInfo notificationInfo) {
        // search the empty uri and every growing prefix of the event type
        List<String> uriList = new ArrayList<String>();
        uriList.add("");

        // add the subscriber's wildcard to the list
        String wildcardEventType = "";
        
        // With Java's split on an empty pattern each character becomes its own element, which the
        // loop below joins back into growing prefixes.
        String[] subStrings = eventType.substring(1, eventType.length()).split("");
        for (String eachString:subStrings) {
            wildcardEventType = wildcardEventType + "" + eachString;
            uriList.add(wildcardEventType);
        }
        return findWebhooksForEvent(notificationInfo, uriList);
    }

    private void sendWebhookPayload(Webhook webhook, final WebhookPayload payload) {
        if (webhook != null) {
            // The registry's payload URL is the post target.
            String clientName = webhook.getWebhookRegistry().getPayloadUrl();
            Map<String, String> heads = new HashMap<>();
            heads.put(decodeString(-18640, 15341), decodeString(-18651, 31607));

            // The registry's secret is sent unchanged as a header value.
            heads.put(decodeString(-18625, 3558), webhook.getWebhookRegistry().getSecret());

            heads.put(decodeString(-18639, 3589), decodeString(-18680, 17969));

            // send the request
            postWithRetries(webhook, clientName, heads, payload.toJson());
        } else {
            // A null webhook is only logged; no status is stored.
            PortalLogger.debug(decodeString(-18681, -17471));
        }
    }

    /**
     * Posts up to the account's configured number of attempts and stops at the first success. A
     * success status is stored for a success. If any attempt failed, or none was made, a failure
     * status is also stored, the deactivation policy is checked and the last error is logged.
     */
    private void postWithRetries(Webhook webhook, String clientName, Map<String, String> headers, JSONObject payload) {       
        boolean success = false;	
        String message = null;
        String responseMessage = null;        
        Exception lastError = null;
        // Without stored settings, the values come from a default WebhookSettings for the account.
        WebhookSettings settings = database.getWebhookSettingsForAccount(webhook.getWebhookRegistry().getAccountId());
        if(settings == null) {
            settings = new WebhookSettings(webhook.getWebhookRegistry().getAccountId());
        }
     
        // With zero attempts configured, the loop never runs, success stays false and a failure
        // status with no error message is recorded.
        for(int i = 0; i < settings.getNotificationAttempts(); i++) {
            try {
                // send the request
                responseMessage = PooledHttpClientUtil.postToURL(clientName, headers, payload, null, null, settings.getNotificationTimeOutInSeconds(), true, true);
                success = true;
                break;
            }catch(Exception ex) {
                lastError = ex;
                try {
                    // The pause follows every failed attempt, including the last. For example, a
                    // setting of 30 gives a 30000 ms sleep.
                    Thread.sleep(Long.valueOf(settings.getNotificationElapsedTimeInSeconds()) * 1000L);
                } catch (InterruptedException ex1) {
                    // if this was interrupted, we probably want to continue processing
                }                    
            }
        }
        
        if(success) {
            // Stores the payload text with the endpoint's response so the delivery can be
            // inspected later.
            database.addWebhookStatus(webhook.getWebhookRegistry().getWebhookId(), true, new Date(), message, payload.toString(), responseMessage);
            PortalLogger.log(Level.FINE, GWLogCode.WEBHOOKS_NOTIFY.params(clientName, webhook.getWebhookRegistry().getWebhookId()));        
        }

        // Returns only when every attempt before the success also succeeded, which means the first
        // attempt worked. For example, with 3 attempts where the first fails and the second
        // succeeds, both a success and a failure status are stored.
        if(success && lastError == null) {
            return;
        }

        // record the failure, also when a later attempt succeeded
        database.addWebhookStatus(webhook.getWebhookRegistry().getWebhookId(), false, new Date(), message, payload.toString(), lastError != null ? lastError.getMessage() : null);
        // Runs after the failure status is written.
        deactivateFailingWebhook(webhook.getWebhookRegistry());
        PortalLogger.log(Level.FINE, GWLogCode.WEBHOOKS_NOTIFY_FAILED_2.params(clientName, webhook.getWebhookRegistry().getWebhookId()));
              
        if(lastError != null) {
            PortalLogger.debug(lastError);
        }
    }

    /**
     * Copies a list of ids from the properties map into a JSON array under the same key, only when
     * the list is non-empty; an empty list leaves the payload unchanged.
     */
    private void addListProperty(WebhookNotificationInfo notificationInfo, JSONObject payload) {
        Map<String, Object> propertiesMap = notificationInfo.getPropertiesMap();
        if ((propertiesMap.get(decodeString(-18631, 20240)) != null) && (propertiesMap.get(decodeString(-18629, 17063)) instanceof List<?>)) {
            List<String> affectedItems = (List<String>)propertiesMap.get(decodeString(-18629, 17063));
            if (affectedItems.size() > 0) {
                JSONArray itemIds = new JSONArray();
                for (String eachItem:affectedItems) {
                    itemIds.put(eachItem);
                }
                payload.put(decodeString(-18629, 17063), itemIds);
            }
        }
    }

    /**
     * Counts failures over the policy's window and deactivates the webhook when the count is
     * strictly greater than the allowed number. For example, with a limit of 5 over 3 days, 6
     * failures deactivate it and 5 do not.
     */
    private void deactivateFailingWebhook(WebhookRegistry webhookRegistry) {
        WebhookDeactivationPolicy policy = webhookRegistry.getDeactivationPolicy();
        int failures = database.getNumberOfWebhookNotificationFailures(webhookRegistry.getWebhookId(), policy.getDaysInPast());
        if(failures > policy.getNumberOfFailures()) {
            database.activateOrDeactivateWebhook(webhookRegistry.getWebhookId(), false);
            PortalLogger.log(Level.INFO, GWLogCode.WEBHOOK_DEACTIVATED.params( webhookRegistry.getWebhookId(), failures, policy.getDaysInPast()));            
        }
    }

    /**
     * Ping a url to check for a connection.
     *
     * @param accountId Account Id.
     * @param name Client name.
     * @param url A URL to test.
     *
     * @return true if our post to that URL succeeded.
     */
    public boolean pingUrl(String accountId, String name, String url) {
        // Sends a small nested JSON object naming the client. The response is not inspected, so
        // any post that does not throw counts as a successful ping.
        try {

            // create an event and post
            JSONObject pingObject = new JSONObject();
            JSONObject eventObject = new JSONObject();
            eventObject.put(decodeString(-18664, -11167), name);
            pingObject.put(decodeString(-18633, 21601), eventObject);
            Map<String, String> heads = new HashMap<>();

            Map<String, String> headers = new HashMap<>();
            // The target URL is also sent as the value of a header.
            headers.put(decodeString(-18659, 2589), url);
            headers.put(decodeString(-18686, -6752), decodeString(-18654, -16956));
            // send the post
            String result = PooledHttpClientUtil.postToURL(url, headers, pingObject, null, null, pingTimeoutSeconds, true, true);
            return true;

        } catch (Exception ex) {
            // Every failure becomes a WebhookConnectException carrying the URL and cause message,
            // so the method either returns true or throws; it never returns false.
            throw new WebhookConnectException(GWLogCode.WEBHOOK_INVALID_URL.params(url, ex.getMessage()).message(), ex);
        }
    }

    /**
     * GETs a server URL and parses the body as JSON. Two error shapes in the body are turned into
     * exceptions, then caught with any other failure, logged at FINE, and null is returned. The
     * method therefore never throws, and collectServerMetrics treats null as no data.
     */
    private JSONObject fetchJson(String url, Map<String, String> headers, String token) throws WebhookConnectException {
        JSONObject portalJson = null;
        try {
            // A non-null map is modified in place, so the caller's map keeps the headers added
            // here.
            if (headers== null) {
                headers = new HashMap<>();
            }                
            headers.put("", decodeString(-18644, -17144));

            // The token header is added only for a non-empty token.
            if (!GWUtil.isEmpty(token)) {
                headers.put(decodeString(-18688, 32307), token);
            }
            Map<String, String> params = new HashMap<>();
            params.put(decodeString(-18659, 2589), decodeString(-18670, 7813));

            boolean fromCurrent = true;

            String metricsStringJson = PooledHttpClientUtil.getFromURL(url, headers, params, -1, fromCurrent);
            portalJson = new JSONObject(metricsStringJson);
            // First error shape: a fixed top-level key whose object holds a message field. A
            // missing message falls back to a fixed text.
            if (portalJson.has(decodeString(-18632, 26053))) {
                PortalLogger.debug(decodeString(-18676, -21092).concat(portalJson.toString()));
                String message = portalJson.getJSONObject(decodeString(-18684, 6236)).optString(decodeString(-18671, -4544));
                if (GWUtil.isEmpty(message)) {
                    message = decodeString(-18685, 18971);
                }
                throw new RuntimeException(message);
            } else if (portalJson.has(decodeString(-18656, 8711)) && portalJson.getString(decodeString(-18666, -27588)).equalsIgnoreCase(decodeString(-18684, 6236))) {
                PortalLogger.debug(decodeString(-18669, -8750).concat(portalJson.toString()));
                String errorMessage = decodeString(-18630, 25223);
                JSONArray messages = portalJson.getJSONArray(decodeString(-18647, 2770));
                if (messages.length() > 0) {
                    errorMessage = messages.getString(0);
                }
                throw new RuntimeException(errorMessage);
            }
        } catch (Exception ex) {
            // Parse errors, HTTP failures and both error shapes all end here, and the method
            // returns null.
            PortalLogger.log(Level.FINE, GWLogCode.WEBHOOK_INVALID_URL.params(url, ex.getMessage()));
            // make sure we return nothing
            if (portalJson != null) {
                portalJson =  null;
            }
        }            
        return portalJson;
    }

    /**
     * Generate a user token to include as an authorization header.
     *
     * @param username The username to use.
     * @param clientWebAppUrl The client web app url of the token.
     * @param expiration Number of minutes until expiration.
     * @param userSessionGeneration user session timestamp.
     * @param accountId The account.
     * @return A temporary user token
     */
    public String generateUserToken(String username, String clientWebAppUrl, int expiration, int userSessionGeneration, String accountId) {

        // The token is tied to the user's session generation passed in by the caller.
        AccessToken userToken = AccessToken.newClassicAccessToken(username, clientWebAppUrl, userSessionGeneration);

        // Zero or a negative value keeps the token's own default lifetime.
        if (expiration > 0) {
            userToken.setExpiresInMinutes(expiration);
        }

        userToken.setUserOrgId(accountId);
        // The client id is a fixed table string, and both organisation ids are the given account.
        userToken.setOauthClientId(decodeString(-18642, 7799));
        userToken.setOauthClientOrgId(accountId);

        // Uses the crypto field, so setCrypto must have been called first.
        String encryptedToken = userToken.encrypt(crypto);

        return encryptedToken;
    }

    /**
     * Sets the database field with the specified value.
     *
     * @param database not null.
     */
    public void setDatabase(GWDatabase database) {
        this.database = database;
    }

    /**
     * Sets the accounts field with the specified value.
     *
     * @param accounts not null.
     */
    public void setAccounts(GWAccounts accounts) {
        this.accounts = accounts;
    }

    /**
     * Sets the number of threads in the processor thread pool
     *
     * @param numberOfThreads a number of threads.
     */
    public void setNumberOfThreads(int numberOfThreads) {
        // Takes effect only at the next init, which creates the pool.
        this.numberOfThreads = numberOfThreads;
    }

    /**
     * Sets the number of minutes between server metric gathering for on prem Portal instances
     *
     * @param fsMetricCollectorIntervalInMinutes minutes to wait.
     */
    public void setFsMetricCollectorIntervalInMinutes(long fsMetricCollectorIntervalInMinutes) {
        // values below 1 minute fall back to 10 minutes
        if (fsMetricCollectorIntervalInMinutes < defaultMinimumValue) {
            this.fsMetricCollectorIntervalInMinutes = 10;
        } else {
            // Values of 1 or more are kept as given; for example, 15 stays 15 and 0 becomes 10.
            this.fsMetricCollectorIntervalInMinutes = fsMetricCollectorIntervalInMinutes;
        }
    }

    /**
     * Sets the cryptographer field with the specified value.
     *
     * @param crypto not null.
     */
    public void setCrypto(GWCryptographer crypto) {
        this.crypto = crypto;
    }        

    /**
     * Sets the environment field with the specified value.
     *
     * @param environment not null.
     */
    public void setEnvironment(GWEnvironment environment) {
        this.environment = environment;
    }  
    
    /**
     * Sets the number of days of success logs to retain.
     *
     * @param sucessStatusCleanupCutOffDays number of days.
     */
    public void setSucessStatusCleanupCutOffDays(int sucessStatusCleanupCutOffDays) {
        // The cleanup task reads this on each run, so a change applies from the next daily purge.
        this.successStatusCleanupCutOffDays = sucessStatusCleanupCutOffDays;
    }  
     
    /**
     * Sets the number of days of failure logs to retain.
     *
     * @param failedStatusCleanupCutOffDays number of days.
     */
    public void setFailedStatusCleanupCutOffDays(int failedStatusCleanupCutOffDays) {
        this.failedStatusCleanupCutOffDays = failedStatusCleanupCutOffDays;
    }  
     
    /**
     * Enables automatic cleanup of webhook statuses.
     *
     * @param statusCleanupEnabled true/false
     */
    public void setIsStatusCleanupEnabled(boolean statusCleanupEnabled) {
        // Consulted only by init.
        this.statusCleanupEnabled = statusCleanupEnabled;
    }  

    /**
     * Maps an id to a table slot and returns that slot's string, working it out on the first call
     * and caching it. A shift chosen from the entry's first character adjusts the two bytes of the
     * key, and the characters are then XORed alternately with two running key bytes.
     */
    private static String decodeString(int id, int key) {
        // The slot is the low 16 bits of id XOR a fixed constant; a result outside the 75 slots
        // throws ArrayIndexOutOfBoundsException.
        int index = (id ^ 0xffffb73a) & 0xffff;
        // Each slot is worked out once; later calls return the cached string.
        if (DECODED_STRINGS[index] == null) {
            char[] chars = (ENCODED_STRINGS[index] == null ? "" : ENCODED_STRINGS[index]).toCharArray();
            int shift;
            // The low byte of the first character selects a shift from a fixed 256-case table; an
            // empty entry uses case 0.
            switch ((chars.length == 0 ? 0 : chars[0] & 0xff)) {
                case 0: shift = 1; break;
                case 1: shift = 33; break;
                case 2: shift = 20; break;
                case 3: shift = 74; break;
                case 4: shift = 25; break;
                case 5: shift = 179; break;
                case 6: shift = 206; break;
                case 7: shift = 31; break;
                case 8: shift = 198; break;
                case 9: shift = 224; break;
                case 10: shift = 53; break;
                case 11: shift = 59; break;
                case 12: shift = 71; break;
                case 13: shift = 145; break;
                case 14: shift = 110; break;
                case 15: shift = 163; break;
                case 16: shift = 26; break;
                case 17: shift = 231; break;
                case 18: shift = 248; break;
                case 19: shift = 60; break;
                case 20: shift = 249; break;
                case 21: shift = 82; break;
                case 22: shift = 16; break;
                case 23: shift = 190; break;
                case 24: shift = 184; break;
                case 25: shift = 130; break;
                case 26: shift = 104; break;
                case 27: shift = 212; break;
                case 28: shift = 175; break;
                case 29: shift = 119; break;
                case 30: shift = 185; break;
                case 31: shift = 208; break;
                case 32: shift = 54; break;
                case 33: shift = 149; break;
                case 34: shift = 93; break;
                case 35: shift = 118; break;
                case 36: shift = 57; break;
                case 37: shift = 146; break;
                case 38: shift = 213; break;
                case 39: shift = 5; break;
                case 40: shift = 161; break;
                case 41: shift = 221; break;
                case 42: shift = 183; break;
                case 43: shift = 85; break;
                case 44: shift = 186; break;
                case 45: shift = 199; break;
                case 46: shift = 46; break;
                case 47: shift = 171; break;
                case 48: shift = 150; break;
                case 49: shift = 191; break;
                case 50: shift = 127; break;
                case 51: shift = 28; break;
                case 52: shift = 235; break;
                case 53: shift = 12; break;
                case 54: shift = 86; break;
                case 55: shift = 66; break;
                case 56: shift = 30; break;
                case 57: shift = 29; break;
                case 58: shift = 112; break;
                case 59: shift = 222; break;
                case 60: shift = 37; break;
                case 61: shift = 36; break;
                case 62: shift = 236; break;
                case 63: shift = 201; break;
                case 64: shift = 87; break;
                case 65: shift = 219; break;
                case 66: shift = 172; break;
                case 67: shift = 188; break;
                case 68: shift = 228; break;
                case 69: shift = 216; break;
                case 70: shift = 140; break;
                case 71: shift = 15; break;
                case 72: shift = 34; break;
                case 73: shift = 166; break;
                case 74: shift = 200; break;
                case 75: shift = 154; break;
                case 76: shift = 217; break;
                case 77: shift = 14; break;
                case 78: shift = 167; break;
                case 79: shift = 133; break;
                case 80: shift = 125; break;
                case 81: shift = 70; break;
                case 82: shift = 92; break;
                case 83: shift = 41; break;
                case 84: shift = 251; break;
                case 85: shift = 180; break;
                case 86: shift = 0; break;
                case 87: shift = 3; break;
                case 88: shift = 63; break;
                case 89: shift = 42; break;
                case 90: shift = 229; break;
                case 91: shift = 44; break;
                case 92: shift = 76; break;
                case 93: shift = 162; break;
                case 94: shift = 95; break;
                case 95: shift = 170; break;
                case 96: shift = 107; break;
                case 97: shift = 160; break;
                case 98: shift = 21; break;
                case 99: shift = 108; break;
                case 100: shift = 226; break;
                case 101: shift = 123; break;
                case 102: shift = 19; break;
                case 103: shift = 23; break;
                case 104: shift = 40; break;
                case 105: shift = 192; break;
                case 106: shift = 129; break;
                case 107: shift = 164; break;
                case 108: shift = 27; break;
                case 109: shift = 105; break;
                case 110: shift = 90; break;
                case 111: shift = 176; break;
                case 112: shift = 153; break;
                case 113: shift = 81; break;
                case 114: shift = 142; break;
                case 115: shift = 189; break;
                case 116: shift = 43; break;
                case 117: shift = 50; break;
                case 118: shift = 17; break;
                case 119: shift = 126; break;
                case 120: shift = 32; break;
                case 121: shift = 79; break;
                case 122: shift = 65; break;
                case 123: shift = 232; break;
                case 124: shift = 135; break;
                case 125: shift = 143; break;
                case 126: shift = 49; break;
                case 127: shift = 156; break;
                case 128: shift = 97; break;
                case 129: shift = 225; break;
                case 130: shift = 173; break;
                case 131: shift = 252; break;
                case 132: shift = 220; break;
                case 133: shift = 94; break;
                case 134: shift = 148; break;
                case 135: shift = 182; break;
                case 136: shift = 120; break;
                case 137: shift = 91; break;
                case 138: shift = 114; break;
                case 139: shift = 4; break;
                case 140: shift = 215; break;
                case 141: shift = 202; break;
                case 142: shift = 214; break;
                case 143: shift = 77; break;
                case 144: shift = 67; break;
                case 145: shift = 253; break;
                case 146: shift = 61; break;
                case 147: shift = 48; break;
                case 148: shift = 117; break;
                case 149: shift = 223; break;
                case 150: shift = 55; break;
                case 151: shift = 159; break;
                case 152: shift = 196; break;
                case 153: shift = 169; break;
                case 154: shift = 122; break;
                case 155: shift = 113; break;
                case 156: shift = 83; break;
                case 157: shift = 157; break;
                case 158: shift = 174; break;
                case 159: shift = 152; break;
                case 160: shift = 151; break;
                case 161: shift = 181; break;
                case 162: shift = 96; break;
                case 163: shift = 144; break;
                case 164: shift = 11; break;
                case 165: shift = 209; break;
                case 166: shift = 155; break;
                case 167: shift = 233; break;
                case 168: shift = 58; break;
                case 169: shift = 134; break;
                case 170: shift = 255; break;
                case 171: shift = 242; break;
                case 172: shift = 203; break;
                case 173: shift = 243; break;
                case 174: shift = 100; break;
                case 175: shift = 246; break;
                case 176: shift = 121; break;
                case 177: shift = 168; break;
                case 178: shift = 69; break;
                case 179: shift = 47; break;
                case 180: shift = 75; break;
                case 181: shift = 132; break;
                case 182: shift = 194; break;
                case 183: shift = 115; break;
                case 184: shift = 205; break;
                case 185: shift = 72; break;
                case 186: shift = 13; break;
                case 187: shift = 247; break;
                case 188: shift = 7; break;
                case 189: shift = 230; break;
                case 190: shift = 80; break;
                case 191: shift = 38; break;
                case 192: shift = 68; break;
                case 193: shift = 84; break;
                case 194: shift = 103; break;
                case 195: shift = 106; break;
                case 196: shift = 210; break;
                case 197: shift = 51; break;
                case 198: shift = 244; break;
                case 199: shift = 254; break;
                case 200: shift = 64; break;
                case 201: shift = 101; break;
                case 202: shift = 73; break;
                case 203: shift = 158; break;
                case 204: shift = 111; break;
                case 205: shift = 147; break;
                case 206: shift = 2; break;
                case 207: shift = 89; break;
                case 208: shift = 52; break;
                case 209: shift = 39; break;
                case 210: shift = 9; break;
                case 211: shift = 99; break;
                case 212: shift = 88; break;
                case 213: shift = 24; break;
                case 214: shift = 45; break;
                case 215: shift = 141; break;
                case 216: shift = 211; break;
                case 217: shift = 239; break;
                case 218: shift = 204; break;
                case 219: shift = 187; break;
                case 220: shift = 218; break;
                case 221: shift = 18; break;
                case 222: shift = 139; break;
                case 223: shift = 238; break;
                case 224: shift = 245; break;
                case 225: shift = 35; break;
                case 226: shift = 109; break;
                case 227: shift = 124; break;
                case 228: shift = 234; break;
                case 229: shift = 131; break;
                case 230: shift = 250; break;
                case 231: shift = 62; break;
                case 232: shift = 128; break;
                case 233: shift = 22; break;
                case 234: shift = 10; break;
                case 235: shift = 78; break;
                case 236: shift = 98; break;
                case 237: shift = 197; break;
                case 238: shift = 227; break;
                case 239: shift = 102; break;
                case 240: shift = 237; break;
                case 241: shift = 193; break;
                case 242: shift = 56; break;
                case 243: shift = 177; break;
                case 244: shift = 178; break;
                case 245: shift = 195; break;
                case 246: shift = 207; break;
                case 247: shift = 138; break;
                case 248: shift = 241; break;
                case 249: shift = 240; break;
                case 250: shift = 8; break;
                case 251: shift = 165; break;
                case 252: shift = 6; break;
                case 253: shift = 137; break;
                case 254: shift = 116; break;
                default: shift = 136; break;
            }
            // Both key bytes are reduced by the shift modulo 256. For example, key 0x1234 with
            // shift 20 gives a low byte of 52 - 20 = 32 and a high byte of 18 - 20 + 256 = 254.
            int lowKey = (key & 0xff) - shift;
            if (lowKey < 0) {
                lowKey += 256;
            }
            int highKey = ((key & 0xffff) >>> 8) - shift;
            if (highKey < 0) {
                highKey += 256;
            }
            // even positions use the low key byte, odd positions the high one
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ lowKey);
                    // After each character, its key byte is rotated right by 3 within 8 bits and
                    // XORed with the decoded character. Each result therefore depends on all
                    // earlier characters of the same parity.
                    lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ highKey);
                    highKey = ((highKey >>> 3 | highKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // Interned before caching, so repeated lookups return the same instance.
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }

  /**
   * Always throws UnsupportedOperationException; no request is sent.
   */
  public JSONObject sendServerRequest(String serverWebhooksUrl, Map<String,String> requestHeaders, String token) {
    throw new UnsupportedOperationException("sendServerRequest");
  }

    /** Pings a webhook's URL when it is registered (the secret and target system are not part of the ping). */
    public boolean pingUrl(String name, String url, String secret, String targetSystem) {
        // The three-argument overload never reads the account id, so null is passed.
        return pingUrl(null, name, url);
    }
}
