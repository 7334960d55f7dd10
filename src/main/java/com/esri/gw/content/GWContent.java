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
  public static boolean singlePass;
  public static boolean controlFlag;
  private com.esri.gw.publish.CloudServiceManager cloudServiceManager;
  public com.esri.gw.db.GWDatabase database;
  private boolean portal;
  private String proxyServerBaseUrl;
  private String proxyServerBaseUrlHttps;

  public void provisionOrgEntitlementsVerifySignature(GWRegisteredApp v0, String v1, String v2) {
  }

  public boolean validateOrgEntitlementCounts(String v0, String v1, String v2) {
    return false;
  }

  public GWListingResource getListingByItemId(String v0) {
    return null;
  }

  public void provisionPurchase(GWListingResource v0, GWUser v1, GWItemProvision v2) {
  }

  public GWRegisteredApp getRegisteredApp(String v0) {
    return database.getRegisteredApp(v0);
  }

  public GWItemProvision getItemProvision(String v0, String v1) {
    return null;
  }

  public GWItemProvision provisionOrgEntitlements(GWListingResource v0, GWItemOrgEntitlements v1, GWItemProvision v2) {
    return null;
  }

  /** Removes the item from the groups. */
  public void unshareItem(String v0, String v1, List<String> v2) {
    database.removeItemGroups(v0, v2);
  }

  public void unshareItem(GWItem v0, String v1, List<String> v2) {
    unshareItem(v0.getId(), v1, v2);
  }

  public void updateItem(GWItem v0) {
    database.updateItem(v0);
  }

  public void deleteItem(String v0, GWItem v1) {
  }

  public boolean isHostedServiceItem(String v0) {
    return false;
  }

  public GWItemInfo getItemInfo(String v0) {
    return null;
  }

  /** Shares the item with the groups. */
  public void shareItem(GWItem v0, String v1, List<String> v2, boolean v3, boolean v4) {
    database.addItemGroups(v0.getId(), v2);
  }

  public void updateItem(GWItem v0, GWItemInfo v1) {
  }

  public com.esri.gw.search.GWSearch getSearch() {
    return search;
  }

  public void setSearch(com.esri.gw.search.GWSearch search) {
    this.search = search;
  }

  public void setDatabase(GWDatabase database) {
    this.database = database;
  }

  public List<FileItem> parseUploadRequest(HttpServletRequest v0) {
    return null;
  }

  public boolean validateListingProperties(GWItem v0, GWItemInfo v1, String v2, List<String> v3) {
    return false;
  }

  public boolean deleteItemProvision(GWListingResource v0, String v1) {
    return false;
  }

  public GWItemProvision provisionPurchase(GWListingResource v0, GWUser v1, String v2, Date v3) {
    return null;
  }

  public GWItemProvision provisionTrial(GWListingResource v0, GWUser v1) {
    return null;
  }

  public GWItemProvision provisionInterest(GWListingResource v0, GWUser v1) {
    return null;
  }

  public GWListingCustomers getListingCustomers(String v0) {
    return null;
  }

  public String getItemInfoFileEtag(GWItem v0, String v1) {
    return null;
  }

  public InputStream getItemInfoFileStream(GWItem v0, String v1) {
    return null;
  }

  public Object incrementAccumulatedItemViews(String v0, int v1) {
    return null;
  }

  public GWDevice updateDevice(GWDevice v0) {
    return null;
  }

  public GWDevice registerDevice(GWDevice v0) {
    return null;
  }

  public boolean unregisterApp(GWItem v0, GWItemInfo v1) {
    return false;
  }

  public GWRegisteredApp updateRegisteredAppSecret(GWRegisteredApp v0) {
    return null;
  }

  public GWRegisteredApp updateRegisteredApp(GWRegisteredApp v0) {
    return database.updateRegisteredApp(v0) ? database.getRegisteredApp(v0.getItemId()) : null;
  }

  public GWRegisteredApp registerApp(GWRegisteredApp v0, GWItem v1, GWItemInfo v2) {
    return null;
  }

  public GWItem getItem(String v0) {
    return database.getItem(v0);
  }

  public boolean deleteItem(GWItem v0, GWRequest v1) {
    return database.deleteItem(v0.getId());
  }

  public void unshareItem(String v0, String v1, List<String> v2, GWRequest v3) {
    unshareItem(v0, v1, v2);
  }

  public void shareItem(GWItem v0, String v1, List<String> v2, boolean v3, boolean v4, GWRequest v5) {
    shareItem(v0, v1, v2, v3, v4);
  }

  public void updateContentStatus(GWItem v0, GWContentStatus v1) {
  }

  public GWItemStatus getItemStatus(String v0) {
    return database.getItemStatus(v0);
  }

  public void updateItemStatus(GWItemStatus v0) {
    database.updateItemStatus(v0);
  }

  public com.esri.gw.publish.CloudServiceManager getCloudServiceManager() {
    return cloudServiceManager;
  }

  public GWItem addItem(GWItemParams v0, String v1, String v2, boolean v3, GWItemInfo v4, boolean v5, boolean v6, boolean v7, GWRequest v8) {
    return null;
  }

  public void createItemRelationship(GWItem v0, GWRelationship v1, String v2, String v3, String v4, GWRequest v5) {
  }

  public GWServer isRegisteredServerItem(String v0, String v1, boolean v2) {
    return null;
  }

  public boolean isPortal() {
    return portal;
  }

  public Set<String> getReservedTypeKeywords(GWItemInfo v0) {
    return null;
  }

  public long retrieveObjectStoreAvailableSpaceInBytes() {
    return 0L;
  }

  public long retrieveObjectStoreTotalSpaceInBytes() {
    return 0L;
  }

  public String getItemIdIfUserItemExists(String v0, String v1, String v2) {
    return null;
  }

  public String createMultipartItem(String v0, String v1, String v2) {
    return null;
  }

  public Object processCommitMultipartItem(String v0, GWItemInfo v1, GWItemStatus v2, String v3, String v4, String v5) {
    return null;
  }

  public GWSearchResults getGroupItems(String v0, int v1, int v2) {
    return null;
  }

  public InputStream getItemDataAsStream(GWItem v0) {
    return null;
  }

  public void unprotectItem(GWItem v0) {
  }

  public GWContent setProxyServerBaseUrl(String proxyServerBaseUrl) {
    this.proxyServerBaseUrl = proxyServerBaseUrl;
    return this;
  }

  public GWContent setProxyServerBaseUrlHttps(String proxyServerBaseUrlHttps) {
    this.proxyServerBaseUrlHttps = proxyServerBaseUrlHttps;
    return this;
  }

  public GWMarketplaceEmailData getMarketplaceEmailData(GWItemProvision v0, GWListingResource v1) {
    return null;
  }

  public com.esri.gw.data.GWItemUserEntitlements getItemProvisionEntitlementsForUser(GWItemProvision v0, String v1) {
    return null;
  }

  public void handleItemProvisionExpirations() {
  }

  public void demoteHostedServices(String v0, String v1) {
  }

  public Object createItemStatus(GWItemStatus v0) {
    return database.createItemStatus(v0);
  }

  public void addPartToMultipartItem(String v0, String v1, int v2, InputStream v3, int v4, String v5) {
  }

  public Object sendProvisionInterestEmails(GWMarketplaceEmailData v0, boolean v1) {
    return null;
  }

  public Object sendProvisionTrialEmails(GWMarketplaceEmailData v0, boolean v1) {
    return null;
  }

  public Object sendProvisionPurchaseEmails(GWMarketplaceEmailData v0, boolean v1, boolean v2) {
    return null;
  }

  public Object sendProvisionPurchaseDateChangeEmails(GWMarketplaceEmailData v0, boolean v1, boolean v2) {
    return null;
  }

  public Object sendProvisionTrialDateChangeEmails(GWMarketplaceEmailData v0, boolean v1, boolean v2) {
    return null;
  }

  public Object sendProvisionDeletedEmails(GWMarketplaceEmailData v0, boolean v1, boolean v2) {
    return null;
  }

  public Object sendProvisionUserEntitlementsEmails(GWMarketplaceEmailData v0, boolean v1) {
    return null;
  }

  public void reassignItem(GWItem v0, String v1, Object v2) {
  }

  public void updateItemInfo(GWItem v0, GWItemInfo v1, Object v2) {
  }

  public void updateItemInfo(boolean v0, GWItem v1, GWItemInfo v2, Object v3) {
  }

  public List<GWItem> getAccountItems(String v0, int v1, int v2, Object v3, boolean v4, List<String> v5, String v6) {
    return null;
  }

  public GWItem addItem(GWItemParams v0, String v1, Object v2, boolean v3, GWItemInfo v4, boolean v5, Object v6) {
    return null;
  }

  public void handleExpiringTrialItemProvisions(int v0, Object v1) {
  }

  public void handleExpiringPurchaseItemProvisions(int v0, Object v1) {
  }
}
