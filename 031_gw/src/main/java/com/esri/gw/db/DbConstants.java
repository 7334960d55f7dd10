/*
 * Holds the SQL text used for database work, as public static final strings with JDBC ?
 * placeholders. The statements cover users and their storage usage, items, groups and memberships,
 * folders, notifications, invitations, comments, ratings, relationships, accounts and quotas,
 * servers, identity providers, registered apps, devices, listings, tenant hives and item
 * provisions. Each ? is a positional parameter, bound from 1 in the order it appears in the text.
 * Where a column is filled by now() it takes no parameter, so later parameters move up by one. Two
 * notification statements are not literals: the static initializer builds them at class load by
 * joining strings from two private char-flipping helpers with GWNotificationTargetType.user.
 */
package com.esri.gw.db;

import com.esri.gw.data.GWNotificationTargetType;

/**
 * Constant values for db operations
 */
public class DbConstants {

    /**
     * Lists 15 columns but has 14 placeholders, because modified is filled by now(). Binding order
     * is therefore username 1, email 2, sha_password 3, fullname 4, quota 5, role 6, account_id 7,
     * access 8, provider 9, disabled 10, security_question_idx 11, security_answer 12,
     * idp_user_name 13, pwd_salt 14.
     */
    public final static String CREATE_USER_STM = "INSERT INTO gw_users (username, email, sha_password, fullname, quota, modified, role, account_id, " +
            "access, provider, disabled, security_question_idx, security_answer,idp_user_name, pwd_salt)" +
            " values(?,?,?,?,?, now(),?,?,?,?,?,?,?,?,?)";

    /**
     * Creates the usage row with only the username; other columns take their table defaults. Both
     * storage updates below and the joins in GET_USER_STORAGE_USE_AND_QUOTA_STM and
     * GET_GW_USER_WITH_STORAGE_STM need this row. Without it the UPDATE matches nothing, and the
     * inner joins drop the user from their results.
     */
    public final static String INSERT_USER_USAGE_STM = "INSERT INTO gw_users_usage (username) values(?)";

    /**
     * Nine columns and eight placeholders, since modified is now(); account_id is therefore the
     * 8th parameter, right after item_size.
     */
    public final static String CREATE_ITEM_STM = "INSERT INTO gw_items (id, item, item_type, owner, owner_folder, access, item_size, " +
            "modified, account_id) values (?,?,?,?,?,?,?,now(),?)";

    /**
     * Parameter 1 is the size to add and parameter 2 the username; every call also counts exactly
     * one more item. Example: storage_use 100 with ? = 40 becomes 140, and num_of_items 3 becomes
     * 4.
     */
    public final static String UPDATE_USER_ITEM_USAGE_STM = "UPDATE gw_users_usage " +
            "SET storage_use = storage_use + ?, num_of_items = num_of_items + 1 WHERE username = ?";

    /**
     * Returns no row when the user has no gw_users_usage row, not a zero.
     */
    public final static String GET_USER_STORAGE_USE_STM = "SELECT storage_use FROM gw_users_usage WHERE username = ?";

    /**
     * Implicit inner join on username, so a user needs rows in both tables to get a result; quota
     * comes from gw_users and storage_use from gw_users_usage.
     */
    public final static String GET_USER_STORAGE_USE_AND_QUOTA_STM = "SELECT storage_use, quota FROM gw_users_usage b, gw_users a " +
            "WHERE a.username = b.username AND a.username = ?";

    /**
     * Reads 13 columns; unlike GET_ITEM_GWIMPL_STM it leaves out num_views and account_id, so a
     * reader written for one column list cannot read the other.
     */
    public final static String GET_ITEM_STM = "SELECT id, item, item_type, owner, owner_folder, access," +
            "created, item_size, num_comments, num_ratings, avg_rating, modified, sub_types FROM gw_items WHERE id = ?";

    /**
     * Removes only the gw_items row; group links, status, proxy and usage rows keyed by the item
     * are left to their own statements.
     */
    public final static String DELETE_ITEM_STM = "DELETE FROM gw_items WHERE id = ?";
    /**
     * A single JDBC ? binds one value, so as written the IN list holds one id; matching several
     * ids needs the placeholder list widened before the statement is prepared.
     */
    public final static String DELETE_ITEMS_STM = "DELETE FROM gw_items WHERE id in (?)";

    /**
     * Reverses UPDATE_USER_ITEM_USAGE_STM with greatest(0, ...) so neither counter can go below
     * zero. Example: storage_use 30 with ? = 50 becomes 0 instead of -20, and num_of_items 0 stays
     * 0.
     */
    public final static String UPDATE_USER_ITEM_USAGE_DELETE_STM = "UPDATE gw_users_usage SET storage_use = greatest(0,storage_use - ?), " +
            "num_of_items = greatest(0,num_of_items - 1) WHERE username = ?";

    /**
     * Only username is table-qualified; the other columns resolve because each name exists in just
     * one of the two tables, and a same-named column added to the other table would make the query
     * ambiguous. session_generation is the last column, the one
     * UPDATE_GW_USER_INCREMENT_SESSION_GEN_STM raises.
     */
    public final static String GET_GW_USER_WITH_STORAGE_STM = "SELECT a.username, email, organization, fullname, access, created," +
            "preferred_view, client_apps, default_group_id, description, thumbnail, tags, " +
    		"storage_use, quota, modified, account_id, role, provider, disabled, security_question_idx, culture, region, idp_user_name, session_generation " +
            "FROM gw_users a, gw_users_usage b WHERE a.username = b.username AND a.username = ?";
    
    /**
     * Lowercases only the stored name, so the bound value must already be lowercase. Example:
     * stored "Alice" becomes "alice"; binding "alice" matches, binding "Alice" does not.
     */
    public final static String GET_GW_USER_WITH_STORAGE_STM_CASE_INSENSITIVE = "SELECT a.username, email, organization, fullname, access, created," +
            "preferred_view, client_apps, default_group_id, description, thumbnail, tags, " +
            "storage_use, quota, modified, account_id, role, provider, disabled, security_question_idx, culture, region, idp_user_name, session_generation " +
            "FROM gw_users a, gw_users_usage b WHERE a.username = b.username AND LOWER(a.username) = ?";

    /**
     * Can return several rows, one per user sharing the email, since nothing here limits the match
     * to one.
     */
    public final static String GET_USERNAMES_EMAIL_STM = "SELECT username FROM gw_users WHERE email = ?";

    /**
     * Compares the bound value to the stored sha_password by plain equality, so the caller must
     * bind a value produced exactly as the stored one was; GET_GW_USER_PWD_SALT_STM reads the salt
     * kept with the user.
     */
    public final static String VALIDATE_GW_USER_STM = "SELECT username FROM gw_users WHERE username = ? AND sha_password = ? ";

    /**
     * Also plain equality on the stored security_answer; a row comes back only when both username
     * and answer match.
     */
    public final static String VALIDATE_GW_USER_SEC_ANSWER_STM = "SELECT username FROM gw_users WHERE username = ? AND security_answer = ? ";

    public final static String VALIDATE_GW_USER_SEC_QST_STM = "SELECT username " +
            "FROM gw_users WHERE username = ? AND security_answer = ? ";

    /**
 * Check username exist
 */
    public final static String GW_USER_EXISTENCE_CHECK_STM = "SELECT count(*) FROM gw_users WHERE username = ?";

    /**
 * Check if email already there
 */
    public final static String EMAIL_EXISTENCE_CHECK_STM = "SELECT count(*) FROM gw_users WHERE email = ?";

    /**
     * Reads the salt saved by CREATE_USER_STM (parameter 14) or changed by
     * UPDATE_GW_USER_PWD_SALT_STM.
     */
    public final static String GET_GW_USER_PWD_SALT_STM = "SELECT pwd_salt from gw_users where username = ?";

    /**
     * Binding order is email, sha_password, organization, fullname, then username as parameter 5.
     */
    public final static String UPDATE_GW_USER_STM = "UPDATE gw_users SET email = ?, sha_password = ?, organization = ?, fullname = ? " +
            "WHERE username = ?";

    /**
     * This and each single-column user update down to UPDATE_GW_USER_SEC_A_STM bind the new value
     * first and the username second, changing every row with that username.
     */
    public final static String UPDATE_GW_USER_EMAIL_STM = "UPDATE gw_users SET email = ? WHERE username = ?";

    /**
     * Replaces only the hash; pwd_salt is changed separately by UPDATE_GW_USER_PWD_SALT_STM, so a
     * caller that changes both runs both statements.
     */
    public final static String UPDATE_GW_USER_SHAPASSW_STM = "UPDATE gw_users SET sha_password = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_PWD_SALT_STM = "UPDATE gw_users SET pwd_salt = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_ORGANIZATION_STM = "UPDATE gw_users SET organization = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_FULLNAME_STM = "UPDATE gw_users SET fullname = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_ACCESS_STM = "UPDATE gw_users SET access = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_PFRD_VIEW_STM = "UPDATE gw_users SET preferred_view = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_CLNT_APPS_STM = "UPDATE gw_users SET client_apps = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_DEF_GRP_ID_STM = "UPDATE gw_users SET default_group_id = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_DESC_STM = "UPDATE gw_users SET description = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_THUMB_STM = "UPDATE gw_users SET thumbnail = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_TAGS_STM = "UPDATE gw_users SET tags = ? WHERE username = ?";
    
