/*
 * Declares the storage contract the rest of the program calls for users, groups, items, accounts,
 * licensing, tasks, webhooks, packages and many smaller record kinds, with most groups introduced
 * by a banner comment. Nearly every member is abstract, so an implementing class supplies all
 * storage logic and every query. The default methods near the end only fill in fixed arguments, or
 * unpack a parameter object, and forward to a fuller abstract overload, so changing that overload
 * in an implementation changes the default's result too. An interface holds no instance fields, so
 * any state, such as the flag passed to setPortal, lives in the implementing class.
 */
package com.esri.gw.db;

import com.esri.gw.account.AccountUsersFilter;
import com.esri.gw.account.modules.data.GWKeyInfo;
import com.esri.gw.account.modules.data.GWProjectInfo;
import com.esri.gw.account.security.GWKeypairAndCertificate;
import com.esri.gw.admin.itemRelationshipsProcessors.RebuildRelationshipItemInfo;
import com.esri.gw.admin.reIndex.ReIndexConfig;
import com.esri.gw.admin.reIndexProcessors.ItemEnrichFields;
import com.esri.gw.aiservices.AIServicesAuthConfiguration;
import com.esri.gw.collaboration.CollaborationServiceProxyConfiguration;
import com.esri.gw.community.GWUserLoginInfo;
import com.esri.gw.community.dp.DpStatus;
import com.esri.gw.content.objectstore.s3.S3Configuration;
import com.esri.gw.content.semanticsearch.GWEmbeddings;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountAppBundle;
import com.esri.gw.data.GWAccountAppSettings;
import com.esri.gw.data.GWAccountApprovedApp;
import com.esri.gw.data.GWAccountEmailSendStatus;
import com.esri.gw.data.GWAccountEmailSettings;
import com.esri.gw.data.GWAccountFileResource;
import com.esri.gw.data.GWAccountLight;
import com.esri.gw.data.GWAccountLock;
import com.esri.gw.data.GWAccountQuota;
import com.esri.gw.data.GWAccountServiceProxy;
import com.esri.gw.data.GWAccountSigninSettings;
import com.esri.gw.data.GWAccountSocialProviders;
import com.esri.gw.data.GWAccountUserLicenseType;
import com.esri.gw.data.GWActUserDefaultSettings;
import com.esri.gw.data.GWApiKey;
import com.esri.gw.data.GWAppBundle;
import com.esri.gw.data.GWAppItemProxies;
import com.esri.gw.data.GWBool;
import com.esri.gw.data.GWBouncedEmail;
import com.esri.gw.data.GWComment;
import com.esri.gw.data.GWContact;
import com.esri.gw.data.GWContactType;
import com.esri.gw.data.GWContentStatus;
import com.esri.gw.data.GWCustomRole;
import com.esri.gw.data.GWCustomRoleWithPrivileges;
import com.esri.gw.data.GWCustomSSLCertificate;
import com.esri.gw.data.GWDevice;
import com.esri.gw.data.GWEnrichedItemInfo;
import com.esri.gw.data.GWExportPackageInfo;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWGroupApplication;
import com.esri.gw.data.GWGroupCapability;
import com.esri.gw.data.GWGroupMemberType;
import com.esri.gw.data.GWGroupUser;
import com.esri.gw.data.GWGroupUserMembership;
import com.esri.gw.data.GWIdp;
import com.esri.gw.data.GWImportedPackageInfo;
import com.esri.gw.data.GWIndexItemInfo;
import com.esri.gw.data.GWInvitation;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemEntitlementsUsage;
import com.esri.gw.data.GWItemFileResource;
import com.esri.gw.data.GWItemGroup;
import com.esri.gw.data.GWItemOrgEntitlement;
import com.esri.gw.data.GWItemOrgEntitlementSignature;
import com.esri.gw.data.GWItemOrgEntitlements;
import com.esri.gw.data.GWItemOrgLock;
import com.esri.gw.data.GWItemProvision;
import com.esri.gw.data.GWItemProvisionStatus;
import com.esri.gw.data.GWItemProxy;
import com.esri.gw.data.GWItemStatus;
import com.esri.gw.data.GWItemStatusType;
import com.esri.gw.data.GWItemUserEntitlements;
import com.esri.gw.data.GWItemUserSession;
import com.esri.gw.data.GWLimit;
import com.esri.gw.data.GWListingLicenseByType;
import com.esri.gw.data.GWListingProvision;
import com.esri.gw.data.GWLockoutLoginPolicy;
import com.esri.gw.data.GWLongLivedToken;
import com.esri.gw.data.GWLongLivedTokenSearchParams;
import com.esri.gw.data.GWNotification;
import com.esri.gw.data.GWNotificationType;
import com.esri.gw.data.GWOAuth2RelayStateSession;
import com.esri.gw.data.GWOIDCProvider;
import com.esri.gw.data.GWPushNotificationApp;
import com.esri.gw.data.GWRating;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWRelationship;
import com.esri.gw.data.GWRelationshipDirection;
import com.esri.gw.data.GWRelationshipSearchParams;
import com.esri.gw.data.GWRolePrivileges;
import com.esri.gw.data.GWSAMLFederation;
import com.esri.gw.data.GWSecurityPolicy;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWTask;
import com.esri.gw.data.GWTaskRun;
import com.esri.gw.data.GWTaskState;
import com.esri.gw.data.GWTrustedOrg;
import com.esri.gw.data.GWTrustedOrgs;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAppResource;
import com.esri.gw.data.GWUserCount;
import com.esri.gw.data.GWUserDevice;
import com.esri.gw.data.GWUserFolder;
import com.esri.gw.data.GWUserJob;
import com.esri.gw.data.GWUserLevel;
import com.esri.gw.data.GWUserLicenseType;
import com.esri.gw.data.GWUserMfaIdentity;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.data.GWUserSecurityKey;
import com.esri.gw.data.GWUserStats;
import com.esri.gw.data.GWUserType;
import com.esri.gw.data.GwAggregationStatistic;
import com.esri.gw.data.enrichment.EnrichedItemData;
import com.esri.gw.data.enrichment.EnrichedItemMetadata;
import com.esri.gw.data.hive.AmazonHiveInfo;
import com.esri.gw.data.hive.AzureHiveInfo;
import com.esri.gw.data.hive.HiveType;
import com.esri.gw.data.hive.ServiceTypeToProviderHive;
import com.esri.gw.data.hive.TenantHiveInfo;
import com.esri.gw.data.sublayer.GWSubLayerData;
import com.esri.gw.index.common.GwAggregations;
import com.esri.gw.jobs.GWJob;
import com.esri.gw.jobs.GWJobStatus;
import com.esri.gw.livingatlascatalog.data.GWItemPackageImport;
import com.esri.gw.notification.EmailStatus;
import com.esri.gw.push.PushNotificationAppPlatform;
import com.esri.gw.scheduler.CronJob;
import com.esri.gw.util.DateFilter;
import com.esri.gw.util.json.JSONObject;
import com.esri.gw.webhooks.Webhook;
import com.esri.gw.webhooks.WebhookConfig;
import com.esri.gw.webhooks.WebhookEvent;
import com.esri.gw.webhooks.WebhookRegistry;
import com.esri.gw.webhooks.WebhookSettings;
import com.esri.gw.webhooks.WebhookStatus;

import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang3.tuple.Pair;

/**
 * An implementing class must supply every abstract method below. It may inherit the default
 * methods at the end as they stand or override them; an override bypasses the forwarding shown
 * here.
 */
public interface GWDatabase {

	//////////////////
	// Connection Pool
	
	public DataSource getDataSource();

	/**
	 * A second DataSource alongside getDataSource, so each caller picks which pool its connections
	 * come from.
	 */
	public DataSource getReadOnlyDataSourceForPortal();

	/**
	 * Returns nothing and takes only a flag, so its effect can show up only through state the
	 * implementation keeps for later calls.
	 */
	public void setPortal(boolean isPortal);
	
	//////////////////
	// User operations

	public boolean doesUserExist(String username);

	/**
	 * The one-argument doesUserExist leaves the includeMigrated choice to the implementation; this
	 * form lets the caller decide it explicitly.
	 */
	public boolean doesUserExist(String username, boolean includeMigrated);

    /**
     * The udn parameter is matched as given; the two-argument form below adds the same
     * includeMigrated switch as doesUserExist.
     */
    public boolean doesUserDefinedNameExist(String udn);

    public boolean doesUserDefinedNameExist(String udn, boolean includeMigrated);

    /**
     * Looks up by id rather than by username, unlike the doesUserExist overloads above.
     */
    public boolean doesUserByIdExist(String id);

    /**
     * Unlike doesUserExist, this form has no one-argument overload, so every caller must state
     * includeMigrated.
     */
    public boolean doesEnterpriseUserExist(String username, boolean includeMigrated);

    public GWUser getUser(String username);
	
	/**
	 * Same lookup as getUser(String) with an explicit includeMigrated choice; the one-argument
	 * form leaves it to the implementation.
	 */
	public GWUser getUser(String username, boolean includeMigrated);

	public GWUser getUserByUdn(String username);
	
	/**
	 * The parameter is named username, but it is matched against the udn, as the method name says;
	 * the flag mirrors getUser.
	 */
	public GWUser getUserByUdn(String username, boolean includeMigrated);

	public GWUser getUserById(String userId);
	
	/**
	 * Accepts any Collection, so a List or a Set of usernames goes in one call and comes back as
	 * one Map instead of a lookup per name.
	 */
	public Map<String, String> getBatchFullNameByUsername(Collection<String> usernames);

	/**
	 * Answers only with a boolean, so a caller cannot tell through this method whether the
	 * username was unknown or the password did not match.
	 */
	public boolean validateUser(String username, String password);

	/**
	 * Like validateUser, the boolean result carries no reason for a mismatch.
	 */
	public boolean validateUserSecurityAnswer(String username, String securityAnswer);

	/**
	 * Like most write methods in this interface, reports its outcome as a boolean rather than
	 * returning the stored object, so a caller that needs the saved state must read it back with
	 * getUser.
	 */
	public boolean createUser(GWUser user);

	public boolean updateUser(GWUser user);

	/**
	 * Takes only the username, whereas removeUserFromAccount below takes the whole GWUser.
	 */
	public boolean deleteUser(String username);

	public boolean doesEmailExist(String email);

	/**
	 * Returns a List, so one email address can yield several usernames, while doesEmailExist above
	 * only answers yes or no.
	 */
	public List<String> getUsernamesForEmail(String email);

	public boolean removeUserFromAccount(GWUser user);

	/**
	 * Returns a boolean per user; incrementUserSessionGenerationNotMfa further down handles a list
	 * of users and returns an int instead.
	 */
	public boolean incrementUserSessionGeneration(String username);
	
	public boolean updateUserLastLogin(String username);

	/**
	 * Takes a Map from username to Date, so each user in the batch carries its own login time. A
	 * Map holds each key at most once, so a username cannot appear twice in one batch.
	 */
	public boolean updateBatchUsersLastLogin(java.util.Map<String, Date> usernameLastLoginInfo);

	public boolean accountAdminDisableUser(String username, boolean disabled);

	/**
	 * Answers from stored data only; the expiration Date itself is read with
	 * getUserPasswordExpiration and written with updateUserPasswordExpiration.
	 */
	public boolean isUserPasswordExpired(String username);

	public boolean updateUserPasswordExpiration(String username, Date expiration);

	public Date getUserPasswordExpiration(String username);

	public boolean updateUserWasBoth(String username, boolean wasBoth);

	/**
	 * The status and the Date it started are passed together, so one call records both.
	 */
	public boolean updateUserDpStatus(String username, DpStatus status, Date startedAt);

	/**
	 * Same shape as updateUserDpStatus, but with an EmailStatus.
	 */
	public boolean updateUserEmailStatus(String username, EmailStatus status, Date startedAt);

	/**
	 * historyCount is a boxed Integer, so null can be passed here, which an int parameter would
	 * not allow.
	 */
	public boolean isPreviousPassword(String username, String currentPassword, Integer historyCount);

	/**
	 * Takes only the username, so what is copied comes from the user's stored record rather than
	 * from the caller.
	 */
	public boolean copyPasswordToHistory(String username);

	/**
	 * Also takes a boxed Integer historyCount, matching isPreviousPassword.
	 */
	public boolean deleteOldPasswordHistory(String username, Integer historyCount);

	/**
	 * Has the same parameter list as hasGroupCapability(String, String, GWGroupCapability)
	 * declared near the end of the interface, under a different name.
	 */
	public boolean hasGroupItemCapability(String username, String itemId, GWGroupCapability capability);

	/**
	 * The two-argument form has no item id, so it cannot be limited to one item the way
	 * hasGroupItemCapability can.
	 */
	public boolean hasGroupCapability(String username, GWGroupCapability capability);
	
	/**
	 * A single boolean switches the feature on or off for one user; disableMultiFactorAuth below
	 * works on a list of users within an account.
	 */
	public boolean enableMultiFactorAuth(String username, boolean enable);

	public String getMultiFactorAuthSecretKey(String username);

	public String getMultiFactorEntryForUser(String username);

	public boolean addMultiFactorEntryForUser(String username);

	public boolean saveMultiFactorAuthCredentials(String itemId, String registrationResponse);

	/**
	 * Returns usernames as plain Strings for one account; they can be passed straight to
	 * disableMultiFactorAuth.
	 */
	public List<String> getMultiFactorUsers(String accountId);

	/**
	 * Works on many users in one call and returns a single boolean for the whole batch.
	 */
	public boolean disableMultiFactorAuth(String accountId, List<String> usernames);

	/**
	 * Returns a count only; the codes themselves are written through updateMultiFactorScratchCodes
	 * and checked through validateMultiFactorScratchCode.
	 */
	public int getNumMultiFactorScratchCodes(String username);

	/**
	 * Replaces the user's codes with the given List in one call.
	 */
	public boolean updateMultiFactorScratchCodes(String username, List<String> scratchCodes);

