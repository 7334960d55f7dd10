/*
 * Carries descriptive metadata for an item: name, type and keywords, text fields, tags, extent,
 * image URLs, culture, category sets and an attached listing. Type keywords are kept twice: as the
 * raw array, and as an unmodifiable set in insertion order that setTypeKeywords derives from it;
 * getTypeKeywords returns the set. toListingJson exports fourteen fields into a JSONObject,
 * turning arrays and sets into JSON arrays through JSONUtil, under keys from a static table filled
 * once at class load. Set-valued fields start as the shared empty set, so their getters return a
 * set even when nothing was assigned.
 */
package com.esri.gw.data;

import java.util.List;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Descriptive information about an item.
 * <p>
 */
public class GWItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** item guid */
    private String              guid;

    private String              name;
    private String              type;
    /**
     * The raw array is kept alongside typeKeywordsSet. toListingJson and toString read the array,
     * while both getters read the set, and only setTypeKeywords updates the two together.
     */
    private String[]            typeKeywords;
    /**
     * Starts as the immutable empty set, so a caller that tries to add to the set from a fresh
     * instance gets UnsupportedOperationException.
     */
    private Set<String>         typeKeywordsSet = Collections.emptySet();
    private String              title;
    private String              description;
    private String[]            tags;
    private String              snippet;
    /**
     * Stored and returned as the same array reference. toString prints it through Arrays.toString,
     * but toListingJson does not export it.
     */
    private double[]            extent;
    private String              thumbnail;

    /** Document URL */
    private String              docUrl;
    /** Date the item was last modified */
    private Date                lastModified;
    /** Spatial reference */
    private String              spatialReference;
    /** Access information */
    private String              accessInformation;
    /** Description of license and/or use restrictions */
    private String              licenseInfo;
    /** URL of the item */
    private String              url;
    /** Specifies the default language-country (culture) */
    private String              culture;
    /** Item properties */
    private String              properties;

	/** Application categories */
    private Set<String>         appCategories = Collections.emptySet();
    /** Industries */
    private Set<String>         industries = Collections.emptySet();
    /** Languages */
    private Set<String>         languages = Collections.emptySet();

    /** Item's large image relative URL. */
    private String              largeThumbnail;
    /** Item's banner image URL. */
    private String              banner;
    /** Item's screenshot images URL; may contain one or more screenshots. */
    private Set<String>         screenshots = Collections.emptySet();

    /** Listing data for an item. */
    private GWListing			listing;

    /**
     * Leaves the field defaults in place: empty sets for the set-valued fields and null for
     * everything else.
     */
    public GWItemInfo() {
    }
    public String getName() {
        return name;
    }
    public GWItemInfo setName(String name) {
        this.name = name;
        return this;
    }
    public String getTitle() {
        return title;
    }
    public GWItemInfo setTitle(String title) {
        this.title = title;
        return this;
    }
    public String getDescription() {
        return description;
    }
    public GWItemInfo setDescription(String description) {
        this.description = description;
        return this;
    }
    public String getThumbnail() {
        return thumbnail;
    }
    public GWItemInfo setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }
    public String[] getTags() {
        return tags;
    }
    /**
     * Keeps the caller's array itself rather than a copy, so later changes to that array show up
     * here and in toListingJson.
     */
    public GWItemInfo setTags(String[] tags) {
        this.tags = tags;
        return this;
    }
    public double[] getExtent() {
        return extent;
    }
    public GWItemInfo setExtent(double[] extent) {
        this.extent = extent;
        return this;
    }
    public String getType() {
        return type;
    }
    public GWItemInfo setType(String type) {
        this.type = type;
        return this;
    }
    /**
     * Returns the derived set rather than the array that was passed in. It is the same object
     * getTypeKeywordsSet returns: duplicates removed, first-seen order kept, read-only.
     */
    public Set<String> getTypeKeywords() {
        return typeKeywordsSet;
    }
    /**
     * Example: {"a","b","a"} keeps the three-entry array as given and builds a read-only set
     * holding a then b. Passing null stores a null array and an empty set.
     */
    public GWItemInfo setTypeKeywords(String[] typeKeywords) {
        this.typeKeywords = typeKeywords;
        this.typeKeywordsSet = typeKeywords == null ? Collections.<String> emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList(typeKeywords)));
        return this;
    }
    public Set<String> getTypeKeywordsSet() {
        return typeKeywordsSet;
    }
    public String getDocUrl() {
        return docUrl;
    }
    public GWItemInfo setDocUrl(String docUrl) {
        this.docUrl = docUrl;
        return this;
    }
    public String getSnippet() {
        return snippet;
    }
    public GWItemInfo setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
    public Date getLastModified() {
        return lastModified;
    }
    /**
     * Stores the given date as the last-modified time; despite the parameter name, nothing here is
     * a creation time.
     */
    public GWItemInfo setLastModified(Date created) {
        this.lastModified = created;
        return this;
    }
    public String getGuid() {
        return guid;
    }
    public GWItemInfo setGuid(String guid) {
        this.guid = guid;
        return this;
    }
    public String getSpatialReference() {
        return spatialReference;
    }
    public GWItemInfo setSpatialReference(String spatialReference) {
        this.spatialReference = spatialReference;
        return this;
    }
    public String getAccessInformation() {
        return accessInformation;
    }
    public GWItemInfo setAccessInformation(String accessInformation) {
        this.accessInformation = accessInformation;
        return this;
    }
    public String getUrl() {
        return url;
    }
    /**
     * Unlike most setters in this class, returns void, so the call cannot be chained.
     */
    public void setUrl(String url) {
        this.url = url;
    }
    public String getLicenseInfo() {
        return licenseInfo;
    }
    public GWItemInfo setLicenseInfo(String licenseInfo) {
        this.licenseInfo = licenseInfo;
        return this;
    }
    public String getCulture() {
        // Lower-cases the value on every read, using the default locale, while the field keeps its
        // original casing. Example: "en-US" stored reads back as "en-us", but toString prints
        // "en-US".
        return culture != null ? culture.toLowerCase() : null;
    }
    public void setCulture(String culture) {
        this.culture = culture;
    }
    public String getProperties() {
        return properties;
    }
    public void setProperties(String properties) {
        this.properties = properties;
    }

	public Set<String> getAppCategories() {
		return appCategories;
	}

	/**
	 * Replaces the empty default with the given set as is, including null. Later changes to the
	 * caller's set also change what toListingJson exports.
	 */
	public void setAppCategories(Set<String> appCategories) {
		this.appCategories = appCategories;
	}

	public Set<String> getIndustries() {
		return industries;
	}

	public void setIndustries(Set<String> industries) {
		this.industries = industries;
	}
	public Set<String> getLanguages() {
		return languages;
	}

	public void setLanguages(Set<String> languages) {
		this.languages = languages;
	}
	public String getLargeThumbnail() {
		return largeThumbnail;
	}

	public void setLargeThumbnail(String largeThumbnail) {
		this.largeThumbnail = largeThumbnail;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public Set<String> getScreenshots() {
		return screenshots;
	}

	/**
	 * Stores the given set reference as is, so it is exported by toListingJson with whatever
	 * contents it holds at that moment.
	 */
	public void setScreenshots(Set<String> screenshots) {
		this.screenshots = screenshots;
	}

    /**
     * @return the listing
     */
    public GWListing getListing() {
        return listing;
    }
    /**
     * @param listing the listing to set
     */
    public void setListing(GWListing listing) {
        this.listing = listing;
    }
    /**
     * Builds a flat listing object from fourteen fields, each written once under its own key slot.
     * guid, extent, docUrl, lastModified, url, culture, properties and listing are not included.
     */
    public JSONObject toListingJson() {
        JSONObject item = new JSONObject();
        item.put(listingKeys[4], this.name);
        item.put(listingKeys[7], this.type);
        // Uses the raw typeKeywords array, so duplicates passed to setTypeKeywords appear here
        // even though getTypeKeywords drops them.
        item.put(listingKeys[13], JSONUtil.toStringJsonArray(this.typeKeywords));
        item.put(listingKeys[12], this.title);
        item.put(listingKeys[8], this.description);
        item.put(listingKeys[9], JSONUtil.toStringJsonArray(this.tags));
        item.put(listingKeys[11], this.snippet);
        item.put(listingKeys[2], this.thumbnail);
        // The sets go through the same JSONUtil helper as the arrays, and the output order follows
        // each set's iteration order.
        item.put(listingKeys[6], JSONUtil.toStringJsonArray(this.appCategories));
        item.put(listingKeys[0], JSONUtil.toStringJsonArray(this.industries));
        item.put(listingKeys[3], JSONUtil.toStringJsonArray(this.languages));
        item.put(listingKeys[10], this.largeThumbnail);
        item.put(listingKeys[5], this.banner);
        item.put(listingKeys[1], JSONUtil.toStringJsonArray(this.screenshots));
        return item;
    }

    /**
     * Fourteen key names, assigned once by the static initializer below. toListingJson indexes
     * every slot from 0 to 13, so all of them must be filled.
     */
    private static final String[] listingKeys;
    // Builds the listing key table by decoding each entry.
    static {
        // The loop runs as a state machine. The default branch (state -1) fills slot 0 and moves
        // to state 0; each state n from 0 to 11 fills slot n+1 and moves to n+1; state 12 fills
        // slot 13 and publishes the array. Adding a key means growing the array and inserting
        // another case before the final one.
        String[] keys = new String[14];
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
            // Phase 1 checks whether pos has reached limit, and phase 0 masks one char and returns
            // to phase 1. The two phases alternate until every char has been processed.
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
                        // The mask depends only on pos modulo 5, so it repeats every five chars,
                        // and XOR with the same mask is reversible.
                        switch (pos % 5) {
                            case 0:
                                mask = 33;
                                break;
                            case 1:
                                mask = 127;
                                break;
                            case 2:
                                mask = 43;
                                break;
                            case 3:
                                mask = 2;
                                break;
                            default:
                                mask = 78;
                                break;
                        }
                        work[at] = (char) (ch ^ mask);
                        pos++;
                        // Phase 0 runs only while pos is below limit, so limit is non-zero here
                        // and exactly one char is masked on each visit.
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    phase = 1;
                    continue;
                }
                // When pos reaches limit, the buffer becomes a String and is interned, so equal
                // key strings share one instance.
                if ((limit = limit) <= pos) {
                    String value = new String(buffer).intern();
                    int last = limit;
                    // Branches on current, the state captured at the start of the pass, while each
                    // branch sets state and index for the next pass.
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
                            target = keys;
                            index = 5;
                            encoded = "";
                            state = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            target = keys;
                            index = 6;
                            encoded = "";
                            state = 5;
                            continue outer;
                        case 5:
                            target[index] = value;
                            target = keys;
                            index = 7;
                            encoded = "";
                            state = 6;
                            continue outer;
                        case 6:
                            target[index] = value;
                            target = keys;
                            index = 8;
                            encoded = "";
                            state = 7;
                            continue outer;
                        case 7:
                            target[index] = value;
                            target = keys;
                            index = 9;
                            encoded = "";
                            state = 8;
                            continue outer;
                        case 8:
                            target[index] = value;
                            target = keys;
                            index = 10;
                            encoded = "";
                            state = 9;
                            continue outer;
                        case 9:
                            target[index] = value;
                            target = keys;
                            index = 11;
                            encoded = "";
                            state = 10;
                            continue outer;
                        case 10:
                            target[index] = value;
                            target = keys;
                            index = 12;
                            encoded = "";
                            state = 11;
                            continue outer;
                        case 11:
                            target[index] = value;
                            target = keys;
                            index = 13;
                            encoded = "";
                            state = 12;
                            continue outer;
                        case 12:
                            target[index] = value;
                            // listingKeys is assigned only here, after all fourteen slots are set.
                            // As a static final field, it must be assigned exactly once on the
                            // single path out of the loop.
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
    @Override
    public String toString() {
        // Joins fields with no separator. Arrays go through Arrays.toString, so their contents
        // show, and a null array prints null. Culture prints in its stored casing, not
        // lower-cased. Sets, images, listing and url are left out.
        return guid + "" + name + "" + type + ""
                + Arrays.toString(typeKeywords) + "" + title + ""
                + description + "" + Arrays.toString(tags) + ""
                + snippet + "" + Arrays.toString(extent) + ""
                + thumbnail + "" + docUrl + "" + lastModified + ""
                + spatialReference + "" + accessInformation + "" + culture;
    }


  /**
   * These five fields have no initializer and this class offers only getters for them, so a fresh
   * instance reports null for each.
   */
  private String advancedSettings;
  private String serviceProxyFilter;
  private List<GWAppProxyInfo> appProxies;
  private GWServiceProxyParams serviceProxyParams;
  private String source;

  public String getAdvancedSettings() {
    return advancedSettings;
  }

  public String getServiceProxyFilter() {
    return serviceProxyFilter;
  }

  public List<GWAppProxyInfo> getAppProxies() {
    return appProxies;
  }

  public GWServiceProxyParams getServiceProxyParams() {
    return serviceProxyParams;
  }

  public String getSource() {
    return source;
  }
}