    public final static String UPDATE_GW_USER_CULTURE_STM = "UPDATE gw_users SET culture = ? WHERE username = ?";
    
    public final static String UPDATE_GW_USER_REGION_STM = "UPDATE gw_users SET region = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_QUOTA_STM = "UPDATE gw_users SET quota = ? WHERE username = ?";

    /**
     * Takes modified from the parameter rather than now(), so the caller decides the timestamp.
     */
    public final static String UPDATE_GW_USER_MODIFIED_STM = "UPDATE gw_users SET modified = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_ACT_STM = "UPDATE gw_users SET account_id = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_ROLE_STM = "UPDATE gw_users SET role = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_PROVIDER_STM = "UPDATE gw_users SET provider = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_DISABLED_STM = "UPDATE gw_users SET disabled = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_SEC_Q_STM = "UPDATE gw_users SET security_question_idx = ? WHERE username = ?";

    public final static String UPDATE_GW_USER_SEC_A_STM = "UPDATE gw_users SET security_answer = ? WHERE username = ?";

    /**
     * Needs only the username; the database adds one to the stored value, e.g. 3 becomes 4, with
     * no read by the caller first.
     */
    public final static String UPDATE_GW_USER_INCREMENT_SESSION_GEN_STM = "UPDATE gw_users SET session_generation = session_generation + 1 WHERE username = ?";

    /**
     * Touches only gw_users; the usage row, memberships, folders and other rows keyed by username
     * are not deleted by this statement.
     */
    public final static String DELETE_USER_STM = "DELETE FROM gw_users WHERE username = ?";

    /**
     * Lists 17 columns with 16 placeholders because modified is now(). After featured_items_id
     * (parameter 12), account_id is 13, sort_field 14, sort_order 15 and is_view_only 16.
     */
    public final static String CREATE_GROUP_STM = "INSERT INTO gw_groups (id, title, owner, description, snippet, tags, " +
            "phone, thumbnail, access, is_organization, is_invitationonly, " +
            "featured_items_id, modified, account_id, sort_field, sort_order, is_view_only) " +
            "values (?,?,?,?,?,?,?,?,?,?,?,?,now(),?,?,?,?)";

    /**
     * One row per membership; is_admin marks whether that member administers the group.
     */
    public final static String ADD_GROUP_USERS_STM = "INSERT INTO gw_groups_users (group_id, username, is_admin)" +
            " values (?,?,?)";

    /**
     * Returns, from the bound names, only those that already have an organization set.
     */
    public final static String GET_ORG_USERS_STM = "SELECT username FROM gw_users" +
            " WHERE organization is not null AND username IN (?)";

    /**
     * Sets the organization, parameter 1, for the names in parameter 2; the single ? in the IN
     * list binds one value.
     */
    public final static String UPD_ORG_USERS_STM = "UPDATE gw_users SET organization = ?" +
            " WHERE username IN (?)";

    /**
     * Needs both the group id and the username, so it removes one membership and leaves the user's
     * other groups alone.
     */
    public final static String REMOVE_GROUP_USERS_STM = "DELETE FROM gw_groups_users" +
            " WHERE group_id = ? AND username = ?";

    /**
     * Clears organization for the listed names; like the other IN (?) statements it binds one
     * value per placeholder.
     */
    public final static String RESET_ORG_USERS_STM = "UPDATE gw_users SET organization = null WHERE username IN (?)";

    /**
     * Links a whole organization to a group; GET_GROUP_ITEMS_STM and CHECK_ITEM_ACCESS_STM read
     * these links.
     */
    public final static String ADD_GROUP_ORGS_STM = "INSERT INTO gw_groups_organizations (group_id, organization)" +
            " values (?,?)";

    /**
     * Removes the link for one group and one organization only.
     */
    public final static String REMOVE_GROUP_ORGS_STM = "DELETE FROM gw_groups_organizations" +
            " WHERE group_id = ? AND organization = ?";

    /**
     * Reads 18 columns, including created, which no statement here writes, so it keeps the table
     * default.
     */
    public final static String GET_GROUP_STM = "SELECT id, title, owner, description, snippet, tags, " +
            "phone, thumbnail, access, is_organization, is_invitationonly, " +
            "created, featured_items_id, modified, account_id, sort_field, sort_order, is_view_only FROM gw_groups WHERE id = ?";

    /**
     * Returns only group ids, for callers that do not need the group rows.
     */
    public final static String GET_USER_GROUP_IDS_STM = "SELECT group_id FROM gw_groups_users" +
            " WHERE username = ?";

    /**
     * Joins through the membership table, so it returns groups the user belongs to; a group the
     * user owns without a membership row is not included.
     */
    public final static String GET_USER_GROUPS_STM = "SELECT g.id, g.title, g.owner, g.description, g.snippet, g.tags, g.phone," +
            " g.thumbnail, g.access, g.is_organization, g.created, g.is_invitationonly," +
            " g.featured_items_id, g.modified, g.account_id, g.sort_field, g.sort_order, g.is_view_only" +
            " FROM gw_groups_users gu, gw_groups g" +
            " WHERE gu.username = ? AND gu.group_id = g.id";

    /**
     * Selects by owner alone, with the same 18-column list as GET_USER_GROUPS_STM.
     */
    public final static String GET_USER_OWNED_GROUPS_STM = "SELECT g.id, g.title, g.owner, g.description, g.snippet, g.tags, g.phone," +
            " g.thumbnail, g.access, g.is_organization, g.created, g.is_invitationonly," +
            " g.featured_items_id, g.modified, g.account_id, g.sort_field, g.sort_order, g.is_view_only" +
            " FROM gw_groups g WHERE owner = ?";

    /**
     * count(1) always yields one row, 0 when the user owns no group.
     */
    public final static String GET_NUM_USR_OWNED_GROUPS_STM = "SELECT count(1)" +
            " FROM gw_groups g WHERE owner = ?";

    /**
     * Compares the title exactly, unlike the item-name checks further down that compare with
     * lower().
     */
    public final static String CHECK_USER_GROUP_TITLE_EXISTENCE_STM = "SELECT count(*)" +
            " FROM gw_groups WHERE owner = ? AND title = ?";

    /**
     * Returns every member of the group with its admin flag.
     */
    public final static String GET_GROUP_USERS_STM = "SELECT username, is_admin FROM gw_groups_users" +
            " WHERE group_id = ?";

    /**
     * Returns the organizations linked to the group through gw_groups_organizations.
     */
    public final static String GET_GROUP_ORGS_STM = "SELECT organization FROM gw_groups_organizations" +
            " WHERE group_id = ?";

    /**
     * No row means the user is not a member; a row with is_admin tells admin from ordinary member.
     */
    public final static String GET_GR_MEMBER_TYPE_STM = "SELECT is_admin FROM gw_groups_users" +
            " WHERE group_id = ? AND username = ?";

    /**
     * Always one row: 0 when the group id is absent.
     */
    public final static String CHECK_GROUP_EXISTENCE_STM = "SELECT count(*)" +
            " FROM gw_groups WHERE id = ?";

    public final static String UPD_GROUP_STM = "UPDATE gw_groups SET " +
            "title = ?, owner = ?, description = ?, snippet = ?, tags = ?, " +
            "phone = ?, image_url = ?,  = ?, is_organization = ?, featured_items_id = ? " +
            "WHERE id = ?";

    /**
     * This and each single-column group update down to UPD_GROUP_VWONLY_STM bind the new value
     * first and the group id second.
     */
    public final static String UPD_GROUP_TITLE_STM = "UPDATE gw_groups SET title = ? WHERE id = ?";

    public final static String UPD_GROUP_OWNER_STM = "UPDATE gw_groups SET owner = ? WHERE id = ?";

    public final static String UPD_GROUP_DESCRIPTION_STM = "UPDATE gw_groups SET description = ? WHERE id = ?";

    public final static String UPD_GROUP_SNIPPET_STM = "UPDATE gw_groups SET snippet = ? WHERE id = ?";

    public final static String UPD_GROUP_TAGS_STM = "UPDATE gw_groups SET tags = ? WHERE id = ?";

    public final static String UPD_GROUP_PHONE_STM = "UPDATE gw_groups SET phone = ? WHERE id = ?";

    public final static String UPD_GROUP_THUMBNAIL_STM = "UPDATE gw_groups SET thumbnail = ? WHERE id = ?";

    public final static String UPD_GROUP_ACCESS_STM = "UPDATE gw_groups SET access = ? WHERE id = ?";

    public final static String UPD_GROUP_ISINVITATIONONLY_STM = "UPDATE gw_groups SET is_invitationonly = ? WHERE id = ?";

    public final static String UPD_GROUP_ISORGANIZATION_STM = "UPDATE gw_groups SET is_organization = ? WHERE id = ?";

    /**
     * Changes the group's own id; rows in gw_groups_users, gw_items_groups and the other link
     * tables that hold the old group_id are not changed by this statement. Example: renaming 'a'
     * to 'b' leaves memberships pointing at 'a'.
     */
    public final static String UPD_GROUP_GROUPNAME_STM = "UPDATE gw_groups SET id = ? WHERE id = ?";

    public final static String UPD_GROUP_FEATITMSID_STM = "UPDATE gw_groups SET featured_items_id = ? WHERE id = ?";