	public boolean validateMultiFactorScratchCode(String username, String scratchCodes);

	/**
	 * Returns a GWUserMfaIdentity object, where the neighbouring methods return plain Strings.
	 */
	public GWUserMfaIdentity getMultiFactorUserIdentity(String username);

	public boolean updateMultiFactorUserHandle(String username, String userHandle);

	/**
	 * The reverse of updateMultiFactorUserHandle: a user handle in, a username out.
	 */
	public String getUsernameForUserHandle(String userHandle);

	public boolean createUserSecurityKey(GWUserSecurityKey key);

	/**
	 * keyIdsJson arrives as one String, not a List, so callers pass that text as is; start, num,
	 * sortField and ascending follow the paging pattern used across this interface.
	 */
	public List<GWUserSecurityKey> getUserSecurityKeys(String username, String keyIdsJson, int start, int num, String sortField, boolean ascending);

	/**
	 * A count that pairs with getUserSecurityKeys; it takes none of the paging or key-id
	 * arguments.
	 */
	public int getNumUserSecurityKeys(String username);

	/**
	 * The single parameter is named credentialId, although the lookup is by id, unlike
	 * getUserSecurityKeyByCredentialId, which also takes a userHandle.
	 */
	public GWUserSecurityKey getUserSecurityKeyById(String credentialId);

	public GWUserSecurityKey getUserSecurityKeyByCredentialId(String credentialId, String userHandle);

	/**
	 * signCount is a primitive long, so it can never be null; lastUsed is a Date and can be.
	 */
	public boolean updateUserSecurityKeySignatureCount(String key, String username, long signCount, Date lastUsed);

	public boolean updateUserSecurityKeyName(String key, String name);

	public boolean deleteUserSecurityKey(String key);

	/**
	 * Returns an int rather than a boolean and works on a whole list of users with their account
	 * in one call.
	 */
	public int incrementUserSessionGenerationNotMfa(GWAccount account, List<GWUser> users);
	
	/**
	 * Returns a List, so one idpUsername and provider pair can match several users;
	 * getUserForIdpUsername adds an accountId and returns at most one GWUser.
	 */
	public List<GWUser> getUsersByIdpUsernameAndProvider(String idpUsername, String provider);

	public GWUser getUserForIdpUsername(String username, String provider, String accountId);
	
	/**
	 * Returns a plain int count for one account and provider.
	 */
	public int getAccountUsersCountByProvider(String accountId, String provider);
	
	/**
	 * Takes old and new values for both the idp username and the provider, interleaved as
	 * oldIdpUsername, provider, accountId, idpUsername, oldProvider. All five are Strings, so
	 * swapped arguments still compile and only show up at run time.
	 */
	public boolean updateUserIdpUsernameProvider(String username, String oldIdpUsername, String provider, String accountId, String idpUsername, String oldProvider, GWAccount account);

	/**
	 * JSONObject here is the program's own com.esri.gw.util.json type, not a class from a public
	 * JSON library.
	 */
	public JSONObject getUserProperties(String username);

	/**
	 * Passes the whole properties object in one call, the counterpart of getUserProperties.
	 */
	public boolean setUserProperties(String username, JSONObject properties);

	/**
	 * Returns an int rather than a boolean and sets one GWUserType on every username in the list.
	 */
	public int bulkUpdateUserType(List<String> usernames, GWUserType userType);

	//////////////////
	// Group operations

	public boolean doesGroupExist(String groupId);

	/**
	 * getGroupByTitle returns one group and getGroupsByTitle a List, so callers that expect
	 * several groups to share a title should use the List form.
	 */
	public GWGroup getGroup(String groupId);

	public GWGroup getGroupByTitle(String title);
	
	public List<GWGroup> getGroupsByTitle(String title);

	public boolean createGroup(GWGroup group);

	public boolean updateGroup(GWGroup group);

	/**
	 * Takes only the id, while removeGroupFromAccount below takes the whole GWGroup.
	 */
	public boolean deleteGroup(String groupId);

	/**
	 * Takes any Collection of usernames plus one int threshold, and returns a Map with an Integer
	 * value per key.
	 */
	public Map<String, Integer> getNumGroupsGreaterthanForUsers(Collection<String> usernames, int num);

	/**
	 * Takes a List of GWUserStats and answers with a Map of GWUserStats keyed by String.
	 */
	public Map<String, GWUserStats> getUsersStats(List<GWUserStats> usersToQuery);

	/**
	 * Returns a List of Strings rather than a boolean. usernames and roles are separate
	 * Collections, so a Set passed for either has no fixed iteration order.
	 */
	public List<String> addGroupUsers(String groupId, Collection<String> usernames, Collection<String> roles);

	/**
	 * Unlike addGroupUsers and updateGroupUsers, it takes a List rather than any Collection, and
	 * it takes no roles.
	 */
	public List<String> removeGroupUsers(String groupId, List<String> usernames);

	/**
	 * Same parameter shape as addGroupUsers.
	 */
	public List<String> updateGroupUsers(String groupId, Collection<String> usernames, Collection<String> roles);

	public List<String> getUserGroupIds(String username);
	
	/**
	 * The one-argument getUserGroupIds leaves includeOrgGroups to the implementation; this form
	 * lets the caller decide it.
	 */
	public List<String> getUserGroupIds(String username, boolean includeOrgGroups);

	public List<GWGroup> getUserGroups(String username);
	
	/**
	 * One of four getUserGroups overloads. This one adds only includeRecycled; the next adds a
	 * GWBool, a member type and includeDeleted; the last one scopes the lookup by accountId and
	 * sorts by sortField.
	 */
	public List<GWGroup> getUserGroups(String username, boolean includeRecycled);
	
	/**
	 * accOrgGrps is a GWBool, the program's own type, not a Java boolean, while includeDeleted is
	 * a primitive boolean.
	 */
	public List<GWGroup> getUserGroups(String username, GWBool accOrgGrps, GWGroupMemberType memberType, boolean includeDeleted);

	public List<GWGroup> getUserGroups(String username, String accountId, String sortField);

	/**
	 * Same sortField argument as the accountId-scoped getUserGroups overload, but it takes no
	 * username.
	 */
	public List<GWGroup> getAccountGroups(String accountId, String sortField);	
	
    public List<GWGroup> getUserOwnedGroups(String username);

    public int getNumUserOwnedGroups(String username);

    /**
     * Takes a List of usernames and returns a Map whose values are Lists of groups, so many users
     * are looked up in one call.
     */
    public Map<String, List<GWGroup>> getGroupsForUsers(List<String> usernames);

    public List<String> getUserGroupItems(String username, String accountId);

	public boolean doesUserGroupTitleExist(String username, String groupTitle);

	/**
	 * Returns a two-dimensional String array, not objects, unlike the twelve-argument overload
	 * below, which returns GWGroupUser objects.
	 */
	public String[][] getGroupUsers(String groupId);

	/**
	 * Twelve parameters, three of them primitive booleans next to each other in places, so
	 * arguments in the wrong position still compile. roles is any Collection, while
	 * filterUsernames must be a List.
	 */
	public List<GWGroupUser> getGroupUsers(String groupId, int start, int num, String sortField, boolean ascending, GWGroupMemberType memberType, DateFilter dateFilter, String searchText, List<String> filterUsernames, boolean includeDisabled, Collection<String> roles, boolean includeExternals);

	public GWGroupUserMembership getGroupUserMembership(String groupId, String username, String accountId);

	/**
	 * Returns only the member type for one group and user; getGroupUserMembership returns a fuller
	 * object and also needs an accountId.
	 */
	public GWGroupMemberType getGroupMemberType(String groupId, String username);
	
	/**
	 * Takes the same filters as the paged getGroupUsers, except paging, sorting, includeDisabled
	 * and roles.
	 */
	public int getNumGroupUsers(String groupId, GWGroupMemberType memberType, DateFilter dateFilter, String searchText, List<String> filterUsernames, boolean includeExternal);

	/**
	 * A group application is keyed by both groupId and accountId, as deleteGroupApplication also
	 * requires.
	 */
	public GWGroupApplication getGroupApplication(String groupId, String accountId);

	public List<GWGroupApplication> getGroupApplications(String groupId);

	public boolean createGroupApplication(GWGroupApplication groupApplication);

	public boolean deleteGroupApplication(String groupId, String accountId);

	public boolean removeGroupFromAccount(GWGroup group);

	/**
	 * Filters by provider across all groups; it takes no accountId.
	 */
	public List<GWGroup> getAllGroupsWithProvider(String provider);
	
	/**
	 * ascending is a boxed Boolean here, so null can be passed, unlike the primitive boolean in
	 * most paged methods.
	 */
	public List<GWGroupUser> getGroupExternalUsers(String groupId, String accountId, int start, int num, String sortField, Boolean ascending);

	//////////////////
	// Item operations

	public GWItem getItem(String itemId);

	/**
	 * The one-argument getItem leaves withRecycled to the implementation; this form lets the
	 * caller decide it.
	 */
	public GWItem getItem(String itemId, boolean withRecycled);

	/**
	 * Takes writableOwner alongside the id, like the InRecycle relationship lookups below.
	 */
	public GWItem getItemInRecycle(String itemId, boolean writableOwner);

	public boolean createItem(GWItem item);

	public boolean updateItem(GWItem item);

	/**
	 * Same as updateItem(GWItem) with an explicit createReservedFolder choice.
	 */
	public boolean updateItem(GWItem item, boolean createReservedFolder);

	/**
	 * deletedFiles travels with the item, so the caller states it at recycle time; restoreItem
	 * takes no such flag.
	 */
	public boolean recycleItem(GWItem item, boolean deletedFiles);

	public boolean restoreItem(GWItem item);

	/**
	 * Separate from recycleItem and restoreItem, so any folder cleanup for a recycled item is its
	 * own call.
	 */
	public boolean removeFolderForRecycledItem(GWItem item);

	public boolean deleteItem(String itemId);
	
	/**
	 * Deletes a List of ids in one call and returns one boolean for the whole batch, unlike
	 * deleteItem.
	 */
	public boolean deleteItems(List<String> itemids);

	/**
	 * numViews is an int, so a single call can add more than one view.
	 */
	public boolean incrementItemViews(String itemId, int numViews);

	public boolean removeItemFromAccount(GWItem item);

	/**
	 * One boolean both sets and clears protection.
	 */
	public boolean protectItem(String itemId, boolean protect);
	
	/**
	 * Takes any Collection of keywords, so a Set works as well as a List.
	 */
	public boolean updateItemReservedTypeKeywords(String itemId, Collection<String> reservedTypeKeywords);

	public boolean updateItemContentStatus(String itemId, GWContentStatus contentStatus);
	
	public boolean updateListingApprovedStatus(String itemId, boolean isApproved);

	/**
	 * Item statuses are keyed by a correlation id, not by an item id, in all four status methods
	 * here.
	 */
	public GWItemStatus getItemStatus(String correlationId);

	public boolean updateItemStatus(GWItemStatus itemStatus);

	public boolean createItemStatus(GWItemStatus itemStatus);

	public boolean deleteItemStatus(String correlationId);

	/**
	 * Returns nothing, so the caller learns nothing about how many rows were removed; the cutoff
	 * is a Date.
	 */
	public void purgeOldItemStatus(Date cutOffGregorianCalendar);

	public List<GWGroup> getItemGroups(String itemId);
	
	/**
	 * Returns GWItemGroup objects, whereas getItemGroups returns GWGroup objects and
	 * getItemGroupsIds returns ids only.
	 */
	public List<GWItemGroup> getItemGroupsByItem(String itemId);

	public List<String> getItemGroupsIds(String itemId);

	/**
	 * The one-argument getItemGroupsIds leaves includeOrg to the implementation; this form lets
	 * the caller decide it.
	 */
	public List<String> getItemGroupsIds(String itemId, boolean includeOrg);
	
	public List<String> getItemNonFavoriateGroupsIds(String itemId);

	/**
	 * Narrows an item's groups to those tied to one username.
	 */
	public List<GWGroup> getItemUserGroups(String itemId, String username);

	public List<GWGroup> getItemPublicGroups(String itemId);

	public List<String> getItemPublicGroupIds(String itemId);

	public List<GWGroup> getItemOrgGroups(String itemId, String accountId);

	/**
	 * The full form behind both default getGroupItems methods near the end, which wrap a single
	 * group id in a one-element list and fill the remaining arguments.
	 */
	public List<GWItem> getGroupItems(List<String> groupIds, int start, int num, String sortField, boolean ascending, List<String> types, String searchText);

	/**
	 * Takes the calling GWUser and GWUserRole alongside the paging and filter arguments, which the
	 * List-of-groupIds overload does not.
	 */
	public List<GWItem> getGroupItemsWithoutGrpMemberView(String accountId, int start, int num, String sortField, boolean ascending, List<String> types, String searchText, GWUser user, GWUserRole role);

	/**
	 * Takes the same groupIds, types and searchText filters as the seven-argument getGroupItems,
	 * but none of its paging or sorting.
	 */
	public int getNumGroupItems(List<String> groupIds, List<String> types, String searchText);

	public List<GWItem> getGroupPublicItems(String groupId);

	public int getNumGroupPublicItems(String groupId);
	
	/**
	 * Counts with the same user, role, types and searchText filters as
	 * getGroupItemsWithoutGrpMemberView.
	 */
	public int getNumGroupItemsWithoutGrpMemberView(String accountId, GWUser user, List<String> types, String searchText, GWUserRole role);

	/**
	 * Returns a List of Strings rather than a boolean; the overload below does the same for many
	 * items at once.
	 */
	public List<String> addItemGroups(String itemId, List<String> groupIds);

	/**
	 * Takes Lists of item ids and group ids, so many items can be shared with many groups in one
	 * call.
	 */
	public List<String> addItemGroups(List<String> itemIds, List<String> groupIds);
	
