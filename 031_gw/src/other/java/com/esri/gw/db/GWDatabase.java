package com.esri.gw.db;

import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountFileResource;
import com.esri.gw.data.GWAccountQuota;
import com.esri.gw.data.GWComment;
import com.esri.gw.data.GWDevice;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWGroupApplication;
import com.esri.gw.data.GWGroupMemberType;
import com.esri.gw.data.GWGroupUserMembership;
import com.esri.gw.data.GWIdp;
import com.esri.gw.data.GWInvitation;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemProvision;
import com.esri.gw.data.GWItemProxy;
import com.esri.gw.data.GWItemStatus;
import com.esri.gw.data.GWNotification;
import com.esri.gw.data.GWRating;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWRelationship;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserContent;
import com.esri.gw.data.GWUserFolder;
import com.esri.gw.data.hive.AmazonHiveInfo;
import com.esri.gw.data.hive.AzureHiveInfo;
import com.esri.gw.data.hive.HiveType;
import com.esri.gw.data.hive.ServiceTypeToProviderHive;

import java.util.List;

import javax.sql.DataSource;

/**
 * Database access interface.
 */
public interface GWDatabase {

  /**
   * Get the database data source, which can be used to execute database queries.
   * 
   * @return the database data source object
   */
  DataSource getDataSource();

  /**
   * See whether the specified user exists in this database.
   * 
   * @param username the username to look for
   *          
   * @return true if the user exists
   */
  boolean doesUserExist(String username);  // check existence

  /**
   * Get the user corresponding to the specified username (including user apps info
   * like username, password and org role, but no user content info like folders).
   * This is a shorter version that does not return user apps info.
   * 
   * @param username the username to look for
   * 
   * @return the user (corresponding to the username), or null if not found
   */
  GWUser getUser(String username);

  /**
   * Get the user corresponding to the specified username (including user apps info
   * like username, password and org role, but no user content info like folders).
   * 
   * @param username the username to look for
   * @param fetchUserApps whether to fetch additional info about the user's apps
   *          
   * @return the user (corresponding to the username), or null if not found
   */
  GWUser getUser(String username, boolean fetchUserApps);

  /**
   * Confirm that the specified username exists and the supplied password is correct for the user.
   * 
   * @param username the username to look for
   * @param password the password to validate against
   * 
   * @return true if the user exists and the password is valid for the user
   */
  boolean validateUser(String username, String password);

  /**
   * Confirm that the specified username exists and the supplied security answer is correct for the user.
   * 
   * @param username the username to look for
   * @param secAnswer the security answer to validate against
   * 
   * @return true if the user exists and the security answer is valid for the user
   */
  boolean validateUserSecurityAnswer(String username, String secAnswer);

  /**
   * Create the specified user account and user folder in this database.  A folder with
   * the same name as the user will be created for the user.
   * 
   * @param newUser the new user to create
   *          
   * @return true if the user is created successfully
   */
  boolean createUser(GWUser newUser);

  /**
   * Update the database with the specified user account info.
   * 
   * @param updateUser the user to be updated
   *          
   * @return true if the user account was found and successfully updated
   */
  boolean updateUser(GWUser updateUser);

  /**
   * Delete the user account that corresponds to the specified username.
   * 
   * @param username the user to delete
   *          
   * @return true if the user account was found and successfully deleted
   */
  boolean deleteUser(String username);

  /**
   * See whether the specified email already exists in this database.
   * 
   * @param email the email to look for
   *          
   * @return true if the email exists
   */
  boolean doesEmailExist(String email);   // check existence

  /**
   * Get the usernames associated with the specified email in this database if any.
   * 
   * @param email the email to look for
   * 
   * @return the list of associated usernames, or an empty list if none
   */
  List<String> getUsernamesForEmail(String email);

  /**
   * Remove the specified user's username from a member organization.
   * 
   * @param modUser the user that needs to have account with username removed
   * 
   * @return true if user's account with username was found and successfully removed
   */
  boolean removeUserFromAccount(GWUser modUser);

  /**
   * Increment an increasing user generation number that is used for 'rudeGWAuthentication'
   * sessions (when user-domain session rules are false).
   * 
   * @param username the username to increment the generation number for
   * 
   * @return true if the generation number is incremented successfully
   */
  boolean incrementUserSessionGeneration(String username);


  /**
   * See whether the specified group exists in this database.
   * 
   * @param groupId the group id to look for
   *           
   * @return true if the group exists
   */
  boolean doesGroupExist(String groupId);

  /**
   * Get the group corresponding to the specified group id.
   * 
   * @param groupId the group id to look for
   * 
   * @return the group (corresponding to the group id), or null if not found
   */
  GWGroup getGroup(String groupId);

  /**
   * Create the specified group in this database.  A unique group id will be randomly
   * generated for the group.
   * 
   * @param newGroup the new group to create
   * 
   * @return true if the group is created successfully
   */
  boolean createGroup(GWGroup newGroup);

  /**
   * Update the database with the specified group info.
   * 
   * @param updateGroup the group to be updated
   *          
   * @return true if the group was found and successfully updated
   */
  boolean updateGroup(GWGroup updateGroup);

  /**
   * Delete the group that corresponds to the specified group id.
   * 
   * @param groupId the group id to delete
   *          
   * @return true if the group was found and successfully deleted
   */
  boolean deleteGroup(String groupId);


