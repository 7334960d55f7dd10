/*
 * Works out which admin categories a role's privileges grant. At class load the static block
 * builds an eleven-entry string table and groups its entries into per-category privilege sets.
 * getAdminCategories tests the inherited allowedPrivileges against those sets, and against the
 * inherited adminPrivileges and builtinPublisherRolePrivileges, through intersection helpers. It
 * collects the matching category values, sorts them and returns them as an ordered set. When the
 * static countEnabled flag is set, each call also increments the request handler's counter r.
 */
package com.esri.gw.portal.data;

import com.esri.arcgis.portal.admin.core.security.PrivilegeManager;
import com.esri.gw.data.GWRolePrivileges;
import com.esri.gw.portal.security.GWSecurityRequestHandlerPortalImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * GW layer
 * 
 */
public class GWRolePrivilegesImpl extends GWRolePrivileges {

	private static final long serialVersionUID = 1L;

	private static final Set<String> loginPrivileges;
	private static final Set<String> licensePrivileges;
	private static final Set<String> manageServersPrivileges;
	private static final Set<String> securityPrivileges;
	private static final Set<String> enterpriseGroupsPrivileges;
	private static final Set<String> webSitePrivileges;
	private static final Set<String> membersPrivileges;
	private static final Set<String> servicesPrivileges;

	static {

		// Each processed chunk fills the next slot, and the index choices below assume all 11
		// slots are filled across the two passes.
		String[] s = new String[11];
		int i = 0;
		// Decodes the obfuscated string table in two passes; each chunk's
		// length is taken from the character following the previous chunk
		String str = "";
		int len = str.length();
		// n is the length of the next chunk: 24 for the first chunk of this pass, and after that
		// it is read from the string itself.
		int n = '\u0018';
		int c = -1;
		boolean lastPass = false;

		for (;;) {
			// c starts at -1 and is advanced before each substring, so the character holding a
			// chunk's length is skipped and the chunk starts just after it.
			c++;
			char[] data = str.substring(c, c + n).toCharArray();

			int t = 0;
			do {
				// The position modulo 7 selects one of seven constants for the XOR, so positions
				// 0, 7, 14 and so on share the same constant.
				data[t] = (char) (data[t] ^ (t % 7 != 0 ? (t % 7 != 1 ? (t % 7 != 2 ? (t % 7 != 3 ? (t % 7 != 4 ? (t % 7 != 5 ? '=' : 18) : 27) : 87) : 81) : 8) : 59));
				t++;
			} while (t < data.length);

			String key = new String(data);
			key = key.intern();
			s[i++] = key;

			// When more text remains, the character right after this chunk gives the next chunk's
			// length; otherwise the current pass is finished.
			if ((c += n) < len) {
				n = str.charAt(c);
				continue;
			}

			if (lastPass)
				break;

			// The second pass restarts on another table with a first-chunk length of 27, and
			// lastPass makes the loop stop once that table is used up.
			str = "";
			len = str.length();
			n = '\u001b';
			c = -1;
			lastPass = true;
		}
		
		// Login matches any of three entries and services either of two; every other category
		// matches exactly one entry.
		loginPrivileges = new HashSet<String>(Arrays.asList(s[6], s[0], s[5]));
		licensePrivileges = new HashSet<String>(Arrays.asList(s[3]));
		manageServersPrivileges = new HashSet<String>(Arrays.asList(s[2]));
		securityPrivileges = new HashSet<String>(Arrays.asList(s[9]));
		enterpriseGroupsPrivileges = new HashSet<String>(Arrays.asList(s[7]));
		webSitePrivileges = new HashSet<String>(Arrays.asList(s[10]));
		membersPrivileges = new HashSet<String>(Arrays.asList(s[1]));
		servicesPrivileges = new HashSet<String>(Arrays.asList(s[8], s[4]));
		
	}

	/**
	 * The flag is public, static and mutable, and getAdminCategories reads it once on entry.
	 */
	public static boolean countEnabled;