	public List<String> removeItemGroups(String itemId, List<String> groupIds);

	/**
	 * The batch counterpart of removeItemGroups(String, List).
	 */
	public List<String> removeItemGroups(List<String> itemIds, List<String> groupIds);

	public List<String> removeUserGroupItems(String groupId, String accountId);
	
	/**
	 * A yes or no answer; getItemGroupsForUser below returns the group ids involved.
	 */
	public boolean isItemAccessible(String username, String itemId);

	public List<String> getItemGroupsForUser(String username, String itemId);

	public List<GWItem> getUserContentInFolder(String username, String folderId, int start, int num, String sortField, boolean ascending, boolean showRecycled, List<String> types);

	/**
	 * The wider form adds excluded types and showFolders to the eight-argument overload above.
	 */
	public List<GWItem> getUserContentInFolder(String username, String folderId, int start, int num, String sortField, boolean ascending, boolean showRecycled, List<String> types, List<String> excluded, boolean showFolders);
    
	/**
	 * Unpaged, unlike getUserContentInFolder; getAllUserItemsId returns ids only.
	 */
	public List<GWItem> getAllUserContent(String username);

	public List<String> getAllUserItemsId(String username);

	/**
	 * Same as getAllUserItemsId(String), restricted to a List of types.
	 */
	public List<String> getAllUserItemsId(String username, List<String> types);

	/**
	 * showDeletedOnly narrows the recycle-bin ids for one user.
	 */
	public List<String> getAllUserItemsIdInRecycle(String username, boolean showDeletedOnly);

	public int getNumUserItems(String username);
    
	/**
	 * The one-argument getNumUserItems leaves includeRecycled to the implementation; this form
	 * lets the caller decide it.
	 */
	public int getNumUserItems(String username, boolean includeRecycled);

	/**
	 * Takes the same filters as the ten-argument getUserContentInFolder, without paging or
	 * sorting.
	 */
	public int getNumUserItemsInFolder(String username, String folderId, boolean showRecycled, List<String> types, List<String> excluded, boolean showFolders);

	/**
	 * Returns an id String rather than a boolean, so one call both tests for and identifies a
	 * matching item by title and type.
	 */
	public String getItemIdIfUserItemExists(String username, String title, String type);
    
	public boolean itemExists(String itemId);

	/**
	 * resourcesSize is a primitive long.
	 */
	public boolean updateItemResourcesSize(String itemId, long resourcesSize);

	/**
	 * Takes a List of items, so sizes for many items are written in one call.
	 */
	public boolean updateItemSizeInBatch(List<GWItem> itemsToUpdate);

	/**
	 * Combines a since Date with start and num paging, so a caller can walk the changed item ids
	 * in pages.
	 */
	public List<String> getDistintItemIdsWithResourceUpdates(Date since, int start, int num);

	//////////////////
	// User Folder Operations

	public GWUserFolder getUserFolder(String username, String folderId);

	/**
	 * Returns every folder of the user; there are no paging arguments.
	 */
	public List<GWUserFolder> getUserFolders(String username);

	public GWUserFolder getUserFolderByTitle(String username, String title);

	public boolean createUserFolder(GWUserFolder userFolder);

	/**
	 * Only the title can be changed through this method.
	 */
	public boolean updateUserFolder(String username, String folderId, String title);

	public boolean deleteUserFolder(String username, String folderId);

	/**
	 * Removes every folder of one user in one call.
	 */
	public boolean deleteUsersAllFoldersAfterUserReassignOnly(String username);

	/**
	 * doesUserFolderExist and doesUserFolderTitleExist take identical parameters under different
	 * names.
	 */
	public boolean doesUserFolderExist(String username, String title);
    
	public boolean doesUserFolderTitleExist(String username, String title);	


	//////////////////
	// Notification Operations
    
	public List<GWNotification> getUserNotifications(String username);

	/**
	 * The one-argument getUserNotifications has no type filter; this form limits the result to one
	 * GWNotificationType.
	 */
	public List<GWNotification> getUserNotifications(String username, GWNotificationType type);

	public GWNotification getNotification(String notificationId);

	public boolean createNotification(GWNotification notification);

	public boolean updateNotification(GWNotification notification);

	public boolean deleteNotification(String notificationId);

	/**
	 * Removes every notification of a user; deleteUserGroupNotifications narrows this to one
	 * GWGroup.
	 */
	public boolean deleteUserNotifications(String username);

	public boolean deleteUserGroupNotifications(String username, GWGroup group);

	//////////////////
	// Comments Operation

	public boolean addComment(GWComment comment);

	public boolean updateComment(GWComment comment);

	public boolean deleteComment(String commentId);
    
	public List<GWComment> getItemComments(String itemId, int start, int num, String sortField, boolean ascending);

	/**
	 * Adds a commentId to the paged getItemComments, so replies under one comment can be read in
	 * pages.
	 */
	public List<GWComment> getItemComments(String itemId, String commentId, int start, int num, String sortField, boolean ascending);

	/**
	 * Returns usernames as Strings, without paging.
	 */
	public List<String> getItemCommenters(String itemId); 

	public GWComment getComment(String commentId); 

	public int getItemNumComments(String itemId); 

	/**
	 * The count that pairs with the commentId form of getItemComments.
	 */
	public int getItemNumComments(String itemId, String commentId); 

	/**
	 * Returns usernames, for one comment thread on one item.
	 */
	public List<String> getCommentThreadUsers(String itemId, String commentId);

	/**
	 * Takes only the comment id, so the value it writes comes from stored data.
	 */
	public boolean updateCommentNumLatestReplies(String commentId);


	//////////////////
	// Ratings Operation
	public boolean addRating(GWRating rating);

	public boolean deleteRating(String ratingId);

	/**
	 * At most one GWRating is returned for an item and user pair.
	 */
	public GWRating getItemUserRating(String itemId, String username);

	/**
	 * Returns a primitive float, so no average is expressed as null.
	 */
	public float getItemAvgRating(String itemId);

	public List<GWRating> getItemRatings(String itemId);

	/**
	 * Counts ratings; getItemRatings returns them.
	 */
	public int getItemNumRatings(String itemId);


	//////////////////
	// Relationship Operation

	public boolean addRelationship(GWRelationship relationship);

	public boolean deleteRelationship(String relationshipId);

	/**
	 * Deletes by a List of item ids, unlike deleteRelationship, which takes one relationship id.
	 */
	public boolean deleteRelationships(List<String> itemIds);
	
	public String getItemTypeForItemId(String itemId);
	
	/**
	 * Takes a Set, so each id is looked up at most once, and returns a Map from id to type.
	 */
	public Map<String, String> getItemIdToTypeBatch(Set<String> ids);

	public List<GWRelationship> getOriginItemRelationships(GWRelationshipSearchParams searchParams);

	/**
	 * The relationship lookups come in origin, destination and both-direction forms, and most have
	 * a GWRelationshipSearchParams form next to the plain item-id form.
	 */
	public List<GWRelationship> getOriginItemRelationships(String destItemId);

	/**
	 * Adds loadEnrichments to the one-argument form.
	 */
	public List<GWRelationship> getOriginItemRelationships(String destItemId, boolean loadEnrichments);
	
	public List<GWRelationship> getOriginItemRelationshipsInRecycle(String destItemId, boolean writableOwner);

	/**
	 * The three InRecycle origin lookups all take writableOwner; this one also takes
	 * loadEnrichments.
	 */
	public List<GWRelationship> getOriginItemRelationshipsInRecycle(String destItemId, boolean writableOwner, boolean loadEnrichments);

	public List<GWRelationship> getOriginItemRelationshipsInRecycle(GWRelationshipSearchParams searchParams, boolean writableOwner);

	public List<GWRelationship> getDestinationItemRelationships(String originItemId);

	public List<GWRelationship> getDestinationItemRelationships(GWRelationshipSearchParams searchParams);

	/**
	 * The destination-side mirror of the three-argument origin InRecycle lookup.
	 */
	public List<GWRelationship> getDestinationItemRelationshipsInRecycle(String originItemId, boolean writableOwner, boolean loadEnrichments);

	public List<GWRelationship> getDestinationItemRelationshipsInRecycle(GWRelationshipSearchParams searchParams, boolean writableOwner);

	public List<GWRelationship> getOriginAndDestinationItemRelationships(String itemId);

	/**
	 * Adds withRecycled to the one-argument form.
	 */
	public List<GWRelationship> getOriginAndDestinationItemRelationships(String itemId, boolean withRecycled);

	/**
	 * Filters by a List of types and takes writableOwner;
	 * getOriginAndDestinationItemRelationshipsCountByType counts with the same types but takes no
	 * writableOwner.
	 */
	public List<GWRelationship> getOriginAndDestinationItemRelationshipsByType(String itemId, List<String> types, boolean writableOwner);

	public int getOriginAndDestinationItemRelationshipsCountByType(String itemId, List<String> types);

	/**
	 * Four String keys come before adminAccess, so swapped arguments still compile.
	 */
	public GWRelationship getUserRelationship(String originId, String destId, String state, String type, boolean adminAccess);

	public List<GWRelationship> getUserRelationships(String originId, boolean adminAccess);

	/**
	 * Takes the boolean as writableValue, where the InRecycle lookups name it writableOwner.
	 */
	public List<GWRelationship> getRelationshipsByTypeForAccount(String accountId, String type, boolean writableValue);

	public boolean deleteRelationshipsByTypeForAccount(String accountId, String type);

	public boolean updateRelationshipOwner(String relationshipId, String newOwner);

	/**
	 * One of four count methods that return GwAggregations of GwAggregationStatistic: origin and
	 * destination, each with and without the recycle bin.
	 */
	public GwAggregations<GwAggregationStatistic> getCountOriginItemRelationships(GWRelationshipSearchParams searchParams, List<String> types);

	public GwAggregations<GwAggregationStatistic> getCountOriginItemRelationshipsIncludeRecycleBin(GWRelationshipSearchParams searchParams, List<String> types);

	public GwAggregations<GwAggregationStatistic> getCountDestinationItemRelationships(GWRelationshipSearchParams searchParams, List<String> types);

	public GwAggregations<GwAggregationStatistic> getCountDestinationItemRelationshipsIncludeRecycleBin(GWRelationshipSearchParams searchParams, List<String> types);

	/**
	 * Picks the direction through a GWRelationshipDirection value instead of a separate method.
	 */
	public List<GWRelationship> getAllItemRelationships(String itemId, GWRelationshipDirection relationshipDirection, boolean writableOwner);

	//////////////////
	// Account operations

	public GWAccount getAccount(String accountId);

	/**
	 * Returns a GWAccountLight rather than a full GWAccount.
	 */
	public GWAccountLight getAccountLight(String accountId);

	/**
	 * Looks up by urlKey; the parameter is named orgName in this method and the next.
	 */
	public GWAccount getAccountByUrlKey(String orgName);

	public GWAccount getAccountByUrlHostname(String orgName);

	public GWAccount getAccountBySubscriptionId(String subscriptionId);

    /**
     * The account and its quota are created in one call; updateAccountQuota writes the quota on
     * its own later.
     */
    public boolean createAccount(GWAccount account, GWAccountQuota quota);

    public boolean updateAccount(GWAccount account);

    public boolean updateAccountQuota(GWAccountQuota accountQuota);

    public boolean updateAccountAllowedBetaFeatures(String accountId, String newFeatures);

    public boolean updateAccountIOTRegionURL(String accountId, String iotRegionServerURL);

    /**
     * bytes is a primitive long.
     */
    public boolean updateAccountStorageSize(String accountId, long bytes);

    public boolean updateAccountCollaborationConfig(String accountId, String serverConfig);

    public boolean deleteAccount(String accountId);

    /**
     * One of three getAccountUsers overloads plus a default one near the end; onlyNAdminRoles is
     * the last argument in each.
     */
    public List<GWUser> getAccountUsers(String accountId, int start, int num, String sortField, boolean ascending, List<String> onlyNAdminRoles);
	
    public List<GWUser> getAccountUsers(String accountId, int start, int num, String sortField, 
    		boolean ascending, AccountUsersFilter filterByField, List<String> onlyNAdminRoles);

    /**
     * The widest overload, with thirteen parameters, including a DateFilter, a role, a level and a
     * license type id.
     */
    public List<GWUser> getAccountUsers(String accountId, int start, int num, String sortField, boolean ascending,
    		AccountUsersFilter filterByField, DateFilter dateFilter, String searchText, List<String> filterUsernames,
    		GWUserRole role, GWUserLevel level, String userLicenseTypeId, List<String> onlyNAdminRoles);
    
	/**
	 * Unpaged, unlike getAccountUsers.
	 */
	public List<String> getAccountUserNames(String accountId);

	public int getNumAccountUsers(String accountId, List<String> onlyNAdminRoles);

	/**
	 * Counts users at one GWUserLevel.
	 */
	public int getNumAccountUsersPerLevel(String accountId, GWUserLevel userLevel, List<String> onlyNAdminRoles);
	
	/**
	 * Counts with an AccountUsersFilter, like the seven-argument getAccountUsers.
	 */
	public int getNumAccountUsers(String accountId, AccountUsersFilter filterByField, List<String> onlyNAdminRoles);

	public int getNumAccountGroups(String accountId);
	
    /**
     * getNumAccountItems has a nine-argument overload further down that takes paging and filter
     * arguments.
     */
    public int getNumAccountItems(String accountId);

	/**
	 * Returns an Iterator of Strings rather than a List, so callers walk the results one element
	 * at a time.
	 */
	public Iterator<String> updateActPublicItemsWithOrgAuthoritative(String accountId);
	
	public Iterator<String> getActPublicAuthoritativeItems(String accountId);
	
    /**
     * Two yes or no checks on an account's public items, without listing them.
     */
    public boolean accountHasPublicAuthoritativeItem(String accountId);
    
    public boolean accountHasPublicItemWithOrgAuthorit(String accountId);
    
