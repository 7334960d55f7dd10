/*
 * Holds a group's identity, access setting, flags, dates and descriptive text as a serializable
 * value object. Most setters return the same instance so calls can be chained. A few setters
 * return void and end a chain: those for capabilities, collaboration info, category schema, auto
 * join and notifications. fromGroup builds a reduced copy carrying only the id, the boolean flags
 * and the category schema flag. The deprecated public flag maps onto the access field,
 * hasCapability searches the raw capabilities string, and toString joins title and id through a
 * separator that is decoded when the class loads.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

public class GWGroup implements Serializable {

    /**
     * Changing this value makes previously serialized groups fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 3L;
    protected String groupId;
    protected String title;
    private String owner;
    private String description;
    private String snippet;
    private String tags;
    private String phone;
    private String thumbnail;
    private boolean organization;
    private boolean invitationOnly;
    private Date created;
    private Date modified;
    private GWGroupUserMembership userMembership;
    private String featuredItemsId;
    private String accountId;
    /**
     * Backs both getAccess and the deprecated isPublic/setPublic pair. It starts as null, which
     * isPublic reads as not public.
     */
    private GWGroupAccess access;
    private boolean viewOnly;
    private GWSortOrder sortOrder;
    private String sortField;
    private boolean openData;
    private boolean fav;
    private String provider;
    private String providerGroupName;
    private boolean readOnly;
    /**
     * Kept as one string, and hasCapability tests it by substring search rather than by splitting
     * it into codes.
     */
    private String capabilities;
    private JSONObject collaborationInfo;
    boolean categorySchema;
    /**
     * These are GWBool objects rather than primitives, so they start as null instead of false.
     */
    private GWBool protectedGrp;
    private GWBool autoJoin;
    private GWBool notificationsEnabled;

    // text between title and group id in toString(), kept encoded
    private static final String TITLE_SEPARATOR = decode("");

    // each char is XORed with a key that rotates over five values
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // For example, position 6 gives 6 % 5 = 1 and key 97, and position 5 wraps back to key
            // 24.
            switch (pos % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // intern returns the pooled instance of the decoded text.
        return new String(chars).intern();
    }

    /**
     * Get a "light-weight" copy of a group with only its id and flags, not
     * the title or 'heavy-weight' attributes like tags, description,
     * capabilities, etc.
     *
     * @param group the group
     * @return the light-weight copy
     */
    public static GWGroup fromGroup(GWGroup group) {
        // Title, owner, access, dates, membership, tags, description, capabilities and the GWBool
        // fields stay at their defaults, null or false. A null group throws NullPointerException
        // at the first getter.
        GWGroup gr = new GWGroup();
        gr.setGroupId(group.getGroupId());
        gr.setFav(group.isFav());
        gr.setInvitationOnly(group.isInvitationOnly());
        gr.setOpenData(group.isOpenData());
        gr.setOrganization(group.isOrganization());
        gr.setReadOnly(group.isReadOnly());
        gr.setViewOnly(group.isViewOnly());
        gr.setHasCategorySchema(group.hasCategorySchema());
        return gr;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Returning this allows chains such as new GWGroup().setGroupId(id).setTitle(t).
     */
    public GWGroup setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public GWGroup setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getOwner() {
        return owner;
    }

    public GWGroup setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public GWGroup setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getSnippet() {
        return snippet;
    }

    public GWGroup setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public GWGroup setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getTags() {
        return tags;
    }

    public GWGroup setTags(String tags) {
        this.tags = tags;
        return this;
    }

    @Deprecated
    /**
     * deprecated. use access
     */
    public boolean isPublic() {
        // Only Public counts as public. Private, any other value and null all yield false.
        return this.access == GWGroupAccess.Public;
    }

    @Deprecated
    /**
     * deprecated. use access
     */
    public GWGroup setPublic(boolean ispublic) {
        // With true, access becomes Public and the method returns at once unless
        // GWUser.controlFlag is set, in which case execution falls through and access ends as
        // Private. With false, access is always set to Private.
        if (ispublic) {
            this.access = GWGroupAccess.Public;
            if (!GWUser.controlFlag) {
                return this;
            }
        }
        this.access = GWGroupAccess.Private;

        return this;
    }

    public boolean isOrganization() {
        return organization;
    }

    public GWGroup setOrganization(boolean organization) {
        this.organization = organization;
        return this;
    }

    public boolean isInvitationOnly() {
        return invitationOnly;
    }

    public GWGroup setInvitationOnly(boolean isInvitationOnly) {
        this.invitationOnly = isInvitationOnly;
        return this;
    }

    public Date getCreated() {
        return created;
    }

    public GWGroup setCreated(Date created) {
        this.created = created;
        return this;
    }

    public Date getModified() {
        return modified;
    }

    public GWGroup setModified(Date modified) {
        this.modified = modified;
        return this;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public GWGroup setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public GWGroupUserMembership getUserMembership() {
        return this.userMembership;
    }

    public GWGroup setUserMembership(GWGroupUserMembership userMembership) {
        this.userMembership = userMembership;
        return this;
    }

	public GWGroupAccess getAccess() {
		return this.access;
	}

	public GWGroup setAccess(GWGroupAccess access) {
		this.access = access;
		return this;
	}

	public String getFeaturedItemsId() {
		return featuredItemsId;
	}

	public GWGroup setFeaturedItemsId(String featuredItemsId) {
		this.featuredItemsId = featuredItemsId;
		return this;
	}
	
	public String getAccountId()
	{
	    return this.accountId;
	}
	
	public GWGroup setAccountId(String accountId)
	{
	    this.accountId = accountId;
	    return this;
	}

	public boolean isViewOnly() {
		return viewOnly;
	}

	public GWGroup setViewOnly(boolean viewOnly) {
		this.viewOnly = viewOnly;
		return this;
	}
	
	public GWSortOrder getSortOrder() {
		return sortOrder;
	}

	public GWGroup setSortOrder(GWSortOrder sortOrder) {
		this.sortOrder = sortOrder;
		return this;
	}

	public String getSortField() {
		return sortField;
	}

	public GWGroup setSortField(String sortField) {
		this.sortField = sortField;
		return this;
	}

	public boolean isFav() {
		return this.fav;
	}

	public GWGroup setFav(boolean fav) {
		this.fav = fav;
		return this;
	}

	public boolean isOpenData() {
		return this.openData;
	}

	public GWGroup setOpenData(boolean isOpenData) {
		this.openData = isOpenData;
		return this;
	}
	
   /**
    * Returns the stored JSONObject reference itself, so a caller's changes to it show in this
    * group.
    */
   public JSONObject getCollaborationInfo()
   {
       return collaborationInfo;
   }

   public void setCollaborationInfo(JSONObject collaborationInfo)
   {
       this.collaborationInfo = collaborationInfo;
   }

    @Override
    public String toString()
    {
    	// title and group id when there is a title, else the group id alone
    	return this.title != null && !this.title.isEmpty()
    			? "" + title + TITLE_SEPARATOR + groupId + ""
    			: "" + groupId + "";
    }

	public String getProvider() {
		return this.provider;
	}

	public GWGroup setProvider(String provider) {
		this.provider = provider;
		return this;
	}

	public String getProviderGroupName() {
		return providerGroupName;
	}

	public GWGroup setProviderGroupName(String providerGroupName) {
		this.providerGroupName = providerGroupName;
		return this;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public GWGroup setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		return this;
	}
	
	public String getCapabilities()
	{
	    return capabilities;
	}

    public void setCapabilities(String capabilities)
    {
        this.capabilities = capabilities;
    }

    /**
     * Returns false for a null capabilities string, a null capability or UNKNOWN. Otherwise it is
     * true when the capability's code occurs anywhere in the string.
     */
    public boolean hasCapability(GWGroupCapability cap)
    {
        if(this.capabilities != null
                && cap != null
                && cap != GWGroupCapability.UNKNOWN)
        {
            return this.capabilities.contains(cap.getCode());
        }
        return false;
    }
    
    public boolean hasCategorySchema() {
    	return categorySchema;
    }
    
    /**
     * Also called by fromGroup, so the reduced copy keeps this flag.
     */
    public void setHasCategorySchema(boolean categorySchema) {
    	this.categorySchema = categorySchema;
    }

	/**
	 * Returns null until a value has been set, since no default is assigned.
	 */
	public GWBool getProtectedGrp() {
		return this.protectedGrp;
	}

	public GWGroup setProtectedGrp(GWBool isProtectedGrp) {
		this.protectedGrp = isProtectedGrp;
		return this;
	}
	
	public GWBool getAutoJoin() {
		return autoJoin;
	}

	/**
	 * Returns void, unlike most setters, so it cannot be used in a chain.
	 */
	public void setAutoJoin(GWBool autoJoin) {
		this.autoJoin=autoJoin ;
	}

	public GWBool getNotificationsEnabled() {
		return notificationsEnabled;
	}

	public void setNotificationsEnabled(GWBool notificationsEnabled) {
		this.notificationsEnabled = notificationsEnabled;
	}

  private GWBool hiddenMembers;
  private GWGroupMembershipAccess membershipAccess;

  /**
   * Chains like the other setters, and hidden members stays null until this is called.
   */
  public GWGroup setHiddenMembers(GWBool v0) {
    this.hiddenMembers = v0;
    return this;
  }

  /**
   * Returns this for chaining, and membership access stays null until set.
   */
  public GWGroup setMembershipAccess(GWGroupMembershipAccess v0) {
    this.membershipAccess = v0;
    return this;
  }
}
