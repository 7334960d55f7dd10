/*
 * Fronts item, provision, registered-app and item-status operations, passing the working ones
 * straight to the GWDatabase held in database. Overloads that take a GWItem or a GWRequest narrow
 * to the id-based, request-free form, so each share, unshare and delete path ends in a single
 * database call. Methods with no database call throw UnsupportedOperationException carrying their
 * own name, except validateOrgEntitlementCounts, which answers false, and the plain getters and
 * setters. setDatabase must run before any database-backed call.
 */
package com.esri.gw.content;

import com.esri.gw.GWRequest;
import com.esri.gw.data.GWContentStatus;
import com.esri.gw.data.GWDevice;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWItemOrgEntitlements;
import com.esri.gw.data.GWItemProvision;
import com.esri.gw.data.GWItemStatus;
import com.esri.gw.data.GWListingCustomers;
import com.esri.gw.data.GWListingResource;
import com.esri.gw.data.GWMarketplaceEmailData;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWRelationship;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.search.GWSearchResults;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.fileupload.FileItem;

public class GWContent {

  private com.esri.gw.search.GWSearch search;
  /**
   * Public and static, as is controlFlag: one value shared by every GWContent and writable by any
   * class.
   */
  public static boolean singlePass;
  public static boolean controlFlag;
  /**
   * Returned by getCloudServiceManager; no method in this class assigns it.
   */
  private com.esri.gw.publish.CloudServiceManager cloudServiceManager;
  /**
   * Public and also set through setDatabase; the database-backed methods read it at call time, so
   * replacing it redirects every later call.
   */
  public com.esri.gw.db.GWDatabase database;
  /**
   * Returned by isPortal; this class never assigns it, so a new instance reports false.
   */
  private boolean portal;
  /**
   * Written by chainable setters that return this; neither URL has a getter.
   */
  private String proxyServerBaseUrl;
  private String proxyServerBaseUrlHttps;

  /**
   * Throws UnsupportedOperationException before reading the app or either string, so no signature
   * is checked on this path.
   */
  public void provisionOrgEntitlementsVerifySignature(GWRegisteredApp app, String signatureString, String entitlementString) {
    throw new UnsupportedOperationException("provisionOrgEntitlementsVerifySignature");
  }

  /**
   * Returns false for every input without reading any argument.
   */
  public boolean validateOrgEntitlementCounts(String itemId, String purchaserAccountId, String entitlementString) {
    return false;
  }

  /**
   * Throws, so a caller asking for the listing of an item id gets an exception, not null.
   */
  public GWListingResource getListingByItemId(String itemId) {
    throw new UnsupportedOperationException("getListingByItemId");
  }

  public void provisionPurchase(GWListingResource server, GWUser admin, GWItemProvision itemProvision) {
    throw new UnsupportedOperationException("provisionPurchase");
  }

  public GWRegisteredApp getRegisteredApp(String itemId) {
    // Passes the item id straight to the database as the lookup key.
    return database.getRegisteredApp(itemId);
  }

  public GWItemProvision getItemProvision(String itemId, String purchaserAccountId) {
    // Keyed by both item id and purchaser account id, which go to the database unchanged.
    return database.getItemProvision(itemId, purchaserAccountId);
  }

  public GWItemProvision provisionOrgEntitlements(GWListingResource server, GWItemOrgEntitlements newEntitlements, GWItemProvision itemProvisionINT) {
    throw new UnsupportedOperationException("provisionOrgEntitlements");
  }

  /** Removes the item from the groups. */
  public void unshareItem(String itemId, String username, List<String> groupIds) {
    // Only the item id and group ids reach the database; both other unshareItem overloads end at
    // this call.
    database.removeItemGroups(itemId, groupIds);
  }

  public void unshareItem(GWItem item, String username, List<String> groupIds) {
    // Reduces the item to its id, so a null item throws NullPointerException here.
    unshareItem(item.getId(), username, groupIds);
  }

  public void updateItem(GWItem item) {
    // Writes the whole item through database.updateItem; the two-argument updateItem below throws
    // instead.
    database.updateItem(item);
  }

  public void deleteItem(String username, GWItem item) {
    // Passes null as the request to deleteItem(GWItem, GWRequest), which deletes by id; this
    // overload drops the boolean result.
    deleteItem(item, null);
  }

  public boolean isHostedServiceItem(String id) {
    throw new UnsupportedOperationException("isHostedServiceItem");
  }

