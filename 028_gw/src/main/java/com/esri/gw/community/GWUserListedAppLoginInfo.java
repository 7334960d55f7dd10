/*
 * Holds one login record for a user of a listed app: the username, the time of the last login and
 * three identifiers, with plain accessors and a colon-joined text form that leaves out the login
 * time.
 */
package com.esri.gw.community;

import java.util.Date;

public class GWUserListedAppLoginInfo {
	
	private String username;
	private Date lastLogin;
	private String itemId;
	private String appActId;
	private String userActId;
	
	public GWUserListedAppLoginInfo(String username, Date lastLogin, String itemId, String appActId, String userActId) {
		super();
		this.username = username;
		this.lastLogin = lastLogin;
		this.itemId = itemId;
		this.appActId = appActId;
		this.userActId = userActId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(Date lastLogin) {
		this.lastLogin = lastLogin;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getAppActId() {
		return appActId;
	}

	public void setAppActId(String appActId) {
		this.appActId = appActId;
	}

	public String getUserActId() {
		return userActId;
	}

	public void setUserActId(String userActId) {
		this.userActId = userActId;
	}

	@Override
	public String toString() {
		// Null fields print as "null"; for example, username "ann", item "i9", app "a1" and user
		// "u2" give "ann:i9:a1:u2".
		return username + ":" + itemId + ":" + appActId + ":" + userActId;
	}

}
