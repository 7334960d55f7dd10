/*
 * Decides which administrative categories a role holds by intersecting the role's inherited
 * allowedPrivileges with fixed privilege sets. getAdminCategories runs one check per category,
 * gathers the matching PrivilegeManager category values, then sorts them and returns them as an
 * ordered set. The private checks copy allowedPrivileges before intersecting, so the role's own
 * set is never changed. The static initializer builds the eight category sets once per class load,
 * and all instances share them.
 */
package com.esri.gw.data;

import com.esri.arcgis.portal.admin.core.security.PrivilegeManager;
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
	 * Each of these eight sets is assigned once in the static initializer below and read by the
	 * isXxxAdmin checks.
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
	 * Several checks call each other. For example, a role whose allowed privileges overlap only
	 * the security set gets PORTAL_SECURITY_ADMIN and SERVER_SECURITY_ADMIN, plus
	 * PORTAL_LOGIN_ADMIN through isPortalLoginAdmin and SERVER_LOGIN_ADMIN through
	 * isServerLoginAdmin. Those four values are then sorted as strings.
	 */
	public Set<String> getAdminCategories() {

		List<String> adminCategoryList = new ArrayList<String>();

		if (isFullAdmin()) {
			adminCategoryList.add(PrivilegeManager.AdminCategoryType.PORTAL_FULL_ADMIN.getValue());
			adminCategoryList.add(PrivilegeManager.AdminCategoryType.SERVER_FULL_ADMIN.getValue());
		}

		if (isPortalLoginAdmin()) {
			adminCategoryList.add(PrivilegeManager.AdminCategoryType.PORTAL_LOGIN_ADMIN.getValue());
		}
		if (isServerLoginAdmin()) {
			adminCategoryList.add(PrivilegeManager.AdminCategoryType.SERVER_LOGIN_ADMIN.getValue());
		}
        if (isEnterpriseGroupsAdmin()) {
	         adminCategoryList.add(PrivilegeManager.AdminCategoryType.PORTAL_ENTERPRISE_GROUPS_ADMIN.getValue());
	    }
		if (isLicenseAdmin()) {
			adminCategoryList.add(PrivilegeManager.AdminCategoryType.PORTAL_LICENSE_ADMIN.getValue());
		}
		if (isManageServersAdmin()) {
			adminCategoryList.add(PrivilegeManager.AdminCategoryType.PORTAL_MANAGE_SERVERS_ADMIN.getValue());
			adminCategoryList.add(PrivilegeManager.AdminCategoryType.SERVER_MANAGE_SERVERS_ADMIN.getValue());
		}
		if (isSecurityAdmin()) {
			adminCategoryList.add(PrivilegeManager.AdminCategoryType.PORTAL_SECURITY_ADMIN.getValue());
			adminCategoryList.add(PrivilegeManager.AdminCategoryType.SERVER_SECURITY_ADMIN.getValue());
		}
		if (isWebSiteAdmin()) {
			adminCategoryList.add(PrivilegeManager.AdminCategoryType.PORTAL_WEB_SITE_ADMIN.getValue());
		}
		if (isMembersAdmin()) {
			adminCategoryList.add(PrivilegeManager.AdminCategoryType.PORTAL_MEMEBERS_ADMIN.getValue());
		}
		if (isServicesAdmin()) {
			adminCategoryList.add(PrivilegeManager.AdminCategoryType.SERVER_SERVICES_ADMIN.getValue());
		}
		if (isServerPublishAdmin()) {
			adminCategoryList.add(PrivilegeManager.AdminCategoryType.SERVER_PUBLISH_ADMIN.getValue());
		}
		//We need a sorted set of privileges,
		//However set class is unordered list of elements.
		//So sort the list before adding
		//it to sorted set.
		Collections.sort(adminCategoryList);
		//Use LinkedHashSet, because it maintains the order of elements.
		LinkedHashSet<String> adminCategoryLinkedHashSet = new LinkedHashSet<String>(adminCategoryList);
		
		// While adminCounter is non-zero, each call also increments the shared requestCounter on
		// GWSecurityRequestHandlerPortalImpl.
		if (GWRolePrivilegesImpl.adminCounter != 0) {
			GWSecurityRequestHandlerPortalImpl.requestCounter++;
		}

		return adminCategoryLinkedHashSet;
	}

	/**
	 * True only when allowedPrivileges contains every entry of adminPrivileges. With
	 * adminPrivileges {a,b} and allowed {a,b,c}, the intersection {a,b} equals {a,b}, so the
	 * result is true; allowed {a} gives {a}, so it is false. An empty adminPrivileges yields true.
	 */
	private boolean isFullAdmin() {
		Set<String> temporarySet = new HashSet<String>();
		temporarySet.addAll(allowedPrivileges);
		temporarySet.retainAll(adminPrivileges);
		return temporarySet.equals(new HashSet<String>(adminPrivileges));
	}

	/**
	 * Any portal-side admin category implies portal login. Only when none of them applies is a
	 * direct overlap with loginAdminPrivileges needed.
	 */
	private boolean isPortalLoginAdmin() {
		if (isLicenseAdmin() || isManageServersAdmin() || isSecurityAdmin() || isEnterpriseGroupsAdmin() || isWebSiteAdmin() || isMembersAdmin()) {
			return true;
		}
		Set<String> loginToPortalTemporarySet = new HashSet<String>();
		loginToPortalTemporarySet.addAll(allowedPrivileges);
		loginToPortalTemporarySet.retainAll(GWRolePrivilegesImpl.loginAdminPrivileges);
		return !loginToPortalTemporarySet.isEmpty();
	}

	/**
	 * Publisher privileges alone are enough for server login, even with no admin privilege;
	 * isServerPublishAdmin requires both.
	 */
	private boolean isServerLoginAdmin() {
		return isManageServersAdmin() || isSecurityAdmin() || isServicesAdmin() || isServerPublishAdmin() || hasPublisherPrivilege();
	}

	private boolean isServerPublishAdmin() {
		return hasAnyAdminPrivilege() && hasPublisherPrivilege();
	}

	/**
	 * Same copy-then-retainAll pattern as the category checks: true on any overlap, false when
	 * allowedPrivileges is empty.
	 */
	private boolean hasAnyAdminPrivilege() {
		Set<String> temporarySet = new HashSet<String>();
		temporarySet.addAll(allowedPrivileges);
		temporarySet.retainAll(adminPrivileges);
		return !temporarySet.isEmpty();
	}

	private boolean hasPublisherPrivilege() {
		Set<String> publishTemporarySet = new HashSet<String>();
		publishTemporarySet.addAll(allowedPrivileges);
		publishTemporarySet.retainAll(builtinPublisherRolePrivileges);
		return !publishTemporarySet.isEmpty();
	}

	/**
	 * Intersects a copy so that retainAll cannot alter the inherited allowedPrivileges; a single
	 * shared privilege is enough to return true.
	 */
	private boolean isLicenseAdmin() {
		Set<String> licenseTemporarySet = new HashSet<String>();
		licenseTemporarySet.addAll(allowedPrivileges);
		licenseTemporarySet.retainAll(licenseAdminPrivileges);
		return !licenseTemporarySet.isEmpty();
	}

	private boolean isManageServersAdmin() {
		Set<String> manageServersTemporarySet = new HashSet<String>();
		manageServersTemporarySet.addAll(allowedPrivileges);
		manageServersTemporarySet.retainAll(manageServersPrivileges);
		return !manageServersTemporarySet.isEmpty();
	}

	private boolean isSecurityAdmin() {
		Set<String> security2TemporarySet = new HashSet<String>();
		security2TemporarySet.addAll(allowedPrivileges);
		security2TemporarySet.retainAll(securityAdminPrivileges);
		return !security2TemporarySet.isEmpty();
	}

	private boolean isEnterpriseGroupsAdmin() {
		Set<String> enterpriseGroupsTemporarySet = new HashSet<String>();
		enterpriseGroupsTemporarySet.addAll(allowedPrivileges);
		enterpriseGroupsTemporarySet.retainAll(enterpriseGroupsAdminPrivileges);
		return !enterpriseGroupsTemporarySet.isEmpty();
	}

	private boolean isWebSiteAdmin() {
		Set<String> mapsTemporarySet = new HashSet<String>();
		mapsTemporarySet.addAll(allowedPrivileges);
		mapsTemporarySet.retainAll(webSiteAdminPrivileges);
		return !mapsTemporarySet.isEmpty();
	}

	private boolean isMembersAdmin() {
		Set<String> membersTemporarySet = new HashSet<String>();
		membersTemporarySet.addAll(allowedPrivileges);
		membersTemporarySet.retainAll(membersAdminPrivileges);
		return !membersTemporarySet.isEmpty();
	}

	private boolean isServicesAdmin() {
		Set<String> servicesTemporarySet = new HashSet<String>();
		servicesTemporarySet.addAll(allowedPrivileges);
		servicesTemporarySet.retainAll(servicesAdminPrivileges);
		return !servicesTemporarySet.isEmpty();
	}

	static {
		// Eleven slots, filled in segment order by decodedCount; the assignments after the loop
		// pick them by fixed index.
		String[] decodedStrings = new String[11];
		int decodedCount = 0;
		// Two encoded blocks of length-prefixed segments; each segment is XOR-decoded with a rolling 7-value key.
		String encoded = "";
		int encodedLength = ""
				.length();
		// Only the first segment of each block has a fixed length. Each later length is read from
		// the character that follows the previous segment.
		int segmentLength = 26;
		// Starts at -1 because the loop increments first. After a segment, position points at its
		// length character, and the next increment steps past it.
		int position = -1;
		boolean secondBlock = false;
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int keyValue;
				switch (index % 7) {
				case 0:
					keyValue = 41;
					break;
				case 1:
					keyValue = 12;
					break;
				case 2:
					keyValue = 116;
					break;
				case 3:
					keyValue = 20;
					break;
				case 4:
					keyValue = 49;
					break;
				case 5:
					keyValue = 17;
					break;
				default:
					keyValue = 5;
					break;
				}
				// XOR is applied per character, so the decoded string has the same length as its
				// segment.
				chars[index] = (char) (chars[index] ^ keyValue);
			}
			// intern makes equal decoded strings share one instance; they are used as set members
			// below.
			decodedStrings[decodedCount++] = new String(chars).intern();
			position += segmentLength;
			// A remaining character in the block means another segment follows, and its char value
			// is the next segment length.
			if (position < encodedLength) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			// When the second block is exhausted the loop ends; otherwise the state is reset below
			// to walk the second block from its start.
			if (secondBlock) {
				break;
			}
			encoded = "";
			encodedLength = ""
					.length();
			segmentLength = 24;
			position = -1;
			secondBlock = true;
		}
		// Login uses three decoded entries and services uses two. Every other category set holds
		// exactly one.
		loginAdminPrivileges = new HashSet<String>(Arrays.asList(decodedStrings[7], decodedStrings[1], decodedStrings[2]));
		licenseAdminPrivileges = new HashSet<String>(
		Arrays.asList(decodedStrings[6]));
		manageServersPrivileges = new HashSet<String>(
		Arrays.asList(decodedStrings[0]));
		securityAdminPrivileges = new HashSet<String>(
		Arrays.asList(decodedStrings[4]));
		enterpriseGroupsAdminPrivileges = new HashSet<String>(
		Arrays.asList(decodedStrings[10]));
		webSiteAdminPrivileges = new HashSet<String>(
		Arrays.asList(decodedStrings[3]));
		membersAdminPrivileges = new HashSet<String>(
		Arrays.asList(decodedStrings[9]));
		servicesAdminPrivileges = new HashSet<String>(
				Arrays.asList(decodedStrings[5], decodedStrings[8]));
	}
	/**
	 * Public mutable shared counter, read by getAdminCategories to decide whether requestCounter
	 * is incremented.
	 */
	public static int adminCounter = 0;
}