	/**
	 * The paged List form; the overload below returns an Iterator over the same account's content
	 * without start or count.
	 */
	public List<GWItem> getAllAccountContent(String accountId, int startIndex, int numItems);

	/**
	 * Takes no accountId; daysBeforePurge and maxRetries are ints beside the paging start and
	 * count.
	 */
	public List<GWItem> getAllRecycleContentEligibleForDeletion(int startIndex, int numItems, int daysBeforePurge, int maxRetries);
	
	public Iterator<GWItem> getAllAccountContent(String accountId);

	public boolean doesAccountUrlKeyExist(String urlKey);

    public GWAccountQuota getAccountQuota(String accountId);

    public List<GWItem> getURLItemsForAccount(String accountId);

    /**
     * maxServiceType and ogcServiceCategory are both Strings; the default one-argument overload
     * near the end passes null for both.
     */
    public List<GWItem> getHostedServiceItemsForAccount(String accountId, String maxServiceType, String ogcServiceCategory);

    public List<GWItem> getHostedOGCServiceItemsForAccount(String accountId, String maxServiceType,
			String ogcServiceCategory);
    
    /**
     * Takes only maxServiceType, with no OGC category.
     */
    public List<GWItem> getHostedLTSServiceItemForAccount(String accountId, String maxServiceType);
	
    /**
     * Returns ids rather than GWItem objects.
     */
    public List<String> getAllHostedServiceItemsByTypeForAccount(String accountId, String maxServiceType);

    public int getNumHostedServiceItemsForAccount(String accountId);

    ////////////////////////
    // Registered server options

    public GWServer getServer(String serverId, String serverType);

    /**
     * The two-argument getServer leaves adminAccess to the implementation; this form lets the
     * caller decide it.
     */
    public GWServer getServer(String serverId, String serverType, boolean adminAccess);

    /**
     * Looks up by server function instead of by id.
     */
    public GWServer getServerByServerFunction(String serverFunction, String serverType, boolean adminAccess);
	
    public List<GWServer> getServers(String serverType);

    public boolean registerServer(GWServer server);

    public boolean updateServer(GWServer server);

    /**
     * Takes the same id and type pair as getServer.
     */
    public boolean unRegisterServer(String serverId, String serverType);

    ////////////////////////
    // IDP Options

    public GWIdp getIdp(String accountId);

    /**
     * register, update and unRegister form the write side of getIdp; unRegister also takes an
     * idpUsername.
     */
    public boolean registerIdp(GWIdp idp);
    
    public boolean updateIdp(GWIdp idp);
    
    public boolean unRegisterIdp(String accountId, String idpUsername);

    /**
     * Takes a whole GWIdp and returns the ids of matching accounts.
     */
    public List<String> getAcctIdsThatShareSameIdp(GWIdp idp);

    public List<String> getAccountAdminEmails(String accountId);

	/**
	 * Counts the account's users among the given usernames; getAccountUsernamesIn returns those
	 * names instead.
	 */
	public int getNumAccountUsersIn(String accountId, List<String> filterUsernames);

	public String getOldestAccountAdminUserName(String accountId);
	
    ///////////////////////
    // Security Policy Options

	public GWSecurityPolicy getSecurityPolicy(String accountId);

	/**
	 * Takes both the new and the current policy, so the implementation has both values in one
	 * call.
	 */
	public boolean updateSecurityPolicy(String accountId, GWSecurityPolicy policy, GWSecurityPolicy currentPolicy);

	public boolean deleteSecurityPolicy(String accountId);

	///////////////////////
	// Lockout Login Policy Options

	public GWLockoutLoginPolicy getLockoutLoginPolicy(String accountId);

	/**
	 * Takes the account id and the policy separately, where registerIdp reads everything from one
	 * object.
	 */
	public boolean updateLockoutLoginPolicy(String accountId, GWLockoutLoginPolicy policy);

	public boolean deleteLockoutLoginPolicy(String accountId);

	public List<String> getAccountUsernamesIn(String accountId, List<String> filterUsernames);
	
	////////////////////////
	// Contacts Options
	
	public List<String> getAccountContacts(String accountId, GWContactType type, int start, int num);

	/**
	 * Returns a commons-lang3 Pair whose left part is a Set of Strings and whose right part is an
	 * Integer, read with getLeft and getRight.
	 */
	public Pair<Set<String>, Integer>  getAccountEnforceMfaException(String accountId, int startIndex, int page);

	/**
	 * Takes a Map from String to boxed Boolean, so each entry carries its own true or false value.
	 */
	public boolean setAccountEnforceMfaException(Map<String,Boolean> newExceptions, String accountId);

	/**
	 * The contact and its type go together; updateContacts below replaces a user's contacts of one
	 * type with the given Collection.
	 */
	public boolean addContact(String username, String contact, GWContactType type);
	
	public boolean removeContact(String username, String contact, GWContactType type);

	public boolean updateContacts(String username, Collection<String> contacts, GWContactType type);

	public int getNumContacts(String username, GWContactType type);
	
	/**
	 * Eight parameters ending in two adjacent booleans, includeExternals and includeRequestSent,
	 * so swapping them still compiles.
	 */
	public List<GWContact> getAccountCollaborationContacts(String accountId, GWContactType type, int startIndex, int numItems, boolean ascendingValue, String sortField, boolean includeExternals, boolean includeRequestSent);	

	/**
	 * Takes includeDisabled, searchText and metaAdmin, which the paged
	 * getAccountCollaborationContacts does not.
	 */
	public int getNumCollaborationContacts(String accountId, GWContactType type, boolean includeDisabled, String searchText, boolean metaAdmin, boolean includeExternals);
	
	/**
	 * excludePrivate is a String here, not a boolean.
	 */
	public List<GWItem> getAccountItems(String accountId, int start, int num, String sortField, boolean ascending, List<String> types, String excludePrivate);

	/**
	 * The second getAccountItems overload takes an excluded List, a showFree String and a
	 * showEnterprise boolean instead of excludePrivate.
	 */
	public List<GWItem> getAccountItems(String accountId, int start, int num, String sortField, boolean ascending, List<String> types, List<String> excluded, String showFree, boolean showEnterprise);
	
	/**
	 * Returns a List of commons-lang3 Pairs, each joining a GWItem with its GWRegisteredApp.
	 */
	public List<Pair<GWItem, GWRegisteredApp>> getAccountItemsRegisteredApps(String accountId);
	
	/**
	 * The count takes the same start, num, sortField and ascending arguments as the list overload
	 * it pairs with.
	 */
	public int getNumAccountItems(String accountId, int start, int num, String sortField, boolean ascending, List<String> types, List<String> excluded, String showFree, boolean showEnterprise);
	
	////////////////////////
	// Social Providers Options
	
	public GWAccountSocialProviders getAccountSocialProviders(String accountId);
	
	public boolean addAccountSocialProviders(GWAccountSocialProviders prov);

	public boolean updateAccountSocialProviders(GWAccountSocialProviders prov);

	/**
	 * Removes by account id, while add and update take the whole GWAccountSocialProviders.
	 */
	public boolean removeAccountSocialProviders(String accountId); 

	/**
	 * Returns a JSONObject, while updateAccountCollaborationConfig takes the config as a String.
	 */
	public JSONObject getCollaborationConfigForAccount(String accountId);
	
	////////////////////////
	// OIDC Provider Options
	
	public GWOIDCProvider getOpenIDConnectProvider(String clientId, String accountId);	
	
	public List<GWOIDCProvider> getAccountOpenIDConnectProviders(String accountId);
	
	public boolean registerOpenIDConnectProvider(GWOIDCProvider prov);

	public boolean updateOpenIDConnectProvider(GWOIDCProvider prov);
	
	public boolean unregisterOpenIDConnectProvider(String clientId, String accountId);
	
	////////////////////////
	// Trusted Org options
	
	public Map<String, String> getBatchOrgNameByIds(Set<String> orgIds);

	/**
	 * includeFederation is a boxed Boolean, so null can be passed.
	 */
	public GWTrustedOrg getTrustedOrg(String accountId, String trustedAccountId, Boolean includeFederation);
	
	/**
	 * Returns GWTrustedOrg objects; the wider overload below returns GWTrustedOrgs objects and
	 * adds sorting and search.
	 */
	public List<GWTrustedOrg> getTrustedOrgs(String accountId, int start, int num);

	public int getNumTrustedOrgs(String accountId);

	public List<GWTrustedOrgs> getTrustedOrgs(String accountId, int start, int num, String sortField, Boolean ascending, String searchText);

	/**
	 * federations is a boxed Boolean; the one-argument getNumTrustedOrgs takes no filters.
	 */
	public int getNumTrustedOrgs(String accountId, String searchText, Boolean federations);

	public boolean addTrustedOrg(GWTrustedOrg trustedOrg);

	public boolean updateTrustedOrg(GWTrustedOrg trustedOrg);
	
	/**
	 * Writes only the state String for one pair of accounts.
	 */
	public boolean updateTrustedOrgState(String accountId, String trustedAccountId, String state);

	public boolean deleteTrustedOrg(String accountId, String trustedAccountId);
	
	/**
	 * Combines a since Date with paging, like getDistintItemIdsWithResourceUpdates.
	 */
	public List<String> getDistintAccountIdsWithUserUsageUpdates(Date since, int start, int num);

	/**
	 * Storage figures are primitive longs, both when read and when written.
	 */
	public long getAccountStorageUsage(String accountId);
	
	public long getAccountFileResourceUsage(String accountId);
	
	public boolean updateAccountStorageUsage(String accountId, long usage);
	
	///////////////////////////
	// Invitation Options
	public GWInvitation getInvitation(String invitationId);

	/**
	 * Looks up by email and target id together.
	 */
	public GWInvitation getInvitationByUserAndTarget(String email, String targetId);

	public boolean createInvitation(GWInvitation invitation);

	public boolean updateInvitation(GWInvitation invitation);

	public boolean deleteInvitation(String invitationId);

	/**
	 * The target type is the nested GWInvitation.GWInvitationTargetType enum.
	 */
	public boolean deleteInvitationsForTarget(String targetId, GWInvitation.GWInvitationTargetType targetType);

	/**
	 * Takes no arguments and returns one boolean.
	 */
	public boolean cleanExpiredInvitations();

	/**
	 * The full form behind the default getInvitationsForTarget near the end, which passes null for
	 * type.
	 */
	public List<GWInvitation> getInvitationsForTarget(String targetId, GWInvitation.GWInvitationTargetType targetType, GWInvitation.GWInvitationType type, int start, int num, String sortField, boolean ascending);

	/**
	 * The count form behind the default getNumInvitationsForTarget, which also passes null for
	 * type.
	 */
	public int getNumInvitationsForTarget(String targetId, GWInvitation.GWInvitationTargetType targetType, GWInvitation.GWInvitationType type);
	
	/**
	 * Looks up invitations by email address, with paging.
	 */
	public List<GWInvitation> getInvitationsToUser(String email, int start, int num);

	public int getNumInvitationsToUser(String email);
	
	////////////////////////
	// Account File Resource options
	public GWAccountFileResource getAccountFileResource(String accountId, String resourceId);

	public List<GWAccountFileResource> getAccountFileResourcesForAccount(String accountId, int start, int num);

	/**
	 * The count for getAccountFileResourcesForAccount.
	 */
	public int getNumAccountFileResourcesForAccount(String accountId);

	public boolean updateAccountFileResource(GWAccountFileResource accountFileResource);

	public boolean createAccountFileResource(GWAccountFileResource accountFileResource);

	/**
	 * Removes by account id and resource id, the same key pair as getAccountFileResource.
	 */
	public boolean deleteAccountFileResource(String accountId, String resourceId);

	////////////////////////
	// Item Proxy options
	
	public GWItemProxy getItemProxy(String itemId);

	/**
	 * One GWItemProxy per item id, as getItemProxy and deleteItemProxy show.
	 */
	public boolean updateItemProxy(GWItemProxy itemProxy);

	public boolean createItemProxy(GWItemProxy itemProxy);

	public boolean deleteItemProxy(String itemId);

	////////////////////////
	// Item Proxy for registered App options
	
	public boolean setAppItemProxies(GWAppItemProxies appItemProxies);
	
	public boolean updateAppItemProxy(GWItemProxy appItemProxy);

	public GWAppItemProxies getAppItemProxies(String appId);

	/**
	 * Looks up by the app proxy id rather than the item id.
	 */
	public GWItemProxy getItemProxyByAppProxyId(String proxyId);

	public boolean deleteAppItemProxy(GWItemProxy appItemProxy);

	/**
	 * Removes every proxy of the app in one call.
	 */
	public boolean deleteAppItemProxies(String appId);

	////////////////////////
	// Registered App options

	public GWRegisteredApp getRegisteredApp(String id);

	/**
	 * Fetches several apps in one call from any Collection of ids.
	 */
	public List<GWRegisteredApp> getRegisteredApps(Collection<String> appIds);
	
	public GWRegisteredApp getRegisteredAppByClientId(String clientId);

	/**
	 * Looks up by the api key string itself.
	 */
	public GWRegisteredApp getRegisteredAppByApiKey(String apiKeyStr);

	public boolean createRegisteredApp(GWRegisteredApp app);

	public boolean updateRegisteredApp(GWRegisteredApp app);

	public boolean updateRegisteredAppSecret(GWRegisteredApp app);

	/**
	 * The parameter is named itemId, while getRegisteredApp names its key id.
	 */
	public boolean deleteRegisteredApp(String itemId);

	/**
	 * Takes the new key separately from the app.
	 */
	public boolean updateRegisteredAppApiKey(GWRegisteredApp app, String newApiKey);

	public boolean updateIncrementRegisteredAppSessionGeneration(GWRegisteredApp app);

	/**
	 * Two token id slots, each written through its own method.
	 */
	public boolean updateRegisteredAppTokenId1(GWRegisteredApp app, String newTokenId1);

