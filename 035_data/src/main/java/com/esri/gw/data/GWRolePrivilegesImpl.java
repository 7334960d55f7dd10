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

/**
* Allows internal use of role privileges to determine what
* role type and admin categories are available.
*
*/
public class GWRolePrivilegesImpl extends GWRolePrivileges
{
	private static final long serialVersionUID = 1L;
	/**
	* Any of these privileges gives user Portal Login Admin access.
	*/
	private static final Set<String> portalLoginPrivileges;

	/**
	* Having this privilege gives User Portal License Admin access.
	*/
	private static final Set<String> licensePrivileges;
	
	/**
	* Having this privilege gives Portal Manage Server Admin access.
	*/
	private static final Set<String> manageServersPrivileges;

	/**
	* Having this privilege gives Portal Security Admin access.
	*/
	private static final Set<String> securityPrivileges;

	/**
	* Having this privilege gives Portal Enterprise Groups Admin access.
	*/
	private static final Set<String> enterpriseGroupsPrivileges;
	
	/**
	* Having this privilege gives Portal Web Site Admin access.
	*/
	private static final Set<String> webSiteAdminPrivileges;

	/**
	* Having this privilege gives Portal Members access.
	*/
	private static final Set<String> membersPrivileges;
	
	/**
	* Any of these privileges gives user Server Services Admin access.
	*/
	private static final Set<String> servicesPrivileges;

	/**
	 * When non-zero, each call to getAdminCategories() increments the
	 * counter in GWSecurityRequestHandlerPortalImpl.
	 */
	public static int countingEnabled;
	
	/*
	 * Class initializer.
	 */
	static 
	{
		String[] privileges = decodePrivileges();
		portalLoginPrivileges = new HashSet<String>(
				Arrays.asList(new String[]{
				privileges[1],
				privileges[8],
				privileges[3]}));
		licensePrivileges = new HashSet<String>(
				Arrays.asList(new String[]{privileges[6]}));
		manageServersPrivileges = new HashSet<String>(
				Arrays.asList(new String[] {privileges[4]}));
		securityPrivileges = new HashSet<String>(
				Arrays.asList(new String[] {privileges[9]}));
		enterpriseGroupsPrivileges = new HashSet<String>(
				Arrays.asList(new String[] {privileges[0]}));
		webSiteAdminPrivileges = new HashSet<String>(
				Arrays.asList(new String[] {privileges[7]}));
		membersPrivileges = new HashSet<String>(
				Arrays.asList(new String[] {privileges[2]}));
		servicesPrivileges = new HashSet<String>(
				Arrays.asList(new String[]{
				privileges[5],
				privileges[10]}));
	}
	
	/**
	 * Decodes the privilege names from their two encoded blocks.
	 */
	private static String[] decodePrivileges()
	{
		String[] decoded = new String[11];
		int count = 0;
		count = decodeBlock(decoded, count, "", '#');
		decodeBlock(decoded, count, "", '\u001b');
		return decoded;
	}
	
	/**
	 * Decodes one block of length-prefixed segments into the target array,
	 * starting at the given index. Returns the next free index.
	 */
	private static int decodeBlock(String[] target, int count, String data, char firstLength)
	{
		int length = data.length();
		int segmentLength = firstLength;
		int position = -1;
		while (true)
		{
			position++;
			char[] chars = data.substring(Math.min(position, data.length()), Math.min(position + segmentLength, data.length())).toCharArray();
			int index = 0;
			while (index < chars.length) {
				chars[index] = (char) (chars[index] ^ keyAt(index));
				index++;
			}
			target[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < length)
			{
				segmentLength = data.charAt(position);
			}
			else
			{
				return count;
			}
		}
	}
	
	private static int keyAt(int index)
	{
		switch (index % 7)
		{
		case 0:
			return 122;
		case 1:
			return 71;
		case 2:
			return 101;
		case 3:
			return 78;
		case 4:
			return 94;
		case 5:
			return 59;
		default:
			return 95;
		}
	}
	