  public GWItemInfo getItemInfo(String id) {
    throw new UnsupportedOperationException("getItemInfo");
  }

  /** Shares the item with the groups. */
  public void shareItem(GWItem item, String username, List<String> groupIds, boolean flag1, boolean flag2) {
    // database.addItemGroups receives only the item id and group ids; the six-argument shareItem
    // also ends here.
    database.addItemGroups(item.getId(), groupIds);
  }

  public void updateItem(GWItem item, GWItemInfo iteminfo) {
    throw new UnsupportedOperationException("updateItem");
  }

  public com.esri.gw.search.GWSearch getSearch() {
    return search;
  }

  public void setSearch(com.esri.gw.search.GWSearch search) {
    // Stored only, and handed back through getSearch.
    this.search = search;
  }

  public void setDatabase(GWDatabase database) {
    // Must be called before any database-backed method, since they dereference database without a
    // null check.
    this.database = database;
  }

  public List<FileItem> parseUploadRequest(HttpServletRequest request) {
    throw new UnsupportedOperationException("parseUploadRequest");
  }

  public boolean validateListingProperties(GWItem item, GWItemInfo iinfo, String origURL, List<String> messages) {
    throw new UnsupportedOperationException("validateListingProperties");
  }

  /**
   * Throws instead of answering, so callers never get either boolean from it.
   */
  public boolean deleteItemProvision(GWListingResource item, String accountId) {
    throw new UnsupportedOperationException("deleteItemProvision");
  }

  /**
   * Both provisionPurchase overloads throw with the same message, provisionPurchase.
   */
  public GWItemProvision provisionPurchase(GWListingResource item, GWUser requestUser, String accountId, Date effectiveDeleteDate) {
    throw new UnsupportedOperationException("provisionPurchase");
  }

  /**
   * provisionTrial and provisionInterest throw at once, before reading the listing or the user.
   */
  public GWItemProvision provisionTrial(GWListingResource item, GWUser requestUser) {
    throw new UnsupportedOperationException("provisionTrial");
  }

  public GWItemProvision provisionInterest(GWListingResource item, GWUser requestUser) {
    throw new UnsupportedOperationException("provisionInterest");
  }

  public GWListingCustomers getListingCustomers(String id) {
    throw new UnsupportedOperationException("getListingCustomers");
  }

  public String getItemInfoFileEtag(GWItem listingItem, String infoPath) {
    throw new UnsupportedOperationException("getItemInfoFileEtag");
  }

  public InputStream getItemInfoFileStream(GWItem listingItem, String infoPath) {
    throw new UnsupportedOperationException("getItemInfoFileStream");
  }

  /**
   * Throws before using views, so no view count changes.
   */
  public Object incrementAccumulatedItemViews(String itemId, int views) {
    throw new UnsupportedOperationException("incrementAccumulatedItemViews");
  }

  public GWDevice updateDevice(GWDevice device) {
    throw new UnsupportedOperationException("updateDevice");
  }

  public GWDevice registerDevice(GWDevice device) {
    throw new UnsupportedOperationException("registerDevice");
  }

  public boolean unregisterApp(GWItem item, GWItemInfo info) {
    throw new UnsupportedOperationException("unregisterApp");
  }

  public GWRegisteredApp updateRegisteredAppSecret(GWRegisteredApp app) {
    throw new UnsupportedOperationException("updateRegisteredAppSecret");
  }

  public GWRegisteredApp updateRegisteredApp(GWRegisteredApp app) {
    // Writes the app, then on a true result re-reads it by item id so the caller gets the stored
    // record; a false result gives null.
    return database.updateRegisteredApp(app) ? database.getRegisteredApp(app.getItemId()) : null;
  }

  public GWRegisteredApp registerApp(GWRegisteredApp app, GWItem item, GWItemInfo info) {
    throw new UnsupportedOperationException("registerApp");
  }

  public GWItem getItem(String itemId) {
    return database.getItem(itemId);
  }

  public boolean deleteItem(GWItem item, GWRequest gwreq) {
    // Only item.getId() reaches the database, and the boolean it returns is passed back.
    return database.deleteItem(item.getId());
  }

  public void unshareItem(String itemId, String username, List<String> groupIds, GWRequest gwreq) {
    // Leaves gwreq aside and takes the id-based overload above.
    unshareItem(itemId, username, groupIds);
  }