	public boolean updateRegisteredAppTokenId2(GWRegisteredApp app, String newTokenId2);

	/**
	 * searchApiTokens is the only filter.
	 */
	public int getNumAccountApiKeys(String accountId, boolean searchApiTokens);

	public List<GWApiKey> getAccountApiKeys(String accountId, int start, int num);

	public int getNumUserApiKeys(String username);

	/**
	 * The first parameter is named accountId, though the matching count method takes a username.
	 */
	public List<GWApiKey> getUserApiKeys(String accountId, int start, int num);

	////////////////////////
	// Device options

	public GWDevice getDevice(String id);

	public boolean createDevice(GWDevice device);

	public boolean updateDevice(GWDevice device);

	public boolean deleteDevice(String id);

	///////////////////////
	// Hive options
	
	public int retrieveAvailableHiveId(HiveType hiveType, String serviceType);
	
	public boolean assignHiveToTenant(String accountId, int hiveId);
	
	/**
	 * Takes only the account id, while assignHiveToTenant takes both the account and the hive id.
	 */
	public boolean divestHiveToTenant(String accountId);
	
	public ServiceTypeToProviderHive retrieveServiceTypeToProviderHive(String serviceType);
	
	public List<AmazonHiveInfo> retrieveAllAmazonHives();
	
	public List<AzureHiveInfo> retrieveAllAzureHives();

	/**
	 * Sets a Date on the tenant record; clearToDeleteDateFromtHiveToTenant removes it again.
	 */
	public boolean addToDeleteDateTotHiveToTenant(String accountId, Date date);

	public boolean clearToDeleteDateFromtHiveToTenant(String accountId);

	/**
	 * Caps the result at limit rows.
	 */
	public List<TenantHiveInfo> retrieveAllTenantsToDelete(int limit);

	///////////////////////
	// Object store options

	public S3Configuration getS3Configuration(String accountId);

	///////////////////////
	// Item Provision options

	public boolean createItemProvision(GWItemProvision provision);

	public boolean updateItemProvision(GWItemProvision provision);

	/**
	 * Writes the provision and its org entitlements together.
	 */
	public boolean updateItemProvisionOrgEntitlements(GWItemProvision provision, GWItemOrgEntitlements entitlements);

	public boolean deleteItemProvision(String itemId, String purchaserAccountId);

	/**
	 * Keyed by item id and purchaser account id; the overload below uses the provisioned item id
	 * instead of the item id.
	 */
	public GWItemProvision getItemProvision(String itemId, String purchaserAccountId);

	public GWItemProvision getItemProvisionByProvisionedItemId(String provisionedItemId, String purchaserAccountId);

	public List<GWItemProvision> getItemProvisions(String purchaserAccountId, GWItemProvisionStatus status);

	public int getNumItemProvisions(String purchaserAccountId, GWItemProvisionStatus status);

	/**
	 * Named for the purchaser, with the same parameters as getItemProvisions.
	 */
	public List<GWItemProvision> getItemProvisionsByPurchaserAccountId(String purchaserAccountId, GWItemProvisionStatus status);

	public List<GWItemProvision> getItemProvisionsByAccountId(String accountId, GWItemProvisionStatus status);

	/**
	 * parameters is declared as HashMap rather than Map, so a caller that holds another Map type
	 * must copy it into a HashMap first.
	 */
	public List<GWListingProvision> getAccountItemProvisionsByAccountId(String accountId, HashMap<String, Object> parameters, int start, int num, String sortField, boolean ascending);
	
	/**
	 * Takes the same HashMap filter as the paged list method, without paging or sorting.
	 */
	public int getNumAccountItemProvisionsByAccountId(String accountId, HashMap<String, Object> parameters);

	/**
	 * Takes the current time as a parameter rather than reading a clock.
	 */
	public List<GWItemProvision> getExpiredUnhandledItemProvisions(Date now);

	/**
	 * Two booleans sit beside start and end, one for each bound.
	 */
	public List<GWItemProvision> getItemProvisionsExpiringBetween(Date start, Date end, boolean includeStart, boolean includeEnd);

	public List<String> getItemAccountGroupIds(String itemId, String accountId);

	/**
	 * Same key pair as getItemAccountGroupIds.
	 */
	public List<String> getItemAccountFavGroupIds(String itemId, String accountId);

	public List<GWItemOrgEntitlement> getItemOrgEntitlements(String itemId, String accountId);

	/**
	 * Works on a List of item ids in one call.
	 */
	public boolean revokeBatchUserEntilements(List<String> itemIds);

	/**
	 * Takes the provision and a List of per-user entitlements together.
	 */
	public boolean updateItemProvisionUserEntitlements(GWItemProvision provision, List<GWItemUserEntitlements> entitlements);

	/**
	 * Takes a List of GWUserLoginInfo, so many users are written in one call.
	 */
	public boolean updateItemProvisionUserLastLogin(List<GWUserLoginInfo> users);

	/**
	 * Six parameters, the first four of them Strings, so swapped ids still compile. The default
	 * overload near the end reads itemId and purchaserAccountId from a GWItemProvision.
	 */
	public boolean updateItemProvisionUserDisconnectedInfo(String itemId, String purchaserAccountId, String username, String sessionId, Date disconnectedAt, Date disconnectedExpiresAt);

	/**
	 * Paged, and paired with getNumItemProvisionUsers for the total.
	 */
	public List<GWItemUserEntitlements> getItemUserEntitlements(GWItemProvision provision, int start, int num);

	public int getNumItemProvisionUsers(GWItemProvision provision);

	/**
	 * Unpaged, for an explicit List of usernames.
	 */
	public List<GWItemUserEntitlements> getItemUserEntitlementsForUsers(GWItemProvision provision, List<String> usernames);

	public GWItemUserEntitlements getItemUserEntitlementsForUser(String itemId, String purchaserAccountId, String username);

	public GWItemEntitlementsUsage getItemEntitlementsUsage(GWItemProvision provision);

	/**
	 * The per-user form of getItemEntitlementsUsage.
	 */
	public GWItemEntitlementsUsage getItemEntitlementsUsageForUsers(GWItemProvision provision, List<String> usernames);

	public int getNumItemProvisionUsersExcluding(GWItemProvision provision, List<String> usernames);

	/**
	 * Takes the same provision and username List as getNumItemProvisionUsersExcluding.
	 */
	public int getNumItemProvisionUsersDisconnected(GWItemProvision provision, List<String> usernames);

	/**
	 * Returns a Map from String to a List of Strings, built from many usernames in one call.
	 */
	public Map<String, List<String>> getUserDisconnectedItems(List<String> usernames, String purchaserAccountId);

	public boolean createItemOrgLock(GWItemOrgLock orgLock);

	/**
	 * Returns lock ids rather than lock objects, filtered by item, username and a since Date.
	 */
	public List<String> getItemOrgLockIdsSince(String itemId, String username, Date since);

	public boolean deleteItemOrgLock(String id);

	public boolean createItemUserSession(GWItemUserSession session);

	/**
	 * Session writes take the whole GWItemUserSession object.
	 */
	public boolean updateItemUserSessionValidity(GWItemUserSession session);

	public boolean terminateItemUserSession(GWItemUserSession itemUserSession);

	public boolean deleteItemUserSession(GWItemUserSession session);

	/**
	 * Keyed by item, username and session id; the method below drops the item id.
	 */
	public GWItemUserSession getItemUserSession(String itemId, String username, String sessionId);

	public GWItemUserSession getItemUserSessionBySessionIdAndUsername(String sessionId, String username);

	/**
	 * Returns a Set of session ids; the next method returns the session objects for the same
	 * filters.
	 */
	public Set<String> getItemUserSessionIdsWithValidityGreaterThan(String itemId, String username, Date date);

	public List<GWItemUserSession> getItemUserSessionsWithValidityGreaterThan(String itemId, String username, Date date);

	public int getNumUserDisconnectedSessions(String username);

	/**
	 * Counts across the account, while getNumUserDisconnectedSessions counts for one user.
	 */
	public int getNumUsersDisconnectedInAccount(String accountId);

	/**
	 * Takes no purchaser account id, unlike updateItemProvisionUserDisconnectedInfo.
	 */
	public boolean updateItemProvisionDisconnectedInfoForAUser(String itemId, String username, Date disconnectedAt, Date disconnectedExpiresAt);

	public int getItemUserEntitlementsCountForUser(String username);

	public boolean deleteItemProvisionUserEntitlements(String itemId);

	/**
	 * The signature and its keyId are stored together for one provision.
	 */
	public boolean storeItemProvisionOrgEntitlementsSignature(GWItemProvision provision, String signature, String keyId);

	public GWItemOrgEntitlementSignature getItemOrgEntitlementsSignature(String itemId, String purchaserAccountId);

	public boolean deleteItemOrgEntitlementsSignature(String itemId, String purchaserAccountId);
	
	/**
	 * Identical to the next overload except that it takes a GWUser instead of a username.
	 */
	public List<String> getUserLicensedItemIds(GWUser user, GWListingLicenseByType licensingType, boolean includeInactive, List<String> types, String searchText, int start, int num);

	public List<String> getUserLicensedItemIds(String username, GWListingLicenseByType licensingType, boolean includeInactive, List<String> types, String searchText, int start, int num);

	/**
	 * Returns a Map from String to String; it takes no arguments.
	 */
	public Map<String, String> getUserLicTypIdNameMap();
	
	public Map<String, String> getAppBundleIdNameMap();
	
	/**
	 * The count for the GWUser form of getUserLicensedItemIds, with the same filters and no
	 * paging.
	 */
	public int getNumUserLicensedItemIds(GWUser user, GWListingLicenseByType licensingType, boolean includeInactive, List<String> types, String searchText);

	public boolean updateItemProvisionDisconnectedSettings(GWItemProvision provision);

	///////////////////////
	// Job Operations
	public boolean createJob(GWJob gwJob);

	public GWJob getJob(String itemId, String jobInfoId);

	/**
	 * Takes the new status as a String; the overload below takes the old and new status as
	 * GWJobStatus values.
	 */
	public boolean updateJobStatus(String itemId, String jobInfoId, String status);

	/**
	 * Takes the expected old status alongside the new one.
	 */
	public boolean updateJobStatus(String itemId, String jobInfoId, GWJobStatus oldStatus, GWJobStatus newStatus);

	/**
	 * The list of messages comes first here, before the key; the overload below puts the key first
	 * and adds an old status.
	 */
	public boolean updateJobMessages(List<String> newMessages, String itemId, String jobInfoId);

	public boolean updateJobMessages(String itemId, String jobInfoId, GWJobStatus oldStatus, List<String> newMessages);

	public boolean updateJobResult(String itemId, String jobInfoId, String result);
	
	/**
	 * Adds an expected old status to the three-argument updateJobResult.
	 */
	public boolean updateJobResult(String itemId, String jobInfoId, GWJobStatus oldStatus, String result);
	
	public boolean deleteJob(String itemId, String jobInfoId);

	/**
	 * The cutoff is a primitive long, while purgeOlderGWJobs below takes a Date.
	 */
	public void purgeJobs(long cutoff, String itemId);

	public void purgeOlderGWJobs(Date cutoff);

	///////////////////////
	// Task Operations
	public boolean createTask(GWTask task, String ownerId);

	public boolean editTask(String itemId, GWTask task, String ownerId);

	public GWTask getTask(String taskId, String itemId, String ownerId);

	/**
	 * sortOrder is a String here, not the boolean ascending used by most paged methods.
	 */
	public List<GWTask> getTasks(String itemId, String ownerId, int start, int num, List<String> types, String sortField, String sortOrder, String searchTerm, String status,
			boolean includeDeleted);

	/**
	 * Scoped by account and owner rather than by item and ownerId.
	 */
	public List<GWTask> getOrgTasks(String accountId, int start, int num, List<String> types, String sortField, String sortOrder, String searchTerm, String status, String owner,
			boolean includeDeleted);

	/**
	 * Returns an int, while getOrgTasksCount returns a long.
	 */
	public int getTasksCount(String itemId, String ownerId, List<String> types, String searchTerm, String status, String owner);

	public boolean deleteAllOrgTasks(String accountId);

	public boolean deleteAllItemTasks(String itemId);

	public boolean deleteTask(String taskId, String itemId, String ownerId);

	/**
	 * Also takes a taskId filter, which the paged getOrgTasks does not.
	 */
	public long getOrgTasksCount(String accountId, List<String> types, String searchTerm, String status, String owner, String taskId);

	public boolean createTaskRun(GWTaskRun taskRun);

	public boolean updateTaskRun(GWTaskRun taskRun);
	
	/**
	 * Writes only the modified time, and takes the run under the name changeRun.
	 */
	public boolean updateTaskRunModifiedTime(GWTaskRun changeRun);

	public boolean deleteTaskRun(String taskRunId, String taskId);

	/**
	 * Takes a List of types and returns tasks.
	 */
	public List<GWTask> getTasksToRun(List<String> types);

	/**
	 * Three forms write a task's last start: with a Date and a generation int, with a Date only,
	 * and without the generation in the name.
	 */
	public boolean updateTaskLastStartWithGeneration(GWTask task, Date compute, int next);

	public boolean updateTaskLastStartWithGeneration(GWTask task, Date compute);

	public boolean updateTaskLastStart(GWTask task, Date start);

	public List<GWTaskRun> getAllTaskRuns(String taskId);

	public GWTaskRun getTaskRun(String taskRunId, String taskId);

	/**
	 * The new state and who changed it are passed together with a GWTaskState and the task id.
	 */
	public boolean updateTaskActiveState(boolean newState, String changedBy, GWTaskState state, String taskId);

	public boolean reassignItemTasksOwner(String itemId, String writableOwner, String newValidOwner);

	public boolean reassignTasksOwner(String accountId, String currentOwner, String newOwner);

	/**
	 * Four String parameters in a row, so swapped arguments still compile.
	 */
	public boolean reassignTaskOwner(String taskId, String newTaskOwner, String accountId, String writableOwner);

