/*
 * Records one user's membership in one group: the group id, the username, the member type and an
 * applications count, set through setters that return this and joined into comma-separated text by
 * toString.
 */
package com.esri.gw.data;

import java.io.Serializable;

public class GWGroupUserMembership implements Serializable {

	private static final long serialVersionUID = 1L;
	String username;
	String groupId;
	/**
	 * Starts as none, and applications starts at -1 rather than zero, until the setters change
	 * them.
	 */
	GWGroupMemberType memberType = GWGroupMemberType.none;
	int applications = -1;
	
	public GWGroupUserMembership(String groupId, String username)
	{
		this.groupId = groupId;
		this.username = username;
	}

	public String getUsername()
	{
		return username;
	}

	public GWGroupUserMembership setUsername(String username)
	{
		this.username = username;
		return this;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public GWGroupUserMembership setGroupId(String groupId)
	{
		this.groupId = groupId;
		return this;
	}

	public GWGroupMemberType getMemberType()
	{
		return memberType;
	}

	public GWGroupUserMembership setMemberType(GWGroupMemberType memberType)
	{
		this.memberType = memberType;
		return this;
	}

	public int getApplications() {
		return applications;
	}

	public GWGroupUserMembership setApplications(int applications) {
		this.applications = applications;
		return this;
	}

	@Override
	public String toString()
	{
		// Joins the four fields in this order, as in "g1,u1," followed by the member type and then
		// -1 for a fresh object; GWGroup.toString puts this text in square brackets.
		return groupId + "," + username + "," + memberType + "," + applications;
	}
}
