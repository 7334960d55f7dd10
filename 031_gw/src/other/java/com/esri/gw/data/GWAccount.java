package com.esri.gw.data;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents an account
 */
public class GWAccount implements Serializable{
   private static final long serialVersionUID = 1L;

   public static final int DEFAULT_MAX_TOKEN_EXPIRATION_MINUTES = 20160;

   private static final int LIST_APPS = 0x1;
   private static final int LIST_DATA = 0x2;
   private static final int LIST_PRE_PROVISIONED = 0x4;
   
   String id;
   String name;
   String description;
   long storageQuota;
   long storageUsage; 
   String featuredGroupsIds;
   String urlHostname;
   String urlKey;
   String thumbnail;
   boolean canSearchPublic = true;
   boolean canSharePublic = true;
   Date created;
   Date modified;
   long databaseQuota;
   long databaseUsage;
   String portalThumbnail;
   String portalName;
   GWAccountAccess access = GWAccountAccess.Private;
   boolean allSSL = false;
   boolean commentsEnabled = true;
   String subscriptionId;
   String culture;
   String region;
   
   double availableCredits;
   GWAccountSubscriptionState subscriptionState = GWAccountSubscriptionState.ACTIVE;
   int maxUsers = -1;
   Date expDate;
   String subscriptionNotes;
   String subscriptionType;
   int maxTokenExpirationMinutes = DEFAULT_MAX_TOKEN_EXPIRATION_MINUTES;

   boolean useStandardizedQuery= true;  
   boolean canSignInArcGIS = true;
   boolean canSignInIDP = true;
   
   int listTypes = -1;
      
   /**
    * @return the id
    */
   public String getId() {
      return id;
   }
   
   /**
    * @param id the id to set
    * @return this
    */
   public GWAccount setId(String id) {
      this.id = id;
      return this;
   }
   
   /**
    * @return the name
    */
   public String getName() {
      return name;
   }
   
   /**
    * @param name the name to set
    * @return this
    */
   public GWAccount setName(String name) {
      this.name = name;
      return this;
   }
   
   /**
    * @return the description
    */
   public String getDescription() {
      return description;
   }
   
   /**
    * @param description the description to set
    * @return this
    */
   public GWAccount setDescription(String description) {
      this.description = description;
      return this;
   }
   
   /**
    * @return the created date
    */
   public Date getCreated() {
      return created;
   }

   /**
    * @param created created date to set
    * @return this
    */
   public GWAccount setCreated(Date created) {
      this.created = created;
      return this;
   }

   /**
    * @return the modified date
    */
   public Date getModified() {
      return modified;
   }

   /**
    * @param modified modified date time to set
    * @return this
    */
   public GWAccount setModified(Date modified) {
      this.modified = modified;
      return this;
   }

   /**
    * @return the storage quota
    */
   public long getStorageQuota() {
      return storageQuota;
   }

   /**
    * @param storageQuota maximum storage
    * @return this
    */
   public GWAccount setStorageQuota(long storageQuota) {
      this.storageQuota = storageQuota;
      return this;
   }

   /**
    * @return the storage usage
    */
   public long getStorageUsage() {
      return storageUsage;
   }

   /**
    * @param storageUsage storage used
    * @return this
    */
   public GWAccount setStorageUsage(long storageUsage) {
      this.storageUsage = storageUsage;
      return this;
   }

   /**
    * @return the featured groups ids
    */
   public String getFeaturedGroupsIds() {
      return featuredGroupsIds;
   }

   /**
    * @param featuredGroupIds featured groups ids
    * @return this
    */
   public GWAccount setFeaturedGroupsIds(String featuredGroupIds) {
      this.featuredGroupsIds = featuredGroupIds;
      return this;
   }
   
   /**
    * @return true if can search public
    */
   public boolean isCanSearchPublic() {
      return canSearchPublic;
   }

   /**
    * @param canSearchPublic true if can search public
    * @return this
    */
   public GWAccount setCanSearchPublic(boolean canSearchPublic) {
      this.canSearchPublic = canSearchPublic;
      return this;
   }
   
   /**
    * @return true if can share public
    */
   public boolean isCanSharePublic() {
      return canSharePublic;
   }
   
   /**
    * @param canSharePublic true if can share public
    * @return this
    */
   public GWAccount setCanSharePublic(boolean canSharePublic) {
      this.canSharePublic = canSharePublic;
      return this;
   }

   /**
    * @return the thumbnail
    */
   public String getThumbnail() {
      return thumbnail;
   }
   
   /**
    * @param thumbnail the thumbnail to set
    * @return this
    */
   public GWAccount setThumbnail(String thumbnail) {
      this.thumbnail = thumbnail;
      return this;
   }
   