	public Set<String> getAdminCategories()
	{
		// To determine the set of admin categories that are available, we
		//   check the set of applicable privileges for this role against
		//   the admin categories that should be available.
		List<String> listAdminCat = new ArrayList<String>();
		int counting = GWRolePrivilegesImpl.countingEnabled;
		
		/*
		 * Check privileges for PORTAL_FULL_ADMIN\SERVER_FULL_ADMIN.
		 */
		if (hasFullAdminPrivileges())
		{
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.PORTAL_FULL_ADMIN.getValue());
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.SERVER_FULL_ADMIN.getValue());
		}
		
		/*
		 * Check privileges for PORTAL_LOGIN_ADMIN.
		 */
		if (hasPortalLoginPrivilege())
		{
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.PORTAL_LOGIN_ADMIN.getValue());
		}
		
		/*
		 * Check privileges for SERVER_LOGIN_ADMIN.
		 */
		if (hasServerLoginPrivilege())
		{
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.SERVER_LOGIN_ADMIN.getValue());
		}
		
		/*
		 * Check privileges for PORTAL_ENTERPRISE_GROUPS_ADMIN category
		 */
		if (hasEnterpriseGroupsPrivilege())
		{
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.PORTAL_ENTERPRISE_GROUPS_ADMIN.getValue());
		}
		
		/*
		 * Check privileges for PORTAL_LICENSE_ADMIN category
		 */
		if (hasLicensePrivilege())
		{
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.PORTAL_LICENSE_ADMIN.getValue());
		}
		
		/*
		 * Check privileges for PORTAL_MANAGE_SERVERS_ADMIN\SERVER_MANAGE_SERVERS_ADMIN.
		 */
		if (hasManageServersPrivilege())
		{
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.PORTAL_MANAGE_SERVERS_ADMIN.getValue());
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.SERVER_MANAGE_SERVERS_ADMIN.getValue());
		}
		
		/*
		 * Check privileges for PORTAL_SECURITY_ADMIN\SERVER_SECURITY_ADMIN.
		 */
		if (hasSecurityPrivilege())
		{							
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.PORTAL_SECURITY_ADMIN.getValue());
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.SERVER_SECURITY_ADMIN.getValue());
		}
		
		/*
		 * Check privileges for PORTAL_WEB_SITE_ADMIN category
		 */
		if (hasWebSiteAdminPrivilege())
		{
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.PORTAL_WEB_SITE_ADMIN.getValue());
		}
		
		/*
		 * Check privileges for PORTAL_MEMEBERS_ADMIN category
		 */
		if (hasMembersPrivilege())
		{
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.PORTAL_MEMEBERS_ADMIN.getValue());
		}
		
		/*
		 * Check privileges for SERVER_SERVICES_ADMIN category.
		 */
		if (hasServicesPrivilege())
		{
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.SERVER_SERVICES_ADMIN.getValue());
		}
		
		/*
		 * Check privileges for SERVER_PUBLISH_ADMIN category. Note that
		 *   this category requires both admin privileges and publishing
		 *   privilege.
		 */
		if (hasServerPublishPrivilege())
		{
			listAdminCat.add(
					PrivilegeManager.AdminCategoryType.SERVER_PUBLISH_ADMIN.getValue());
		}

		// Sort list to make a repeatable collection
		Collections.sort(listAdminCat);
		LinkedHashSet<String> categories = new LinkedHashSet<String>(listAdminCat);

		if (counting != 0)
		{
			GWSecurityRequestHandlerPortalImpl.callCount++;
		}
		
		return categories;
	}
	
	/**
	* Checks for privileges that give full admin access
	*/
	private boolean hasFullAdminPrivileges()
	{
		Set<String> set = new HashSet<String>();
		set.addAll(allowedPrivileges);
		set.retainAll(GWRolePrivileges.adminPrivileges);
		return set.equals(new HashSet<String>(GWRolePrivileges.adminPrivileges));
	}
	
	/**
	* Returns true if this is a portal login role.  Requires one privilege 
	* from the assigned group.
	*/
	private boolean hasPortalLoginPrivilege()
	{
		// Portal login privilege is implied by the special role types
		if(!hasLicensePrivilege()
				&& !hasManageServersPrivilege()
				&& !hasSecurityPrivilege()
				&& !hasEnterpriseGroupsPrivilege()
				&& !hasWebSiteAdminPrivilege()
				&& !hasMembersPrivilege())
		{
			Set<String> set = new HashSet<String>();
			set.addAll(allowedPrivileges);
			set.retainAll(portalLoginPrivileges);
			return !set.isEmpty();
		}
		return true;
	}
	
	/**
	* Returns true if this is a server login role.
	*/
	private boolean hasServerLoginPrivilege()
	{
		// Server login privilege is implied by the special role types
		if(!hasManageServersPrivilege()
				&& !hasSecurityPrivilege()
				&& !hasServicesPrivilege()
				&& !hasServerPublishPrivilege()
				&& !hasPublisherPrivilege())
		{
			return false;
		}
		return true;
	}
	
	/**
	* Returns true if this is a server publish role.  Requires administrator
	* specific privileges and publisher specific privileges
	*/
	private boolean hasServerPublishPrivilege()
	{
		if (hasAnyAdminPrivilege()
				&& hasPublisherPrivilege())
		{
			return true;
		}
		return false;
	}
	
	/**
	* Returns true if any administrator privilege is found
	*/
	private boolean hasAnyAdminPrivilege()
	{
		Set<String> set = new HashSet<String>();
		set.addAll(allowedPrivileges);
		set.retainAll(GWRolePrivileges.adminPrivileges);
		return !set.isEmpty();
	}
	
	/**
	* Returns true if any publisher privilege is found
	*/
	private boolean hasPublisherPrivilege()
	{
		Set<String> set = new HashSet<String>();
		set.addAll(allowedPrivileges);
		set.retainAll(builtinPublisherRolePrivileges);
		return !set.isEmpty();
	}
	
	/**
	* Returns true if role provides the license privilege.
	*/
	private boolean hasLicensePrivilege()
	{
		Set<String> set = new HashSet<String>();
		set.addAll(allowedPrivileges);
		set.retainAll(licensePrivileges);
		return !set.isEmpty();			
	}
	
	/**
	* Returns true if role provides the manage servers privilege.
	*/
	private boolean hasManageServersPrivilege()
	{
		Set<String> set = new HashSet<String>();
		set.addAll(allowedPrivileges);
		set.retainAll(manageServersPrivileges);
		return !set.isEmpty();
	}
	
	/**
	* Returns true if role provides the security privilege.
	*/
	private boolean hasSecurityPrivilege()
	{
		Set<String> set = new HashSet<String>();
		set.addAll(allowedPrivileges);
		set.retainAll(securityPrivileges);
		return !set.isEmpty();
	}
	
	/**
	* Returns true if role provides the enterprise groups privilege.
	*/
	private boolean hasEnterpriseGroupsPrivilege()
	{
		Set<String> set = new HashSet<String>();
		set.addAll(allowedPrivileges);
		set.retainAll(enterpriseGroupsPrivileges);
		return !set.isEmpty();
	}
	
	/**
	* Returns true if role provides the web site admin privilege
	*/
	private boolean hasWebSiteAdminPrivilege()
	{
		Set<String> set = new HashSet<String>();
		set.addAll(allowedPrivileges);
		set.retainAll(webSiteAdminPrivileges);
		return !set.isEmpty();
	}
	
	/**
	* Returns true if role provides the members privilege.
	*/
	private boolean hasMembersPrivilege()
	{
		Set<String> set = new HashSet<String>();
		set.addAll(allowedPrivileges);
		set.retainAll(membersPrivileges);
		return !set.isEmpty();
	}
	
	/**
	* Returns true if role provides the services privilege.
	*/
	private boolean hasServicesPrivilege()
	{
		Set<String> set = new HashSet<String>();
		set.addAll(allowedPrivileges);
		set.retainAll(servicesPrivileges);
		return !set.isEmpty();
	}
}