  /**
   * Add users to the specified group.  The administrator user is skipped.  User IDs can
   * be used instead of usernames (to support federated users), but not both in the same
   * call.  Administrator users can be added using a nulls-array for usernames.  If adding
   * users by usernames, group membership query results will include 'guest' and 'everyone',
   * and adding users by user IDs will not include them.
   * 
   * @param groupId the group to add users to
   * @param usernames the names of users to add to the group, or null to add administrator users only
   * @param userIds the ids of users to add to the group (or null)
   *          
   * @return the list of usernames that were added to (or were already members of) the group
   */
  List<String> addGroupUsers(String groupId, List<String> usernames, List<String> userIds);

  /**
   * Remove users from the specified group.  The administrator user is skipped.  A nulls-array can
   * be supplied to clear all non-administrator users from the group.
   * 
   * @param groupId the group to remove users from
   * @param usernames the names of users to remove from the group
   *          
   * @return the list of usernames that were removed from (or were not members of) the group
   */
  List<String> removeGroupUsers(String groupId, List<String> usernames);

  /**
   * Get the group ids that the specified user belongs to.  If the username is
   * not found in this organization/account, empty-string is returned.
   * 
   * @param username the username to look for
   * 
   * @return the list of group ids that the user belongs to
   */
  List<String> getUserGroupIds(String username);

  /**
   * Get the groups that the specified user belongs to.  If the username is
   * not found in this organization/account, empty-string is returned.
   * 
   * @param username the username to look for
   * 
   * @return the list of groups that the user belongs to
   */
  List<GWGroup> getUserGroups(String username);

  /**
   * Get the groups that the specified user owns.  If the username is
   * not found in this organization/account, empty-string is returned.
   * 
   * @param username the username to look for
   * 
   * @return the list of groups that the user owns
   */
  List<GWGroup> getUserOwnedGroups(String username);

  /**
   * Get the number of groups that the specified user owns.  If the username is
   * not found in this organization/account, 0 is returned.
   * 
   * @param username the username to look for
   * 
   * @return the number of groups that the user owns
   */
  int getNumUserOwnedGroups(String username);

  /**
   * Get the item ids in all the specified user's groups that the user owns.  If the
   * username is not found in this organization/account, empty-string is returned.
   * 
   * @param username the username to look for
   * @param groupId the group id to limit item ids to, or null for all groups
   * 
   * @return the list of item ids in the user's groups
   */
  List<String> getUserGroupItems(String username, String groupId);

  /**
   * See whether the specified group title is used by another group owned by the
   * specified user in this database.
   * 
   * @param username the user to search for a group title
   * @param groupTitle the group title to look for
   *          
   * @return true if the user already has a group with the specified title
   */
  boolean doesUserGroupTitleExist(String username, String groupTitle);

  /**
   * Get all users and their group membership level in the specified group.
   * 
   * @param groupId the group to retrieve users for
   * 
   * @return a two dimensional list of all the users of the group, each user entry
   *         contains the following fields: username, firstname, lastname, fullname,
   *         organization, role, access
   */
  String[][] getGroupUsers(String groupId);

  /**
   * Get a group user's group membership level in the specified group if any.
   * 
   * @param groupId the group id to look for
   * @param username the user to retrieve membership for
   * @param accessCode the user's group access code: c, m, or a
   * 
   * @return the specified user's membership in the group, or null if no membership
   */
  GWGroupUserMembership getGroupUserMembership(String groupId, String username, String accessCode);

  /**
   * Get the organizations that have members belonging to the specified group.  This
   * only applies to groups that belong to the logged in user's organization (or to
   * the logged in user if accounts are not supported).
   * 
   * @param groupId the group to retrieve user organizations for (or null)
   * 
   * @return a list of organizations that have members belonging to the specified group
   */
  List<String> getGroupOrganizations(String groupId);

  /**
   * Get the group membership level of the specified group (and community user) if any.
   * 
   * @param groupId the group id to look for
   * @param username the user to retrieve membership for
   * 
   * @return the specified user's membership in the group, or null if no membership
   */
  GWGroupMemberType getGroupMemberType(String groupId, String username);


  /**
   * Get the group application that is associated with the group and user application registration.
   * 
   * @param groupId the group id to look for
   * @param appId the user application ID to look for
   * 
   * @return the group application (corresponding to the group id, and admin appId), or null if not found
   */
  GWGroupApplication getGroupApplication(String groupId, String appId);

  /**
   * Get a list of group applications that are associated with the specified user application registration.
   * 
   * @param appId the user application ID to look for
   * 
   * @return a list of group applications (corresponding to the admin appId) 
   */
  List<GWGroupApplication> getGroupApplications(String appId);

  /**
   * Create the specified group application in this database.
   * 
   * @param newGroupApp the new group application to create
   * 
   * @return true if the group application is created successfully
   */
  boolean createGroupApplication(GWGroupApplication newGroupApp);

  /**
   * Delete the group applications that correspond to the specified 'accessType' (registration) and user application id (registration clientId).
   * 
   * @param accessType access type to delete for (example: 'offline')
   * @param appId the user application ID to look for
   *          
   * @return true if at least one group application record was deleted
   */
  boolean deleteGroupApplication(String accessType, String appId);


  /**
   * Add or remove the specified group from a member organization.
   * 
   * @param modGroup the group that needs to have account added/removed
   * 
   * @return true if the group was successfully added/removed to/from organization
   */
  boolean removeGroupFromAccount(GWGroup modGroup);


  /**
   * Get the item corresponding to the specified item id.
   * 
   * @param itemId the item id to look for
   * 
   * @return the item (corresponding to the item id), or null if not found
   */
  GWItem getItem(String itemId);