    /**
     * As with users, modified comes from the parameter rather than now().
     */
    public final static String UPD_GROUP_MODIFIED_STM = "UPDATE gw_groups SET modified = ? WHERE id = ?";

    public final static String UPD_GROUP_ACT_STM = "UPDATE gw_groups SET account_id = ? WHERE id = ?";

    public final static String UPD_GROUP_SRTORD_STM = "UPDATE gw_groups SET sort_order = ? WHERE id = ?";

    public final static String UPD_GROUP_SRTFLD_STM = "UPDATE gw_groups SET sort_field = ? WHERE id = ?";

    public final static String UPD_GROUP_VWONLY_STM = "UPDATE gw_groups SET is_view_only = ? WHERE id = ?";

    /**
     * Deletes the gw_groups row only; memberships, item links and applications for the group are
     * separate statements.
     */
    public final static String DEL_GROUP_STM = "DELETE FROM gw_groups WHERE id = ?";

    /**
     * Clears organization for every user whose organization equals the parameter, with no username
     * filter.
     */
    public final static String RESET_ORG_STM = "UPDATE gw_users SET organization = null WHERE organization = ?";

    /**
     * created is not listed, so it takes the table default that GET_GROUP_APPS_STM orders by.
     */
    public final static String CREATE_GROUP_APP_STM = "INSERT INTO gw_groups_applications (group_id, username)" +
            " values (?,?)";

    /**
     * Newest application first; the inner join drops any application whose username has no
     * gw_users row, and adds the applicant's fullname.
     */
    public final static String GET_GROUP_APPS_STM = "SELECT group_id, a.username, a.created, b.fullname FROM" +
            " gw_groups_applications a, gw_users b WHERE a.username = b.username AND group_id = ? order by created desc";

    /**
     * Same columns as GET_GROUP_APPS_STM for one group and one user; parameter 1 is the group id.
     */
    public final static String GET_GROUP_APP_STM = "SELECT group_id, a.username, a.created, b.fullname FROM" +
            " gw_groups_applications a, gw_users b WHERE a.username = b.username AND group_id = ? AND a.username = ?";

    /**
     * Always one row, 0 when the group has no pending applications.
     */
    public final static String GET_GROUP_NUM_APP_STM = "SELECT count(*) FROM gw_groups_applications" +
            " WHERE group_id = ?";

    /**
     * Needs group and username, so it removes one application.
     */
    public final static String DEL_GROUP_APP_STM = "DELETE FROM gw_groups_applications" +
            " WHERE group_id = ? AND username = ?";

    public final static String CREATE_ITEM_GWIMPL_STM = "INSERT INTO gw_items (id, item, item_type, owner, owner_folder, access, item_size, account) " +
            "values (?,?,?,?,?,?,?,?)";

    /**
     * Adds num_views and account_id to the columns of GET_ITEM_STM.
     */
    public final static String GET_ITEM_GWIMPL_STM = "SELECT id, item, item_type, owner, owner_folder, access, created, item_size, " +
            "num_comments, num_ratings, avg_rating, num_views, modified, account_id, sub_types FROM gw_items WHERE id = ?";

    /**
     * Binding order is owner, owner_folder, access, then the item id as parameter 4.
     */
    public final static String UPD_ITEM_STM = "UPDATE gw_items SET owner = ?, owner_folder = ?, access = ? WHERE id = ?";

    /**
     * This and each single-column item update down to UPD_ITEM_SUB_TYPES_STM bind the new value
     * first and the item id second.
     */
    public final static String UPD_ITEM_OWNER_STM = "UPDATE gw_items SET owner = ? WHERE id = ?";

    public final static String UPD_ITEM_OWNERFOLDER_STM = "UPDATE gw_items SET owner_folder = ? WHERE id = ?";

    public final static String UPD_ITEM_ACCESS_STM = "UPDATE gw_items SET access = ? WHERE id = ?";

    public final static String UPD_ITEM_CREATED_STM = "UPDATE gw_items SET created = ? WHERE id = ?";

    /**
     * Writes the count given by the caller; GET_ITEM_NUM_CMNTS_STM can count the comments stored.
     */
    public final static String UPD_ITEM_NUM_CMNTS_STM = "UPDATE gw_items SET num_comments = ? WHERE id = ?";

    /**
     * Like the comment count, the rating count and UPD_ITEM_AVG_RTG_STM's average are stored
     * values, computed elsewhere from GET_ITEM_NUM_RTGS_STM and GET_ITEM_AVG_RTG_STM.
     */
    public final static String UPD_ITEM_NUM_RTGS_STM = "UPDATE gw_items SET num_ratings = ? WHERE id = ?";

    public final static String UPD_ITEM_AVG_RTG_STM = "UPDATE gw_items SET avg_rating = ? WHERE id = ?";

    public final static String UPD_ITEM_SIZE_STM = "UPDATE gw_items SET item_size = ? WHERE id = ?";

    public final static String UPD_ITEM_MODIFIED_STM = "UPDATE gw_items SET modified = ? WHERE id = ?";

    public final static String UPD_ITEM_ACT_STM = "UPDATE gw_items SET account_id = ? WHERE id = ?";

    public final static String UPD_ITEM_ITEM_STM = "UPDATE gw_items SET item = ? WHERE id = ?";

    public final static String UPD_ITEM_SUB_TYPES_STM = "UPDATE gw_items SET sub_types = ? WHERE id = ?";

    /**
     * One status row per upload, keyed by item_id; parameter order matches the column list.
     */
    public final static String CREATE_ITEM_STATUS_STM = "INSERT INTO gw_items_status (item_id, status, message, filename, upload_id) values (?,?,?,?,?)";

    /**
     * Binding order is status, message, filename, upload_id, then item_id as parameter 5.
     */
    public final static String UPD_ITEM_STATUS_STM = "UPDATE gw_items_status SET status = ?, message = ?, filename =? , upload_id =? WHERE item_id = ?";

    public final static String DELETE_ITEM_STATUS_STM = "DELETE FROM gw_items_status WHERE item_id = ?";

    /**
     * Adds the parameter rather than one, so several views can be counted at once: 10 plus ? = 5
     * gives 15.
     */
    public final static String INC_ITEM_VIEWS_STM = "UPDATE gw_items SET num_views = num_views + ? WHERE id = ?";

    /**
     * Returns just the ids of the groups the item is shared with.
     */
    public final static String GET_ITEM_GROUPS_IDS_STM = "SELECT group_id" +
            " FROM gw_items_groups WHERE item_id = ?";

    /**
     * Joins links to groups; the column list stops at account_id, without sort or view-only
     * fields.
     */
    public final static String GET_ITEM_GROUPS_STM = "SELECT g.id, g.title, g.owner, g.description, g.snippet, g.tags," +
            " g.phone, g.thumbnail, g.access, g.is_organization, g.is_invitationonly," +
            " g.created, g.featured_items_id, g.modified, g.account_id" +
            " FROM gw_items_groups a" +
            ", gw_groups g" +
            " WHERE a.group_id = g.id AND a.item_id = ?";

    /**
     * Same as GET_ITEM_GROUPS_STM but keeps only groups whose access is the literal 'public'.
     */
    public final static String GET_ITEM_PUBLIC_GROUPS_STM = "SELECT g.id, g.title, g.owner, g.description, g.snippet, g.tags," +
            " g.phone, g.thumbnail, g.access, g.is_organization, g.is_invitationonly," +
            " g.created, g.featured_items_id, g.modified, g.account_id" +
            " FROM gw_items_groups a" +
            ", gw_groups g" +
            " WHERE a.group_id = g.id AND g.access = 'public' AND a.item_id = ?";

    /**
     * The LEFT JOIN keeps every group of the item even where the user is not a member, with
     * is_admin null there. Parameter 1 is the username and 2 the item id. Example: item in G1 and
     * G2, user a non-admin member of G1 only, gives G1 with false and G2 with null.
     */
    public final static String GET_ITEM_USER_GROUPS_STM = "SELECT g.id, g.title, g.owner, g.description, g.snippet, g.tags," +
            " g.phone, g.thumbnail, g.access, g.is_organization, g.is_invitationonly," +
            " g.created, g.featured_items_id, g.modified, g.account_id, b.is_admin" +
            " FROM gw_items_groups a" +
            " LEFT JOIN gw_groups_users b ON (a.group_id = b.group_id AND b.username = ?)" +
            " JOIN gw_groups g ON (a.group_id = g.id)" +
            " WHERE a.item_id = ?";

    /**
     * Joins two result sets with UNION. The first holds items linked to the group in parameter 1.
     * The second holds items linked to any group shared with the organization in parameter 2, not
     * only that group. UNION drops duplicate rows, so an item found by both branches appears once.
     */
    public final static String GET_GROUP_ITEMS_STM = "SELECT i.id, i.item, i.item_type, i.owner, i.created, i.access," +
            " i.item_size, i.num_comments, i.num_ratings, i.avg_rating, i.num_views, i.modified, i.account_id, i.sub_types" +
            " FROM gw_items_groups AS ig" +
            ", gw_items AS i" +
            " WHERE ig.group_id = ?" +
            " AND ig.item_id = i.id" +
            " UNION" +
            " SELECT i.id, i.item, i.item_type, i.owner, i.created, i.access," +
            " i.item_size, i.num_comments, i.num_ratings, i.avg_rating, i.num_views, i.modified, i.account_id, i.sub_types" +
            " FROM gw_items_groups AS ig" +
            ", gw_items AS i" +
            ", gw_groups_organizations go" +
            " WHERE go.organization = ?" +
            " AND ig.item_id = i.id" +
            " AND ig.group_id = go.group_id";