	public boolean disableUserTasks(String username, String accountId);

	public List<GWTaskRun> getAllTaskRunsStatusFilter(String taskId, String filter);

	/**
	 * Takes the task and its account id.
	 */
	public boolean resetTaskGeneration(GWTask task, String accountId);

	/**
	 * maxRunningDuration is an int; the result is a Map from String to String.
	 */
	public Map<String, String> getOrphanedTaskRuns(int maxRunningDuration, List<String> types);

	/**
	 * Takes a List of account ids and returns a Map from String to String.
	 */
	public Map<String, String> getAllTaskRunsExecutingState(List<String> accountIds);

	///////////////////////
	// Collaboration service proxy
	
	public boolean updateCollaborationServiceProxyConfig(String accountId, String itemId, String serviceTypeTitle, String serviceTypeId, CollaborationServiceProxyConfiguration config);

	public CollaborationServiceProxyConfiguration getCollaborationServiceProxyConfig(String accountId, String itemId, String user, String itemType);

	///////////////////////
	// Enterprise User Linking
	public List<GWUser> getLinkedUsers(String linkId, int startIndex, int page, String sortField, boolean ascendingValue);

	/**
	 * getLinkedUsersNum and getNumOfUsersInALink both take one linkId and return an int.
	 */
	public int getLinkedUsersNum(String linkId);

	public String getUserLinkId(String username);

	public boolean updateUserLinkId(String linkId, String username);

	public String getLinkIdForIdpUser(String idpUsername, String provider, String accountId);

	public int getNumOfUsersInALink(String linkId);

	/**
	 * Sets one link id on many usernames in one call.
	 */
	public boolean updateUsersLinkIdInBatch(List<String> usernames, String linkId);
	
	///////////////////////
	// Category options
	
	public boolean updateActCategorySchemaStatuses(GWAccount account, int categories);

	/**
	 * Takes any Collection of categories.
	 */
	public boolean updateItemCategories(String itemId, Collection<String> allCategories);

    public boolean updateGrpHasCategorySchema(String groupId, boolean grpHasCatSchema);

    /**
     * The first parameter is named sharedKey.
     */
    public boolean updateGroupCategoriesForItem(String sharedKey, GWItem item);

	///////////////////////
	// Approved App options

	public boolean addApprovedApp(String accountId, String appId, JSONObject credentials, GWBool privApp);

	public boolean updateApprovedApp(String accountId, String appId, JSONObject credentials, GWBool privApp);

	public boolean deleteApprovedApp(String accountId, String appId);

	public List<GWAccountApprovedApp> getApprovedApps(String accountId);

	/**
	 * A yes or no check; getApprovedApps returns the full list.
	 */
	public boolean isAccountApprovedApp(String accountId, String appId);

	///////////////////////
	// Managed purchases options

	public Set<String> getUsersWithMPPurchaseTrialPrivs(String accountId);

	///////////////////////
	// Recycle bin operations
	public List<GWItem> getAllFailedDeletesInRecycleBinForDevops();


	///////////////////////
	// Revoked tokens
	public boolean isRevokedToken(String tokenId, String accountId, String username, long seenAt);

	/**
	 * validityPeriod is a primitive long; purgeInvalidRevokedTokens takes its cutoff as a Date.
	 */
	public boolean addRevokedToken(String tokenId, String accountId, String username, long validityPeriod);

	public void purgeInvalidRevokedTokens(Date cutoffTime);


	///////////////////////
	// Push Notifications
	public boolean addPushNotificationApp(GWPushNotificationApp app);

	public boolean updatePushNotificationApp(GWPushNotificationApp app);

	public boolean deletePushNotificationApp(GWPushNotificationApp app);

	public GWPushNotificationApp getPushNotificationApp(String appId);

	/**
	 * Keyed by app id and a PushNotificationAppPlatform value.
	 */
	public GWPushNotificationApp getPushNotificationByAppPlatform(String appId, PushNotificationAppPlatform platform);

	public List<GWPushNotificationApp> getPushNotificationApps(String accountId);

	public boolean registerUserDevice(GWUserDevice userDevice);

	public boolean unregisterUserDevice(GWUserDevice userDevice);

	public boolean updateUserDevice(GWUserDevice userDevice);

	/**
	 * Returns a List, so one user may have several devices per app.
	 */
	public List<GWUserDevice> getUserDevicesByApp(String appId, String username);

	public GWUserDevice getUserDevice(String userDeviceId);

	/**
	 * Four keys, ending with the device token.
	 */
	public GWUserDevice getUserDeviceByDeviceToken(String username, String appId, PushNotificationAppPlatform platform, String deviceToken);

	public List<GWUserDevice> getAllUserDevices(String accountId, int start, int num);

	public int getNumAllUserDevices(String accountId);

	///////////////////////
	// Webhooks
	public WebhookRegistry addWebhookRegistry(String accountId, String name, String url, String description, boolean enabled, WebhookConfig config, String createdBy, String createdByName, String type);

	/**
	 * Returns a WebhookEvent; addWebhookEvent below creates one from a uri.
	 */
	public WebhookEvent getWebhookEventByUri(String eventUri);

	public WebhookEvent addWebhookEvent(String uri);

	/**
	 * Returns nothing, and takes the registry, the event and the webhook together.
	 */
	public void addWebhook(WebhookRegistry registry, WebhookEvent ev, Webhook webhook);

	public Webhook getWebhook(String webhookId);

    public List<Webhook> getWebhooksForEvent(List<String> eventUris);

    /**
     * The account-scoped form of getWebhooksForEvent.
     */
    public List<Webhook> getWebhooksForEventForAccount(String accountId, List<String> eventUris);

	public int getNumWebhooksForAccount(String accountId, boolean includeSystem);

	/**
	 * The flag is spelled inlcudeSystem here and includeSystem in the count method above.
	 */
	public List<Webhook> getWebhooksForAccount(String accountId, boolean inlcudeSystem, int start, int num, String sortField, boolean ascending);

	public List<Webhook> getSystemWebhooksForAccount(String accountId, String type);

	public WebhookSettings getWebhookSettingsForAccount(String accountId);

	/**
	 * Returns the settings object, while updateWebhookSettings returns a boolean.
	 */
	public WebhookSettings addWebhookSettings(WebhookSettings settings);

	public boolean updateWebhookSettings(WebhookSettings settings);

	public List<Webhook> getAllWebhooksForAllEvents();

	public List<Webhook> getAllActiveWebhooksForAllEventsForAccount(String accountId);

	/**
	 * Returns nothing; success is a primitive boolean and the start time a Date.
	 */
	public void addWebhookStatus(String id, boolean success, Date startDate, String message, String username, String platformId);

	public WebhookStatus getWebhookStatus(String statusId);

	/**
	 * sortOrder is a String, and ascending is passed beside it as well.
	 */
	public List<WebhookStatus> getWebhookStatuses(String webhookId, int start, int num, String sortOrder, boolean ascending);

	public boolean updateWebhookRegistry(WebhookRegistry changedRegistry);

	public boolean deleteEventFromWebhook(WebhookRegistry registry, WebhookEvent eventToRemove);

	public boolean deleteWebhook(String webhookId, Webhook webhook);

	/**
	 * The full form behind the default two-argument overload near the end, which passes null for
	 * accountId.
	 */
	public boolean activateOrDeactivateWebhook(String webhookId, boolean enable, String accountId);

	/**
	 * days is an int beside the webhook id.
	 */
	public int getNumberOfWebhookNotificationFailures(String webhookId, int days);

	public int getNumWebhookStatuses(String webhookId);

	public List<String> getUniqueAccountIdsForAllWebhooks();

	public List<Webhook> getActiveWebhooksForAccount(String accountId);

	/**
	 * Takes a LocalDateTime rather than the Date used by the other purge methods, and a flag tied
	 * to status codes below 400.
	 */
	public boolean cleanupWebhookStatuses(LocalDateTime currentTimeDateTime, boolean deleteWithStatusCodesBelow400);

	public List<WebhookRegistry> getWebhookRegistryForEventForAccount(String accountId, List<String> events);

	/**
	 * Returns nothing; it takes only an account id.
	 */
	public void setOrDeleteWebhookCache(String accountId);

	/**
	 * Takes the same account and event arguments as getWebhookRegistryForEventForAccount,
	 * returning the same type.
	 */
	public List<WebhookRegistry> getWebhookRegistryFromCacheForEventsForAccount(String accountId, List<String> events);

	public boolean deleteWebhookStatus(String statusId);

	///////////////////////
	// Custom SSL Certificates

	public List<GWCustomSSLCertificate> getCustomSSLCertificates(String accountId);

	/**
	 * Certificates are keyed by fingerprint plus account id, as unRegisterCustomSSLCertificate
	 * also requires.
	 */
	public GWCustomSSLCertificate getCustomSSLCertificate(String fingerprint, String accountId);

	public boolean registerCustomSSLCertificate(GWCustomSSLCertificate cert);

	public boolean updateCustomSSLCertificate(GWCustomSSLCertificate cert);

	public boolean unRegisterCustomSSLCertificate(String fingerprint, String accountId);

	///////////////////////
	// SAML Federation

	public GWSAMLFederation getSAMLFederation(String federationId);

	/**
	 * The parameter is named cert here as well.
	 */
	public boolean registerSAMLFederation(GWSAMLFederation cert);

	public boolean updateSAMLFederation(GWSAMLFederation cert);

	/**
	 * Takes a fingerprint and an account id, while getSAMLFederation takes a federation id.
	 */
	public boolean unRegisterSAMLFederation(String fingerprint, String accountId);

	///////////////////////
	// Account service proxies and user jobs

	public List<GWAccountServiceProxy> getAccountServiceProxies(String accountId);

	public GWAccountServiceProxy getAccountServiceProxy(String proxyId, String accountId);

	/**
	 * The first parameter is named appId.
	 */
	public GWAccountServiceProxy getAccountServiceProxyByType(String appId, String accountId);

	public boolean updateAccountServiceProxy(GWAccountServiceProxy serviceProxy);

	public boolean createAccountServiceProxy(GWAccountServiceProxy serviceProxy);

	public boolean deleteAccountServiceProxy(GWAccountServiceProxy serviceProxy);

	/**
	 * User jobs are written through GWUserJob objects; getUserJobByItemId takes a username and an
	 * item id.
	 */
	public boolean scheduleUserJob(GWUserJob userJob);

	public GWUserJob getUserJob(String jobId);

	public GWUserJob getUserJobByItemId(String username, String itemId);

	public boolean updateUserJob(GWUserJob userJob);

	public List<GWUserJob> getUserJobs(String username);

	public boolean deleteUserJob(GWUserJob userJob);

	/**
	 * Takes no arguments and returns nothing.
	 */
	public void deleteExpiredMapAreaPackageJobs();

	///////////////////////
	// Bounced Email

	public GWBouncedEmail getBouncedEmail(String email);

    public boolean addBouncedEmail(String email);

	public boolean incrementBouncedEmailCount(String email);

	/**
	 * Records the time as a Date.
	 */
	public boolean updateLastEmailSentForBouncedEmail(String email, Date lastEmailSentAt);

	public boolean deleteBouncedEmail(String email);

	///////////////////////
	// User License Types

	public GWUserLicenseType getUserLicenseType(String userLicenseType);

	public boolean addUserLicenseType(GWUserLicenseType userLicenseType);

	public boolean updateUserLicenseType(GWUserLicenseType userLicenseType);

	public boolean deleteUserLicenseType(GWUserLicenseType userLicenseType);

	/**
	 * Paged with getNumAccountUserLicenseTypes as the count.
	 */
	public List<GWAccountUserLicenseType> getAccountUserLicenseTypes(String accountId, int start, int num);

	public int getNumAccountUserLicenseTypes(String accountId);

	/**
	 * The license type comes first, then the account id.
	 */
	public GWAccountUserLicenseType getAccountUserLicenseType(String licType, String accountId);

	/**
	 * Narrows the count to a List of usernames.
	 */
	public int getNumAccountUsersPerLicenseType(String accountId, String licType, List<String> usernames);

	/**
	 * Takes a List, so many entitlements are written in one call.
	 */
	public boolean updateAccountUserLicTypeEntitlements(List<GWAccountUserLicenseType> users);

	public boolean clearUserLicenseType(String username);

	public List<String> getAccountUserLicenseTypeAppLicenseStrings(String component, String accountId, String name);

	/**
	 * Returns a Map whose values are Sets, for many usernames in one call.
	 */
	public Map<String, Set<String>> batchGetUsersLicensedItemIds(String accountId, List<String> usernames);

	///////////////////////
	// App Bundles

	public GWAppBundle getAppBundle(String bundleId);

	/**
	 * Fetches several bundles from a List of ids in one call.
	 */
	public List<GWAppBundle> getAppBundles(List<String> bundleIds);

	public boolean addAppBundle(GWAppBundle appBundle);

	public boolean updateAppBundle(GWAppBundle appBundle);

	public boolean deleteAppBundle(GWAppBundle appBundle);

	/**
	 * Paged with getNumAccountAppBundles as the count.
	 */
	public List<GWAccountAppBundle> getAccountAppBundles(String accountId, int start, int num);

	public int getNumAccountAppBundles(String accountId);

	public boolean updateAccountAppBundleEntitlements(GWAccountAppBundle gwAppBundles);

	public GWAccountAppBundle getAccountAppBundle(String bundleId, String accountId);

	public int getNumAccountUsersPerAppBundle(String accountId, String bundleId, List<String> usernames);

	/**
	 * disconnectUsers is a boolean beside the bundle and the usernames.
	 */
	public boolean updateUserAppBundleEntitlements(GWAccountAppBundle gwAppBundles, List<String> usernames, boolean disconnectUsers);

	public List<GWAppBundle> getUserAppBundles(String username, int start, int num);

	public int getNumUserAppBundles(String username);

    public boolean deleteUserAppBundles(String username);

