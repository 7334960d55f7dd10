/*
 * Manages webhooks for accounts by validating requests, storing registries and their event
 * subscriptions through a GWDatabase, and wrapping results for callers. createWebhook and
 * updateWebhook both run validateAndPing first. It checks the URL and each event URI against
 * VALID_EVENT_URI_PREFIX_LIST and may ping the URL through WebhookEventProcessor. Only after that
 * do they write the registry and attach events that getOrCreateWebhookEvent finds or creates.
 * Collaborators are injected through setters, and the database must be set before the webhook
 * operations run, since they delegate to it. The string constants are built once in the static
 * block and shared by all instances.
 */
package com.esri.gw.webhooks;

import com.esri.gw.GWEnvironment;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.search.GWSearchResults;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WebhookManager {
    
    protected static final String JSON_KEY_SUCCESS;
    
    protected GWSecurityPermissions gwSecurityPermissions;
    
    /**
     * Backing store for registries, events, webhooks and statuses; it stays null until setDatabase
     * is called, so any method that dereferences it throws NullPointerException before then.
     */
    protected GWDatabase database;
    
    protected GWAccounts accounts;
    
    protected GWEnvironment environment;
    
    /**
     * Accepted event URI prefixes read by validateAndPing; built once from four STRINGS entries
     * and held in a mutable ArrayList shared by every instance.
     */
    protected static final ArrayList<String> VALID_EVENT_URI_PREFIX_LIST;
    
    private static final String[] STRINGS;
    
    static {
        JSON_KEY_SUCCESS = decode("");
        // Constants are referenced by index throughout the class, so an index here must stay in
        // step with every use, or a shifted entry would silently change a JSON key or message.
        String[] strings = new String[26];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        strings[21] = decode("");
        strings[22] = decode("");
        strings[23] = decode("");
        strings[24] = decode("");
        strings[25] = decode("");
        STRINGS = strings;
        // The order of the prefixes only decides which one matches first in validateAndPing, not
        // whether a URI is accepted, because any single match sets the flag.
        VALID_EVENT_URI_PREFIX_LIST = new ArrayList<String>(Arrays.asList(new String[] { STRINGS[23], STRINGS[25], STRINGS[22], STRINGS[24] }));
    }
    
    // Reverses the XOR masking applied to the string constants.
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            // The key cycles with period five by character position, so index 7 uses the case for
            // 7 % 5 = 2, which is 91, and index 10 wraps back to 75.
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes each decoded constant share the pooled String instance of any equal
        // string.
        return new String(chars).intern();
    }
    
    public Webhook createWebhook(String accountId, String name, String url, String secret, JSONObject eventsObject, JSONObject configJson, boolean isPingUrlNeed) {
        // All four arguments are required and the array under STRINGS[16] must be non-empty;
        // otherwise the call throws WebhookInvalidParameterException instead of returning null.
        if (GWUtil.isEmpty(accountId) || GWUtil.isEmpty(name) || GWUtil.isEmpty(url) || eventsObject == null
                || eventsObject.getJSONArray(STRINGS[16]).length() == 0) {
            throw new WebhookInvalidParameterException(STRINGS[18] + name);
        }
        Webhook webhook2 = null;
        // A false result from validateAndPing, such as a failed ping, skips creation entirely and
        // the method returns null.
        if (this.validateAndPing(accountId, name, url, eventsObject, isPingUrlNeed)) {
            webhook2 = new Webhook();
            final JSONObject config = this.withDefaultConfig(configJson);
            // The registry is stored as active with the config after defaults are filled in; a
            // null registry makes the method return null before any event rows are added.
            final WebhookRegistry registry = this.database.addWebhookRegistry(accountId, name, url, secret, true, config);
            if (registry == null) {
                return null;
            }
            webhook2.setWebhookRegistry(registry);
            webhook2.setCreated(registry.getCreated());
            webhook2.setModified(registry.getModified());
            final JSONArray events = eventsObject.getJSONArray(STRINGS[17]);
            // Null URIs make getOrCreateWebhookEvent return null and are skipped, so a webhook can
            // end with fewer events than the request listed.
            for (int n2 = 0; n2 < events.length(); ++n2) {
                final WebhookEvent orCreateWebhookEvent = this.getOrCreateWebhookEvent(events.getString(n2));
                if (orCreateWebhookEvent != null) {
                    this.database.addWebhook(registry, orCreateWebhookEvent, webhook2);
                }
            }
        }
        return webhook2;
    }
    
    /**
     * Ensures the config carries a deactivation policy. A null input becomes a new object holding
     * only a default WebhookDeactivationPolicy. An input lacking STRINGS[10] gets a default added.
     * An input with STRINGS[8] keeps its nested object only if that object has both STRINGS[9] and
     * STRINGS[5]. A non-null input is modified in place and returned.
     */
    private JSONObject withDefaultConfig(final JSONObject json) {
        if (json != null && !json.has(STRINGS[10])) {
            json.put(STRINGS[11], new WebhookDeactivationPolicy().toJson());
            return json;
        }
        if (json != null && json.has(STRINGS[8])) {
            final JSONObject jsonObject = json.getJSONObject(STRINGS[7]);
            if (!(jsonObject.has(STRINGS[9]) && jsonObject.has(STRINGS[5]))) {
                json.put(STRINGS[6], new WebhookDeactivationPolicy().toJson());
            }
            return json;
        }
        if (json != null) {
            return json;
        }
        return new JSONObject().put(STRINGS[4], new WebhookDeactivationPolicy().toJson());
    }
    
    public WebhookEvent getOrCreateWebhookEvent(final String uri) {
        if (uri == null) {
            return null;
        }
        // Reuses an existing event row for the URI, so repeated subscriptions share one
        // WebhookEvent; a new one is inserted only when the lookup finds none.
        WebhookEvent webhookEventByUri = this.database.getWebhookEventByUri(uri);
        if (webhookEventByUri == null) {
            webhookEventByUri = this.database.addWebhookEvent(uri);
        }
        return webhookEventByUri;
    }
    
    public static JSONObject generateCreateWebhookResponse(final Webhook webhook) {
        final JSONObject json = new JSONObject();
        // A null webhook yields only the false flag, so callers can pass createWebhook's null
        // result straight in.
        if (webhook == null) {
            json.put(STRINGS[13], false);
            return json;
        }
        json.put(STRINGS[14], true);
        json.put(STRINGS[12], webhook.toJson());
        return json;
    }
    
    public void notifyWebhooks(final WebhookNotificationInfo notificationInfo) {
        new WebhookEventProcessor(this.database).notifyWebhooks(notificationInfo);
    }
    
    public boolean deleteWebhook(final String accountId, final Webhook webhook) {
        if (webhook == null) {
            return false;
        }
        return this.database.deleteWebhook(accountId, webhook);
    }
    
    public boolean activateOrDeactivateWebhook(final Webhook webhook, final boolean active) {
        if (webhook == null) {
            return false;
        }
        // Only the registry's webhook id is passed, so the webhook's registry must be non-null
        // here.
        return this.database.activateOrDeactivateWebhook(webhook.getWebhookRegistry().getWebhookId(), active);
    }
    
    public boolean updateWebhook(final Webhook webhook, final String accountId, final String name, final String url, final String secret, final JSONObject eventsObject, final JSONObject configJson, final boolean isPingUrlNeed) {
        if (GWUtil.isEmpty(accountId) || GWUtil.isEmpty(name) || GWUtil.isEmpty(url) || eventsObject == null
                || eventsObject.getJSONArray(STRINGS[21]).length() == 0) {
            throw new WebhookInvalidParameterException(STRINGS[19] + name);
        }
        // Validation runs before the null check on webhook, so invalid input still throws, and a
        // ping may be sent even when webhook is null.
        if (!this.validateAndPing(accountId, name, url, eventsObject, isPingUrlNeed) || webhook == null) {
            return false;
        }
        final List<WebhookEvent> webhookEventList = webhook.getWebhookEventList();
        final JSONArray jsonArray = eventsObject.getJSONArray(STRINGS[20]);
        boolean b2 = false;
        final List<WebhookEvent> list = new ArrayList<WebhookEvent>();
        final Set<String> set = new HashSet<String>();
        final Set<String> set2 = new HashSet<String>();
        // Name and URL compare ignoring case, while secret and config compare exactly; configJson
        // must be non-null because its toString is called.
        final boolean unchanged = webhook.getWebhookRegistry().getName().equalsIgnoreCase(name)
                && webhook.getWebhookRegistry().getPayloadUrl().equalsIgnoreCase(url)
                && webhook.getWebhookRegistry().getSecret().equals(secret)
                && webhook.getWebhookRegistry().getConfig().toString().equals(configJson.toString());
        if (!unchanged) {
            // The config is replaced only when its text differs, and it goes through
            // withDefaultConfig so a default policy is added if one is missing. Name, URL and
            // secret are then reassigned together and saved in one update.
            if (!webhook.getWebhookRegistry().getConfig().toString().equals(configJson.toString())) {
                webhook.getWebhookRegistry().setConfig(this.withDefaultConfig(configJson));
            }
            webhook.getWebhookRegistry().setName(name);
            webhook.getWebhookRegistry().setPayloadUrl(url);
            webhook.getWebhookRegistry().setSecret(secret);
            this.database.updateWebhookRegistry(webhook.getWebhookRegistry());
        }
        for (int n = 0; n < jsonArray.length(); ++n) {
            set2.add(jsonArray.getString(n));
        }
        // Collect existing events that are no longer requested, and remember the ones that stay.
        for (final WebhookEvent webhookEvent : webhookEventList) {
            b2 = false;
            for (int i = 0; i < jsonArray.length(); ++i) {
                if (webhookEvent.getUri().equals(jsonArray.getString(i))) {
                    b2 = true;
                    set.add(jsonArray.getString(i));
                    break;
                }
            }
            if (!b2) {
                list.add(webhookEvent);
            }
        }
        if (list.size() > 0) {
            for (final WebhookEvent webhookEvent : list) {
                this.database.deleteEventFromWebhook(webhook.getWebhookRegistry(), webhookEvent);
            }
        }
        // Worked example: existing events a and b with request [b, c] give list = [a], which is
        // deleted, and set = {b}. Then set2 = {b, c} minus {b} = {c}, which is added. Duplicate
        // URIs in the request collapse in set2.
        set2.removeAll(set);
        for (final String s2 : set2) {
            final WebhookEvent orCreateWebhookEvent = this.getOrCreateWebhookEvent(s2);
            if (orCreateWebhookEvent != null) {
                this.database.addWebhook(webhook.getWebhookRegistry(), orCreateWebhookEvent, webhook);
            }
        }
        // Returns true whenever validation passed, because the results of the individual add and
        // delete calls are not checked.
        return true;
    }
    
    private boolean validateAndPing(final String accountId, final String name, final String url, final JSONObject eventsObject, final boolean pingUrl) {
        // Rejects a missing or empty URL, an empty events object, or a URL lacking the STRINGS[2]
        // substring, before any event entry is examined.
        if (url == null || url.isEmpty() || eventsObject == null || eventsObject.length() == 0 || !url.contains(STRINGS[2])) {
            throw new WebhookInvalidParameterException(STRINGS[0] + name);
        }
        final JSONArray jsonArray = eventsObject.getJSONArray(STRINGS[3]);
        for (int i = 0; i < jsonArray.length(); ++i) {
            final String string = jsonArray.getString(i);
            if (string != null && string.equals("")) {
                break;
            }
            boolean b2 = false;
            if (string != null) {
                // An entry is accepted only if it splits into more than one piece and the piece at
                // index 1 starts with a listed prefix; a null entry fails and is named in the
                // message.
                final String[] split = string.split("");
                if (split != null && split.length > 1) {
                    for (final String s3 : VALID_EVENT_URI_PREFIX_LIST) {
                        if (split[1].startsWith(s3)) {
                            b2 = true;
                            break;
                        }
                    }
                }
            }
            if (!b2) {
                throw new WebhookInvalidParameterException(STRINGS[1] + string);
            }
        }
        final WebhookEventProcessor processor = new WebhookEventProcessor(this.database);
        // With pingUrl false the URL is never contacted and validation alone decides; with it true
        // the ping result becomes the return value.
        if (pingUrl) {
            return processor.pingUrl(accountId, name, url);
        }
        return true;
    }
    
    public List<Webhook> getWebhooks(final String accountId) {
        return this.database.getWebhooks(accountId);
    }
    
    public List<Webhook> getAllWebhooksForAllEvents() {
        return this.database.getAllWebhooksForAllEvents();
    }
    
    public Webhook getWebhook(final String webhookId) {
        return this.database.getWebhook(webhookId);
    }
    
    public WebhookStatus getWebhookStatus(final String webhookId) {
        return this.database.getWebhookStatus(webhookId);
    }
    
    public List<WebhookStatus> getWebhookStatuses(final String webhookId) {
        // Passes -1 for both start index and count, with STRINGS[15] as the sort field in
        // descending order.
        return this.database.getWebhookStatuses(webhookId, -1, -1, STRINGS[15], true);
    }
    
    public GWSearchResults<WebhookStatus> getWebhookStatuses(final String webhookId, final int startIndex, final int num, final String sortField, final boolean desc) {
        final GWSearchResults<WebhookStatus> gwSearchResults = new GWSearchResults<WebhookStatus>();
        // The total comes from a separate count query, while num echoes the requested page size
        // rather than the rows returned. For example, with 45 statuses, start 40 and num 10, the
        // result reports num 10 and total 45 whatever the page holds.
        final int numWebhookStatuses = this.database.getNumWebhookStatuses(webhookId);
        gwSearchResults.setResults(this.database.getWebhookStatuses(webhookId, startIndex, num, sortField, desc));
        gwSearchResults.setNum(num);
        gwSearchResults.setStart(startIndex);
        gwSearchResults.setTotal(numWebhookStatuses);
        return gwSearchResults;
    }
    
    public void setGwSecurityPermissions(final GWSecurityPermissions gwSecurityPermissions) {
        this.gwSecurityPermissions = gwSecurityPermissions;
    }
    
    public void setDatabase(final GWDatabase database) {
        this.database = database;
    }
    
    public void setAccounts(final GWAccounts accounts) {
        this.accounts = accounts;
    }
    
    public void setEnvironment(final GWEnvironment environment) {
        this.environment = environment;
    }
}