  public void shareItem(GWItem item, String username, List<String> groupIds, boolean flag1, boolean flag2, GWRequest gwreq) {
    // Forwards to the five-argument shareItem, so the request never reaches the database.
    shareItem(item, username, groupIds, flag1, flag2);
  }

  public void updateContentStatus(GWItem item, GWContentStatus contentStatus) {
    throw new UnsupportedOperationException("updateContentStatus");
  }

  /**
   * Status reads and writes go straight to the database with no checks of their own.
   */
  public GWItemStatus getItemStatus(String itemId) {
    return database.getItemStatus(itemId);
  }

  public void updateItemStatus(GWItemStatus itemStatus) {
    database.updateItemStatus(itemStatus);
  }

  public com.esri.gw.publish.CloudServiceManager getCloudServiceManager() {
    return cloudServiceManager;
  }

  /**
   * This addItem and the seven-argument one below both throw with the message addItem, so the
   * message alone does not say which one ran.
   */
  public GWItem addItem(GWItemParams newItemParams, String uname, String fname, boolean overwrite, GWItemInfo iinfo, boolean flag1, boolean flag2, boolean flag3, GWRequest greq) {
    throw new UnsupportedOperationException("addItem");
  }

  public void createItemRelationship(GWItem gwItem, GWRelationship rel, String relationshipType, String originItemId, String destinationItemId, GWRequest greq) {
    throw new UnsupportedOperationException("createItemRelationship");
  }

  /**
   * Throws before reading the URL, the account id or the flag.
   */
  public GWServer isRegisteredServerItem(String serverServiceUrl, String accountId, boolean flag) {
    throw new UnsupportedOperationException("isRegisteredServerItem");
  }

  public boolean isPortal() {
    return portal;
  }

  public Set<String> getReservedTypeKeywords(GWItemInfo iinfo) {
    throw new UnsupportedOperationException("getReservedTypeKeywords");
  }

  /**
   * Both object-store space queries throw rather than return a byte count.
   */
  public long retrieveObjectStoreAvailableSpaceInBytes() {
    throw new UnsupportedOperationException("retrieveObjectStoreAvailableSpaceInBytes");
  }

  public long retrieveObjectStoreTotalSpaceInBytes() {
    throw new UnsupportedOperationException("retrieveObjectStoreTotalSpaceInBytes");
  }

  /**
   * The multipart methods here throw before reaching any storage.
   */
  public String getItemIdIfUserItemExists(String userName, String ownerFolder, String multipartFileName) {
    throw new UnsupportedOperationException("getItemIdIfUserItemExists");
  }

  public String createMultipartItem(String itemId, String multipartFileName, String bucketName) {
    throw new UnsupportedOperationException("createMultipartItem");
  }

  public Object processCommitMultipartItem(String itemId, GWItemInfo iinfo, GWItemStatus itemStatus, String userName, String ownerFolder, String bucketName) {
    throw new UnsupportedOperationException("processCommitMultipartItem");
  }

  public GWSearchResults getGroupItems(String groupId, int nextStart, int batchSize) {
    throw new UnsupportedOperationException("getGroupItems");
  }

  public InputStream getItemDataAsStream(GWItem item) {
    throw new UnsupportedOperationException("getItemDataAsStream");
  }

  public void unprotectItem(GWItem item) {
    // Passes false to database.protectItem; no method in this class passes true.
    database.protectItem(item.getId(), false);
  }

  /**
   * Returns this, so both proxy URLs can be set in one chain, as in
   * setProxyServerBaseUrl(httpUrl).setProxyServerBaseUrlHttps(httpsUrl).
   */
  public GWContent setProxyServerBaseUrl(String proxyServerBaseUrl) {
    this.proxyServerBaseUrl = proxyServerBaseUrl;
    return this;
  }

  public GWContent setProxyServerBaseUrlHttps(String proxyServerBaseUrlHttps) {
    this.proxyServerBaseUrlHttps = proxyServerBaseUrlHttps;
    return this;
  }

  public GWMarketplaceEmailData getMarketplaceEmailData(GWItemProvision provision, GWListingResource listing) {
    throw new UnsupportedOperationException("getMarketplaceEmailData");
  }

  public com.esri.gw.data.GWItemUserEntitlements getItemProvisionEntitlementsForUser(GWItemProvision provision, String username) {
    // Looks up one user's entitlements by the provision's item id and purchaser account id plus
    // the username; a null provision throws NullPointerException.
    return database.getItemUserEntitlementsForUser(provision.getItemId(), provision.getPurchaserAccountId(), username);
  }

