/*
 * Holds one listing's item, item info and listing account, and builds the listing's JSON from
 * them. toJson merges the listing JSON with the item info and item listing JSON and adds the
 * account's JSON, but only when all three parts are present and the item is listed.
 * toUserProvisionedListingsJson adds the item info URL to that result. toString calls toJson. The
 * static block fills the two field names before any method uses them.
 */
package com.esri.gw.data;

import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;

public class GWListingResource implements Serializable {
  private static final long serialVersionUID = 1L;
  private GWItem item;
  private GWItemInfo itemInfo;
  private GWListingAccount listingAccount;
  /**
   * Two JSON field names: index 1 holds the listing account and index 0 holds the item info URL.
   */
  private static final String[] keys;
  static {
    // Decodes the masked key strings once at class load.
    String[] decoded = new String[2];
    String[] target = decoded;
    int index = 0;
    String encoded = "";
    int step = -1;
    outer:
    while (true) {
      int current = step;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int position = 0;
      int limit = length;
      char[] buffer = chars;
      int state;
      if (length == 1) {
        state = 0;
      } else {
        state = 1;
      }
      while (true) {
        if (state == 0) {
          char[] work = buffer;
          int offset = position;
          while (true) {
            char ch = work[offset];
            int mask;
            switch (position % 5) {
              case 0:
                mask = 14;
                break;
              case 1:
                mask = 35;
                break;
              case 2:
                mask = 101;
                break;
              case 3:
                mask = 41;
                break;
              default:
                mask = 92;
                break;
            }
            work[offset] = (char) (ch ^ mask);
            position++;
            if (limit != 0) {
              break;
            }
            work = buffer;
            offset = limit;
          }
          state = 1;
          continue;
        }
        if (limit <= position) {
          String value = new String(buffer).intern();
          switch (current) {
            case 0:
              target[index] = value;
              keys = decoded;
              break outer;
            default:
              target[index] = value;
              target = decoded;
              index = 1;
              encoded = "";
              step = 0;
              continue outer;
          }
        }
        state = 0;
      }
    }
  }

  /**
   * Stores the three references unchanged; any of them may be null, and toJson checks for that.
   */
  public GWListingResource(GWItem item, GWItemInfo itemInfo, GWListingAccount listingAccount) {
    this.item = item;
    this.itemInfo = itemInfo;
    this.listingAccount = listingAccount;
  }

  public GWItem getItem() {
    return this.item;
  }

  public GWItemInfo getItemInfo() {
    return this.itemInfo;
  }

  public GWListingAccount getListingAccount() {
    return this.listingAccount;
  }

  public JSONObject toJson() {
    JSONObject object = new JSONObject();
    // A listing is produced only when item, item info and account are all non-null, the item
    // reports it is listed, and the item info has a listing; otherwise the result stays an empty
    // object.
    GWListing listing = this.item != null && this.itemInfo != null && this.listingAccount != null && this.item.isListed() ? this.itemInfo.getListing() : null;
    if (listing != null) {
      // Merges in a fixed order: the listing JSON with the item info's listing JSON first, then
      // that result with the item's listing JSON. The account JSON is added after the merge.
      object = JSONUtil.mergeJsonOrdered(JSONUtil.mergeJsonOrdered(listing.toJson(), this.itemInfo.toListingJson()), this.item.toListingJson());
      object.put(keys[1], this.listingAccount.toJson());
    }

    return object;
  }

  /**
   * Adds the URL even when toJson returned an empty object, as long as item info exists, so an
   * unlisted item can still yield an object holding only the URL.
   */
  public JSONObject toUserProvisionedListingsJson() {
    JSONObject object = this.toJson();
    if (this.itemInfo != null) {
      object.put(keys[0], this.itemInfo.getUrl());
    }

    return object;
  }

  @Override
  public String toString() {
    // Each call builds the JSON again, so the text follows the current state of the three parts.
    return this.toJson().toString();
  }
}