    /**
     * Same two branches as GET_GROUP_ITEMS_STM with i.access = 'public' added to each, still bound
     * as group id then organization.
     */
    public final static String GET_GROUP_PUBLICITEMS_STM = "SELECT i.id, i.item, i.item_type, i.owner, i.created, i.access," +
            " i.item_size, i.num_comments, i.num_ratings, i.avg_rating, i.num_views, i.modified, i.account_id, i.sub_types" +
            " FROM gw_items_groups AS ig" +
            ", gw_items AS i" +
            " WHERE ig.group_id = ?" +
            " AND ig.item_id = i.id" +
            " AND i.access = 'public'" +
            "UNION" +
            " SELECT i.id, i.item, i.item_type, i.owner, i.created, i.access," +
            " i.item_size, i.num_comments, i.num_ratings, i.avg_rating, i.num_views, i.modified, i.account_id, i.sub_types" +
            " FROM gw_items_groups AS ig" +
            ", gw_items AS i" +
            ", gw_groups_organizations go" +
            " WHERE go.organization = ?" +
            " AND ig.item_id = i.id" +
            " AND ig.group_id = go.group_id" +
            " AND i.access = 'public'";

    /**
     * One row per item and group pair; parameter 1 is the item id.
     */
    public final static String ADD_ITEM_GROUPS_STM = "INSERT INTO gw_items_groups (item_id, group_id)" +
            " values (?,?)";

    /**
     * Removes the link only; the item and the group stay.
     */
    public final static String REMOVE_ITEM_GROUPS_STM = "DELETE FROM gw_items_groups" +
            " WHERE item_id = ? AND group_id = ?";

    /**
     * Returns ids of items in the group whose owner is the bound user; parameter 1 is the group
     * id.
     */
    public final static String GET_USER_GROUP_ITEMS_STM = "SELECT ig.item_id FROM gw_items_groups ig," +
            " gw_items i" +
            " WHERE ig.item_id = i.id AND ig.group_id = ? AND i.owner = ?";

    /**
     * Takes a group id and an IN list of item ids, which binds one value per ?.
     */
    public final static String REMOVE_USER_GROUP_ITEMS_ORIG_STM = "DELETE FROM gw_items_groups ig" +
            " WHERE group_id = ? AND item_id IN (?)";

    /**
     * Deletes link rows through a join, so only links to the group whose items belong to the owner
     * go; the items themselves are kept. Parameter 1 is the group id, 2 the owner.
     */
    public final static String REMOVE_USER_GROUP_ITEMS_STM = "DELETE ig" +
            " FROM gw_items_groups AS ig" +
            " INNER JOIN gw_items AS i" +
            " ON ig.item_id = i.id" +
            " WHERE ig.group_id = ?" +
            " AND i.owner = ?";

    /**
 * Check item-level access.
 * Selected returned - 0 or false if no access
 */

    public final static String CHECK_ITEM_ACCESS_STM = "SELECT count(ig.item_id)" +
            " FROM gw_items_groups AS ig, gw_groups_users AS gu" +
            " WHERE gu.username = ?" +
            " AND ig.group_id = gu.group_id" +
            " AND ig.item_id = ?" +
            " UNION" +
            " SELECT count(ig.item_id)" +
            " FROM gw_items_groups ig, gw_groups_organizations go, gw_users u" +
            " WHERE ig.group_id = go.group_id" +
            " AND go.organization = u.organization" +
            " AND u.username = ?" +
            " AND ig.item_id = ?";

    /**
     * owner_folder = ? never matches NULL, since NULL = NULL is not true in SQL; items in the root
     * folder need GET_USER_ITEMS_FOLDER_NULL_STM.
     */
    public final static String GET_USER_ITEMS_STM = "SELECT id, item, item_type, owner, owner_folder, access," +
            " created, item_size, num_comments, num_ratings, avg_rating, num_views, modified, account_id, sub_types" +
            " FROM gw_items WHERE owner = ?" +
            " AND owner_folder = ?";

    /**
     * Ignores folders and returns all of the user's items.
     */
    public final static String GET_ALL_USER_ITEMS_STM = "SELECT id, item, item_type, owner, owner_folder, access," +
            " created, item_size, num_comments, num_ratings, avg_rating, num_views, modified, account_id, sub_types" +
            " FROM gw_items WHERE owner = ?";

    /**
     * Always one row, 0 for a user with no items.
     */
    public final static String GET_NUM_USER_ITEMS_STM = "SELECT count(1)" +
            " FROM gw_items WHERE owner = ?";

    /**
     * The IS null form for root-folder items, which GET_USER_ITEMS_STM cannot match.
     */
    public final static String GET_USER_ITEMS_FOLDER_NULL_STM = "SELECT id, item, item_type, owner, owner_folder, access," +
            " created, item_size, num_comments, num_ratings, avg_rating, num_views, modified, account_id, sub_types" +
            " FROM gw_items WHERE owner = ?" +
            " AND owner_folder IS null";

    /**
     * Compares names with lower() on both sides, so "Roads" and "roads" count as the same item in
     * one folder.
     */
    public final static String CHECK_USER_ITEM_EXISTENCE_STM = "SELECT id" +
            " FROM gw_items WHERE owner = ?" +
            " AND owner_folder = ?" +
            " AND lower(item) = lower(?)";

    /**
     * The root-folder form of the name check, for the same NULL reason as
     * GET_USER_ITEMS_FOLDER_NULL_STM.
     */
    public final static String CHECK_USER_ITEM_EXISTENCE_FOLDER_NULL_STM = "SELECT id" +
            " FROM gw_items WHERE owner = ?" +
            " AND owner_folder IS null" +
            " AND lower(item) = lower(?)";

    /**
     * Sorted by title, so the list order is stable across calls.
     */
    public final static String GET_USER_FOLDERS_STM = "SELECT folder_id, title, created FROM gw_users_folders " +
            "WHERE username = ? " +
            "ORDER BY title";

    /**
     * Parameters are username, folder_id and title; created takes the table default.
     */
    public final static String CREATE_USER_FOLDER_STM = "INSERT INTO gw_users_folders (username, folder_id, title)" +
            " values (?,?,?)";

    /**
     * Folder lookup needs the owner too, so the same folder id under another user is not returned.
     */
    public final static String GET_USER_FOLDER_STM = "SELECT folder_id, title, created FROM gw_users_folders" +
            " WHERE username = ? AND folder_id = ?";

    /**
     * Finds by exact title, the same rule CHECK_USER_FOLDER_TITLE_EXISTENCE_STM uses.
     */
    public final static String GET_USER_FOLDER_BY_TITLE_STM = "SELECT folder_id, title, created FROM gw_users_folders" +
            " WHERE username = ? AND title = ?";

    /**
     * Removes the folder row only; items whose owner_folder holds that id are not changed here.
     */
    public final static String DEL_USER_FOLDER_STM = "DELETE FROM gw_users_folders" +
            " WHERE username = ? AND folder_id = ?";

    /**
     * Always one row, 0 when the user has no such folder id.
     */
    public final static String CHECK_USER_FOLDER_EXISTENCE_STM = "SELECT count(*)" +
            " FROM gw_users_folders WHERE username = ? AND folder_id = ?";

    /**
     * Always one row, 0 when no folder of the user has that exact title.
     */
    public final static String CHECK_USER_FOLDER_TITLE_EXISTENCE_STM = "SELECT count(*)" +
            " FROM gw_users_folders WHERE username = ? AND title = ?";

    /**
     * created is left to the table default and read back by GET_NOTIF_STM.
     */
    public final static String CREATE_NOTIF_STM = "INSERT INTO gw_notifications (id, type, target, target_type, data)" +
            " values (?,?,?,?,?)";

    /**
     * Blank final; the static initializer assigns it once at class load.
     */
    public final static String GET_USER_NOTIFS_STM;

    public final static String GET_NOTIF_STM = "SELECT id, type, target, target_type, data, created" +
            " FROM gw_notifications WHERE id = ?";

    public final static String DEL_NOTIF_STM = "DELETE FROM gw_notifications" +
            " WHERE id = ?";

    /**
     * Blank final; also assigned in the static initializer, after GET_USER_NOTIFS_STM.
     */
    public final static String DEL_USER_NOTIFS_STM;

    /**
     * Stores who invited the user to which group; created takes its default.
     */
    public final static String CREATE_USER_INVITE_STM = "INSERT INTO gw_users_invitations (username, group_id, fromusername)" +
            " values (?,?,?)";

    /**
     * Newest invitation first.
     */
    public final static String GET_USER_INVITES_STM = "SELECT group_id, username, fromusername, created" +
            " FROM gw_users_invitations WHERE username = ?" +
            " order by created desc";

    /**
     * One invitation for one user and group; parameter 1 is the username.
     */
    public final static String GET_USER_INVITE_STM = "SELECT group_id, username, fromusername, created" +
            " FROM gw_users_invitations WHERE username = ?" +
            " AND group_id = ?";