   /**
    * @return the url hostname
    */
   public String getUrlHostname(){
      return urlHostname;
   }
   
   /**
    * @param urlHostname the url hostname to set
    * @return this
    */
   public GWAccount setUrlHostname(String urlHostname){
      this.urlHostname = urlHostname;
      return this;
   }
   
   /**
    * @return the urlkey
    */
   public String getUrlKey() {
      return urlKey;
   }
   
   /**
    * @param urlKey the urlkey to set
    * @return this
    */
   public GWAccount setUrlKey(String urlKey) {
      this.urlKey = urlKey;
      return this;
   }
   
   /**
    * @return the database quota
    */
   public long getDatabaseQuota() {
      return databaseQuota;
   }

   /**
    * @param databaseQuota the database quota to set
    * @return this
    */
   public GWAccount setDatabaseQuota(long databaseQuota) {
      this.databaseQuota = databaseQuota;
      return this;
   }

   /**
    * @return the database usage
    */
   public long getDatabaseUsage() {
      return databaseUsage;
   }

   /**
    * @param databaseUsage the database usage to set
    * @return this
    */
   public GWAccount setDatabaseUsage(long databaseUsage) {
      this.databaseUsage = databaseUsage;
      return this;
   }

   
   /**
    * @return the portal thumbnail
    */
   public String getPortalThumbnail() {
      return portalThumbnail;
   }

   /**
    * @param portalThumbnail the portal thumbnail to set
    * @return this
    */
   public GWAccount setPortalThumbnail(String portalThumbnail) {
      this.portalThumbnail = portalThumbnail;
      return this;
   }

   /**
    * @return the portal name
    */
   public String getPortalName() {
      return portalName;
   }
   
   /**
    * @param portalName The portal name
    * @return this
    */
   public GWAccount setPortalName(String portalName) {
         this.portalName = portalName;
         return this;
   }
   
   /**
    * @return the access type
    */
   public GWAccountAccess getAccess() {
      return access;
   }

   /**
    * @param access the access type to set
    * @return this
    */
   public GWAccount setAccess(GWAccountAccess access) {
      this.access = access;
      return this;
   }

   /**
    * @return the subscription id
    */
   public String getSubscriptionId(){
      return subscriptionId;
   }
   
   /**
    * Set the subscription id
    * @param subscriptionId the subscription id to set
    * @return this
    */
   public GWAccount setSubscriptionId(String subscriptionId){
      this.subscriptionId = subscriptionId;
      return this;
   }
   
   /**
    * @return true if everything is secure
    */
   public boolean isAllSSL(){
      return allSSL;
   }

   /**
    * @param allSSL Set true if everything is secure
    * @return this
    */
   public GWAccount setAllSSL(boolean allSSL) {
      this.allSSL = allSSL;
      return this;
   }

   /**
    * @return true if comments are enabled
    */
   public boolean isCommentsEnabled() {
      return commentsEnabled;
   }

   /**
    * @param commentsEnabled true if comments are enabled
    * @return this
    */
   public GWAccount setCommentsEnabled(boolean commentsEnabled) {
      this.commentsEnabled = commentsEnabled;
      return this;
   }
   
   /**
    * @return the culture
    */
   public String getCulture(){
      return culture;
   }
   
   /**
    * @param culture the culture to set
    * @return this
    */
   public GWAccount setCulture(String culture){
      this.culture = culture;
      return this;
   }
   
   /**
    * @return the region
    */
   public String getRegion() {
      return region;
   }
   
   /**
    * @param region the region to set
    * @return this
    */
   public GWAccount setRegion(String region) {
      this.region = region;
      return this;
   }

   /**
    * @return the availableCredits
    */
   public double getAvailableCredits() {
      return availableCredits;
   }

   /**
    * @param availableCredits the availableCredits to set
    * @return this
    */
   public GWAccount setAvailableCredits(double availableCredits) {
      this.availableCredits = availableCredits;
      return this;
   }

   /**
    * @return the subscriptionState
    */
   public GWAccountSubscriptionState getSubscriptionState() {
      return subscriptionState;
   }

   /**
    * @param subscriptionState the subscriptionState to set
    * @return this
    */
   public GWAccount setSubscriptionState(GWAccountSubscriptionState subscriptionState) {
      this.subscriptionState = subscriptionState;
      return this;
   }

   /**
    * @return the max users
    */
   public int getMaxUsers() {
      return maxUsers;
   }

   /**
    * @param maxUsers the maximum of users
    * @return this
    */
   public GWAccount setMaxUsers(int maxUsers) {
      this.maxUsers = maxUsers;
      return this;
   }