  /**
   * Create the specified item in this database.  A unique id will be randomly
   * generated.
   * 
   * @param newItem the new item to create
   * 
   * @return true if the item is created successfully
   */
  boolean createItem(GWItem newItem);

  /**
   * Update the database with the specified item info.
   * 
   * @param updateItem the item to be updated
   *          
   * @return true if the item was found and successfully updated
   */
  boolean updateItem(GWItem updateItem);

  /**
   * Delete the item that corresponds to the specified item id.
   * 
   * @param itemId the item id to delete
   *          
   * @return true if the item was found and successfully deleted
   */
  boolean deleteItem(String itemId);

  /**
   * Delete the items that correspond to the specified list of item ids.
   * 
   * @param itemIds the item ids to delete
   *          
   * @return true if at least one item was found and successfully deleted
   */
  boolean deleteItems(List<String> itemIds);

  /**
   * Increment the views count for the item that corresponds to the specified item id.
   * In the item cache, if the item is found, its views count will also be incremented.
   * 
   * @param itemId the item id
   * @param numViewInc the amount of view increment
   * 
   * @return true if the item was found and successfully updated
   */
  boolean incrementItemViews(String itemId, int numViewInc);

  /**
   * Remove the specified item's item id from a member organization.
   * 
   * @param modItem the item that needs to have account with item id removed
   * 
   * @return true if item's account with item id was found and successfully removed
   */
  boolean removeItemFromAccount(GWItem modItem);


  /**
   * Get the item ingestion status corresponding to the specified item id.
   * 
   * @param itemId the item id to look for
   * 
   * @return the item ingestion status (corresponding to the item id), or null if not found
   */
  GWItemStatus getItemStatus(String itemId);

  /**
   * Update the database with the specified item ingestion status info.
   * 
   * @param updateItemStatus the item ingestion status to be updated
   *          
   * @return true if the item ingestion status was found and successfully updated
   */
  boolean updateItemStatus(GWItemStatus updateItemStatus);

  /**
   * Create the specified item ingestion status info corresponding to the specified item id.
   * 
   * @param newItemStatus the id and status of the new item ingestion
   * 
   * @return true if the item ingestion status is created successfully
   */
  boolean createItemStatus(GWItemStatus newItemStatus);

  /**
   * Delete the item ingestion status corresponding to the specified item id.
   * 
   * @param itemId the item id to delete
   *          
   * @return true if the item ingestion status was found and successfully deleted
   */
  boolean deleteItemStatus(String itemId);


  /**
   * Get the groups that the specified item belongs to.
   * 
   * @param itemId the item id to look for
   * 
   * @return the list of groups that the item belongs to
   */
  List<GWGroup> getItemGroups(String itemId);

  /**
   * Get the group ids that the specified item belongs to.
   * 
   * @param itemId the item id to look for
   * 
   * @return the list of group ids that the item belongs to
   */
  List<String> getItemGroupsIds(String itemId);

  /**
   * Get the groups that the specified item belongs to and that the specified user belongs to.
   * 
   * @param itemId the item id to look for
   * @param username the user to look for
   * 
   * @return the list of groups that the item belongs to and user belongs to
   */
  List<GWGroup> getItemUserGroups(String itemId, String username);

  /**
   * Get the public groups that the specified item belongs to.
   * 
   * @param itemId the item id to look for
   * 
   * @return the list of public groups that the item belongs to
   */
  List<GWGroup> getItemPublicGroups(String itemId);

  /**
   * Get the items that belong to the specified group.
   * 
   * @param groupId the group id to look for
   * 
   * @return the list of items that belong to the group
   */
  List<GWItem> getGroupItems(String groupId);

  /**
   * Get the public items that belong to the specified group.
   * 
   * @param groupId the group id to look for
   * 
   * @return the list of public items that belong to the group
   */
  List<GWItem> getGroupPublicItems(String groupId);

  /**
   * Add the specified groups to the item, define item ownership information, if item was
   * not previously owned.
   * 
   * @param itemId the item to add groups to
   * @param groupsIdsToAdd the ids of groups to add to the item
   * 
   * @return the list of group ids that were added to (or already exist in) the item
   */
  List<String> addItemGroups(String itemId, List<String> groupsIdsToAdd);

  /**
   * Add the specified groups to the items, define items ownership information, if
   * items were not previously owned.
   * 
   * @param itemIds the items to add groups to
   * @param groupsTitlesToAdd the titles of groups to add to the items (using owner user of each item)
   * 
   * @return the list of group ids that were added to (or already exist in) all items (item-id,group-id)
   */
  List<String> addItemGroups(List<String> itemIds, List<String> groupsTitlesToAdd);

  /**
   * Remove the specified groups from the item.
   * 
   * @param itemId the item to remove groups from
   * @param groupsIdsToDel the ids of groups to remove from the item
   * 
   * @return the list of group ids that were removed from (or didn't exist in) the item
   */
  List<String> removeItemGroups(String itemId, List<String> groupsIdsToDel);

  /**
   * Remove the specified groups from the items.
   * 
   * @param itemIds the items to remove groups from
   * @param groupsTitlesToDel the titles of groups to remove from the items (using owner user of each item)
   * 
   * @return the list of group ids that were removed from (or didn't exist in) any of the items (item-id,group-id)
   */
  List<String> removeItemGroups(List<String> itemIds, List<String> groupsTitlesToDel);