    public final static String GET_USER_NUM_INVITE_STM = "SELECT count(*)" +
            " FROM gw_users_invitations WHERE username = ?";

    /**
     * Needs username and group id, so it removes one invitation.
     */
    public final static String DEL_USER_INVITE_STM = "DELETE FROM gw_users_invitations" +
            " WHERE username = ?" +
            " AND group_id = ?";

    /**
     * Parameters are id, item_id, owner, comment; created takes its default.
     */
    public final static String CREATE_CMNT_STM = "INSERT INTO gw_comments (id, item_id, owner, comment) values " +
            "(?,?,?,?)";

    public final static String DEL_CMNT_STM = "DELETE FROM gw_comments" +
            " WHERE id = ?";

    /**
     * Changes only the text; owner and created stay.
     */
    public final static String UPDATE_CMNT_STM = "UPDATE gw_comments SET comment = ? WHERE id = ?";

    /**
     * No ORDER BY, so the database decides the row order.
     */
    public final static String GET_ITEM_CMNTS_STM = "SELECT id, item_id, owner, created, comment from gw_comments WHERE item_id = ?";

    public final static String GET_CMNT_STM = "SELECT id, item_id, owner, created, comment from gw_comments WHERE id = ?";

    public final static String GET_ITEM_NUM_CMNTS_STM = "SELECT count(*) FROM gw_comments WHERE item_id = ?";

    /**
     * Parameters are id, item_id, owner, rating.
     */
    public final static String CREATE_RTG_STM = "INSERT INTO gw_ratings (id, item_id, owner, rating) values " +
            "(?,?,?,?)";

    public final static String DEL_RTG_STM = "DELETE FROM gw_ratings" +
            " WHERE id = ?";

    /**
     * Parameter 1 is the item and 2 the owner; no row means the user has not rated it.
     */
    public final static String GET_ITEM_USER_RTG_STM = "SELECT id, item_id, owner, created, rating FROM gw_ratings " +
            "WHERE item_id = ? and owner = ?";

    /**
     * avg over no rows gives NULL in SQL, not 0, so an unrated item yields a null value.
     */
    public final static String GET_ITEM_AVG_RTG_STM = "SELECT avg(rating) FROM gw_ratings WHERE item_id = ?";

    public final static String GET_ITEM_RTGS_STM = "SELECT id, item_id, owner, created, rating FROM gw_ratings WHERE item_id = ?";

    /**
     * count(0) counts rows, so the result is the number of ratings, 0 when none.
     */
    public final static String GET_ITEM_NUM_RTGS_STM = "SELECT count(0) FROM gw_ratings WHERE item_id = ?";

    public final static String GET_ITEM_STATUS_STM = "SELECT item_id, status, message, filename, upload_id FROM gw_items_status WHERE item_id = ?";

    /**
     * Parameters are id, owner, origin, destination, reltype.
     */
    public final static String CREATE_REL_STM = "INSERT INTO gw_relationships (id, owner, origin, destination, reltype) values (?,?,?,?,?)";

    public final static String DEL_REL_STM = "DELETE FROM gw_relationships WHERE id = ?";

    /**
     * Filters by origin and reltype; GET_ALL_USER_ORIG_ITEM_RELS_STM drops the reltype filter.
     */
    public final static String GET_USER_ORIG_ITEM_RELS_STM = "SELECT id, owner, created, origin, destination, reltype FROM gw_relationships " +
            "WHERE origin = ? and reltype = ?";

    public final static String GET_ALL_USER_ORIG_ITEM_RELS_STM = "SELECT id, owner, created, origin, destination, reltype FROM gw_relationships " +
            "WHERE origin = ?";

    /**
     * The destination-side form, bound as destination then reltype.
     */
    public final static String GET_USER_DEST_ITEM_RELS_STM = "SELECT id, owner, created, origin, destination, reltype FROM gw_relationships " +
            "WHERE destination = ? and reltype = ?";

    public final static String GET_ALL_USER_DEST_ITEM_RELS_STM = "SELECT id, owner, created, origin, destination, reltype FROM gw_relationships " +
            "WHERE destination = ?";

    /**
     * Four parameters in order owner, origin, destination, reltype, matching one relationship.
     */
    public final static String GET_USER_REL_STM = "SELECT id, owner, created, origin, destination, reltype FROM gw_relationships " +
            "WHERE owner = ? and origin = ? and destination = ? and reltype = ?";

    public final static String GET_USER_RELS_STM = "SELECT id, owner, created, origin, destination, reltype FROM gw_relationships " +
            "WHERE owner = ?";

    /**
     * The same 29-column list appears in GET_ACT_BY_URL_KEY_STM and GET_ACT_BY_URL_HOST_STM, so
     * one reader fits all three; a column added to one must go into the others.
     */
    public final static String GET_ACT_STM = "SELECT id, name, description, featured_groups_ids, " +
            "quota, can_share_public, can_search_public, thumbnail, url_hostname, " +
            "url_key, created, modified, access, all_ssl, culture, region, credits, state, " +
            "notes, type, exp_date, max_users, subscription_id, comments_enabled, max_token_expiration_minutes, use_std_query, can_signin_idp, can_signin_arcgis, list_types " +
            "FROM gw_accounts WHERE id = ?";

    public final static String GET_ACT_BY_URL_KEY_STM = "SELECT id, name, description, featured_groups_ids, " +
            "quota, can_share_public, can_search_public, thumbnail, url_hostname, " +
            "url_key, created, modified, access, all_ssl, culture, region, credits, state, " +
            "notes, type, exp_date, max_users, subscription_id, comments_enabled, max_token_expiration_minutes, use_std_query, can_signin_idp, can_signin_arcgis, list_types " +
            "FROM gw_accounts WHERE url_key = ?";

    public final static String GET_ACT_BY_URL_HOST_STM = "SELECT id, name, description, featured_groups_ids, " +
            "quota, can_share_public, can_search_public, thumbnail, url_hostname, " +
            "url_key, created, modified, access, all_ssl, culture, region, credits, state, " +
            "notes, type, exp_date, max_users, subscription_id, comments_enabled, max_token_expiration_minutes, use_std_query, can_signin_idp, can_signin_arcgis, list_types " +
            "FROM gw_accounts WHERE url_hostname = ?";

    /**
     * Lists 18 columns with 17 placeholders: modified, the 13th column, is now(). state is
     * therefore parameter 13, then comments_enabled, use_std_query, can_signin_idp and
     * can_signin_arcgis as 14 to 17.
     */
    public final static String CREATE_ACT_STM = "INSERT INTO gw_accounts (id, name, description, featured_groups_ids, quota, can_share_public, " +
            "can_search_public, access, all_ssl, subscription_id, culture, region, modified, state, comments_enabled, use_std_query, can_signin_idp, can_signin_arcgis) " +
            "values (?,?,?,?,?,?,?,?,?,?,?,?,now(),?,?,?,?,?)";

    /**
     * Thirteen columns, thirteen placeholders, id first.
     */
    public final static String CREATE_ACT_QUOTA_STM = "INSERT INTO gw_accounts_quotas (id, end_date, user_quota, " +
            "bandwidth_max,bandwidth_quota,geocodes_max, geocodes_quota, tile_storage_max," +
            "tile_storage_quota, feature_storage_max, feature_storage_quota," +
            "file_storage_max,file_storage_quota) " +
            "values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Reads the same 13 columns CREATE_ACT_QUOTA_STM writes.
     */
    public final static String GET_ACT_QUOTA_STM = "SELECT id, end_date, user_quota, " +
            "bandwidth_max,bandwidth_quota,geocodes_max, geocodes_quota, tile_storage_max," +
            "tile_storage_quota, feature_storage_max, feature_storage_quota," +
            "file_storage_max,file_storage_quota " +
            "FROM gw_accounts_quotas WHERE id = ?";

    /**
     * Always one row, 0 when no account has that key.
     */
    public final static String URLKEY_EXISTENCE_CHECK_STM = "SELECT count(1) FROM gw_accounts WHERE url_key = ?";

    /**
     * Deletes the account row only; users, groups and items with that account_id are not deleted
     * here.
     */
    public final static String DEL_ACT_STM = "DELETE FROM gw_accounts WHERE id = ?";

    /**
     * Parameter 1 is the item type and 2 the account id.
     */
    public final static String GET_URL_ITEMS_FOR_ACCOUNT_STM = "SELECT id, item FROM gw_items WHERE item_type = ? AND account_id = ?";

    /**
     * Adds LIKE filters where % matches any run of characters, so for example an item whose text
     * starts with http and contains services and then .arcgis.com matches the first pattern.
     */
    public final static String GET_HOSTED_SERVICE_ITEMS_FOR_ACCOUNT_STM = "SELECT id, item FROM gw_items WHERE item_type = ? AND account_id = ?" +
            " AND (item LIKE 'http%services%.arcgis.com%' OR  item LIKE 'http%tiles%.arcgis.com%');";

    /**
     * This and each single-column account update down to UPD_ACT_CAN_SIGNIN_IDP bind the new value
     * first and the account id second.
     */
    public final static String UPD_ACT_NAME_STM = "UPDATE gw_accounts SET name = ? WHERE id = ?";

    public final static String UPD_ACT_DESC_STM = "UPDATE gw_accounts SET description = ? WHERE id = ?";

