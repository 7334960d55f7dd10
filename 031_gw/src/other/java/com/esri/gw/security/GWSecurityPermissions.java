/*
 * Decides whether a user, or for items an app, may view (canAccess) or manage (canAdminister)
 * users, groups, items, accounts and invitations. Overloads that take a string id load the user
 * through database.getUser and pass it to the GWUser overload; a null id becomes a null user,
 * which is refused unless the resource is public. Access checks run from public, to the anonymous
 * refusal, to owner, to same-account with Account access, to membership or sharing, and finally to
 * canAdminister. Administer checks grant the owner, an account_admin of the same account and any
 * site_admin. The database must be set before any overload that queries it.
 */
package com.esri.gw.security;

import com.esri.gw.data.GWAccessor;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWGroupAccess;
import com.esri.gw.data.GWGroupMemberType;
import com.esri.gw.data.GWInvitation;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemAccess;
import com.esri.gw.data.GWItemProvision;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAccess;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;

public class GWSecurityPermissions {

	/**
	 * Source of user, group membership, item, provision and invitation lookups; it stays null
	 * until setDatabase is called.
	 */
	protected GWDatabase database;

    //  Handle user item and user.

    public boolean canAccess(GWUser user, GWUser userResource) {
        // A Public profile is open even to a null user, so the public test must run before the
        // null-user test.
        if (userResource == null) return false;

        if (userResource.getAccess() == GWUserAccess.Public) return true; //  access to anyone

        if (user == null) return false; //  access to nobody

        if (userResource.getUsername().equals(user.getUsername())) return true;  //  access to owner

        //  account check
        if (user.getAccountId() != null && userResource.getAccountId() != null)
            if (user.getAccountId().equals(userResource.getAccountId()) &&
                    userResource.getAccess() == GWUserAccess.Account) return true;

        //  administrative
        if (canAdminister(user, userResource)) return true;

        // Reached when the caller is not the owner, the profile is not Account-level in the
        // caller's account, and the caller cannot administer it.
        return false;
    }

    /**
     * A null userId skips the lookup and so takes the anonymous path of the GWUser overload.
     */
    public boolean canAccess(String userId, GWUser userResource) {
		GWUser user = null;
		if (userId != null)
			user = database.getUser(userId);
		return canAccess(user, userResource);
	}

	/**
	 * Unlike the other string overloads, a null target name returns false before any lookup, while
	 * a null caller name still reaches the GWUser overload and is refused there.
	 */
	public boolean canAdminister(String user, String userResource) {
		if (userResource == null) return false;
		return canAdminister(user, database.getUser(userResource));
	}

	public boolean canAdminister(String userId, GWUser userResource) {
		GWUser user = null;
		if (userId != null)
			user = database.getUser(userId);
		return canAdminister(user, userResource);
	}

	public boolean canAdminister(GWUser user, GWUser userResource) {
        // Users administer themselves, an account_admin administers members of its own account,
        // and a site_admin administers everyone; an account_admin of another account gets nothing
        // here.
        if (user == null || userResource == null) return false; //  access to nobody

        if (userResource.getUsername().equals(user.getUsername())) return true; //  access to owner

        //  account check
        if (user.getAccountId() != null && userResource.getAccountId() != null)
            if (user.getAccountId().equals(userResource.getAccountId()) &&
                user.getRole() == GWUserRole.account_admin) return true;

        //  administrative
        if (user.getRole() == GWUserRole.site_admin) return true;

        return false;
    }

    //  Handle group item and user.

    public boolean canAccess(String userId, GWGroup groupResource) {
		GWUser user = null;
		if (userId != null)
			user = database.getUser(userId);
		return canAccess(user, groupResource);
	}
	public boolean canAccess(GWUser user, GWGroup groupResource) {
        if (groupResource == null) return false;

        // A Public group is visible even to anonymous callers; every later step needs a non-null
        // user.
        if (groupResource.getAccess() == GWGroupAccess.Public) return true; //  access to anyone

        if (user == null) return false; //  access to nobody

        if (groupResource.getOwner().equals(user.getUsername())) return true;  //  access to owner

        //  account check
        if (user.getAccountId() != null && groupResource.getAccountId() != null)
            if (user.getAccountId().equals(groupResource.getAccountId()) &&
                    groupResource.getAccess() == GWGroupAccess.Account) return true;

        //  membership check
		GWGroupMemberType gmt = GWGroupMemberType.none;
		// A membership already attached to the group object is used unless AccessToken.debugFlag
		// is set, in which case it is reloaded from the database; with none attached, the database
		// is asked.
		if (groupResource.getUserMembership()!=null) {
			gmt = groupResource.getUserMembership().getMemberType();
			if (AccessToken.debugFlag)
				gmt = database.getGroupMemberType(groupResource.getGroupId(), user.getUsername());
		} else {
			gmt = database.getGroupMemberType(groupResource.getGroupId(), user.getUsername());
		}
		// Any member type other than none grants viewing, so a member can see a group from another
		// account; a null result counts as no membership.
		if (gmt != null && !(gmt == GWGroupMemberType.none)) return true;

        //  administrative
        if (canAdminister(user, groupResource)) return true;

        return false;
    }