    /**
     * The batch form of deleteUserAppBundles.
     */
    public boolean deleteBatchUserAppBundles(List<String> usernames);

	public List<String> getAccountAppBundleAppLicenseStrings(String itemId, String accountId, String bundleId);

	/**
	 * capabilities is passed as one String.
	 */
	public boolean provisionOrgCapabilities(String accountId, String capabilities);

	public JSONObject getLicenseManager(String accountId);

	/**
	 * The parameter is named userId.
	 */
	public JSONObject getLicenseConfig(String userId);

	/**
	 * Returns nothing, and takes the entitlements as a String.
	 */
	public void updateLicenseConfig(String accountId, String entitlements);

	public GWAccountAppSettings getAccountAppSettings(String appId, String accountId);

	/**
	 * Settings are keyed by app id and account id, as getAccountAppSettings shows.
	 */
	public boolean addAccountAppSettings(GWAccountAppSettings appSettings);

	public boolean updateAccountAppDisconnectSettings(GWAccountAppSettings appSettings);

	public boolean updateAccountAppLicenseSettings(GWAccountAppSettings changedSettings);

	///////////////////////////////////
	// User App Resources

	public GWUserAppResource getUserAppResource(String username, String resourceId, String accountId);

	/**
	 * The second form drops resourceId.
	 */
	public GWUserAppResource getUserAppResource(String username, String accountId);

	/**
	 * The second parameter is named username2.
	 */
	public List<GWUserAppResource> getUserAppResources(String username, String username2, int start, int num);

	public int getNumUserAppResources(String username, String accountId);

	/**
	 * The int paging parameter is named i.
	 */
	public List<GWUserAppResource> getAllUserResources(String component, int i, int num);

    /**
     * The count for getAllUserResources.
     */
    public int getNumAllUserResources(String component);

	public boolean createUserAppResource(GWUserAppResource component);

	public boolean deleteUserAppResource(String username, String resourceId, String accountId);
	
	///////////////////////
	// Account Lock
	public boolean createAccountLock(GWAccountLock accountLock);

	/**
	 * Filters by account, user, lock type and a since Date.
	 */
	public List<String> getAccountLockIdsSince(String accountId, String username, String lockType, Date since);

	public boolean deleteAccountLock(String id);

	
	/////////////////////////////
	// OAuth2 RelayState Session
	public boolean createOAuth2RelayStateSession(GWOAuth2RelayStateSession session);
	
	public boolean deleteOAuth2RelayStateSession(String id);
	
	/**
	 * Two deletes share the same state and GWOAuth2Op parameters and differ only in name.
	 */
	public boolean deletetOAuth2RelayStateSessionByUsername(String state, GWOAuth2RelayStateSession.GWOAuth2Op type);

	public boolean deletetOAuth2RelayStateSessionByEmail(String state, GWOAuth2RelayStateSession.GWOAuth2Op type);
	
	public GWOAuth2RelayStateSession getOAuth2RelayStateSessionById(String state);

	/**
	 * Returns nothing; the cutoff is a Date.
	 */
	public void purgeInvalidOAuth2RelayStateSessions(Date accountLockCutoff);
	
	/**
	 * Same parameters as the ByUsername delete.
	 */
	public GWOAuth2RelayStateSession getOAuth2RelayStateSessionByUsername(String state, GWOAuth2RelayStateSession.GWOAuth2Op type);
	
	///////////////////////
	// Act user default settings
	public GWActUserDefaultSettings getActUserDefaultSettings(String accountId);

	/**
	 * Default settings are keyed by account id.
	 */
	public boolean createActUserDefaultSettings(GWActUserDefaultSettings actUserSettings);

	public boolean updateActUserDefaultSettings(GWActUserDefaultSettings actUserSettings);

	public boolean deleteActUserDefaultSettings(String accountId);

	////////////////////////////////
	// Scheduling

	public List<String> getUsersLoggedInAfter(Date date, int start, int num);

	public int getNumUsersLoggedInAfter(Date sub10Mins);

	/**
	 * Takes a List of usernames and returns a Map from String to Date.
	 */
	public Map<String, Date> getBatchUserLastLogins(List<String> batch);

	/**
	 * Returns nothing; it takes only the username.
	 */
	public void deleteUserCache(String username); 
	
	/**
	 * setForce is a boolean beside the account id.
	 */
	public void deleteActCache(String accountId, boolean setForce); 

	/**
	 * The full form behind the default one-type getCronJobsToRun near the end; limit caps the
	 * result.
	 */
	public List<CronJob> getCronJobsToRun(Collection<String> types, boolean includeDisabled, int limit);
			
	public CronJob getCronJobById(String jobId);
	
	/**
	 * Cron jobs have start-time writers with and without a generation, for both the last and the
	 * next start.
	 */
	public boolean updateCronJobLastStartWithGeneration(CronJob cronJob, Date cutOff, int generation);

	public boolean updateCronJobLastStartWithGeneration(CronJob cronJob, Date cutOff);

	public boolean updateCronJobLastStart(CronJob cronJob, Date date);
	
	public boolean updateCronJobNextStartWithGeneration(CronJob cronJob, Date date);
	
	public boolean updateCronJobNextStart(CronJob cronJob, Date date);

	/**
	 * Takes no arguments.
	 */
	public List<GWServer> getRootRegisteredServers();

	///////////////////////
	// Enriched Metadata
	public String addEnrichedItemInfo(String metadata, String itemId);

	public boolean addEnrichedItemInfo(String itemId, String accountId, String metadata, String info);

	/**
	 * Adds a GWEmbeddings value to the four-argument form.
	 */
	public boolean addEnrichedItemInfo(String itemId, String accountId, String metadata, String info, GWEmbeddings embeddings);

	/**
	 * itemId comes second here as well, after the enrichment String.
	 */
	public boolean updateEnrichedItemInfo(String enrichment, String itemId);

	public boolean updateEmbeddingInfo(String itemId, GWEmbeddings embeddings);

	public boolean updateSublayersInfo(String itemId, String sublayers);

	public boolean updateImageServiceInfo(String itemId, String image);

	public boolean doesEnrichedItemInfoExist(String itemId);

	/**
	 * includeDeleted is the only flag.
	 */
	public GWEnrichedItemInfo getEnrichedItemInfo(String itemId, boolean includeDeleted);

	public EnrichedItemMetadata getEnrichedMetadataItemInfo(String itemId);

	/**
	 * Returns an Iterator of Strings.
	 */
	public Iterator<String> getItemsWithAccountNameAsSource(String accountId);
		
	/**
	 * The update and add forms take the same three Strings, workflow first.
	 */
	public boolean updateSourceItemMetadataEnrichment(String workflow, String accountId, String itemId);

	public boolean addSourceItemMetadataEnrichment(String workflow, String accountId, String itemId);

	public boolean deleteEnrichedItemInfo(String itemId);

	/**
	 * The two sublayer lookups take the same paging arguments and return item ids.
	 */
	public List<String> getItemsWithSublayerEnrichment(int start, int num);

	public List<String> getItemsWihoutSublayerEnrichment(int start, int num);

	///////////////////////
	// Role Based Access
	public boolean createRole(GWCustomRole role);

	public List<GWCustomRole> getAccountRoles(String accountId, int start, int num);

	/**
	 * Paged like getAccountRoles, returning roles with their privileges.
	 */
	public List<GWCustomRoleWithPrivileges> getAccountRolesWithPrivileges(String accountId, int start, int num);

	public int getNumAccountRoles(String accountId);

	public GWCustomRole getRole(String roleId, String accountId);

	public boolean updateRole(GWCustomRole customRole, String accountId);

	public boolean deleteRole(String roleId, String accountId);

	public int getNumUsersInRole(String roleId, String accountId);

	public List<String> getUsersInRole(String roleId, String accountId);

	/**
	 * Paged by start and page, filtered by usernameFilter and roleIds.
	 */
	public List<GWUserCount> getAccountUserCount(String accountId, String usernameFilter, int start, int page, List<String> roleIds);

	public int getNumAccountUserCount(String accountId, String usernameFilter, List<String> roleIds);

	/**
	 * Privileges are keyed by roleId alone.
	 */
	public GWRolePrivileges getRolePrivileges(String roleId);

	public boolean createRolePrivileges(GWRolePrivileges gwRolePrivileges);

	public boolean updateRolePrivileges(GWRolePrivileges gwRolePrivileges);

	public boolean deleteRolePrivileges(String roleId);

	///////////////////////
	// Item File Resources

	public GWItemFileResource getItemFileResource(String itemId, String resourceId);
	
	/**
	 * Same key pair as getItemFileResource.
	 */
	public GWItemFileResource getSecuredItemFileResource(String itemId, String resourceId);

	/**
	 * isFolder filters the listing; getNumItemFileResources has forms with and without it.
	 */
	public List<GWItemFileResource> getItemFileResources(String itemId, int start, int num, String sortField, boolean ascending, boolean isFolder);

	public int getNumItemFileResources(String itemId, boolean isFolder);

	/**
	 * Counts without the isFolder filter.
	 */
	public int getNumItemFileResources(String itemId);
	
	public boolean updateItemFileResource(GWItemFileResource itemFileResource);

	public boolean createItemFileResource(GWItemFileResource itemFileResource);

	public boolean deleteItemFileResource(String id, String itemId);
	
	/**
	 * Removes every resource of the item.
	 */
	public boolean deleteAllItemFileResources(String itemId);

	public List<GWItemFileResource> getPrivateItemFileResources(String itemId);

	/**
	 * The four-argument form scopes by account and sharingKey rather than by item.
	 */
	public List<GWItemFileResource> getItemFileResources(String accountId, String sharingKey, int start, int num);

	public boolean updateItemFileResourceKey(GWItemFileResource fileResource, String key);

	/**
	 * Returns the size as a primitive long.
	 */
	public long getItemFileResourcesSize(String itemId);

	///////////////////////
	// Projects and keys
	public boolean createProject(GWProjectInfo projectInfo);
	
	public GWProjectInfo getProject(String category);

	public boolean deleteProject(String category);

	public boolean createKey(GWKeyInfo keyInfo);

	/**
	 * Writes the key count as a primitive int.
	 */
	public boolean updateProjectKeyCount(String category, int updatedKeyCount);

	/**
	 * requestedKeyCount is an int.
	 */
	public List<GWProjectInfo> getAvailableProjectInfos(int requestedKeyCount);

	/**
	 * Returns a String, while getKeyInfoForAccount returns the GWKeyInfo object.
	 */
	public String getApiKeyForAccount(String accountId);
	
	public GWKeyInfo getKeyInfoForAccount(String accountId);

	public boolean disableKeyForAccount(GWKeyInfo keyInfo);

	public boolean deleteKeyForAccount(GWKeyInfo keyInfo);

	/**
	 * Takes no arguments.
	 */
	public List<GWKeyInfo> getDisabledKeyInfos();
	
	/**
	 * The parameter is named kId.
	 */
	public String getAccountIdForApiKeyId(String kId);
	
	public List<String> getAllProjectIds();
	
	public int getNonEsriOwnedItemsCount();
	
	public int getAllUsersCount();

	///////////////////////
	// AI Services Auth Config
	public boolean addAIServicesAuthConfig(String component, AIServicesAuthConfiguration config);

    public boolean removeAIServicesAuthConfig(String serviceId);

	public AIServicesAuthConfiguration getAIServicesAuthConfig(String serviceId);

	///////////////////////
	// Account Default Signin Settings
	public GWAccountSigninSettings getAccountSigninSettings(String accountId);

	public boolean createAccountSigninSettings(GWAccountSigninSettings signinSettings);

	public boolean updateAccountSigninSettings(GWAccountSigninSettings changedSettings);

	public boolean deleteAccountSigninSettings(String accountId);

	/**
	 * Takes a List of item ids with sortField, isAdmin and asc.
	 */
	public List<GWItemGroup> getItemsGroupsIds(List<String> itemIds, String accountId, String sortField, boolean isAdmin, boolean asc); 
	
	public List<GWGroup> getGroupsByIds(List<String> groupIds); 

	/**
	 * Adds a List of group ids to getItemsGroupsIds.
	 */
	public List<GWItemGroup> getItemsGroups(List<String> itemIds, List<String> groupIds, String accountId, String sortField, boolean isAdmin, boolean asc); 
	
	///////////////////////
	// Disposable email addresses
	public Collection<String> getSpamDomains();

	public Collection<String> getSpamEmailDomains();

	public Collection<String> getSpamKeywords();

	///////////////////////
	// Enriched Source Metadata
	public EnrichedItemData getEnrichedItemData(String itemId);
	
	///////////////////////
	// Sublayer data
	public GWSubLayerData getSublayerItemInfo(String itemId);

	/**
	 * Takes a List of users plus their account and returns a Map of users keyed by String.
	 */
	public Map<String, GWUser> getUsersCreditsObject(List<GWUser> accountUsers, GWAccount account); 

	/**
	 * Takes a table name and two Lists, one of column names and one of values, and returns a
	 * primitive long.
	 */
	public long countRowsInDatabase(String tableName, List<String> whereColumnName, List<String> values);

	/**
	 * selectSome is a boolean beside the Set of ids and the List of order columns.
	 */
	public Set<String> queryDatabaseForRecords(String tableName, String joinColumnName, Set<String> ids, boolean selectSome, List<String> orderByColumnNames);

	/**
	 * A single order column here, where the method above takes a List.
	 */
	public Set<String> queryDatabase(String tableName, String whereColumnName, Set<String> values, boolean selectSome, String orderByColumnName);
	
	// Account email settings options
	public GWAccountEmailSettings getAccountEmailSettings(String accountId);
	
	public boolean createAccountEmailSettings(GWAccountEmailSettings emailSettings);
			
	public boolean updateAccountEmailSettings(GWAccountEmailSettings emailSettings);
	
	public boolean deleteAccountEmailSettings(String accountId);

