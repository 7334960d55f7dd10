/*
 * Abstract contract for a user store. Implementations look up, search and validate users, refresh
 * user and group membership, and report which parts of the store are configured. They also expose
 * the username rules: domain separator, length bounds and case sensitivity. The only state kept
 * here is the configured flag, which starts false and changes only through setConfigured or
 * subclass code; nothing in this class ties it to init().
 */
package com.esri.gw.security;

import com.esri.gw.data.GWUser;

public abstract class GWIdentityStoreProvider {
	protected boolean configured = false;

	public boolean isConfigured() {
		return configured;
	}

	public void setConfigured(boolean configured) {
		this.configured = configured;
	}

	public abstract void init();
	
	public abstract void updateIdentityStore();
	
	public abstract GWUser getUser(String userName);

	public abstract String getDomainSeperator();

	public abstract void setDomainSeperator(String domainSeperator);
	
	public abstract int getMinUsernameChars();
	
	public abstract void setMinUsernamechars(int minUsernamechars);
	
	public abstract int getMaxUsernamechars();
	
	public abstract void setMaxUsernamechars(int maxUsernamechars);
	
	public abstract boolean isCaseSensitive();
	
	public abstract void setCaseSensitive(boolean caseSensitive);

	public abstract GWUser searchUser(String searchPattern);

	public abstract boolean isEnterpriseUserStoreProviderConfigured();

	public abstract boolean isUserSearchFieldConfigured();

	public abstract boolean isGroupsProviderConfigured();

	public abstract void refreshUserMembership(GWUser user);

	public abstract void refreshGroupMembership(String[] groupTitles);

	public abstract boolean validateUser(String username, String password);

	public abstract boolean isAutomaticAccountCreationEnabled();
}