  /**
   * Remove the specified user's items from the specified group.
   * 
   * @param username the user whose items will be removed from group
   * @param groupId the group to remove the user's items from
   * 
   * @return the list of item ids that were removed
   */
  List<String> removeUserGroupItems(String username, String groupId);


  /**
   * Is the specified logged in user authorized to access the specified item?
   * 
   * @param itemId the item id to look for
   * @param username the username of the logged in user
   * 
   * @return true if the user is authorized to access the item
   */
  boolean isItemAccessible(String itemId, String username);


  /**
   * Get the user content title, description, tags corresponding to the specified item id, and the folder
   * they belong to (if any).  All titles within an account have to be unique except
   * for app type items having the same name.
   * 
   * @param itemId the item id to match
   * @param title the item title to match
   * 
   * @return the user content corresponding to the item id and title
   */
  GWUserContent getUserContent(String itemId, String title);

  /**
   * Get the content items of the specified user.  App items are not returned (except for item data).
   * 
   * @param username the username to match
   * 
   * @return the specified user's content items (with folder names populated)
   */
  List<GWItem> getAllUserContent(String username);

  /**
   * Get the number of items of the specified user.
   * 
   * @param username the username to match
   * 
   * @return the number of user items
   */
  int getNumUserItems(String username);


  /**
   * See whether an item with the specified id and title exists for the given user.
   * 
   * @param itemId the item id to look for
   * @param title the item title to look for
   * @param username the username of the user that owns the item
   * 
   * @return the item id (if the item already exists), otherwise null
   */
  String getItemIdIfUserItemExists(String itemId, String title, String username);


  /**
   * Get the folder corresponding to the specified folder id.
   * 
   * @param folderId the folder id to look for
   * @param username the username of the user that owns the folder
   * 
   * @return the folder (corresponding to the folder id), or null if not found
   */
  GWUserFolder getUserFolder(String folderId, String username);

  /**
   * Get all the folders for the specified user.
   * 
   * @param username the username of the user whose folders will be retrieved
   * 
   * @return the list of the user's folders
   */
  List<GWUserFolder> getUserFolders(String username);

  /**
   * Get the folder corresponding to the specified folder title.
   * 
   * @param username the username of the user that owns the folder
   * @param folderTitle the folder title to look for
   * 
   * @return the folder (by the specified title for the specified user), or null if not found
   */
  GWUserFolder getUserFolderByTitle(String username, String folderTitle);

  /**
   * Create the specified folder in this database.  A unique folder id will be randomly
   * generated for the folder.
   * 
   * @param newFolder the new folder to create
   * 
   * @return true if the folder is created successfully
   */
  boolean createUserFolder(GWUserFolder newFolder);

  /**
   * Delete the folder that corresponds to the specified folder id.
   * 
   * @param folderId the folder id to delete
   *          
   * @return true if the folder was found and successfully deleted
   */
  boolean deleteUserFolder(String folderId, String username);

  /**
   * See whether a folder with specified folder id exists for the given user.
   * 
   * @param folderId the folder id to look for
   * @param username the username of the user that owns the folder
   * 
   * @return true if the folder exists for the user
   */
  boolean doesUserFolderExist(String folderId, String username);

  /**
   * See whether a folder with specified folder title exists for the given user.
   * 
   * @param folderTitle the folder title to look for
   * @param username the username of the user that owns the folder
   * 
   * @return true if the folder title exists for the user
   */
  boolean doesUserFolderTitleExist(String folderTitle, String username);


  /**
   * Get all the notifications for the specified user.
   * 
   * @param username the username of the user whose notifications will be retrieved
   * 
   * @return the list of the user's notifications
   */
  List<GWNotification> getUserNotifications(String username);

  /**
   * Get the notification corresponding to the specified notification id.
   * 
   * @param notificationId the notification id to look for
   * 
   * @return the notification (corresponding to the notification id), or null if not found
   */
  GWNotification getNotification(String notificationId);

  /**
   * Create the specified notification in this database.  A unique notification id will be
   * randomly generated for the notification.
   * 
   * @param newNotification the new notification to create
   * 
   * @return true if the notification is created successfully
   */
  boolean createNotification(GWNotification newNotification);

  /**
   * Delete the notificaion that corresponds to the specified notification id.
   * 
   * @param notificationId the notification id to delete
   *          
   * @return true if the notification was found and successfully deleted
   */
  boolean deleteNotification(String notificationId);

  /**
   * Delete all notifications for the specified user.
   * 
   * @param username the username of the user whose notifications will be deleted
   *          
   * @return true if the user was found and successfully deleted all their notifications
   */
  boolean deleteUserNotifications(String username);


  /**
   * Add comment to the item comments specified.
   * 
   * @param newComment the new comment, including comment id, item id, date created, and the username of the user who provided the comment
   * 
   * @return true if the comment was added successfully
   */
  boolean addComment(GWComment newComment);

  /**
   * Update the comment info with the specified info.
   * 
   * @param modComment the updated comment
   * 
   * @return true if the comment was successfully updated
   */
  boolean updateComment(GWComment modComment);

  /**
   * Delete comment that corresponds to the specified comment id.
   * 
   * @param commentId the comment id to delete
   *          
   * @return true if the comment was found and successfully deleted
   */
  boolean deleteComment(String commentId);

  /**
   * Get list of comments for specified item id ordered by most recent date, starting from most recent.
   * 
   * @param itemId the item id
   * 
   * @return the list of comments for the item
   */
  List<GWComment> getItemComments(String itemId);

  /**
   * Get the comment by comment id.
   * 
   * @param commentId the comment id
   * 
   * @return the comment, or null if not found
   */
  GWComment getComment(String commentId);

