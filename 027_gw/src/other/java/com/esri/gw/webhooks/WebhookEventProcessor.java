/*
 * Sends webhook notifications for portal events and test-pings webhook URLs. notifyWebhooks runs
 * processNotification on a thread pool. That method builds an event key from the notification's
 * prefix, id and operation, turns it into a query in lookupWebhooks, and chooses matching webhooks
 * in selectWebhooks based on the affected item, user or group's access. sendWebhook posts a JSON
 * payload to each match, stores the outcome through the shared database, and on failure calls
 * deactivateIfFailing. The database field must be set, by constructor or setDatabase, before any
 * notification or failure is handled.
 */
package com.esri.gw.webhooks;

import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWGroupAccess;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemAccess;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAccess;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.util.HttpUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpResponseException;

public class WebhookEventProcessor
{
  /**
   * These six constants are each assigned once, in the static block, through decode.
   */
  private static final String DECODED_FOURTH;
  private static final String DECODED_FIRST;
  private static final String DECODED_THIRD;
  private static final String DECODED_FIFTH;
  private static final String DECODED_SIXTH;
  private static final String DECODED_SECOND;
  protected GWDatabase database;
  /**
   * Holds at most 1000 waiting tasks for the executor below.
   */
  private BlockingQueue<Runnable> webhookQueue = new LinkedBlockingQueue<Runnable>(1000);
  /**
   * Core and maximum size are equal, so the pool has a fixed number of threads: 8 on an
   * 8-processor machine and 2 on a single-processor one. With no core timeout enabled, the
   * ten-minute keep-alive does not shrink the pool.
   */
  private ExecutorService executor= new ThreadPoolExecutor(Math.max(2, java.lang.Runtime.getRuntime().availableProcessors()), 
      Math.max(2, java.lang.Runtime.getRuntime().availableProcessors()), 10L, TimeUnit.MINUTES, webhookQueue); 
  /**
   * Indexed lookup table of decoded constants; code below reads indices 0 to 44, which must match
   * positions in the encoded array.
   */
  private static final String[] STRINGS;

  static
  {
    // Runs once at class load, so every later reader sees fully decoded values.
    DECODED_FIRST = decode("");
    DECODED_SECOND = decode("");
    DECODED_THIRD = decode("");
    DECODED_FOURTH = decode("");
    DECODED_FIFTH = decode("");
    DECODED_SIXTH = decode("");

    String[] encoded = {
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", ""
    };
    String[] table = new String[encoded.length];
    // Each position keeps its index, so STRINGS[n] is the decoded form of encoded[n].
    for (int index = 0; index < encoded.length; index++)
    {
      table[index] = decode(encoded[index]);
    }
    STRINGS = table;
  }