	public Set<String> getAdminCategories() {
		boolean b = countEnabled;
		List<String> list = new ArrayList<String>();
		
		boolean countIt = b;
		
		// Full admin adds both the portal and the server full-admin values; the later checks can
		// add further categories to the same list.
		if (isFullAdmin()) {
			list.add(PrivilegeManager.AdminCategoryType.PORTAL_FULL_ADMIN.getValue());
			list.add(PrivilegeManager.AdminCategoryType.SERVER_FULL_ADMIN.getValue());
		}
		// Holding any of the portal category privileges below, for example the license privilege,
		// also adds PORTAL_LOGIN_ADMIN.
		if (isPortalLoginAdmin()) {
			list.add(PrivilegeManager.AdminCategoryType.PORTAL_LOGIN_ADMIN.getValue());
		}
		if (isServerLoginAdmin()) {
			list.add(PrivilegeManager.AdminCategoryType.SERVER_LOGIN_ADMIN.getValue());
		}
		if (hasEnterpriseGroupsPrivilege()) {
			list.add(PrivilegeManager.AdminCategoryType.PORTAL_ENTERPRISE_GROUPS_ADMIN.getValue());
		}
		if (hasLicensePrivilege()) {
			list.add(PrivilegeManager.AdminCategoryType.PORTAL_LICENSE_ADMIN.getValue());
		}
		if (hasManageServersPrivilege()) {
			list.add(PrivilegeManager.AdminCategoryType.PORTAL_MANAGE_SERVERS_ADMIN.getValue());
			list.add(PrivilegeManager.AdminCategoryType.SERVER_MANAGE_SERVERS_ADMIN.getValue());
		}
		if (hasSecurityPrivilege()) {
			list.add(PrivilegeManager.AdminCategoryType.PORTAL_SECURITY_ADMIN.getValue());
			list.add(PrivilegeManager.AdminCategoryType.SERVER_SECURITY_ADMIN.getValue());
		}
		if (hasWebSitePrivilege()) {
			list.add(PrivilegeManager.AdminCategoryType.PORTAL_WEB_SITE_ADMIN.getValue());
		}
		if (hasMembersPrivilege()) {
			list.add(PrivilegeManager.AdminCategoryType.PORTAL_MEMEBERS_ADMIN.getValue());
		}
		if (hasServicesPrivilege()) {
			list.add(PrivilegeManager.AdminCategoryType.SERVER_SERVICES_ADMIN.getValue());
		}
		if (isServerPublishAdmin()) {
			list.add(PrivilegeManager.AdminCategoryType.SERVER_PUBLISH_ADMIN.getValue());
		}

		// The LinkedHashSet keeps the sorted order in the returned set and drops any value that
		// was added twice.
		Collections.sort(list);
		LinkedHashSet<String> lhs = new LinkedHashSet<String>(list);
		
		// The increment uses the flag value read on entry, so a change to countEnabled during the
		// call has no effect until the next call.
		if (countIt) {
			int tmpR = GWSecurityRequestHandlerPortalImpl.r;
			GWSecurityRequestHandlerPortalImpl.r = tmpR + 1;
			
		}
		
		return lhs;
	}

	/**
	 * The result is true only when allowedPrivileges holds every element of adminPrivileges; if
	 * adminPrivileges is empty, the empty intersection equals the empty set and the result is
	 * true.
	 */
	private boolean isFullAdmin() {
		Set<String> privs = new HashSet<String>();
		privs.addAll(allowedPrivileges);
		privs.retainAll(adminPrivileges);
		return privs.equals(new HashSet<String>(adminPrivileges));
	}

	private boolean isPortalLoginAdmin() {
		if (hasLicensePrivilege() || hasManageServersPrivilege()
				|| hasSecurityPrivilege() || hasEnterpriseGroupsPrivilege()
				|| hasWebSitePrivilege() || hasMembersPrivilege()) {
			return true;
		}

		// With no category privilege, any one of the three login entries is still enough.
		Set<String> privs = new HashSet<String>();
		privs.addAll(allowedPrivileges);
		privs.retainAll(loginPrivileges);
		return !privs.isEmpty();
	}

	/**
	 * Any privilege shared with the built-in publisher role is enough here, even without an admin
	 * privilege.
	 */
	private boolean isServerLoginAdmin() {
		if (hasManageServersPrivilege() || hasSecurityPrivilege()
				|| hasServicesPrivilege() || isServerPublishAdmin()
				|| hasPublisherPrivilege()) {
			return true;
		}
		return false;
	}

	/**
	 * Both are required: at least one admin privilege and at least one publisher-role privilege.
	 */
	private boolean isServerPublishAdmin() {
		if (hasAnyAdminPrivilege() && hasPublisherPrivilege()) {
			return true;
		}
		return false;
	}

	/**
	 * Each helper intersects a fresh copy of allowedPrivileges, so the inherited set is left
	 * unchanged; for example, {a, b} intersected with {b} leaves {b}, which is non-empty, so the
	 * result is true.
	 */
	private boolean hasAnyAdminPrivilege() {
		Set<String> privs = new HashSet<String>();
		privs.addAll(allowedPrivileges);
		privs.retainAll(adminPrivileges);
		return !privs.isEmpty();
	}

	private boolean hasPublisherPrivilege() {
		Set<String> privs = new HashSet<String>();
		privs.addAll(allowedPrivileges);
		privs.retainAll(builtinPublisherRolePrivileges);
		return !privs.isEmpty();
	}

	private boolean hasLicensePrivilege() {
		Set<String> privs = new HashSet<String>();
		privs.addAll(allowedPrivileges);
		privs.retainAll(licensePrivileges);
		return !privs.isEmpty();
	}

	private boolean hasManageServersPrivilege() {
		Set<String> privs = new HashSet<String>();
		privs.addAll(allowedPrivileges);
		privs.retainAll(manageServersPrivileges);
		return !privs.isEmpty();
	}

	private boolean hasSecurityPrivilege() {
		Set<String> privs = new HashSet<String>();
		privs.addAll(allowedPrivileges);
		privs.retainAll(securityPrivileges);
		return !privs.isEmpty();
	}

	private boolean hasEnterpriseGroupsPrivilege() {
		Set<String> privs = new HashSet<String>();
		privs.addAll(allowedPrivileges);
		privs.retainAll(enterpriseGroupsPrivileges);
		return !privs.isEmpty();
	}

	private boolean hasWebSitePrivilege() {
		Set<String> privs = new HashSet<String>();
		privs.addAll(allowedPrivileges);
		privs.retainAll(webSitePrivileges);
		return !privs.isEmpty();
	}

	private boolean hasMembersPrivilege() {
		Set<String> privs = new HashSet<String>();
		privs.addAll(allowedPrivileges);
		privs.retainAll(membersPrivileges);
		return !privs.isEmpty();
	}

	private boolean hasServicesPrivilege() {
		Set<String> privs = new HashSet<String>();
		privs.addAll(allowedPrivileges);
		privs.retainAll(servicesPrivileges);
		return !privs.isEmpty();
	}

}
