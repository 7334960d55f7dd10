package com.esri.gw.search;

/**
 * Refreshes what a user may find in an index after the user's groups or licences change.
 */
public interface GwIndexSecurityItf {
	public void updateSecurity(String userId);

	public void updateSecurity(String userId, boolean deleteUser);
}
