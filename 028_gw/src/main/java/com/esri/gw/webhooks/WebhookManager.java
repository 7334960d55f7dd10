/*
 * Manages outgoing webhook subscriptions for an account. It checks the requested event URIs and
 * payload URLs, stores registries and their events through GWDatabase, and refreshes the account's
 * webhook cache after each change. createWebhook and updateWebhook both call
 * validateWebhookParameters before they write. That method checks the URL scheme, matches each
 * event path against fixed resource and sub-path lists, confirms that any referenced item, user,
 * group or role exists, and can ping the URL through WebhookEventProcessor. The federated and
 * notebook helpers check server details, fill the caller's one-slot target-system array and return
 * the endpoint to deliver to, while service webhooks are fetched live from each federated server
 * and paged in memory. Collaborators are injected through setters, and every literal comes from
 * decodeString, whose table and cache the static block builds before any constant is assigned.
 */
package com.esri.gw.webhooks;

import com.esri.gw.GWEnvironment;
import com.esri.gw.GWRequest;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.collaboration.common.ItemChecker;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWCustomRole;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWPagedResults;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.resource.Messages;
import com.esri.gw.search.GWSearchResults;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.net.URL;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WebhookManager {
  private static final String DEFAULT_PATH_PREFIX;
  /**
   * Public JSON keys and server-function names for other code to use. Unlike the constants filled
   * in the static block, they are plain literals.
   */
  public static final String JSON_KEY_SERVER_ID             = "serverId";
  public static final String JSON_KEY_PROPERTIES            = "properties";
  public static final String JSON_KEY_ITEM_ID               = "itemId";
  public static final String JSON_KEY_NOTEBOOK_WEBHOOK_LISTENER_URL = "webhookListenerURL";

  public static final String MISSION_SERVER                 = "missionserver";
  public static final String NOTEBOOK_SERVER                = "notebookserver";
  public static final String NOTEBOOK_SERVER_CAMELCASE      = "NotebookServer";
  public static final String VIDEO_SERVER                   = "videoserver";
  public static final String DATA_PIPELINES_SERVER          = "datapipelinesserver";
  public static final String VELOCITY_SERVER                = "velocity";


  private static final String ITEM_PATH_TYPE;
  private static final String USER_PATH_TYPE;
  private static final String GROUP_PATH_TYPE;
  private static final String ROLE_PATH_TYPE;
  public static final String REFERER_VALUE = "http://www.arcgis.com";
  public static final String NOTEBOOK_WEBHOOK_URL_KUBERNETES = "/rest/services/NotebookServices/events/portal";
  public static final String NOTEBOOK_WEBHOOK_URL_W_L = "/rest/events/portal";

  /**
   * Filled lazily by getWebContextURL. It is static and public, so every instance shares it and
   * outside code can overwrite it.
   */
  public static String webContextURL;
  /**
   * Collaborators set by the setters at the end of the class. No method checks them for null, so
   * each must be set before any method that uses it is called.
   */
  private GWDatabase database;
  private WebhookEventProcessor eventProcessor;
  private GWContent content;
  private GWEnvironment environment;
  private GWSecurityPermissions securityPermissions;
  private GWAccounts accounts;

  /**
   * Accepted first path segments of an event URI, matched ignoring case in
   * validateWebhookParameters.
   */
  private static final List<String> resourceTypes;

  /**
   * Accepted last segments for item event paths. The user, group and role lists below do the same
   * for their types.
   */
  private static final List<String> itemSubPaths;

  private static final List<String> userSubPaths;

  private static final List<String> groupSubPaths;

  private static final List<String> roleSubPaths;

  /**
   * Accepted token types. validateAndSetTokenParams rejects any other non-empty value.
   */
  private static final List<String> tokenTypes;

  /**
   * stringTable holds the encoded entries built by the static block, indexed by decodeString.
   * stringCache holds each entry once decoded, so no slot is decoded twice.
   */
  private static final String[] stringTable;
  private static final String[] stringCache;

  /**
   * Requires a non-empty account, name and URL, plus an events object whose event array is
   * non-empty; otherwise it throws with the name appended. After validation passes, the registry
   * is stored and then each event URI is found or created and linked to it. A null registry
   * returns null at once and skips the cache refresh. If validation returns false, which happens
   * when the ping fails, nothing is written, webhook stays null, and the cache is still refreshed
   * before null is returned.
   */
  public Webhook createWebhook(String accountId, String name, String url, String secret, JSONObject eventsObject, WebhookConfig config, boolean validate, String ownerId, String targetSystem, String modifiedId) throws Exception {
    if (GWUtil.isEmpty(accountId) || GWUtil.isEmpty(name) || GWUtil.isEmpty(url) || eventsObject == null
        || eventsObject.getJSONArray(decodeString(4650, 31922)).length() == 0) {
      throw new WebhookException(decodeString(4630, 13865) + name);
    }

    Webhook webhook = null;
    if (validateWebhookParameters(accountId, name, url, eventsObject, validate, secret, targetSystem)) {
      webhook = new Webhook();
      // The registry must be stored before any event is linked, because each addWebhook call below
      // takes it as an argument.
      WebhookRegistry webhookRegistry = this.database.addWebhookRegistry(accountId, name, url, secret, true, config, ownerId, targetSystem, modifiedId);
      if (webhookRegistry == null) {
        return null;
      }

      webhook.setWebhookRegistry(webhookRegistry);
      webhook.setCreated(webhookRegistry.getCreated());
      webhook.setModified(webhookRegistry.getModified());

      JSONArray jsonArr = eventsObject.getJSONArray(decodeString(4650, 31922));
      for(int i = 0; i < jsonArr.length(); ++i) {
        String jsonEvent = jsonArr.getString(i);
        // Unknown URIs get a new event row, so webhooks that ask for the same URI share one event.
        // An entry is skipped only when getOrCreateWebhookEvent returns null.
        WebhookEvent webhookEvent = this.getOrCreateWebhookEvent(jsonEvent);
        if (webhookEvent != null) {
          this.database.addWebhook(webhookRegistry, webhookEvent, webhook);
        }
      }
    }

    // Rebuilds or drops the account's webhook cache after the write. It runs even when validation
    // returned false and no webhook was created.
    database.setOrDeleteWebhookCache(accountId);
    return webhook;
  }

  /**
   * Returns the account's settings row, first inserting a default one built from the account id if
   * none exists. Several read and validation paths call it only for that side effect.
   */
  private WebhookSettings getOrCreateWebhookSettings(String accountId) {
    WebhookSettings webhookSettings = this.database.getWebhookSettingsForAccount(accountId);
    if (webhookSettings == null) {
      webhookSettings = this.addWebhookSettings(new WebhookSettings(accountId));
    }

    return webhookSettings;
  }

  /**
   * An empty token type is set to a fixed default entry. A type not in tokenTypes throws with the
   * bad value appended. Either way, the expiration is then replaced by its clamped value.
   */
  public void validateAndSetTokenParams(WebhookConfig webhookConfig, GWAccount account) {
    WebhookConfigFederatedServerProperties props = webhookConfig.getProperties().getFederatedServerProperties();
    String tokenType = props.getTokenTypeToSend();
    int tokenExpirationMinutes = props.getTokenExpirationTimeMinutes();
    if (GWUtil.isEmpty(tokenType)) {
      webhookConfig.getProperties().getFederatedServerProperties().setTokenTypeToSend(decodeString(4662, 14528));
    } else if (!tokenTypes.contains(tokenType)) {
      throw new WebhookException(decodeString(4686, -8430) + tokenType);
    }

    // Clamping runs for both defaulted and supplied types. For example, 0 becomes 60, and 30000
    // becomes 20160 when the account sets no maximum.
    props.setTokenExpirationTimeMinutes(this.clampTokenExpirationMinutes(account, tokenExpirationMinutes));
  }

  /**
   * Goes on only when the server exists for the account, its stored secret key equals
   * portalSecretKey exactly, and its server function equals serverFunction ignoring case. It then
   * writes the stored function into targetSystemPropertes[0] for the caller, validates the token
   * parameters, and returns the admin URL with a fixed suffix.
   */
  public String validateFederatedServerParametersAndGetUrl(GWAccount account, String serverId, String portalSecretKey, String[] targetSystemPropertes, WebhookConfig webhookConfig, String serverFunction) throws Exception {
    GWServer server;
    if (!GWUtil.isEmpty(serverId) && !GWUtil.isEmpty(portalSecretKey)) {
      server = this.database.getServer(account.getId(), serverId, true);
      if (server != null && server.getSecretKey().equals(portalSecretKey)) {
        if (!GWUtil.isEmpty(serverFunction) && serverFunction.equalsIgnoreCase(server.getServerFunction())) {
          targetSystemPropertes[0] = server.getServerFunction();
          validateAndSetTokenParams(webhookConfig, account);
          return server.getAdminUrl() + decodeString(4654, -186);
        }
      }
    }

    // Every failed check falls through to here. The null return is reached only if
    // throwForbiddenHE returns instead of throwing.
    GWMacros.throwForbiddenHE(true);
    return null;
  }

  /**
   * Returns null when the config names no item, so a caller can tell a config without a notebook
   * item from one with it. With an item id, token parameters are validated first and then the
   * account's server with the notebook function is looked up. That server's function field can
   * hold several comma-separated values, which are lowercased with the English locale before the
   * exact match.
   */
  public String validateNotebookServerParametersAndGetUrl(GWAccount account, WebhookConfig webhookConfig, String[] targetSystemPropertes) throws Exception {
    String itemId = null;
    if (webhookConfig.getProperties() != null && webhookConfig.getProperties().getFederatedServerProperties() != null) {
      itemId = webhookConfig.getProperties().getFederatedServerProperties().getItemId();
    }

    if (!GWUtil.isEmpty(itemId)) {
      validateAndSetTokenParams(webhookConfig, account);
      GWServer server = this.database.getServerByServerFunction(account.getId(), decodeString(4632, 10276), false);
      String serverFunction = server != null ? server.getServerFunction() : null;
      if (!GWUtil.isEmpty(serverFunction)) {
        List<String> strings = Arrays.asList(serverFunction.toLowerCase(Locale.ENGLISH).split(","));
        if (strings.contains(decodeString(4632, 10276))) {
          // The caller's one-element array gets the notebook target system. Any trailing slash is
          // removed from the admin URL before one of two fixed suffixes is added;
          // accounts.isEndeavour() picks which.
          targetSystemPropertes[0] = decodeString(4681, -8016);
          return accounts.isEndeavour() ? GWUtil.removeTrailingSlash(server.getAdminUrl()) + decodeString(4693, -4185) : GWUtil.removeTrailingSlash(server.getAdminUrl()) + decodeString(4703, -29097);
        }
      }
      // Reached when no server is found, its function is empty, or its function list lacks the
      // notebook entry.
      throw new WebhookException(decodeString(4627, 32009));
    }

    return null;
  }

  /**
   * Does nothing when there is no item id. It throws if the item or its info is missing, or if
   * ItemChecker does not accept the item as a notebook. A missing privilege only adds a localized
   * message to messages, leaving the caller to decide what to do. A null request passes null
   * scoped privileges to the check.
   */
  public void validateNotebookItemAndPrivileges(GWAccount account, WebhookConfig webhookConfig, List<String> messages, GWUser gwUser, GWRequest greq) {
    String itemId = null;
    if (webhookConfig.getProperties() != null && webhookConfig.getProperties().getFederatedServerProperties() != null) {
      itemId = webhookConfig.getProperties().getFederatedServerProperties().getItemId();
    }

    if (!GWUtil.isEmpty(itemId)) {
      GWItem gwItem = this.database.getItem(itemId);
      GWItemInfo itemInfo = this.content.getItemInfo(itemId);
      if (gwItem == null || itemInfo == null || !ItemChecker.isNotebookItem(gwItem, itemInfo)) {
        throw new WebhookException(decodeString(4660, 31980));
      }

      boolean hasItemPrivileges = this.securityPermissions.canAdministerOrHasPrivileges(gwUser, account, greq == null ? null : greq.getScopedPrivs(),
          decodeString(4696, 17423));
      if (!hasItemPrivileges) {
        messages.add(Messages.getString(decodeString(4610, 20532)));
      }
    }

  }

  /**
   * A non-positive input means the default of 60. Otherwise the cap is the account's maximum when
   * that is positive, else 20160, and any larger value is cut down to the cap. Example: 500 with
   * an account maximum of 120 returns 120.
   */
  private int clampTokenExpirationMinutes(GWAccount account, int tokenExpirationMinutes) {
    if (tokenExpirationMinutes <= 0) {
      return 60;
    }

    int maxTokenExpirationMinutes = 20160;
    if (account.getMaxTokenExpirationMinutes() > 0) {
      maxTokenExpirationMinutes = account.getMaxTokenExpirationMinutes();
    }

    return tokenExpirationMinutes > maxTokenExpirationMinutes ? maxTokenExpirationMinutes : tokenExpirationMinutes;
  }

  /**
   * Looks the URI up first and inserts it only when it is absent, so each URI maps to one event
   * row. A null URI returns null without touching the database.
   */
  public WebhookEvent getOrCreateWebhookEvent(String uri) {
    if (uri == null) {
      return null;
    } else {
      WebhookEvent webhookEvent = this.database.getWebhookEventByUri(uri);
      if (webhookEvent == null) {
        webhookEvent = this.database.addWebhookEvent(uri);
      }
      return webhookEvent;
    }
  }

  /**
   * Builds the create response. A null webhook gives a failure flag alone; otherwise the response
   * holds a success flag and the webhook's JSON.
   */
  public static JSONObject generateCreateWebhookResponse(Webhook webhook) {
    JSONObject ret = new JSONObject();
    if (webhook == null) {
      ret.put(decodeString(4661, -20982), false);
    } else {
      ret.put(decodeString(4683, 15107), true);
      ret.put(decodeString(4666, -9198), webhook.toJson());
    }

    return ret;
  }

  public void notifyWebhooks(WebhookNotificationInfo notificationInfo) {
    this.eventProcessor.notifyWebhooks(notificationInfo);
  }

  public List<WebhookRegistry> getWebhookRegistryForEventForAccount(String accountId, List<String> uriList) {
    return this.database.getWebhookRegistryForEventForAccount(accountId, uriList);
  }

  /**
   * A null webhook returns false without calling the database. The cache is refreshed only when
   * the delete reports success.
   */
  public boolean deleteWebhook(String accountId, Webhook webhook) {
    if (webhook == null) {
      return false;
    } else {
      boolean success = this.database.deleteWebhook(accountId, webhook);
      if (success) {
        this.database.setOrDeleteWebhookCache(accountId);
      }

      return success;
    }
  }

  /**
   * oldStatus is read before the update so the transition can be seen afterwards. Stored status
   * history is deleted only on a change from inactive to active, so a reactivated webhook starts
   * with no old statuses. Deactivating, or setting the status it already has, keeps them.
   */
  public boolean activateOrDeactivateWebhook(Webhook webhook, boolean newActiveStatus, String accountId, String modifiedId) {
    if (webhook == null) {
      return false;
    } else {
      boolean oldStatus = webhook.getWebhookRegistry().isActive();
      boolean success = this.database.activateOrDeactivateWebhook(webhook.getWebhookRegistry().getWebhookId(), newActiveStatus, modifiedId);
      if (success) {
        this.database.setOrDeleteWebhookCache(accountId);
        if (!oldStatus && newActiveStatus) {
          this.database.deleteWebhookStatus(webhook.getWebhookRegistry().getWebhookId());
        }
      }

      return success;
    }
  }

  /**
   * Runs the same input checks as createWebhook. It returns false without writing when validation
   * fails or webhook is null, though the cache is still refreshed. Otherwise it rewrites the
   * registry only if a field differs, then compares the current event set with the requested one.
   */
  public boolean updateWebhook(Webhook webhook, String accountId, String name, String url, String secret, JSONObject eventsObject, WebhookConfig config, boolean validate, String ownerId, String targetSystem, String modifiedId) throws Exception {
    if (GWUtil.isEmpty(accountId) || GWUtil.isEmpty(name) || GWUtil.isEmpty(url) || eventsObject == null
        || eventsObject.getJSONArray(decodeString(4624, 17236)).length() == 0) {
      throw new WebhookException(decodeString(4674, -10718) + name);
    }

    boolean updated = validateWebhookParameters(accountId, name, url, eventsObject, validate, secret, targetSystem) && webhook != null;
    if (updated) {
      // Example: current events /a and /b with requested /b and /c delete /a, keep /b and add /c.
      // Duplicate URIs in the request collapse in the sets, so each one is added once.
      List<WebhookEvent> webhookEventList = webhook.getWebhookEventList();
      JSONArray jsonArr = eventsObject.getJSONArray(decodeString(4650, 31922));
      List<WebhookEvent> eventsToDelete = new ArrayList<>();
      Set<String> existingEventNames = new HashSet<>();
      Set<String> eventNamesToAdd = new HashSet<>();

      //  Update the webhook registry if anything changed

      if (!webhook.getWebhookRegistry().getName().equalsIgnoreCase(name) ||
          !webhook.getWebhookRegistry().getPayloadUrl().equalsIgnoreCase(url) ||
          this.isValueChanged(webhook.getWebhookRegistry().getSecret(), secret) ||
          !webhook.getWebhookRegistry().getConfig().toJson().toString().equals(config.toJson().toString()) ||
          this.isValueChanged(webhook.getWebhookRegistry().getTargetSystem(), targetSystem) ||
          !webhook.getWebhookRegistry().getOwnerId().equals(ownerId)) {
        // Name and URL are compared ignoring case, secret and target system through
        // isValueChanged, config by its JSON text, and owner exactly. When any of them differs,
        // all fields and modifiedId are overwritten together in one update.
        try {
          webhook.getWebhookRegistry().setName(name);
          webhook.getWebhookRegistry().setPayloadUrl(url);
          webhook.getWebhookRegistry().setSecret(secret);
          webhook.getWebhookRegistry().setTargetSystem(targetSystem);
          webhook.getWebhookRegistry().setOwnerId(ownerId);
          webhook.getWebhookRegistry().setConfig(config);
          webhook.getWebhookRegistry().setModifiedId(modifiedId);
          this.database.updateWebhookRegistry(webhook.getWebhookRegistry());
        } catch (Exception e) {
          // wrapException returns the same exception, so the original exception propagates
          // unchanged.
          throw wrapException(e);
        }
      }

      for(int i = 0; i < jsonArr.length(); ++i) {
        eventNamesToAdd.add(jsonArr.getString(i));
      }

      // Calculate which events are currently in use that will need to be removed

      for (WebhookEvent currentEvent : webhookEventList) {
        // A current event is kept when its URI exactly equals a requested entry. The match is
        // recorded so that entry is not added again below.
        boolean foundMatch = false;

        for(int i = 0; i < jsonArr.length(); ++i) {
          if (currentEvent.getUri().equals(jsonArr.getString(i))) {
            foundMatch = true;
            existingEventNames.add(jsonArr.getString(i));
            break;
          }
        }

        if (!foundMatch) {
          eventsToDelete.add(currentEvent);
        }
      }

      // Remove events that are no longer requested

      if (eventsToDelete.size() > 0) {
        // Deletions run before additions. Each phase that changes something stores the registry
        // again with modifiedId.
        for (WebhookEvent event : eventsToDelete) {
          this.database.deleteEventFromWebhook(webhook.getWebhookRegistry(), event);
        }

        // Update the modified time since we removed events from the webhook registry
        webhook.getWebhookRegistry().setModifiedId(modifiedId);
        this.database.updateWebhookRegistry(webhook.getWebhookRegistry());
      }

      // Calculate which events are new that will need to be added

      eventNamesToAdd.removeAll(existingEventNames);

      // Add new events to the webhook registry

      if (eventNamesToAdd.size() > 0) {
        // With the kept names removed, only new URIs remain. Each is found or created and linked,
        // as in createWebhook.
        for (String eventName : eventNamesToAdd) {
          WebhookEvent eventToAdd = this.getOrCreateWebhookEvent(eventName);
          if (eventToAdd != null) {
            this.database.addWebhook(webhook.getWebhookRegistry(), eventToAdd, webhook);
          }
        }

        // Update the modified time since we added events to the webhook registry
        webhook.getWebhookRegistry().setModifiedId(modifiedId);
        this.database.updateWebhookRegistry(webhook.getWebhookRegistry());
      }
    }

    // Runs on every path that does not throw, including when nothing was updated.
    database.setOrDeleteWebhookCache(accountId);
    return updated;
  }

  /**
   * Null and empty count as the same value. Both empty gives false, exactly one empty gives true,
   * and otherwise exact equality decides. Example: null against an empty string returns false,
   * while an empty old secret against a set one returns true.
   */
  private boolean isValueChanged(String oldvalue, String newvalue) {
    if (!GWUtil.isEmpty(oldvalue) || !GWUtil.isEmpty(newvalue)) {
      if (GWUtil.isEmpty(oldvalue) && !GWUtil.isEmpty(newvalue)) {
        return true;
      } else if (!GWUtil.isEmpty(oldvalue) && GWUtil.isEmpty(newvalue)) {
        return true;
      } else if (!oldvalue.equals(newvalue)) {
        return true;
      } else {
        return !oldvalue.equals(newvalue);
      }
    } else {
      return false;
    }
  }

  /**
   * Throws when the URL or events object is missing or empty. It also throws when the URL's
   * protocol, lowercased, is not the one accepted scheme, and the URL constructor throws for a
   * malformed URL. Every event URI must pass the path checks below or the whole call throws with
   * that URI. Only after all of them pass is the URL pinged, when pingUrl is set.
   */
  private boolean validateWebhookParameters(String accountId, String displayName, String url, JSONObject events, boolean pingUrl, String secret, String targetSystem) throws Exception {
    if (url != null && !url.isEmpty() && events != null && events.length() != 0) {
      URL parsedUrl = new URL(url);
      if (!parsedUrl.getProtocol().toLowerCase().equals(decodeString(4653, 3793))) {
        throw new WebhookException(decodeString(4659, -17272) + url + decodeString(4648, 9636) + displayName);
      } else {
        this.getOrCreateWebhookSettings(accountId);

        JSONArray jsonArr = events.getJSONArray(decodeString(4650, 31922));
        for(int i = 0; i < jsonArr.length(); ++i) {
          boolean eventIsValid = false;
          String eventPathType = null;
          String eventUri = jsonArr.getString(i);

          // a bare "/" is accepted as is
          if (eventUri != null && eventUri.equals("/")) {
            continue;
          }

          if (eventUri != null) {
            // A URI with a leading slash splits with an empty first part, so part 1 is the
            // resource name. /type gives 2 parts, /type/x gives 3 and /type/id/sub gives 4. Java's
            // split drops trailing empty parts, so /type/ also gives 2.
            String[] eventUriParts = eventUri.split("/");
            if (eventUriParts != null && eventUriParts.length > 1) {
              String uriPart = eventUriParts[1];
              if (uriPart != null && !uriPart.isEmpty()) {
                Iterator<String> resourceIterator = resourceTypes.iterator();

                while(resourceIterator.hasNext()) {
                  String resourceType = resourceIterator.next();
                  // The match ignores case, but eventPathType keeps the list's own spelling, which
                  // the exact equality checks below rely on.
                  if (uriPart.equalsIgnoreCase(resourceType)) {
                    eventPathType = resourceType;
                    break;
                  }
                }
              }
            }

            // A bare resource path with no further segment is accepted for the whole type.
            if (eventPathType != null && eventUriParts.length == 2) {
              eventIsValid = true;
            } else if (eventPathType != null && eventUriParts.length > 2) {
              // A three-part path is first tried as a type-wide sub-path, matched case-sensitively
              // by isAllowedForPathType. If that fails, part 2 is treated as an id.
              if (eventUriParts.length == 3 && this.isAllowedForPathType(eventPathType, eventUriParts[2])) {
                eventIsValid = true;
              } else {
                String id = eventUriParts[2];
                int typeIndex = -1;
                // The hash check only narrows the candidates. equals against the same table
                // entries that fill resourceTypes confirms the match and sets an index from 0 to
                // 3, which picks the item, user, group or role lookup below.
                switch (eventPathType.hashCode()) {
                  case 100526016:
                    if (eventPathType.equals(decodeString(4697, -30905))) {
                      typeIndex = 0;
                    }
                    break;
                  case 111578632:
                    if (eventPathType.equals(decodeString(4679, 16998))) {
                      typeIndex = 1;
                    }
                    break;
                  case -1237460524:
                    if (eventPathType.equals(decodeString(4684, 15770))) {
                      typeIndex = 2;
                    }
                    break;
                  case 108695229:
                    if (eventPathType.equals(decodeString(4633, 23078))) {
                      typeIndex = 3;
                    }
                    break;
                  default:
                    break;
                }

                // In each case the id must exist. Then three parts are valid, four parts need a
                // non-empty last part that matches that type's sub-path list ignoring case, and
                // five or more parts stay invalid. Example: /type/id/sub passes when the id is
                // known and sub is in the list.
                switch (typeIndex) {
                  case 0: {
                    GWItem item = this.database.getItem(id);
                    if (item == null) {
                      eventIsValid = false;
                      break;
                    }
                    if (eventUriParts.length == 3) {
                      eventIsValid = true;
                    }

                    if (eventUriParts.length == 4) {
                      String typeOfEvent = eventUriParts[3];
                      if (typeOfEvent != null && !typeOfEvent.isEmpty()) {
                        Iterator<String> subPathIterator = itemSubPaths.iterator();

                        while(subPathIterator.hasNext()) {
                          String itemSubPathItem = subPathIterator.next();
                          if (typeOfEvent.equalsIgnoreCase(itemSubPathItem)) {
                            eventIsValid = true;
                            break;
                          }
                        }
                      } else {
                        eventIsValid = false;
                      }
                    }
                    break;
                  }
                  case 1: {
                    GWUser user = this.database.getUser(id);
                    if (user == null) {
                      eventIsValid = false;
                      break;
                    }
                    if (eventUriParts.length == 3) {
                      eventIsValid = true;
                    }

                    if (eventUriParts.length == 4) {
                      String typeOfEvent = eventUriParts[3];
                      if (typeOfEvent != null && !typeOfEvent.isEmpty()) {
                        Iterator<String> subPathIterator = userSubPaths.iterator();

                        while(subPathIterator.hasNext()) {
                          String sPath = subPathIterator.next();
                          if (typeOfEvent.equalsIgnoreCase(sPath)) {
                            eventIsValid = true;
                            break;
                          }
                        }
                      } else {
                        eventIsValid = false;
                      }
                    }
                    break;
                  }
                  case 2: {
                    GWGroup group = this.database.getGroup(id);
                    if (group == null) {
                      eventIsValid = false;
                      break;
                    }
                    if (eventUriParts.length == 3) {
                      eventIsValid = true;
                    }

                    if (eventUriParts.length == 4) {
                      String typeOfEvent = eventUriParts[3];
                      if (typeOfEvent != null && !typeOfEvent.isEmpty()) {
                        Iterator<String> subPathIterator = groupSubPaths.iterator();

                        while(subPathIterator.hasNext()) {
                          String sPath = subPathIterator.next();
                          if (typeOfEvent.equalsIgnoreCase(sPath)) {
                            eventIsValid = true;
                            break;
                          }
                        }
                      } else {
                        eventIsValid = false;
                      }
                    }
                    break;
                  }
                  case 3: {
                    // Roles are looked up within the account, while the item, user and group
                    // lookups take only the id.
                    GWCustomRole role = this.database.getRole(id, accountId);
                    if (role == null) {
                      eventIsValid = false;
                      break;
                    }
                    if (eventUriParts.length == 3) {
                      eventIsValid = true;
                    }

                    if (eventUriParts.length == 4) {
                      String typeOfEvent = eventUriParts[3];
                      if (typeOfEvent == null || typeOfEvent.isEmpty()) {
                        eventIsValid = false;
                        break;
                      }

                      Iterator<String> subPathIterator = roleSubPaths.iterator();

                      while(subPathIterator.hasNext()) {
                        String roleSubPath = subPathIterator.next();
                        if (typeOfEvent.equalsIgnoreCase(roleSubPath)) {
                          eventIsValid = true;
                          break;
                        }
                      }
                    }
                    break;
                  }
                  default:
                    break;
                }
              }
            }
          }

          // A null URI, an unknown resource type or any failed check leaves eventIsValid false, so
          // the whole request is rejected.
          if (!eventIsValid) {
            throw new WebhookException(decodeString(4663, -7446) + eventUri);
          }
        }

        // The ping result is returned, not thrown. A false result makes createWebhook return null
        // and updateWebhook return false.
        if (pingUrl) {
          return this.eventProcessor.pingUrl(displayName, url, secret, targetSystem);
        } else {
          return true;
        }
      }
    } else {
      throw new WebhookException(decodeString(4656, 17137) + displayName);
    }
  }

  /**
   * Maps the path type to the same four indices as validateWebhookParameters and reports whether
   * the part is exactly in that type's sub-path list. An unknown type returns false.
   */
  private boolean isAllowedForPathType(String pathType, String eventUriPart) {
    int typeIndex = -1;
    switch (pathType.hashCode()) {
      case 100526016:
        if (pathType.equals(decodeString(4637, -27927))) {
          typeIndex = 0;
        }
        break;
      case 111578632:
        if (pathType.equals(decodeString(4645, -23296))) {
          typeIndex = 1;
        }
        break;
      case -1237460524:
        if (pathType.equals(decodeString(4675, -24888))) {
          typeIndex = 2;
        }
        break;
      case 108695229:
        if (pathType.equals(decodeString(4687, -5831))) {
          typeIndex = 3;
        }
        break;
      default:
        break;
    }

    switch (typeIndex) {
      case 0:
        return itemSubPaths.contains(eventUriPart);
      case 1:
        return userSubPaths.contains(eventUriPart);
      case 2:
        return groupSubPaths.contains(eventUriPart);
      case 3:
        return roleSubPaths.contains(eventUriPart);
      default:
        return false;
    }
  }

  /**
   * Makes sure the settings row exists, counts the account's webhooks, and fetches the page only
   * when the count is positive. nextStart is -1 once start plus num goes past the total. For
   * example, start 1 and num 10 give 11 when the total is 25, and -1 when it is 8.
   */
  public GWPagedResults<Webhook> getWebhooksForAccount(String accountId, boolean withSystemWebhooks, int startIndex, int num, String sortField, boolean desc) {
    List<Webhook> webhooks = new ArrayList<>();
    GWPagedResults<Webhook> paginatedResults = new GWPagedResults<>();

    this.getOrCreateWebhookSettings(accountId);

    int count = this.database.getNumWebhooksForAccount(accountId, withSystemWebhooks);
    if (count > 0) {
        webhooks = this.database.getWebhooksForAccount(accountId, withSystemWebhooks, startIndex, num, sortField, desc);
    }

    // sort the list
    webhooks.sort(Comparator.comparing(Webhook::getModified).reversed());

    // The fetched page has just been re-sorted by modified time, newest first, which replaces the
    // sortField and desc order within the page.
    paginatedResults.setResults(webhooks);
    paginatedResults.setNum(num);
    paginatedResults.setStart(startIndex);
    paginatedResults.setTotal(count);
    int nextStart = startIndex + num > count ? -1 : (startIndex + num);
    paginatedResults.setNextStart(nextStart);

    return paginatedResults;
  }


  /**
   * Makes sure the settings row exists first, then returns the account's webhooks for the target
   * system as the database gives them.
   */
  public List<Webhook> getSystemWebhooksForAccount(String accountId, String targetSystem) {
    this.getOrCreateWebhookSettings(accountId);
    List<Webhook> webhooks = this.database.getSystemWebhooksForAccount(accountId, targetSystem);
    return webhooks;
  }

  public List<WebhookRegistry> getWebhookRegistryFromCacheForEventsForAccount(String accountId, List<String> uriList) {
    return this.database.getWebhookRegistryFromCacheForEventsForAccount(accountId, uriList);
  }

  public WebhookSettings getWebhookSettingsForAccount(String accountId) {
    return this.getOrCreateWebhookSettings(accountId);
  }

  public WebhookSettings addWebhookSettings(WebhookSettings settings) {
    return this.database.addWebhookSettings(settings);
  }

  public boolean updateWebhookSettings(WebhookSettings settings) {
    return this.database.updateWebhookSettings(settings);
  }

  public List<Webhook> getAllWebhooksForAllEvents() {
    return this.database.getAllWebhooksForAllEvents();
  }

  public Webhook getWebhook(String webhookId) {
    return this.database.getWebhook(webhookId);
  }

  public WebhookStatus getWebhookStatus(String webhookId) {
    return this.database.getWebhookStatus(webhookId);
  }

  public void addWebhookStatus(String webhookId, boolean invoked, Date invokedTS, String responseCode, String payload, String responseText) {
    this.database.addWebhookStatus(webhookId, invoked, invokedTS, responseCode, payload, responseText);
  }

  public boolean cleanupWebhookStatuses(LocalDateTime cutOffDateTime, boolean success) {
    return this.database.cleanupWebhookStatuses(cutOffDateTime, success);
  }

  public List<WebhookStatus> getWebhookStatuses(String webhookId) {
    // Passes -1 for both start and count, with a fixed sort field in descending order.
    return this.database.getWebhookStatuses(webhookId, -1, -1, decodeString(4634, 6661), true);
  }

  /**
   * The total comes from a separate count query, so it can be larger than the page. Unlike the
   * other paged methods, this one sets no nextStart.
   */
  public GWSearchResults<WebhookStatus> getWebhookStatuses(String webhookId, int startIndex, int num, String sortField, boolean desc) {
    GWSearchResults<WebhookStatus> results = new GWSearchResults<>();

    int totalResults = this.database.getNumWebhookStatuses(webhookId);
    List<WebhookStatus> webhooks = this.database.getWebhookStatuses(webhookId, startIndex, num, sortField, desc);

    results.setResults(webhooks);
    results.setNum(num);
    results.setStart(startIndex);
    results.setTotal(totalResults);

    return results;
  }


  /**
   * Loads every service webhook and pages the list in memory, with startIndex counted from 1, so
   * startIndex must be at least 1. Example: start 1 and num 10 over 4 results copy list positions
   * 0 to 3 and set nextStart to -1.
   */
  public GWSearchResults<ServiceWebhook> listServiceWebhooks(String userName, String accountId, int startIndex, int num, String sortField, boolean desc) throws Exception {
    List<ServiceWebhook> unsortedServiceWebhooks = this.listServiceWebhooks(userName, accountId);
    int totalResults = unsortedServiceWebhooks.size();

    List<ServiceWebhook> webhooks = new ArrayList<>();
    // sub-list search results
    for (int i = startIndex; i < Math.min(startIndex + num, totalResults+1); i++) {
      webhooks.add(unsortedServiceWebhooks.get(i-1));
    }

    GWSearchResults<ServiceWebhook> results = new GWSearchResults<>();
    results.setResults(webhooks);
    results.setNum(num);
    results.setStart(startIndex);
    results.setTotal(totalResults);

    int nextStart = startIndex + num > totalResults ? -1 : (startIndex + num);
    results.setNextStart(nextStart);

    return results;
  }

  /**
   * The server list is read before the try, so a failure there propagates. Any later failure is
   * logged at debug level and gives an empty list. Each server is queried with a token made for
   * the account's oldest admin, and a server that fails is logged and skipped so the others still
   * load.
   */
  public List<ServiceWebhook> listServiceWebhooks(String userName, String accountId) throws Exception {
    List<GWServer> accountFederatedServers = this.accounts.getServers(accountId);
    try {
      List<ServiceWebhook> webhooks = new ArrayList<>();

      for (GWServer server : accountFederatedServers) {
        String serverFunction = server.getServerFunction();

        // these server functions are skipped
        if (decodeString(4636, 15126).equalsIgnoreCase(serverFunction) ||
            decodeString(4609, -15940).equalsIgnoreCase(serverFunction) ||
            decodeString(4641, 10904).equalsIgnoreCase(serverFunction) ||
            decodeString(4616, 7512).equalsIgnoreCase(serverFunction) ||
            decodeString(4613, -21678).equalsIgnoreCase(serverFunction)) {
          // Servers whose function matches any of these five entries are never queried.
          continue;
        }

        // The request goes to the server's url, not its admin URL, despite the variable name.
        String adminUrl = server.getUrl();

        JSONObject response = null;

        try {
          String serverWebhooksUrl = adminUrl + decodeString(4676, 29383);

          Map<String, String> requestParams = new HashMap<>();
          requestParams.put(decodeString(4626, 31608), decodeString(4621, 2145));
          requestParams.put(decodeString(4629, -29796), decodeString(4677, 27533));

          GWUser admin = this.database.getUser(this.database.getOldestAccountAdminUserName(accountId));
          // The token is made with a fixed value of 4320 and the admin's session generation. It is
          // added as a header only when non-empty, and it is also passed to sendServerRequest.
          String token = this.eventProcessor.generateUserToken(admin.getUsername(), decodeString(4620, 764), 4320, admin.getSessionGeneration(), accountId);

          Map<String, String> requestHeaders = new HashMap<>();
          if (!GWUtil.isEmpty(token)) {
            requestHeaders.put(decodeString(4655, -5337), token);
          }
          requestHeaders.put(decodeString(4680, 30649), decodeString(4635, 20998));

          response = this.eventProcessor.sendServerRequest(serverWebhooksUrl, requestHeaders, token);

        } catch (Exception e) {
          PortalLogger.debug(() -> decodeString(4668, -23560) + adminUrl, () -> e);
          continue;
        }

        if (response != null) {
          // A response without the array adds no webhooks.
          JSONArray webhooksJson = response.optJSONArray(decodeString(4617, 21633));
          List<ServiceWebhook> serverWebhooks = new ArrayList<>();

          if (webhooksJson != null) {
            for (int index = 0; index < webhooksJson.length(); ++index) {
              JSONObject webHookJson = webhooksJson.getJSONObject(index);
              ServiceWebhook newWebhook = ServiceWebhook.fromJson(webHookJson);
              serverWebhooks.add(newWebhook);
            }
          }

          // With a user name, only subscriptions whose owner id equals it ignoring case are kept.
          // A null or empty name keeps them all.
          if (userName != null && !userName.isEmpty()) {

            // only return webhook subscriptions owned by this user
            List<ServiceWebhook> filteredWebhookSubscriptions = new ArrayList<>();

            for (ServiceWebhook curwebhook : serverWebhooks) {
              if (curwebhook.getOwnerId().equalsIgnoreCase(userName)) {
                filteredWebhookSubscriptions.add(curwebhook);
              }
            }

            webhooks.addAll(filteredWebhookSubscriptions);
          } else {
            webhooks.addAll(serverWebhooks);
          }
        }
      }

      // Results from all servers are merged first, then ordered by modified time, newest first.
      if (webhooks.size() > 1) {
        webhooks.sort(Comparator.comparing(ServiceWebhook::getModified).reversed());
      }

      return webhooks;
    } catch (Exception e) {
      PortalLogger.debug(() -> e);
      return new ArrayList<>();
    }
  }

  public List<String> getAccountIdsForAllWebhooks() {
    return this.database.getUniqueAccountIdsForAllWebhooks();
  }

  /**
   * Reads the system property on the first call and keeps it in the static field. A null result is
   * read again on the next call.
   */
  public String getWebContextURL() {
    if (webContextURL == null) {
      webContextURL = this.environment.getSystemProperty(decodeString(4623, -4221));
    }

    return webContextURL;
  }

  /**
   * Setters for the collaborators. Nothing here checks the value passed in.
   */
  public void setDatabase(GWDatabase database) {
    this.database = database;
  }

  public void setWebhookEventProcessor(WebhookEventProcessor webhookEventProcessor) {
    this.eventProcessor = webhookEventProcessor;
  }

  public void setContent(GWContent content) {
    this.content = content;
  }

  public void setEnvironment(GWEnvironment environment) {
    this.environment = environment;
  }

  public void setGwSecurityPermissions(GWSecurityPermissions gwSecurityPermissions) {
    this.securityPermissions = gwSecurityPermissions;
  }

  public void setGwAccounts(GWAccounts gwAccounts) {
    this.accounts = gwAccounts;
  }

  /**
   * Returns the exception unchanged. updateWebhook throws whatever this returns.
   */
  private static Exception wrapException(Exception e) {
    return e;
  }

  // Decodes and caches an entry of the string table
  private static String decodeString(int id, int key) {
    // The slot index is the id XORed with 0x120C; for example, id 4650 gives slot 38. A slot is
    // decoded on its first request and the interned result is cached, so the key matters only on
    // that first call. The low byte of the first character picks a seed from the fixed 256-way
    // mapping below. The seed is subtracted from the key's low byte for even positions and its
    // second byte for odd ones, wrapped into 0 to 255. A negative key such as -186 is read as
    // 0xFF46, giving 70 and 255.
    int index = (id ^ 0x120C) & 0xFFFF;
    if (stringCache[index] == null) {
      char[] chars = (stringTable[index] == null ? "" : stringTable[index]).toCharArray();
      int seed = switch ((chars.length == 0 ? 0 : chars[0] & 0xFF)) {
        case 0 -> 239;
        case 1 -> 179;
        case 2 -> 219;
        case 3 -> 76;
        case 4 -> 113;
        case 5 -> 234;
        case 6 -> 132;
        case 7 -> 158;
        case 8 -> 112;
        case 9 -> 210;
        case 10 -> 4;
        case 11 -> 202;
        case 12 -> 235;
        case 13 -> 25;
        case 14 -> 107;
        case 15 -> 162;
        case 16 -> 78;
        case 17 -> 41;
        case 18 -> 141;
        case 19 -> 13;
        case 20 -> 56;
        case 21 -> 91;
        case 22 -> 58;
        case 23 -> 117;
        case 24 -> 222;
        case 25 -> 121;
        case 26 -> 109;
        case 27 -> 145;
        case 28 -> 48;
        case 29 -> 32;
        case 30 -> 200;
        case 31 -> 165;
        case 32 -> 149;
        case 33 -> 71;
        case 34 -> 89;
        case 35 -> 131;
        case 36 -> 231;
        case 37 -> 142;
        case 38 -> 22;
        case 39 -> 73;
        case 40 -> 66;
        case 41 -> 67;
        case 42 -> 40;
        case 43 -> 220;
        case 44 -> 30;
        case 45 -> 197;
        case 46 -> 157;
        case 47 -> 79;
        case 48 -> 134;
        case 49 -> 68;
        case 50 -> 7;
        case 51 -> 136;
        case 52 -> 35;
        case 53 -> 201;
        case 54 -> 185;
        case 55 -> 245;
        case 56 -> 168;
        case 57 -> 16;
        case 58 -> 81;
        case 59 -> 221;
        case 60 -> 55;
        case 61 -> 198;
        case 62 -> 174;
        case 63 -> 163;
        case 64 -> 29;
        case 65 -> 26;
        case 66 -> 99;
        case 67 -> 203;
        case 68 -> 82;
        case 69 -> 77;
        case 70 -> 230;
        case 71 -> 0;
        case 72 -> 216;
        case 73 -> 190;
        case 74 -> 169;
        case 75 -> 39;
        case 76 -> 80;
        case 77 -> 150;
        case 78 -> 184;
        case 79 -> 243;
        case 80 -> 147;
        case 81 -> 129;
        case 82 -> 33;
        case 83 -> 2;
        case 84 -> 83;
        case 85 -> 246;
        case 86 -> 172;
        case 87 -> 228;
        case 88 -> 178;
        case 89 -> 218;
        case 90 -> 20;
        case 91 -> 182;
        case 92 -> 167;
        case 93 -> 3;
        case 94 -> 126;
        case 95 -> 252;
        case 96 -> 171;
        case 97 -> 50;
        case 98 -> 28;
        case 99 -> 8;
        case 100 -> 251;
        case 101 -> 65;
        case 102 -> 139;
        case 103 -> 186;
        case 104 -> 160;
        case 105 -> 232;
        case 106 -> 240;
        case 107 -> 237;
        case 108 -> 143;
        case 109 -> 60;
        case 110 -> 250;
        case 111 -> 213;
        case 112 -> 97;
        case 113 -> 94;
        case 114 -> 192;
        case 115 -> 51;
        case 116 -> 96;
        case 117 -> 104;
        case 118 -> 249;
        case 119 -> 188;
        case 120 -> 183;
        case 121 -> 193;
        case 122 -> 125;
        case 123 -> 208;
        case 124 -> 254;
        case 125 -> 11;
        case 126 -> 118;
        case 127 -> 59;
        case 128 -> 225;
        case 129 -> 152;
        case 130 -> 199;
        case 131 -> 215;
        case 132 -> 248;
        case 133 -> 24;
        case 134 -> 34;
        case 135 -> 19;
        case 136 -> 23;
        case 137 -> 123;
        case 138 -> 86;
        case 139 -> 116;
        case 140 -> 127;
        case 141 -> 189;
        case 142 -> 204;
        case 143 -> 236;
        case 144 -> 128;
        case 145 -> 53;
        case 146 -> 44;
        case 147 -> 155;
        case 148 -> 38;
        case 149 -> 242;
        case 150 -> 164;
        case 151 -> 194;
        case 152 -> 110;
        case 153 -> 84;
        case 154 -> 130;
        case 155 -> 6;
        case 156 -> 47;
        case 157 -> 12;
        case 158 -> 46;
        case 159 -> 106;
        case 160 -> 233;
        case 161 -> 146;
        case 162 -> 138;
        case 163 -> 119;
        case 164 -> 124;
        case 165 -> 140;
        case 166 -> 49;
        case 167 -> 42;
        case 168 -> 156;
        case 169 -> 191;
        case 170 -> 95;
        case 171 -> 212;
        case 172 -> 85;
        case 173 -> 175;
        case 174 -> 180;
        case 175 -> 154;
        case 176 -> 196;
        case 177 -> 241;
        case 178 -> 103;
        case 179 -> 18;
        case 180 -> 63;
        case 181 -> 120;
        case 182 -> 62;
        case 183 -> 36;
        case 184 -> 135;
        case 185 -> 64;
        case 186 -> 253;
        case 187 -> 177;
        case 188 -> 133;
        case 189 -> 1;
        case 190 -> 247;
        case 191 -> 187;
        case 192 -> 69;
        case 193 -> 5;
        case 194 -> 93;
        case 195 -> 105;
        case 196 -> 37;
        case 197 -> 217;
        case 198 -> 227;
        case 199 -> 206;
        case 200 -> 90;
        case 201 -> 211;
        case 202 -> 114;
        case 203 -> 102;
        case 204 -> 176;
        case 205 -> 151;
        case 206 -> 224;
        case 207 -> 52;
        case 208 -> 17;
        case 209 -> 108;
        case 210 -> 195;
        case 211 -> 229;
        case 212 -> 45;
        case 213 -> 161;
        case 214 -> 153;
        case 215 -> 148;
        case 216 -> 173;
        case 217 -> 144;
        case 218 -> 170;
        case 219 -> 166;
        case 220 -> 92;
        case 221 -> 209;
        case 222 -> 244;
        case 223 -> 223;
        case 224 -> 181;
        case 225 -> 21;
        case 226 -> 101;
        case 227 -> 238;
        case 228 -> 61;
        case 229 -> 15;
        case 230 -> 75;
        case 231 -> 74;
        case 232 -> 159;
        case 233 -> 88;
        case 234 -> 100;
        case 235 -> 111;
        case 236 -> 226;
        case 237 -> 14;
        case 238 -> 57;
        case 239 -> 9;
        case 240 -> 43;
        case 241 -> 255;
        case 242 -> 72;
        case 243 -> 205;
        case 244 -> 54;
        case 245 -> 137;
        case 246 -> 27;
        case 247 -> 207;
        case 248 -> 115;
        case 249 -> 214;
        case 250 -> 31;
        case 251 -> 87;
        case 252 -> 70;
        case 253 -> 10;
        case 254 -> 98;
        default -> 122;
      };
      int evenKey = (key & 0xFF) - seed;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((key & 0xFFFF) >>> 8) - seed;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Each position XORs its current key into the character. That key then becomes its 8-bit
      // right rotation by 3, XORed with the newly decoded character, so each output character
      // depends on the earlier ones of the same parity.
      for (int pos = 0; pos < chars.length; ++pos) {
        if (pos % 2 == 0) {
          chars[pos] ^= evenKey;
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xFF;
        } else {
          chars[pos] ^= oddKey;
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xFF;
        }
      }
      stringCache[index] = new String(chars).intern();
    }
    return stringCache[index];
  }

  static {
    // Builds the string table read by decodeString from two length-prefixed segments
    String[] table = new String[91];
    // Each segment is split into chunks. The first chunk length is fixed, each later length is the
    // character just after the previous chunk, and position skips over that length character. Each
    // character is XORed with the segment key combined with a mask that cycles through seven
    // values by index in the chunk; index 8 uses mask 124, so with key 30 the XOR value is 98.
    // When the first segment ends, the loop resets for the second with its own length and key,
    // then stops.
    int count = 0;
    String data = "";
    int dataLength = "".length();
    int chunkLength = 25;
    int position = -1;
    int key = 30;
    boolean lastSegment = false;
    while (true) {
      position++;
      char[] chars = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length())).toCharArray();
      int index = 0;
      while (index < chars.length) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 52;
            break;
          case 1:
            mask = 124;
            break;
          case 2:
            mask = 1;
            break;
          case 3:
            mask = 14;
            break;
          case 4:
            mask = 89;
            break;
          case 5:
            mask = 55;
            break;
          default:
            mask = 94;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
      table[count++] = new String(chars).intern();
      if ((position += chunkLength) < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastSegment) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = 45;
      position = -1;
      key = 101;
      lastSegment = true;
    }
    // The table and cache must be set before any decodeString call, which is why the constants
    // below are assigned only after this point.
    stringTable = table;
    stringCache = new String[91];
    GROUP_PATH_TYPE = decodeString(4649, -22960);
    DEFAULT_PATH_PREFIX = decodeString(4638, -30402);
    ITEM_PATH_TYPE = decodeString(4608, -27463);
    ROLE_PATH_TYPE = decodeString(4665, -12175);
    USER_PATH_TYPE = decodeString(4699, 11566);
    // The resource names come from the same slots the validation switch compares against, so the
    // list and the switch stay in step.
    resourceTypes = Collections.unmodifiableList(Arrays.asList(new String[]{
            decodeString(4697, -30905),
            decodeString(4684, 15770),
            decodeString(4679, 16998),
            decodeString(4633, 23078)}));
    itemSubPaths = Collections.unmodifiableList(Arrays.asList(new String[]{
            decodeString(4694, 2256),
            decodeString(4685, 4325),
            decodeString(4669, -29580),
            decodeString(4657, 20321),
            decodeString(4682, 4962),
            decodeString(4642, -26541),
            decodeString(4692, 901),
            decodeString(4643, 31130),
            decodeString(4619, 21861),
            decodeString(4670, -28567),
            decodeString(4612, 14404),
            decodeString(4667, 17394),
            decodeString(4671, -8188)}));
    // The user and group lists start with the same three slots. The role list is exactly those
    // three entries in another order.
    userSubPaths = Collections.unmodifiableList(Arrays.asList(new String[]{
            decodeString(4698, 30224),
            decodeString(4628, 9318),
            decodeString(4639, -5202),
            decodeString(4625, 25566),
            decodeString(4622, -15200),
            decodeString(4614, 2148),
            decodeString(4631, -18635),
            decodeString(4646, 22412),
            decodeString(4647, -10592),
            decodeString(4700, -17952),
            decodeString(4701, 22840)}));
    groupSubPaths = Collections.unmodifiableList(Arrays.asList(new String[]{
            decodeString(4698, 30224),
            decodeString(4628, 9318),
            decodeString(4639, -5202),
            decodeString(4702, -16202),
            decodeString(4644, 15845),
            decodeString(4615, -21724),
            decodeString(4640, 31356),
            decodeString(4658, -32038),
            decodeString(4672, -10687),
            decodeString(4651, 19080),
            decodeString(4664, 3520),
            decodeString(4618, 16851),
            decodeString(4673, 3651)}));
    roleSubPaths = Collections.unmodifiableList(Arrays.asList(new String[]{
            decodeString(4698, 30224),
            decodeString(4639, -5202),
            decodeString(4628, 9318)}));
    // These are the values validateAndSetTokenParams accepts; the default it sets comes from a
    // separate slot.
    tokenTypes = Collections.unmodifiableList(Arrays.asList(new String[]{
            decodeString(4611, -20472),
            decodeString(4652, 21247),
            decodeString(4678, -28272)}));
  }
}