    public boolean canAdminister(String userId, GWGroup groupResource) {
		GWUser user = null;
		if (userId != null)
			user = database.getUser(userId);
		return canAdminister(user, groupResource);
	}

	public boolean canAdminister(GWUser user, GWGroup groupResource) {
        if (user == null || groupResource == null) return false; //  access to nobody

        // The owner field grants administration before the membership lookup, so an owner needs no
        // membership row.
        if (groupResource.getOwner().equals(user.getUsername())) return true; //  access to group owner

        //  membership check
		GWGroupMemberType gmt = GWGroupMemberType.none;
		if (groupResource.getUserMembership() != null) {
			gmt = groupResource.getUserMembership().getMemberType();
			if (AccessToken.debugFlag)
				gmt = database.getGroupMemberType(groupResource.getGroupId(), user.getUsername());
		} else {
			gmt = database.getGroupMemberType(groupResource.getGroupId(), user.getUsername());
		}
		// Only owner and admin member types manage the group; other member types go on to the
		// account_admin and site_admin checks.
		if (gmt == GWGroupMemberType.owner || gmt == GWGroupMemberType.admin) return true;

        //  account admin check
        if (user.getAccountId() != null && groupResource.getAccountId() != null)
            if (user.getAccountId().equals(groupResource.getAccountId()) &&
                    user.getRole() == GWUserRole.account_admin) return true;

        //  global administrative
        if (user.getRole() == GWUserRole.site_admin) return true;

        return false;
    }

    //  Handle item and user.

    public boolean canAccess(String userId, GWItem itemResource) {
		GWUser user = null;
		if (userId != null)
			user = database.getUser(userId);
		return canAccess(user, itemResource);
	}

	public boolean canAccess(GWUser user, GWItem itemResource) {
        // Wrapping the user in a GWAccessor with no app lets user callers and app callers share
        // one rule set.
        return canAccess(new GWAccessor(user, null), itemResource);
    }

    public boolean canAccess(GWAccessor a, GWItem itemResource) {
		if (itemResource == null) return false;

        // A Public item is open even to a null accessor.
        if (itemResource.getAccess() == GWItemAccess.Public) return true; //  access to anyone

		if (a == null) return false; //  access to nobody

		GWUser user = a.getUser();
		GWRegisteredApp app = a.getApp();

		// When a user is present, the app branch below is never reached; the user path returns its
		// own verdict.
		if (user != null) {

            String itemId = itemResource.getId();

            String itemAccountId = itemResource.getAccountId();
            String userAccountId = user.getAccountId();

            if (userAccountId != null && itemAccountId != null) //  account check
                if (userAccountId.equals(itemAccountId) &&
                        itemResource.getAccess() == GWItemAccess.Account) return true;

            // canAdminister covers the owner, a same-account account_admin and any site_admin, so
            // those roles see items of any access level.
            if (canAdminister(user, itemResource)) return true;  //  access to owner

            // Sharing beyond ownership and account is decided by database.isItemAccessible for
            // this username and item id.
            if (database.isItemAccessible(user.getUsername(), itemId)) return true;

            // An account_admin can also reach a listed item through a provision held by its own
            // account. For example, an admin of account A sees listed item X when
            // getItemProvision(X, A) exists and canShare() is true.
            if (itemResource.isListed() && userAccountId != null && //  check provisioned
                    user.getRole() == GWUserRole.account_admin) {

                GWItemProvision provision = database.getItemProvision(itemId, userAccountId);
                if (provision != null && provision.canShare()) return true;
            }

			return false;
		}

		// An app accessor with no user sees a non-public item only when that item has the same
		// owner as the item the registered app points to.
		if (app != null) {
			GWItem item = database.getItem(app.getItemId());
			if (item != null && itemResource.getOwner().equals(item.getOwner())) return true;
		}

		return false;
	}

	public boolean canAdminister(String userId, GWItem itemResource) {
		GWUser user = null;
		if (userId != null)
			user = database.getUser(userId);
		return  canAdminister(user, itemResource);
	}

