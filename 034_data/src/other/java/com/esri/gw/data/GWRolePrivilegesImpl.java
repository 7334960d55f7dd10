/*
 * Works out which admin categories a role qualifies for from its allowed privileges, and returns
 * their values sorted. A static initializer fills eight fixed groups of privilege names from
 * strings built by decodeChunks and decode. getAdminCategories runs a chain of has* checks, each
 * intersecting the inherited allowedPrivileges with one group or with the inherited
 * adminPrivileges or builtinPublisherRolePrivileges. When the public statsEnabled flag is nonzero,
 * each call also increments GWSecurityRequestHandlerPortalImpl.statsCounter.
 */
package com.esri.gw.data;

import com.esri.arcgis.portal.admin.core.security.PrivilegeManager.AdminCategoryType;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GWRolePrivilegesImpl extends GWRolePrivileges {
	private static final long serialVersionUID = 1L;

	/**
	 * Fixed privilege-name groups, filled once in the static block below and read only by the has*
	 * checks.
	 */
	private final static Set<String> portalLoginPrivileges;
	private final static Set<String> licensePrivileges;
	private final static Set<String> manageServersPrivileges;
	private final static Set<String> securityPrivileges;
	private final static Set<String> enterpriseGroupsPrivileges;
	private final static Set<String> webSitePrivileges;
	private final static Set<String> membersPrivileges;
	private final static Set<String> servicesPrivileges;

	static {
		// Eleven slots: the two decodeChunks calls together fill indices 0 to 10, which the sets
		// below take in a fixed, non-sequential order.
		String[] strings = new String[11];
		int count = 0;
		// The returned count is passed to the second call so that it keeps filling the array where
		// the first call stopped.
		count = decodeChunks("", '"', strings, count);
		decodeChunks("", '\u001b', strings, count);

		portalLoginPrivileges = new HashSet<String>(Arrays.asList(strings[3], strings[8], strings[0]));
		licensePrivileges = new HashSet<String>(Arrays.asList(strings[9]));
		manageServersPrivileges = new HashSet<String>(Arrays.asList(strings[10]));
		securityPrivileges = new HashSet<String>(Arrays.asList(strings[6]));
		enterpriseGroupsPrivileges = new HashSet<String>(Arrays.asList(strings[1]));
		webSitePrivileges = new HashSet<String>(Arrays.asList(strings[4]));
		membersPrivileges = new HashSet<String>(Arrays.asList(strings[2]));
		servicesPrivileges = new HashSet<String>(Arrays.asList(strings[7], strings[5]));
	}

	/**
	 * Read once at the start of each getAdminCategories call; any nonzero value turns on the
	 * counter increment.
	 */
	public static int statsEnabled;

	/**
	 * Splits a packed string into chunks (the first of the given length, each
	 * following one prefixed by its length character) and decodes each chunk.
	 */
	private static int decodeChunks(String packed, int firstLength, String[] out, int count) {
		// The first chunk's length comes from the caller; each later length is the character that
		// follows a chunk. For example, with firstLength 34, chars 0 to 33 form chunk one, and the
		// char at index 34 gives the length L of chunk two, which spans indices 35 to 34+L.
		int chunkLength = firstLength;
		int offset = 0;
		while (true) {
			out[count++] = decode(packed.substring(offset, offset + chunkLength));
			offset += chunkLength;
			// The loop stops only when a chunk ends exactly at or past the end of the string, so
			// the packed lengths must add up to the full string.
			if (offset >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(offset);
			offset++;
		}
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			// Each character is XORed with a key value that depends on its position; applying the
			// same XOR again would restore the input.
			chars[index] = (char) (chars[index] ^ keyAt(index));
			index++;
		} while (index < chars.length);
		// Interning makes equal decoded names share one String instance.
		return new String(chars).intern();
	}

	/**
	 * The key repeats every 7 positions, so index 7 uses the same value as index 0.
	 */
	private static int keyAt(int index) {
		switch (index % 7) {
		case 0:
			return 64;
		case 1:
			return 3;
		case 2:
			return 23;
		case 3:
			return 99;
		case 4:
			return 21;
		case 5:
			return 39;
		default:
			return 43;
		}
	}

	public Set<String> getAdminCategories() {

		List<String> adminCategories = new ArrayList<String>();

		// The flag is copied before any work, so a change to statsEnabled during the call does not
		// affect this call's increment.
		int statsFlag = statsEnabled;
		
		if (hasAllAdminPrivileges()) {
			adminCategories.add(AdminCategoryType.PORTAL_FULL_ADMIN.getValue());
			adminCategories.add(AdminCategoryType.SERVER_FULL_ADMIN.getValue());
		}
		if (hasPortalLoginPrivilege())
			adminCategories.add(AdminCategoryType.PORTAL_LOGIN_ADMIN.getValue());

		if (hasServerLoginPrivilege())
			adminCategories.add(AdminCategoryType.SERVER_LOGIN_ADMIN.getValue());
		
		if (hasEnterpriseGroupsPrivilege()) 
			adminCategories.add(AdminCategoryType.PORTAL_ENTERPRISE_GROUPS_ADMIN.getValue());

		if (hasLicensePrivilege())
			adminCategories.add(AdminCategoryType.PORTAL_LICENSE_ADMIN.getValue());

		if (hasManageServersPrivilege()) {
			adminCategories.add(AdminCategoryType.PORTAL_MANAGE_SERVERS_ADMIN.getValue());
			adminCategories.add(AdminCategoryType.SERVER_MANAGE_SERVERS_ADMIN.getValue());
		}

		if (hasSecurityPrivilege()) {
			adminCategories.add(AdminCategoryType.PORTAL_SECURITY_ADMIN.getValue());
			adminCategories.add(AdminCategoryType.SERVER_SECURITY_ADMIN.getValue());
		}

		if (hasWebSitePrivilege())
			adminCategories.add(AdminCategoryType.PORTAL_WEB_SITE_ADMIN.getValue());

		if (hasMembersPrivilege())
			adminCategories.add(AdminCategoryType.PORTAL_MEMEBERS_ADMIN.getValue());

		if (hasServicesPrivilege())
			adminCategories.add(AdminCategoryType.SERVER_SERVICES_ADMIN.getValue());

		if (hasServerPublishPrivilege())
			adminCategories.add(AdminCategoryType.SERVER_PUBLISH_ADMIN.getValue());

		// The list is sorted first, and the LinkedHashSet then keeps that order while dropping any
		// repeated value.
		Collections.sort(adminCategories);
		Set<String> sorted = new LinkedHashSet<String>(adminCategories);

		if (statsFlag != 0) {
			GWSecurityRequestHandlerPortalImpl.statsCounter++;
		}

		return sorted;

	}

	private boolean hasAllAdminPrivileges() {
		Set<String> temp = new HashSet<String>();

		temp.addAll(allowedPrivileges);
		temp.retainAll(adminPrivileges);
		// True only when every admin privilege is allowed. This includes the case where
		// adminPrivileges is empty, because both sides are then empty.
		return (temp.equals(new HashSet<String>(adminPrivileges)));

	}

	private boolean hasPortalLoginPrivilege() {

		// Holding any portal-side admin category also counts as portal login, so the login names
		// are checked only when none of those six hold.
		if (hasLicensePrivilege() || hasManageServersPrivilege() || hasSecurityPrivilege()
				|| hasEnterpriseGroupsPrivilege() || hasWebSitePrivilege() || hasMembersPrivilege()) {
			return true;
		}

		Set<String> temp = new HashSet<String>();

		temp.addAll(allowedPrivileges);
		temp.retainAll(portalLoginPrivileges);
		return !temp.isEmpty();

	}

	private boolean hasServerLoginPrivilege() {
		// The built-in publisher check stands alone here, so a publisher role gets server login
		// even without any admin privilege.
		if (hasManageServersPrivilege() || hasSecurityPrivilege() || hasServicesPrivilege()
				|| hasServerPublishPrivilege() || hasBuiltinPublisherPrivilege()) {
			return true;
		}

		return false;
	}

	private boolean hasServerPublishPrivilege() {
		// Both must hold: a role with publisher privileges but no admin privilege gets no publish
		// category.
		if (hasAnyAdminPrivilege() && hasBuiltinPublisherPrivilege()) {
			return true;
		}

		return false;
	}

	private boolean hasAnyAdminPrivilege() {
		Set<String> temp = new HashSet<String>();

		temp.addAll(allowedPrivileges);
		temp.retainAll(adminPrivileges);
		return !temp.isEmpty();
	}

	private boolean hasBuiltinPublisherPrivilege() {

		Set<String> temp = new HashSet<String>();

		temp.addAll(allowedPrivileges);
		temp.retainAll(builtinPublisherRolePrivileges);
		return !temp.isEmpty();
	}

	private boolean hasLicensePrivilege() {

		// The allowed privileges are copied into a new set so that retainAll narrows the copy and
		// leaves the inherited collection unchanged. Every has* intersection check follows this
		// pattern.
		Set<String> temp = new HashSet<String>();

		temp.addAll(allowedPrivileges);
		temp.retainAll(licensePrivileges);
		return !temp.isEmpty();

	}

	private boolean hasManageServersPrivilege() {
		Set<String> temp = new HashSet<String>();

		temp.addAll(allowedPrivileges);
		temp.retainAll(manageServersPrivileges);
		return !temp.isEmpty();
	}

	private boolean hasSecurityPrivilege() {

		Set<String> temp = new HashSet<String>();

		temp.addAll(allowedPrivileges);
		temp.retainAll(securityPrivileges);
		return !temp.isEmpty();

	}

	private boolean hasEnterpriseGroupsPrivilege() {
		final Set<String> temp = new HashSet<String>();

		temp.addAll(allowedPrivileges);
		temp.retainAll(enterpriseGroupsPrivileges);
		return !temp.isEmpty();
	}

	private boolean hasWebSitePrivilege() {

		Set<String> temp = new HashSet<String>();

		temp.addAll(allowedPrivileges);
		temp.retainAll(webSitePrivileges);
		return !temp.isEmpty();
	}

	private boolean hasMembersPrivilege() {

		Set<String> temp = new HashSet<String>();

		temp.addAll(allowedPrivileges);
		temp.retainAll(membersPrivileges);
		return !temp.isEmpty();
	}

	private boolean hasServicesPrivilege() {

		Set<String> temp = new HashSet<String>();

		temp.addAll(allowedPrivileges);
		// Matches if either of the two service privilege names is allowed.
		temp.retainAll(servicesPrivileges);
		return !temp.isEmpty();

	}

}