  /**
   * Throws at once; the expiring trial and purchase handlers at the end throw the same way.
   */
  public void handleItemProvisionExpirations() {
    throw new UnsupportedOperationException("handleItemProvisionExpirations");
  }

  public void demoteHostedServices(String accountId, String id) {
    throw new UnsupportedOperationException("demoteHostedServices");
  }

  public Object createItemStatus(GWItemStatus itemStatus) {
    // Returns what database.createItemStatus returns, typed here as Object.
    return database.createItemStatus(itemStatus);
  }

  public void addPartToMultipartItem(String itemId, String uploadId, int partNumber, InputStream partStream, int partSize, String storageRegion) {
    throw new UnsupportedOperationException("addPartToMultipartItem");
  }

  /**
   * Interest, trial and user-entitlements mails take only the customer suppress flag, while
   * purchase, date-change and deleted mails also take the provider flag, matching the two flags of
   * SendMarketplaceEmailsMessage. Each sender throws with its own name.
   */
  public Object sendProvisionInterestEmails(GWMarketplaceEmailData emailData, boolean suppressCustomerEmail) {
    throw new UnsupportedOperationException("sendProvisionInterestEmails");
  }

  public Object sendProvisionTrialEmails(GWMarketplaceEmailData emailData, boolean suppressCustomerEmail) {
    throw new UnsupportedOperationException("sendProvisionTrialEmails");
  }

  public Object sendProvisionPurchaseEmails(GWMarketplaceEmailData emailData, boolean suppressCustomerEmail, boolean suppressProviderEmail) {
    throw new UnsupportedOperationException("sendProvisionPurchaseEmails");
  }

  public Object sendProvisionPurchaseDateChangeEmails(GWMarketplaceEmailData emailData, boolean suppressCustomerEmail, boolean suppressProviderEmail) {
    throw new UnsupportedOperationException("sendProvisionPurchaseDateChangeEmails");
  }

  public Object sendProvisionTrialDateChangeEmails(GWMarketplaceEmailData emailData, boolean suppressCustomerEmail, boolean suppressProviderEmail) {
    throw new UnsupportedOperationException("sendProvisionTrialDateChangeEmails");
  }

  public Object sendProvisionDeletedEmails(GWMarketplaceEmailData emailData, boolean suppressCustomerEmail, boolean suppressProviderEmail) {
    throw new UnsupportedOperationException("sendProvisionDeletedEmails");
  }

  public Object sendProvisionUserEntitlementsEmails(GWMarketplaceEmailData emailData, boolean suppressCustomerEmail) {
    throw new UnsupportedOperationException("sendProvisionUserEntitlementsEmails");
  }

  /**
   * Throws before the target username is read, so no ownership changes.
   */
  public void reassignItem(GWItem item, String targetUsername, Object argument) {
    throw new UnsupportedOperationException("reassignItem");
  }

  /**
   * Both updateItemInfo overloads throw with the same message, updateItemInfo.
   */
  public void updateItemInfo(GWItem item, GWItemInfo iteminfo, Object argument) {
    throw new UnsupportedOperationException("updateItemInfo");
  }

  public void updateItemInfo(boolean flag, GWItem item, GWItemInfo itemInfo, Object argument) {
    throw new UnsupportedOperationException("updateItemInfo");
  }

  /**
   * Throws before start, num or the keyword list is read, so no range is checked.
   */
  public List<GWItem> getAccountItems(String accountId, int start, int num, Object argument, boolean flag, List<String> values, String reversedTypeKeyword) {
    throw new UnsupportedOperationException("getAccountItems");
  }

  public GWItem addItem(GWItemParams itemParams, String username, Object argument1, boolean flag1, GWItemInfo itemInfo, boolean flag2, Object argument2) {
    throw new UnsupportedOperationException("addItem");
  }

  /**
   * Throws whatever the int is; it and the purchase handler below take the same kinds of
   * parameters.
   */
  public void handleExpiringTrialItemProvisions(int number, Object argument) {
    throw new UnsupportedOperationException("handleExpiringTrialItemProvisions");
  }

  public void handleExpiringPurchaseItemProvisions(int number, Object argument) {
    throw new UnsupportedOperationException("handleExpiringPurchaseItemProvisions");
  }
}