  /**
   * Get number of comments for specified item id.
   * 
   * @param itemId the item id
   * 
   * @return the number of comments of the item
   */
  int getItemNumComments(String itemId);


  /**
   * Add or update user rating for the item, and update the average item rating.
   * 
   * @param addRatingInfo the info of the add rating request, including rating value, item id as well as the user id
   * 
   * @return true if the rating is added or updated successfully
   */
  boolean addRating(GWRating addRatingInfo);

  /**
   * Delete the rating that corresponds to the specified rating id.
   * 
   * @param ratingId the rating id to delete
   * 
   * @return true if the rating is deleted successfully
   */
  boolean deleteRating(String ratingId);

  /**
   * Get the user's rating value for the item.
   * 
   * @param itemId the item id
   * @param username the username of the user
   * 
   * @return the user's rating value for the item
   */
  GWRating getItemUserRating(String itemId, String username);

  /**
   * Get the average rating value of the item.
   * 
   * @param itemId the item id
   * 
   * @return the rating value of the item
   */
  float getItemAvgRating(String itemId);

  /**
   * Get the list of ratings data for the specified item id ordered by most recent rating date updated, starting from most recent.
   * 
   * @param itemId the item id
   * 
   * @return the list of ratings data (including user ID, rating value)
   */
  List<GWRating> getItemRatings(String itemId);

  /**
   * Get the number of ratings of the item.
   * 
   * @param itemId the item id
   * 
   * @return the number of ratings of the item
   */
  int getItemNumRatings(String itemId);


  /**
   * Add a unique relationship.
   * 
   * @param relInfo the info of the relationship to be added, including destination item id, 
   * origin item id, relationship type name, and the ID of the username of the user who added the 
   * relationship
   * 
   * @return true if the relationship is added successfully
   */
  boolean addRelationship(GWRelationship relInfo);

  /**
   * Delete the relationship that corresponds to the specified relationship id.
   * 
   * @param relationshipId the relationship id to delete
   * 
   * @return true if the relationship is deleted successfully
   */
  boolean deleteRelationship(String relationshipId);

  /**
   * Get the list of item relationships originating from the specified item id ordered 
   * by most recent dateCreated, starting from most recent.
   * 
   * @param originItemId the item id
   * @param relType the relationship type (所有 if not specified)
   * 
   * @return the list of item relationships
   */
  List<GWRelationship> getOriginItemRelationships(String originItemId, String relType);

  /**
   * Get the list of item relationships destined to the specified item id ordered 
   * by most recent dateCreated, starting from most recent.
   * 
   * @param destItemId the item id
   * @param relType the relationship type (所有 if not specified)
   *                
   * @return the list of item relationships
   */
  List<GWRelationship> getDestinationItemRelationships(String destItemId, String relType);

  /**
   * Get a unique relationship between a destination item id and an origin item id.
   * 
   * @param destItemId the ID of the destination item
   * @param originItemId the ID of the origin item
   * @param relType the relationship type
   * @param username the username
   * 
   * @return relationship
   */
  GWRelationship getUserRelationship(String destItemId, String originItemId, String relType, String username);

  /**
   * Get all unique relationships for the specified user.
   * 
   * @param username the username
   * 
   * @return a list of relationships owned by the specified user
   */
  List<GWRelationship> getUserRelationships(String username);


  /**
   * Get the account corresponding to the specified account id.
   * 
   * @param accountId the account id to look for
   * 
   * @return the account (corresponding to the account id), or null if not found
   */
  GWAccount getAccount(String accountId);

  /**
   * Get the account corresponding to the specified account URL key.
   * 
   * @param urlKey the URL key to look for
   * 
   * @return the account (corresponding to the URL key), or null if not found
   */
  GWAccount getAccountByUrlKey(String urlKey);

  /**
   * Get the account corresponding to the specified account URL key.
   * 
   * @param urlHostName the URL hostname field to look for
   * 
   * @return the account (corresponding to the URL key), or null if not found
   */
  GWAccount getAccountByUrlHostname(String urlHostName);

  /**
   * Create the specified account and its quota in this database.  A unique account id will be
   * randomly generated for the account.
   * 
   * @param newAccount the new account to create
   * @param newAccountQuota the new account quota to create
   * 
   * @return true if the account and quota are created successfully
   */
  boolean createAccount(GWAccount newAccount, GWAccountQuota newAccountQuota);

  /**
   * Update the database with the specified account info.
   * 
   * @param updateAccount the account to be updated
   *          
   * @return true if the account was found and successfully updated
   */
  boolean updateAccount(GWAccount updateAccount);

  /**
   * Update the database with the specified account quota info.
   * 
   * @param updateAccountQuota the account quota to be updated
   *          
   * @return true if the account quota was found and successfully updated
   */
  boolean updateAccountQuota(GWAccountQuota updateAccountQuota);

  /**
   * Delete the account that corresponds to the specified account id (and all its users, groups, content).
   * 
   * @param accountId the account id to delete
   *          
   * @return true if the account was found and successfully deleted
   */
  boolean deleteAccount(String accountId);

  /**
   * Get the specified account users.  A nulls-array can be provided as a filter instead of supplying userNames.
   * 
   * @param accountId the account id
   * @param userLimit the limit of number of account users to return
   * @param userOffset the offset of account users to return
   * @param sortField the name of the field that will be used to sort the results
   * @param sortAsc if true will use a ascending order, otherwise descending order
   * 
   * @return the list of account users
   */
  List<GWUser> getAccountUsers(String accountId, int userLimit, int userOffset, String sortField, boolean sortAsc);

