/*
 * Groups one account's item provisions into purchases, trials and interests, and turns each group
 * into JSON that pairs every provision with its listing. The constructor sorts the provisions into
 * the three lists once; the listings map is then used only to look up a listing by item id while
 * building the JSON. toJson calls toJsonArray once per list, and each array entry holds the
 * provision's own listing JSON next to the matching listing resource's JSON. The static block
 * fills the keys array used as field names, and it finishes before any instance is built.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GWListingPurchases {
  /**
   * The constructor always creates these three lists, so they are never null. A non-purchased
   * provision can be in both interests and trials, but a purchased one goes only into purchases
   * unless GWUser.alternateFlow is set.
   */
  private List<GWItemProvision> interests;
  private List<GWItemProvision> trials;
  private List<GWItemProvision> purchases;
  /**
   * Maps item id to listing resource and keeps the caller's map reference; it may be null, and
   * getListing allows for that.
   */
  private Map<String,GWListingResource> listings;
  /**
   * JSON field names read by toJson and toJsonArray; the static block below sets them once at
   * class load.
   */
  private static final String[] keys;
  static {
    // Decodes the masked key strings once at class load.
    String[] decoded = new String[5];
    String[] target = decoded;
    int index = 0;
    String encoded = "";
    int step = -1;
    // Each pass of this loop builds one string and stores it in the next slot: step -1 fills index
    // 0, then steps 0, 1, 2 and 3 fill indexes 1 to 4, and the step 3 pass assigns the finished
    // array to keys.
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
            // The mask cycles through five values by position modulo 5, so positions 0, 5 and 10
            // share one value.
            switch (position % 5) {
              case 0:
                mask = 46;
                break;
              case 1:
                mask = 14;
                break;
              case 2:
                mask = 58;
                break;
              case 3:
                mask = 105;
                break;
              default:
                mask = 115;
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
              target = decoded;
              index = 2;
              encoded = "";
              step = 1;
              continue outer;
            case 1:
              target[index] = value;
              target = decoded;
              index = 3;
              encoded = "";
              step = 2;
              continue outer;
            case 2:
              target[index] = value;
              target = decoded;
              index = 4;
              encoded = "";
              step = 3;
              continue outer;
            case 3:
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

  public List<GWItemProvision> getInterests() {
    return this.interests;
  }

  public List<GWItemProvision> getTrials() {
    return this.trials;
  }

  public List<GWItemProvision> getPurchases() {
    return this.purchases;
  }

  /**
   * Returns null when the id or the map is null, or when no listing is stored under that id, so
   * callers get null rather than an exception.
   */
  public GWListingResource getListing(String itemId) {
    return itemId != null && this.listings != null ? this.listings.get(itemId) : null;
  }

  public JSONObject toJson() {
    JSONObject object = new JSONObject();
    // The constructor always sets purchases, so this test passes for every constructed instance
    // and all three arrays are written, one per list.
    if (this.purchases != null) {
      object.put(keys[3], this.toJsonArray(this.purchases));
      object.put(keys[4], this.toJsonArray(this.trials));
      object.put(keys[2], this.toJsonArray(this.interests));
    }

    return object;
  }

  /**
   * Builds one entry object per provision, in list order; a null list gives an empty array.
   */
  private JSONArray toJsonArray(List<GWItemProvision> list) {
    boolean flag = GWUser.alternateFlow;
    JSONArray array = new JSONArray();
    if (list != null) {
      Iterator iterator = list.iterator();

      while(iterator.hasNext()) {
        GWItemProvision provision = (GWItemProvision)iterator.next();
        JSONObject object = new JSONObject();
        object.put(keys[0], provision.toListingPusrchasesJson());
        // A provision whose item id has no listing in the map gets a null value under the listing
        // key.
        GWListingResource listing = this.getListing(provision.getItemId());
        object.put(keys[1], listing == null ? null : listing.toJson());
        array.put(object);
        // When GWUser.alternateFlow is set, the loop stops after the first provision, so the array
        // holds at most one entry.
        if (flag) {
          break;
        }
      }
    }

    return array;
  }

  /**
   * Takes a single pass over the provisions and keeps each one by reference. A null provisions
   * list leaves all three lists empty.
   */
  public GWListingPurchases(List<GWItemProvision> provisions, Map<String,GWListingResource> listings) {
    boolean flag = GWUser.alternateFlow;
    this.purchases = new ArrayList();
    this.interests = new ArrayList();
    this.trials = new ArrayList();
    this.listings = listings;
    if (provisions != null) {
      Iterator iterator = provisions.iterator();

      while(iterator.hasNext()) {
        GWItemProvision provision = (GWItemProvision)iterator.next();
        // Null provisions are skipped, and they never reach any list.
        if (provision != null) {
          if (provision.isPurchased()) {
            this.purchases.add(provision);
            // Skipping the other checks keeps a purchased provision out of interests and trials,
            // even when it also reports itself as interested or on trial.
            if (!flag) {
              continue;
            }
          }

          if (provision.isInterested()) {
            this.interests.add(provision);
          }

          if (provision.isTrial()) {
            this.trials.add(provision);
          }
        }

        if (flag) {
          break;
        }
      }
    }
  }
}
