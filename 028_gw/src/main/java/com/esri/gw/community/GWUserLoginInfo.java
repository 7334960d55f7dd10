/*
 * Carries one login event: who logged in, when, from which app and address, and under which
 * request, with three extra methods that build shorter key strings from the same fields.
 */
package com.esri.gw.community;

import java.util.Date;

public class GWUserLoginInfo {
	
	private String username;
	private Date lastLogin;
	private String appId;
	private String ip;
	private String reqId;
	private String reqUri;
	
	public GWUserLoginInfo(String username, Date lastLogin, String appId,
			String ip, String reqId, String reqUri) {
		super();
		this.username = username;
		this.lastLogin = lastLogin;
		this.appId = appId;
		this.ip = ip;
		this.reqId = reqId;
		this.reqUri = reqUri;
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

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getReqId() {
		return reqId;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}

	public String getReqUri() {
		return reqUri;
	}

	public void setReqUri(String reqUri) {
		this.reqUri = reqUri;
	}

	@Override
	public String toString() {
		return username + ":" + appId
				+ ":" + ip
				+ ":" + reqId + ":" + reqUri;
	}


  /**
   * Returns only the username, the coarsest key this class offers.
   */
  public String toUserLoginString() {
    return username;
  }

  /**
   * Returns the same value as getAppId under a second name.
   */
  public String getAppItemId() {
    return appId;
  }

  /**
   * Pairs user and app without address or request, so every login by "ann" to "app1" maps to
   * "ann:app1".
   */
  public String toUserAppLoginString() {
    return username + ":" + appId;
  }
}
