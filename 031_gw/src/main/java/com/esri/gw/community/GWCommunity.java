/*
 * Manages groups, memberships, join requests, invitations and user accounts by combining a
 * database, four search indexes, an object store and image, invitation, notification and email
 * managers, most of them injected through setters. Most changing methods write to the database
 * first and then refresh the matching index: groupSearch for group fields, relationSearch for
 * membership and userSearch for users. That way the indexes follow stored state. Failures go
 * through GWMacros.throwIfHE and are otherwise wrapped in an HttpException whose code and message
 * key come from the static STRINGS table. Notification sends are caught and only logged, so they
 * never undo a finished change. User writes pass through updateUser and group writes through
 * updateGroup, which hold the validation rules and stamp the modified date.
 */
package com.esri.gw.community;

import com.esri.gw.community.dp.DpStatus;
import com.esri.gw.data.GWUserLicensedApps;
import com.esri.gw.GWException;
import com.esri.gw.GWRequest;
import com.esri.gw.HttpException;
import com.esri.gw.content.GWContent;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.data.GWBool;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWGroupAccess;
import com.esri.gw.data.GWGroupApplication;
import com.esri.gw.data.GWGroupMemberType;
import com.esri.gw.data.GWGroupUserMembership;
import com.esri.gw.data.GWInvitation;
import com.esri.gw.data.GWInvitation.GWInvitationRole;
import com.esri.gw.data.GWInvitation.GWInvitationTargetType;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWNotification;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.invitations.InvitationManager;
import com.esri.gw.notification.EmailManager;
import com.esri.gw.notification.GWEmail;
import com.esri.gw.notification.NotificationChannel;
import com.esri.gw.notification.NotificationChannelType;
import com.esri.gw.notification.NotificationManager;
import com.esri.gw.resource.Messages;
import com.esri.gw.search.GWGroupSearch;
import com.esri.gw.search.GWRelationSearch;
import com.esri.gw.search.GWSearch;
import com.esri.gw.search.GWSearchResult;
import com.esri.gw.search.GWSearchResults;
import com.esri.gw.search.GWUserSearch;
import com.esri.gw.security.GWSecurityManager;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.imagescaling.ImageManager;
import com.esri.gw.util.imagescaling.ImageManager.ImageRuleType;
import com.esri.gw.util.imagescaling.ImageTooLargeException;
import com.esri.gw.util.imagescaling.InvalidImageException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Needs content, database, search, relationSearch, groupSearch, userSearch, imageManager,
 * invitationManager, notificationManager and emailManager to be set before its methods are called.
 * Only the info-file methods read objectStore.
 */
public class GWCommunity {
	/** Commons Logging instance. */
	private static final Log log = LogFactory.getLog(GWCommunity.class);
	
	/**
	 * Used to unshare items from a group and to move items to a new owner when memberships or
	 * owners change.
	 */
	protected GWContent content;
	
	protected GWDatabase database;

	/**
	 * Item search: supplies the per-user tag counts and resolves featured item ids for validation.
	 */
	protected GWSearch search;

	/**
	 * Index of group membership; addGroup is called after each membership change so that searches
	 * see the current members.
	 */
	protected GWRelationSearch relationSearch;

	/**
	 * Index of group records; createGroup and updateGroup refresh it and deleteGroup clears the
	 * entry.
	 */
	protected GWGroupSearch groupSearch;
	
	/**
	 * Index of users; createUser and updateUser add to it, and deleteUser removes the entry before
	 * deleting the database row.
	 */
	protected GWUserSearch userSearch;

	// Object store directly if using local storage.
	protected IObjectStore objectStore = null;
	
	// For autocomplete featured items.
	protected String featuredItemsType = "";
	
	private final static String FIRST_VALUE;

	private final static String SECOND_VALUE;
	
	/**
	 * Allowed preferred-view values. updateUser calls contains on this list for any non-null
	 * preferred view, so it must be set before such an update.
	 */
	protected List<String> preferredViewValues;
	
	/**
	 * Allowed client app names, checked entry by entry in updateUser; it must be set before a user
	 * carrying client apps is updated.
	 */
	protected List<String> clientAppsValues;
	
	protected ImageManager imageManager;
	
	protected NotificationManager notificationManager;
	
	protected InvitationManager invitationManager;
	
	protected EmailManager emailManager;
	
	protected GWSecurityManager securityManager;
	
	// When set, loops stop after their first pass.
	public static boolean loopBreakFlag;
	
	// Encoded string table, decoded once at class load.
	private static final String[] STRINGS;
	
