package com.esri.gw.data;

import com.esri.gw.GWApiVersion;
import com.esri.gw.content.ContentUtil;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class GWItemResponse {

   private GWItem item;
   private GWItemInfo itemInfo;
   private GWEnrichedItemInfo enrichedInfo;
   private GWApiVersion version = GWApiVersion.V1;
   private boolean admin = false;
   private boolean commentsEnabled = false;
   private boolean commentsEnabledSet = false;
   private boolean publicAccount = false;
   private String itemControl;
   private String privateUrl;
   private boolean groupCategoriesEnabled = false;
   private String userAccountId;
   private boolean searchResponse = false;
   private String reqUrlAccountId;
   private String reqUrlKey;
   private String subscriptionType;
   private List<String> subscriptionOptions;
   private boolean reqUserOrgCollab = false;

   // HFS Tier
   boolean hfsTierEnabled = false;

   private static final String[] ENCODED_STRINGS;
   private static final String[] DECODED_STRINGS;

   // Builds the table of encoded strings from the packed data segments
   static {
      String[] strings = new String[94];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char partLength = '\u0007';
      int pos = -1;
      int key = 81;
      boolean secondPart = false;
      while (true) {
         pos++;
         char[] chars = data.substring(Math.min(pos, data.length()), Math.min(pos + partLength, data.length())).toCharArray();
         int j = 0;
         while (j < chars.length) {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 6;
                  break;
               case 1:
                  mask = 65;
                  break;
               case 2:
                  mask = 63;
                  break;
               case 3:
                  mask = 76;
                  break;
               case 4:
                  mask = 127;
                  break;
               case 5:
                  mask = 40;
                  break;
               default:
                  mask = 50;
                  break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
         }
         strings[count++] = new String(chars).intern();
         if ((pos += partLength) < dataLength) {
            partLength = data.charAt(pos);
         } else if (!secondPart) {
            data = "";
            dataLength = "".length();
            partLength = '\u0004';
            pos = -1;
            key = 95;
            secondPart = true;
         } else {
            break;
         }
      }
      ENCODED_STRINGS = strings;
      DECODED_STRINGS = new String[94];
   }

   private GWItemResponse() {
   }

   public static GWItemResponse newItemResponse(GWItem item, GWItemInfo iinfo,
                                                GWApiVersion version, boolean admin,
                                                Boolean commentsEnabledObj) {
      return newItemResponse(item, iinfo, version, admin,
              commentsEnabledObj, false, null,
              null, false, null, false, false);
   }

   public static GWItemResponse newItemResponse(GWItem item, GWItemInfo iinfo,
                                                GWApiVersion version, boolean admin,
                                                Boolean commentsEnabledObj,
                                                boolean isPublicAccount,
                                                String itemControl,
                                                String privateUrl,
                                                boolean groupCategoriesEnabled,
                                                GWUser requser,
                                                boolean ishfsTierEnabled,
                                                boolean isReqUserOrgCollab) {

      GWItemResponse resp = new GWItemResponse();

      resp.item = item;
      resp.itemInfo = iinfo;
      resp.version = version;
      resp.admin = admin;
      resp.commentsEnabledSet = !(commentsEnabledObj == null);
      resp.commentsEnabled = (resp.commentsEnabledSet && commentsEnabledObj);
      resp.publicAccount = isPublicAccount;
      resp.itemControl = itemControl;
      resp.privateUrl = privateUrl;
      resp.groupCategoriesEnabled = groupCategoriesEnabled;
      if (null != requser && !GWUtil.isEmpty(requser.getAccountId())) {
         resp.setUserAccountId(requser.getAccountId());
      }
      resp.hfsTierEnabled = ishfsTierEnabled;
      resp.reqUserOrgCollab = isReqUserOrgCollab;
      return resp;
   }

   public static GWItemResponse newItemResponse(GWItemResponseData itemResData) {
      GWItemResponse instance = new GWItemResponse();
      instance.item = itemResData.getItem();
      instance.itemInfo = itemResData.getIinfo();
      instance.version = itemResData.getVersion();
      instance.admin = itemResData.isAdmin();
      instance.commentsEnabledSet = itemResData.isCommentsEnabledSet();
      instance.commentsEnabled = itemResData.isCommentsEnabled();
      instance.publicAccount = itemResData.isPublicAccount();
      instance.itemControl = itemResData.getItemControl();
      instance.privateUrl = itemResData.getPrivateUrl();
      instance.groupCategoriesEnabled = itemResData.isGroupCategoriesEnabled();
      instance.userAccountId = itemResData.getReqUserAccountId();
      instance.reqUrlAccountId = itemResData.getReqUrlAccountId();
      instance.searchResponse = itemResData.isSearchResponse();
      instance.reqUrlKey = itemResData.getReqUrlKey();
      instance.enrichedInfo = itemResData.getEnrichedInfo();
      instance.subscriptionType = itemResData.getSubscriptionType();
      instance.subscriptionOptions = itemResData.getSubscriptionOptions();
      instance.hfsTierEnabled = itemResData.ishfsTierEnabled();
      instance.reqUserOrgCollab = itemResData.isReqUserOrgCollab();
      return instance;
   }

   public JSONObject toJson() {
      int guardFlag = GWItem.getGuardFlag();
      GWItemInfo iinfo = itemInfo != null ? itemInfo : new GWItemInfo();
      itemInfo = iinfo;
      GWListing listing = iinfo.getListing();

      boolean v0 = (version == GWApiVersion.V0);

      GWItemType itemType = item.getItemType();
      GWItemAccess access = item.getAccess();
      Set<String> typeKeywords = iinfo.getTypeKeywords();

      JSONObject propertiesJson = null;
      String properties = iinfo.getProperties();
      if (properties != null) {
         try {
            propertiesJson = new JSONObject(properties);
         } catch (Exception e) {
            // ignore
         }
      }

      JSONObject advSettingsJson = null;
      String advSettings = iinfo.getAdvancedSettings();
      if (advSettings != null) {
         try {
            advSettingsJson = new JSONObject(advSettings);
         } catch (Exception e) {
            // ignore
         }
      }

      JSONObject obj = new JSONObject();
      obj.put(decode(-17846, -8751), JSONUtil.jsonNullIfNull(item.getId()));

      String itemUrl = GWUtil.swizzleAgolUrlToHttps(this.item.getItem());
      if (v0) {
         obj.put(decode(-17848, 18362),  JSONUtil.jsonNullIfNull(itemUrl));
         obj.put(decode(-17881, -30711), JSONUtil.jsonNullIfNull(JSONUtil.jsonToStringOrNull(itemType)));
      }

      obj.put(decode(-17831, -21804), JSONUtil.jsonNullIfNull(this.item.getOwner()));
      boolean itemOwner = !GWUtil.isEmpty(getUserAccountId())
                          && getUserAccountId().equals(this.item.getAccountId());
      if ((access == GWItemAccess.Public && publicAccount) || itemOwner || reqUserOrgCollab) {
         obj.put(decode(-17795, 13930), JSONUtil.jsonNullIfNull(this.item.getAccountId()));
      }
      obj.put(v0 ? decode(-17884, 23542) : decode(-17840, -18130), GWUtil.datemillis(this.item.getCreated()));
      if (itemOwner) {
         obj.putOpt(decode(-17868, -9860),   this.item.getOrigin());
         obj.put(decode(-17823, 30784), true);
      }

      obj.put(decode(-17888, -31019),     GWUtil.datemillis(this.item.getModified()));
      obj.put(decode(-17805, -20713),     JSONUtil.jsonNullIfNull(iinfo.getGuid()));
      obj.put(decode(-17811, -11759), JSONUtil.jsonNullIfNull((v0 || itemType != GWItemType.file) ? iinfo.getName() : itemUrl));
      obj.put(decode(-17853, 31972),      JSONUtil.jsonNullIfNull(iinfo.getTitle()));
      obj.put(decode(-17869, 32477),      JSONUtil.jsonNullIfNull(iinfo.getType()));
      obj.put(decode(-17801, 23558),      JSONUtil.toStringJsonArray(iinfo.getTypeKeywords()));
      obj.put(decode(-17829, -15115),     JSONUtil.jsonNullIfNull(iinfo.getDescription()));
      obj.put(decode(-17870, -13865),     JSONUtil.toStringJsonArray(iinfo.getTags()));
      obj.put(decode(-17810, -4418),      JSONUtil.jsonNullIfNull(iinfo.getSnippet()));
      obj.put(decode(-17839, -4406),      JSONUtil.jsonNullIfNull(iinfo.getThumbnail()));
      obj.put(decode(-17864, -5195),      JSONUtil.jsonNullIfNull(iinfo.getDocUrl()));
      obj.put(decode(-17832, 15696),      JSONUtil.extentJsonArray(iinfo.getExtent()));
      obj.put(decode(-17855, 23860),      JSONUtil.toStringJsonArray(this.item.getCategories()));
      if (v0) {
         obj.put(decode(-17854, -15938), GWUtil.datemillis(iinfo.getLastModified()));
      }
      obj.put(decode(-17859, 20225), JSONUtil.jsonNullIfNull(iinfo.getSpatialReference()));
      obj.put(decode(-17856, 31017), JSONUtil.jsonNullIfNull(iinfo.getAccessInformation()));
      try {
         obj.put(decode(-17886, 17725), JSONUtil.toJsonObject(this.item.getClassification()));
      } catch (JSONException e) {
         PortalLogger.debug(() -> this.item.getId() + decode(-17818, 23171));
      }
      obj.put(decode(-17821, 26158),  JSONUtil.jsonNullIfNull(iinfo.getLicenseInfo()));
      obj.put(decode(-17809, 11083),  JSONUtil.jsonNullIfNull(iinfo.getCulture()));
      obj.put(decode(-17796, 14151),  JSONUtil.jsonNullIfNull(propertiesJson));
      obj.put(decode(-17802, 21698),  JSONUtil.jsonNullIfNull(advSettingsJson));
      
      String urlToWrite = GWUtil.swizzleAgolUrlToHttps(iinfo.getUrl());
      if (hfsTierEnabled) {
            urlToWrite = ContentUtil.convertHFSUrlToHFSTierUrl(urlToWrite);
         }
      obj.put(decode(-17845, 27673),          JSONUtil.jsonNullIfNull(urlToWrite));
      if (typeKeywords.contains(decode(-17814, 24015))) {
         obj.put(decode(-17825, -30705),  JSONUtil.jsonNullIfNull(itemUrl));
      }
      obj.put(decode(-17813, 30626), JSONUtil.jsonNullIfNull(iinfo.getServiceProxyFilter()));
      if (typeKeywords.contains(decode(-17883, -4822))) {
         List<GWAppProxyInfo> appProxies = iinfo.getAppProxies();
         if (!GWUtil.isEmptyCollection(appProxies)) {
            obj.put(decode(-17798, -25775), GWAppProxyInfo.toJsonArray(appProxies));
         }
      }
      obj.put(decode(-17793, 3925),       JSONUtil.jsonNullIfNull(access == null ? null : access.toString(version)));
      obj.put(decode(-17833, 17076),      item.getTotalSize());
      obj.put(decode(-17794, -1383),      item.getSubInfo());
      obj.put(decode(-17858, -20939),     JSONUtil.toStringJsonArray(iinfo.getAppCategories()));
      obj.put(decode(-17799, 13519),      JSONUtil.toStringJsonArray(iinfo.getIndustries()));
      obj.put(decode(-17815, -10418),     JSONUtil.toStringJsonArray(iinfo.getLanguages()));
      obj.put(decode(-17838, -23501),     JSONUtil.jsonNullIfNull(iinfo.getLargeThumbnail()));
      obj.put(decode(-17874, 15443),      JSONUtil.jsonNullIfNull(iinfo.getBanner()));
      obj.put(decode(-17826, 7455),       JSONUtil.toStringJsonArray(iinfo.getScreenshots()));
      obj.put(decode(-17806, -10689),     item.isListed());
      if (listing != null) {
         obj.put(decode(-17862, 6429),  listing.toJson());
         obj.put(decode(-17834, 30682), GWUtil.datemillis(item.getListingPublishedDate()));
         obj.put(decode(-17865, -25984), item.isListingApproved());
      }
      if (admin || GWGroupCapability.UPDATE_ITEM_CONTROL.getShortCode().equals(itemControl)) {
         Object ownerFolder = GWUtil.isRootFolder(this.item.getOwnerFolder()) ? JSONObject.NULL : this.item.getOwnerFolder();
         if (searchResponse
             && decode(-17860, -10158).equals(this.item.getOwnerFolder())) {
            ownerFolder = JSONObject.NULL;
         }
         obj.put(decode(-17797, 16852), ownerFolder);
      }
      if (admin) {
         obj.put(decode(-17877, -28774), this.item.isProtected());

         GWServiceProxyParams serviceProxyInfo = iinfo.getServiceProxyParams();
         if (serviceProxyInfo != null) {
            obj.put(decode(-17875, 23319), serviceProxyInfo.toJson());
         }
         
         if (this.item.isOnlyDataLicensed()) {
        	 obj.put(decode(-17807, -23229), this.item.isOnlyDataLicensed());
         }
         
         if (this.item.isImplicitlyListed()) {
        	 obj.put(decode(-17827, -11243), this.item.isImplicitlyListed());
        	 obj.put(decode(-17887, -22589), this.item.getParentListingId());
        	 obj.put(decode(-17800, -13091), this.item.getParentEntitlement());
         }
      }
      if (commentsEnabledSet) {
         obj.put(decode(-17843, 32600), commentsEnabled);
      }
      obj.put(decode(-17849, -20075), this.item.getNumComments());
      obj.put(decode(-17885, 26949),  this.item.getNumRatings());
      obj.put(decode(-17822, -3931),   this.item.getAvgRating());
      obj.put(decode(-17819, -25246),    this.item.getNumViews());
      if (itemControl != null) {
         obj.put(decode(-17873, -11537), itemControl);
      }

      obj.putOpt(decode(-17847, 4027), privateUrl);
      if (this.groupCategoriesEnabled) {
         obj.putOpt(decode(-17812, 19971), new JSONArray(this.item.getGroupCategories()));
      }
      if (this.item.getContentStatus() == GWContentStatus.DEPRECATED) {
         obj.put(decode(-17808, 21263), this.item.getContentStatus().getAltName());
         if (guardFlag != 0) {
            Node.setGuardMarker("");
         }
      } else if (this.item.getContentStatus() == GWContentStatus.ACCOUNT_AUTHORITATIVE) {
         if (itemOwner) {
            obj.put(decode(-17879, -10740), this.item.getContentStatus().getAltName());
         }
      } else if (this.item.getContentStatus() == GWContentStatus.PUBLIC_AUTHORITATIVE) {
         obj.put(decode(-17879, -10740), this.item.getContentStatus().getAltName());
         obj.put(decode(-17866, -7319), this.item.getAccountId());
      }
      obj.put(decode(-17850, 22353), this.item.getScoreCompleteness());
      String groupDesignations = this.item.getGroupDesignations();
      if (groupDesignations == null || "".equals(groupDesignations)) {
         groupDesignations = null;
      }
      obj.put(decode(-17820, -21268), JSONUtil.jsonNullIfNull(groupDesignations));
      obj.put(decode(-17863, 16080), GWUtil.datemillis(item.getTokenExpirationDate()));
      obj.put(decode(-17835, -17173), GWUtil.datemillis(item.getToken2ExpirationDate()));

      if (!GWUtil.isEmpty(this.reqUrlKey)) {
         if (!GWUtil.isEmpty(reqUrlAccountId) && reqUrlAccountId.equals(this.item.getAccountId())) {
            obj.put(decode(-17828, 27828), decode(-17836, 1362));
            if (guardFlag != 0) {
               obj.put(decode(-17878, 24791), decode(-17804, 2019));
            }
         } else {
            obj.put(decode(-17878, 24791), decode(-17804, 2019));
         }
      }

      if (searchResponse && enrichedInfo != null) {
         List<Object> sublayerList = enrichedInfo.getSublayerListObject();
         if (!GWUtil.isEmptyCollection(sublayerList)) {
            Map<String, String> keyMap = Map.of(decode(-17830, -16303),
                                                decode(-17876, 10677),
                                                decode(-17841, 13510),
                                                decode(-17857, -23445),
                                                decode(-17842, -25339),
                                                decode(-17803, 1211));
            obj.put(decode(-17851, -10205), JSONUtil.listToJarray(sublayerList, keyMap));
         }
         String thumbnailJson = enrichedInfo.getImageInfoJsonStr();
         if (!GWUtil.isEmpty(thumbnailJson)) {
            obj.put(decode(-17867, -13820), new JSONObject(thumbnailJson));
         }
      }
      if (subscriptionType != null
            && itemInfo != null
            && decode(-17844, -21207).equals(itemInfo.getType())) {
         obj.put(decode(-17880, -15262), subscriptionType);
      }
      if (!GWUtil.isEmptyList(subscriptionOptions)) {
         obj.put(decode(-17837, -18851), JSONUtil.listToJarray(subscriptionOptions));
      }

      if (item.getLastViewed() != null) {
         obj.put(decode(-17816, 15231), item.getLastViewed());
      }

      if (item.getInRecycleState() == 1) {
         obj.putOpt(decode(-17852, -12869), true);
      }

      if (iinfo.getSource() != null) {
         obj.put(decode(-17824, 14259), iinfo.getSource());
      }
      return obj;
   }

   public JSONObject toJson(boolean includeRobotsTag) {
      JSONObject json = toJson();
      if (includeRobotsTag) {
         JSONArray robotsList = new JSONArray();
         robotsList.put(decode(-17817, 2226));
         robotsList.put(decode(-17882, -25405));
         json.put(decode(-17861, -31325), robotsList);
      }
      return json;
   }

   public GWItem getItem() {
      return item;
   }

   public GWItemInfo getItemInfo() {
      return itemInfo;
   }

   public GWApiVersion getVersion() {
      return version;
   }

   public boolean isAdmin() {
      return admin;
   }

   public boolean isCommentsEnabled() {
      return commentsEnabled;
   }

   public boolean isCommentsEnabledSet() {
      return commentsEnabledSet;
   }
   
   /**
    * This method returns the userAccountId
    * @return String
    */
   public String getUserAccountId() {
      return userAccountId;
   }

   public void setUserAccountId(String reqUserAccountId) {
      this.userAccountId = reqUserAccountId;
   }

   public boolean searchResponse() {
      return searchResponse;
   }

   public GWEnrichedItemInfo getEnrichedInfo() {
      return enrichedInfo;
   }

   public void setEnrichedInfo(GWEnrichedItemInfo enrichedInfo) {
      this.enrichedInfo = enrichedInfo;
   }

   public boolean isReqUserOrgCollab() {
      return reqUserOrgCollab;
   }

   public void setReqUserOrgCollab(boolean isReqUserOrgCollab) {
      this.reqUserOrgCollab = isReqUserOrgCollab;
   }

	@Override
   public String toString() {
	  return toJson().toString(1);
   }

   // Decodes the string at the index derived from id and caches the result
   private static String decode(int id, int seed) {
      int index = (id ^ 0xffffba6f) & 0xffff;
      if (DECODED_STRINGS[index] == null) {
         char[] chars = (ENCODED_STRINGS[index] == null ? "" : ENCODED_STRINGS[index]).toCharArray();
         int shift;
         switch ((chars.length == 0 ? 0 : chars[0] & 0xff)) {
            case 0: shift = 251; break;
            case 1: shift = 237; break;
            case 2: shift = 216; break;
            case 3: shift = 248; break;
            case 4: shift = 99; break;
            case 5: shift = 73; break;
            case 6: shift = 196; break;
            case 7: shift = 30; break;
            case 8: shift = 152; break;
            case 9: shift = 233; break;
            case 10: shift = 112; break;
            case 11: shift = 37; break;
            case 12: shift = 130; break;
            case 13: shift = 159; break;
            case 14: shift = 127; break;
            case 15: shift = 200; break;
            case 16: shift = 238; break;
            case 17: shift = 217; break;
            case 18: shift = 43; break;
            case 19: shift = 202; break;
            case 20: shift = 77; break;
            case 21: shift = 47; break;
            case 22: shift = 175; break;
            case 23: shift = 129; break;
            case 24: shift = 94; break;
            case 25: shift = 167; break;
            case 26: shift = 74; break;
            case 27: shift = 219; break;
            case 28: shift = 240; break;
            case 29: shift = 214; break;
            case 30: shift = 210; break;
            case 31: shift = 78; break;
            case 32: shift = 56; break;
            case 33: shift = 137; break;
            case 34: shift = 182; break;
            case 35: shift = 142; break;
            case 36: shift = 235; break;
            case 37: shift = 204; break;
            case 38: shift = 98; break;
            case 39: shift = 5; break;
            case 40: shift = 133; break;
            case 41: shift = 109; break;
            case 42: shift = 79; break;
            case 43: shift = 209; break;
            case 44: shift = 177; break;
            case 45: shift = 27; break;
            case 46: shift = 104; break;
            case 47: shift = 111; break;
            case 48: shift = 108; break;
            case 49: shift = 28; break;
            case 50: shift = 144; break;
            case 51: shift = 46; break;
            case 52: shift = 83; break;
            case 53: shift = 31; break;
            case 54: shift = 244; break;
            case 55: shift = 185; break;
            case 56: shift = 201; break;
            case 57: shift = 24; break;
            case 58: shift = 178; break;
            case 59: shift = 16; break;
            case 60: shift = 101; break;
            case 61: shift = 208; break;
            case 62: shift = 91; break;
            case 63: shift = 88; break;
            case 64: shift = 231; break;
            case 65: shift = 239; break;
            case 66: shift = 186; break;
            case 67: shift = 198; break;
            case 68: shift = 35; break;
            case 69: shift = 72; break;
            case 70: shift = 4; break;
            case 71: shift = 52; break;
            case 72: shift = 89; break;
            case 73: shift = 105; break;
            case 74: shift = 125; break;
            case 75: shift = 221; break;
            case 76: shift = 166; break;
            case 77: shift = 29; break;
            case 78: shift = 118; break;
            case 79: shift = 93; break;
            case 80: shift = 207; break;
            case 81: shift = 32; break;
            case 82: shift = 9; break;
            case 83: shift = 131; break;
            case 84: shift = 151; break;
            case 85: shift = 171; break;
            case 86: shift = 157; break;
            case 87: shift = 243; break;
            case 88: shift = 50; break;
            case 89: shift = 173; break;
            case 90: shift = 13; break;
            case 91: shift = 199; break;
            case 92: shift = 70; break;
            case 93: shift = 247; break;
            case 94: shift = 155; break;
            case 95: shift = 90; break;
            case 96: shift = 181; break;
            case 97: shift = 54; break;
            case 98: shift = 71; break;
            case 99: shift = 86; break;
            case 100: shift = 51; break;
            case 101: shift = 148; break;
            case 102: shift = 102; break;
            case 103: shift = 57; break;
            case 104: shift = 87; break;
            case 105: shift = 158; break;
            case 106: shift = 206; break;
            case 107: shift = 42; break;
            case 108: shift = 147; break;
            case 109: shift = 128; break;
            case 110: shift = 253; break;
            case 111: shift = 64; break;
            case 112: shift = 136; break;
            case 113: shift = 85; break;
            case 114: shift = 15; break;
            case 115: shift = 242; break;
            case 116: shift = 187; break;
            case 117: shift = 179; break;
            case 118: shift = 249; break;
            case 119: shift = 246; break;
            case 120: shift = 11; break;
            case 121: shift = 241; break;
            case 122: shift = 250; break;
            case 123: shift = 123; break;
            case 124: shift = 180; break;
            case 125: shift = 40; break;
            case 126: shift = 140; break;
            case 127: shift = 165; break;
            case 128: shift = 17; break;
            case 129: shift = 230; break;
            case 130: shift = 192; break;
            case 131: shift = 22; break;
            case 132: shift = 96; break;
            case 133: shift = 38; break;
            case 134: shift = 162; break;
            case 135: shift = 116; break;
            case 136: shift = 12; break;
            case 137: shift = 2; break;
            case 138: shift = 7; break;
            case 139: shift = 153; break;
            case 140: shift = 58; break;
            case 141: shift = 49; break;
            case 142: shift = 169; break;
            case 143: shift = 224; break;
            case 144: shift = 138; break;
            case 145: shift = 10; break;
            case 146: shift = 18; break;
            case 147: shift = 222; break;
            case 148: shift = 170; break;
            case 149: shift = 197; break;
            case 150: shift = 154; break;
            case 151: shift = 59; break;
            case 152: shift = 164; break;
            case 153: shift = 229; break;
            case 154: shift = 107; break;
            case 155: shift = 23; break;
            case 156: shift = 19; break;
            case 157: shift = 33; break;
            case 158: shift = 97; break;
            case 159: shift = 100; break;
            case 160: shift = 228; break;
            case 161: shift = 141; break;
            case 162: shift = 14; break;
            case 163: shift = 189; break;
            case 164: shift = 205; break;
            case 165: shift = 190; break;
            case 166: shift = 156; break;
            case 167: shift = 143; break;
            case 168: shift = 124; break;
            case 169: shift = 225; break;
            case 170: shift = 121; break;
            case 171: shift = 213; break;
            case 172: shift = 220; break;
            case 173: shift = 44; break;
            case 174: shift = 119; break;
            case 175: shift = 67; break;
            case 176: shift = 226; break;
            case 177: shift = 203; break;
            case 178: shift = 68; break;
            case 179: shift = 122; break;
            case 180: shift = 95; break;
            case 181: shift = 1; break;
            case 182: shift = 236; break;
            case 183: shift = 69; break;
            case 184: shift = 76; break;
            case 185: shift = 81; break;
            case 186: shift = 62; break;
            case 187: shift = 0; break;
            case 188: shift = 103; break;
            case 189: shift = 20; break;
            case 190: shift = 255; break;
            case 191: shift = 172; break;
            case 192: shift = 176; break;
            case 193: shift = 134; break;
            case 194: shift = 3; break;
            case 195: shift = 126; break;
            case 196: shift = 66; break;
            case 197: shift = 36; break;
            case 198: shift = 75; break;
            case 199: shift = 149; break;
            case 200: shift = 25; break;
            case 201: shift = 218; break;
            case 202: shift = 60; break;
            case 203: shift = 212; break;
            case 204: shift = 145; break;
            case 205: shift = 223; break;
            case 206: shift = 168; break;
            case 207: shift = 184; break;
            case 208: shift = 114; break;
            case 209: shift = 55; break;
            case 210: shift = 232; break;
            case 211: shift = 8; break;
            case 212: shift = 120; break;
            case 213: shift = 254; break;
            case 214: shift = 245; break;
            case 215: shift = 53; break;
            case 216: shift = 84; break;
            case 217: shift = 92; break;
            case 218: shift = 41; break;
            case 219: shift = 194; break;
            case 220: shift = 183; break;
            case 221: shift = 163; break;
            case 222: shift = 252; break;
            case 223: shift = 234; break;
            case 224: shift = 188; break;
            case 225: shift = 227; break;
            case 226: shift = 21; break;
            case 227: shift = 48; break;
            case 228: shift = 195; break;
            case 229: shift = 215; break;
            case 230: shift = 65; break;
            case 231: shift = 135; break;
            case 232: shift = 146; break;
            case 233: shift = 39; break;
            case 234: shift = 61; break;
            case 235: shift = 106; break;
            case 236: shift = 45; break;
            case 237: shift = 193; break;
            case 238: shift = 80; break;
            case 239: shift = 191; break;
            case 240: shift = 110; break;
            case 241: shift = 34; break;
            case 242: shift = 211; break;
            case 243: shift = 82; break;
            case 244: shift = 117; break;
            case 245: shift = 174; break;
            case 246: shift = 26; break;
            case 247: shift = 63; break;
            case 248: shift = 160; break;
            case 249: shift = 139; break;
            case 250: shift = 6; break;
            case 251: shift = 115; break;
            case 252: shift = 113; break;
            case 253: shift = 132; break;
            case 254: shift = 150; break;
            default: shift = 161; break;
         }
         int low = (seed & 0xff) - shift;
         if (low < 0) {
            low += 256;
         }
         int high = ((seed & 0xffff) >>> 8) - shift;
         if (high < 0) {
            high += 256;
         }
         for (int j = 0; j < chars.length; j++) {
            if (j % 2 == 0) {
               chars[j] = (char) (chars[j] ^ low);
               low = ((low >>> 3 | low << 5) ^ chars[j]) & 0xff;
            } else {
               chars[j] = (char) (chars[j] ^ high);
               high = ((high >>> 3 | high << 5) ^ chars[j]) & 0xff;
            }
         }
         DECODED_STRINGS[index] = new String(chars).intern();
      }
      return DECODED_STRINGS[index];
   }
}