	public boolean canAdminister(GWUser user, GWItem itemResource) {
        if (user == null || itemResource == null) return false; //  access to nobody

        // The owner is compared by username, so renaming a user breaks this match unless the
        // item's owner field changes too.
        if (itemResource.getOwner().equals(user.getUsername())) return true; //  access to owner

        //  account check
        if (user.getAccountId() != null && itemResource.getAccountId() != null)
            if (user.getAccountId().equals(itemResource.getAccountId()) &&
                    user.getRole() == GWUserRole.account_admin) return true;

        //  administrative
        if (user.getRole() == GWUserRole.site_admin) return true;

        return false;
    }

    //  Handle account and user.

    public boolean canAccess(String userId, GWAccount accountResource) {
		GWUser user = null;
		if (userId != null)
			user = database.getUser(userId);
		return canAccess(user, accountResource);
	}

	/**
	 * Any user whose accountId equals the account's id may view it; others need canAdminister.
	 */
	public boolean canAccess(GWUser user, GWAccount accountResource) {
		if (accountResource == null) return false;

		if (user == null) return false; //  access to nobody

        //  account check
        if (user.getAccountId() != null && accountResource.getId() != null)
            if (user.getAccountId().equals(accountResource.getId())) return true;

        if (canAdminister(user, accountResource)) return true;  //  access to account admin

        return false;
    }

    public boolean canAdminister(String userId, GWAccount accountResource) {
		GWUser user = null;
		if (userId != null)
			user = database.getUser(userId);
		return canAdminister(user, accountResource);
	}

	public boolean canAdminister(GWUser user, GWAccount accountResource) {
        // Only an account_admin of this very account or a site_admin qualifies; ordinary members
        // can view but never administer.
        if (user == null || accountResource == null) return false; //  access to nobody

        //  account admin member check
        if (user.getAccountId() != null && accountResource.getId() != null) {
            if (user.getAccountId().equals(accountResource.getId()) && //  access admin member
                    user.getRole() == GWUserRole.account_admin) return true;
        }

        //  administrative
        if (user.getRole() == GWUserRole.site_admin) return true;

        return false;
    }

    //  Handle invitation and user.

	public boolean canAccessInvitation(String userId, String invitationId) {

		// A null invitation id gives a null invitation, which every later check refuses.
		GWInvitation invitationResource = null;
		if (invitationId != null)
			invitationResource = database.getInvitation(invitationId);
		return canAccess(userId, invitationResource);
	}

	public boolean canAccess(String userId, GWInvitation invitationResource) {
		GWUser user = null;
		if (userId != null)
			user = database.getUser(userId);
		return canAccess(user, invitationResource);
	}

	public boolean canAccess(GWUser user, GWInvitation invitationResource) {
        if (user == null || invitationResource == null) return false; //  access to nobody

        // A site_admin sees every invitation. An email invitation matches the user's email
        // ignoring case, while a user invitation matches the username exactly.
        if (user.getRole() == GWUserRole.site_admin) return true; //  access to site admin
        if (invitationResource.getType() == GWInvitation.GWInvitationType.email &&
                invitationResource.getEmail().equalsIgnoreCase(user.getEmail())) return true; //  access for email
        if (invitationResource.getType() == GWInvitation.GWInvitationType.user &&
                invitationResource.getUsername().equals(user.getUsername())) return true; //  access to user

        //  administrative
		if (canAdminister(user, invitationResource)) return true;

        return false;
    }

	public boolean canAdministerInvitation(GWUser user, String invitationId) {

		// A null id skips the lookup and so yields false.
		GWInvitation invitationResource = null;
		if (invitationId != null)
			invitationResource = database.getInvitation(invitationId);
		return canAdminister(user, invitationResource);
	}

	public boolean canAdministerInvitation(String userId, String invitationId) {

		GWInvitation invitationResource = null;
		if (invitationId != null)
			invitationResource = database.getInvitation(invitationId);
		return canAdminister(userId, invitationResource);
	}

	public boolean canAdminister(String userId, GWInvitation invitationResource) {
		GWUser user = null;
		if (userId != null)
			user = database.getUser(userId);
		return canAdminister(user, invitationResource);
	}

	public boolean canAdminister(GWUser user, GWInvitation invitationResource) {
        if (user == null || invitationResource == null) return false; //  access to nobody

        // Besides a site_admin, only an account_admin whose accountId equals the target id of an
        // account-targeted invitation may manage it; invitations with other target types are
        // managed only by a site_admin.
        if (user.getRole() == GWUserRole.site_admin) return true; //  access to site admin
        if (invitationResource.getTargetType() == GWInvitation.GWInvitationTargetType.account &&
                user.getAccountId() != null && user.getAccountId().equals(invitationResource.getTargetId()) &&
                    user.getRole() == GWUserRole.account_admin) return true;  //  access to account admin

        return false;
    }

    public GWDatabase getDatabase() {
        return database;
    }

    public void setDatabase(GWDatabase database) {
        this.database = database;
    }
}