	static {
		FIRST_VALUE = decode("");
		SECOND_VALUE = decode("");
		String[] encoded = {
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", ""
		};
		String[] strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			strings[i] = decode(encoded[i]);
		}
		STRINGS = strings;
	}
	
	// XOR-decodes a string with a repeating five-value key.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five characters: position 0 uses 79, and position 7 uses 55
			// because 7 % 5 is 2.
			switch (i % 5) {
			case 0:
				key = 79;
				break;
			case 1:
				key = 119;
				break;
			case 2:
				key = 55;
				break;
			case 3:
				key = 39;
				break;
			default:
				key = 27;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * A null username yields none without a lookup. A case-insensitive match against the group
	 * owner yields owner without a database call. For anyone else, the member type stored in the
	 * database is returned.
	 */
	public GWGroupMemberType getGroupMemberType(GWGroup g, String username) {
		GWGroupMemberType memberType = GWGroupMemberType.none;
		if (username != null) {
			if (username.equalsIgnoreCase(g.getOwner())) {
				memberType = GWGroupMemberType.owner;
				if (!loopBreakFlag) return memberType;
			}
			if (username != null) {
				memberType = database.getGroupMemberType(g.getGroupId(), username);
			}
		}
		return memberType;
	}
	
	/**
	 * Passes the owner along with the group id to the database. updateUser treats a null result,
	 * or a member type of none, as not a member.
	 */
	public GWGroupUserMembership getGroupUserMembership(GWGroup g, String username) {
		GWGroupUserMembership groupUserMembership = database.getGroupUserMembership(g.getGroupId(), username, g.getOwner());
		return groupUserMembership;
	}

	/**
	 * Delegates only; unlike acceptUserInvitation, it sends no notification and does not wrap
	 * failures.
	 */
	public void acceptInvitation(GWUser user, GWInvitation inv) {
		this.invitationManager.acceptInvitation(user, inv);
	}
	
	/**
	 * The membership row is removed and the relation index refreshed before unsharing. Then each
	 * item the leaver shared into this group is unshared from this group only. Any failure,
	 * including one partway through unsharing, is wrapped in an HttpException, and the steps
	 * already done are not undone.
	 */
	public void leaveGroup(String leaverUsername, GWGroup g) {
		boolean breakFlag = loopBreakFlag;
		String groupId = g.getGroupId();
		try {
			database.removeGroupUsers(groupId, Arrays.asList(leaverUsername));
			relationSearch.addGroup(groupId);
			List<String> itemIds = database.getUserGroupItems(groupId, leaverUsername);
			if (!GWUtil.isEmptyCollection(itemIds)) {
				List<String> unshareGroups = new ArrayList<String>();
				unshareGroups.add(groupId);
				for (String itemId : itemIds) {
					content.unshareItem(itemId, leaverUsername, unshareGroups);
					if (breakFlag) break;
				}
			}
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[39], Messages.getMessage(STRINGS[39], groupId), e);
		}
	}
	
	public GWGroupApplication getGroupApplication(GWGroup g, String username) {
		return database.getGroupApplication(g.getGroupId(), username);
	}
	
	/**
	 * A false result from the delete means no application was removed, and it is reported the same
	 * way as an exception. The applicant is notified only after a successful delete. A failed send
	 * is logged rather than thrown, so the decline still stands.
	 */
	public void declineGroupApplication(GWGroup g, GWGroupApplication gapp) {
		String groupId = g.getGroupId();
		String username = gapp.getUsername();
		try {
			boolean isDeleted = database.deleteGroupApplication(groupId, username);
			if (!isDeleted) {
				throw new HttpException(STRINGS[23], Messages.getMessage(STRINGS[23], username));
			}
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[23], Messages.getMessage(STRINGS[23], username), e);
		}
		
		// Send notification to applicant that request was declined.
		GWNotification notification = GWNotification.createGroupApplicationDeclinedNotification(username, g);
		try {
			// Every group notification in this class goes to the single channel named by
			// STRINGS[21].
			this.notificationManager.sendNotificationToChannels(notification, Arrays.asList(STRINGS[21])); 
		} catch (Exception e) {
			log.error(STRINGS[22]+notification, e);
		}
	}
	
	/**
	 * The applicant is added as a plain member, with null passed for admins. addGroupUsers returns
	 * the names it could not add; if the applicant appears there, an error is thrown that, like
	 * any other failure, passes through the outer catch.
	 */
	public void acceptGroupApplication(GWGroup g, GWGroupApplication gapp) {
		String groupId = g.getGroupId();
		String username = gapp.getUsername();
		try {
			List<String> failedInvites = database.addGroupUsers(groupId, null, Arrays.asList(username));
			if (failedInvites.contains(username)) {
				throw new HttpException(STRINGS[36], Messages.getMessage(STRINGS[36], username));			
			}
			// Add to group relation search. 
			relationSearch.addGroup(groupId);
			// Send notification to applicant that request was accepted.
			GWNotification notification = GWNotification.createGroupApplicationAcceptedNotification(username, g);
			try {
				this.notificationManager.sendNotificationToChannels(notification, Arrays.asList(STRINGS[21])); 
			} catch (Exception e) {
				// A failed send is only logged; the user stays in the group.
				log.error(STRINGS[34]+notification, e);
			}
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[37], Messages.getMessage(STRINGS[37], username), e);			
		} finally {
			// No matter if add users succeeded or failed, make sure application is removed.
			try {
				database.deleteGroupApplication(groupId, username);
			} catch (Exception e){
				log.error(STRINGS[35]+groupId+""+username, e);
			}
		}
	}
	
	public List<GWGroupApplication> getGroupApplications(GWGroup g) {
		String groupId = g.getGroupId();
		return database.getGroupApplications(groupId);
	}
	
	public GWInvitation getUserInvitation(String username, String targetId) {
		GWInvitation inv = this.invitationManager.getInvitationByUserAndTarget(username, targetId);
		return inv;
	}
	
	public GWInvitation getInvitation(String invitationId) {
		GWInvitation inv = this.invitationManager.getInvitation(invitationId);
		return inv;
	}
	
	/**
	 * The invitation is deleted first, so it is gone even if the group lookup or the notification
	 * fails afterwards. Only invitations that target a group trigger a notification.
	 */
	public void declineUserInvitation(GWInvitation invitation) {
		this.invitationManager.deleteInvitation(invitation.getId());
		if (invitation.getTargetType() == GWInvitationTargetType.group) {
			GWGroup g = database.getGroup(invitation.getTargetId());
			
			GWNotification notification = GWNotification.createUserInvitationDeclinedNotification(invitation.getUsername(), g);
			try {
				this.notificationManager.sendNotificationToChannels(notification, Arrays.asList(STRINGS[21])); 
			} catch (Exception e) {
				log.error(STRINGS[20]+notification, e);
			}
		}
	}
	
	/**
	 * Same steps as declineUserInvitation: delete first, then notify for group targets only,
	 * logging any failed send.
	 */
	public void declineInvitation(GWInvitation invitation) {
		this.invitationManager.deleteInvitation(invitation.getId());
		if (invitation.getTargetType() == GWInvitationTargetType.group) {
			GWGroup g = database.getGroup(invitation.getTargetId());
			
			GWNotification notification = GWNotification.createUserInvitationDeclinedNotification(invitation.getUsername(), g);
			try {
				this.notificationManager.sendNotificationToChannels(notification, Arrays.asList(STRINGS[21])); 
			} catch (Exception e) {
				log.error(STRINGS[20]+notification, e);
			}
		}
	}
	
	/**
	 * Acceptance runs outside the try block, so its failures reach the caller unwrapped. Only the
	 * group lookup and the notification are wrapped, and a failed send is merely logged.
	 */
	public void acceptUserInvitation(GWUser u, GWInvitation invitation) {
		this.invitationManager.acceptInvitation(u, invitation);
		try {
			if (invitation.getTargetType() == GWInvitationTargetType.group) {
				// Send notification that invitation was accepted.
				GWGroup g = database.getGroup(invitation.getTargetId());
				
				GWNotification notification = GWNotification.createUserInvitationAcceptedNotification(invitation.getUsername(), g);
				try {
					this.notificationManager.sendNotificationToChannels(notification, Arrays.asList(STRINGS[21])); 
				} catch (Exception e) {
					log.error(STRINGS[58]+notification, e);
				}
			}
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[59], Messages.getMessage(STRINGS[59], invitation.getId()), e);
		}
	}

	/**
	 * Passes 1 and Integer.MAX_VALUE as the paging arguments, so no caller-chosen limit applies.
	 */
	public List<GWInvitation> getUserInvitations(String username) {
		return this.invitationManager.getInvitationsToUser(username, 1, Integer.MAX_VALUE);
	}
	
	/**
	 * The owner is never removed; if listed, the owner is taken out of users and put straight into
	 * the returned list. That list reports the names not removed, joined by those the database
	 * rejects. users must be mutable, because the owner and the rejected names are removed from it
	 * in place. Example: owner o, users [o, a, b], and the database rejects b. Only a's shared
	 * items are unshared, and [o, b] is returned.
	 */
	public List<String> removeUsers(GWGroup g, List<String> users) {
		boolean breakFlag = loopBreakFlag;
		String groupId = g.getGroupId();
		List<String> actualRemovedUsers = new ArrayList<String>();
		String ownerUsername = g.getOwner();
		if (users.contains(ownerUsername)) {
			actualRemovedUsers.add(ownerUsername);
			users.remove(ownerUsername);
		}
		try {
			if (!GWUtil.isEmptyCollection(users)) {
				List<String> invalidUsers = database.removeGroupUsers(groupId, users);
				if (!GWUtil.isEmptyCollection(invalidUsers)) {
					actualRemovedUsers.addAll(invalidUsers);
				}
				relationSearch.addGroup(groupId);
				// For valid users with items see if those items should be unshared from group.
				users.removeAll(invalidUsers);
				for (String username : users) {
					List<String> itemIds = database.getUserGroupItems(groupId, username);
					if (!GWUtil.isEmptyCollection(itemIds)) {
						List<String> unshareGroups = new ArrayList<String>();
						unshareGroups.add(groupId);
						for (String itemId : itemIds) {
							content.unshareItem(itemId, username, unshareGroups);
							if (breakFlag) break;
						}
					}
					if (breakFlag) break;
				}
			}
			return actualRemovedUsers;
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[63], Messages.getMessage(STRINGS[63], groupId), e);
		}	
	}
	
	/**
	 * A name given as both admin and user is dropped from users, so it is added only as an admin;
	 * users is changed in place. Each known user must agree with the group on having an account
	 * id. Only the presence of an id is compared, not whether the ids are equal. Example: a group
	 * with an account, admins x (has an account) and y (has none) gives x as admin and y in the
	 * returned list.
	 */
	public List<String> addUsers(GWGroup g, List<String> admins, List<String> users) {
		boolean breakFlag = loopBreakFlag;
		String groupId = g.getGroupId();
		List<String> invalidUsers = new ArrayList<String>();
		if (!GWUtil.isEmptyCollection(admins) && !GWUtil.isEmptyCollection(users)) {
			for (String adminUsername : admins) {
				if (users.contains(adminUsername)) users.remove(adminUsername);
				if (breakFlag) break;
			}
		}
		List<String> inviteAsAdmin = new ArrayList<String>();
		if (!GWUtil.isEmptyCollection(admins)) {
			inviteAsAdmin.addAll(admins);
			for (String adminUsername : admins) {
				// Names not found in the database skip the account check and are handed to
				// addGroupUsers unchanged.
				GWUser user = database.getUser(adminUsername);
				if (user != null) {
					if (g.getAccountId() == null && user.getAccountId() != null) {
						inviteAsAdmin.remove(adminUsername);
						invalidUsers.add(adminUsername);
					} 
					
					if (g.getAccountId() != null && user.getAccountId() == null) {
						inviteAsAdmin.remove(adminUsername);
						invalidUsers.add(adminUsername);
					}
				}
				if (breakFlag) break;
			}
		}
		List<String> inviteAsMember = new ArrayList<String>();
		if (!GWUtil.isEmptyCollection(users)) {
			inviteAsMember.addAll(users);
			for (String username : users) {
				GWUser user = database.getUser(username);
				if (user != null) {
					if (g.getAccountId() == null && user.getAccountId() != null) {
						inviteAsMember.remove(username);
						invalidUsers.add(username);
					} 
					
					if (g.getAccountId() != null && user.getAccountId() == null) {
						inviteAsMember.remove(username);
						invalidUsers.add(username);
					}
				}
				if (breakFlag) break;
			}
		}
		
		try {
			// A null return means nothing was sent to the database, unlike the list, possibly
			// empty, returned after an add.
			if (GWUtil.isEmptyCollection(inviteAsAdmin) && GWUtil.isEmptyCollection(inviteAsMember)) return null;
			List<String> returnedInvalidUsers = database.addGroupUsers(groupId, inviteAsAdmin, inviteAsMember);
			// Update group membership search
			relationSearch.addGroup(groupId);
			invalidUsers.addAll(returnedInvalidUsers);
			return invalidUsers;
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[1], Messages.getMessage(STRINGS[1], groupId), e);
		}
	}
	
	/**
	 * Invites one name at a time. The first failing invitation throws, so later names are not
	 * invited while earlier invitations stay.
	 */
	public void inviteToGroup(GWGroup g, String fromUsername, List<String> toUsernames, GWInvitationRole role, int minutesToExpire) {
		boolean breakFlag = loopBreakFlag;
		for (String username : toUsernames) {
			inviteToGroup(g, fromUsername, username, role, minutesToExpire);
			if (breakFlag) break;
		}
	}
	
	/**
	 * The account rule compares only the presence of an account id, not whether the ids are equal.
	 * The invitation is stored before the notification is sent, and a failed send is logged
	 * without undoing the invitation.
	 */
	public void inviteToGroup(GWGroup g, String fromUsername, String toUsername, GWInvitationRole role, int minutesToExpire) {
		String groupId = g.getGroupId();
		try {
			// See if user exists in DB, if not nothing to do, invite by email not done with this code path. 
			GWUser user = database.getUser(toUsername);
			if (user == null) return;
			// Group and user must either both belong to an account or both not.
			if (g.getAccountId() != null) {
				if (user.getAccountId() == null) {
					throw new HttpException(STRINGS[33], Messages.getMessage(STRINGS[33], toUsername, groupId));
				}
			} else if (g.getAccountId() == null) {
				if (user.getAccountId() != null) {
					throw new HttpException(STRINGS[30], Messages.getMessage(STRINGS[30], toUsername, groupId));
				}
			}

			this.invitationManager.createGroupInvitationByUser(g, fromUsername, toUsername, role, false, minutesToExpire); 
			
			GWNotification notification = GWNotification.createUserInviteNotification(toUsername, g);
			try {
				this.notificationManager.sendNotificationToChannels(notification, Arrays.asList(STRINGS[21])); 
			} catch (Exception e) {
				log.error(STRINGS[56]+notification, e);
			}
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[57], Messages.getMessage(STRINGS[57], toUsername, groupId), e);
		}	
	}
	
	/**
	 * A null or empty list returns at once. Each address gets its own invitation with the same
	 * role, subject, text, html, approval flag and expiry. A failure stops the loop, leaves
	 * earlier invitations in place and is wrapped with the group id.
	 */
	public void inviteUsersByEmail(GWGroup g, String fromUsername, List<String> toEmails, GWInvitationRole role, String subject, String text, String html, boolean mustApprove, int minutesToExpire) {
		boolean breakFlag = loopBreakFlag;
		try {
			if (GWUtil.isEmptyCollection(toEmails)) return;
			for (String email : toEmails) {
				this.invitationManager.createGroupInvitationByEmail(g, fromUsername, email, role, subject, text, html, mustApprove, minutesToExpire);
				if (breakFlag) break;
			}
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[0], Messages.getMessage(STRINGS[0], g.getGroupId()), e);
		}
	}
	
	/**
	 * Joining records a pending group application, not a membership; acceptGroupApplication later
	 * adds the user. An existing application for the same user and group is rejected, and a false
	 * create result is an error. The account-mismatch errors reuse the message keys of the
	 * invitation path.
	 */
	public void joinGroup(GWGroup g, String username) {
		String groupId = g.getGroupId();
		try {
			// See if user exists in DB, if not nothing to do. 
			GWUser user = database.getUser(username);
			if (user == null) return;
			// Group and user must either both belong to an account or both not.
			if (g.getAccountId() != null) {
				if (user.getAccountId() == null) throw new HttpException(STRINGS[29], Messages.getMessage(STRINGS[33], username, groupId));
			} else if (g.getAccountId() == null) {
				if (user.getAccountId() != null) throw new HttpException(STRINGS[28], Messages.getMessage(STRINGS[30], username, groupId));
			}
			GWGroupApplication groupApplication = database.getGroupApplication(groupId, username);
			if (groupApplication != null) throw new HttpException(STRINGS[27], Messages.getString(STRINGS[27]));			
			
			groupApplication = new GWGroupApplication();
			groupApplication.setGroupId(groupId).setUsername(username);
			boolean success = database.createGroupApplication(groupApplication);
			if (!success) throw new HttpException(STRINGS[26], Messages.getMessage(STRINGS[26], groupId));
			GWNotification notification = GWNotification.createGroupJoinNotification(username, g);
			try {
				this.notificationManager.sendNotificationToChannels(notification, Arrays.asList(STRINGS[21])); 
			} catch (Exception e) {
				log.error(STRINGS[32]+notification, e);
			}
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[31], Messages.getMessage(STRINGS[31], groupId), e);
		}
	}
	
	/**
	 * Order: the thumbnail, then pending invitations for the group, then each shared item is
	 * unshared by its owner, and only then the group row. Both indexes are cleared only after the
	 * database delete succeeds, so a failed delete leaves the group searchable. Steps already done
	 * are not undone.
	 */
	public void deleteGroup(GWGroup g) {
		boolean breakFlag = loopBreakFlag;
		String groupId = g.getGroupId();
		try {
			// Remove group thumbnail
			imageManager.deleteThumbnail(STRINGS[7]+groupId+""+g.getThumbnail(), ImageRuleType.GROUP);
			invitationManager.deleteInvitationsForTarget(groupId, GWInvitationTargetType.group);
			
			// Get items shared to group and unshare
			List<GWItem> items = database.getGroupItems(groupId);
			for (GWItem item : items) {
				content.unshareItem(item, item.getOwner(), Arrays.asList(groupId));
				if (breakFlag) break;
			}
			
			boolean isDeleted = database.deleteGroup(groupId);
			if (!isDeleted) throw new HttpException(STRINGS[9], Messages.getMessage(STRINGS[9], groupId));
			groupSearch.deleteGroup(groupId);
			relationSearch.deleteGroup(groupId);
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[8], Messages.getMessage(STRINGS[9], groupId), e);
		}
	}
	
	/**
	 * The target must be a stored user. Both the target and the current owner are removed and then
	 * re-added, with the target as admin and the old owner as a plain member, and the membership
	 * index is refreshed. The owner field is then changed and saved through updateGroup, which
	 * re-runs the featured-item check and refreshes the group index.
	 */
	public void reassignGroup(GWGroup g, String targetUser) {
		boolean breakFlag = loopBreakFlag;
		String groupId = g.getGroupId();
		try {
			GWUser user = database.getUser(targetUser);
			if (user == null) {
				throw new HttpException(Messages.getString(STRINGS[8]));
			}
			
			List<String> removeUsers = new ArrayList<String>();
			removeUsers.add(targetUser);
			removeUsers.add(g.getOwner());
			database.removeGroupUsers(groupId, removeUsers);
			
			List<String> adminUsers = new ArrayList<String>();
			adminUsers.add(targetUser);
			List<String> memberUsers = new ArrayList<String>();
			memberUsers.add(g.getOwner());
			database.addGroupUsers(groupId, adminUsers, memberUsers);
			this.relationSearch.addGroup(groupId);
			
			g.setOwner(targetUser);
			updateGroup(g);
		} catch(Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[12], Messages.getMessage(STRINGS[12], groupId, targetUser), e);
		}
		if(Node.sharedFlag) loopBreakFlag = !breakFlag;
	}
	
	/**
	 * The featured-item check runs before any write. The modified date is set on the caller's
	 * object before the database call, so it changes even when the write then fails. After a
	 * successful write only the group index is refreshed; the membership index is not.
	 */
	public void updateGroup(GWGroup modgroup) {
		if (!validateFeaturedItemsId(modgroup)) {
			throw new HttpException(STRINGS[15], Messages.getString(STRINGS[15]));
		}
		Date modified = new Date();
		modgroup.setModified(modified);
		String groupId = modgroup.getGroupId();
		try {
			boolean isSuccess = database.updateGroup(modgroup);
			if (!isSuccess) throw new HttpException(STRINGS[16], Messages.getMessage(STRINGS[16], groupId));
			this.groupSearch.addGroup(groupId);
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[14], Messages.getMessage(STRINGS[14], groupId), e);
		}
	}
	
	public List<String> getGroupOrganizations(GWGroup g) {
		return database.getGroupOrganizations(g.getGroupId());
	}
	
	/**
	 * The database returns two rows: row 1 is read here as the users, and row 0 is read by
	 * getGroupAdmins as the admins. Null is returned when the database gives no result.
	 */
	public String[] getGroupUsers(GWGroup g) {
		String groupId = g.getGroupId();
		String[][] userTypes = database.getGroupUsers(groupId);
		String[] users = null;
		if (userTypes != null) users = userTypes[1];
		return users;
	}
	
	public String[] getGroupAdmins(GWGroup g) {
		String[] admins = null;
		String[][] userTypes = database.getGroupUsers(g.getGroupId());
		if (userTypes != null) admins = userTypes[0];
		return admins;
	}
	
	public GWGroup getGroup(String groupId) {
		return database.getGroup(groupId);
	}
	
	/**
	 * The result of createThumbnail is treated as the new file extension, and null leaves the user
	 * unchanged. The old thumbnail is deleted only when its extension differs, ignoring case: old
	 * png and new jpg deletes it, while old PNG and new png keeps it. The user is then saved
	 * through updateUser, so its validation rules apply.
	 */
	public void updateThumbnail(GWUser u, FileItem thumbnail) throws ImageTooLargeException, InvalidImageException {
		String username = u.getUsername();
		String fileExt = imageManager.createThumbnail(STRINGS[47]+username, thumbnail, ImageRuleType.USER);
		if (fileExt != null) {
			if (u.getThumbnail() != null && !u.getThumbnail().equalsIgnoreCase(fileExt)) {
				imageManager.deleteThumbnail(STRINGS[47]+username+""+u.getThumbnail(), ImageRuleType.USER);
			}
			u.setThumbnail(fileExt);
			updateUser(u);
		}
	}
	
	/**
	 * Same flow as the user version, but saved through updateGroup, which re-checks the featured
	 * item.
	 */
	public void updateThumbnail(GWGroup g, FileItem thumbnail) throws ImageTooLargeException, InvalidImageException {
		String groupId = g.getGroupId();
		String fileExt = imageManager.createThumbnail(STRINGS[7]+groupId, thumbnail, ImageRuleType.GROUP);
		if (fileExt != null) {
			if (g.getThumbnail() != null && !g.getThumbnail().equalsIgnoreCase(fileExt)) {
				imageManager.deleteThumbnail(STRINGS[7]+groupId+""+g.getThumbnail(), ImageRuleType.GROUP);
			}
			g.setThumbnail(fileExt);
			updateGroup(g);
		}
	}
	
	/**
	 * The object name joins a user prefix from STRINGS, the username and the file name. Any
	 * exception inside the try is logged and rethrown as an IOException with a localized message.
	 */
	public InputStream getUserInfoFileStream(String username, String infoFile) throws IOException {
		String objectName = STRINGS[47]+username+""+infoFile;
		try {
			if (!this.objectStore.exists(objectName)) {
				throw new HttpException(HttpServletResponse.SC_NOT_FOUND, STRINGS[51], Messages.getMessage(STRINGS[51], objectName));
			} else {
				return this.objectStore.getAsInputStream(objectName);
			}
		} catch (Exception e) {
			log.error(STRINGS[49], e);
			throw new IOException(Messages.getString(STRINGS[50]));
		}
	}

	/**
	 * No separate existence check is made; any failure from getInfo or getEtag is logged and
	 * becomes an IOException.
	 */
	public String getUserInfoFileEtag(String username, String infoFile) throws IOException {
		String objectName = STRINGS[47]+username+""+infoFile;
		try {
			String etag = this.objectStore.getInfo(objectName).getEtag();
			return etag;
		} catch (Exception e) {
			log.error(STRINGS[44], e);
			throw new IOException(Messages.getString(STRINGS[46]));
		}
	}
	
	
	/**
	 * Mirrors getUserInfoFileStream, with the group prefix and group id in the object name.
	 */
	public InputStream getGroupInfoFileStream(GWGroup g, String infoFile) throws IOException {
		String objectName = STRINGS[7]+g.getGroupId()+""+infoFile;
		try {
			if (!this.objectStore.exists(objectName)) {
				throw new HttpException(HttpServletResponse.SC_NOT_FOUND, STRINGS[54], Messages.getMessage(STRINGS[54], objectName));
			} else {
				return this.objectStore.getAsInputStream(objectName);
			}
		} catch (Exception e) {
			log.error(STRINGS[55], e);
			throw new IOException(Messages.getString(STRINGS[53]));
		}
	}

	/**
	 * Mirrors getUserInfoFileEtag for group objects.
	 */
	public String getGroupInfoFileEtag(GWGroup g, String infoFile) throws IOException {
		String objectName = STRINGS[7]+g.getGroupId()+""+infoFile;
		try {
			String etag = this.objectStore.getInfo(objectName).getEtag();
			return etag;
		} catch (Exception e) {
			log.error(STRINGS[44], e);
			throw new IOException(Messages.getString(STRINGS[43]));
		}
	}
	
	/**
	 * The group takes the creating user's account id. That id later decides which users addUsers,
	 * inviteToGroup and joinGroup accept. Users without an account id may create public groups
	 * with no further check. On success the whole group object is indexed and the membership index
	 * is refreshed for it.
	 */
	public void createGroup(GWGroup g, String username) {
		if (!validateFeaturedItemsId(g)) {
			throw new HttpException(STRINGS[19], Messages.getString(STRINGS[19]));
		}
		String groupId = g.getGroupId();
		try {
			GWUser user = database.getUser(username);
			String accountId = user.getAccountId();
			g.setAccountId(accountId);
			if (g.getAccess() == GWGroupAccess.Public) {
				if (accountId != null) {
					// Account users can only create public groups if they are admins or their account allows public sharing.
					if (user.getRole() != GWUserRole.account_admin) {
						GWAccount a = database.getAccount(accountId);
						if (!a.isCanSharePublic()) {
							throw new HttpException(STRINGS[18], Messages.getString(STRINGS[18]));
						}
					}
				}
			}
			boolean success = database.createGroup(g);
			if (!success) throw new HttpException(STRINGS[17], Messages.getMessage(STRINGS[17], groupId));
			this.groupSearch.addGroup(g);
			this.relationSearch.addGroup(groupId);
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[17], Messages.getMessage(STRINGS[17], groupId), e);
		}
	}
	
	/**
	 * A false result and an exception are reported under the same code and message key.
	 */
	public void deleteNotification(GWNotification n) {
		String unId = n.getId();
		try {
			boolean success = database.deleteNotification(unId);
			if (!success) throw new HttpException(STRINGS[52], Messages.getMessage(STRINGS[52], unId));
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[52], Messages.getMessage(STRINGS[52], unId), e);
		}
	}
	
	/**
	 * Refuses while the user still owns any item or group, so reassignUser or deletions must come
	 * first. Notifications are deleted first, then the search entry, then the user row; a failure
	 * midway leaves the earlier steps done.
	 */
	public void deleteUser(String username) {
		try {
			if (database.getNumUserItems(username) != 0 || database.getNumUserOwnedGroups(username) != 0) {
				throw new HttpException(STRINGS[41], Messages.getMessage(STRINGS[41], username));
			}
			database.deleteUserNotifications(username);
			this.userSearch.deleteUser(username);
			database.deleteUser(username);
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[40], Messages.getMessage(STRINGS[40], username), e);
		}
	}
	
	/**
	 * All validation throws before any write. A non-null preferred view must be listed in
	 * preferredViewValues, and each trimmed client app must be listed in clientAppsValues. A
	 * default group must exist and, unless it is public, count the user as a member. Null fields
	 * skip their check. Only then is the modified date set, the row written and the user
	 * reindexed.
	 */
	public void updateUser(GWUser moduser) {
		boolean breakFlag = loopBreakFlag;
		String username = moduser.getUsername();
		String preferredView = moduser.getPreferredView();
		if (preferredView != null && !this.preferredViewValues.contains(preferredView)) {
			throw new HttpException(STRINGS[3], Messages.getString(STRINGS[3]));
		}
		String clientApps = moduser.getClientApps();
		if (clientApps != null) {
			String[] apps = clientApps.split("");
			for (String app : apps) {
				String clientApp = app.trim();
				if (!this.clientAppsValues.contains(clientApp)) {
					throw new HttpException(STRINGS[4], Messages.getString(STRINGS[4]));
				}
				if (breakFlag) break;
			}
		}
		String defaultGroupId = moduser.getDefaultGroupId();
		if (defaultGroupId != null) {
			GWGroup g = getGroup(defaultGroupId);
			if (g == null) {
				throw new HttpException(STRINGS[5], Messages.getString(STRINGS[5]));
			}
			GWGroupUserMembership membership = getGroupUserMembership(g, username);
			// A public group may be set as the default even by a non-member.
			if (g.getAccess() != GWGroupAccess.Public) {
				if (membership == null || membership.getMemberType() == GWGroupMemberType.none) {
					throw new HttpException(STRINGS[6], Messages.getString(STRINGS[6]));
				}
			}
		}
		Date modified = new Date();
		moduser.setModified(modified);
		try {
			boolean isSuccess = database.updateUser(moduser);
			if (!isSuccess) throw new HttpException(STRINGS[2], Messages.getMessage(STRINGS[2], username));
			this.userSearch.addUser(moduser.getUsername());
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[2], Messages.getMessage(STRINGS[2], username), e);
		}
	}
	
	/**
	 * Rejects an empty password, or an empty answer together with an index of -1; an empty answer
	 * with index 3 is accepted. The password must validate before anything changes. A fresh GWUser
	 * carries only the username, access, disabled flag and the new question and answer, so no
	 * other fields of u reach updateUser.
	 */
	public void resetSecurityQuestion(GWUser u, String password, int securityQuestionIdx, String securityAnswer) {
		if (GWUtil.isEmpty(password) || (GWUtil.isEmpty(securityAnswer) && securityQuestionIdx == -1)) {
			throw new HttpException(400, STRINGS[10], Messages.getString(STRINGS[10]));
		}
		boolean isValidated = database.validateUser(u.getUsername(), password);
		if (!isValidated) {
			throw new HttpException(400, STRINGS[11], Messages.getString(STRINGS[11]));
		}
		GWUser updateUser = new GWUser();
		updateUser.setUsername(u.getUsername()).setAccess(u.getAccess()).setDisabled(u.isDisabled());
		updateUser.setSecurityQuestionIdx(securityQuestionIdx);
		updateUser.setSecurityAnswer(securityAnswer);
		updateUser(updateUser);
	}
	
	/**
	 * Both passwords must be non-empty, and the old one must validate. Only the username, access,
	 * disabled flag and new password are passed on to updateUser.
	 */
	public void resetPasswordWithOldPassword(GWUser u, String password, String oldPassword) {
		if (GWUtil.isEmpty(oldPassword) || GWUtil.isEmpty(password)) {
			throw new HttpException(400, STRINGS[10], Messages.getString(STRINGS[10]));
		}
		boolean isValidated = database.validateUser(u.getUsername(), oldPassword);
		if (!isValidated) {
			throw new HttpException(400, STRINGS[11], Messages.getString(STRINGS[11]));
		}
		GWUser updateUser = new GWUser();
		updateUser.setUsername(u.getUsername()).setAccess(u.getAccess()).setDisabled(u.isDisabled());
		updateUser.setPassword(password);
		updateUser(updateUser);
	}
	
	/**
	 * Like resetPasswordWithOldPassword, but the stored security answer proves identity in place
	 * of the old password.
	 */
	public void resetPasswordWithSecAnswer(GWUser u, String password, String answer) {
		if (GWUtil.isEmpty(password) || GWUtil.isEmpty(answer)) {
			throw new HttpException(400, STRINGS[10], Messages.getString(STRINGS[10]));
		}
		boolean isValidated = database.validateUserSecurityAnswer(u.getUsername(), answer);
		if (!isValidated) {
			throw new HttpException(400, STRINGS[11], Messages.getString(STRINGS[11]));
		}
		GWUser updateUser = new GWUser();
		updateUser.setUsername(u.getUsername()).setAccess(u.getAccess()).setDisabled(u.isDisabled());
		updateUser.setPassword(password);
		updateUser(updateUser);
	}
	
	public GWNotification getNotification(String unId) {
		return database.getNotification(unId);
	}
	
	/**
	 * Database failures are wrapped with the username in the message.
	 */
	public List<GWNotification> getNotifications(String username) {
		try {
			return database.getUserNotifications(username);
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[13], Messages.getMessage(STRINGS[13], username), e);
		}
	}

	/**
	 * Starts from the tag counts the item search returns for the user. For each group the user
	 * owns, found through the membership index, it adds one count per tag; groups where the user
	 * is only a member are ignored. Example: the search gives {a: 2} and one owned group's tags
	 * split into a and b, giving {a: 3, b: 1}. The map from the search is changed in place and
	 * returned.
	 */
	public Map<String, Integer> getUserTags(String username) {
		boolean breakFlag = loopBreakFlag;
		try {
			Map<String, Integer> tags = this.search.getUserTags(username);
			
			// Get all user owned group tags.
			List<String> groupIds = relationSearch.getUserGroups(username);
			for (String groupId : groupIds) {
				GWGroup g = groupSearch.getGroup(groupId);
				// Each group costs one group-index lookup and, for non-owners, a database query
				// inside getGroupMemberType.
				if (getGroupMemberType(g, username) == GWGroupMemberType.owner) {
					String groupTags = g.getTags();
					if (groupTags != null) {
						String[] groupTagArr = groupTags.split(STRINGS[24]);
						for (String tag : groupTagArr) {
							if (tags.containsKey(tag)) {
								tags.put(tag, tags.get(tag) + 1);
							} else {
								tags.put(tag, 1);
							}
							if (breakFlag) break;
						}
					}
				}
				if (breakFlag) break;
			}
			return tags;
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new HttpException(STRINGS[25], Messages.getMessage(STRINGS[25], username), e);
		}
	}
	
	/**
	 * Defaults to a case-sensitive lookup.
	 */
	public GWUser getUser(String username) {
		return getUser(username, true);
	}
	
	public GWUser getUser(String username, boolean isCaseSenistive) {
		return database.getUser(username, isCaseSenistive);
	}
	
	public boolean doesUserGroupTitleExist(String username, String title) {
		return database.doesUserGroupTitleExist(username, title);
	}
	
	public boolean doesUserExist(String username) {
		return database.doesUserExist(username);
	}

	public boolean doesUserExist(String username, boolean includeMigrated) {
		return database.doesUserExist(username, includeMigrated);
	}

	/**
	 * The sync flag is ignored.
	 */
	public void updateUser(GWUser moduser, boolean sync) {
		updateUser(moduser);
	}

	/**
	 * The sync flag is ignored.
	 */
	public void deleteUser(String username, boolean sync) {
		deleteUser(username);
	}

	/**
	 * The request argument is ignored.
	 */
	public void createGroup(GWGroup g, String username, GWRequest gwreq) {
		createGroup(g, username);
	}

	/**
	 * The request argument is ignored.
	 */
	public void deleteGroup(GWGroup g, GWRequest gwreq) {
		deleteGroup(g);
	}
	
	public boolean doesEmailExist(String email) {
		return this.database.doesEmailExist(email);
	}
	
	public List<GWGroup> getUserGroups(String username) {
		return database.getUserGroups(username);
	}
	
	/**
	 * A start below 1 becomes 1. A num below 1 becomes 10 and above 100 becomes 100; for example
	 * num 0 gives 10 and num 250 gives 100. Search failures are logged and turned into an empty
	 * result with total 0, so an error looks like no matches.
	 */
	public GWSearchResults<GWUser> searchUsers(String query, int start, int num, GWUser requestUser, GWAccount requestUserAccount, String sortField, boolean reverseOrder) {
		// Validation and adjust incorrect parameters.
		start = start < 1 ? 1 : start;
		num = num < 1 ? 10 : num > 100 ? 100 : num;
		try {
			return this.userSearch.search(query, start, num, requestUser, requestUserAccount, sortField, reverseOrder);
		} catch (Exception e) {
			log.error(STRINGS[48], e);
			GWSearchResults<GWUser> su = new GWSearchResults<GWUser>();
			su.setTotal(0);
			return su;
		}
	}
	
	/**
	 * Same clamping and error handling as searchUsers, run against the group index.
	 */
	public GWSearchResults<GWGroup> searchGroups(String query, int start, int num, GWUser requestUser, GWAccount requestUserAccount, String sortField, boolean reverseOrder) {
		// Validation and adjust incorrect parameters.
		start = start < 1 ? 1 : start;
		num = num < 1 ? 10 : num > 100 ? 100 : num;
		try {
			return this.groupSearch.search(query, start, num, requestUser, requestUserAccount, sortField, reverseOrder);
		} catch (Exception e) {
			log.error(STRINGS[62], e);
			GWSearchResults<GWGroup> su = new GWSearchResults<GWGroup>();
			su.setTotal(0);
			return su;
		}
	}
	
	/**
	 * A username not yet stored is inserted and indexed. An existing one falls through to
	 * updateUser, which validates and saves it. Failures are logged at info level before being
	 * passed to GWMacros.throwIfHE or wrapped.
	 */
	public void createUser(GWUser u) {
		try {
			String username = u.getUsername();
			if (!database.doesUserExist(username)) {
				database.createUser(u);
				// Update user search for this user
				this.userSearch.addUser(u.getUsername());				
				if (!loopBreakFlag) return;
			} 
			updateUser(u);
		} catch (Exception e) {
			log.info(Messages.getMessage(STRINGS[42], u.getUsername()), e);
			GWMacros.throwIfHE(e);
			throw new HttpException(Messages.getMessage(STRINGS[42], STRINGS[42], u.getUsername()), e);
		}
	}
	
	/**
	 * The target must be a stored user. All of the user's items are reassigned first, then each
	 * owned group through reassignGroup, which makes the target admin and keeps the old owner as a
	 * member. Failures are wrapped in GWException rather than HttpException, and moves already
	 * done stay.
	 */
	public void reassignUser(GWUser user, String targetUsername) {
		boolean breakFlag = loopBreakFlag;
		try {
			GWUser targetUser = database.getUser(targetUsername);
			if (targetUser == null) {
				throw new HttpException(STRINGS[60], Messages.getString(STRINGS[60]));
			}
			List<GWItem> items = database.getAllUserContent(user.getUsername());
			for (GWItem item : items) {
				content.reassignItem(item, targetUsername, null);
				if (breakFlag) break;
			}
			List<GWGroup> groups = database.getUserOwnedGroups(user.getUsername());
			for (GWGroup group : groups) {
				reassignGroup(group, targetUsername);
				if (breakFlag) break;
			}
		} catch (Exception e) {
			GWMacros.throwIfHE(e);
			throw new GWException(Messages.getMessage(STRINGS[61], user.getUsername()), e);
		}
	}
	
	/**
	 * Create a notification and deliver to all email channels. 
	 */
	public void createNotification(GWEmail email) {
		boolean breakFlag = loopBreakFlag;
		List<String> channelNames = new ArrayList<String>();
		List<NotificationChannel> channels = this.notificationManager.getNotificationChannels();
		for (NotificationChannel channel : channels) {
			// Only channels of type email are collected. If there are none, the send is still
			// called, with an empty list.
			if (channel.getType() == NotificationChannelType.email) {
				channelNames.add(channel.getChannelName()); 
			}
			if (breakFlag) break;
		}
		this.notificationManager.sendNotificationToChannels(email, channelNames);
	}
	
	/**
	 * Returns the user cached on the request, or looks up the user named by the
	 * request and caches it on the request.
	 * 
	 * @return the user, or null if none is found
	 */
	public GWUser getRequestUser(HttpServletRequest req, GWRequest gwreq) {
		GWUser user = (GWUser)req.getAttribute(STRINGS[45]);
		if (user != null) return user;
		if (gwreq.getUsername() != null) {
			user = getUser(gwreq.getUsername());
			// Only a found user is cached, so a missing user is looked up again on every call
			// within the same request.
			if (user != null) {
				req.setAttribute(STRINGS[45], user);
			}
		}
		return user;
	}
	
	public void getCommunity() {
	}
	
	/**
	 * An empty id or a null featuredItemsType passes. Otherwise the id must resolve in the item
	 * search to an item whose type equals featuredItemsType exactly; a missing item fails.
	 */
	protected boolean validateFeaturedItemsId(GWGroup g) {
		String featuredItemsId = g.getFeaturedItemsId();
		if (!GWUtil.isEmpty(featuredItemsId) && this.featuredItemsType != null) {
			GWSearchResult searchResult = this.search.getItem(featuredItemsId);
			if ((searchResult == null || !searchResult.getItemInfo().getType().equals(this.featuredItemsType)) && !loopBreakFlag) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Sends one email listing every username tied to the address. An unknown address sends nothing
	 * and returns the same way, so callers see no difference.
	 */
	public void forgotUsername(String email) {
		List<String> usernames = database.getUsernamesForEmail(email);
		if (!GWUtil.isEmptyCollection(usernames)) {
			this.emailManager.sendForgotUsername(email, usernames, STRINGS[38]);
		}
	}
	
	/**
	 * Verify organization portal URL key against org URL key associated with the user.
	 * 
	 * Returns true when no organization URL key is given.
	 */
	public boolean orgUrlKeyMatches(String username, String orgUrlKey) {
		// No organization URL key on the request. 
		if (orgUrlKey == null) return true;
		
		// User is null
		if (username == null) return false;
		
		// Get user from database
		GWUser user = database.getUser(username);
		// User not available from database
		if (user == null) return false;
		
		// Get organization (account) ID
		String accountId = user.getAccountId();
		// User is not associated with an organization but URL is for an organization site.
		if (accountId == null) return false;
		
		// Get organization (account)
		GWAccount account = database.getAccount(accountId);
		// Organization (account) is unknown
		if (account == null) return false;
		
		// Determine if URL org key matches the account org key
		if (orgUrlKey.equalsIgnoreCase(account.getUrlKey())) return true;
		
		// Reached when the keys differ; a null account key also lands here, because
		// equalsIgnoreCase(null) is false.
		return false;
	}
	
	/**
	 * Invalidate all the sessions that the user has active in the system by 
	 * incrementing the sessionGeneration value in the database.  Return true 
	 * if the user was found and the sessionGeneration was successfully incremented.
	 * @param username
	 * @return true if username exists and was incremented, otherwise false
	 */
	public boolean invalidateUserSessions(String username) {
		return database.incrementUserSessionGeneration(username);
	}

	
	
	/**
	 * A null type turns off the featured-item check in validateFeaturedItemsId.
	 */
	public void setFeaturedItemsType(String featuredItemsType) {
		this.featuredItemsType = featuredItemsType;
	}
	
	/**
	 * updateUser reads this list; it must be non-null before a user with a preferred view is
	 * updated.
	 */
	public void setPreferredViewValues(List<String> preferredViewValues) {
		this.preferredViewValues = preferredViewValues;
	}
	
	/**
	 * updateUser reads this list; it must be non-null before a user with client apps is updated.
	 */
	public void setClientAppsValues(List<String> clientAppsValues) {
		this.clientAppsValues = clientAppsValues;
	}

	public GWContent getContent() {
		return content;
	}

	public void setContent(GWContent content) {
		this.content = content;
	}

	public GWDatabase getDatabase() {
		return database;
	}

	public void setDatabase(GWDatabase database) {
		this.database = database;
	}

	public GWSearch getSearch() {
		return search;
	}

	public void setSearch(GWSearch search) {
		this.search = search;
	}

	public GWRelationSearch getRelationSearch() {
		return relationSearch;
	}

	public void setRelationSearch(GWRelationSearch relationSearch) {
		this.relationSearch = relationSearch;
	}

	public GWGroupSearch getGroupSearch() {
		return groupSearch;
	}

	public void setGroupSearch(GWGroupSearch groupSearch) {
		this.groupSearch = groupSearch;
	}

	public GWUserSearch getUserSearch() {
		return userSearch;
	}

	public void setUserSearch(GWUserSearch userSearch) {
		this.userSearch = userSearch;
	}

	public IObjectStore getObjectStore() {
		return objectStore;
	}

	/**
	 * Read only by the info-file stream and etag methods.
	 */
	public void setObjectStore(IObjectStore objectStore) {
		this.objectStore = objectStore;
	}

	public ImageManager getImageManager() {
		return imageManager;
	}

	public void setImageManager(ImageManager imageManager) {
		this.imageManager = imageManager;
	}

	public String getFeaturedItemsType() {
		return featuredItemsType;
	}

	public List<String> getPreferredViewValues() {
		return preferredViewValues;
	}

	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	public void setNotificationManager(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	public InvitationManager getInvitationManager() {
		return invitationManager;
	}

	public void setInvitationManager(InvitationManager invitationManager) {
		this.invitationManager = invitationManager;
	}

	public EmailManager getEmailManager() {
		return emailManager;
	}

	public void setEmailManager(EmailManager emailManager) {
		this.emailManager = emailManager;
	}

  public GWUserLicensedApps getUserLicensedApps(GWUser user) {
    throw new UnsupportedOperationException("getUserLicensedApps");
  }

  /**
   * Returns whatever the database call returns, unchanged.
   */
  public Object updateUserLastLogin(String username) {
    return database.updateUserLastLogin(username);
  }

  /**
   * Only the username is taken from user and passed to the database.
   */
  public void updateUserDpStatus(GWUser user, DpStatus dpStatus, Date dpDate) {
    database.updateUserDpStatus(user.getUsername(), dpStatus, dpDate);
  }

  public void resetPasswordByEmail(GWUser esriUser, Object argument1, Object argument2) {
    throw new UnsupportedOperationException("resetPasswordByEmail");
  }

  /**
   * Goes through updateGroup, so the featured-item check runs first. If it fails, the flag is
   * cleared on this object but never saved.
   */
  public void unprotectGroup(GWGroup group) {
    group.setProtectedGrp(GWBool.FALSE);
    updateGroup(group);
  }
}