    public final static String UPD_ACT_FGS_STM = "UPDATE gw_accounts SET featured_groups_ids = ? WHERE id = ?";

    public final static String UPD_ACT_CSHP_STM = "UPDATE gw_accounts SET can_share_public = ? WHERE id = ?";

    public final static String UPD_ACT_CSRP_STM = "UPDATE gw_accounts SET can_search_public = ? WHERE id = ?";

    public final static String UPD_ACT_THUMB_STM = "UPDATE gw_accounts SET thumbnail = ? WHERE id = ?";

    public final static String UPD_ACT_URL_KEY_STM = "UPDATE gw_accounts SET url_key = ? WHERE id = ?";

    public final static String UPD_ACT_URL_HOST_STM = "UPDATE gw_accounts SET url_hostname = ? WHERE id = ?";

    public final static String UPD_ACT_ACCESS_STM = "UPDATE gw_accounts SET access = ? WHERE id = ?";

    public final static String UPD_ACT_ALL_SSL_STM = "UPDATE gw_accounts SET all_ssl = ? WHERE id = ?";

    public final static String UPD_ACT_DIS_CMTS_STM = "UPDATE gw_accounts SET comments_enabled = ? WHERE id = ?";

    public final static String UPD_ACT_CLTR_STM = "UPDATE gw_accounts SET culture = ? WHERE id = ?";

    public final static String UPD_ACT_REGION_STM = "UPDATE gw_accounts SET region = ? WHERE id = ?";

    public final static String UPD_ACT_QTA_STM = "UPDATE gw_accounts SET quota = ? WHERE id = ?";

    public final static String UPD_ACT_MODIFIED_STM = "UPDATE gw_accounts SET modified = ? WHERE id = ?";

    public final static String UPD_ACT_MAX_TOKEN_EXP_MINUTES_STM = "UPDATE gw_accounts SET max_token_expiration_minutes = ? WHERE id = ?";

    public final static String UPD_ACT_LIST_TYPES_STM = "UPDATE gw_accounts SET list_types = ? WHERE id = ?";

    public final static String UPD_ACT_USE_STD_QUERY_STM = "UPDATE gw_accounts SET use_std_query = ? WHERE id = ?";

    public final static String UPD_ACT_CAN_SIGNIN_ARCGIS = "UPDATE gw_accounts SET can_signin_arcgis = ? WHERE id = ?";

    public final static String UPD_ACT_CAN_SIGNIN_IDP = "UPDATE gw_accounts SET can_signin_idp = ? WHERE id = ?";

    /**
     * Sets 12 columns, so the id is parameter 13.
     */
    public final static String UPD_ACT_ALL_QUOTA_STM = "UPDATE gw_accounts_quotas SET end_date = ?, user_quota = ?, " +
            "bandwidth_max = ?,bandwidth_quota = ?,geocodes_max = ? ,geocodes_quota = ? ,tile_storage_max = ?," +
            "tile_storage_quota = ? ,feature_storage_max = ?,feature_storage_quota =?," +
            "file_storage_max = ? ,file_storage_quota = ? where id = ?";

    /**
     * Sums storage over the account's users; with no matching rows sum gives NULL rather than 0.
     */
    public final static String GET_ACT_STORAGE_USE_STM = "SELECT sum(storage_use) FROM gw_users_usage b, gw_users a " +
            "WHERE a.username = b.username AND a.account_id = ?";

    /**
     * Reads 17 columns, a shorter list than GET_GW_USER_WITH_STORAGE_STM, so a reader for that
     * list cannot read these rows.
     */
    public final static String GET_ACT_USERS_STM = "SELECT a.username, email, organization, fullname, access, created," +
            "preferred_view, client_apps, default_group_id, description, thumbnail, tags," +
            "storage_use, quota, modified, account_id, role " +
            "FROM gw_users a, gw_users_usage b WHERE a.username = b.username AND a.account_id = ?";

    /**
     * count(0) yields one row, 0 for an account with no users.
     */
    public final static String GET_ACT_NUM_USERS_STM = "SELECT count(0) FROM gw_users WHERE account_id = ?";

    public final static String GET_ACT_NUM_GROUPS_STM = "SELECT count(0) FROM gw_groups WHERE account_id = ?";

    public final static String GET_ACT_NUM_ITEMS_STM = "SELECT count(0) FROM gw_items WHERE account_id = ?";

    /**
     * Same columns as GET_ALL_USER_ITEMS_STM, selected by account instead of owner.
     */
    public final static String GET_ALL_ACT_ITEMS_STM = "SELECT id, item, item_type, owner, owner_folder, access," +
            " created, item_size, num_comments, num_ratings, avg_rating, num_views, modified, account_id, sub_types " +
            "FROM gw_items WHERE account_id = ?";

    public final static String GET_ACT_STATS_STM = "SELECT id, user_quota,tile_storage_quota,file_storage_quota,feature_storage_quota, " +
            "bandwidth_quota, geocodes_quota FROM gw_accounts_quota WHERE id = ?";

    /** for invitations */
    public final static String GET_INV_STM = "SELECT id, username, fromusername, target_id, email, role, created, must_approve, " +
            "accepted, date_accepted, expiration, type, target_type FROM gw_invitations WHERE id = ?";

    /**
     * Selects by invited username and target id.
     */
    public final static String GET_INV_FOR_USRTGT_STM = "SELECT id, username, fromusername, target_id, email, role, created, must_approve, " +
            "accepted, date_accepted, expiration, type, target_type FROM gw_invitations WHERE username = ? AND target_id = ?";

    /**
     * Twelve columns, twelve placeholders; created is not listed and takes its default.
     */
    public final static String CREATE_INV_STM = "INSERT INTO gw_invitations (id, username, fromusername, target_id, email, role, " +
            "must_approve, accepted, date_accepted, expiration, type, target_type) " +
            "values (?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * This and each single-column invitation update down to UPD_INV_TGT_TYPE_STM bind the new
     * value first and the invitation id second.
     */
    public final static String UPD_INV_USR_STM = "UPDATE gw_invitations SET username = ? WHERE id = ?";

    public final static String UPD_INV_FRMUSR_STM = "UPDATE gw_invitations SET fromusername = ? WHERE id = ?";

    public final static String UPD_INV_TGTID_STM = "UPDATE gw_invitations SET target_id = ? WHERE id = ?";

    public final static String UPD_INV_EMAIL_STM = "UPDATE gw_invitations SET email = ? WHERE id = ?";

    public final static String UPD_INV_ROLE_STM = "UPDATE gw_invitations SET role = ? WHERE id = ?";

    public final static String UPD_INV_MSTAPR_STM = "UPDATE gw_invitations SET must_approve = ? WHERE id = ?";

    public final static String UPD_INV_ACPT_STM = "UPDATE gw_invitations SET accepted = ? WHERE id = ?";

    public final static String UPD_INV_DT_ACPT_STM = "UPDATE gw_invitations SET date_accepted = ? WHERE id = ?";

    public final static String UPD_INV_EXP_STM = "UPDATE gw_invitations SET expiration = ? WHERE id = ?";

    public final static String UPD_INV_TYPE_STM = "UPDATE gw_invitations SET type = ? WHERE id = ?";

    public final static String UPD_INV_TGT_TYPE_STM = "UPDATE gw_invitations SET target_type = ? WHERE id = ?";

    /**
     * Uses the database clock, not a parameter; rows with a null expiration are kept because a
     * comparison with NULL is not true.
     */
    public final static String DEL_EXPIRED_INV_STM = "DELETE FROM gw_invitations WHERE expiration < now()";

    public final static String DEL_INV_STM = "DELETE FROM gw_invitations WHERE id = ?";

    /**
     * Removes every invitation for one target, matched on both id and type.
     */
    public final static String DEL_INV_FOR_TGT_STM = "DELETE FROM gw_invitations WHERE target_id = ? and target_type = ?";

    /**
     * Same target match as DEL_INV_FOR_TGT_STM, with the full column list.
     */
    public final static String GET_INV_FOR_TGT_STM = "SELECT id, username, fromusername, target_id, email, role, created, must_approve, " +
            "accepted, date_accepted, expiration, type, target_type FROM gw_invitations WHERE target_id = ? and target_type = ?";

    public final static String GET_INV_TO_USR_STM = "SELECT id, username, fromusername, target_id, email, role, created, must_approve, " +
            "accepted, date_accepted, expiration, type, target_type FROM gw_invitations WHERE username = ?";

    /**
     * Always one row; the count for one target id and type.
     */
    public final static String GET_NUM_INV_FOR_TGT_STM = "SELECT count(0) FROM gw_invitations WHERE target_id = ? and target_type = ?";

    public final static String GET_NUM_INV_TO_USR_STM = "SELECT count(0) FROM gw_invitations WHERE username = ?";

    /**
     * Lookup needs both the key and the account, so equal keys in different accounts stay apart.
     */
    public final static String GET_ACT_RES_STM = "SELECT resource_key, account_id, resource_size, created " +
            "FROM gw_accounts_resources WHERE resource_key = ? AND account_id = ?";

    public final static String GET_ACT_RES_ACT_STM = "SELECT resource_key, account_id, resource_size, created " +
            "FROM gw_accounts_resources WHERE account_id = ?";

    public final static String CREATE_ACT_RES_STM = "INSERT INTO gw_accounts_resources " +
            "(resource_key, account_id, resource_size) " +
            "values (?,?,?)";

