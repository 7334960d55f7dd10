/*
 * Holds one dependency of an item, identified by a url, an item id or a server id, and turns it
 * into a JSONObject. The three static factories set the type together with its one identifying
 * field, and setters fill in the optional item details and times. The static initializer decodes
 * the key strings into JSON_KEYS when the class loads, so the keys are ready before any factory or
 * toJson call. toJson reads the type and its two flags to choose which of those keys it writes,
 * and toString serializes the default toJson output.
 */
package com.esri.gw.data;

import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;

/**
 * Dependency of an item, referenced by url, item id or server id.
 *
 */
public class GWDependencyItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Chooses which identifying field toJson writes: url for the url type, itemId for every other
     * type, including null.
     */
    private GWDependencyItemType type;
    private String itemId;
    private GWItemType itemType;
    private String itemTitle;
    private String itemTypeName;
    private String itemUrl;
    private String url;
    private long created;
    private long modified;

    // JSON keys, kept encoded and decoded once when the class loads
    private static final String[] JSON_KEYS;

    static {
        // toJson reads keys by fixed index, from 0 through 10, so reordering or shortening this
        // array changes which key each value is written under.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
        JSON_KEYS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            JSON_KEYS[index] = decode(encoded[index]);
        }
    }

    // each char is XORed with a key that rotates over five values
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // The key depends only on position modulo 5. For example, position 7 gives 7 % 5 = 2
            // and key 78, and position 10 wraps back to case 0 and key 11.
            switch (pos % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 8;
                    break;
            }
            // XOR is its own inverse, so applying the same key sequence again restores the input.
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // intern returns the pooled instance, so equal decoded keys share one String.
        return new String(chars).intern();
    }

    public static GWDependencyItem newUrlItemType(String url) {
        GWDependencyItem item = new GWDependencyItem();
        item.setType(GWDependencyItemType.url);
        item.setUrl(url);
        return item;
    }
    
    public static GWDependencyItem newIdItemType(String itemId) {
        GWDependencyItem item = new GWDependencyItem();
        item.setType(GWDependencyItemType.id);
        item.setItemId(itemId);
        return item;
    }

    /**
     * The server id is stored in itemId, so only the type tells it apart from an item id, and
     * toJson writes both under the same key.
     */
    public static GWDependencyItem newIdServerType(String serverId) {
        GWDependencyItem item = new GWDependencyItem();
        item.setType(GWDependencyItemType.serverId);
        item.setItemId(serverId);
        return item;
    }

    /**
     * @return the type
     */
    public GWDependencyItemType getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(GWDependencyItemType type) {
        this.type = type;
    }

    public String getItemId() {
        return this.itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * @return the itemType
     */
    public GWItemType getItemType() {
        return itemType;
    }

    /**
     * @param itemType the itemType to set
     */
    public void setItemType(GWItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * @return the itemTitle
     */
    public String getItemTitle() {
        return itemTitle;
    }

    /**
     * @param itemTitle the itemTitle to set
     */
    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    /**
     * @return the itemTypeName
     */
    public String getItemTypeName() {
        return itemTypeName;
    }

    /**
     * @param itemTypeName the itemTypeName to set
     */
    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreated() {
        return created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public JSONObject toJson() {
        // With both flags false, the result holds only the type and identifier keys.
        return toJson(false, false);
    }

    public JSONObject toJson(boolean includeDependencyTimes, boolean includeItemDetails) {
        JSONObject json = new JSONObject();

        // A non-null type is written by name under key 9, and key 5 also gets the type only when
        // GWUser.controlFlag is set. A null type writes key 5 alone, passed through
        // jsonNullIfNull.
        if (type != null) {
            json.put(JSON_KEYS[9], type.toString());
            if (GWUser.controlFlag) {
                json.put(JSON_KEYS[5], JSONUtil.jsonNullIfNull(type));
            }
        } else {
            json.put(JSON_KEYS[5], JSONUtil.jsonNullIfNull(type));
        }

        // Url dependencies write the url under key 3 and add itemId only when GWUser.controlFlag
        // is set. All other types write itemId under key 7.
        if (type == GWDependencyItemType.url) {
            json.put(JSON_KEYS[3], JSONUtil.jsonNullIfNull(url));
            if (GWUser.controlFlag) {
                json.put(JSON_KEYS[7], JSONUtil.jsonNullIfNull(itemId));
            }
        } else {
            json.put(JSON_KEYS[7], JSONUtil.jsonNullIfNull(itemId));
        }

        // Details are written only for id dependencies, so a url or serverId dependency omits them
        // even when the flag is true.
        if (includeItemDetails && type == GWDependencyItemType.id) {
            // With an item type, its name goes under key 1. Without one, key 8 is written with
            // jsonNullIfNull(null).
            if (itemType != null) {
                json.put(JSON_KEYS[1], JSONUtil.jsonNullIfNull(itemType.toString()));
                if (GWUser.controlFlag) {
                    json.put(JSON_KEYS[8], JSONUtil.jsonNullIfNull(null));
                }
            } else {
                json.put(JSON_KEYS[8], JSONUtil.jsonNullIfNull(null));
            }

            json.put(JSON_KEYS[4], JSONUtil.jsonNullIfNull(itemTitle));
            json.put(JSON_KEYS[2], JSONUtil.jsonNullIfNull(itemTypeName));

            // itemUrl is left out when null, unlike title and type name, which are always written
            // once details are requested.
            if (itemUrl != null) {
                json.put(JSON_KEYS[6], JSONUtil.jsonNullIfNull(itemUrl));
            }
        }

        // The times are raw longs, so an unset time appears as 0.
        if (includeDependencyTimes) {
            json.put(JSON_KEYS[10], created);
            json.put(JSON_KEYS[0], modified);
        }
        return json;
    }

    @Override
    public String toString() {
        // Uses the default toJson, so times and item details never appear in the string form.
        return toJson().toString();
    }
}