	// pagination: get number of items
	public long getNumAllItems(String owner, String language, String itemType, GWBool isOrgItem);

	/**
	 * searchAllAccounts is a GWBool while amAdmin is a primitive boolean.
	 */
	public GWItem getItemIdOfTopNthRecord(String owner, int nthRecord, boolean amAdmin, String sortField, GWBool searchAllAccounts);

	/**
	 * Two GWBool flags sit around numItems; an overload further down adds ItemEnrichFields.
	 */
	public List<GWIndexItemInfo> getItemsWithExclusiveStartKey(String owner, String language, String itemType, GWBool isOrgItem, int numItems, GWBool isDeletedItems);

	/**
	 * Takes a List of account ids and returns a Map keyed by String.
	 */
	public Map<String, GWAccount> getAccounts(List<String> accountIds);

	/**
	 * A one-argument getItemsGroups returning a Map of Lists, next to the six-argument List form
	 * above.
	 */
	public Map<String, List<GWItemGroup>> getItemsGroups(List<String> itemIds);

	// pagination: get number of hosted service items
	public List<GWItem> getHostedServiceItemsWithExclusiveStartKey(String owner, String itemType, int numItems, String status, ReIndexConfig config);
	/**
	 * Returns an int, while getNumAllItems returns a long.
	 */
	public int getNumAllHostedServiceItems(String owner, String itemType, String status, ReIndexConfig config);
	/**
	 * Takes a status String and the ReIndexConfig.
	 */
	public GWItem getHostedServiceItemIdOfTopNthRecord(String owner, int nthRecord, boolean amAdmin, String status, ReIndexConfig config);

	// pagination: get number of service items
	public List<GWItem> getServiceItemsWithExclusiveStartKey(String owner, String itemType, int numItems, String externalService, ReIndexConfig config);
	public int getNumAllServiceItems(String owner, String itemType, String externalService, ReIndexConfig config);
	public GWItem getServiceItemIdOfTopNthRecord(String owner, int nthRecord, boolean amAdmin, String externalService, ReIndexConfig config);

	// pagination: get number of groups
	public long getNumAllGroups(String itemType, String category, String sortField);
	public String getGroupIdOfTopNthRecord(String owner, int nthRecord, boolean amAdmin, String sortField);
	/**
	 * reIndexTasks is a GWBool.
	 */
	public List<GWGroup> getGroupsWithExclusiveStartKey(String owner, String itemType, String category, int numItems, GWBool reIndexTasks);

	/**
	 * Adds ItemEnrichFields to the four-argument getNumAllItems.
	 */
	public long getNumAllItems(String owner, String language, String itemType, GWBool isOrgItem, ItemEnrichFields enrichFields);

	public GWItem getItemIdOfTopNthRecord(String owner, int nthRecord, boolean amAdmin, String sortField, GWBool searchAllAccounts, ItemEnrichFields enrichFields);

	public List<GWIndexItemInfo> getItemsWithExclusiveStartKey(String owner, String language, String itemType, GWBool isOrgItem, int numItems, GWBool isDeletedItems, ItemEnrichFields enrichFields);

	/**
	 * Takes a List of item ids; two overloads below take paging arguments or a filter Map instead.
	 */
	public List<RebuildRelationshipItemInfo> getRebuildRelationshipItemInfo(List<String> itemIds);

	/**
	 * exclusiveStartKey is passed as a String.
	 */
	public List<RebuildRelationshipItemInfo> getRebuildRelationshipItemInfo(String owner, String itemType, String exclusiveStartKey, int numItems);

	/**
	 * @param filters - Query parameters as a map 
	 */
	public List<RebuildRelationshipItemInfo> getRebuildRelationshipItemInfo(Map<String, Object> filters);

	/**
	 * Takes both a GWAccount and a separate accountId String.
	 */
	public List<GWItemStatus> getAccountItemsStatus(GWAccount account, int start, int num, String sortField, boolean includeDeleted, String accountId, GWItemStatusType itemStatusType, String statusValue);

	public int getNumAccountItemsStatus(GWAccount account, String accountId, GWItemStatusType itemStatusType, String statusValue);

	/**
	 * Returns a Map of items keyed by String.
	 */
	public Map<String, GWItem> getItemsStats(List<String> itemIds, boolean includeDeleted);

	/////////////////////////////////////////////////GWLimits Starts/////////////////////////////////////////////////
	public Map<String,GWLimit> getGWLimitsForSystem(String accountRole);
	public List<GWLimit> getGWLimitsForAllSubscriptionType(String subscriptionType);
	public Map<String,GWLimit> getGWLimitsForSubscriptionTypeByType(String subscriptionType, String limitType);
	public Map<String,GWLimit> getGWLimitsForAccountById(String accountId, String actUserLimitType);
	/**
	 * Limit writes take the whole GWLimit.
	 */
	public boolean createGWLimits(GWLimit gwLimit);
	public boolean updateGWLimits(GWLimit gwLimit);
	public boolean clearGWLimitsForSystemCache(String accountRole);
	public boolean clearGWLimitsForAllSubscriptionType(String subscriptionType);
	public boolean clearGWLimitsForSubscriptionTypeByType(String subscriptionType, String limitType);
	public boolean clearGWLimitsForAccountById(String accountId);
	public boolean deleteLimit(GWLimit limit);
	/////////////////////////////////////////////////GWLimits Ends/////////////////////////////////////////////////
	
	/////////////////////////////////////////////////GWEmailSendStatus Starts/////////////////////////////////////////////////
	public GWAccountEmailSendStatus getAccountEmailSendStatus(String accountId, String emailId);
	public boolean createAccountEmailSendStatus(GWAccountEmailSendStatus sendStatus);
	public boolean updateAccountEmailSendStatus(GWAccountEmailSendStatus sendStatus);
	public boolean deleteAccountEmailSendStatus(String accountId);
	/////////////////////////////////////////////////GWEmailSendStatus Ends/////////////////////////////////////////////////

	///////////////////////
	// Exported Packages
	public void addExportPackageInfo(GWExportPackageInfo packageInfo);
	/**
	 * Paged by start and num with sortField and ascendingValue; it takes no account id.
	 */
	public List<GWExportPackageInfo> getExportPackageInfos(int start, int num, String sortField, boolean ascendingValue);
	public GWExportPackageInfo getExportPackageInfoById(String packageId);
	public boolean deleteExportPackageInfo(String packageId);
	
	// Imported packages
	public void addImportedPackageInfo(GWImportedPackageInfo packageInfo);
	public List<GWImportedPackageInfo> getImportedPackageInfos(String accountId, int startIndex, int page, String sortField, boolean ascendingValue);
	public List<GWImportedPackageInfo> getImportedPackageInfosByStatus(String accountId, String status);
	public GWImportedPackageInfo getImportedPackageInfoById(String packageId, String accountId);
	/**
	 * importedDate is a primitive long rather than a Date.
	 */
	public boolean updateImportedPackageImportDate(String packageId, String accountId, long importedDate);
	/**
	 * The status comes first, before the package and account ids, and all three are Strings.
	 */
	public boolean updateImportedPackageStatus(String status, String packageId, String accountId);
	/**
	 * Account id first, then the item id, then the status.
	 */
	public boolean updateImportedPackageStatusForAcctJobId(String accountId, String ItemId, String status);
	public boolean updateImportedPackageScheduleId(String scheduleId, String packageId, String accountId);
	public boolean updateImportedPackageJobId(String jobId, String packageId, String accountId);
	public boolean updateImportedPackageItemId(String itemId, String packageId, String accountId);
	public boolean deleteImportedPackageInfo(String packageId, String accountId);
	/**
	 * Takes a target status, a List of statuses to match and the current account.
	 */
	public boolean updateStatusOfStalledImports(String statusToBeMarked, List<String> statusesToBeMarkedFor, String currentAcc);

	/**
	 * getCountLongLivedTokens takes the same two arguments.
	 */
	public List<GWLongLivedToken> getLongLivedTokens(String username, GWLongLivedTokenSearchParams gwLongLivedTokenSearchParams);

    /**
     * Declared without the public modifier, yet public like every interface member; the same holds
     * for the keypair methods below.
     */
    boolean storeKeypairAndCertificate(GWKeypairAndCertificate gwKeypairAndCertificate);

	boolean deleteKeypairAndCertificate(String username, String keyId);

	GWKeypairAndCertificate getKeypairAndCertificate(String username, String keyId);

	List<GWKeypairAndCertificate> getKeypairAndCertificates(String username);

	/**
	 * Takes two Dates, notValidAfter and expiringBefore.
	 */
	List<GWKeypairAndCertificate> getKeypairAndCertificatesExpiringBetween(Date notValidAfter, Date expiringBefore);

	/**
	 * The status is the nested GWKeypairAndCertificate.Status enum.
	 */
	boolean updateKeypairAndCertificateStatus(String keyId, String username, GWKeypairAndCertificate.Status status);

	int getCountLongLivedTokens(String username, GWLongLivedTokenSearchParams gwLongLivedTokenSearchParams);

	///////////////////////
	// Item Package Import Latest Version
	public void addItemPackageInfo(GWItemPackageImport packageInfo);
	public void updateItemPackageImportStatus(String id, String status, String accId);
	public void updateItemPackageImportJobId(String jobId, String id, String accId);
	/**
	 * packageSize is a boxed Long, so null can be passed.
	 */
	public void updateItemPackageInfo(String versionId, String accId, String id, Date lastImportDate, Date packageVersion, Long packageSize);
	public List<GWItemPackageImport> getItemPackageInfos(String accId);
	public List<GWItemPackageImport> getItemPackageInfosByStatusAcct(String status, String accId);
	/**
	 * Takes a List of statuses to leave out.
	 */
	public List<GWItemPackageImport> getItemPackageInfosExcludingStatusAcct(String accId, List<String> statuses);
	public GWItemPackageImport getItemPackageInfoById(String id, String accId);
	public boolean deleteItemPackageInfoByIdAcct(String id, String accId);
	/**
	 * Takes the same three arguments as updateStatusOfStalledImports.
	 */
	public boolean resetItemPackageImportStatus(String statusToBeMarked, List<String> statusesToBeMarkedFor, String currentAcc);
	

  List<String> getGroupOrganizations(String v0);

	/** The items of one group, unpaged. */
	default List<GWItem> getGroupItems(String groupId) {
		// The seven-argument overload receives an immutable one-element list holding groupId, -1
		// for start and num, null for sortField, types and searchText, and false for ascending.
		// Adding to or removing from that list throws UnsupportedOperationException.
		return getGroupItems(java.util.Collections.singletonList(groupId), -1, -1, null, false, null, null);
	}

	/** The items of one group, paged and sorted, of the given types. */
	default List<GWItem> getGroupItems(String groupId, int start, int num, String sortField, boolean ascending, List<String> types) {
		// Forwards the caller's paging, sort and types unchanged, wraps groupId in an immutable
		// one-element list, and passes null for searchText.
		return getGroupItems(java.util.Collections.singletonList(groupId), start, num, sortField, ascending, types, null);
	}

	/** The invitations of a target, of any invitation type. */
	default List<GWInvitation> getInvitationsForTarget(String targetId, GWInvitation.GWInvitationTargetType targetType, int start, int num, String sortField, boolean ascending) {
		// Inserts null as the invitation type between targetType and start; the other arguments
		// keep their order.
		return getInvitationsForTarget(targetId, targetType, null, start, num, sortField, ascending);
	}

	/** The number of invitations of a target, of any invitation type. */
	default int getNumInvitationsForTarget(String targetId, GWInvitation.GWInvitationTargetType targetType) {
		// Passes null as the invitation type to the three-argument count.
		return getNumInvitationsForTarget(targetId, targetType, null);
	}

	/** Activates or deactivates a webhook whatever its account. */
	default boolean activateOrDeactivateWebhook(String webhookId, boolean enable) {
		// Passes null as the accountId to the three-argument overload.
		return activateOrDeactivateWebhook(webhookId, enable, null);
	}

	/** A page of an account's users, of every role. */
	default List<GWUser> getAccountUsers(String accountId, int start, int num, String sortField, boolean ascending) {
		// Passes null for onlyNAdminRoles; the cast makes clear which parameter the null goes to.
		return getAccountUsers(accountId, start, num, sortField, ascending, (List<String>) null);
	}

	/** The number of an account's users, of every role. */
	default int getNumAccountUsers(String accountId) {
		// Passes null for onlyNAdminRoles to the two-argument count, with the same cast as the
		// list form.
		return getNumAccountUsers(accountId, (List<String>) null);
	}

	/** The hosted service items of an account, of every service type. */
	default List<GWItem> getHostedServiceItemsForAccount(String accountId) {
		// Passes null for both maxServiceType and ogcServiceCategory.
		return getHostedServiceItemsForAccount(accountId, null, null);
	}

	/** Whether one of the user's groups that the item is shared with has the capability. */
	public boolean hasGroupCapability(String username, String itemId, GWGroupCapability capability);

	/** The enabled cron jobs of one type that are due. */
	default List<CronJob> getCronJobsToRun(String type) {
		// For a type value t, calls getCronJobsToRun with an immutable list holding t,
		// includeDisabled false, and a limit of Integer.MAX_VALUE (2147483647). A null type still
		// makes a one-element list, since singletonList accepts null.
		return getCronJobsToRun(java.util.Collections.singletonList(type), false, Integer.MAX_VALUE);
	}

	/** Records a user's disconnected session on the item provision. */
	default boolean updateItemProvisionUserDisconnectedInfo(GWItemProvision provision, String username, String sessionId, Date disconnectedAt, Date disconnectedExpiresAt) {
		// Reads getItemId and getPurchaserAccountId from the provision and forwards the other four
		// arguments as given. A null provision throws NullPointerException before any storage
		// call.
		return updateItemProvisionUserDisconnectedInfo(provision.getItemId(), provision.getPurchaserAccountId(), username, sessionId, disconnectedAt, disconnectedExpiresAt);
	}
}
