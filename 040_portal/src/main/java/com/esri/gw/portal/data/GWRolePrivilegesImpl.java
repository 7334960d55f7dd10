/*
 * Works out which admin categories a role belongs to from its inherited allowedPrivileges set. At
 * class load, a static initializer decodes privilege names and groups them into eight fixed sets,
 * one per narrow admin area. getAdminCategories asks a series of private checks, each of which
 * intersects a copy of allowedPrivileges with one of these sets or with the inherited
 * adminPrivileges or builtinPublisherRolePrivileges sets. It adds one or two category values per
 * positive check, then returns them sorted. It can also bump a request counter held by the
 * security handler.
 */
package com.esri.gw.portal.data;

import com.esri.arcgis.portal.admin.core.security.PrivilegeManager.AdminCategoryType;
import com.esri.gw.data.GWRolePrivileges;
import com.esri.gw.security.GWSecurityRequestHandlerPortalImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class GWRolePrivilegesImpl extends GWRolePrivileges {

	private static final long serialVersionUID = 1L;

	/**
	 * These eight sets are filled once by the static block below and only read afterwards; each
	 * holds privilege names taken by index from the decoded strings array.
	 */
	private static final Set<String> loginAdminPrivileges;
	private static final Set<String> licenseAdminPrivileges;
	private static final Set<String> manageServersPrivileges;
	private static final Set<String> securityAdminPrivileges;
	private static final Set<String> enterpriseGroupsAdminPrivileges;
	private static final Set<String> webSiteAdminPrivileges;
	private static final Set<String> membersAdminPrivileges;
	private static final Set<String> servicesAdminPrivileges;

	/**
	 * This flag is public, static and mutable; while it is true, every getAdminCategories call
	 * adds one to the handler's shared requestCount.
	 */
	public static boolean categoryRequestCounting = false;

	static {
		// The decoder fills eleven slots in order across two encoded tables. The sets are only
		// built after the second table is finished.
		String[] strings = new String[11];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// The first segment's length is fixed here. Each later segment's length is the char found
		// right after the previous segment, and the offset then steps past that char.
		char partLength = 24;
		int offset = -1;

		decoding:
		while (true) {
			++offset;
			String part = encoded.substring(offset, offset + partLength);
			int table = -1;

			while (true) {
				char[] chars = part.toCharArray();
				int length = chars.length;
				int position = 0;

				// each character is XOR-ed with a key that repeats every seven positions
				do {
					int key;
					// The key cycles through seven values by position modulo 7; for example,
					// position 9 uses the position-2 key.
					switch(position % 7) {
					case 0:
						key = 104;
						break;
					case 1:
						key = 55;
						break;
					case 2:
						key = 1;
						break;
					case 3:
						key = 81;
						break;
					case 4:
						key = 107;
						break;
					case 5:
						key = 124;
						break;
					default:
						key = 97;
					}

					chars[position] = (char)(chars[position] ^ key);
					++position;
				} while(position < length);

				String value = (new String(chars)).intern();
				// A table value of -1 means the first table is still being read, and 0 means the
				// second. The code switches tables by resetting encoded, partLength and offset,
				// and falls into the outer loop.
				switch(table) {
				case 0:
					strings[count++] = value;
					offset += partLength;
					if(offset < encodedLength) {
						partLength = encoded.charAt(offset);
						break;
					}

					// These index choices bind decoded names to sets; changing the decode order
					// would silently move privileges between categories.
					loginAdminPrivileges = new HashSet(Arrays.asList(new String[]{strings[10], strings[3], strings[6]}));
					licenseAdminPrivileges = new HashSet(Arrays.asList(new String[]{strings[5]}));
					manageServersPrivileges = new HashSet(Arrays.asList(new String[]{strings[9]}));
					securityAdminPrivileges = new HashSet(Arrays.asList(new String[]{strings[8]}));
					enterpriseGroupsAdminPrivileges = new HashSet(Arrays.asList(new String[]{strings[1]}));
					webSiteAdminPrivileges = new HashSet(Arrays.asList(new String[]{strings[7]}));
					membersAdminPrivileges = new HashSet(Arrays.asList(new String[]{strings[4]}));
					servicesAdminPrivileges = new HashSet(Arrays.asList(new String[]{strings[0], strings[2]}));
					break decoding;
				default:
					strings[count++] = value;
					offset += partLength;
					if(offset < encodedLength) {
						partLength = encoded.charAt(offset);
						continue decoding;
					}

					encoded = "";
					encodedLength = encoded.length();
					partLength = 26;
					offset = -1;
				}

				++offset;
				part = encoded.substring(offset, offset + partLength);
				table = 0;
			}
		}
	}

	public Set<String> getAdminCategories() {
		// The flag is read once at entry, so a change made during the call does not affect whether
		// this call is counted.
		boolean counting = this.categoryRequestCounting;
		ArrayList categories = new ArrayList();
		// A full admin also passes most narrower checks, so that role collects both full and
		// narrow categories.
		if(this.hasFullAdminPrivileges()) {
			categories.add(AdminCategoryType.PORTAL_FULL_ADMIN.getValue());
			categories.add(AdminCategoryType.SERVER_FULL_ADMIN.getValue());
		}

		if(this.hasLoginAdminPrivilege()) {
			categories.add(AdminCategoryType.PORTAL_LOGIN_ADMIN.getValue());
		}

		if(this.hasServerLoginAdminPrivilege()) {
			categories.add(AdminCategoryType.SERVER_LOGIN_ADMIN.getValue());
		}

		if(this.hasEnterpriseGroupsAdminPrivilege()) {
			categories.add(AdminCategoryType.PORTAL_ENTERPRISE_GROUPS_ADMIN.getValue());
		}

		if(this.hasLicenseAdminPrivilege()) {
			categories.add(AdminCategoryType.PORTAL_LICENSE_ADMIN.getValue());
		}

		if(this.hasManageServersPrivilege()) {
			categories.add(AdminCategoryType.PORTAL_MANAGE_SERVERS_ADMIN.getValue());
			categories.add(AdminCategoryType.SERVER_MANAGE_SERVERS_ADMIN.getValue());
		}

		if(this.hasSecurityAdminPrivilege()) {
			categories.add(AdminCategoryType.PORTAL_SECURITY_ADMIN.getValue());
			categories.add(AdminCategoryType.SERVER_SECURITY_ADMIN.getValue());
		}

		if(this.hasWebSiteAdminPrivilege()) {
			categories.add(AdminCategoryType.PORTAL_WEB_SITE_ADMIN.getValue());
		}

		if(this.hasMembersAdminPrivilege()) {
			categories.add(AdminCategoryType.PORTAL_MEMEBERS_ADMIN.getValue());
		}

		if(this.hasServicesAdminPrivilege()) {
			categories.add(AdminCategoryType.SERVER_SERVICES_ADMIN.getValue());
		}

		if(this.hasServerPublishAdminPrivilege()) {
			categories.add(AdminCategoryType.SERVER_PUBLISH_ADMIN.getValue());
		}

		// Sorting first and then copying into a LinkedHashSet keeps alphabetical order and
		// collapses any repeated values.
		Collections.sort(categories);
		LinkedHashSet result = new LinkedHashSet(categories);
		// The counter goes up only after the categories are built, once per counted call.
		if(counting) {
			int current = GWSecurityRequestHandlerPortalImpl.requestCount;
			int next = current + 1;
			GWSecurityRequestHandlerPortalImpl.requestCount = next;
		}

		return result;
	}

	private boolean hasFullAdminPrivileges() {
		// retainAll leaves only the admin privileges the role holds, and equals then asks whether
		// that is every one. With admin {a,b} and allowed {a,c}, the result is {a}, so the check
		// is false. With an empty adminPrivileges, it is true.
		HashSet privileges = new HashSet();
		privileges.addAll(allowedPrivileges);
		privileges.retainAll(adminPrivileges);
		return privileges.equals(new HashSet(adminPrivileges));
	}

	private boolean hasLoginAdminPrivilege() {
		// Holding any of the six narrower portal privileges implies login admin. Otherwise, at
		// least one of the three login privileges is required.
		if(!this.hasLicenseAdminPrivilege() && !this.hasManageServersPrivilege() && !this.hasSecurityAdminPrivilege() && !this.hasEnterpriseGroupsAdminPrivilege() && !this.hasWebSiteAdminPrivilege() && !this.hasMembersAdminPrivilege()) {
			HashSet privileges = new HashSet();
			privileges.addAll(allowedPrivileges);
			privileges.retainAll(loginAdminPrivileges);
			return !privileges.isEmpty();
		} else {
			return true;
		}
	}

	private boolean hasServerLoginAdminPrivilege() {
		// The result is true if any of the five server-side checks holds, including a plain
		// publisher privilege with no admin rights.
		return !this.hasManageServersPrivilege() && !this.hasSecurityAdminPrivilege() && !this.hasServicesAdminPrivilege() && !this.hasServerPublishAdminPrivilege() && !this.hasPublisherPrivilege()?false:true;
	}

	private boolean hasServerPublishAdminPrivilege() {
		// Publish admin needs both at least one admin privilege and at least one built-in
		// publisher privilege.
		return this.hasAnyAdminPrivilege() && this.hasPublisherPrivilege();
	}

	private boolean hasAnyAdminPrivilege() {
		// The copy matters because retainAll changes the set it is called on, and the shared
		// inherited sets must stay whole.
		HashSet privileges = new HashSet();
		privileges.addAll(allowedPrivileges);
		privileges.retainAll(adminPrivileges);
		return !privileges.isEmpty();
	}

	private boolean hasPublisherPrivilege() {
		HashSet privileges = new HashSet();
		privileges.addAll(allowedPrivileges);
		privileges.retainAll(builtinPublisherRolePrivileges);
		return !privileges.isEmpty();
	}

	private boolean hasLicenseAdminPrivilege() {
		// Like the checks below, this one is true when the role holds at least one member of the
		// fixed set, not all of them.
		HashSet privileges = new HashSet();
		privileges.addAll(allowedPrivileges);
		privileges.retainAll(licenseAdminPrivileges);
		return !privileges.isEmpty();
	}

	private boolean hasManageServersPrivilege() {
		HashSet privileges = new HashSet();
		privileges.addAll(allowedPrivileges);
		privileges.retainAll(manageServersPrivileges);
		return !privileges.isEmpty();
	}

	private boolean hasSecurityAdminPrivilege() {
		HashSet privileges = new HashSet();
		privileges.addAll(allowedPrivileges);
		privileges.retainAll(securityAdminPrivileges);
		return !privileges.isEmpty();
	}

	private boolean hasEnterpriseGroupsAdminPrivilege() {
		HashSet privileges = new HashSet();
		privileges.addAll(allowedPrivileges);
		privileges.retainAll(enterpriseGroupsAdminPrivileges);
		return !privileges.isEmpty();
	}

	private boolean hasWebSiteAdminPrivilege() {
		HashSet privileges = new HashSet();
		privileges.addAll(allowedPrivileges);
		privileges.retainAll(webSiteAdminPrivileges);
		return !privileges.isEmpty();
	}

	private boolean hasMembersAdminPrivilege() {
		HashSet privileges = new HashSet();
		privileges.addAll(allowedPrivileges);
		privileges.retainAll(membersAdminPrivileges);
		return !privileges.isEmpty();
	}

	private boolean hasServicesAdminPrivilege() {
		// The services set is the only one of these narrow sets built from two decoded names, so
		// either one is enough.
		HashSet privileges = new HashSet();
		privileges.addAll(allowedPrivileges);
		privileges.retainAll(servicesAdminPrivileges);
		return !privileges.isEmpty();
	}
}