  /**
   * Get the number of users in the specified account.
   * 
   * @param accountId the account id to match
   * 
   * @return the number of account users
   */
  int getNumAccountUsers(String accountId);

  /**
   * Get the number of groups in the specified account.
   * 
   * @param accountId the account id to match
   * 
   * @return the number of account groups
   */
  int getNumAccountGroups(String accountId);

  /**
   * Get the number of items in the specified account.
   * 
   * @param accountId the account id to match
   * 
   * @return the number of account items
   */
  int getNumAccountItems(String accountId);

  /**
   * Get the content items of the specified account.  App items are not returned (except for item data).
   * 
   * @param accountId the account id to match
   * 
   * @return the specified account's content items
   */
  List<GWItem> getAllAccountContent(String accountId);


  /**
   * See whether an account URL key exists in this database.
   * 
   * @param urlKey the account URL key to look for
   *         
   * @return true if the account URL key exists
   */
  boolean doesAccountUrlKeyExist(String urlKey);  // check existence


  /**
   * Get the quota of the specified account id.
   * 
   * @param accountId the account id to match
   * 
   * @return the specified account's quota
   */
  GWAccountQuota getAccountQuota(String accountId);


  /**
   * Get all the hosted URL items for the specified account.
   * 
   * @param accountId the account id to match
   * @return the list of items that are external URLs
   */
  List<GWItem> getURLItemsForAccount(String accountId);

  /**
   * Get all the hosted Service items for the specified account.
   * 
   * @param accountId the account id to match
   * @return the list of items that are hosted services (and not SRIDs)
   */
  List<GWItem> getHostedServiceItemsForAccount(String accountId);


  /**
   * Get the server corresponding to the specified server URL.
   * 
   * @param serverUrl the server URL to look for
   * @param serverAdminUser the ArcGIS server admin user name to look for
   * 
   * @return the server (corresponding to the server URL), or null if not found
   */
  GWServer getServer(String serverUrl, String serverAdminUser);

  /**
   * Get the servers corresponding to the specified org.
   * 
   * @param orgKey the org key to look for
   * 
   * @return the list of servers, or empty list if not found
   */
  List<GWServer> getServers(String orgKey);

  /**
   * Register specified server in this database.
   * 
   * @param newServer the server to register
   * 
   * @return true if the server is registered successfully
   */
  boolean registerServer(GWServer newServer);

  /**
   * Update the database with the specified server info.
   * 
   * @param updateServer the server to be updated
   *          
   * @return true if the server was found and successfully updated
   */
  boolean updateServer(GWServer updateServer);

  /**
   * UnRegister the server that corresponds to the specified server URL.
   * 
   * @param serverUrl the server URL to delete
   * @param serverAdminUser the ArcGIS server admin user name to delete
   *          
   * @return true if the server was found and successfully deleted
   */
  boolean unRegisterServer(String serverUrl, String serverAdminUser);


  /**
   * Get the IdP corresponding to the specified idp server URL.
   * 
   * @param idpUrl the server URL to look for
   * 
   * @return the idp (corresponding to the idp server URL), or null if not found
   */
  GWIdp getIdp(String idpUrl);

  /**
   * Register specified idp in this database.
   * 
   * @param newIdp the idp to register
   * 
   * @return true if the idp is registered successfully
   */
  boolean registerIdp(GWIdp newIdp);

  /**
   * Update the database with the specified idp info.
   * 
   * @param updateIdp the idp to be updated
   *          
   * @return true if the idp was found and successfully updated
   */
  boolean updateIdp(GWIdp updateIdp);

  /**
   * UnRegister the idp that corresponds to the specified idp URL.
   * 
   * @param idpUrl the idp URL to delete
   * @param idpClientId the idp client id to delete
   *          
   * @return true if the idp was found and successfully deleted
   */
  boolean unRegisterIdp(String idpUrl, String idpClientId);


  /**
   * Get the invitation corresponding to the specified invitation id.
   * 
   * @param invitationId the invitation id to look for
   * 
   * @return the invitation (corresponding to the invitation id), or null if not found
   */
  GWInvitation getInvitation(String invitationId);

  /**
   * Get all invitations corresponding to the specified invitee/target combination.
   * 
   * @param invitee the username of the invited user to look for
   * @param invitationTarget the id of the invitation target (group or organization) to look for
   * 
   * @return the invitation (corresponding to the invitation id), or null if not found
   */
  GWInvitation getInvitationByUserAndTarget(String invitee, String invitationTarget);

  /**
   * Create the specified invitation in this database.  A unique invitation id will be randomly
   * generated for the invitation.
   * 
   * @param newInvitation the new invitation to create
   * 
   * @return true if the invitation is created successfully
   */
  boolean createInvitation(GWInvitation newInvitation);

  /**
   * Update the database with the specified invitation info.
   * 
   * @param updateInvitation the invitation to be updated
   *          
   * @return true if the invitation was found and successfully updated
   */
  boolean updateInvitation(GWInvitation updateInvitation);

  /**
   * Delete the invitation that corresponds to the specified invitation id.
   * 
   * @param invitationId the invitation id to delete
   *          
   * @return true if the invitation was found and successfully deleted
   */
  boolean deleteInvitation(String invitationId);