    public final static String DEL_ACT_RES_STM = "DELETE FROM gw_accounts_resources " +
            "WHERE resource_key = ? AND account_id = ?";

    /**
     * sum gives NULL for an account with no resources.
     */
    public final static String GET_ACT_RES_USE_STM = "SELECT sum(resource_size) from gw_accounts_resources WHERE account_id = ?";

    /**
     * Always one row, 0 when the account has no resources.
     */
    public final static String GET_ACT_NUM_RES_STM = "SELECT count(0) FROM gw_accounts_resources WHERE account_id = ?";

    /**
     * SELECT * returns columns in table order, so any reader by position depends on the table
     * definition.
     */
    public final static String GET_SERVER_STM = "SELECT * FROM gw_accounts_servers " +
            "WHERE account_id = ? AND id = ?";

    public final static String GET_SERVERS_STM = "SELECT * FROM gw_accounts_servers " +
            "WHERE account_id = ?";

    /**
     * Eight columns, eight placeholders, id first and account_id second.
     */
    public final static String REGISTER_SERVER_STM = "INSERT INTO gw_accounts_servers (id, account_id, name, url, is_hosted, secret_key, server_type, admin_url) " +
            "values (?,?,?,?,?,?,?,?)";

    /**
     * This and the other server updates down to UPDATE_SERVER_ADMIN_URL_STM match by server id
     * alone, while UNREGISTER_SERVER_STM also requires the account id.
     */
    public final static String UPDATE_SERVER_NAME_STM = "UPDATE gw_accounts_servers SET name = ? WHERE id = ?";

    public final static String UPDATE_SERVER_URL_STM = "UPDATE gw_accounts_servers SET url = ? WHERE id = ?";

    public final static String UPDATE_SERVER_ISHOSTED_STM = "UPDATE gw_accounts_servers SET is_hosted = ? WHERE id = ?";

    public final static String UPDATE_SERVER_SERVERTYPE_STM = "UPDATE gw_accounts_servers SET server_type = ? WHERE id = ?";

    public final static String UPDATE_SERVER_ADMIN_URL_STM = "UPDATE gw_accounts_servers SET admin_url = ? WHERE id = ?";

    /**
     * Requires account and server id, in that order.
     */
    public final static String UNREGISTER_SERVER_STM = "DELETE FROM gw_accounts_servers " +
            "WHERE account_id = ? AND id = ?";

    /**
     * Returns the stored credentials for one item.
     */
    public final static String GET_ITEM_PROXY_STM = "SELECT item_id, credentials FROM gw_items_proxy WHERE item_id = ?";

    public final static String CREATE_ITEM_PROXY_STM = "INSERT INTO gw_items_proxy (item_id, credentials) values (?,?)";

    /**
     * Parameter 1 is the credentials, 2 the item id.
     */
    public final static String UPD_ITEM_PROXY_STM = "UPDATE gw_items_proxy SET credentials = ? WHERE item_id = ?";

    public final static String DELETE_ITEM_PROXY_STM = "DELETE FROM gw_items_proxy WHERE item_id = ?";

    /**
     * SELECT * for every provider row of one account.
     */
    public final static String GET_IDP_STM = "SELECT * FROM gw_accounts_idp " +
            "WHERE account_id = ?";

    /**
     * Ten columns, ten placeholders, id first.
     */
    public final static String REGISTER_IDP_STM = "INSERT INTO gw_accounts_idp (id, account_id, name, idp_post_url, idp_redirect_url, idp_logout_url, certificate, signup_mode, user_id_attribute, binding_type) " +
            "values (?,?,?,?,?,?,?,?,?,?)";

    /**
     * Nine columns are set, account_id among them, so the id comes last as parameter 10.
     */
    public final static String UPDATE_IDP_STM = "UPDATE gw_accounts_idp SET account_id = ?, name = ?, idp_post_url = ?, idp_redirect_url = ?, idp_logout_url = ?, certificate = ? , signup_mode = ?, user_id_attribute = ?, binding_type = ?" +
            " WHERE id = ?";

    /**
     * Requires account and provider id, in that order.
     */
    public final static String UNREGISTER_IDP_STM = "DELETE FROM gw_accounts_idp " +
            "WHERE account_id = ? AND id = ?";

    /**
     * Lists 9 columns with 8 placeholders: modified, the 6th column, is now(), so apns_prod_cert
     * is parameter 6.
     */
    public final static String CREATE_REGISTERED_APP_STM = "INSERT INTO gw_registered_apps (item_id, client_id, client_secret, app_type, redirect_uris, modified, " +
            "apns_prod_cert, apns_sandbox_cert, gcm_api_key) " +
            "values(?,?,?,?,?, now(),?,?,?)";

    /**
     * Binding order is redirect_uris, apns_prod_cert, apns_sandbox_cert, gcm_api_key, then
     * item_id; modified is reset by now().
     */
    public final static String UPDATE_REGISTERED_APP_STM = "UPDATE gw_registered_apps SET redirect_uris = ?, modified = now(), apns_prod_cert = ?, " +
            "apns_sandbox_cert = ?, gcm_api_key = ? WHERE item_id = ?";

    /**
     * Replacing the secret also raises session_generation by one, e.g. 2 to 3; parameters are
     * client_secret then item_id.
     */
    public final static String UPDATE_REGISTERED_APP_SECRET_STM = "UPDATE gw_registered_apps SET client_secret = ?, session_generation = session_generation + 1 WHERE item_id = ?";

    public final static String DELETE_REGISTERED_APP_STM = "DELETE FROM gw_registered_apps WHERE item_id = ?";

    /**
     * registered is not written by CREATE_REGISTERED_APP_STM, so it keeps its table default.
     */
    public final static String GET_REGISTERED_APP_STM = "SELECT item_id, client_id, client_secret, app_type, redirect_uris, registered, modified, " +
            "apns_prod_cert, apns_sandbox_cert, gcm_api_key, session_generation FROM gw_registered_apps WHERE item_id = ?";

    /**
     * Same columns as GET_REGISTERED_APP_STM, looked up by client_id.
     */
    public final static String GET_REGISTERED_APP_BY_CLIENT_ID_STM = "SELECT item_id, client_id, client_secret, app_type, redirect_uris, registered, modified, " +
            "apns_prod_cert, apns_sandbox_cert, gcm_api_key, session_generation FROM gw_registered_apps WHERE client_id = ?";

    /**
     * Five placeholders; last_accessed is filled by now().
     */
    public final static String CREATE_DEVICE_STM = "INSERT INTO gw_devices (device_id, client_id, apns_prod_token, apns_sandbox_token, gcm_registration_id, last_accessed) " +
            "values(?,?,?,?,?,now())";

    /**
     * Every update stamps last_accessed with now(); device_id is parameter 4.
     */
    public final static String UPDATE_DEVICE_STM = "UPDATE gw_devices SET apns_prod_token = ?, apns_sandbox_token = ?, gcm_registration_id = ?, last_accessed = now() WHERE device_id = ?";

    public final static String DELETE_DEVICE_STM = "DELETE FROM gw_devices WHERE device_id = ?";

    public final static String GET_DEVICE_STM = "SELECT device_id, client_id, apns_prod_token, apns_sandbox_token, gcm_registration_id, registered, last_accessed FROM gw_devices WHERE device_id = ?";

    /**
     * Eight columns and seven placeholders: modified_at is now(), so access is parameter 7.
     */
    public final static String CREATE_LISTING_STM = "INSERT INTO gw_listings (listing_id, item_id, item_type, license_type, credits_per_trans, listing_info, modified_at, access) " +
            "values(?,?,?,?,?,?,now(),?)";

    /**
     * Binding order is item_type, license_type, credits_per_trans, listing_info, access, then
     * listing_id as parameter 6.
     */
    public final static String UPDATE_LISTING_STM = "UPDATE gw_listings SET item_type = ?, license_type = ?, credits_per_trans = ?, listing_info = ?, modified_at = now(), access = ? WHERE listing_id = ?";

    public final static String DELETE_LISTING_STM = "DELETE FROM gw_listings WHERE listing_id = ?";

    /**
     * listed_at is not written by CREATE_LISTING_STM, so it keeps its table default.
     */
    public final static String GET_LISTING_STM = "SELECT listing_id, item_id, item_type, license_type, credits_per_trans, " +
            "listing_info, listed_at, modified_at, access FROM gw_listings where listing_id = ?";

    /**
     * Same columns, selected by item instead of listing id.
     */
    public final static String GET_ITEM_LISTING_STM = "SELECT listing_id, item_id, item_type, license_type, credits_per_trans, " +
            "listing_info, listed_at, modified_at, access FROM gw_listings where item_id = ?";

    /** for multi-tenant hive info */
    public final static String RETRIEVE_TENANT_HIVE_ID_STMT = "select hive_id from gw_tenant_to_tenant_hive where tenant_id = ?";

    /**
     * Joins the hive with its type to return the tiles and features columns and the two
     * provider-info ids.
     */
    public final static String RETRIEVE_PROVIDER_INFO_BY_ID_STMT = "select B.tiles, B.features," +
            "A.amazon_hive_info_id, A.azure_hive_info_id " +
            "from gw_tenant_hives A, gw_tenant_hive_types B where A.hive_id = ? and A.hive_type = B.hive_type";