  // Reverses the XOR encoding of the stored string constants.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      // The key repeats every five characters by position. Index 7 gives 7 % 5 = 2, so key 47.
      switch (index % 5)
      {
      case 0:
        key = 58;
        break;
      case 1:
        key = 123;
        break;
      case 2:
        key = 47;
        break;
      case 3:
        key = 117;
        break;
      default:
        key = 112;
        break;
      }
      // XOR is its own inverse, so applying the same key sequence again would restore the input.
      chars[index] = (char) (chars[index] ^ key);
    }
    // intern returns the JVM's canonical instance of the decoded text.
    return new String(chars).intern();
  }

  public WebhookEventProcessor(GWDatabase database)
  {
    this.database = database;
  }
  
  /**
   * Leaves database null; setDatabase must be called before notifications are processed.
   */
  public WebhookEventProcessor()
  {
 
  }

  public void notifyWebhooks(final WebhookNotificationInfo notifyInfo){
    
    // Any exception from processing is logged with the operation and id, and false is returned, so
    // failures never escape the worker thread.
    Callable callable = new Callable() {
      public Object call() {
        try {
          return processNotification(notifyInfo);
        } catch (Exception x) {
          PortalLogger.log(Level.INFO, GWLogCode.WEBHOOKS_NOTIFY_FAILED.params(notifyInfo.getEventOperation(), "", notifyInfo.getId()));
          PortalLogger.debug(x);
        }
        return false;
      }
    };
    
    executor.submit(callable);
    try
    {
      // After shutdown this executor accepts no further submissions; the call then blocks the
      // caller for at most five seconds while the submitted task runs.
      executor.shutdown();
      executor.awaitTermination(5, TimeUnit.SECONDS);
    } catch (InterruptedException e1)
    {
      e1.printStackTrace();
    }
  }

  private boolean processNotification(WebhookNotificationInfo notifyInfo){
    // The id and operation are appended only when non-null, so a notification with neither yields
    // a key from the prefix alone.
    String eventKey = "" + notifyInfo.getEventPrefix();
    if (notifyInfo.getId() != null)
      eventKey += "" + notifyInfo.getId();
    if (notifyInfo.getEventOperation() != null)
      eventKey += "" + notifyInfo.getEventOperation();
    
    List<Webhook> webhookList = lookupWebhooks(eventKey, notifyInfo);
    // A null list from selectWebhooks, or an empty one, sends nothing; the method still returns
    // true.
    if (null != webhookList && 0 < webhookList.size())
    {
      for (Webhook webhook : webhookList) 
      { 
        sendWebhook(eventKey, webhook, notifyInfo);
      }
    }
    return true;
  }

  private List<Webhook> selectWebhooks( String eventKey, WebhookNotificationInfo notifyInfo){
    
    // A null prefix would throw on equals; call() in notifyWebhooks catches that and logs it.
    String eventPrefix = notifyInfo.getEventPrefix();
    if (eventPrefix.equals(STRINGS[25]))
    {
      // If the item is gone and the operation matches one constant, the item object carried in the
      // notification's properties is used instead.
      GWItem item = database.getItem(notifyInfo.getId());
      if (item == null && STRINGS[19].equals(notifyInfo.getEventOperation()))
      {
        Map<?,?> propertiesMap = notifyInfo.getPropertiesMap();
        Object itemObj = propertiesMap.get(STRINGS[22]);
        if (itemObj instanceof GWItem)
          item = (GWItem) propertiesMap.get(STRINGS[13]);
      }

      if (item != null)
      {
        GWItemAccess acc = item.getAccess();
        // Public items match every webhook for the key, and account-level items match only
        // webhooks of the item's account. Any other access level falls through to null, so nothing
        // is sent.
        if (GWItemAccess.Public == acc)
          return database.getWebhooksForEvent(eventKey);
        else if (GWItemAccess.Account == acc)
          return database.getWebhooksForEventForAccount(eventKey,
              item.getAccountId());
      }
 
      return null;
    }
    else if (eventPrefix.equals(STRINGS[24]))
    {
      // Follows the item branch's pattern for users: database lookup, a properties fallback for
      // one operation, then access-based selection.
      GWUser user = database.getUser(notifyInfo.getId());
      if (user == null && STRINGS[16].equals(notifyInfo.getEventOperation()))
      {
        Map<?,?> propertiesMap = notifyInfo.getPropertiesMap();
        Object userObj = propertiesMap.get(STRINGS[15]);
        if (userObj instanceof GWUser)
          user = (GWUser) propertiesMap.get(STRINGS[14]);
      }
      if (user != null)
      {
        GWUserAccess acc = user.getAccess();
        if (GWUserAccess.Public == acc)
          return database.getWebhooksForEvent(eventKey);
        else if (GWUserAccess.Account == acc)
          return database.getWebhooksForEventForAccount(eventKey,
              user.getAccountId());
      }
      return null;
    }
    else if (eventPrefix.equals(STRINGS[18]))
    {
      // Follows the same pattern for groups.
      GWGroup group = database.getGroup(notifyInfo.getId());
      if (group == null && STRINGS[23].equals(notifyInfo.getEventOperation()))
      {
        Map<?,?> propertiesMap = notifyInfo.getPropertiesMap();
        Object groupObj = propertiesMap.get(STRINGS[21]);
        if (groupObj instanceof GWGroup)
          group = (GWGroup) propertiesMap.get(STRINGS[17]);
      }
      if (group != null)
      {
        GWGroupAccess acc = group.getAccess();
        if (GWGroupAccess.Public == acc)
          return database.getWebhooksForEvent(eventKey);
        else if (GWGroupAccess.Account == acc)
          return database.getWebhooksForEventForAccount(eventKey,
              group.getAccountId());
      }
      return null;
    }
    else if (eventPrefix.equals(STRINGS[20]))
    {
      // This prefix has no entity or access check and returns every webhook for the key.
      return database.getWebhooksForEvent(eventKey);
    }
    
    return null;
  }
  
  private List<Webhook> lookupWebhooks(String eventKey, WebhookNotificationInfo notifyInfo){
    List<Webhook> webhookList;
    String token = "";
    StringBuffer sb = new StringBuffer();
    sb.append(STRINGS[1]);
    // The key's first character is dropped. Each split piece is appended to a running token, so
    // every fragment added to the query carries a longer prefix of the key than the one before.
    String[] parts = eventKey.substring(1, eventKey.length()).split("");
    for(String id : parts){
      token += "" + id; 
      String jsonItem =  STRINGS[2] + token + ""; 
      sb.append(STRINGS[0] + jsonItem);
    }
    
    webhookList = selectWebhooks(sb.toString(), notifyInfo);
    return webhookList;
  }
  
  private void sendWebhook(String eventKey, Webhook webhook, WebhookNotificationInfo notifyInfo){
    if(null != webhook)
    {

      // The registry's secret is sent as a header value with every notification to this URL.
      final String payloadUrl = webhook.getWebhookRegistry().getPayloadUrl();
      final String secret = webhook.getWebhookRegistry().getSecret();

      Map<String, String> headerParams = new HashMap<String, String>();
      JSONObject json = null;
      
      headerParams.put(STRINGS[38], eventKey);
      headerParams.put(STRINGS[30], secret);
      headerParams.put(STRINGS[42], STRINGS[37]);
    
      Map params = new HashMap();
      json = new JSONObject();
      JSONObject webhookOb = new JSONObject();
      webhookOb.put(STRINGS[41], webhook.getWebhookRegistry().getName());
      json.put(STRINGS[39], webhookOb);

      //from webhook.getWebhookEventList execute this for each
      List<WebhookEvent> webhookEventList = webhook.getWebhookEventList();
      JSONArray events = new JSONArray();
      for(WebhookEvent ev : webhookEventList){
        JSONObject eventOb = new JSONObject();
        // Uses the notification's operation if set, otherwise a fixed value when the prefix
        // matches one constant; else the value is null.
        eventOb.put(STRINGS[34], notifyInfo.getEventOperation() != null ? notifyInfo.getEventOperation() : (notifyInfo.getEventPrefix().equals(STRINGS[35]) ? STRINGS[43] : null ));
        Map<String, ?> propertiesMap = notifyInfo.getPropertiesMap();
        // Only String-valued properties are copied into the event; entity objects and other types
        // are skipped.
        for( Map.Entry<String, ?> entry : propertiesMap.entrySet()){
          if(entry.getValue() instanceof String)
            eventOb.put(entry.getKey(), entry.getValue());
        }
        
        // Event time is sent as epoch milliseconds.
        eventOb.put(STRINGS[31], notifyInfo.getEventTime().getTime());
        events.put(eventOb);
      }
      json.put(STRINGS[40],events);

      JSONObject jsonObject = null;
      try
      {
        jsonObject = HttpUtil.httpPost(payloadUrl, params, headerParams, json);
      }catch(HttpResponseException wce){
        // An HTTP error response records a failed status with its numeric code as the message,
        // then checks the deactivation policy. jsonObject stays null, so the status block below is
        // skipped.
        database.addWebhookStatus(webhook.getWebhookRegistry().getWebhookId(), false, notifyInfo.getEventTime(), Integer.toString(wce.getStatusCode()),json.toString(), wce.getMessage());
        deactivateIfFailing(webhook.getWebhookRegistry());
        PortalLogger.log(Level.INFO, GWLogCode.WEBHOOKS_NOTIFY_FAILED.params(notifyInfo.getEventOperation(), eventKey, notifyInfo.getId()));
        PortalLogger.debug(wce);
      }catch(Exception ex){
        // Any other failure records the same way, but with no status code.
        database.addWebhookStatus(webhook.getWebhookRegistry().getWebhookId(), false, notifyInfo.getEventTime(), null,json.toString(), ex.getMessage());
        deactivateIfFailing(webhook.getWebhookRegistry());
        PortalLogger.log(Level.INFO, GWLogCode.WEBHOOKS_NOTIFY_FAILED.params(notifyInfo.getEventOperation(), eventKey, notifyInfo.getId()));
        PortalLogger.debug(ex);
      }
      // A response carrying neither key is not recorded at all.
      if(null != jsonObject && 
          (jsonObject.has(STRINGS[44]) || jsonObject.has(STRINGS[36]))) 
      {
        boolean succeeded = false;
        String message = null;
        // Success comes either from a boolean field or, failing that, from a status code equal to
        // 200.
        if(jsonObject.has(STRINGS[26])){
          succeeded = jsonObject.optBoolean(STRINGS[33]);
        }
        else if(jsonObject.has(STRINGS[32])){
          message = jsonObject.optString(STRINGS[27]);
          int statusCode = jsonObject.getInt(STRINGS[29]);
          succeeded = statusCode == 200 ? true : false;
        }
     
        database.addWebhookStatus(webhook.getWebhookRegistry().getWebhookId(), succeeded, notifyInfo.getEventTime(), message, json.toString(), jsonObject.toString());
      }
    }
    else
    {
      PortalLogger.debug(STRINGS[28]);
    }
  }
  
  private void deactivateIfFailing(WebhookRegistry registry)
  {
    WebhookDeactivationPolicy deactivationPolicy = registry.getDeactivationPolicy();
    // Runs after the failed status is stored, so the count includes the current failure.
    int numberOfNotificationFailures = database.getNumberOfWebhookNotificationFailures(registry.getWebhookId(), deactivationPolicy.getDaysInPast());
    
    // The comparison is strict: with a limit of 5, five failures in the window keep the webhook
    // active, and a sixth deactivates it.
    if(numberOfNotificationFailures > deactivationPolicy.getNumberOfFailures())
    {
      database.activateOrDeactivateWebhook(registry.getWebhookId(), false);
      PortalLogger.log(Level.INFO, GWLogCode.WEBHOOK_DEACTIVATED.params(registry.getWebhookId(), numberOfNotificationFailures, deactivationPolicy.getDaysInPast()));
    }
  }

  /**
   * Suppresses the unchecked warning from the raw Map passed to httpPost.
   */
  @SuppressWarnings("unchecked")
  public boolean pingUrl(String accountId, String name, String url)
  {
    //Do http POST 
    Exception cachedException;
    try
    {
      JSONObject jsonObject = null; 
      JSONObject json = new JSONObject();
      
      JSONObject webhookOb = new JSONObject();
      webhookOb.put(STRINGS[7], name);
      json.put(STRINGS[3],       webhookOb);
      
      Map params = new HashMap();
      Map<String, String> headerParams = new HashMap<String, String>();
      // The ping sends the target URL itself as a header value.
      headerParams.put(STRINGS[5], url);
      headerParams.put(STRINGS[11], STRINGS[4]);
      jsonObject = HttpUtil.httpPost(url, params, headerParams, json);
      

      // A null response skips this branch; the has call below then throws, and that exception is
      // wrapped like any other.
      if(null != jsonObject && jsonObject.has(STRINGS[6])) 
      {
        return jsonObject.optBoolean(STRINGS[9]);
      }else if(jsonObject.has(STRINGS[12])) 
      {
        int statusCode = jsonObject.getInt(STRINGS[8]);
        return (statusCode == 200 ? true : false);
      }
    }
    catch(Exception ex)
    {
      cachedException = ex;
      // Every failure, including a null or malformed response, surfaces as WebhookConnectException
      // with the URL appended to the message.
      throw new WebhookConnectException(STRINGS[10] + url, cachedException);
    }
    // Reached when the response has neither recognised key.
    return false;
  }

  public void setDatabase(GWDatabase database)
  {
    this.database = database;
  }
}
