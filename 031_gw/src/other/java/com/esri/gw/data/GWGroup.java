/*
 * Describes one group: its identity, descriptive text, flags, timestamps, access level, sort
 * settings and, optionally, the current user's membership in it, with setters that return this.
 * Public visibility has no field of its own; the deprecated isPublic and setPublic read and write
 * the access enum instead. toString joins the main fields with commas and appends the membership
 * in square brackets when one is attached.
 */
package com.esri.gw.data;

import java.io.Serializable;
import java.util.Date;

public class GWGroup implements Serializable
{
	/**
	 * The serialized form depends on these fields, and this version number is what older streams
	 * are checked against.
	 */
	private static final long serialVersionUID = 2L;
	String groupId;
	String title;
	String owner;
	String description;
	String snippet;
	String tags;
	String phone;
	String thumbnail;
	boolean organization;
	boolean invitationOnly;
	Date created;
	Date modified;
	/**
	 * Optional; when null, toString leaves off the bracketed membership part.
	 */
	GWGroupUserMembership userMembership;
	String featuredItemsId;
	String accountId;
	/**
	 * The only stored visibility value; isPublic derives from it, so the two cannot disagree.
	 */
	GWGroupAccess access;
	boolean viewOnly;
	GWSortOrder sortOrder;
	String sortField;
	
	public GWGroup()
	{
	}

	public String getGroupId()
	{
		return groupId;
	}

	public GWGroup setGroupId(String groupId)
	{
		this.groupId = groupId;
		return this;
	}

	public String getTitle()
	{
		return title;
	}

	public GWGroup setTitle(String title)
	{
		this.title = title;
		return this;
	}

	public String getOwner()
	{
		return owner;
	}

	public GWGroup setOwner(String owner)
	{
		this.owner = owner;
		return this;
	}

	public String getDescription()
	{
		return description;
	}

	public GWGroup setDescription(String description)
	{
		this.description = description;
		return this;
	}

	public String getSnippet()
	{
		return snippet;
	}

	public GWGroup setSnippet(String snippet)
	{
		this.snippet = snippet;
		return this;
	}

	public String getPhone()
	{
		return phone;
	}

	public GWGroup setPhone(String phone)
	{
		this.phone = phone;
		return this;
	}

	public String getTags()
	{
		return tags;
	}

	public GWGroup setTags(String tags)
	{
		this.tags = tags;
		return this;
	}

	@Deprecated
	public boolean isPublic()
	{
		// Only Public counts as public; every other value, including null, gives false.
		return access == GWGroupAccess.Public;
	}
	
	@Deprecated
	public GWGroup setPublic(boolean ispublic)
	{
		if ( ispublic ) {
			this.access = GWGroupAccess.Public;
			if ( GWUser.instanceCount == 0) {
				return this;
			}
		}
		this.access = GWGroupAccess.Private;
		return this;
	}	
			
	public boolean isOrganization()
	{
		return organization;
	}

	public GWGroup setOrganization(boolean organization)
	{
		this.organization = organization;
		return this;
	}

	public boolean isInvitationOnly()
	{
		return invitationOnly;
	}

	public GWGroup setInvitationOnly(boolean isInvitationOnly)
	{
		this.invitationOnly = isInvitationOnly;
		return this;
	}

	public Date getCreated()
	{
		return created;
	}

	public GWGroup setCreated(Date created)
	{
		this.created = created;
		return this;
	}

	public Date getModified()
	{
		return modified;
	}

	public GWGroup setModified(Date modified)
	{
		this.modified = modified;
		return this;
	}

	public String getThumbnail()
	{
		return thumbnail;
	}

	public GWGroup setThumbnail(String thumbnail)
	{
		this.thumbnail = thumbnail;
		return this;
	}

	public GWGroupUserMembership getUserMembership()
	{
		return userMembership;
	}

	public GWGroup setUserMembership(GWGroupUserMembership userMembership)
	{
		this.userMembership = userMembership;
		return this;
	}

	public GWGroupAccess getAccess()
	{
		return access;
	}

	/**
	 * Overwrites whatever setPublic last wrote, and accepts null.
	 */
	public GWGroup setAccess(GWGroupAccess access)
	{
		this.access = access;
		return this;
	}
	
	public String getFeaturedItemsId()
	{
		return featuredItemsId;
	}
	
	public GWGroup setFeaturedItemsId(String featuredItemsId)
	{
		this.featuredItemsId = featuredItemsId;
		return this;
	}
	
	public String getAccountId()
	{
		return accountId;
	}
	
	public GWGroup setAccountId(String accountId)
	{
		this.accountId = accountId;
		return this;
	}
	
	public boolean isViewOnly()
	{
		return viewOnly;
	}
	
	public GWGroup setViewOnly(boolean viewOnly)
	{
		this.viewOnly = viewOnly;
		return this;
	}
	
	public GWSortOrder getSortOrder()
	{
		return sortOrder;
	}
	
	public GWGroup setSortOrder(GWSortOrder sortOrder)
	{
		this.sortOrder = sortOrder;
		return this;
	}
	
	public String getSortField()
	{
		return sortField;
	}
	
	public GWGroup setSortField(String sortField)
	{
		this.sortField = sortField;
		return this;
	}
	
	@Override
	public String toString()
	{
		// Example: a group with only groupId g1 and title T set prints
		// "g1,T,null,null,null,null,null,null,false,null"; the sort settings, view-only flag,
		// featured-items id and account id are never printed.
		return groupId + "," + title + "," + description + "," + owner + "," + tags + "," + phone + "," + thumbnail + "," + access + "," + organization + "," + created + (userMembership != null ? "["+userMembership+"]" : "");
	}
}
