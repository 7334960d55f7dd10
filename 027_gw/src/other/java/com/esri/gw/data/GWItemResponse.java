/*
 * Builds the JSON representation of one item for an API response, from a GWItem, its GWItemInfo
 * and per-request flags. Instances come only from the two newItemResponse factories, which copy
 * their arguments into fields; toJson then reads those fields to choose which keys to write. The
 * API version, the admin flag, the item-control value, the type keywords and the content status
 * each add, drop or rename keys. All key names come from the static jsonKeys table, which is
 * filled once when the class loads by running each encoded entry through decodeKey.
 */
package com.esri.gw.data;

import com.esri.gw.GWApiVersion;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.List;
import java.util.Set;

/**
 * GW Item Response
 *
 */
public class GWItemResponse {

    private GWItem item;
    private GWItemInfo itemInfo;
    /**
     * Starts as V1, but both factories overwrite it with the caller's value, which may be null; a
     * null version counts as not V0 in toJson.
     */
    private GWApiVersion version = GWApiVersion.V1;
    private boolean admin = false;
    private boolean commentsEnabled = false;
    /**
     * Tells an explicit false apart from "not given", so toJson writes the comments flag only when
     * the caller supplied one.
     */
    private boolean commentsEnabledSet = false;
    private boolean publicAccount = false;
    /**
     * Compared against the UPDATE_ITEM_CONTROL short code to expose the owner folder, and written
     * out as-is whenever it is non-null.
     */
    private String itemControl;
    private String privateUrl;
    private boolean groupCategoriesEnabled = false;
    /**
     * Read only by the account-authoritative branch of toJson, to match the requester's account
     * against the item's account.
     */
    private GWUser requestUser; 

    // json keys, kept encoded and decoded once when the class is loaded
    private static final String[] jsonKeys;

