package com.esri.gw.security;

import com.esri.gw.community.GWCommunity;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWAccessor;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWGroupAccess;
import com.esri.gw.data.GWGroupCapability;
import com.esri.gw.data.GWGroupMemberType;
import com.esri.gw.data.GWInvitation;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemAccess;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWItemProvision;
import com.esri.gw.data.GWListing;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWRolePrivileges;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAccess;
import com.esri.gw.data.GWUserLevel;
import com.esri.gw.data.GWUserLicensedApps;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.jobs.GWJob;
import com.esri.gw.search.GWSearch;
import com.esri.gw.util.GWUtil;

import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class GWSecurityPermissions {

    protected GWDatabase database;
    protected GWContent content;
    protected GWCommunity community;

    private static String context;

    public static final long INVALID_LICENSE_ASSIGNMENT_GRACE_PERIOD_MS = 1000L * 60 * 60 * 24 * 30;

    /**
     * A user can access a user resource if any of the following are true, where U1
     * is the user making the request, U2 is the user resource, and A1
     * and A2 are the account ids for U1 and U2 respectively:
     * <ul>
     *   <li>U2's access is Public</li>
     *   <li>U1 is U2</li>
     *   <li>A1 and A2 are not null, A1 equals A2 and U2's access is Account</li>
     *   <li>U1 can administer U2</li>
     * </ul>
     * 
     * @param user the user making the request
     * @param userResource the user resource
     * @return true if the user can access the resource
     */
    public boolean canAccess(GWUser user, GWUser userResource) {
        if (userResource == null) {
            return false;
        }

        if (userResource.getAccess() == GWUserAccess.Public) {
            return true;
        }

        if (user == null) {
            return false;
        }

        if (userResource.getUsername().equals(user.getUsername())) {
            return true;
        }

        if (user.getAccountId() != null
                && userResource.getAccountId() != null
                && user.getAccountId().equals(userResource.getAccountId())
                && userResource.getAccess() == GWUserAccess.Account) {
            return true;
        }

        if (canAdminister(user, userResource)) {
            return true;
        }

        return false;
    }

    @Deprecated
    public boolean canAccess(String username, GWUser userResource) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return canAccess(user, userResource);
    }

    public boolean canAccessOrHasPrivileges(GWUser user, GWUser userResource,
                                            String... privs) {
        if (userResource == null) {
            return false;
        }

        if (userResource.getAccess() == GWUserAccess.Public) {
            return true;
        }

        if (user == null) {
            return false;
        }

        if (canAccess(user, userResource)) {
            return true;
        }

        if (user.getAccountId() != null
                && userResource.getAccountId() != null
                && user.getAccountId().equals(userResource.getAccountId())) {
            return this.hasPrivileges(user, privs);
        }

        return false;
    }

    /**
     * Permits access to a job by its key, or to an account_admin of the job's account.
     */
    public boolean canAdminister(String apikey, GWUser user, GWJob job) {
        if (job == null) {
            return false;
        }
        if (apikey != null && apikey.equalsIgnoreCase(job.getKey())) {
            return true;
        }
        if (user != null && user.getAccountId().equalsIgnoreCase(job.getAccountId())
                && user.getRole().equals(GWUserRole.account_admin)) {
            return true;
        }

        return false;
    }

    @Deprecated
    public boolean canAdminister(String username, String userResource) {
        if (userResource == null) {
            return false;
        }
        return canAdminister(username, (database.getUser(userResource)));
    }
    
    @Deprecated
    public boolean canAdminister(String username, GWUser userResource) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return canAdminister(user, userResource);
    }

    /**
     * A user can administer a resource if any of the following are true, where U1 is
     * the user making the request and U2 is the user resource, and A1 is the account id
     * for U1 and A2 is the account id for U2:
     * <ul>
     *   <li>U1 is U2</li>
     *   <li>A1 equals A2 and U1 has role account_admin</li>
     *   <li>U1 has role site_admin</li>
     * </ul>
     */
    public boolean canAdminister(GWUser user, GWUser userResource) {
        if (user == null || userResource == null) {
            return false;
        }

        if (userResource.getUsername().equals(user.getUsername())) {
            return true;
        }

        if (user.getAccountId() != null
                && userResource.getAccountId() != null
                && user.getAccountId().equals(userResource.getAccountId())
                && user.getRole().equals(GWUserRole.account_admin)) {
            return true;
        }

        if (GWUserRole.site_admin.equals(user.getRole())) {
            return true;
        }

        return false;
    }

    @Deprecated
    public boolean canAdministerOrHasPrivileges(String username, String userResource,
            String... privs) {
        if (userResource == null) {
            return false;
        }
        return canAdministerOrHasPrivileges(username, database.getUser(userResource), privs);
    }

    @Deprecated
    public boolean canAdministerOrHasPrivileges(String username, GWUser userResource,
                                                String... privs) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return canAdministerOrHasPrivileges(user, userResource, privs);
    }
    
    /**
     * like {@link GWSecurityPermissions#canAdministerOrHasPrivileges(GWUser,GWUser,String[])} but
     * the privileges are not considered when `userResource` has role `account_admin`.
     */
    public boolean canAdministerOrHasPrivsForNonFullAdmins(GWUser user, GWUser userResource,
                                                String... privs) {

        if (user == null || userResource == null) {
            return false;
        }

        if (canAdminister(user, userResource)) {
            return true;
        }

        if (user.getAccountId() != null
                && userResource.getAccountId() != null
                && user.getAccountId().equals(userResource.getAccountId())
                && !GWUserRole.account_admin.equals(userResource.getRole())) {
            return this.hasPrivileges(user, privs);
        }

        return false;
    }

    @Deprecated
    public boolean canAdministerUserOrHasPrivileges(GWUser user, String userResource,
                                                String... privs) {
        GWUser u = null;
        if (userResource != null) {
            u = database.getUser(userResource);
        }
        return canAdministerOrHasPrivileges(user, u, privs);
    }

    /**
     * True if the user can administer the user resource or, in the same account,
     * has all of the privileges.
     */
    public boolean canAdministerOrHasPrivileges(GWUser user, GWUser userResource,
                                                String... privs) {

        if (user == null || userResource == null) {
            return false;
        }

        if (canAdminister(user, userResource)) {
            return true;
        }

        if (user.getAccountId() != null
                && userResource.getAccountId() != null
                && user.getAccountId().equals(userResource.getAccountId())) {
            return this.hasPrivileges(user, privs);
        }

        return false;
    }

    /**
     * True if the requesting user, in the same account as the target user and unable to
     * administer it, has a custom role with the required privilege while the target user
     * is an account_admin or a custom admin.
     */
    public boolean isCustomUpdateAdminOfAnyAdmin(GWUser reqUser, GWUser userResource) {

        if (reqUser == null || userResource == null) {
            return false;
        }

        if (reqUser.getAccountId() == null
                || userResource.getAccountId() == null
                || !reqUser.getAccountId().equals(userResource.getAccountId())) {

            return false;
        }

        if (canAdminister(reqUser, userResource)) {
            return false;
        }

        if ((GWUserRole.account_admin.equals(userResource.getRole())) || (isCustomAdmin(userResource))) {
            if (userResource.getRole() != null) {
                if (reqUser.getRole().isCustom()) {
                    return hasPrivileges(reqUser, decodeString(25237, -28718));
                }
            }
        } else {
            return false;
        }

        return false;
    }

    // determine if user has a custom role with any admin privileges enabled
    public boolean isCustomAdmin(GWUser u) {
        if (u == null) {
            return false;
        }

        if (u.getRole() != null) {
            if (u.getRole().isCustom()) {
                GWRolePrivileges privileges = database.getRolePrivileges(u.getRole().toString());
                if (privileges == null) {
                    return false;
                }

                return CollectionUtils.containsAny(GWRolePrivileges.adminPrivileges, privileges.getAllowedPrivileges());
            }
        }
        return false;
    }

    @Deprecated
    public boolean canAccess(String username, GWGroup groupResource) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return canAccess(user, groupResource);
    }

    /**
     * A user can access a group if any of the following are true, where U1 is
     * the user making the request, U2 is the owner of the group, A1 is the account id
     * for U1, and A2 is the account id of the group:
     * <ul>
     *   <li>the group's access is Public</li>
     *   <li>U1 is U2</li>
     *   <li>A1 equals A2, the group's access is Account and, for a custom role, U1 has the required privilege</li>
     *   <li>U1 has membership in the group</li>
     *   <li>U1 can administer the group</li>
     * </ul>
     * 
     * @param user the user making the request
     * @param groupResource the group to check
     * @return true if the user can access the group
     */
    public boolean canAccess(GWUser user, GWGroup groupResource) {
        
        boolean hasContext = (getContext() != null);
        
        if (groupResource == null) {
            return false;
        }

        if (groupResource.getAccess() == GWGroupAccess.Public) {
            return true;
        }

        if (user == null) {
            return false;
        }

        if (groupResource.getOwner().equals(user.getUsername())) {
            return true;
        }

        if (user.getAccountId() != null
                && groupResource.getAccountId() != null
                && user.getAccountId().equals(groupResource.getAccountId())
                && groupResource.getAccess() == GWGroupAccess.Account) {
            if (hasPrivilegesIfCustomRole(user, decodeString(25242, -7009))) {
                return true;
            }
        }
        
        GWGroupMemberType memberType = GWGroupMemberType.none;
        
        if (groupResource.getUserMembership() != null) {
            memberType = groupResource.getUserMembership().getMemberType();
            
            if (!hasContext) {
                memberType = database.getGroupMemberType(groupResource.getGroupId(), user.getUsername());
            }
        } 
        else {
            memberType = database.getGroupMemberType(groupResource.getGroupId(), user.getUsername());
        }
        
        if( (memberType != null) 
                && (memberType != GWGroupMemberType.none) ) {
            return true;
        }
        
        if (canAdminister(user, groupResource)) {
            return true;
        }

        return false;
    }

    /**
     * like {@link GWSecurityPermissions#canAccess(GWUser,GWGroup)} but also
     * permit access if user has requested privileges and the user and the group are in the
     * same account.
     */
    public boolean canAccessOrHasPrivileges(GWUser user, GWGroup groupResource,
                                            String... privs) {

        if (groupResource == null) {
            return false;
        }

        if (groupResource.getAccess() == GWGroupAccess.Public) {
            return true;
        }

        if (user == null) {
            return false;
        }
        
        if (canAccess(user, groupResource)) {
            return true;
        }
        
        if (user.getAccountId() != null
                && groupResource.getAccountId() != null
                && user.getAccountId().equals(groupResource.getAccountId())) {
            return hasPrivileges(user, privs);
        }
        return false;
    }

    @Deprecated
    public boolean canAdminister(String username, GWGroup groupResource) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return canAdminister(user, groupResource);
    }

    /**
     * A user can administer a group if any of the following are true, where U1 is
     * the user making the request, U2 is the owner of the group, A1 is the account id
     * for U1, and A2 is the account id of the group:
     * <ul>
     *   <li>U1 is U2</li>
     *   <li>U1 is an owner or admin of the group</li>
     *   <li>A1 equals A2 and U1 has role account_admin</li>
     *   <li>U1 has role site_admin</li>
     * </ul>
     */
    public boolean canAdminister(GWUser user, GWGroup groupResource) {
        boolean hasContext = (getContext() != null);
        if (user == null || groupResource == null) {
            return false;
        }

        if (groupResource.getOwner().equals(user.getUsername())) {
            return true;
        }
        
        GWGroupMemberType memberType = GWGroupMemberType.none;

        if (groupResource.getUserMembership() != null) {
            memberType = groupResource.getUserMembership().getMemberType();
            
            // without a context the membership on the group is looked up again
            if (!hasContext) {
                memberType = database.getGroupMemberType(groupResource.getGroupId(), user.getUsername());
            }
        } 
        else {   
            memberType = database.getGroupMemberType(groupResource.getGroupId(), user.getUsername());
        }

        if( (memberType == GWGroupMemberType.owner) 
                || (memberType == GWGroupMemberType.admin) ) {
            return true;
        }

        if (user.getAccountId() != null
                && groupResource.getAccountId() != null
                && user.getAccountId().equals(groupResource.getAccountId())
                && user.getRole().equals(GWUserRole.account_admin)) {
            return true;
        }

        if (GWUserRole.site_admin.equals(user.getRole())) {
            return true;
        }

        return false;
    }

    @Deprecated
    public boolean canAdministerOrHasPrivileges(String username, GWGroup groupResource,
                                                String... privs) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return canAdministerOrHasPrivileges(user, groupResource, privs);
    }
    
    /**
     * True if the user can administer the group or, in the group's account,
     * has all of the privileges.
     */
    public boolean canAdministerOrHasPrivileges(GWUser user, GWGroup groupResource,
                                                String... privs) {

        if (user == null || groupResource == null) {
            return false;
        }

        if (canAdminister(user, groupResource)) {
            return true;
        }

        if (user.getAccountId() != null
                && groupResource.getAccountId() != null
                && user.getAccountId().equals(groupResource.getAccountId())) {
            return this.hasPrivileges(user, privs);
        }

        return false;
    }

    /**
     * Like {@link GWSecurityPermissions#canAdministerOrHasPrivileges(GWUser, GWGroup,String[])} but
     * access is allowed if has any one privilege
     */
    public boolean canAdministerOrHasOneOfPrivileges(GWUser user, GWGroup groupResource,
                                                String... privs) {

        if (user == null || groupResource == null) {
            return false;
        }

        if (canAdminister(user, groupResource)) {
            return true;
        }

        if (user.getAccountId() != null
                && groupResource.getAccountId() != null
                && user.getAccountId().equals(groupResource.getAccountId())) {
            return this.hasOneOfPrivileges(user, privs);
        }

        return false;
    }

    @Deprecated
    public boolean canAccess(String username, GWItem itemResource) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return canAccess(user, itemResource);
    }

    /**
     * Checks item access for the user, see {@link GWSecurityPermissions#canAccess(GWAccessor, GWItem)}.
     *
     * @param user the user making the request
     * @param itemResource the item
     * @return true if the user can access the item
     */
    public boolean canAccess(GWUser user, GWItem itemResource) {
        return canAccess(new GWAccessor(user, null, false), itemResource);
    }

    /**
     * An item is accessible if it is public. For a user it is also accessible if any
     * of the following are true:
     * <ul>
     *   <li>the user is in the item's account, the item's access is Account and, for a
     *   custom role, the user has the required privilege</li>
     *   <li>the user can administer the item</li>
     *   <li>the item is not listed and is accessible to the user</li>
     *   <li>the item is listed and the user gets access through its listing</li>
     * </ul>
     * For an app without privileges, items of the app item's owner are accessible unless
     * accessed by API key; an app with privileges needs a privilege for the item.
     *
     * @param accessor the user or app making the request
     * @param itemResource the item
     * @return true if the user or app can access the item
     */
    public boolean canAccess(GWAccessor accessor, GWItem itemResource) {

        if (itemResource == null) {
            return false;
        }

        if (itemResource.getAccess() == GWItemAccess.Public) {
            return true;
        }

        if (accessor == null) {
            return false;
        }
        
        GWUser user = accessor.getUser();
        GWRegisteredApp app = accessor.getApp();

        if (user != null) {

            String itemId = itemResource.getId();
            String itemDomain = itemResource.getAccountId();
            String userDomain = user.getAccountId();

            // item shared with the user's account
            if (userDomain != null
                    && itemDomain != null
                    && userDomain.equals(itemDomain)
                    && itemResource.getAccess() == GWItemAccess.Account
                    && this.hasPrivilegesIfCustomRole(user, decodeString(25244, 27777))) {
                return true;
            }

            if (canAdminister(user, itemResource)) {
                return true;
            }

            if (!itemResource.isListed() && !itemResource.isImplicitlyListed()) {
                return database.isItemAccessible(user.getUsername(), itemId);
            }

            return canAccessByListing(user, itemResource);
            
        } 
        else if (app != null) {
            // Check if app allows access to the item
            GWItem appItem = database.getItem(app.getItemId());
            Set<String> privileges = app.getPrivileges();
            
            if(GWUtil.isEmptyCollection(privileges)) {
                if( (appItem != null) 
                        && (itemResource.getOwner().equals(appItem.getOwner()))) {
                    // not allowed when accessed by API key
                    if(!accessor.isApiKey()) {
                        return true;
                    }
                }
            }
            else {
                String itemId = itemResource.getId();
                
                if( privileges.contains(decodeString(25241, -3845) + itemId)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Deprecated
    public boolean canAdminister(String username, GWItem itemResource) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return canAdminister(user, itemResource);
    }

    public boolean canAccessOrHasPrivileges(GWUser user, GWItem itemResource,
                                            String... privs) {
        return canAccessOrHasPrivileges(new GWAccessor(user, null, false), itemResource, privs);
    }

    public boolean canAccessOrHasPrivileges(GWAccessor accessor,
                                            GWItem itemResource,
                                            String... privs ) {
        if (itemResource == null) {
            return false;
        }

        if (itemResource.getAccess() == GWItemAccess.Public) {
            return true;
        }

        if (accessor == null) {
            return false;
        }
        
        if (canAccess(accessor, itemResource)) {
            return true;
        }

        GWUser user = accessor.getUser();

        if (user != null
                && user.getAccountId() != null
                && itemResource.getAccountId() != null
                && user.getAccountId().equals(itemResource.getAccountId())) {
            return this.hasPrivileges(user, privs);
        }

        return false;
    }

    public boolean canAdminister(GWUser user, GWItem itemResource) {
        if (user == null || itemResource == null) {
            return false;
        }

        if (itemResource.getOwner().equals(user.getUsername())) {
            return true;
        }

        if (user.getAccountId() != null
                && itemResource.getAccountId() != null
                && user.getAccountId().equals(itemResource.getAccountId())
                && GWUserRole.account_admin.equals(user.getRole())) {
            return true;
        }

        if (GWUserRole.site_admin.equals(user.getRole())) {
            return true;
        }

        return false;
    }

    @Deprecated    
    public boolean canAdministerOrHasPrivileges(String username, GWItem itemResource,
                                                String... privs) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return canAdministerOrHasPrivileges(user, itemResource, privs);
    }

    public boolean canAdministerOrHasPrivileges(GWUser user, GWItem itemResource,
                                                String... privs) {
        if (user == null || itemResource == null) {
            return false;
        }
        if (canAdminister(user, itemResource)) {
            return true;
        }

        if (user.getAccountId() != null
                && itemResource.getAccountId() != null
                && user.getAccountId().equals(itemResource.getAccountId())) {
            return this.hasPrivileges(user, privs);
        }

        return false;
    }

    /**
     * Like {@link GWSecurityPermissions#canAdministerOrHasPrivileges(GWUser, GWItem,String[])} but
     * access is allowed if has any one privilege
     */
    public boolean canAdministerOrHasOneOfPrivileges(GWUser user, GWItem itemResource,
                                                String... privs) {
        if (user == null || itemResource == null) {
            return false;
        }
        if (canAdminister(user, itemResource)) {
            return true;
        }

        if (user.getAccountId() != null
                && itemResource.getAccountId() != null
                && user.getAccountId().equals(itemResource.getAccountId())) {
            return this.hasOneOfPrivileges(user, privs);
        }

        return false;
    }

    @Deprecated    
    public boolean canAccess(String username, GWAccount accountResource) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return canAccess(user, accountResource);
    }

    public boolean canAccess(GWUser user, GWAccount accountResource) {
        if (accountResource == null) {
            return false;
        }
        if (user == null) {
            return false;
        }

        if (user.getAccountId() != null
                && accountResource.getId() != null
                && user.getAccountId().equals(accountResource.getId())) {
            return true;
        }

        if (canAdminister(user, accountResource)) {
            return true;
        }

        return false;
    }

    @Deprecated
    public boolean canAdminister(String username, GWAccount accountResource) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return canAdminister(user, accountResource);
    }

    public boolean canAdminister(GWUser user, GWAccount accountResource) {
        if (user == null || accountResource == null) {
            return false;
        }

        if (user.getAccountId() != null
                && accountResource.getId() != null
                && user.getAccountId().equals(accountResource.getId())
                && user.getRole().equals(GWUserRole.account_admin)) {
            return true;
        }

        if (GWUserRole.site_admin.equals(user.getRole())) {
            return true;
        }

        return false;
    }

    /**
     * User can administer the account if user is its account_admin or, in the
     * same account, has the privileges
     * 
     * @param user
     * @param accountId
     * @param privs
     * @return 
     */
    public boolean canAdministerAccountOrHasPrivileges(GWUser user, String accountId,
                                                String... privs) {
        if (user == null || accountId == null) {
            return false;
        }
        
        if (user.getAccountId() != null
                && user.getAccountId().equals(accountId)
                && user.getRole().equals(GWUserRole.account_admin)) {
            return true;
        }
        
        if (user.getAccountId() != null
                && user.getAccountId().equals(accountId)) {
            return this.hasPrivileges(user, privs);
        }

        return false;
    }

    /**
     * True if the user can administer the account or, in that account, has all of the privileges.
     * 
     * @param user
     * @param accountResource
     * @param privs
     * @return 
     */
    public boolean canAdministerOrHasPrivileges(GWUser user, GWAccount accountResource,
                                                String... privs) {
        if (user == null || accountResource == null) {
            return false;
        }
        if (canAdminister(user, accountResource)) {
            return true;
        }

        if (user.getAccountId() != null
                && accountResource.getId() != null
                && user.getAccountId().equals(accountResource.getId())) {
            return this.hasPrivileges(user, privs);
        }

        return false;
    }

    /**
     * Like {@link GWSecurityPermissions#canAdministerOrHasPrivileges(GWUser, GWAccount,String[])} but
     * access is allowed if has any one privilege
     */
    public boolean canAdministerOrHasOneOfPrivileges(GWUser user, GWAccount accountResource,
                                                String... privs) {
        if (user == null || accountResource == null) {
            return false;
        }
        if (canAdminister(user, accountResource)) {
            return true;
        }

        if (user.getAccountId() != null
                && accountResource.getId() != null
                && user.getAccountId().equals(accountResource.getId())) {
            return this.hasOneOfPrivileges(user, privs);
        }

        return false;
    }

    @Deprecated
    public boolean canAccessInvitation(String username, String invitationId) {
        GWInvitation invitation = null;
        if (invitationId != null) {
            invitation = database.getInvitation(invitationId);
        }
        return canAccess(username, invitation);
    }

    @Deprecated
    public boolean canAccess(String username, GWInvitation invitationResource) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return canAccess(user, invitationResource);
    }

    public boolean canAccess(GWUser user, GWInvitation invitationResource) {
        if (user == null || invitationResource == null) {
            return false;
        }

        if (GWUserRole.site_admin.equals(user.getRole())) {
            return true;
        }

        if (invitationResource.getType() == GWInvitation.GWInvitationType.email) {
            if (!invitationResource.isValidateEmail()) {
                return true;
            }
            if (invitationResource.getEmail().equalsIgnoreCase(user.getEmail())) {
                return true;
            }
        }

        if (invitationResource.getType() == GWInvitation.GWInvitationType.user
                && invitationResource.getUsername().equals(user.getUsername())){
            return true;
        }
        
        if (canAdminister(user, invitationResource)) {
            return true;
        }

        return false;
    }

    @Deprecated
    public boolean canAdministerInvitation(String username, String invitationId) {
        GWInvitation invitation = null;
        if (invitationId != null) {
            invitation = database.getInvitation(invitationId);
        }
        return canAdminister(username, invitation);
    }

    public boolean canAdministerInvitation(GWUser user, String invitationId) {
        GWInvitation invitation = null;
        if (invitationId != null) {
            invitation = database.getInvitation(invitationId);
        }
        return canAdminister(user, invitation);
    }

    public boolean canAdministerOrHasPrivileges(GWUser user, String invitationId,
            String... privs) {
        GWInvitation invitation = null;
        if (invitationId != null) {
            invitation = database.getInvitation(invitationId);
        }
        return canAdministerOrHasPrivileges(user, invitation, privs);
    }
    
    @Deprecated
    public boolean canAdminister(String username, GWInvitation invitationResource) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return canAdminister(user, invitationResource);
    }

    public boolean canAdminister(GWUser user, GWInvitation invitationResource) {
        if (user == null || invitationResource == null) {
            return false;
        }

        if (GWUserRole.site_admin.equals(user.getRole())) {
            return true;
        }

        if (invitationResource.getTargetType() == GWInvitation.GWInvitationTargetType.account
                && user.getAccountId() != null
                && user.getAccountId().equals(invitationResource.getTargetId())
                && user.getRole().equals(GWUserRole.account_admin)) {
            return true;
        }

        return false;
    }

    public boolean canAdministerOrHasPrivileges(GWUser user, GWInvitation invitationResource,
                                                String... privs) {
        if (user == null || invitationResource == null) {
            return false;
        }

        if (canAdminister(user, invitationResource)) {
            return true;
        }

        if (invitationResource.getTargetType() == GWInvitation.GWInvitationTargetType.account
                && user.getAccountId() != null
                && user.getAccountId().equals(invitationResource.getTargetId())) {
            return this.hasPrivileges(user, privs);
        }

        return false;
    }

    /**
     * @param user
     * @param privs
     * @return true if user has a custom role and has permission for all
     * privileges in privs (only the first one is checked without a context)
     */
    public boolean hasPrivileges(GWUser user, final String... privs) {
        boolean hasContext = (getContext() != null);
       
        boolean hasPrivs = false;
        if (user == null) {
            return false;
        }

        GWUserRole role = user.getRole();
        if (role == null) {
            return false;
        }

        if (!role.isCustom() || privs.length < 1) {
              return false;
        }
                
        GWRolePrivileges permissions = database.getRolePrivileges(role.toString());
        if (permissions != null) {
            // check permission for each priv. If any priv returns false then access is false
            hasPrivs = true;
            
            GWAccount userAcct = database.getAccount(user.getAccountId());

            for (String priv : privs) {
                hasPrivs &= permissions.isAllowed(priv, user, userAcct);

                if(!hasContext) {
                    break;
                }
            }
        }
        return hasPrivs;
    }

    /**
     * Uses the stored privileges of a custom role when a context is set, otherwise
     * the privileges of the builtin role.
     * 
     * @param user
     * @param privs
     * @return true if user has a builtin/custom role and has permission for all
     * privileges in privs (only the first one is checked without a context)
     */
    public boolean hasPrivilegesBuiltinOrCustomRole(GWUser user, String... privs) {

        boolean hasPrivs = false;
        boolean hasContext = (getContext() != null);
        GWRolePrivileges permissions = null;
        GWRolePrivileges stockPerms = null;
        if (user == null) {
            return false;
        }

        GWUserRole role = user.getRole();
        if (role == null) {
            return false;
        }

        if(privs.length > 0) {
            if (user.getRole().isCustom()) {
                permissions = database.getRolePrivileges(role.toString());
            }
            if(!hasContext || !user.getRole().isCustom()) {
                stockPerms = new GWRolePrivileges();
                stockPerms.fromBuiltinRole(user.getRole());
                permissions = stockPerms;
            }
        }
        else {
            return false;
        }

        if (permissions != null) {
            // check permission for each priv. If any priv returns false then access is false
            hasPrivs = true;
            GWAccount userAcct = database.getAccount(user.getAccountId());

            for (String priv : privs) {
                hasPrivs &= permissions.isAllowed(priv, user, userAcct);
                
                // short circuit
                if(!hasContext) {
                    break;
                }                
            }
        }

        return hasPrivs;
    }

    @Deprecated    
    public boolean hasPrivileges(String username, final String... privs) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return hasPrivileges(user, privs);
    }

    /**
     * Returns true if user has custom role, and the role defined has one of the privs enabled
     * 
     * @param user
     * @param privs
     * @return 
     */
    public boolean hasOneOfPrivileges(GWUser user, final String... privs) {

        boolean hasContext = (getContext() != null);
        if (user == null) {
            return false;
        }

        GWUserRole role = user.getRole();
        if (role == null) {
            return false;
        }

        // check if role is custom role.
        if (!role.isCustom() || privs.length < 1) {
            return false;
        }

        GWRolePrivileges permissions = database.getRolePrivileges(role.toString());
        if (permissions != null) {
            GWAccount userAcct = database.getAccount(user.getAccountId());
            for (String priv : privs) {
                if (permissions.isAllowed(priv, user, userAcct)) {
                    return true;
                }
                if(!hasContext) {
                    break;
                }
            }
        }
        return false;
    }

    @Deprecated
    public boolean hasOneOfPrivileges(String username, final String... privs) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
        }
        return hasOneOfPrivileges(user, privs);
    }

    @Deprecated
    public boolean hasPrivilegesIfCustomRole(String username, final String... privs) {
        GWUser user = null;
        if (username != null) {
            user = database.getUser(username);
            return hasPrivilegesIfCustomRole(user, privs);
        }
        else {
            return false;
        }
    }
    /*
     * returns true if
     * 1.  role not custom role or
     * 2.  privilege enabled if role custom role
     */

    public boolean hasPrivilegesIfCustomRole(GWUser u, final String... privs) {
        if (u == null) {
            return false;
        }
        if (u.getRole() != null) {
            if (u.getRole().isCustom()) {
                return hasPrivileges(u, privs);
            }
        }
        return true;
    }

    public boolean canOwnItems(String username) {
        GWUser user = null;
        if (!GWUtil.isEmpty(username)) {
            user = database.getUser(username);
        }
        return canOwnItems(user);
    }

    public boolean canOwnItems(GWUser user) {
        if (user != null) {
            if (GWUserLevel.isOneOfLevel1(user.getLevel())) {
                return false;
            }
            if( !hasPrivilegesIfCustomRole(user, decodeString(25240, -7725)) ) {
                return false;
            }
            return true;
        }
        return false;
    }

    
    
    /**
     * user can own groups if not of level 1 and, for a custom role, has the required privilege
     * @param user
     * @return true if user can own groups
     */
    public boolean canOwnGroups(GWUser user) {
        if (user != null) {
            if (GWUserLevel.isOneOfLevel1(user.getLevel())) {
                return false;
            }
            if( !hasPrivilegesIfCustomRole(user, decodeString(25245, 32363)) ) {
                return false;
            }
            return true;
        }

        return false;
    }

    public boolean hasUpdateItemControl(String user, String itemId) {
        
        if(GWUtil.isEmpty(user) || GWUtil.isEmpty(itemId)) {
            return false;
        }
        
        return database.hasGroupCapability(user, itemId, GWGroupCapability.UPDATE_ITEM_CONTROL);
    }

    
    /**
     * Returns true if the item is not only data licensed or not listed. Otherwise the
     * user must be able to administer the item or have the required privilege, or get
     * access through the item's listing: by license entitlement if the listing is
     * licensed by user, else by a shareable item provision of the user's account.
     */
    public boolean canAccessIfDataLicensed(GWUser user, GWItem item) {
        String entitlementId = null;

        if (item == null) {
            return false;
        }

        // if item is not data licensed
        if (!item.isOnlyDataLicensed()) {
            return true;
        }

        // if item is only data licensed but it isnt listed, then we don't care
        if (!(item.isListed() || item.isImplicitlyListed())) {
            return true;
        }

        // item is data licensed and is listed
        
        // user cant be empty
        if (user == null) {
            return false;
        }

        if (this.canAdministerOrHasPrivileges(user, item, decodeString(25247, 24997))) {
            return true;
        }

        String userAccountId = user.getAccountId();
        
        // user account cant be null
        if (GWUtil.isEmpty(userAccountId)) {
            return false;
        }
        
        GWItemInfo itemInfo;
        
        // if an implicit listing, fetch parent listing for item
        if (item.isImplicitlyListed()) {
            entitlementId = item.getParentEntitlement();
            itemInfo = content.getItemInfo(item.getParentListingId());
        } else {
            itemInfo = content.getItemInfo(item.getId());
        }
        
        GWListing listing = (itemInfo == null) ? null : itemInfo.getListing();

        // listing cannot be null
        if (listing == null) {
            return false;
        }

        // listing is licensed by user
        if (listing.isLicenseByUser()) {
            return hasLicenseEntitlement(user, entitlementId, listing);               
        }
        else {
            // access item if the user's account has a shareable provision of the listing
            return canShareItemProvision(listing.getItemId(), userAccountId);
        }
    }

    
    private boolean canAccessByListing(GWUser user, GWItem item) {
        
        if(user == null || item == null) {
            return false;
        }

        boolean isAvailableThroughContent = false;
        GWListing listing = null;
        String entitlementId = null;

        // if item is not listed, then we can not get access through content.
        if (!(item.isListed() || item.isImplicitlyListed())) {
            return true;
        }

        if(item.getAccess() == GWItemAccess.Public) {
            return true;
        }
        
        String userAccountId = user.getAccountId();
        
        // user account cant be null
        if (GWUtil.isEmpty(userAccountId)) {
            return false;
        }

        GWItemInfo itemInfo;
        
        // if an implicit listing, fetch parent listing for item
        if (item.isImplicitlyListed()) {
            entitlementId = item.getParentEntitlement();
            itemInfo = content.getItemInfo(item.getParentListingId());
        }
        else {
            itemInfo = content.getItemInfo(item.getId());
        }
        listing = (itemInfo == null) ? null : itemInfo.getListing();

        // listing cannot be null
        if (listing == null) {
            return false;
        }

        if (listing.isLicenseByUser()) {
            return hasLicenseEntitlement(user, entitlementId, listing);               
        }
        else {
            // the listing item must be accessible to the user, or the user must be
            // account_admin or have one of the privileges
            
            isAvailableThroughContent = database.isItemAccessible(user.getUsername(), listing.getItemId());
            if(isAvailableThroughContent) {
                // check if item can be shared
            }
             // account_admin bypasses check
            else if(GWUserRole.account_admin.equals(user.getRole()) ) {
                     
            }
             // special privs allow access
            else if(hasOneOfPrivileges(user, decodeString(25246, -10213), decodeString(25243, -9389))) {
            }
            else {
                return false;
            }

            return canShareItemProvision(listing.getItemId(), userAccountId);
        }
    }
    
    
    /**
     * True if the account has a shareable provision of the listing.
     * 
     * @param listingId item id of the listing
     * @param userAccountId
     * @return 
     */
    private boolean canShareItemProvision(String listingId, String userAccountId) {
        
        if(GWUtil.isEmpty(listingId) || GWUtil.isEmpty(userAccountId)) {
            return false;
        }
        
        GWItemProvision itemProvision = null;
        itemProvision = database.getItemProvisionByProvisionedItemId(listingId, userAccountId);
            
        if(itemProvision != null && itemProvision.canShare()) {
            return true;
        }
        
        return false;
    }
    /**
     * Returns true if user license entitlements allows access to the item (included implicit items too).
     * 
     * @param user
     * @param entitlementId
     * @param listing
     * @return 
     */
    private boolean hasLicenseEntitlement(GWUser user, String entitlementId, GWListing listing) {
        
        if(user == null || listing == null) {
            return false;
        }
        
        // if the listing is not licensed by user then we have access
        if(!listing.isLicenseByUser()) {
            return true;
        } 
        
        // licensed by user so need entitlement
        GWUserLicensedApps uLicenseEntitlements = community.getUserLicensedApps(user);
        Map<String, Set<String>> appEntitlements = uLicenseEntitlements.getAppEntitlements();
        
        // an entitlement is required, it must be among the user's entitlements for the listing
        if(!GWUtil.isEmpty(entitlementId)) {
            Set<String> allowedEntitlements = appEntitlements.get(listing.getItemId());
            
            if(GWUtil.isEmptyCollection(allowedEntitlements)) {
                return false;
            }
            
            if(!allowedEntitlements.contains(entitlementId)) {
                return false;
            }
        }

        // user is good with entitlements, now to see if user is licensed for the listing
        return uLicenseEntitlements.isUserLicensedFor(listing.getItemId());
    }
    
    /**
     * Determine whether user has admin privileges on a server. The
     * user must either be account_admin or be able to access the
     * server's administrator item.
     * 
     * @param username admin requesting edit to server administrator
     * @param server server
     * @param search search search
     * @param content content content
     * @return true if user has admin privs on server administrator item
     */
    public boolean hasAdminPrivilegesOnServer(String username, GWServer server,
                                                     GWSearch search, GWContent content) {

        GWUser user = database.getUser(username);
        
        if(GWUserRole.account_admin.equals(user.getRole())) {
            return true;
        }
        
        if(server.getAdministratorItemId() == null) {
            return false;
        }
        
        GWItem adminItem = content.getItem(server.getAdministratorItemId());

        return canAccess(user, adminItem);
    }

    public boolean hasGroupMemberAccess(GWUser user, String groupId) {
        return hasGroupMemberAccess(user, database.getGroup(groupId));
    }

    /**
     * Determine if user can access as a group member. The group owner and any
     * member type other than none are allowed, as are account admin and site admin.
     * 
     * @param user user to check
     * @param groupResource group to evaluate
     * @return true if user has group member access
     */
    public boolean hasGroupMemberAccess(GWUser user, GWGroup groupResource) {
        boolean hasContext = (getContext() != null);
        if (groupResource == null || user == null) {
            return false;
        }

        if (groupResource.getOwner().equals(user.getUsername())) {
            return true;
        }
        
        GWGroupMemberType memberType = GWGroupMemberType.none;

        if (groupResource.getUserMembership() != null) {
            memberType = groupResource.getUserMembership().getMemberType();
            
            // without a context the membership on the group is looked up again
            if (!hasContext) {
                memberType = database.getGroupMemberType(groupResource.getGroupId(), user.getUsername());
            }
        } 
        else {   
            memberType = database.getGroupMemberType(groupResource.getGroupId(), user.getUsername());
        }

        if ((memberType != null) && (memberType != GWGroupMemberType.none)) {
            return true;
        }

        if (user.getAccountId() != null
                && groupResource.getAccountId() != null
                && user.getAccountId().equals(groupResource.getAccountId())
                && user.getRole().equals(GWUserRole.account_admin)) {
            return true;
        }

        if (GWUserRole.site_admin.equals(user.getRole())) {
            return true;
        }

        return false;
    }
    
    public void setDatabase(GWDatabase d) {
        this.database = d;
    }

    public void setContent(GWContent c) {
        this.content = c;
    }

    public void setCommunity(GWCommunity c) {
        this.community = c;
    }

    /**
     * While a context is set, the membership stored on a group is trusted and all
     * requested privileges are checked; with a null context the membership is looked
     * up again and only the first privilege is checked.
     *
     * @param s
     */
    public static void setContext(String s) {
        GWSecurityPermissions.context = s;
    }

    public static String getContext() {
        return GWSecurityPermissions.context;
    }

    private static int itemCheckFlag;
    private static int accountCheckFlag;

    public static int getItemCheckFlag() {
        return itemCheckFlag;
    }

    public static int getAccountCheckFlag() {
        return accountCheckFlag;
    }

    // decodes one of the class's encoded string constants and caches it
    private static String decodeString(int identifier, int xid) {
        int index = (identifier ^ 0x629d) & 0xffff;
        if (GWSecurityPermissions.decodedStringCache[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            if (chars.length == 0) {
                return "";
            }
            int offset;
            switch (chars[0] & 0xff) {
                case 0: offset = 3; break;
                case 1: offset = 107; break;
                case 2: offset = 154; break;
                case 3: offset = 166; break;
                case 4: offset = 205; break;
                case 5: offset = 233; break;
                case 6: offset = 224; break;
                case 7: offset = 24; break;
                case 8: offset = 141; break;
                case 9: offset = 49; break;
                case 10: offset = 50; break;
                case 11: offset = 181; break;
                case 12: offset = 8; break;
                case 13: offset = 144; break;
                case 14: offset = 83; break;
                case 15: offset = 135; break;
                case 16: offset = 173; break;
                case 17: offset = 35; break;
                case 18: offset = 193; break;
                case 19: offset = 15; break;
                case 20: offset = 170; break;
                case 21: offset = 127; break;
                case 22: offset = 216; break;
                case 23: offset = 254; break;
                case 24: offset = 232; break;
                case 25: offset = 186; break;
                case 26: offset = 155; break;
                case 27: offset = 37; break;
                case 28: offset = 225; break;
                case 29: offset = 0; break;
                case 30: offset = 97; break;
                case 31: offset = 93; break;
                case 32: offset = 80; break;
                case 33: offset = 100; break;
                case 34: offset = 67; break;
                case 35: offset = 121; break;
                case 36: offset = 211; break;
                case 37: offset = 230; break;
                case 38: offset = 61; break;
                case 39: offset = 120; break;
                case 40: offset = 133; break;
                case 41: offset = 79; break;
                case 42: offset = 77; break;
                case 43: offset = 56; break;
                case 44: offset = 17; break;
                case 45: offset = 174; break;
                case 46: offset = 1; break;
                case 47: offset = 101; break;
                case 48: offset = 27; break;
                case 49: offset = 251; break;
                case 50: offset = 92; break;
                case 51: offset = 159; break;
                case 52: offset = 201; break;
                case 53: offset = 123; break;
                case 54: offset = 44; break;
                case 55: offset = 202; break;
                case 56: offset = 238; break;
                case 57: offset = 183; break;
                case 58: offset = 197; break;
                case 59: offset = 51; break;
                case 60: offset = 57; break;
                case 61: offset = 140; break;
                case 62: offset = 5; break;
                case 63: offset = 185; break;
                case 64: offset = 25; break;
                case 65: offset = 70; break;
                case 66: offset = 138; break;
                case 67: offset = 46; break;
                case 68: offset = 228; break;
                case 69: offset = 168; break;
                case 70: offset = 179; break;
                case 71: offset = 63; break;
                case 72: offset = 73; break;
                case 73: offset = 85; break;
                case 74: offset = 137; break;
                case 75: offset = 229; break;
                case 76: offset = 109; break;
                case 77: offset = 31; break;
                case 78: offset = 177; break;
                case 79: offset = 147; break;
                case 80: offset = 53; break;
                case 81: offset = 215; break;
                case 82: offset = 182; break;
                case 83: offset = 115; break;
                case 84: offset = 132; break;
                case 85: offset = 206; break;
                case 86: offset = 14; break;
                case 87: offset = 112; break;
                case 88: offset = 99; break;
                case 89: offset = 167; break;
                case 90: offset = 227; break;
                case 91: offset = 55; break;
                case 92: offset = 207; break;
                case 93: offset = 164; break;
                case 94: offset = 75; break;
                case 95: offset = 52; break;
                case 96: offset = 213; break;
                case 97: offset = 191; break;
                case 98: offset = 156; break;
                case 99: offset = 125; break;
                case 100: offset = 104; break;
                case 101: offset = 248; break;
                case 102: offset = 87; break;
                case 103: offset = 128; break;
                case 104: offset = 146; break;
                case 105: offset = 249; break;
                case 106: offset = 223; break;
                case 107: offset = 9; break;
                case 108: offset = 175; break;
                case 109: offset = 108; break;
                case 110: offset = 212; break;
                case 111: offset = 178; break;
                case 112: offset = 222; break;
                case 113: offset = 89; break;
                case 114: offset = 149; break;
                case 115: offset = 98; break;
                case 116: offset = 231; break;
                case 117: offset = 36; break;
                case 118: offset = 96; break;
                case 119: offset = 157; break;
                case 120: offset = 34; break;
                case 121: offset = 32; break;
                case 122: offset = 39; break;
                case 123: offset = 190; break;
                case 124: offset = 240; break;
                case 125: offset = 38; break;
                case 126: offset = 26; break;
                case 127: offset = 145; break;
                case 128: offset = 235; break;
                case 129: offset = 18; break;
                case 130: offset = 11; break;
                case 131: offset = 72; break;
                case 132: offset = 110; break;
                case 133: offset = 114; break;
                case 134: offset = 106; break;
                case 135: offset = 117; break;
                case 136: offset = 218; break;
                case 137: offset = 82; break;
                case 138: offset = 210; break;
                case 139: offset = 21; break;
                case 140: offset = 151; break;
                case 141: offset = 162; break;
                case 142: offset = 236; break;
                case 143: offset = 171; break;
                case 144: offset = 252; break;
                case 145: offset = 122; break;
                case 146: offset = 172; break;
                case 147: offset = 163; break;
                case 148: offset = 103; break;
                case 149: offset = 23; break;
                case 150: offset = 113; break;
                case 151: offset = 116; break;
                case 152: offset = 220; break;
                case 153: offset = 42; break;
                case 154: offset = 84; break;
                case 155: offset = 13; break;
                case 156: offset = 189; break;
                case 157: offset = 54; break;
                case 158: offset = 59; break;
                case 159: offset = 60; break;
                case 160: offset = 217; break;
                case 161: offset = 200; break;
                case 162: offset = 158; break;
                case 163: offset = 124; break;
                case 164: offset = 242; break;
                case 165: offset = 119; break;
                case 166: offset = 152; break;
                case 167: offset = 65; break;
                case 168: offset = 131; break;
                case 169: offset = 68; break;
                case 170: offset = 196; break;
                case 171: offset = 105; break;
                case 172: offset = 247; break;
                case 173: offset = 90; break;
                case 174: offset = 45; break;
                case 175: offset = 102; break;
                case 176: offset = 243; break;
                case 177: offset = 16; break;
                case 178: offset = 4; break;
                case 179: offset = 253; break;
                case 180: offset = 148; break;
                case 181: offset = 250; break;
                case 182: offset = 12; break;
                case 183: offset = 74; break;
                case 184: offset = 40; break;
                case 185: offset = 118; break;
                case 186: offset = 43; break;
                case 187: offset = 22; break;
                case 188: offset = 142; break;
                case 189: offset = 187; break;
                case 190: offset = 41; break;
                case 191: offset = 234; break;
                case 192: offset = 219; break;
                case 193: offset = 33; break;
                case 194: offset = 130; break;
                case 195: offset = 76; break;
                case 196: offset = 86; break;
                case 197: offset = 198; break;
                case 198: offset = 134; break;
                case 199: offset = 136; break;
                case 200: offset = 66; break;
                case 201: offset = 184; break;
                case 202: offset = 214; break;
                case 203: offset = 150; break;
                case 204: offset = 161; break;
                case 205: offset = 91; break;
                case 206: offset = 62; break;
                case 207: offset = 239; break;
                case 208: offset = 199; break;
                case 209: offset = 88; break;
                case 210: offset = 78; break;
                case 211: offset = 30; break;
                case 212: offset = 126; break;
                case 213: offset = 237; break;
                case 214: offset = 111; break;
                case 215: offset = 221; break;
                case 216: offset = 245; break;
                case 217: offset = 7; break;
                case 218: offset = 81; break;
                case 219: offset = 2; break;
                case 220: offset = 143; break;
                case 221: offset = 47; break;
                case 222: offset = 94; break;
                case 223: offset = 246; break;
                case 224: offset = 176; break;
                case 225: offset = 180; break;
                case 226: offset = 195; break;
                case 227: offset = 169; break;
                case 228: offset = 192; break;
                case 229: offset = 194; break;
                case 230: offset = 58; break;
                case 231: offset = 20; break;
                case 232: offset = 129; break;
                case 233: offset = 28; break;
                case 234: offset = 69; break;
                case 235: offset = 188; break;
                case 236: offset = 6; break;
                case 237: offset = 241; break;
                case 238: offset = 29; break;
                case 239: offset = 244; break;
                case 240: offset = 71; break;
                case 241: offset = 10; break;
                case 242: offset = 48; break;
                case 243: offset = 139; break;
                case 244: offset = 204; break;
                case 245: offset = 19; break;
                case 246: offset = 203; break;
                case 247: offset = 165; break;
                case 248: offset = 160; break;
                case 249: offset = 226; break;
                case 250: offset = 208; break;
                case 251: offset = 95; break;
                case 252: offset = 153; break;
                case 253: offset = 209; break;
                case 254: offset = 64; break;
                default: offset = 255; break;
            }
            int evenKey = (xid & 0xff) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((xid & 0xffff) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < chars.length; i++) {
                char value = chars[i];
                if (i % 2 == 0) {
                    chars[i] = (char) (value ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (value ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            GWSecurityPermissions.decodedStringCache[index] = new String(chars).intern();
        }
        return GWSecurityPermissions.decodedStringCache[index];
    }

    private static final String[] encodedStrings;
    private static final String[] decodedStringCache;

    // unpacks the encoded string constants from their length-prefixed chunks
    static {
        String[] strings = new String[9];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0017';
        GWSecurityPermissions.setContext("");
        int position = -1;
        decode:
        while (true) {
            int key = 52;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int i = 0;
                while (i < chars.length) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 67;
                            break;
                        case 1:
                            mask = 51;
                            break;
                        case 2:
                            mask = 32;
                            break;
                        case 3:
                            mask = 125;
                            break;
                        case 4:
                            mask = 4;
                            break;
                        case 5:
                            mask = 89;
                            break;
                        default:
                            mask = 36;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                }
                String decodedChunk = new String(chars).intern();
                switch (mode) {
                    case 0:
                        strings[count++] = decodedChunk;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        break decode;
                    default:
                        strings[count++] = decodedChunk;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue decode;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\u0019';
                        position = -1;
                        break;
                }
                key = 104;
                position++;
                chunk = data.substring(position, position + chunkLength);
                mode = 0;
            }
        }
        encodedStrings = strings;
        decodedStringCache = new String[9];
    }

    /** As canAccess(GWUser, GWAccount); a token's scope does not limit reading its own account. */
    public boolean canAccess(GWUser user, GWAccount accountResource, GWScopedPrivileges scoped) {
        return canAccess(user, accountResource);
    }

    /** As canAccess(GWUser, GWItem); a token's scope does not limit reading an item. */
    public boolean canAccess(GWUser user, GWItem itemResource, GWScopedPrivileges scoped) {
        return canAccess(user, itemResource);
    }

    /** As canAdminister(GWUser, GWAccount), when the token's scope (if any) allows administration. */
    public boolean canAdminister(GWUser user, GWAccount accountResource, GWScopedPrivileges scoped) {
        return (scoped == null || scoped.isAllowAdministration()) && canAdminister(user, accountResource);
    }

    /** As canAdministerOrHasPrivileges(GWUser, GWAccount, String...), within the token's scope (if any). */
    public boolean canAdministerOrHasPrivileges(GWUser user, GWAccount accountResource, GWScopedPrivileges scoped,
                                                String... privs) {
        if (scoped == null) {
            return canAdministerOrHasPrivileges(user, accountResource, privs);
        }
        if (canAdminister(user, accountResource, scoped)) {
            return true;
        }
        return scoped.allows(privs) && user != null && accountResource != null && accountResource.getId() != null
                && accountResource.getId().equals(user.getAccountId()) && hasPrivileges(user, privs);
    }

    /** As hasPrivilegesBuiltinOrCustomRole(GWUser, String...), within the token's scope (if any). */
    public boolean hasPrivilegesBuiltinOrCustomRole(GWUser user, GWScopedPrivileges scoped, String... privs) {
        return (scoped == null || scoped.allows(privs)) && hasPrivilegesBuiltinOrCustomRole(user, privs);
    }

    /** As canOwnItems(GWUser); owning items is not limited by a token's scope. */
    public boolean canOwnItems(GWUser user, GWScopedPrivileges scoped) {
        return canOwnItems(user);
    }
}