    /**
     * Reads one Amazon info row with its max_tenant cap.
     */
    public final static String RETRIEVE_AMZ_HIVE_INFO_BY_ID_STMT = "SELECT amazon_hive_info_id, pub_url, tiles_url, features_url, " +
            "max_tenant FROM gw_amazon_hive_infos WHERE amazon_hive_info_id = ?";

    /**
     * Sorted by id, so the list order is stable.
     */
    public final static String RETRIEVE_ALL_AMZ_HIVES_STMT = "SELECT amazon_hive_info_id, pub_url, tiles_url, features_url, " +
            "max_tenant FROM gw_amazon_hive_infos ORDER BY amazon_hive_info_id ASC";

    /**
     * Reads one Azure info row with its security fields and max_tenant cap.
     */
    public final static String RETRIEVE_AZR_HIVE_INFO_BY_ID_STMT = "SELECT azure_hive_info_id, pub_url, csm_url, tiles_url, features_url, " +
            "sec_enabled, sec_namespace, sec_scope, sec_username," +
            "sec_password, max_tenant from gw_azure_hive_infos WHERE azure_hive_info_id = ?";

    public final static String RETRIEVE_ALL_AZR_HIVES_STMT = "SELECT azure_hive_info_id, pub_url, csm_url, tiles_url, features_url, " +
            "sec_enabled, sec_namespace, sec_scope, sec_username," +
            "sec_password, max_tenant from gw_azure_hive_infos ORDER BY azure_hive_info_id ASC";

    /**
     * Finds a hive of the bound type with room for one more tenant. Each inner query counts tenant
     * mappings per provider-info id; the RIGHT JOIN keeps infos with no tenants, where count gives
     * 0. The CASE turns a null count into 0 for hives without that provider. A null cap means no
     * limit, and otherwise the count must be below the cap. Example: cap 10 with 9 tenants passes,
     * 10 does not. LIMIT 1 with no ORDER BY returns any one qualifying row.
     */
    public final static String RETRIEVE_FIRST_AVAILABLE_HIVE =
                "SELECT  hive_id, hive_type, amazon_hive_info_id, "+
                "CASE WHEN amz_tenants_cnt IS NULL then 0 ELSE amz_tenants_cnt END amz_tenants_cnt, "+
                "amz_max_tenants, azure_hive_info_id, "+
                "CASE WHEN az_tenants_cnt IS NULL then 0 ELSE az_tenants_cnt END az_tenants_cnt, "+
                "az_max_tenants FROM gw_tenant_hives  "+
                "LEFT JOIN "+
                "( SELECT  amz.amazon_hive_info_id, count(tvw.amazon_hive_info_id) amz_tenants_cnt , max_tenant as amz_max_tenants "+
                "FROM (SELECT gw_tenant_to_tenant_hive.tenant_id, gw_tenant_hives.hive_id, "+
                "amazon_hive_info_id, azure_hive_info_id, hive_type "+
                "FROM gw_tenant_to_tenant_hive "+
                "LEFT JOIN gw_tenant_hives  USING(hive_id) ) tvw "+
                "RIGHT JOIN gw_amazon_hive_infos amz USING(amazon_hive_info_id) "+
                "GROUP BY amz.amazon_hive_info_id ) amazon USING (amazon_hive_info_id) "+
                "LEFT JOIN "+
                "( SELECT az.azure_hive_info_id, count(tvw.azure_hive_info_id) az_tenants_cnt, max_tenant as az_max_tenants "+
                "FROM ( SELECT gw_tenant_to_tenant_hive.tenant_id, gw_tenant_hives.hive_id, "+
                "amazon_hive_info_id, azure_hive_info_id, hive_type "+
                "FROM gw_tenant_to_tenant_hive "+
                "LEFT JOIN gw_tenant_hives  USING (hive_id)) tvw "+
                "RIGHT join gw_azure_hive_infos az USING(azure_hive_info_id ) "+
                "GROUP BY az.azure_hive_info_id ) azure USING (azure_hive_info_id)"+
                "WHERE hive_type = ? AND (("+
                "(amz_max_tenants IS NULL ) OR amz_tenants_cnt < amz_max_tenants) "+
                "AND ((az_max_tenants IS NULL ) OR az_tenants_cnt < az_max_tenants)) LIMIT 1";
    /**
     * Parameter 1 is the tenant, 2 the hive; RETRIEVE_FIRST_AVAILABLE_HIVE counts these rows.
     */
    public final static String ASSIGN_HIVE_TO_TENANT = "INSERT INTO gw_tenant_to_tenant_hive (tenant_id, hive_id) VALUES (?, ?)";
    /**
     * Removes every hive mapping of the tenant.
     */
    public final static String DIVEST_HIVE_TO_TENANT = "DELETE FROM gw_tenant_to_tenant_hive WHERE tenant_id=?";

    private final static String DECODED_TEXT = xorToString(toXorChars(""));

    /**
     * Parameter 1 is the item, 2 the purchaser account.
     */
    public final static String GET_ITEM_PROVISION_STM = "select item_id, account_id, purchaser_account_id," +
            " purchaser_username, start_date, end_date, provision_types, created," +
            " modified from gw_item_provisions where item_id = ? and purchaser_account_id = ?";

    public final static String GET_ITEM_PROVISIONS_STM = "select item_id, account_id, purchaser_account_id, " +
            "purchaser_username, start_date, end_date, provision_types, created," +
            " modified from gw_item_provisions where item_id = ?";

    public final static String GET_ITEM_PROVISIONS_BY_PURCHASER_ACCOUNT_ID_STM = "select item_id, account_id, purchaser_account_id," +
            " purchaser_username, start_date, end_date, provision_types, created," +
            " modified from gw_item_provisions where purchaser_account_id = ?";

    public final static String GET_ITEM_PROVISIONS_BY_ACCOUNT_ID_STM = "select item_id, account_id, purchaser_account_id," +
            " purchaser_username, start_date, end_date, provision_types, created," +
            " modified from gw_item_provisions where account_id = ?";

    /**
     * Nine columns with six placeholders: start_date, created and modified are now(). Binding
     * order is item_id, account_id, purchaser_account_id, purchaser_username, end_date,
     * provision_types.
     */
    public final static String CREATE_ITEM_PROVISION_STM = "INSERT INTO gw_item_provisions (item_id, account_id, purchaser_account_id, " +
            "purchaser_username, start_date, end_date, provision_types, created," +
            " modified) " +
            "values(?,?,?,?,now(),?,?,now(),now())";

    /**
     * Matches by item_id alone, so it changes the provisions of every purchaser of the item, while
     * DELETE_ITEM_PROVISION_STM also needs the purchaser account.
     */
    public final static String UPDATE_ITEM_PROVISION_STM = "UPDATE gw_item_provisions " +
            "SET start_date = ?, end_date = ?, provision_types = ?, modified = now() " +
            "WHERE item_id = ?";

    /**
     * Removes one purchaser's provision of one item.
     */
    public final static String DELETE_ITEM_PROVISION_STM = "delete from gw_item_provisions " +
            "where item_id = ? and purchaser_account_id = ?";

    /**
     * Returns the item's group ids limited to groups of the account; parameter 1 is the item id.
     */
    public final static String GET_ITEM_ACCOUNT_GROUP_IDS_STM = "select ig.group_id from gw_items_groups ig, gw_groups g " +
            "where g.id = ig.group_id " +
            "and ig.item_id = ? " +
            "and g.account_id = ?";

    /**
     * A private constructor, so the class only supplies its static strings.
     */
    private DbConstants() {}

    // First decoding step: a one-character input has its character flipped with 0x1e.
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        int length;
        do {
            length = chars.length;
            // An array of two or more characters is returned as it is, so this step changes only
            // single-character input.
            if (length >= 2) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x1e;
        return chars;
    }

    // Second decoding step: each character is flipped with a key chosen by its position modulo 5.
    private static String xorToString(char[] cs) {
        // Flips each character in place in the given array and builds the result from it.
        int length = cs.length;
        int i = 0;
        do {
            int key;
            // The key repeats every five positions: index 7 gives 7 % 5 = 2 and so uses the key of
            // index 2.
            switch (i % 5) {
                case 0:
                    key = 0x58;
                    break;
                case 1:
                    key = 0x5A;
                    break;
                case 2:
                    key = 0x26;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 0x1E;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        } while (i < length);
        // intern() returns the pooled instance of the string.
        return new String(cs).intern();
    }

    static {
        // Static field initializers and this block run in text order at class load, so this runs
        // after every constant above.
        StringBuilder builder = new StringBuilder();
        builder.append(xorToString(toXorChars(""))).append(GWNotificationTargetType.user);
        // The statement text is a decoded piece, the string form of GWNotificationTargetType.user,
        // then a second decoded piece.
        GET_USER_NOTIFS_STM = builder.append(xorToString(toXorChars(""))).toString();
        // A fresh builder, since the first one still holds the whole GET_USER_NOTIFS_STM text and
        // reusing it would put that text in front of the delete.
        builder = new StringBuilder();
        // A decoded piece, then the user target type, then a single quote character.
        DEL_USER_NOTIFS_STM = builder.append(xorToString(toXorChars(""))).append(GWNotificationTargetType.user)
                .append("'").toString();
    }

}