   /**
    * @return the expDate
    */
   public Date getExpDate() {
      return expDate;
   }

   /**
    * @param expDate the expDate to set
    * @return this
    */
   public GWAccount setExpDate(Date expDate) {
      this.expDate = expDate;
      return this;
   }

   /**
    * @return the subscriptionNotes
    */
   public String getSubscriptionNotes() {
      return subscriptionNotes;
   }

   /**
    * @param subscriptionNotes the subscriptionNotes to set
    * @return this
    */
   public GWAccount setSubscriptionNotes(String subscriptionNotes) {
      this.subscriptionNotes = subscriptionNotes;
      return this;
   }
   
   /**
    * @return the subscriptionType
    */
   public String getSubscriptionType() {
      return subscriptionType;
   }

   /**
    * @param subscriptionType the subscription type to set
    * @return this
    */
   public GWAccount setSubscriptionType(String subscriptionType) {
      this.subscriptionType = subscriptionType;
      return this;
   }
   
   /**
    * Convenience method to check if the account is disabled
    * based on the subscription state
    * 
    * @return true if the account is disabled
    */
   public boolean isDisabled(){
      return (this.subscriptionState == null) ? false : this.subscriptionState.isDisabled();
   }
   
   public int getMaxTokenExpirationMinutes() {
      return maxTokenExpirationMinutes;
   }

   public GWAccount setMaxTokenExpirationMinutes(int maxTokenExpirationMinutes) {
      this.maxTokenExpirationMinutes = maxTokenExpirationMinutes;
      return this;
   }

   /**
    * @return the account as a private json object
    */
   public JSONObject toJSON(){
      JSONObject json = new JSONObject();
      
      json.put(STRINGS[14], getId());
      json.put(STRINGS[6], getName());
      json.put(STRINGS[10], getAccess().toString());
      json.put(STRINGS[12], getDescription());
      json.put(STRINGS[13], getFeaturedGroupsIds());

      String gids = getFeaturedGroupsIds();
      if (GWUtil.isEmpty(gids)){
         json.put(STRINGS[2], "");
      } else if (gids.equalsIgnoreCase(STRINGS[4])) {
         json.put(STRINGS[2], "");
      } else if (gids.matches(STRINGS[11])){
         json.put(STRINGS[2], STRINGS[0]+gids);
      } else {
         json.put(STRINGS[2], gids);
      }
      
      json.put(STRINGS[29], getStorageQuota());
      json.put(STRINGS[21], getStorageUsage());
      json.put(STRINGS[24], getDatabaseQuota());
      json.put(STRINGS[37], getDatabaseUsage());
      json.put(STRINGS[32], isCanSharePublic());
      json.put(STRINGS[28], isCanSearchPublic());
      
      json.put(STRINGS[8], getThumbnail());
      json.put(STRINGS[9], getUrlKey()); 
      json.put(STRINGS[36], getUrlHostname()); 
      json.put(STRINGS[1], isAllSSL()); 
      
      json.put(STRINGS[5], getCulture());
      json.put(STRINGS[7], getRegion());
      
      json.put(STRINGS[27], GWUtil.datemillis(getCreated()));
      json.put(STRINGS[31], GWUtil.datemillis(getModified()));

      json.put(STRINGS[19], getAvailableCredits());
      json.put(STRINGS[3], isCommentsEnabled());
      json.put(STRINGS[25], getMaxTokenExpirationMinutes());
      json.put(STRINGS[26], isUseStandardizedQuery());

      json.put(STRINGS[34], isCanSignInArcGIS());
      json.put(STRINGS[22], isCanSignInIDP());
      json.put(STRINGS[23], canListApps());
      json.put(STRINGS[33], canListData());
      json.put(STRINGS[35], canListPreProvisionedItems());
      
      if (getSubscriptionId() != null) {
         json.put(STRINGS[30], toSubscriptionInfoJson());
      }
      
      return json;
   }
   
   /**
    * @return the subscription information
    */
   public JSONObject toSubscriptionInfoJson(){
      String subid = getSubscriptionId();
      
      if (subid == null){
         return null;
      }
      
      JSONObject json = new JSONObject();
      json.put(STRINGS[14], subid);
      json.put(STRINGS[17], getSubscriptionType());
      json.put(STRINGS[20], getSubscriptionState().toString());
      json.put(STRINGS[18], getSubscriptionNotes());
      json.put(STRINGS[16], GWUtil.datemillis(getExpDate()));
      json.put(STRINGS[15], getMaxUsers());
      json.put(STRINGS[19], getAvailableCredits());
      
      return json;
   }
   