  /**
   * Delete all invitations that correspond to the specified invitation target id.
   * 
   * @param invitationTarget the invitation target id to delete the associated invitations of
   * @param invitationTargetType the type of target (group or organization)
   * 
   * @return true if at least one invitation was found and successfully deleted
   */
  boolean deleteInvitationsForTarget(String invitationTarget, GWInvitation.GWInvitationTargetType invitationTargetType);

  /**
   * Delete all invitations that are older than X days (defined in web app config).
   * 
   * @return true if at least one invitation was found and successfully deleted
   */
  boolean cleanExpiredInvitations();

  /**
   * Get all invitations that correspond to the specified invitation target.
   * 
   * @param invitationTarget the invitation target id to retrieve the associated invitations of
   * @param invitationTargetType the invitation target type
   * 
   * @return the list of the invitations that belong to the group
   */
  List<GWInvitation> getInvitationsForTarget(String invitationTarget, GWInvitation.GWInvitationTargetType invitationTargetType, int userLimit, int userOffset, String sortField, boolean sortAsc);

  /**
   * Get the number of invitations that belong to the specified invitation target.
   * 
   * @param invitationTarget the invitation target id to retrieve the associated invitations of
   * @param invitationTargetType the invitation target type
   * 
   * @return the number of the invitations that belong to the group
   */
  int getNumInvitationsForTarget(String invitationTarget, GWInvitation.GWInvitationTargetType invitationTargetType);

  /**
   * Get all invitations that correspond to the specified invited user.
   * 
   * @param invitee the invited user
   * @param userLimit the limit of number of account invitations to return
   * @param userOffset the offset of account invitations to return
   * 
   * @return the list of the invited user's invitations
   */
  List<GWInvitation> getInvitationsToUser(String invitee, int userLimit, int userOffset);

  /**
   * Get the number of invitations to the specified invited user.
   * 
   * @param invitee the invited user
   * 
   * @return the number of invitations that belong to the group
   */
  int getNumInvitationsToUser(String invitee);


  /**
   * Get the account file resource corresponding to the specified file resource id.
   * 
   * @param filedId the file resource id (including year and month) to look for
   * @param accountId the account id to match
   * 
   * @return the account file resource (corresponding to the file resource id), or null if not found
   */
  GWAccountFileResource getAccountFileResource(String filedId, String accountId);

  /**
   * Get the account file resources corresponding to the specified account id.
   * 
   * @param accountId the account id to match
   * @param userLimit the limit of number of account users to return
   * @param userOffset the offset of account users to return
   * 
   * @return the account file resources for the account
   */
  List<GWAccountFileResource> getAccountFileResourcesForAccount(String accountId, int userLimit, int userOffset);

  /**
   * Get the number of file resources for the account.
   * 
   * @param accountId the account id to match
   * 
   * @return the number of file resources for the account
   */
  int getNumAccountFileResourcesForAccount(String accountId);

  /**
   * Create the specified account file resource in this database.
   * 
   * @param newFile the new account file resource to create
   * 
   * @return true if the account file resource is created successfully
   */
  boolean createAccountFileResource(GWAccountFileResource newFile);

  /**
   * Delete the account file resource that corresponds to the specified file resource id.
   * 
   * @param fileId the file resource id (including year and month) to delete
   * @param accountId the account id to match
   *          
   * @return true if the account file resource was found and successfully deleted
   */
  boolean deleteAccountFileResource(String fileId, String accountId);


  /**
   * Get the item proxy corresponding to the specified item id.
   * 
   * @param itemId the item id to look for
   * 
   * @return the item proxy (corresponding to the item id), or null if not found
   */
  GWItemProxy getItemProxy(String itemId);

  /**
   * Update the database with the specified item proxy info.
   * 
   * @param updateItemProxy the item proxy to be updated
   *          
   * @return true if the item proxy was found and successfully updated
   */
  boolean updateItemProxy(GWItemProxy updateItemProxy);

  /**
   * Create the specified item proxy in this database.
   * 
   * @param newItemProxy the new item proxy to create
   * 
   * @return true if the item proxy is created successfully
   */
  boolean createItemProxy(GWItemProxy newItemProxy);

  /**
   * Delete the item proxy that corresponds to the specified item id.
   * 
   * @param itemId the item id to delete
   *          
   * @return true if the item proxy was found and successfully deleted
   */
  boolean deleteItemProxy(String itemId);


  /**
   * Get the registered app that corresponds to the specified registration ID.
   * 
   * @param registrationId the app registration ID to look for
   * 
   * @return the registered app (corresponding to the app client ID), or null if not found
   */
  GWRegisteredApp getRegisteredApp(String registrationId);

  /**
   * Get the registered app that corresponds to the specified app client ID.
   * 
   * @param clientId the app client ID to look for
   * 
   * @return the registered app (corresponding to the app client ID), or null if not found
   */
  GWRegisteredApp getRegisteredAppByClientId(String clientId);

  /**
   * Create the specified registered app in this database.
   * 
   * @param newRegisteredApp the new registered app to create
   * 
   * @return true if the registered app is created successfully
   */
  boolean createRegisteredApp(GWRegisteredApp newRegisteredApp);

  /**
   * Update the registered app with the specified info (but not secret).
   * 
   * @param updateRegisteredApp the registered app to be updated
   *          
   * @return true if the registered app was found and successfully updated
   */
  boolean updateRegisteredApp(GWRegisteredApp updateRegisteredApp);

  /**
   * Get the registered app secret (after app secret has been updated).
   * 
   * @param updateRegisteredApp the registered app to be updated
   *          
   * @return true if the registered app was found and successfully updated
   */
  boolean updateRegisteredAppSecret(GWRegisteredApp updateRegisteredApp);

