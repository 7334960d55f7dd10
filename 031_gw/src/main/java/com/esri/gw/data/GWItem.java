/*
 * Models a stored resource: its identity, owner and folder, type, access level, timestamps, size,
 * engagement counters, account id, and a flag word whose lowest bit marks the item as listed.
 * Size, counters, rating and the flag word start at -1, which the code treats as "not known yet"
 * rather than zero. Most setters return this so calls can be chained. toListingJson copies the
 * owner, creation time in milliseconds, rating and two counters into a JSONObject, using keys from
 * a static table that is filled once when the class loads. A second block of fields is mostly
 * read-only; among them only protected, storage region and origin have setters.
 */
package com.esri.gw.data;

import java.util.List;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * An entity class representing a portal resource.
 * <p>
 */
public class GWItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Bit 0 of subTypes. isListed tests only this bit and setListed flips only this bit, leaving
     * every other bit as it was.
     */
    private static final int LISTED_FLAG = 0x1;

    /**
     * An item guid
     */
    String      id;

    /**
     * An item describing the resource.
     */
    String      item;

    /**
     * Type of the resource.
     */
    GWItemType  itemType = GWItemType.file;

    /**
     * User id who owns the resource.
     */
    String      owner;

    /**
     * Name of a folder which the resource belongs to.
     */
    String      ownerFolder;

    /**
     * Who can access the resource.
     */
    GWItemAccess access = GWItemAccess.Private;

    /**
     * The date/time the resource has been created.
     */
    Date        created;

    /**
     * The date/time the resource has been modified.
     */
    Date        modified;

    /**
     * Size of a file used by the item.
     */
    protected long size = -1;

    /**
     * Total number of comments that the item has received.
     */
    protected int numComments = -1;
    
    /**
     * Average rating value from all the ratings it has received
     */
    protected float avgRating = -1f;
    
    /**
     * Total number of ratings the item has received.
     */
    protected int numRatings = -1;
    
    /**
     * Total number of views the item has received.
     */
    protected int numViews = -1;

    /**
     * An id of an account this item belongs to.
     */
    String accountId;

    /**
     * -1 marks the flag word as never set. isListed treats any negative value as not listed, and
     * setListed first resets -1 to 0. Without that reset, setListed(false) on -1 would give -1 &
     * ~1 = -2, losing the unset marker while still reading as not listed.
     */
    private int subTypes = -1;

    /**
     * Builds a five-entry summary: owner, creation time through GWUtil.datemillis, average rating,
     * comment count and rating count. Counters and the rating that were never set are written out
     * as -1.
     */
    public JSONObject toListingJson() {
        JSONObject obj = new JSONObject();
        // The key slots are used out of index order: slot 4 is the owner key, 3 the creation time,
        // 2 the rating, 0 comments and 1 ratings. Reordering the table would put values under the
        // wrong keys.
        obj.put(listingKeys[4], owner);
        obj.put(listingKeys[3], GWUtil.datemillis(created));
        obj.put(listingKeys[2], avgRating);
        obj.put(listingKeys[0], numComments);
        obj.put(listingKeys[1], numRatings);

        return obj;
    }

    /**
     * Five key names, assigned once by the static initializer below. toListingJson reads all five
     * slots, so every slot must be filled before the class is used.
     */
    private static final String[] listingKeys;
    // Builds the listing key table by decoding each entry.
    static {
        // The loop runs as a small state machine. Each pass turns the current string into chars,
        // masks them in place, interns the result and stores it at index. The first pass runs with
        // state -1 and takes the default branch, which fills slot 0 and moves to state 0. States 0
        // to 2 fill slots 1 to 3 and each advances the state by one. State 3 fills slot 4,
        // publishes the array and leaves the loop.
        String[] keys = new String[5];
        String[] target = keys;
        int index = 0;
        String encoded = "";
        int state = -1;
        outer: while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            // Phase 1 checks whether pos has reached limit; phase 0 masks one char and hands
            // control back to phase 1. The two phases alternate until every char has been masked.
            if (length == 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int mask;
                        // The mask depends only on pos modulo 5, so chars five positions apart
                        // share a mask. Because XOR is its own inverse, applying the same mask
                        // again would restore the original char.
                        switch (pos % 5) {
                            case 0:
                                mask = 48;
                                break;
                            case 1:
                                mask = 70;
                                break;
                            case 2:
                                mask = 48;
                                break;
                            case 3:
                                mask = 20;
                                break;
                            default:
                                mask = 85;
                                break;
                        }
                        work[at] = (char) (ch ^ mask);
                        pos++;
                        // Phase 0 is only reached while pos is below limit, so limit is non-zero
                        // here. As a result, exactly one char is masked on each visit before the
                        // bounds check runs again.
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                // Once pos reaches limit, every char has been processed. The buffer becomes a
                // String and is interned, so equal key strings share one instance.
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int last = limit;
                    // The switch branches on current, the state captured at the start of the pass,
                    // not on state, which each branch updates for the next pass.
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = keys;
                            index = 2;
                            encoded = "";
                            state = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = keys;
                            index = 3;
                            encoded = "";
                            state = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = keys;
                            index = 4;
                            encoded = "";
                            state = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            listingKeys = keys;
                            break outer;
                        default:
                            target[index] = value;
                            target = keys;
                            index = 1;
                            encoded = "";
                            state = 0;
                            continue outer;
                    }
                }
                phase = 0;
            }
        }
    }
    /**
     * Leaves the field defaults in place: itemType file, access Private, size, counters and rating
     * -1, and subTypes unset.
     */
    public GWItem() {
    }
    public String getId() {
        return id;
    }
    public GWItem setId(String id) {
        this.id = id;
        return this;
    }
    public String getOwner() {
        return owner;
    }
    public GWItem setOwner(String owner) {
        this.owner = owner;
        return this;
    }
    public String getOwnerFolder() {
        return ownerFolder;
    }
    public GWItem setOwnerFolder(String ownerFolder) {
        this.ownerFolder = ownerFolder;
        return this;
    }
    public GWItemAccess getAccess() {
        return access;
    }
    public GWItem setAccess(GWItemAccess access) {
        this.access = access;
        return this;
    }
    public String getItem() {
        return item;
    }
    public GWItem setItem(String item) {
        this.item = item;
        return this;
    }
    public GWItemType getItemType() {
        return itemType;
    }
    public GWItem setItemType(GWItemType itemType) {
        this.itemType = itemType;
        return this;
    }
    public Date getCreated() {
        return created;
    }
    public GWItem setCreated(Date created) {
        this.created = created;
        return this;
    }
    public Date getModified() {
        return modified;
    }
    public GWItem setModified(Date modified) {
        this.modified = modified;
        return this;
    }
    public long getSize() {
        return size;
    }
    public GWItem setSize(long size) {
        this.size = size;
        return this;
    }
    @Override
    public String toString() {
        // Joins id, item, owner, access, creation date and size with no separator between them;
        // null fields print as the text null.
        return id + "" + item + "" + owner + "" + access + ""
                + created + "" + size;
    }
    /**
     * @return the numComments
     */
    public int getNumComments() {
        return numComments;
    }
    /**
     * @param numComments the numComments to set
     */
    public GWItem setNumComments(int numComments) {
        this.numComments = numComments;
        return this;
    }
    /**
     * @return the averageRating value
     */
    public float getAvgRating() {
        return avgRating;
    }
    /**
     * @param avgRating the average Rating of the item to set.
     */
    public GWItem setAvgRating(float avgRating) {
        this.avgRating = avgRating;
        return this;
    }
    /**
     * @return the numRatings
     */
    public int getNumRatings() {
        return numRatings;
    }
    /**
     * @param numRatings the numRatings to set
     */
    public GWItem setNumRatings(int numRatings) {
        this.numRatings = numRatings;
        return this;
    }
    /**
     * @return the numViews
     */
    public int getNumViews() {
        return numViews;
    }
    /**
     * @param numViews the numViews to set
     */
    public GWItem setNumViews(int numViews) {
        this.numViews = numViews;
        return this;
    }
    public String getAccountId() {
        return accountId;
    }
    public GWItem setAccountId(String accountId) {
        this.accountId = accountId;
        return this;
    }
    public int getSubTypes() {
        return subTypes;
    }
    /**
     * Writes the raw flag word, replacing the listed bit along with the others. Passing -1 returns
     * the item to the unset state, which isListed reports as not listed.
     */
    public void setSubTypes(int subTypes) {
        this.subTypes = subTypes;
    }
    /**
     * Example: subTypes 3 gives true, 2 gives false, and -1 gives false even though -1 has bit 0
     * set, because the sign check comes first.
     */
    public boolean isListed() {
        return subTypes >= 0 && (subTypes & LISTED_FLAG) == LISTED_FLAG;
    }
    /**
     * Example: starting from -1, setListed(true) resets the word to 0 and then sets it to 1;
     * starting from 5, setListed(false) gives 4.
     */
    public void setListed(boolean listed) {
        ensureSubTypes();
        if (listed)
            subTypes |= LISTED_FLAG;
        else
            subTypes &= ~LISTED_FLAG;
    }
    /**
     * Only the exact value -1 is reset. Other negative values are left alone, so setListed works
     * on them bitwise as they stand.
     */
    private void ensureSubTypes() {
        if (subTypes == -1) {
            subTypes = 0;
        }
    }


  /**
   * Static, so a single value is shared by every GWItem rather than held per item. It is read and
   * written through static accessors.
   */
  private static int flowCounter;
  private boolean implicitlyListed;
  private boolean onlyDataLicensed;
  private String parentEntitlement;
  private String parentListingId;
  /**
   * Backing field for isProtected and setProtected. It cannot be named protected because that word
   * is a Java keyword.
   */
  private boolean protectedValue;
  private String itemInfoType;
  private java.util.Set<String> reservedTypeKeywords;
  private String storageRegion;
  private static int guardFlag;
  private String origin;
  private List<String> categories;
  private String classification;
  private String totalSize;
  private String subInfo;
  private Date listingPublishedDate;
  private boolean listingApproved;
  private String groupCategories;
  private GWContentStatus contentStatus;
  private String scoreCompleteness;
  private String groupDesignations;
  private Date tokenExpirationDate;
  private Date token2ExpirationDate;
  private String lastViewed;
  private int inRecycleState;

  public static int getFlowCounter() {
    return flowCounter;
  }

  public static void setFlowCounter(int v0) {
    GWItem.flowCounter = v0;
  }

  /**
   * Returns 0 in every case, regardless of any field.
   */
  public static int controlFlag() {
    return 0;
  }

  public boolean isImplicitlyListed() {
    return implicitlyListed;
  }

  public boolean isOnlyDataLicensed() {
    return onlyDataLicensed;
  }

  public String getParentEntitlement() {
    return parentEntitlement;
  }

  public String getParentListingId() {
    return parentListingId;
  }

  /**
   * Returns this so the call can be chained like the other setters.
   */
  public GWItem setProtected(boolean v0) {
    this.protectedValue = v0;
    return this;
  }

  public String getItemInfoType() {
    return itemInfoType;
  }

  public java.util.Set<String> getReservedTypeKeywords() {
    return reservedTypeKeywords;
  }

  public String getStorageRegion() {
    return storageRegion;
  }

  /**
   * Returns this for chaining, and stores the region exactly as given.
   */
  public GWItem setStorageRegion(String v0) {
    this.storageRegion = v0;
    return this;
  }

  public static int getGuardFlag() {
    return guardFlag;
  }

  public String getOrigin() {
    return origin;
  }

  public List<String> getCategories() {
    return categories;
  }

  public String getClassification() {
    return classification;
  }

  public String getTotalSize() {
    return totalSize;
  }

  public String getSubInfo() {
    return subInfo;
  }

  public Date getListingPublishedDate() {
    return listingPublishedDate;
  }

  public boolean isListingApproved() {
    return listingApproved;
  }

  public boolean isProtected() {
    return protectedValue;
  }

  public String getGroupCategories() {
    return groupCategories;
  }

  public GWContentStatus getContentStatus() {
    return contentStatus;
  }

  public String getScoreCompleteness() {
    return scoreCompleteness;
  }

  public String getGroupDesignations() {
    return groupDesignations;
  }

  public Date getTokenExpirationDate() {
    return tokenExpirationDate;
  }

  public Date getToken2ExpirationDate() {
    return token2ExpirationDate;
  }

  public String getLastViewed() {
    return lastViewed;
  }

  public int getInRecycleState() {
    return inRecycleState;
  }

  public GWItem setOrigin(String v0) {
    this.origin = v0;
    return this;
  }
}