   /**
    * @return the account as a public json object
    */
   public JSONObject toPublicJSON(){
      if (this.access != GWAccountAccess.Public){
         return null;
      }
      
      JSONObject json = new JSONObject();
      
      json.put(STRINGS[14], getId());
      json.put(STRINGS[6], getName());
      json.put(STRINGS[10], getAccess().toString());
      json.put(STRINGS[12], getDescription());
      json.put(STRINGS[13], getFeaturedGroupsIds());

      String gids = getFeaturedGroupsIds();
      if (GWUtil.isEmpty(gids)){
         json.put(STRINGS[2], "");
      } else if (gids.equalsIgnoreCase(STRINGS[4])) {
         json.put(STRINGS[2], "");
      } else if (gids.matches(STRINGS[11])){
         json.put(STRINGS[2], STRINGS[0]+gids);
      } else {
         json.put(STRINGS[2], gids);
      }
     
      json.put(STRINGS[8], getThumbnail());
      json.put(STRINGS[1], isAllSSL()); 
      json.put(STRINGS[9], getUrlKey()); 
      json.put(STRINGS[5], getCulture());
      json.put(STRINGS[7], getRegion());
      json.put(STRINGS[3], isCommentsEnabled());
      
      return json;
   }
   
   /**
    * @return the account fields as a mini json
    */
   public JSONObject toListingJson() {
      JSONObject json = new JSONObject();
      json.put(STRINGS[14], id);
      json.put(STRINGS[6], name);
      json.put(STRINGS[12], description);
      json.put(STRINGS[8], thumbnail);
      return json;
   }
   
   @Override
   public String toString(){
      StringBuilder sb = new StringBuilder();
      sb.append(id)
        .append("")
        .append(name)
        .append("")
        .append(description)
        .append("")
        .append(created)
        .append("");
      return sb.toString();
   }

   
   /**
    * @return true or false
    */
   public boolean isUseStandardizedQuery() {
      return useStandardizedQuery;
   }

   /**
    * @param useStandardizedQuery true or false
    * @return this
    */
   public GWAccount setUseStandardizedQuery(boolean useStandardizedQuery) {
      this.useStandardizedQuery = useStandardizedQuery;
      return this;
   }
   
   public boolean isCanSignInArcGIS() {
      return canSignInArcGIS;
   }

   public GWAccount setCanSignInArcGIS(boolean canSignInArcGIS) {
      this.canSignInArcGIS = canSignInArcGIS;
      return this;
   }

   public boolean isCanSignInIDP() {
      return canSignInIDP;
   }

   public GWAccount setCanSignInIDP(boolean canSignInIDP) {
      this.canSignInIDP = canSignInIDP;
      return this;
   }

   public int getListTypes() {
      return listTypes;
   }

   public GWAccount setListTypes(int listTypes) {
      this.listTypes = listTypes;
      return this;
   }
   
   public boolean canListApps() {
      return hasListFlag(LIST_APPS);
   }

   public void setCanListApps(boolean canListApps) {
      setListFlag(canListApps, LIST_APPS);
   }

   public boolean canListData() {
      return hasListFlag(LIST_DATA);
   }

   public void setCanListData(boolean canListData) {
      setListFlag(canListData, LIST_DATA);
   }

   public boolean canListPreProvisionedItems() {
      return hasListFlag(LIST_PRE_PROVISIONED);
   }

   public void setCanListPreProvisionedItems(boolean canListPreProvisionedItems) {
      setListFlag(canListPreProvisionedItems, LIST_PRE_PROVISIONED);
   }

   private boolean hasListFlag(int flag) {
      return (listTypes >= 0) && ((listTypes & flag) == flag);
   }

   private void setListFlag(boolean set, int flag) {
      initListTypes();
      if (set) {
         listTypes |= flag;
      } else {
         listTypes &= ~flag;
      }
   }
   
   private void initListTypes() {
      if (listTypes == -1) {
         listTypes = 0;
      }
   }
   
   private static final String[] STRINGS;
   
   static {
      String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "" };
      String[] strings = new String[38];
      for (int index = 0; index < strings.length; index++) {
         // each character is XOR-ed with a repeating five-value key
         char[] chars = encoded[index].toCharArray();
         int position = 0;
         do {
            int key;
            switch (position % 5) {
               case 0:
                  key = 112;
                  break;
               case 1:
                  key = 107;
                  break;
               case 2:
                  key = 123;
                  break;
               case 3:
                  key = 90;
                  break;
               default:
                  key = 24;
                  break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
         } while (position < chars.length);
         strings[index] = new String(chars).intern();
      }
      STRINGS = strings;
   }

}
