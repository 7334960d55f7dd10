package com.esri.gw.content;

import com.esri.gw.GWException;
import com.esri.gw.HttpException;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWServer;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.LogCode;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.publish.AgsClient;
import com.esri.gw.resource.Messages;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.logging.Log;

/**
 *  Provides context during a delete operation of an item. 
 *  Particularly for use with multiple item delete when 1+ 
 *  items cannot be deleted for some reason but other items within the request can. 
 *  This class aggregates the status info of all items per request and can 
 *  report this back to the client. 
 */
public class DeleteContext {
  private static final String[] messageKeys;

  // strings are stored XOR-encoded
  static {
    String[] encoded = {"", "", "", "", ""};
    char[] key = {16, 96, 63, 8, 44};
    messageKeys = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = (encoded[n] == null ? "" : encoded[n]).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        chars[i] ^= key[i % 5];
      }
      messageKeys[n] = new String(chars).intern();
    }
  }

  private String                serverKey; // used when DELETE is called internally by server (e.g. fed server).
  private String                mainItemId; // provide easy access to main item
  private List<String>          iids; // ids to delete
  
  /**
   * Collection of item context objects, keyed by item id (of the item that is to be deleted). 
   * 
   * For 1 to many deletes, this collection may have 1+ items.
   * 
   * For 1 to N deletes, the user may or may not have priv to delete one or more items, 
   * as well as other conditions that can prevent deletion. See the canDelete property
   * of each item context. 
   */
  private Map<String, ItemContext> itemContexts = new CaseInsensitiveMap();
  
  /**
   * Ctor
   * 
   * @param item Item that is to be potentially deleted 
   * 
   */
  public DeleteContext(GWItem item, String serverKey) {
    getItemContext(item); // create the item context
    
    mainItemId = item.getId();
    this.serverKey = serverKey;
  }

  /**
   * Is this deletion controlled by a (federated) server? 
   */
  public boolean serverInitiatedDelete() {
    return !GWUtil.isEmpty(serverKey);
  }
  
  /**
   * Is this deletion controlled by the given (federated) server? 
   * 
   * @param federatedServer Server whose secret key is expected to match the server key
   */
  public boolean fedServerInitiatedDelete(GWServer federatedServer) {
    if (!serverInitiatedDelete()) {
      return false;
    } else if (!serverKey.equalsIgnoreCase(federatedServer.getSecretKey())) {
      return false;
    }
    
    return true;
  }
  
  public String getMainItemId() {
    return mainItemId;
  }

  public String getServerKey() {
    return serverKey;
  }

  /**
   * List of ids the user is attempting to delete.
   * 
   * @param keysArray
   */
  public void setIids(List<String> keysArray) {
    iids = keysArray;
  }

  /**
   * List of ids the user is attempting to delete
   */
  public List<String> getIids() {
    return iids;
  }

  /**
   * Get the delete context object for an item that is about to be deleted.
   * Creates one if not exists for the given item.
   * 
   * @param item
   */
  public ItemContext getItemContext(GWItem item) {
    if (item == null)
      throw new GWException(messageKeys[4]);

    String id = item.getId();

    if (itemContexts.containsKey(id))
      return itemContexts.get(id);

    ItemContext ic = new ItemContext(item);
    itemContexts.put(id, ic);

    return ic;
  }

  /**
   * Does this delete context have an ItemContext for the given item?
   * 
   * @param item
   */
  public boolean hasItemContext(GWItem item) {
    return itemContexts.containsKey(item.getId());
  }

  /**
   * All contexts related to this delete request.
   */
  public Collection<ItemContext> getItemContexts() {
    return itemContexts.values();
  }
  
  /**
   * Given all item contexts that are part of this delete context, can all items be deleted? 
   * If even 1 item is denied delete, this method returns false. 
   */
  public boolean getCanDelete() {
    Collection<ItemContext> allContexts = itemContexts.values();

    for (ItemContext ic : allContexts) {
      if (!ic.getCanDelete())
        return false;
    }

    return true;
  }

  /**
   * The first failing item (if any). Can be called when getCanDelete() returns false. 
   */
  public ItemContext getFirstFailedItemContext() {
    Collection<ItemContext> allContexts = itemContexts.values();

    for (ItemContext ic : allContexts) {
      if (!ic.getCanDelete())
        return ic;
    }

    return null;
  }

  private class LogInfo {
    private Log    log;
    private Level  level;
    private Object message;
    
    LogInfo(Log l, Level lev, Object msg) {
      log = l;
      level = lev;
      message = msg;
    }
    
    public void log() {
      switch (level) {
        case INFO : log.info(message); break;
        case WARNING : log.warn(message); break;
        case SEVERE: log.error(message); break;
        default: log.info(message);
      }
    }
  }
  
  private class PortalLogInfo {
    private Level level;
    private LogCode logCode;
    
    PortalLogInfo(Level l, LogCode code) {
      level = l;
      logCode = code;
    }
    
    public void log() {
      PortalLogger.log(level, logCode);
    }
  }

  public ItemContext getMainItemContext() {
    return itemContexts.get(mainItemId);
  }

  /**
   * Log the failures and throw: the single item's exception, the main item's exception
   * if it cannot be deleted, else an exception listing the messages of all failed items.
   */
  public void logAndThrow() {
    Collection<ItemContext> allContexts = itemContexts.values();

    if (allContexts.size() == 0)
      throw new GWException(messageKeys[2]);

    if (allContexts.size() == 1) {
      ItemContext ic = allContexts.iterator().next();
      ic.log();
      throw ic.getException();
    }

    ItemContext mainContext = itemContexts.get(mainItemId);

    if (mainContext != null && !mainContext.getCanDelete()) {
      mainContext.log();
      throw mainContext.getException();
    }

    List<String> messages = new ArrayList<>();

    for (ItemContext ic : allContexts) {
      if (!ic.getCanDelete()) {
        ic.log();
        messages.add(ic.getExceptionMessage());
      }
    }

    throw new HttpException(messageKeys[1], Messages.getMessage(messageKeys[3], GWUtil.commasep(messages)));
  }

  @Override
  public String toString() {
    return toJSON().toString();
  }

  /**
   * Display this class in json format
   */
  public JSONObject toJSON() {
    JSONObject jobj = new JSONObject();
    JSONArray jitems = new JSONArray();
    jobj.put(messageKeys[0], jitems);

    for (ItemContext ic : itemContexts.values()) {
      jitems.put(ic.toJSON());
    }

    return jobj;
  }
  
  /**
   * Can also be thought of as a DTO class -- encapsulates all the data related
   * to a particular item and its delete operation/status. Is useful to
   * consolidate data and feedback (to client) related to an item. Certain items may
   * succeed during delete but others might not. In this case, the server
   * reports this back to the client with appropriate error codes and messages
   * for the failed items.
   */
  public class ItemContext {
    private static final String[] jsonKeys;

    // strings are stored XOR-encoded
    static {
      String[] encoded = {"", "", "", "", "", ""};
      char[] key = {123, 37, 66, 110, 71};
      jsonKeys = new String[encoded.length];
      for (int n = 0; n < encoded.length; n++) {
        char[] chars = (encoded[n] == null ? "" : encoded[n]).toCharArray();
        for (int i = 0; i < chars.length; i++) {
          chars[i] ^= key[i % 5];
        }
        jsonKeys[n] = new String(chars).intern();
      }
    }

    private GWItem item;
    private String itemId;
    private GWServer federatedServer;
    private AgsClient agsServer;
    private AgsClient.AgsServiceInfo serviceInfo;
    private boolean serviceExists;
    private boolean itemOnwsService;
    private boolean forceDeletion;
    
    // if an exception was reported -- probably why the item cannot be deleted
    private HttpException exception;
    
    // indicate if the item should or shouldn't be deleted
    private boolean canDelete = true;
    
    private LogInfo logInfo;
    private PortalLogInfo portalLogInfo;
    
    private List<OffendingItem> offendingItems = new ArrayList();
    private Set<String> offendingItemIds = new HashSet();

    public ItemContext(GWItem item) {
      this.item = item;
      this.itemId = item.getId();
    }
    
    public class OffendingItem {
      String itemId;
      String title;
      String type;
      
      public OffendingItem(GWItem item, GWItemInfo iinfo) {
        itemId = item.getId();
        title = iinfo.getTitle();
        type = iinfo.getType();
      }
      
      public String getItemId() {
        return itemId;
      }

      public String getTitle() {
        return title;
      }

      public String getType() {
        return type;
      }
    }
    
    /**
     * Log exceptions, log messages, etc. 
     */
    public void log() {
      if (logInfo != null)
        logInfo.log();
      
      if (portalLogInfo != null)
        portalLogInfo.log();
    }

    public String getExceptionMessage() {
      if (exception == null) {
        return null;
      }
      
      return exception.getMessage();
    }
    
    /**
     * Display this class in json format
     */
    public JSONObject toJSON() {
      JSONObject jobj = new JSONObject();
      jobj.put(jsonKeys[2], itemId);
      jobj.put(jsonKeys[5], canDelete);
      
      if (exception != null) {
        JSONObject jexcept = new JSONObject();
        jexcept.put(jsonKeys[0], exception.getErrorCode());
        
        if (!GWUtil.isEmpty(exception.getMessageCode())) {
          jexcept.put(jsonKeys[4], exception.getMessageCode());
        }
        
        jexcept.put(jsonKeys[1], exception.getMessage());
        jobj.put(jsonKeys[3], jexcept);
      }
      
      return jobj;
    }

    /**
     * To string
     */
    public String toString() {
      return toJSON().toString();
    }


    /**
     * Item that is being deleted
     */
    public GWItem getItem() {
      return item;
    }

    public void setItem(GWItem item) {
      this.item = item;
    }

    /**
     * If item, or its parent is on a federated server, this prop contains such server. 
     */
    public GWServer getFederatedServer() {
      return this.federatedServer;
    }

    public void setFederatedServer(GWServer fed) {
      this.federatedServer = fed;
    }

    /**
     * Whether an item is a federated service or not. 
     */
    public boolean isFederatedService() {
      return (this.federatedServer != null);
    }

    /**
     * ArcGIS server this item is related to (if any). This may be the agis server hosting a service (parent), or if
     * this item is a service, the server it's hosted on.
     */
    public AgsClient getAgsServer() {
      return agsServer;
    }

    public void setAgsServer(AgsClient as) {
      agsServer = as;
    }

    public AgsClient.AgsServiceInfo getServiceInfo() {
      return this.serviceInfo;
    }

    public void setServiceInfo(AgsClient.AgsServiceInfo ai) {
      serviceInfo = ai;
    }

    /**
     * Whether the "service" component of the item exists. For non-service content items, 
     * this property is really n/a.
     */
    public boolean serviceExists() {
      return this.serviceExists;
    }

    /**
     * @param exists
     */
    public void setServiceExists(boolean exists) {
      serviceExists = exists;
    }

    /**
     * Whether this item is on a ws. 
     */
    public boolean itemOnwsService() {
      return itemOnwsService;
    }

    /**
     * @param onService the itemOnwsService to set
     */
    public void setItemOnwsService(boolean onService) {
      itemOnwsService = onService;
    }

    /**
     * Force deletion of item.
     */
    public boolean getForceDeletion() {
      return forceDeletion;
    }

    /**
     * Force deletion of item.
     * 
     * @param forceDelete Whether to delete this item, regardless of its state on ws and parent AGIS server
     */
    public void setForceDeletion(boolean forceDelete) {
      forceDeletion = forceDelete;
    }

    /**
     * Exception that occurred (if item cannot be deleted), else null. 
     */
    public HttpException getException() {
      return exception;
    }
    
    /**
     * @param ex
     */
    public void setException(HttpException ex) {
      exception = ex;
    }
    
    public LogInfo getLogInfo() {
      return logInfo;
    }
    
    /**
     * Set log info for log() to traverse. 
     * 
     * @param l
     * @param lev
     * @param msg
     */
    public void setLogInfo(Log l, Level lev, Object msg) {
      logInfo = new LogInfo(l, lev, msg);
    }
    
    public PortalLogInfo getPortalLogInfo() {
      return portalLogInfo;
    }
    
    public void setPortalLogInfo(Level lev, LogCode code) {
      portalLogInfo = new PortalLogInfo(lev, code);
    }
    
    /**
     * Whether the item can be deleted. 
     */
    public boolean getCanDelete() {
      return canDelete;
    }

    /**
     * Set if an item can be deleted. 
     * 
     * @param canDelete
     */
    public void setCanDelete(boolean canDelete) {
      this.canDelete = canDelete;
    }

    /**
     * Items that hold references to the item to be deleted and so prevent its deletion. 
     * 
     * @return List of items, or empty list if no items in fact reference the item to be deleted
     */
    public List<OffendingItem> getOffendingItems() {
      return offendingItems;
    }
    
    /**
     * Add an offending item; each item id appears at most once in the list. 
     * 
     * @param offendingItem Item that references the item to be deleted 
     * @param itemData Info (title, type) of the offending item
     */
    public void addOffendingItem(GWItem offendingItem, GWItemInfo itemData) {
      String offendingId = offendingItem.getId();
      
      if (offendingItemIds.contains(offendingId)) {
        // id already pushed
        return;
      }
      
      offendingItemIds.add(offendingId);
      
      OffendingItem offending = new OffendingItem(offendingItem, itemData);
      offendingItems.add(offending);
    }
  }
}