    static {
        // The position of each entry is the index toJson uses, so inserting or reordering entries
        // shifts every output key name after that point.
        String[] encoded = {
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", ""
        };
        // The 13 rows of 5 give 65 slots, indices 0 to 64, which covers the highest index toJson
        // reads (64).
        jsonKeys = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            jsonKeys[n] = decodeKey(encoded[n]);
        }
    }

    /**
     * XORs each char with one of five masks chosen by position mod 5. Because XOR undoes itself,
     * applying the same masks again restores the input.
     */
    private static String decodeKey(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            // Example: the char at position 7 uses case 2 (7 % 5 = 2), so it is XORed with 7;
            // position 10 wraps back to case 0 and mask 34.
            switch (pos % 5) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 7;
                    break;
                case 3:
                    mask = 85;
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        // Interning makes equal decoded keys share one String instance.
        return new String(chars).intern();
    }


    /**
     * Keeps construction inside the factories, so every field is set in one place.
     */
    private GWItemResponse() {
    }

    /**
     * Delegates with publicAccount false, itemControl, privateUrl and requestUser null, and
     * groupCategoriesEnabled false. Its output therefore never has the account id, the owner
     * folder (unless admin), the item-control value, the group categories or the
     * account-authoritative status.
     */
    public static GWItemResponse newItemResponse(
            GWItem item,
            GWItemInfo itemInfo,
            GWApiVersion version,
            boolean admin,
            Boolean optCommentsEnabled) {
        return newItemResponse(
                item,
                itemInfo,
                version,
                admin,
                optCommentsEnabled,
                false,
                null,
                null,
                false,
                null
                );
    }

    public static GWItemResponse newItemResponse(
            GWItem item,
            GWItemInfo itemInfo,
            GWApiVersion version,
            boolean admin,
            Boolean optCommentsEnabled,
            boolean publicAccount,
            String itemControl,
            String privateUrl,
            boolean groupCategoriesEnabled,
            GWUser requestUser) {
        GWItemResponse itemRep = new GWItemResponse();
        itemRep.item = item;
        itemRep.itemInfo = itemInfo;
        itemRep.version = version;
        itemRep.admin = admin;
        // Example: passing null gives commentsEnabledSet false and commentsEnabled false. Passing
        // Boolean.TRUE gives both true.
        itemRep.commentsEnabledSet = (optCommentsEnabled != null);
        // The Boolean is unboxed only when non-null; unboxing null would throw a
        // NullPointerException.
        itemRep.commentsEnabled = (itemRep.commentsEnabledSet ? optCommentsEnabled : false);
        itemRep.publicAccount = publicAccount;
        itemRep.itemControl = itemControl;
        itemRep.privateUrl = privateUrl;
        itemRep.groupCategoriesEnabled = groupCategoriesEnabled;
        itemRep.requestUser = requestUser;
        return itemRep;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // The replacement is stored in the field, so getItemInfo returns this empty GWItemInfo
        // after any toJson call. Item, unlike itemInfo, must be non-null because its getters are
        // called unconditionally.
        if (itemInfo == null) {
            itemInfo = new GWItemInfo();
        }
        // May be null. The listing and its publish date are written only when it is present.
        GWListing listing = itemInfo.getListing();

        boolean isV0 = (version == GWApiVersion.V0);
        GWItemType itemType = item.getItemType();
        GWItemAccess itemAccess = item.getAccess();
        Set<String> typeKeywords = itemInfo.getTypeKeywords();

        JSONObject propertiesObj = null;
        // If the stored properties string fails to parse, the exception is dropped and
        // propertiesObj stays null, so that value is passed to jsonNullIfNull as null.
        String propertiesStr = itemInfo.getProperties();
        if (propertiesStr != null) {
            try {
                propertiesObj = new JSONObject(propertiesStr);
            } catch (Exception ex) {
            }
        }

        json.put(jsonKeys[39], JSONUtil.jsonNullIfNull(item.getId()));
        if (isV0) {
            json.put(jsonKeys[11], JSONUtil.jsonNullIfNull(item.getItem()));
            json.put(jsonKeys[2], JSONUtil.jsonNullIfNull(JSONUtil.jsonToStringOrNull(itemType)));
        }
        json.put(jsonKeys[52], JSONUtil.jsonNullIfNull(item.getOwner()));
        // The account id is exposed only when the item's access is Public and the caller set
        // publicAccount.
        if ((itemAccess == GWItemAccess.Public) && publicAccount) {
            json.put(jsonKeys[15], JSONUtil.jsonNullIfNull(item.getAccountId()));
        }
        // The creation time goes under a different key for V0 than for later versions.
        json.put((isV0 ? jsonKeys[49] : jsonKeys[62]), GWUtil.datemillis(item.getCreated()));
        json.putOpt(jsonKeys[24], item.getOrigin());
        json.put(jsonKeys[13], GWUtil.datemillis(item.getModified()));
        json.put(jsonKeys[32], JSONUtil.jsonNullIfNull(itemInfo.getGuid()));
        // Example: for a file item under V1, the name key carries item.getItem(). Under V0, or for
        // any other item type, it carries itemInfo.getName().
        json.put(jsonKeys[45], JSONUtil.jsonNullIfNull((isV0 || (itemType != GWItemType.file)) ? itemInfo.getName() : item.getItem()));
        json.put(jsonKeys[55], JSONUtil.jsonNullIfNull(itemInfo.getTitle()));
        json.put(jsonKeys[60], JSONUtil.jsonNullIfNull(itemInfo.getType()));
        json.put(jsonKeys[42], JSONUtil.toStringJsonArray(itemInfo.getTypeKeywords()));
        json.put(jsonKeys[25], JSONUtil.jsonNullIfNull(itemInfo.getDescription()));
        json.put(jsonKeys[28], JSONUtil.toStringJsonArray(itemInfo.getTags()));
        json.put(jsonKeys[27], JSONUtil.jsonNullIfNull(itemInfo.getSnippet()));
        json.put(jsonKeys[14], JSONUtil.jsonNullIfNull(itemInfo.getThumbnail()));
        json.put(jsonKeys[54], JSONUtil.jsonNullIfNull(itemInfo.getDocUrl()));
        json.put(jsonKeys[6], JSONUtil.extentJsonArray(itemInfo.getExtent()));
        json.put(jsonKeys[63], JSONUtil.toStringJsonArray(item.getCategories()));
        if (isV0) {
            json.put(jsonKeys[26], GWUtil.datemillis(itemInfo.getLastModified()));
        }
        json.put(jsonKeys[10], JSONUtil.jsonNullIfNull(itemInfo.getSpatialReference()));
        json.put(jsonKeys[46], JSONUtil.jsonNullIfNull(itemInfo.getAccessInformation()));
        json.put(jsonKeys[12], JSONUtil.jsonNullIfNull(itemInfo.getLicenseInfo()));
        json.put(jsonKeys[35], JSONUtil.jsonNullIfNull(itemInfo.getCulture()));
        json.put(jsonKeys[38], JSONUtil.jsonNullIfNull(propertiesObj));
        json.put(jsonKeys[43], JSONUtil.jsonNullIfNull(itemInfo.getUrl()));
        // item.getItem() is repeated under an extra key only when the type keywords contain the
        // keyword held in jsonKeys[40].
        if (typeKeywords.contains(jsonKeys[40])) {
            json.put(jsonKeys[50], JSONUtil.jsonNullIfNull(item.getItem()));
        }
        json.put(jsonKeys[57], JSONUtil.jsonNullIfNull(itemInfo.getServiceProxyFilter()));
        // App proxies are written only when a specific type keyword is present and the proxy list
        // is non-empty. Otherwise the key is left out, not written as null.
        if (typeKeywords.contains(jsonKeys[21])) {
            List<GWAppProxyInfo> appProxies = itemInfo.getAppProxies();
            if (!GWUtil.isEmptyCollection(appProxies)) {
                json.put(jsonKeys[56], GWAppProxyInfo.toJsonArray(appProxies));
            }
        }
        // A null access gives a null value. Otherwise the access string depends on the API
        // version.
        json.put(jsonKeys[0], JSONUtil.jsonNullIfNull(itemAccess == null ? null : itemAccess.toString(version)));
        json.put(jsonKeys[58], item.getTotalSize());
        json.put(jsonKeys[44], JSONUtil.toStringJsonArray(itemInfo.getAppCategories()));
        json.put(jsonKeys[64], JSONUtil.toStringJsonArray(itemInfo.getIndustries()));
        json.put(jsonKeys[17], JSONUtil.toStringJsonArray(itemInfo.getLanguages()));
        json.put(jsonKeys[8], JSONUtil.jsonNullIfNull(itemInfo.getLargeThumbnail()));
        json.put(jsonKeys[18], JSONUtil.jsonNullIfNull(itemInfo.getBanner()));
        json.put(jsonKeys[59], JSONUtil.toStringJsonArray(itemInfo.getScreenshots()));
        json.put(jsonKeys[34], item.isListed());
        if (listing != null) {
            json.put(jsonKeys[33], listing.toJson());
            json.put(jsonKeys[37], GWUtil.datemillis(item.getListingPublishedDate()));
        }
        // equals is called on the short code, so a null itemControl simply fails the test instead
        // of throwing.
        if (admin || GWGroupCapability.UPDATE_ITEM_CONTROL.getShortCode().equals(itemControl)) {
           json.put(jsonKeys[53], JSONUtil.jsonNullIfNull(item.getOwnerFolder())); 
        }
        if (admin) {
            json.put(jsonKeys[19], item.isProtected());
            GWServiceProxyParams serviceProxyParams = itemInfo.getServiceProxyParams();
            if (serviceProxyParams != null) {
                json.put(jsonKeys[30], serviceProxyParams.toJson());
            }
            // These admin-only flags are written only when true. An implicitly listed item also
            // carries its parent listing id and entitlement.
            if (item.isOnlyDataLicensed()) {
                json.put(jsonKeys[47], item.isOnlyDataLicensed());
            }
            if (item.isImplicitlyListed()) {
                json.put(jsonKeys[16], item.isImplicitlyListed());
                json.put(jsonKeys[23], item.getParentListingId());
                json.put(jsonKeys[41], item.getParentEntitlement());
            }
        }
        // Left out entirely when the factory got null for the comments flag.
        if (commentsEnabledSet) {
            json.put(jsonKeys[48], commentsEnabled);
        }
        json.put(jsonKeys[4], item.getNumComments());
        json.put(jsonKeys[20], item.getNumRatings());
        json.put(jsonKeys[1], item.getAvgRating());
        json.put(jsonKeys[51], item.getNumViews());
        if (itemControl != null) {
            json.put(jsonKeys[9], itemControl);
        }
        json.putOpt(jsonKeys[7], privateUrl);
        // Group categories appear only when the caller enabled them.
        if (groupCategoriesEnabled) {
            json.putOpt(jsonKeys[29], new JSONArray(item.getGroupCategories()));
        }
        // At most one of the three status branches runs. The account-authoritative status is shown
        // only to a requester whose non-empty account id matches the item's account id, ignoring
        // case.
        GWContentStatus cs = item.getContentStatus();
        if (cs == GWContentStatus.DEPRECATED) {
            json.put(jsonKeys[22], cs.getAltName());
        } else if (cs == GWContentStatus.ACCOUNT_AUTHORITATIVE) {
            if ((requestUser != null) && !GWUtil.isEmpty(requestUser.getAccountId()) && requestUser.getAccountId().equalsIgnoreCase(item.getAccountId())) {
                json.put(jsonKeys[5], cs.getAltName());
            }
        } else if (cs == GWContentStatus.PUBLIC_AUTHORITATIVE) {
            json.put(jsonKeys[31], cs.getAltName());
            json.put(jsonKeys[36], item.getAccountId());
        }
        json.put(jsonKeys[3], item.getScoreCompleteness());
        String designationsStr = item.getGroupDesignations();
        // An empty designations string is turned into null, so "" and null produce the same
        // output.
        designationsStr = ((designationsStr == null) || "".equals(designationsStr)) ? null : designationsStr;
        json.put(jsonKeys[61], JSONUtil.jsonNullIfNull(designationsStr));            
        return json;
    }

    /**
     * @return the GWItem
     */
    public GWItem getItem() {
        return item;
    }

    /**
     * @return the GWItemInfo
     */
    public GWItemInfo getItemInfo() {
        return itemInfo;
    }

    /**
     * @return the version
     */
    public GWApiVersion getVersion() {
        return version;
    }

    /**
     * @return the admin
     */
    public boolean isAdmin() {
        return admin;
    }

    /**
     * @return the commentsEnabled
     */
    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    /**
     * @return the commentsEnabledSet
     */
    public boolean isCommentsEnabledSet() {
        return commentsEnabledSet;
    }

    @Override
    public String toString() {
        // Builds a fresh JSON object on every call, so it has the same side effect of filling in a
        // null itemInfo.
        return toJson().toString(1);
    }

}