  /**
   * Delete the registered app that corresponds to the specified registration id.
   * 
   * @param registrationId the registration id to delete
   *          
   * @return true if the registered app was found and successfully deleted
   */
  boolean deleteRegisteredApp(String registrationId);


  /**
   * Get the device corresponding to the specified device UID.
   * 
   * @param deviceUID the device UID to look for
   * 
   * @return the device (corresponding to the specified device UID), or null if not found
   */
  GWDevice getDevice(String deviceUID);

  /**
   * Create the specified device in this database.
   * 
   * @param newDevice the new device to create
   * 
   * @return true if the device is created successfully
   */
  boolean createDevice(GWDevice newDevice);

  /**
   * Update the device with the specified info.
   * 
   * @param updateDevice the device to be updated
   *          
   * @return true if the device was found and successfully updated
   */
  boolean updateDevice(GWDevice updateDevice);

  /**
   * Delete the device that corresponds to the specified device UID.
   * 
   * @param deviceUID the device UID to delete
   *          
   * @return true if the device was found and successfully deleted
   */
  boolean deleteDevice(String deviceUID);


  /**
   * Retrieve available hive ID 
   * 
   * @param hiveType - AMAZON or AZURE hive  
   * 
   * @return hive id
   */
  int retrieveAvailableHiveId(HiveType hiveType);


  /**
   * Assigns a Hive to the tenant ID
   * 
   * @param tenantID - ID of the tenant
   * @param hiveId - Hive ID to be assigned
   * 
   * @return true on successfully assigning a hive to the tenant ID, false otherwise
   * 
   */
  boolean assignHiveToTenant(String tenantID, int hiveId);


  /**
   * Unassigns a Hive to the tenant ID
   * 
   * @param tenantID - ID of the tenant
   * 
   * @return true on successfully unassigning a hive to the tenant ID, false otherwise
   * 
   */
  boolean divestHiveToTenant(String tenantID);


  /**
   * Retrieve's Hive ID from HIVES table based on given service type 
   * 
   * A Service type is seen in a content search as &s=AmazonServermaps:
   * 
   * For example, {AmazonServerelevation, AmazonMapServerapp, AmazonServermaps, AzureServermaps} are service types
   * seen in incoming user request 
   * 
   * Derives Hive Type and Provider Type from HIVES table by inspecting the given service type
   * 
   * @param serviceType
   * 
   * @return ServiceTypeToProviderHive data structure is the result of inspecting HIVES table
   * 
   */
  ServiceTypeToProviderHive retrieveServiceTypeToProviderHive(String serviceType);


  /**
   * Retrieve's all Amazon Hives from HIVES table  
   * 
   * @return AmazonHiveInfo data structure is the result of inspecting HIVES table
   * 
   */
  List<AmazonHiveInfo> retrieveAllAmazonHives();


  /**
   * Retrieve's all Azure Hives from HIVES table  
   * 
   * @return AzureHiveInfo data structure is the result of inspecting HIVES table
   * 
   */
  List<AzureHiveInfo> retrieveAllAzureHives();

  /**
   * Create the specified item provision in this database.
   * 
   * @param newItemProvision the new item provision to create
   * 
   * @return true if the item provision is created successfully
   */
  boolean createItemProvision(GWItemProvision newItemProvision);

  /**
   * Update the item provision with the specified info.
   * 
   * @param updateItemProvision the item provision to be updated
   * 
   * @return true if the item provision was found and successfully updated
   */
  boolean updateItemProvision(GWItemProvision updateItemProvision);

  /**
   * Delete the item provision with the specified item id and target account id.
   * 
   * @param itemId the item id of item provision id to delete
   * @param targetAccountId the target account id of item provision id to delete
   *          
   * @return true if the item provision was found and successfully deleted
   */
  boolean deleteItemProvision(String itemId, String targetAccountId);

  /**
   * Get the item provision corresponding to the specified item id and target account id.
   * 
   * @param itemId the item id to look for
   * @param targetAccountId the target account id to look for
   * 
   * @return the item provision (corresponding to the item id and target account id), or null if not found
   */
  GWItemProvision getItemProvision(String itemId, String targetAccountId);

  /**
   * Get the list of item provisions corresponding to the specified item id.
   * 
   * @param itemId the item id to look for
   * 
   * @return the list of item provisions (corresponding to the item id), or an empty list if none
   */
  List<GWItemProvision> getItemProvisions(String itemId);

  /**
   * Get the list of item provisions for which the specified account id (which represents an account or group) is the purchaser of the item.
   * 
   * @param purchaserAccountId the account or group id
   * 
   * @return the list of item provisions (corresponding to the account or group id), or an empty list if none
   */
  List<GWItemProvision> getItemProvisionsByPurchaserAccountId(String purchaserAccountId);

  /**
   * Get the list of item provisions for which the specified account id (which represents an account or group) is the target of the item.
   *
   * @param targetAccountId the account or group id
   * 
   * @return the list of item provisions (corresponding to the account or group id), or an empty list if none
   */
  List<GWItemProvision> getItemProvisionsByAccountId(String targetAccountId);


  /**
   * Get the group ids within an account that the specified item is purchased by.
   * 
   * @param itemId the item id to look for
   * @param targetAccountId the target account id to look for
   * 
   * @return the list of group ids that the item have been provisioned by target account id, or empty if not purchased
   */
  List<String> getItemAccountGroupIds(String itemId, String targetAccountId);

}
