/*
 * Maps the GWDatabase operations onto SQL tables through plain JDBC. Each public method builds a
 * statement, binds its values through query, queryOne, update or updateSet, and turns rows into
 * portal objects with a static to... mapper. Every statement borrows its own connection from the
 * single DataSource and closes it, so the several statements of one method, such as the insert and
 * usage update of createItem, run on separate connections, and nothing here groups them into one
 * transaction. Values pass through toDb, which stores dates as timestamps and enums by name, and
 * the mappers read them back with toEnum, so stored names must match enum constants. Column and
 * table names that cannot be bound come from literals, from sortColumn whitelists or through the
 * identifier check.
 */
package com.esri.gw.db;

import com.esri.gw.GWException;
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
import com.esri.gw.data.GWAccountAccess;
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
import com.esri.gw.data.GWAccountSubscriptionState;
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
import com.esri.gw.data.GWGroupAccess;
import com.esri.gw.data.GWGroupApplication;
import com.esri.gw.data.GWGroupCapability;
import com.esri.gw.data.GWGroupMemberType;
import com.esri.gw.data.GWGroupUser;
import com.esri.gw.data.GWGroupUserMembership;
import com.esri.gw.data.GWIDPUserSignUpMode;
import com.esri.gw.data.GWIdp;
import com.esri.gw.data.GWImportedPackageInfo;
import com.esri.gw.data.GWIndexItemInfo;
import com.esri.gw.data.GWInvitation;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemAccess;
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
import com.esri.gw.data.GWItemType;
import com.esri.gw.data.GWItemUserEntitlements;
import com.esri.gw.data.GWItemUserSession;
import com.esri.gw.data.GWLimit;
import com.esri.gw.data.GWListingLicenseByType;
import com.esri.gw.data.GWListingProvision;
import com.esri.gw.data.GWLockoutLoginPolicy;
import com.esri.gw.data.GWLongLivedToken;
import com.esri.gw.data.GWLongLivedTokenSearchParams;
import com.esri.gw.data.GWNotification;
import com.esri.gw.data.GWNotificationTargetType;
import com.esri.gw.data.GWNotificationType;
import com.esri.gw.data.GWOAuth2RelayStateSession;
import com.esri.gw.data.GWOIDCProvider;
import com.esri.gw.data.GWPushNotificationApp;
import com.esri.gw.data.GWRating;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWRegisteredAppType;
import com.esri.gw.data.GWRelationship;
import com.esri.gw.data.GWRelationshipDirection;
import com.esri.gw.data.GWRelationshipSearchParams;
import com.esri.gw.data.GWRolePrivileges;
import com.esri.gw.data.GWSAMLFederation;
import com.esri.gw.data.GWSecurityPolicy;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWSortOrder;
import com.esri.gw.data.GWTask;
import com.esri.gw.data.GWTaskCronSchedule;
import com.esri.gw.data.GWTaskRun;
import com.esri.gw.data.GWTaskRunStatus;
import com.esri.gw.data.GWTaskState;
import com.esri.gw.data.GWTrustedOrg;
import com.esri.gw.data.GWTrustedOrgs;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAccess;
import com.esri.gw.data.GWUserAppResource;
import com.esri.gw.data.GWUserAppResourceAccess;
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
import com.esri.gw.scheduler.CronJobType;
import com.esri.gw.util.DateFilter;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;
import com.esri.gw.webhooks.Webhook;
import com.esri.gw.webhooks.WebhookConfig;
import com.esri.gw.webhooks.WebhookEvent;
import com.esri.gw.webhooks.WebhookRegistry;
import com.esri.gw.webhooks.WebhookSettings;
import com.esri.gw.webhooks.WebhookStatus;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.sql.DataSource;
import org.apache.commons.lang3.tuple.Pair;

/**
 * The portal database on PostgreSQL: the implementation of GWDatabase that the program uses. Its tables are
 * created from /gw-data/schema.sql when missing. Methods whose tables are not written yet throw
 * UnsupportedOperationException naming the method.
 */
public class GWDatabaseImpl implements GWDatabase {

  /**
   * Every user read selects these aliased columns together with USER_FROM, because toUser reads
   * each one by its label; a column added to toUser must be added here too. storage_use comes from
   * the joined usage table and is coalesced to 0, so a user without a gw_users_usage row maps to a
   * storage usage of 0 rather than SQL NULL.
   */
  private static final String USER_COLS = "u.username, u.id, u.email, u.fullname, u.first_name, u.last_name, u.organization, "
      + "u.description, u.tags, u.thumbnail, u.access, u.role, u.user_level, u.account_id, u.provider, u.idp_user_name, "
      + "u.disabled, u.culture, u.region, u.user_type, u.session_generation, u.quota, u.security_question_idx, u.last_login, "
      + "u.dp_status, u.dp_date, u.link_id, u.created, u.modified, coalesce(s.storage_use, 0) AS storage_use";
  /**
   * A LEFT JOIN keeps users that have no usage row; an inner join would drop such users from every
   * lookup and listing. USER_COLS must follow SELECT, and this fragment must come before any WHERE
   * clause the caller appends.
   */
  private static final String USER_FROM = " FROM gw_users u LEFT JOIN gw_users_usage s ON s.username = u.username";
  /**
   * The i-prefixed columns toItem reads by label; every item query selects exactly these, so
   * toItem and this list must change together. getGroupItems uses them with SELECT DISTINCT, and
   * PostgreSQL requires each ORDER BY expression of a DISTINCT query to appear in the select list.
   */
  private static final String ITEM_COLS = "i.id, i.item, i.item_type, i.owner, i.owner_folder, i.access, i.created, i.item_size, "
      + "i.num_comments, i.num_ratings, i.avg_rating, i.num_views, i.modified, i.account_id, i.sub_types, i.listed, "
      + "i.is_protected, i.storage_region";
  /**
   * The g-prefixed columns toGroup reads; queries that join gw_groups with gw_groups_users or
   * gw_items_groups select only these, so the join tables' own columns never reach toGroup.
   */
  private static final String GROUP_COLS = "g.id, g.title, g.owner, g.description, g.snippet, g.tags, g.phone, g.thumbnail, "
      + "g.access, g.is_organization, g.is_invitationonly, g.created, g.featured_items_id, g.modified, g.account_id, "
      + "g.sort_field, g.sort_order, g.is_view_only, g.capabilities, g.provider, g.provider_group_name";
  /**
   * User sort fields a caller may name. A column name is spliced into ORDER BY and cannot be bound
   * as a parameter, so sortColumn trims and lowercases the caller's field and falls back to
   * username for anything else. Example: " Email " becomes email, while "password" becomes
   * username.
   */
  private static final Set<String> USER_SORT = new HashSet<>(Arrays.asList("username", "fullname", "email", "created",
      "modified", "role"));
  /**
   * Item sort fields, created by default. Each must also appear in ITEM_COLS: getGroupItems sorts
   * a SELECT DISTINCT, and PostgreSQL rejects an ORDER BY column missing from a DISTINCT select
   * list, so adding a field here alone would make that query fail.
   */
  private static final Set<String> ITEM_SORT = new HashSet<>(Arrays.asList("created", "modified", "owner", "item_size",
      "num_views", "avg_rating", "item"));

  /**
   * The one pool behind every statement; query and update borrow a connection per call and close
   * it on return, and getDataSource and getReadOnlyDataSourceForPortal both hand out this same
   * object.
   */
  private final DataSource dataSource;
  private boolean portal;

  /** Uses the portal database behind the data source, creating its tables (schema.sql) where they are missing. */
  public GWDatabaseImpl(DataSource dataSource) {
    // The whole schema.sql runs as one execute on each construction, so the script must tolerate
    // tables that already exist. A missing resource leaves in null, readAllBytes then throws
    // NullPointerException, and the catch turns it, like any SQL or I/O failure, into a
    // GWException, so no instance is built without its schema having run.
    this.dataSource = dataSource;
    try (InputStream in = GWDatabaseImpl.class.getResourceAsStream("/gw-data/schema.sql");
         Connection con = dataSource.getConnection(); Statement st = con.createStatement()) {
      st.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new GWException("cannot create the portal database schema", e);
    }
  }

  /**
   * Turns the current row of a ResultSet into one object. query calls it once per row after
   * rs.next(), so a mapper reads columns but never moves the cursor itself. Lambdas and the static
   * to... methods fit it, and a SQLException they throw is wrapped by query.
   */
  private interface RowMapper<T> {
    T map(ResultSet rs) throws SQLException;
  }

  /**
   * Converts a value into what ps.setObject binds. A java.util.Date, a Timestamp included, becomes
   * a new Timestamp of its milliseconds; an enum becomes its name(); a GWUserRole its getName().
   * The checks run in that order, Date then Enum then GWUserRole. Everything else, null, strings,
   * numbers and arrays, passes unchanged.
   */
  private static Object toDb(Object value) {
    if (value instanceof Date) {
      return new Timestamp(((Date) value).getTime());
    } else if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    } else if (value instanceof GWUserRole) {
      return ((GWUserRole) value).getName();
    }
    return value;
  }

  /**
   * Binds each parameter through toDb at 1-based positions in the given order, so params must
   * match the placeholders one to one, then runs the query and maps every row; an empty result
   * gives an empty list, never null. Connection, statement and result set close on every exit, and
   * a SQLException is rethrown as GWException with the same message; since GWException leaves
   * without a throws clause it is unchecked, and callers need not declare it.
   */
  private <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
    try (Connection con = dataSource.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, toDb(params[i]));
      }
      List<T> rows = new ArrayList<>();
      try (ResultSet rs = ps.executeQuery()) {
        while (rs.next()) {
          rows.add(mapper.map(rs));
        }
      }
      return rows;
    } catch (SQLException e) {
      throw new GWException(e.getMessage(), e);
    }
  }

  /**
   * Returns the first mapped row, or null when there is none; any further rows are still read and
   * mapped by query but dropped. Callers that unbox the result, such as the count(*) checks, rely
   * on a count always yielding one row, while lookups that can miss, as in getItemNumComments,
   * must test for null first.
   */
  private <T> T queryOne(String sql, RowMapper<T> mapper, Object... params) {
    List<T> rows = query(sql, mapper, params);
    return rows.isEmpty() ? null : rows.get(0);
  }

  /**
   * Runs an INSERT, UPDATE or DELETE with the same binding rules as query and returns the affected
   * row count. Most callers turn an exact 1 into true, while deletions that may touch many rows
   * test for > 0. Example: an INSERT ... ON CONFLICT DO NOTHING that meets an existing row returns
   * 0.
   */
  private int update(String sql, Object... params) {
    try (Connection con = dataSource.getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, toDb(params[i]));
      }
      return ps.executeUpdate();
    } catch (SQLException e) {
      throw new GWException(e.getMessage(), e);
    }
  }

  /** Updates the given columns of one row, leaving out the null values (a caller sets only what changes). */
  private boolean updateSet(String table, String keyColumn, Object key, Map<String, Object> columns) {
    // modified is always set to now(), so every table passed here needs a modified column, and a
    // row's timestamp moves even when all given values are null. Example: columns("name", "x",
    // "tags", null) gives UPDATE t SET modified = now(), name = ? WHERE key = ? with params [x,
    // key]. Values boxed from primitive getters are never null, so such fields are written on
    // every call. The key is added last to fill the final placeholder; the result is true only
    // when exactly one row changed.
    StringBuilder sql = new StringBuilder("UPDATE " + table + " SET modified = now()");
    List<Object> params = new ArrayList<>();
    for (Map.Entry<String, Object> column : columns.entrySet()) {
      if (column.getValue() != null) {
        sql.append(", ").append(column.getKey()).append(" = ?");
        params.add(column.getValue());
      }
    }
    params.add(key);
    return update(sql + " WHERE " + keyColumn + " = ?", params.toArray()) == 1;
  }

  /**
   * Pairs alternating names and values into an ordered map. The argument count must be even, or
   * reading namesAndValues[i + 1] throws ArrayIndexOutOfBoundsException; a name given twice keeps
   * its later value. The insertion order fixes the order of the SET clauses updateSet writes.
   */
  private static Map<String, Object> columns(Object... namesAndValues) {
    Map<String, Object> columns = new LinkedHashMap<>();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      columns.put((String) namesAndValues[i], namesAndValues[i + 1]);
    }
    return columns;
  }

  /** The salted SHA-256 of a password, hex encoded, as kept in gw_users.sha_password. */
  private static String hashPassword(String password, String salt) {
    // The salt is put in front of the password before hashing, so one password under two salts
    // gives unrelated hashes. Each of the 32 digest bytes becomes two lowercase hex digits, the
    // Formatter treating a negative byte as unsigned: 0x0a gives 0a and -1 gives ff, so the result
    // always has 64 characters. SHA-256 is an algorithm every Java platform must provide, so the
    // catch only rethrows as GWException.
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] hash = digest.digest((salt + password).getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : hash) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new GWException(e.getMessage(), e);
    }
  }

  /**
   * Each password change draws a new salt from GWUtil.getUniqueId, stores it, then stores the hash
   * computed with that same salt. validateUser later reads the salt back and recomputes, so both
   * updates must use the one salt value drawn here. The two updates run on separate connections.
   */
  private void setPassword(String username, String password) {
    String salt = GWUtil.getUniqueId();
    update(DbConstants.UPDATE_GW_USER_PWD_SALT_STM, salt, username);
    update(DbConstants.UPDATE_GW_USER_SHAPASSW_STM, hashPassword(password, salt), username);
  }

  /** The order and page of a list; its limit and offset are the two last parameters, as paged(...) adds them. */
  private static String page(String sortColumn, boolean ascending) {
    // The sort column is concatenated into the text, so callers pass only literals or sortColumn
    // output. Example: page("u.email", false) gives ORDER BY u.email DESC LIMIT ? OFFSET ?, and
    // these two placeholders must be the last in the statement for the values paged appends to
    // line up.
    return " ORDER BY " + sortColumn + (ascending ? " ASC" : " DESC") + " LIMIT ? OFFSET ?";
  }

  /** The parameters followed by the page's limit (null, no limit, when num < 0) and offset (start counts from 1). */
  private static Object[] paged(int start, int num, Object... params) {
    // Example: start 11, num 10 appends 10 and 10, giving rows 11 to 20; start 0 and start 1 both
    // give offset 0; num -1 binds a null limit, which PostgreSQL treats as no limit at all; num 0
    // gives LIMIT 0 and an empty list. The copy leaves the caller's array untouched.
    Object[] all = Arrays.copyOf(params, params.length + 2);
    all[params.length] = num >= 0 ? num : null;
    all[params.length + 1] = Math.max(start - 1, 0);
    return all;
  }

  private static String sortColumn(String sortField, Set<String> allowed, String dflt) {
    // A null field, or one outside allowed, yields dflt; matching ignores case and surrounding
    // blanks, and the column returned is the lowercased field, which callers prefix with a table
    // alias where their query joins tables.
    String field = sortField == null ? null : sortField.trim().toLowerCase();
    return field != null && allowed.contains(field) ? field : dflt;
  }

  private static <E extends Enum<E>> E toEnum(Class<E> type, String value) {
    // Reads an enum by the name toDb stored. SQL NULL gives null, while a stored string that names
    // no constant makes Enum.valueOf throw IllegalArgumentException, which is not a SQLException
    // and so leaves query without being wrapped in GWException.
    return value == null ? null : Enum.valueOf(type, value);
  }

  private static GWUser toUser(ResultSet rs) throws SQLException {
    // Maps one row of USER_COLS; labels come without the u. prefix because JDBC reports bare
    // column names. role and user_level are read with GWUserRole.fromString and
    // GWUserLevel.fromString, while writes store the role through toDb and the level as
    // getValue(); the other enums go through toEnum. getInt and getLong give 0 for SQL NULL, so a
    // null quota or security_question_idx reads back as 0.
    GWUser user = new GWUser().setUsername(rs.getString("username")).setEmail(rs.getString("email"))
        .setFullName(rs.getString("fullname")).setFirstName(rs.getString("first_name")).setLastName(rs.getString("last_name"))
        .setOrganization(rs.getString("organization")).setDescription(rs.getString("description"))
        .setTags(rs.getString("tags")).setThumbnail(rs.getString("thumbnail"))
        .setAccess(toEnum(GWUserAccess.class, rs.getString("access"))).setRole(GWUserRole.fromString(rs.getString("role")))
        .setLevel(GWUserLevel.fromString(rs.getString("user_level"))).setAccountId(rs.getString("account_id"))
        .setProvider(rs.getString("provider")).setDisabled(rs.getBoolean("disabled")).setCulture(rs.getString("culture"))
        .setRegion(rs.getString("region")).setUserType(toEnum(GWUserType.class, rs.getString("user_type")))
        .setSessionGeneration(rs.getInt("session_generation")).setStorageQuota(rs.getLong("quota"))
        .setSecurityQuestionIdx(rs.getInt("security_question_idx")).setLastLogin(rs.getTimestamp("last_login"))
        .setDeniedPartyStatus(toEnum(DpStatus.class, rs.getString("dp_status"))).setDeniedPartyDate(rs.getTimestamp("dp_date"))
        .setStorageUsage(rs.getLong("storage_use")).setCreated(rs.getTimestamp("created")).setModified(rs.getTimestamp("modified"));
    user.setId(rs.getString("id"));
    user.setIdpUsername(rs.getString("idp_user_name"));
    user.setLinkId(rs.getString("link_id"));
    return user;
  }

  private static GWItem toItem(ResultSet rs) throws SQLException {
    // Maps one ITEM_COLS row. Numeric columns read as 0 and booleans as false when SQL NULL, and
    // item_type and access must hold GWItemType and GWItemAccess constant names, as createItem
    // stores them through toDb.
    GWItem item = new GWItem().setId(rs.getString("id")).setItem(rs.getString("item"))
        .setItemType(toEnum(GWItemType.class, rs.getString("item_type"))).setOwner(rs.getString("owner"))
        .setOwnerFolder(rs.getString("owner_folder")).setAccess(toEnum(GWItemAccess.class, rs.getString("access")))
        .setCreated(rs.getTimestamp("created")).setSize(rs.getLong("item_size")).setNumComments(rs.getInt("num_comments"))
        .setNumRatings(rs.getInt("num_ratings")).setAvgRating(rs.getFloat("avg_rating")).setNumViews(rs.getInt("num_views"))
        .setModified(rs.getTimestamp("modified")).setAccountId(rs.getString("account_id"))
        .setProtected(rs.getBoolean("is_protected")).setStorageRegion(rs.getString("storage_region"));
    item.setSubTypes(rs.getInt("sub_types"));
    item.setListed(rs.getBoolean("listed"));
    return item;
  }

  private static GWGroup toGroup(ResultSet rs) throws SQLException {
    // Maps one GROUP_COLS row; access and sort_order must hold GWGroupAccess and GWSortOrder
    // constant names. capabilities is read back as the raw stored string, which hasGroupCapability
    // later tests through group.hasCapability.
    GWGroup group = new GWGroup().setGroupId(rs.getString("id")).setTitle(rs.getString("title")).setOwner(rs.getString("owner"))
        .setDescription(rs.getString("description")).setSnippet(rs.getString("snippet")).setTags(rs.getString("tags"))
        .setPhone(rs.getString("phone")).setThumbnail(rs.getString("thumbnail"))
        .setAccess(toEnum(GWGroupAccess.class, rs.getString("access"))).setOrganization(rs.getBoolean("is_organization"))
        .setInvitationOnly(rs.getBoolean("is_invitationonly")).setCreated(rs.getTimestamp("created"))
        .setFeaturedItemsId(rs.getString("featured_items_id")).setModified(rs.getTimestamp("modified"))
        .setAccountId(rs.getString("account_id")).setSortField(rs.getString("sort_field"))
        .setSortOrder(toEnum(GWSortOrder.class, rs.getString("sort_order"))).setViewOnly(rs.getBoolean("is_view_only"));
    group.setCapabilities(rs.getString("capabilities"));
    group.setProvider(rs.getString("provider")).setProviderGroupName(rs.getString("provider_group_name"));
    return group;
  }

  private static GWAccount toAccount(ResultSet rs) throws SQLException {
    // Maps a SELECT * row of gw_accounts, so it depends on the table's column labels rather than
    // on a fixed column list. The type column becomes the subscription type and state the
    // GWAccountSubscriptionState; category_schema_statuses reads 0 when SQL NULL.
    GWAccount account = new GWAccount().setId(rs.getString("id")).setName(rs.getString("name")).setDescription(rs.getString("description"))
        .setFeaturedGroupsIds(rs.getString("featured_groups_ids")).setCanSharePublic(rs.getBoolean("can_share_public"))
        .setCanSearchPublic(rs.getBoolean("can_search_public")).setThumbnail(rs.getString("thumbnail"))
        .setUrlHostname(rs.getString("url_hostname")).setUrlKey(rs.getString("url_key"))
        .setAccess(toEnum(GWAccountAccess.class, rs.getString("access"))).setAllSSL(rs.getBoolean("all_ssl"))
        .setCulture(rs.getString("culture")).setRegion(rs.getString("region")).setCreated(rs.getTimestamp("created"))
        .setModified(rs.getTimestamp("modified")).setSubscriptionType(rs.getString("type"))
        .setSubscriptionState(toEnum(GWAccountSubscriptionState.class, rs.getString("state")))
        .setSubscriptionId(rs.getString("subscription_id"));
    account.setCategorySchemaStatuses(rs.getInt("category_schema_statuses"));
    return account;
  }

  //////////////////
  // Connection Pool

  @Override
  public DataSource getDataSource() {
    // Callers receive the pool itself, so connections they take come from the same pool these
    // methods borrow from for every statement.
    return dataSource;
  }

  @Override
  public DataSource getReadOnlyDataSourceForPortal() {
    // Returns the same pool as getDataSource; this class keeps no separate read-only source.
    return dataSource;
  }

  @Override
  public void setPortal(boolean isPortal) {
    this.portal = isPortal;
  }

  //////////////////
  // User operations

  @Override
  public boolean doesUserExist(String username) {
    // The statement's first column is read as a count, and any value above 0 means the user name
    // exists.
    return queryOne(DbConstants.GW_USER_EXISTENCE_CHECK_STM, rs -> rs.getInt(1), username) > 0;
  }

  @Override
  public boolean doesUserExist(String username, boolean includeMigrated) {
    // includeMigrated does not change the query; both overloads give the same answer.
    return doesUserExist(username);
  }

  @Override
  public boolean doesUserByIdExist(String id) {
    // Looks the user up by the id column rather than the user name; createUser fills that id when
    // the caller leaves it null.
    return queryOne("SELECT count(*) FROM gw_users WHERE id = ?", rs -> rs.getInt(1), id) > 0;
  }

  @Override
  public GWUser getUser(String username) {
    // Returns null when no row matches; thanks to the LEFT JOIN a user without a usage row still
    // comes back, with storage usage 0.
    return queryOne("SELECT " + USER_COLS + USER_FROM + " WHERE u.username = ?", GWDatabaseImpl::toUser, username);
  }

  @Override
  public GWUser getUser(String username, boolean includeMigrated) {
    // includeMigrated is not used; the result equals getUser(username).
    return getUser(username);
  }

  @Override
  public GWUser getUserById(String userId) {
    // Same columns and mapping as getUser, keyed on u.id; null when no user has the id.
    return queryOne("SELECT " + USER_COLS + USER_FROM + " WHERE u.id = ?", GWDatabaseImpl::toUser, userId);
  }

  @Override
  public boolean createUser(GWUser user) {
    // Inserts 24 columns, and the values must keep the listed order. A user without an id gets
    // GWUtil.getUniqueId, but that id is not written back to the passed object, so read the row
    // again to learn it. user_level stores getLevel().getValue(), role goes through toDb, and the
    // password is not part of the insert.
    boolean created = update("INSERT INTO gw_users (username, id, email, fullname, first_name, last_name, "
        + "organization, description, tags, thumbnail, access, role, user_level, account_id, provider, idp_user_name, "
        + "disabled, culture, region, user_type, session_generation, quota, security_question_idx, security_answer) "
        + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
        user.getUsername(), user.getId() != null ? user.getId() : GWUtil.getUniqueId(), user.getEmail(),
        user.getFullName(), user.getFirstName(), user.getLastName(), user.getOrganization(), user.getDescription(),
        user.getTags(), user.getThumbnail(), user.getAccess(), user.getRole(),
        user.getLevel() == null ? null : user.getLevel().getValue(), user.getAccountId(), user.getProvider(),
        user.getIdpUsername(), user.isDisabled(), user.getCulture(), user.getRegion(), user.getUserType(),
        user.getSessionGeneration(), user.getStorageQuota(), user.getSecurityQuestionIdx(), user.getSecurityAnswer()) == 1;
    // Runs only once the user row exists: INSERT_USER_USAGE_STM adds the usage row that USER_FROM
    // joins, then a non-empty password gets its salt and hash. Their row counts are not checked,
    // so the result reports only the gw_users insert.
    if (created) {
      update(DbConstants.INSERT_USER_USAGE_STM, user.getUsername());
      if (!GWUtil.isEmpty(user.getPassword())) {
        setPassword(user.getUsername(), user.getPassword());
      }
    }
    return created;
  }

  @Override
  public boolean updateUser(GWUser user) {
    // Writes only the non-null fields through updateSet, keyed by user name, so the user name
    // itself cannot change here. A security_question_idx of -1 becomes null and keeps the stored
    // index, while 3 stores 3. disabled is written on every call whenever isDisabled yields a
    // non-null value, which a primitive boolean always does. A password is applied only when the
    // row was found and the password is non-empty; an empty one keeps the old hash.
    boolean updated = updateSet("gw_users", "username", user.getUsername(), columns("email", user.getEmail(),
        "fullname", user.getFullName(), "first_name", user.getFirstName(), "last_name", user.getLastName(),
        "organization", user.getOrganization(), "description", user.getDescription(), "tags", user.getTags(),
        "thumbnail", user.getThumbnail(), "access", user.getAccess(), "role", user.getRole(),
        "user_level", user.getLevel() == null ? null : user.getLevel().getValue(), "account_id", user.getAccountId(),
        "provider", user.getProvider(), "idp_user_name", user.getIdpUsername(), "disabled", user.isDisabled(),
        "culture", user.getCulture(), "region", user.getRegion(), "user_type", user.getUserType(),
        "security_question_idx", user.getSecurityQuestionIdx() == -1 ? null : user.getSecurityQuestionIdx(),
        "security_answer", user.getSecurityAnswer()));
    if (updated && !GWUtil.isEmpty(user.getPassword())) {
      setPassword(user.getUsername(), user.getPassword());
    }
    return updated;
  }

  @Override
  public boolean validateUser(String username, String password) {
    // Reads the stored salt first; no row, a null salt or a null password returns false without a
    // second query. Otherwise the hash of the given password under that salt is looked up with
    // VALIDATE_GW_USER_STM, and any row it returns counts as a match.
    String salt = queryOne(DbConstants.GET_GW_USER_PWD_SALT_STM, rs -> rs.getString(1), username);
    return salt != null && password != null
        && queryOne(DbConstants.VALIDATE_GW_USER_STM, rs -> rs.getString(1), username, hashPassword(password, salt)) != null;
  }

  @Override
  public boolean incrementUserSessionGeneration(String username) {
    // Increments session_generation through the constant statement; toUser reads the new value on
    // the next getUser, and false means no user row matched.
    return update(DbConstants.UPDATE_GW_USER_INCREMENT_SESSION_GEN_STM, username) == 1;
  }

  @Override
  public boolean validateUserSecurityAnswer(String username, String securityAnswer) {
    // Any row the statement returns for the pair counts as a valid answer; no row gives false.
    return queryOne(DbConstants.VALIDATE_GW_USER_SEC_ANSWER_STM, rs -> rs.getString(1), username, securityAnswer) != null;
  }

  @Override
  public boolean updateUserDpStatus(String username, DpStatus status, Date startedAt) {
    // The status is stored by enum name through toDb and startedAt as a Timestamp; a null for
    // either stores SQL NULL rather than leaving the column as it was.
    return update("UPDATE gw_users SET dp_status = ?, dp_date = ? WHERE username = ?", status, startedAt, username) == 1;
  }

  /** EsriIdSyncProcessor passes the user name first (and a null link id to unlink). */
  @Override
  public boolean updateUserLinkId(String username, String linkId) {
    // Unlike the updateSet-based updates, a null link id is written as SQL NULL here, and modified
    // is not touched.
    return update("UPDATE gw_users SET link_id = ? WHERE username = ?", linkId, username) == 1;
  }

  @Override
  public boolean updateUserLastLogin(String username) {
    // Uses the database clock, now(), rather than the application's; updateBatchUsersLastLogin
    // instead stores the times its caller supplies.
    return update("UPDATE gw_users SET last_login = now() WHERE username = ?", username) == 1;
  }

  @Override
  public boolean doesEmailExist(String email) {
    // EMAIL_EXISTENCE_CHECK_STM yields a count; several users may share an email, and
    // getUsernamesForEmail lists them.
    return queryOne(DbConstants.EMAIL_EXISTENCE_CHECK_STM, rs -> rs.getInt(1), email) > 0;
  }

  @Override
  public boolean deleteUser(String username) {
    // Group memberships are deleted first so that no gw_groups_users row keeps naming the user;
    // their count is ignored, and only the removal of the user row decides the result.
    update("DELETE FROM gw_groups_users WHERE username = ?", username);
    return update(DbConstants.DELETE_USER_STM, username) == 1;
  }

  @Override
  public boolean removeUserFromAccount(GWUser user) {
    // Detaches the user from the account without deleting it: the row stays reachable by user
    // name, and getAccountUsers no longer lists it.
    return update("UPDATE gw_users SET account_id = null, modified = now() WHERE username = ?", user.getUsername()) == 1;
  }

  @Override
  public List<String> getUsernamesForEmail(String email) {
    // Several user names can share one email, so this returns a list, empty when none match.
    return query(DbConstants.GET_USERNAMES_EMAIL_STM, rs -> rs.getString(1), email);
  }

  @Override
  public List<GWUser> getAccountUsers(String accountId, int start, int num, String sortField, boolean ascending, List<String> onlyNAdminRoles) {
    // Parameters are added in placeholder order: the account id, then the roles array when a
    // non-empty list is given (null or empty means every role), then paged adds limit and offset.
    // Example: roles [r], start 21, num 20, sort "created", descending gives ... AND u.role = ANY
    // (?) ORDER BY u.created DESC LIMIT ? OFFSET ? with [accountId, {r}, 20, 20].
    List<Object> params = new ArrayList<>();
    params.add(accountId);
    String sql = "SELECT " + USER_COLS + USER_FROM + " WHERE u.account_id = ?";
    if (onlyNAdminRoles != null && !onlyNAdminRoles.isEmpty()) {
      sql += " AND u.role = ANY (?)";
      params.add(onlyNAdminRoles.toArray(new String[0]));
    }
    sql += page("u." + sortColumn(sortField, USER_SORT, "username"), ascending);
    return query(sql, GWDatabaseImpl::toUser, paged(start, num, params.toArray()));
  }

  @Override
  public List<GWUser> getAccountUsers(String accountId, int start, int num, String sortField, boolean ascending, AccountUsersFilter filterByField, List<String> onlyNAdminRoles) {
    // A non-null filterByField throws; otherwise this is the six-argument form unchanged.
    if (filterByField != null) {
      throw new UnsupportedOperationException("getAccountUsers(filterByField)");
    }
    return getAccountUsers(accountId, start, num, sortField, ascending, onlyNAdminRoles);
  }

  @Override
  public List<GWUser> getAccountUsers(String accountId, int start, int num, String sortField, boolean ascending,
      AccountUsersFilter filterByField, DateFilter dateFilter, String searchText, List<String> filterUsernames,
      GWUserRole role, GWUserLevel level, String userLicenseTypeId, List<String> onlyNAdminRoles) {
    // Any of these three filters throws before a statement runs; the others are joined with AND in
    // the order they are appended, which is also the order their values enter params.
    if (filterByField != null || dateFilter != null || userLicenseTypeId != null) {
      throw new UnsupportedOperationException("getAccountUsers(filterByField, dateFilter, userLicenseTypeId)");
    }
    List<Object> params = new ArrayList<>();
    params.add(accountId);
    String sql = "SELECT " + USER_COLS + USER_FROM + " WHERE u.account_id = ?";
    // searchText is wrapped as %text% and matched case-insensitively against user name or full
    // name; an empty string gives %% and matches every user, and % or _ in the text act as ILIKE
    // wildcards.
    if (searchText != null) {
      sql += " AND (u.username ILIKE ? OR u.fullname ILIKE ?)";
      params.add("%" + searchText + "%");
      params.add("%" + searchText + "%");
    }
    // Applied even when empty, unlike onlyNAdminRoles below: an empty list binds an empty array,
    // ANY of an empty array matches nothing, and the result is an empty list.
    if (filterUsernames != null) {
      sql += " AND u.username = ANY (?)";
      params.add(filterUsernames.toArray(new String[0]));
    }
    if (role != null) {
      sql += " AND u.role = ?";
      params.add(role);
    }
    // Compared with getValue(), the form createUser and updateUser store in user_level.
    if (level != null) {
      sql += " AND u.user_level = ?";
      params.add(level.getValue());
    }
    if (onlyNAdminRoles != null && !onlyNAdminRoles.isEmpty()) {
      sql += " AND u.role = ANY (?)";
      params.add(onlyNAdminRoles.toArray(new String[0]));
    }
    sql += page("u." + sortColumn(sortField, USER_SORT, "username"), ascending);
    return query(sql, GWDatabaseImpl::toUser, paged(start, num, params.toArray()));
  }

  @Override
  public String getOldestAccountAdminUserName(String accountId) {
    // The account admin with the earliest created time; ties go to the alphabetically first user
    // name, so repeated calls agree. GWUserRole.account_admin is converted by toDb before binding,
    // and null comes back when the account has no admin.
    return queryOne("SELECT username FROM gw_users WHERE account_id = ? AND role = ? ORDER BY created, username LIMIT 1",
        rs -> rs.getString(1), accountId, GWUserRole.account_admin);
  }

  @Override
  public List<String> getAccountUserNames(String accountId) {
    // Every user name of the account in name order, unpaged.
    return query("SELECT username FROM gw_users WHERE account_id = ? ORDER BY username", rs -> rs.getString(1), accountId);
  }

  @Override
  public int getNumAccountUsers(String accountId, List<String> onlyNAdminRoles) {
    // Applies the same role rule as getAccountUsers, empty or null meaning every role, so a count
    // and a list with the same arguments agree on the total.
    if (onlyNAdminRoles != null && !onlyNAdminRoles.isEmpty()) {
      return queryOne("SELECT count(*) FROM gw_users WHERE account_id = ? AND role = ANY (?)", rs -> rs.getInt(1),
          accountId, onlyNAdminRoles.toArray(new String[0]));
    }
    return queryOne("SELECT count(*) FROM gw_users WHERE account_id = ?", rs -> rs.getInt(1), accountId);
  }

  ///////////////////
  // Group operations

  @Override
  public boolean doesGroupExist(String groupId) {
    // The statement's first column is a count; above 0 means the group exists.
    return queryOne(DbConstants.CHECK_GROUP_EXISTENCE_STM, rs -> rs.getInt(1), groupId) > 0;
  }

  @Override
  public GWGroup getGroupByTitle(String title) {
    // Titles are matched exactly and are not unique here: with several groups of one title, the
    // first row the database returns wins, in no set order.
    return queryOne("SELECT " + GROUP_COLS + " FROM gw_groups g WHERE g.title = ?", GWDatabaseImpl::toGroup, title);
  }

  @Override
  public List<GWGroup> getAllGroupsWithProvider(String provider) {
    // Groups whose provider equals the given value, in no set order.
    return query("SELECT " + GROUP_COLS + " FROM gw_groups g WHERE g.provider = ?", GWDatabaseImpl::toGroup, provider);
  }

  @Override
  public boolean removeGroupFromAccount(GWGroup group) {
    // Clears account_id and touches modified; the group row and its memberships remain.
    return update("UPDATE gw_groups SET account_id = null, modified = now() WHERE id = ?", group.getGroupId()) == 1;
  }

  @Override
  public GWGroup getGroup(String groupId) {
    // Null when no group has the id.
    return queryOne("SELECT " + GROUP_COLS + " FROM gw_groups g WHERE g.id = ?", GWDatabaseImpl::toGroup, groupId);
  }

  @Override
  public boolean createGroup(GWGroup group) {
    // CREATE_GROUP_STM takes these 16 values in this order; capabilities, provider and
    // provider_group_name are not among them.
    boolean created = update(DbConstants.CREATE_GROUP_STM, group.getGroupId(), group.getTitle(), group.getOwner(),
        group.getDescription(), group.getSnippet(), group.getTags(), group.getPhone(), group.getThumbnail(), group.getAccess(),
        group.isOrganization(), group.isInvitationOnly(), group.getFeaturedItemsId(), group.getAccountId(),
        group.getSortField(), group.getSortOrder(), group.isViewOnly()) == 1;
    // Those three columns are written by a second statement, only after the insert succeeded;
    // between the two, which use separate connections, the row exists with them unset, and the
    // second statement's count does not affect the result.
    if (created) {
      update("UPDATE gw_groups SET capabilities = ?, provider = ?, provider_group_name = ? WHERE id = ?",
          group.getCapabilities(), group.getProvider(), group.getProviderGroupName(), group.getGroupId());
    }
    return created;
  }

  @Override
  public boolean updateGroup(GWGroup group) {
    // Keyed by group id through updateSet: null fields keep their stored values, while flags such
    // as is_organization and is_view_only are written whenever their getters return a non-null
    // value.
    return updateSet("gw_groups", "id", group.getGroupId(), columns("title", group.getTitle(), "owner", group.getOwner(),
        "description", group.getDescription(), "snippet", group.getSnippet(), "tags", group.getTags(),
        "phone", group.getPhone(), "thumbnail", group.getThumbnail(), "access", group.getAccess(),
        "is_organization", group.isOrganization(), "is_invitationonly", group.isInvitationOnly(),
        "featured_items_id", group.getFeaturedItemsId(), "account_id", group.getAccountId(),
        "sort_field", group.getSortField(), "sort_order", group.getSortOrder(), "is_view_only", group.isViewOnly(),
        "capabilities", group.getCapabilities(), "provider", group.getProvider(),
        "provider_group_name", group.getProviderGroupName()));
  }

  @Override
  public boolean deleteGroup(String groupId) {
    // True only when exactly one row was deleted.
    return update(DbConstants.DEL_GROUP_STM, groupId) == 1;
  }

  /** Adds the users as admins or members of the group; returns those that are no users of the portal. */
  @Override
  public List<String> addGroupUsers(String groupId, Collection<String> admins, Collection<String> members) {
    // Admins are handled before members, and each insert is an upsert on (group_id, username) that
    // rewrites is_admin. So a name in both lists ends as a plain member, its admin row overwritten
    // in the second pass. The collections are told apart by identity, so passing one collection as
    // both makes both passes write admins. A null collection is skipped, and each name costs an
    // existence query plus an insert.
    List<String> invalid = new ArrayList<>();
    for (Collection<String> usernames : Arrays.asList(admins, members)) {
      if (usernames == null) {
        continue;
      }
      boolean admin = usernames == admins;
      for (String username : usernames) {
        if (!doesUserExist(username)) {
          invalid.add(username);
        } else {
          update("INSERT INTO gw_groups_users (group_id, username, is_admin) VALUES (?,?,?)"
              + " ON CONFLICT (group_id, username) DO UPDATE SET is_admin = excluded.is_admin", groupId, username, admin);
        }
      }
    }
    return invalid;
  }

  @Override
  public List<String> removeGroupUsers(String groupId, List<String> usernames) {
    // Deletes one membership per name; names whose delete touched no row, such as non-members, are
    // returned, so an empty list means every name was removed.
    List<String> notRemoved = new ArrayList<>();
    for (String username : usernames) {
      if (update(DbConstants.REMOVE_GROUP_USERS_STM, groupId, username) != 1) {
        notRemoved.add(username);
      }
    }
    return notRemoved;
  }

  @Override
  public List<String> getUserGroupIds(String username) {
    // The ids as GET_USER_GROUP_IDS_STM returns them; getUserGroups gives the full groups ordered
    // by title.
    return query(DbConstants.GET_USER_GROUP_IDS_STM, rs -> rs.getString(1), username);
  }

  @Override
  public List<GWGroup> getUserGroups(String username) {
    // Joins memberships with groups, so only groups where the user has a gw_groups_users row
    // appear; a group the user owns without a membership row is not listed.
    return query("SELECT " + GROUP_COLS + " FROM gw_groups_users gu, gw_groups g WHERE gu.username = ? AND gu.group_id = g.id"
        + " ORDER BY g.title", GWDatabaseImpl::toGroup, username);
  }

  /** The group's admins ([0]) and its other members ([1]). */
  @Override
  public String[][] getGroupUsers(String groupId) {
    // The mapper does the work: it appends column 1 to admins or members depending on column 2,
    // and the list of booleans query builds from its results is discarded. GET_GROUP_USERS_STM
    // must therefore return the user name first and the admin flag second.
    List<String> admins = new ArrayList<>();
    List<String> members = new ArrayList<>();
    query(DbConstants.GET_GROUP_USERS_STM, rs -> (rs.getBoolean(2) ? admins : members).add(rs.getString(1)), groupId);
    return new String[][] { admins.toArray(new String[0]), members.toArray(new String[0]) };
  }

  @Override
  public List<GWGroup> getUserOwnedGroups(String username) {
    // Groups whose owner column names the user, by title; membership rows play no part.
    return query("SELECT " + GROUP_COLS + " FROM gw_groups g WHERE g.owner = ? ORDER BY g.title", GWDatabaseImpl::toGroup,
        username);
  }

  @Override
  public int getNumUserOwnedGroups(String username) {
    // Counts the same rows getUserOwnedGroups lists.
    return queryOne("SELECT count(*) FROM gw_groups WHERE owner = ?", rs -> rs.getInt(1), username);
  }

  @Override
  public GWGroupMemberType getGroupMemberType(String groupId, String username) {
    // Ownership is checked on the group row first, so an owner is reported as owner even with a
    // membership row; then is_admin decides admin or member, and no row gives none. A missing
    // group skips the owner check but still looks for membership. username must not be null, since
    // equals is called on it.
    GWGroup group = getGroup(groupId);
    if (group != null && username.equals(group.getOwner())) {
      return GWGroupMemberType.owner;
    }
    Boolean admin = queryOne("SELECT is_admin FROM gw_groups_users WHERE group_id = ? AND username = ?",
        rs -> rs.getBoolean(1), groupId, username);
    return admin == null ? GWGroupMemberType.none : admin ? GWGroupMemberType.admin : GWGroupMemberType.member;
  }

  /** The user's membership of the group whose owner is given. */
  @Override
  public GWGroupUserMembership getGroupUserMembership(String groupId, String username, String owner) {
    // When the caller supplies the owner, the owner case is settled without reading the group.
    // Example: username u and owner u give owner at once; owner v falls through to
    // getGroupMemberType and its lookups.
    GWGroupMemberType memberType = username.equals(owner) ? GWGroupMemberType.owner : getGroupMemberType(groupId, username);
    return new GWGroupUserMembership(groupId, username).setMemberType(memberType);
  }

  @Override
  public boolean doesUserGroupTitleExist(String username, String groupTitle) {
    // A count above 0 means the user already has a group with that title.
    return queryOne(DbConstants.CHECK_USER_GROUP_TITLE_EXISTENCE_STM, rs -> rs.getInt(1), username, groupTitle) > 0;
  }

  /** The ids of the user's items shared with the group. */
  @Override
  public List<String> getUserGroupItems(String groupId, String username) {
    // The group id binds first and the user name second, matching the statement's placeholders.
    return query(DbConstants.GET_USER_GROUP_ITEMS_STM, rs -> rs.getString(1), groupId, username);
  }

  //////////////////
  // Item operations

  @Override
  public GWItem getItem(String itemId) {
    // Reads ITEM_COLS for one id; null when no item has it.
    return queryOne("SELECT " + ITEM_COLS + " FROM gw_items i WHERE i.id = ?", GWDatabaseImpl::toItem, itemId);
  }

  @Override
  public GWItem getItem(String itemId, boolean withRecycled) {
    // withRecycled does not change the query; both overloads return the same row.
    return getItem(itemId);
  }

  @Override
  public boolean createItem(GWItem item) {
    // Inserts 12 columns in the listed order; columns not listed, such as created, take whatever
    // the table supplies.
    boolean created = update("INSERT INTO gw_items (id, item, item_type, owner, owner_folder, access, item_size, account_id, "
        + "sub_types, listed, is_protected, storage_region) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", item.getId(), item.getItem(),
        item.getItemType(), item.getOwner(), item.getOwnerFolder(), item.getAccess(), item.getSize(), item.getAccountId(),
        item.getSubTypes(), item.isListed(), item.isProtected(), item.getStorageRegion()) == 1;
    // Only after a successful insert does UPDATE_USER_ITEM_USAGE_STM add the item's size to the
    // owner's usage, size bound first and owner second; deleteItem reverses it with the same two
    // values.
    if (created) {
      update(DbConstants.UPDATE_USER_ITEM_USAGE_STM, item.getSize(), item.getOwner());
    }
    return created;
  }

  @Override
  public boolean updateItem(GWItem item) {
    // Keyed by item id through updateSet; changing item_size here does not adjust the owner's
    // usage, which only createItem and deleteItem do.
    return updateSet("gw_items", "id", item.getId(), columns("item", item.getItem(), "item_type", item.getItemType(),
        "owner", item.getOwner(), "owner_folder", item.getOwnerFolder(), "access", item.getAccess(),
        "item_size", item.getSize(), "account_id", item.getAccountId(), "sub_types", item.getSubTypes(),
        "listed", item.isListed(), "is_protected", item.isProtected(), "storage_region", item.getStorageRegion()));
  }

  @Override
  public boolean removeItemFromAccount(GWItem item) {
    // Clears account_id only; owner, folder and group shares stay.
    return update("UPDATE gw_items SET account_id = null, modified = now() WHERE id = ?", item.getId()) == 1;
  }

  @Override
  public List<GWItem> getAllUserContent(String username) {
    // All of the user's items, oldest first, unpaged.
    return query("SELECT " + ITEM_COLS + " FROM gw_items i WHERE i.owner = ? ORDER BY i.created", GWDatabaseImpl::toItem,
        username);
  }

  @Override
  public List<GWItem> getAllAccountContent(String accountId, int startIndex, int numItems) {
    // Sorted by id so that pages stay stable between calls; startIndex counts from 1, and numItems
    // -1 means every row.
    return query("SELECT " + ITEM_COLS + " FROM gw_items i WHERE i.account_id = ?" + page("i.id", true),
        GWDatabaseImpl::toItem, paged(startIndex, numItems, accountId));
  }

  @Override
  public Iterator<GWItem> getAllAccountContent(String accountId) {
    // Passes start 0, which paged turns into offset 0, and num -1, a null limit, so every item of
    // the account is loaded into memory before the iterator is returned.
    return getAllAccountContent(accountId, 0, -1).iterator();
  }

  @Override
  public int getNumAccountItems(String accountId) {
    // Counts by account_id, so items detached with removeItemFromAccount no longer count.
    return queryOne("SELECT count(*) FROM gw_items WHERE account_id = ?", rs -> rs.getInt(1), accountId);
  }

  @Override
  public int getNumUserItems(String username) {
    return queryOne("SELECT count(*) FROM gw_items WHERE owner = ?", rs -> rs.getInt(1), username);
  }

  @Override
  public boolean deleteItem(String itemId) {
    // Reads the item first because its size and owner are needed to subtract usage after the row
    // is gone; an unknown id returns false with nothing run.
    GWItem item = getItem(itemId);
    if (item == null) {
      return false;
    }
    // The delete and usage update counts are not checked, so true means only that the item existed
    // when read.
    update(DbConstants.DELETE_ITEM_STM, itemId);
    update(DbConstants.UPDATE_USER_ITEM_USAGE_DELETE_STM, item.getSize(), item.getOwner());
    return true;
  }

  @Override
  public String getItemTypeForItemId(String itemId) {
    // The raw stored type name, not a GWItemType; null for an unknown id.
    return queryOne("SELECT item_type FROM gw_items WHERE id = ?", rs -> rs.getString(1), itemId);
  }

  @Override
  public List<GWGroup> getItemGroups(String itemId) {
    // Groups the item is shared with, ordered by title, from the gw_items_groups share rows.
    return query("SELECT " + GROUP_COLS + " FROM gw_items_groups a, gw_groups g WHERE a.item_id = ? AND a.group_id = g.id"
        + " ORDER BY g.title", GWDatabaseImpl::toGroup, itemId);
  }

  /** Whether the item is shared with one of the user's groups. */
  @Override
  public boolean isItemAccessible(String username, String itemId) {
    // Sharing counts only through a membership row: the item's owner or a group owner without a
    // gw_groups_users row gets false.
    return queryOne("SELECT count(*) FROM gw_items_groups ig, gw_groups_users gu WHERE gu.username = ?"
        + " AND ig.group_id = gu.group_id AND ig.item_id = ?", rs -> rs.getInt(1), username, itemId) > 0;
  }

  /** Whether one of the user's groups that the item is shared with has the capability. */
  @Override
  public boolean hasGroupCapability(String username, String itemId, GWGroupCapability capability) {
    // Loads each matching group with its capabilities and tests them in Java, returning at the
    // first group that has the capability; no shared group, or no membership, gives false.
    for (GWGroup group : query("SELECT " + GROUP_COLS + " FROM gw_items_groups ig, gw_groups_users gu, gw_groups g"
        + " WHERE gu.username = ? AND ig.group_id = gu.group_id AND ig.item_id = ? AND g.id = ig.group_id",
        GWDatabaseImpl::toGroup, username, itemId)) {
      if (group.hasCapability(capability)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public List<String> getItemGroupsIds(String itemId) {
    // Share rows only, in the order the table returns them.
    return query("SELECT group_id FROM gw_items_groups WHERE item_id = ?", rs -> rs.getString(1), itemId);
  }

  @Override
  public List<GWItem> getGroupItems(List<String> groupIds, int start, int num, String sortField, boolean ascending, List<String> types, String searchText) {
    // Type and text filters throw. Otherwise items shared with any of the groups are listed once
    // each, DISTINCT collapsing an item shared with two of them, sorted by an ITEM_SORT column,
    // created by default.
    if (types != null || searchText != null) {
      throw new UnsupportedOperationException("getGroupItems(types, searchText)");
    }
    String sql = "SELECT DISTINCT " + ITEM_COLS + " FROM gw_items_groups ig, gw_items i WHERE ig.group_id = ANY (?)"
        + " AND ig.item_id = i.id" + page("i." + sortColumn(sortField, ITEM_SORT, "created"), ascending);
    // The cast to Object makes the String[] one parameter; without it Java would take the array as
    // the varargs array itself and bind each group id at its own position, pushing limit and
    // offset out of place.
    return query(sql, GWDatabaseImpl::toItem, paged(start, num, (Object) groupIds.toArray(new String[0])));
  }

  @Override
  public List<String> addItemGroups(String itemId, List<String> groupIds) {
    // ON CONFLICT DO NOTHING makes an existing share report 0 rows, so the list holds only new
    // shares. Example: an item already shared with g1, called with [g1, g2], returns [g2].
    List<String> added = new ArrayList<>();
    for (String groupId : groupIds) {
      if (update("INSERT INTO gw_items_groups (item_id, group_id) VALUES (?,?) ON CONFLICT DO NOTHING", itemId, groupId) == 1) {
        added.add(groupId);
      }
    }
    return added;
  }

  @Override
  public List<String> removeItemGroups(String itemId, List<String> groupIds) {
    // Mirrors addItemGroups: only group ids whose share row was actually deleted are returned.
    List<String> removed = new ArrayList<>();
    for (String groupId : groupIds) {
      if (update(DbConstants.REMOVE_ITEM_GROUPS_STM, itemId, groupId) == 1) {
        removed.add(groupId);
      }
    }
    return removed;
  }

  /////////////////////
  // Account operations

  @Override
  public GWAccount getAccount(String accountId) {
    // SELECT * feeds toAccount, which reads by column label; null when absent.
    return queryOne("SELECT * FROM gw_accounts WHERE id = ?", GWDatabaseImpl::toAccount, accountId);
  }

  @Override
  public GWAccount getAccountByUrlKey(String orgName) {
    // Both sides are lowered, so "MyOrg" finds url_key "myorg"; when several keys differ only in
    // case, the first row returned is used.
    return queryOne("SELECT * FROM gw_accounts WHERE lower(url_key) = lower(?)", GWDatabaseImpl::toAccount, orgName);
  }

  @Override
  public GWAccount getAccountByUrlHostname(String orgName) {
    // The same case-insensitive match, on url_hostname.
    return queryOne("SELECT * FROM gw_accounts WHERE lower(url_hostname) = lower(?)", GWDatabaseImpl::toAccount, orgName);
  }

  @Override
  public GWAccount getAccountBySubscriptionId(String subscriptionId) {
    return queryOne("SELECT * FROM gw_accounts WHERE subscription_id = ?", GWDatabaseImpl::toAccount, subscriptionId);
  }

  @Override
  public boolean doesAccountUrlKeyExist(String urlKey) {
    // Same case-insensitive rule as getAccountByUrlKey, so a key that differs only in case counts
    // as taken.
    return queryOne("SELECT count(*) FROM gw_accounts WHERE lower(url_key) = lower(?)", rs -> rs.getInt(1), urlKey) > 0;
  }

  @Override
  public boolean createAccount(GWAccount account, GWAccountQuota quota) {
    // Inserts 16 columns in the listed order; the quota argument takes no part, and
    // getAccountQuota only checks that the account exists. Subscription type and state go to the
    // type and state columns that toAccount reads them from.
    return update("INSERT INTO gw_accounts (id, name, description, featured_groups_ids, can_share_public, can_search_public, "
        + "thumbnail, url_hostname, url_key, access, all_ssl, culture, region, type, state, subscription_id) "
        + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", account.getId(), account.getName(), account.getDescription(),
        account.getFeaturedGroupsIds(), account.isCanSharePublic(), account.isCanSearchPublic(), account.getThumbnail(),
        account.getUrlHostname(), account.getUrlKey(), account.getAccess(), account.isAllSSL(), account.getCulture(),
        account.getRegion(), account.getSubscriptionType(), account.getSubscriptionState(), account.getSubscriptionId()) == 1;
  }

  @Override
  public boolean updateAccount(GWAccount account) {
    // Keyed by account id through updateSet; null fields keep their values, and boolean flags are
    // written whenever their getters return non-null.
    return updateSet("gw_accounts", "id", account.getId(), columns("name", account.getName(),
        "description", account.getDescription(), "featured_groups_ids", account.getFeaturedGroupsIds(),
        "can_share_public", account.isCanSharePublic(), "can_search_public", account.isCanSearchPublic(),
        "thumbnail", account.getThumbnail(), "url_hostname", account.getUrlHostname(), "url_key", account.getUrlKey(),
        "access", account.getAccess(), "all_ssl", account.isAllSSL(), "culture", account.getCulture(),
        "region", account.getRegion(), "type", account.getSubscriptionType(), "state", account.getSubscriptionState(),
        "subscription_id", account.getSubscriptionId()));
  }

  @Override
  public GWAccountLight getAccountLight(String accountId) {
    // Reads only type and state, so the light object costs one narrow query instead of the full
    // row.
    return queryOne("SELECT type, state FROM gw_accounts WHERE id = ?", rs -> new GWAccountLight(rs.getString("type"),
        toEnum(GWAccountSubscriptionState.class, rs.getString("state"))), accountId);
  }

  @Override
  public boolean deleteAccount(String accountId) {
    // True only when exactly one account row was deleted.
    return update(DbConstants.DEL_ACT_STM, accountId) == 1;
  }

  @Override
  public int getNumAccountGroups(String accountId) {
    return queryOne("SELECT count(*) FROM gw_groups WHERE account_id = ?", rs -> rs.getInt(1), accountId);
  }

  //////////////////////////////
  // Servers of an account

  private static GWServer toServer(ResultSet rs) throws SQLException {
    // Maps a gw_accounts_servers row; every statement that feeds it must select these column
    // labels.
    return new GWServer().setId(rs.getString("id")).setAccountId(rs.getString("account_id")).setName(rs.getString("name"))
        .setUrl(rs.getString("url")).setHosted(rs.getBoolean("is_hosted")).setSecretKey(rs.getString("secret_key"))
        .setServerType(rs.getString("server_type")).setAdminUrl(rs.getString("admin_url"));
  }

  @Override
  public List<GWServer> getServers(String accountId) {
    // GET_SERVERS_STM takes the account id only.
    return query(DbConstants.GET_SERVERS_STM, GWDatabaseImpl::toServer, accountId);
  }

  @Override
  public GWServer getServer(String accountId, String serverId) {
    // The account id binds before the server id, so a server id that belongs to another account
    // yields null.
    return queryOne(DbConstants.GET_SERVER_STM, GWDatabaseImpl::toServer, accountId, serverId);
  }

  @Override
  public GWServer getServer(String accountId, String serverId, boolean adminAccess) {
    // adminAccess does not change the lookup.
    return getServer(accountId, serverId);
  }

  @Override
  public boolean registerServer(GWServer server) {
    // REGISTER_SERVER_STM takes these eight values in this order.
    return update(DbConstants.REGISTER_SERVER_STM, server.getId(), server.getAccountId(), server.getName(), server.getUrl(),
        server.isHosted(), server.getSecretKey(), server.getServerType(), server.getAdminUrl()) == 1;
  }

  @Override
  public boolean updateServer(GWServer server) {
    // Matches account and id together, so a server cannot be moved to another account here; every
    // listed column is overwritten, nulls included.
    return update("UPDATE gw_accounts_servers SET name = ?, url = ?, is_hosted = ?, secret_key = ?, server_type = ?, "
        + "admin_url = ? WHERE account_id = ? AND id = ?", server.getName(), server.getUrl(), server.isHosted(),
        server.getSecretKey(), server.getServerType(), server.getAdminUrl(), server.getAccountId(), server.getId()) == 1;
  }

  @Override
  public boolean unRegisterServer(String accountId, String serverId) {
    return update(DbConstants.UNREGISTER_SERVER_STM, accountId, serverId) == 1;
  }

  //////////////////////////////
  // Folders of a user

  private static GWUserFolder toFolder(ResultSet rs) throws SQLException {
    return new GWUserFolder().setUsername(rs.getString("username")).setFolderId(rs.getString("folder_id"))
        .setTitle(rs.getString("title")).setCreated(rs.getTimestamp("created"));
  }

  @Override
  public List<GWUserFolder> getUserFolders(String username) {
    // One user's folders, ordered by title.
    return query("SELECT * FROM gw_users_folders WHERE username = ? ORDER BY title", GWDatabaseImpl::toFolder, username);
  }

  @Override
  public GWUserFolder getUserFolder(String username, String folderId) {
    return queryOne("SELECT * FROM gw_users_folders WHERE username = ? AND folder_id = ?", GWDatabaseImpl::toFolder,
        username, folderId);
  }

  @Override
  public GWUserFolder getUserFolderByTitle(String username, String title) {
    // Titles are matched exactly; with two folders of one title, the first row returned is used.
    return queryOne("SELECT * FROM gw_users_folders WHERE username = ? AND title = ?", GWDatabaseImpl::toFolder,
        username, title);
  }

  @Override
  public boolean createUserFolder(GWUserFolder userFolder) {
    return update(DbConstants.CREATE_USER_FOLDER_STM, userFolder.getUsername(), userFolder.getFolderId(),
        userFolder.getTitle()) == 1;
  }

  @Override
  public boolean deleteUserFolder(String username, String folderId) {
    return update("DELETE FROM gw_users_folders WHERE username = ? AND folder_id = ?", username, folderId) == 1;
  }

  @Override
  public boolean doesUserFolderTitleExist(String username, String title) {
    // Same exact-title match as getUserFolderByTitle.
    return getUserFolderByTitle(username, title) != null;
  }

  //////////////////////////////
  // Registered apps

  private static final String APP_COLS = "item_id, client_id, client_secret, app_type, redirect_uris, registered, modified, "
      + "apns_prod_cert, apns_sandbox_cert, gcm_api_key, session_generation";

  private static GWRegisteredApp toApp(ResultSet rs) throws SQLException {
    // redirect_uris holds a JSON array as text; SQL NULL gives an empty set, never null, and the
    // LinkedHashSet keeps the stored order while dropping repeats.
    Set<String> redirectUris = new LinkedHashSet<>();
    if (rs.getString("redirect_uris") != null) {
      redirectUris.addAll(JSONUtil.fromStringJsonArray(new JSONArray(rs.getString("redirect_uris"))));
    }
    GWRegisteredApp app = new GWRegisteredApp().setItemId(rs.getString("item_id")).setClientId(rs.getString("client_id"))
        .setClientSecret(rs.getString("client_secret")).setAppType(GWRegisteredAppType.fromName(rs.getString("app_type")))
        .setRedirectUris(redirectUris).setRegistered(rs.getTimestamp("registered")).setModified(rs.getTimestamp("modified"));
    app.setApnsProdCert(rs.getString("apns_prod_cert"));
    app.setApnsSandboxCert(rs.getString("apns_sandbox_cert"));
    app.setGcmApiKey(rs.getString("gcm_api_key"));
    app.setSessionGeneration(rs.getInt("session_generation"));
    return app;
  }

  private static String redirectUris(GWRegisteredApp app) {
    // The reverse of toApp: a null set is stored as SQL NULL, otherwise the set's iteration order
    // becomes the array order.
    return app.getRedirectUris() == null ? null : JSONUtil.toStringJsonArray(new ArrayList<>(app.getRedirectUris())).toString();
  }

  @Override
  public GWRegisteredApp getRegisteredApp(String id) {
    return queryOne(DbConstants.GET_REGISTERED_APP_STM, GWDatabaseImpl::toApp, id);
  }

  @Override
  public List<GWRegisteredApp> getRegisteredApps(Collection<String> appIds) {
    // The cast makes the String[] one parameter for ANY (?); an empty collection returns no apps.
    return query("SELECT " + APP_COLS + " FROM gw_registered_apps WHERE item_id = ANY (?)", GWDatabaseImpl::toApp,
        (Object) appIds.toArray(new String[0]));
  }

  @Override
  public GWRegisteredApp getRegisteredAppByClientId(String clientId) {
    return queryOne(DbConstants.GET_REGISTERED_APP_BY_CLIENT_ID_STM, GWDatabaseImpl::toApp, clientId);
  }

  @Override
  public boolean createRegisteredApp(GWRegisteredApp app) {
    // The app type is stored by getName(), which toApp reads back with
    // GWRegisteredAppType.fromName; the redirect URIs go in as JSON text.
    return update(DbConstants.CREATE_REGISTERED_APP_STM, app.getItemId(), app.getClientId(), app.getClientSecret(),
        app.getAppType() == null ? null : app.getAppType().getName(), redirectUris(app), app.getApnsProdCert(),
        app.getApnsSandboxCert(), app.getGcmApiKey()) == 1;
  }

  @Override
  public boolean updateRegisteredApp(GWRegisteredApp app) {
    // Changes only the redirect URIs, push certificates and key; client id, secret and type stay,
    // and updateRegisteredAppSecret changes the secret alone.
    return update(DbConstants.UPDATE_REGISTERED_APP_STM, redirectUris(app), app.getApnsProdCert(), app.getApnsSandboxCert(),
        app.getGcmApiKey(), app.getItemId()) == 1;
  }

  @Override
  public boolean updateRegisteredAppSecret(GWRegisteredApp app) {
    return update(DbConstants.UPDATE_REGISTERED_APP_SECRET_STM, app.getClientSecret(), app.getItemId()) == 1;
  }

  @Override
  public boolean updateIncrementRegisteredAppSessionGeneration(GWRegisteredApp app) {
    // Incremented in SQL, so concurrent calls each add one without reading the old value first.
    return update("UPDATE gw_registered_apps SET session_generation = session_generation + 1 WHERE item_id = ?",
        app.getItemId()) == 1;
  }

  @Override
  public boolean deleteRegisteredApp(String itemId) {
    return update(DbConstants.DELETE_REGISTERED_APP_STM, itemId) == 1;
  }

  //////////////////////////////
  // Invitations

  private static GWInvitation toInvitation(ResultSet rs) throws SQLException {
    // Reads a SELECT * row; role, type and target_type must hold the nested enum names that
    // createInvitation stores through toDb, while user_role is read with GWUserRole.fromString.
    return new GWInvitation().setId(rs.getString("id")).setUsername(rs.getString("username"))
        .setFromUsername(rs.getString("fromusername")).setTargetId(rs.getString("target_id")).setEmail(rs.getString("email"))
        .setRole(toEnum(GWInvitation.GWInvitationRole.class, rs.getString("role")))
        .setUserRole(GWUserRole.fromString(rs.getString("user_role"))).setMustApprove(rs.getBoolean("must_approve"))
        .setAccepted(rs.getBoolean("accepted")).setDateAccepted(rs.getTimestamp("date_accepted"))
        .setExpiration(rs.getTimestamp("expiration")).setType(toEnum(GWInvitation.GWInvitationType.class, rs.getString("type")))
        .setTargetType(toEnum(GWInvitation.GWInvitationTargetType.class, rs.getString("target_type")));
  }

  @Override
  public GWInvitation getInvitation(String invitationId) {
    return queryOne("SELECT * FROM gw_invitations WHERE id = ?", GWDatabaseImpl::toInvitation, invitationId);
  }

  @Override
  public GWInvitation getInvitationByUserAndTarget(String username, String targetId) {
    // Only the first invitation for the pair is returned, in no set order.
    return queryOne("SELECT * FROM gw_invitations WHERE username = ? AND target_id = ?", GWDatabaseImpl::toInvitation,
        username, targetId);
  }

  @Override
  public boolean createInvitation(GWInvitation invitation) {
    // Thirteen columns in order; the id comes from the invitation, none is generated here.
    return update("INSERT INTO gw_invitations (id, username, fromusername, target_id, email, role, user_role, must_approve, "
        + "accepted, date_accepted, expiration, type, target_type) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", invitation.getId(),
        invitation.getUsername(), invitation.getFromUsername(), invitation.getTargetId(), invitation.getEmail(),
        invitation.getRole(), invitation.getUserRole(), invitation.isMustApprove(), invitation.isAccepted(),
        invitation.getDateAccepted(), invitation.getExpiration(), invitation.getType(), invitation.getTargetType()) == 1;
  }

  @Override
  public boolean updateInvitation(GWInvitation invitation) {
    // Overwrites every column except id, nulls included, unlike the updateSet-based updates.
    return update("UPDATE gw_invitations SET username = ?, fromusername = ?, target_id = ?, email = ?, role = ?, "
        + "user_role = ?, must_approve = ?, accepted = ?, date_accepted = ?, expiration = ?, type = ?, target_type = ? "
        + "WHERE id = ?", invitation.getUsername(), invitation.getFromUsername(), invitation.getTargetId(),
        invitation.getEmail(), invitation.getRole(), invitation.getUserRole(), invitation.isMustApprove(),
        invitation.isAccepted(), invitation.getDateAccepted(), invitation.getExpiration(), invitation.getType(),
        invitation.getTargetType(), invitation.getId()) == 1;
  }

  @Override
  public boolean deleteInvitation(String invitationId) {
    return update(DbConstants.DEL_INV_STM, invitationId) == 1;
  }

  @Override
  public boolean deleteInvitationsForTarget(String targetId, GWInvitation.GWInvitationTargetType targetType) {
    // Deletes every invitation to the target of that type; true when at least one existed.
    return update(DbConstants.DEL_INV_FOR_TGT_STM, targetId, targetType) > 0;
  }

  @Override
  public boolean cleanExpiredInvitations() {
    // The statement takes no parameter; true when anything was removed.
    return update(DbConstants.DEL_EXPIRED_INV_STM) > 0;
  }

  @Override
  public List<GWInvitation> getInvitationsForTarget(String targetId, GWInvitation.GWInvitationTargetType targetType,
      GWInvitation.GWInvitationType type, int start, int num, String sortField, boolean ascending) {
    // The sort whitelist is built on each call; created is the default.
    String column = sortColumn(sortField, new HashSet<>(Arrays.asList("created", "username", "email", "expiration")), "created");
    // type is bound twice: the first copy feeds ?::text IS NULL, so a null type turns the filter
    // off, and the second compares. Example: a null type lists invitations of every type, a given
    // type only its rows. paged appends limit and offset after both copies.
    return query("SELECT * FROM gw_invitations WHERE target_id = ? AND target_type = ? AND (?::text IS NULL OR type = ?)"
        + page(column, ascending), GWDatabaseImpl::toInvitation, paged(start, num, targetId, targetType, type, type));
  }

  @Override
  public int getNumInvitationsForTarget(String targetId, GWInvitation.GWInvitationTargetType targetType,
      GWInvitation.GWInvitationType type) {
    // Same filter and doubled type parameter as getInvitationsForTarget, so the total matches its
    // pages.
    return queryOne("SELECT count(*) FROM gw_invitations WHERE target_id = ? AND target_type = ? AND (?::text IS NULL OR type = ?)",
        rs -> rs.getInt(1), targetId, targetType, type, type);
  }

  @Override
  public List<GWInvitation> getInvitationsToUser(String username, int start, int num) {
    // Newest first by created, paged.
    return query("SELECT * FROM gw_invitations WHERE username = ?" + page("created", false),
        GWDatabaseImpl::toInvitation, paged(start, num, username));
  }

  @Override
  public int getNumInvitationsToUser(String username) {
    return queryOne("SELECT count(*) FROM gw_invitations WHERE username = ?", rs -> rs.getInt(1), username);
  }

  //////////////////////////////
  // Asynchronous jobs (GWJobManager passes the job's id and its account's id)

  private static GWJob toJob(ResultSet rs) throws SQLException {
    // messages holds a JSON array of strings, each added in order through addMessage; SQL NULL
    // leaves the job without messages. status must be a GWJobStatus constant name.
    GWJob job = new GWJob();
    job.setId(rs.getString("id"));
    job.setAccountId(rs.getString("account_id"));
    job.setKey(rs.getString("job_key"));
    job.setDefinition(rs.getString("definition"));
    job.setStatus(toEnum(GWJobStatus.class, rs.getString("status")));
    job.setResult(rs.getString("result"));
    job.setCreated(rs.getTimestamp("created"));
    job.setModified(rs.getTimestamp("modified"));
    if (rs.getString("messages") != null) {
      for (String message : JSONUtil.fromStringJsonArray(new JSONArray(rs.getString("messages")))) {
        job.addMessage(message);
      }
    }
    return job;
  }

  @Override
  public boolean createJob(GWJob gwJob) {
    // The messages are stored as a JSON array string built from getMessages.
    return update("INSERT INTO gw_jobs (id, account_id, job_key, definition, status, result, messages) VALUES (?,?,?,?,?,?,?)",
        gwJob.getId(), gwJob.getAccountId(), gwJob.getKey(), gwJob.getDefinition(), gwJob.getStatus(), gwJob.getResult(),
        JSONUtil.toStringJsonArray(gwJob.getMessages()).toString()) == 1;
  }

  @Override
  public GWJob getJob(String jobId, String accountId) {
    // Scoped by account as well, so a job id from another account gives null.
    return queryOne("SELECT * FROM gw_jobs WHERE id = ? AND account_id = ?", GWDatabaseImpl::toJob, jobId, accountId);
  }

  @Override
  public boolean updateJobStatus(String status, String jobId, String accountId) {
    // The status string is stored as given; toJob reads it with toEnum, so it must be a
    // GWJobStatus constant name or reading the job throws IllegalArgumentException.
    return update("UPDATE gw_jobs SET status = ?, modified = now() WHERE id = ? AND account_id = ?", status, jobId,
        accountId) == 1;
  }

  @Override
  public boolean updateJobResult(String result, String jobId, String accountId) {
    return update("UPDATE gw_jobs SET result = ?, modified = now() WHERE id = ? AND account_id = ?", result, jobId,
        accountId) == 1;
  }

  @Override
  public boolean updateJobMessages(List<String> newMessages, String jobId, String accountId) {
    // Replaces the whole message array with newMessages rather than appending to it.
    return update("UPDATE gw_jobs SET messages = ?, modified = now() WHERE id = ? AND account_id = ?",
        JSONUtil.toStringJsonArray(newMessages).toString(), jobId, accountId) == 1;
  }

  @Override
  public boolean deleteJob(String jobId, String accountId) {
    return update("DELETE FROM gw_jobs WHERE id = ? AND account_id = ?", jobId, accountId) == 1;
  }

  //////////////////////////////
  // SAML identity provider of an account

  private static GWIdp toIdp(ResultSet rs) throws SQLException {
    // Maps a gw_accounts_idp row; signup_mode must be a GWIDPUserSignUpMode constant name.
    GWIdp idp = new GWIdp();
    idp.setId(rs.getString("id"));
    idp.setAccountId(rs.getString("account_id"));
    idp.setName(rs.getString("name"));
    idp.setIdpHttpPostUrl(rs.getString("idp_post_url"));
    idp.setIdpHttpRedirectUrl(rs.getString("idp_redirect_url"));
    idp.setIdpHttpLogoutUrl(rs.getString("idp_logout_url"));
    idp.setCertificate(rs.getString("certificate"));
    idp.setSignUpMode(toEnum(GWIDPUserSignUpMode.class, rs.getString("signup_mode")));
    idp.setUserIdAttribute(rs.getString("user_id_attribute"));
    idp.setBindingType(rs.getString("binding_type"));
    idp.setCreatedTime(rs.getTimestamp("created"));
    return idp;
  }

  @Override
  public GWIdp getIdp(String accountId) {
    // One provider per account is read: the first row GET_IDP_STM returns.
    return queryOne(DbConstants.GET_IDP_STM, GWDatabaseImpl::toIdp, accountId);
  }

  @Override
  public boolean registerIdp(GWIdp idp) {
    return update(DbConstants.REGISTER_IDP_STM, idp.getId(), idp.getAccountId(), idp.getName(), idp.getIdpHttpPostUrl(),
        idp.getIdpHttpRedirectUrl(), idp.getIdpHttpLogoutUrl(), idp.getCertificate(), idp.getSignUpMode(),
        idp.getUserIdAttribute(), idp.getBindingType()) == 1;
  }

  @Override
  public boolean updateIdp(GWIdp idp) {
    // Keyed by id alone, and account_id is among the overwritten columns, so this can move the
    // provider to another account; nulls are written too.
    return update("UPDATE gw_accounts_idp SET account_id = ?, name = ?, idp_post_url = ?, idp_redirect_url = ?, "
        + "idp_logout_url = ?, certificate = ?, signup_mode = ?, user_id_attribute = ?, binding_type = ? WHERE id = ?",
        idp.getAccountId(), idp.getName(), idp.getIdpHttpPostUrl(), idp.getIdpHttpRedirectUrl(), idp.getIdpHttpLogoutUrl(),
        idp.getCertificate(), idp.getSignUpMode(), idp.getUserIdAttribute(), idp.getBindingType(), idp.getId()) == 1;
  }

  @Override
  public boolean unRegisterIdp(String accountId, String idpId) {
    // Both the account id and the provider id must match.
    return update(DbConstants.UNREGISTER_IDP_STM, accountId, idpId) == 1;
  }

  //////////////////////////////
  // Privileges of custom roles

  private static GWRolePrivileges toRolePrivileges(ResultSet rs) throws SQLException {
    // privileges holds a JSON array of names; the LinkedHashSet keeps their stored order and drops
    // repeats.
    GWRolePrivileges privileges = new GWRolePrivileges();
    privileges.setRoleId(rs.getString("role_id"));
    privileges.setAllowedPrivileges(new LinkedHashSet<>(JSONUtil.fromStringJsonArray(new JSONArray(rs.getString("privileges")))));
    return privileges;
  }

  @Override
  public GWRolePrivileges getRolePrivileges(String roleId) {
    return queryOne("SELECT * FROM gw_role_privileges WHERE role_id = ?", GWDatabaseImpl::toRolePrivileges, roleId);
  }

  @Override
  public boolean createRolePrivileges(GWRolePrivileges gwRolePrivileges) {
    // The privilege set is stored as a JSON array string in its iteration order.
    return update("INSERT INTO gw_role_privileges (role_id, privileges) VALUES (?,?)", gwRolePrivileges.getRoleId(),
        JSONUtil.toStringJsonArray(gwRolePrivileges.getAllowedPrivileges()).toString()) == 1;
  }

  @Override
  public boolean updateRolePrivileges(GWRolePrivileges gwRolePrivileges) {
    // Replaces the whole array; false when no row has the role id, since nothing is inserted then.
    return update("UPDATE gw_role_privileges SET privileges = ? WHERE role_id = ?",
        JSONUtil.toStringJsonArray(gwRolePrivileges.getAllowedPrivileges()).toString(), gwRolePrivileges.getRoleId()) == 1;
  }

  @Override
  public boolean deleteRolePrivileges(String roleId) {
    return update("DELETE FROM gw_role_privileges WHERE role_id = ?", roleId) == 1;
  }

  //////////////////////////////
  // Notifications (target: a user name)

  private static GWNotification toNotification(ResultSet rs) throws SQLException {
    // data holds a JSON object as text; SQL NULL gives null data.
    return new GWNotification(rs.getString("id"), toEnum(GWNotificationType.class, rs.getString("type")),
        rs.getString("target"), toEnum(GWNotificationTargetType.class, rs.getString("target_type")),
        rs.getString("data") == null ? null : new JSONObject(rs.getString("data")), rs.getTimestamp("created"));
  }

  @Override
  public boolean createNotification(GWNotification notification) {
    // Null data is stored as SQL NULL, otherwise as its string form.
    return update("INSERT INTO gw_notifications (id, type, target, target_type, data) VALUES (?,?,?,?,?)",
        notification.getId(), notification.getType(), notification.getTarget(), notification.getTargetType(),
        notification.getData() == null ? null : notification.getData().toString()) == 1;
  }

  @Override
  public GWNotification getNotification(String notificationId) {
    return queryOne("SELECT * FROM gw_notifications WHERE id = ?", GWDatabaseImpl::toNotification, notificationId);
  }

  @Override
  public List<GWNotification> getUserNotifications(String username) {
    // Only notifications whose target_type is user and whose target is the name, newest first.
    return query("SELECT * FROM gw_notifications WHERE target = ? AND target_type = ? ORDER BY created DESC",
        GWDatabaseImpl::toNotification, username, GWNotificationTargetType.user);
  }

  @Override
  public List<GWNotification> getUserNotifications(String username, GWNotificationType type) {
    return query("SELECT * FROM gw_notifications WHERE target = ? AND target_type = ? AND type = ? ORDER BY created DESC",
        GWDatabaseImpl::toNotification, username, GWNotificationTargetType.user, type);
  }

  @Override
  public boolean deleteNotification(String notificationId) {
    return update("DELETE FROM gw_notifications WHERE id = ?", notificationId) == 1;
  }

  @Override
  public boolean deleteUserNotifications(String username) {
    // Removes every user-targeted notification of the name; true when at least one existed.
    return update("DELETE FROM gw_notifications WHERE target = ? AND target_type = ?", username,
        GWNotificationTargetType.user) > 0;
  }

  //////////////////////////////
  // Applications to join a group (GWCommunity passes the applicant's user name)

  private static GWGroupApplication toGroupApplication(ResultSet rs) throws SQLException {
    // Only the group id and user name are mapped, although getGroupApplications orders rows by
    // created.
    return new GWGroupApplication().setGroupId(rs.getString("group_id")).setUsername(rs.getString("username"));
  }

  @Override
  public GWGroupApplication getGroupApplication(String groupId, String username) {
    return queryOne("SELECT * FROM gw_groups_applications WHERE group_id = ? AND username = ?",
        GWDatabaseImpl::toGroupApplication, groupId, username);
  }

  @Override
  public List<GWGroupApplication> getGroupApplications(String groupId) {
    return query("SELECT * FROM gw_groups_applications WHERE group_id = ? ORDER BY created", GWDatabaseImpl::toGroupApplication,
        groupId);
  }

  @Override
  public boolean createGroupApplication(GWGroupApplication groupApplication) {
    return update("INSERT INTO gw_groups_applications (group_id, username) VALUES (?,?)", groupApplication.getGroupId(),
        groupApplication.getUsername()) == 1;
  }

  @Override
  public boolean deleteGroupApplication(String groupId, String username) {
    return update("DELETE FROM gw_groups_applications WHERE group_id = ? AND username = ?", groupId, username) == 1;
  }

  //////////////////////////////
  // File resources of an account (FileResourceManager passes the key first)

  private static GWAccountFileResource toAccountFileResource(ResultSet rs) throws SQLException {
    return new GWAccountFileResource().setKey(rs.getString("resource_key")).setAccountId(rs.getString("account_id"))
        .setSize(rs.getLong("resource_size")).setCreated(rs.getTimestamp("created"));
  }

  @Override
  public GWAccountFileResource getAccountFileResource(String key, String accountId) {
    // The key binds first and the account second, as GET_ACT_RES_STM expects.
    return queryOne(DbConstants.GET_ACT_RES_STM, GWDatabaseImpl::toAccountFileResource, key, accountId);
  }

  @Override
  public List<GWAccountFileResource> getAccountFileResourcesForAccount(String accountId, int start, int num) {
    // page is appended to GET_ACT_RES_ACT_STM, so that statement must end with its WHERE clause,
    // hold one placeholder for the account, and carry no ORDER BY or LIMIT of its own.
    return query(DbConstants.GET_ACT_RES_ACT_STM + page("resource_key", true),
        GWDatabaseImpl::toAccountFileResource, paged(start, num, accountId));
  }

  @Override
  public int getNumAccountFileResourcesForAccount(String accountId) {
    return queryOne(DbConstants.GET_ACT_NUM_RES_STM, rs -> rs.getInt(1), accountId);
  }

  @Override
  public long getAccountFileResourceUsage(String accountId) {
    // The total as a long; if the statement yields SQL NULL, getLong gives 0.
    return queryOne(DbConstants.GET_ACT_RES_USE_STM, rs -> rs.getLong(1), accountId);
  }

  @Override
  public boolean createAccountFileResource(GWAccountFileResource accountFileResource) {
    return update(DbConstants.CREATE_ACT_RES_STM, accountFileResource.getKey(), accountFileResource.getAccountId(),
        accountFileResource.getSize()) == 1;
  }

  @Override
  public boolean updateAccountFileResource(GWAccountFileResource accountFileResource) {
    // Only the size changes; key and account identify the row.
    return update("UPDATE gw_accounts_resources SET resource_size = ? WHERE resource_key = ? AND account_id = ?",
        accountFileResource.getSize(), accountFileResource.getKey(), accountFileResource.getAccountId()) == 1;
  }

  @Override
  public boolean deleteAccountFileResource(String key, String accountId) {
    return update(DbConstants.DEL_ACT_RES_STM, key, accountId) == 1;
  }

  //////////////////////////////
  // Status of an item being created (its id is the correlation id)

  private static GWItemStatus toItemStatus(ResultSet rs) throws SQLException {
    // Builds the status from item_id, status and message, with job_progress parsed as a JSON
    // object and null when absent; the fifth constructor argument is always null here.
    return new GWItemStatus(rs.getString("item_id"), toEnum(GWItemStatusType.class, rs.getString("status")),
        rs.getString("message"), rs.getString("job_progress") == null ? null : new JSONObject(rs.getString("job_progress")),
        null).setFilename(rs.getString("filename")).setUploadId(rs.getString("upload_id"))
        .setAccountId(rs.getString("account_id")).setOwner(rs.getString("owner"))
        .setItemInfoType(rs.getString("item_info_type"));
  }

  @Override
  public GWItemStatus getItemStatus(String correlationId) {
    return queryOne("SELECT * FROM gw_items_status WHERE item_id = ?", GWDatabaseImpl::toItemStatus, correlationId);
  }

  @Override
  public boolean createItemStatus(GWItemStatus itemStatus) {
    // Nine columns; job progress is stored as its JSON string.
    return update("INSERT INTO gw_items_status (item_id, status, message, filename, upload_id, account_id, owner, "
        + "item_info_type, job_progress) VALUES (?,?,?,?,?,?,?,?,?)", itemStatus.getItemId(), itemStatus.getStatus(),
        itemStatus.getStatusMessage(), itemStatus.getFilename(), itemStatus.getUploadId(), itemStatus.getAccountId(),
        itemStatus.getOwner(), itemStatus.getItemInfoType(),
        itemStatus.getJobProgress() == null ? null : itemStatus.getJobProgress().toString()) == 1;
  }

  @Override
  public boolean updateItemStatus(GWItemStatus itemStatus) {
    // Through updateSet, so only status, message, filename, upload id and job progress can change;
    // account, owner and item info type stay as created, and a null field keeps its stored value.
    return updateSet("gw_items_status", "item_id", itemStatus.getItemId(), columns("status", itemStatus.getStatus(),
        "message", itemStatus.getStatusMessage(), "filename", itemStatus.getFilename(), "upload_id", itemStatus.getUploadId(),
        "job_progress", itemStatus.getJobProgress() == null ? null : itemStatus.getJobProgress().toString()));
  }

  @Override
  public boolean deleteItemStatus(String correlationId) {
    return update(DbConstants.DELETE_ITEM_STATUS_STM, correlationId) == 1;
  }

  //////////////////////////////
  // Resources a user keeps for an app (FileResourceManager passes key, username, clientId)

  private static GWUserAppResource toUserAppResource(ResultSet rs) throws SQLException {
    return new GWUserAppResource().setKey(rs.getString("resource_key")).setUsername(rs.getString("username"))
        .setClientId(rs.getString("client_id")).setSize(rs.getLong("resource_size"))
        .setAccess(toEnum(GWUserAppResourceAccess.class, rs.getString("access")));
  }

  @Override
  public GWUserAppResource getUserAppResource(String key, String username, String clientId) {
    return queryOne("SELECT * FROM gw_users_app_resources WHERE resource_key = ? AND username = ? AND client_id = ?",
        GWDatabaseImpl::toUserAppResource, key, username, clientId);
  }

  @Override
  public GWUserAppResource getUserAppResource(String key, String username) {
    // When several apps hold the key for the user, the one with the lowest client id is returned;
    // clients a and b give a's resource.
    return queryOne("SELECT * FROM gw_users_app_resources WHERE resource_key = ? AND username = ? ORDER BY client_id LIMIT 1",
        GWDatabaseImpl::toUserAppResource, key, username);
  }

  @Override
  public List<GWUserAppResource> getUserAppResources(String username, String clientId, int start, int num) {
    // Paged by resource key ascending.
    return query("SELECT * FROM gw_users_app_resources WHERE username = ? AND client_id = ?"
        + page("resource_key", true), GWDatabaseImpl::toUserAppResource, paged(start, num, username, clientId));
  }

  @Override
  public int getNumUserAppResources(String username, String clientId) {
    return queryOne("SELECT count(*) FROM gw_users_app_resources WHERE username = ? AND client_id = ?", rs -> rs.getInt(1),
        username, clientId);
  }

  @Override
  public List<GWUserAppResource> getAllUserResources(String username, int start, int num) {
    return query("SELECT * FROM gw_users_app_resources WHERE username = ?" + page("resource_key", true),
        GWDatabaseImpl::toUserAppResource, paged(start, num, username));
  }

  @Override
  public int getNumAllUserResources(String username) {
    return queryOne("SELECT count(*) FROM gw_users_app_resources WHERE username = ?", rs -> rs.getInt(1), username);
  }

  @Override
  public boolean createUserAppResource(GWUserAppResource resource) {
    // access is stored by enum name.
    return update("INSERT INTO gw_users_app_resources (resource_key, username, client_id, resource_size, access) "
        + "VALUES (?,?,?,?,?)", resource.getKey(), resource.getUsername(), resource.getClientId(), resource.getSize(),
        resource.getAccess()) == 1;
  }

  @Override
  public boolean deleteUserAppResource(String key, String username, String clientId) {
    return update("DELETE FROM gw_users_app_resources WHERE resource_key = ? AND username = ? AND client_id = ?", key,
        username, clientId) == 1;
  }

  //////////////////////////////
  // Custom SSL certificates of an account (identified by their id)

  private static GWCustomSSLCertificate toCertificate(ResultSet rs) throws SQLException {
    return new GWCustomSSLCertificate().setId(rs.getString("id")).setAccountId(rs.getString("account_id"))
        .setName(rs.getString("name")).setDomain(rs.getString("domain")).setSslCertificate(rs.getString("ssl_certificate"));
  }

  @Override
  public List<GWCustomSSLCertificate> getCustomSSLCertificates(String accountId) {
    return query("SELECT * FROM gw_accounts_ssl_certificates WHERE account_id = ? ORDER BY name", GWDatabaseImpl::toCertificate,
        accountId);
  }

  @Override
  public GWCustomSSLCertificate getCustomSSLCertificate(String id, String accountId) {
    return queryOne("SELECT * FROM gw_accounts_ssl_certificates WHERE id = ? AND account_id = ?",
        GWDatabaseImpl::toCertificate, id, accountId);
  }

  @Override
  public boolean registerCustomSSLCertificate(GWCustomSSLCertificate cert) {
    // The id comes from the certificate object.
    return update("INSERT INTO gw_accounts_ssl_certificates (id, account_id, name, domain, ssl_certificate) VALUES (?,?,?,?,?)",
        cert.getId(), cert.getAccountId(), cert.getName(), cert.getDomain(), cert.getSslCertificate()) == 1;
  }

  @Override
  public boolean updateCustomSSLCertificate(GWCustomSSLCertificate cert) {
    // Only name, domain and certificate can change; a null keeps the stored value, and modified is
    // always set.
    return updateSet("gw_accounts_ssl_certificates", "id", cert.getId(), columns("name", cert.getName(),
        "domain", cert.getDomain(), "ssl_certificate", cert.getSslCertificate()));
  }

  @Override
  public boolean unRegisterCustomSSLCertificate(String id, String accountId) {
    return update("DELETE FROM gw_accounts_ssl_certificates WHERE id = ? AND account_id = ?", id, accountId) == 1;
  }

  //////////////////////////////
  // Scheduled tasks and their runs (TasksManager passes the user's id and account id; "isActive" filters on the active
  // flag, "showActiveState" on the task state)

  private static final String TASK_COLS = "task_id, org_id, owner_id, item_id, type, title, minute, hour, day_of_month, "
      + "day_of_week, month, parameters, max_occurrences, url, start_date, end_date, active, task_state, generation, "
      + "last_start, created, modified";
  /**
   * Task sort fields; anything else sorts by created.
   */
  private static final Set<String> TASK_SORT = new HashSet<>(Arrays.asList("created", "modified", "title", "type"));

  private static GWTask toTask(ResultSet rs) throws SQLException {
    // The cron schedule is rebuilt from five text columns, parameters is parsed as a JSON object
    // when present, and task_id is set both as the task id and as the id.
    GWTask task = new GWTask().setTaskId(rs.getString("task_id")).setOrgId(rs.getString("org_id"))
        .setOwnerId(rs.getString("owner_id")).setItemId(rs.getString("item_id")).setTaskType(rs.getString("type"))
        .setTaskTitle(rs.getString("title")).setCronSchedule(new GWTaskCronSchedule().setMinute(rs.getString("minute"))
            .setHour(rs.getString("hour")).setDayOfMonth(rs.getString("day_of_month"))
            .setDayOfWeek(rs.getString("day_of_week")).setMonth(rs.getString("month")))
        .setParameters(rs.getString("parameters") == null ? null : new JSONObject(rs.getString("parameters")))
        .setMaxOccurrences(rs.getInt("max_occurrences")).setTaskUrl(rs.getString("url"))
        .setStartDate(rs.getTimestamp("start_date")).setEndDate(rs.getTimestamp("end_date")).setActive(rs.getBoolean("active"))
        .setTaskState(toEnum(GWTaskState.class, rs.getString("task_state")));
    task.setId(rs.getString("task_id"));
    task.setGeneration(rs.getInt("generation"));
    task.setLastStart(rs.getTimestamp("last_start"));
    return task;
  }

  private static Object[] taskFields(GWTask task) {
    // The 13 values shared by createTask and editTask, in the column order of both statements, so
    // changing one of the three without the others misplaces values. A task without a schedule
    // contributes the fields of a fresh GWTaskCronSchedule.
    GWTaskCronSchedule cron = task.getCronSchedule() == null ? new GWTaskCronSchedule() : task.getCronSchedule();
    return new Object[] { task.getItemId(), task.getTaskType(), task.getTaskTitle(), cron.getMinute(), cron.getHour(),
        cron.getDayOfMonth(), cron.getDayOfWeek(), cron.getMonth(),
        task.getParameters() == null ? null : task.getParameters().toString(), task.getMaxOccurrences(), task.getTaskUrl(),
        task.getStartDate(), task.getEndDate() };
  }

  /** The WHERE clause and its values for the task filters the callers hand in (null or empty = no filter). */
  private static String taskFilter(List<Object> params, String accountId, String ownerId, List<String> types,
      String isActive, String itemId, String taskState) {
    // org_id is always filtered; each other filter is added only when given, null and empty
    // strings counting as absent, and params grows in the same order as the placeholders. isActive
    // goes through Boolean.parseBoolean, so "TRUE" filters on true, and any other non-empty text,
    // "yes" included, on false.
    String sql = " WHERE org_id = ?";
    params.add(accountId);
    if (!GWUtil.isEmpty(ownerId)) {
      sql += " AND owner_id = ?";
      params.add(ownerId);
    }
    if (types != null && !types.isEmpty()) {
      sql += " AND type = ANY (?)";
      params.add(types.toArray(new String[0]));
    }
    if (!GWUtil.isEmpty(isActive)) {
      sql += " AND active = ?";
      params.add(Boolean.parseBoolean(isActive));
    }
    if (!GWUtil.isEmpty(itemId)) {
      sql += " AND item_id = ?";
      params.add(itemId);
    }
    if (!GWUtil.isEmpty(taskState)) {
      sql += " AND task_state = ?";
      params.add(taskState);
    }
    return sql;
  }

  @Override
  public boolean createTask(GWTask task, String accountId) {
    // The org id comes from the task when set, else from accountId; together with task id, owner
    // id and the 13 taskFields values that fills the 16 placeholders.
    List<Object> params = new ArrayList<>(Arrays.asList(task.getTaskId(),
        task.getOrgId() != null ? task.getOrgId() : accountId, task.getOwnerId()));
    params.addAll(Arrays.asList(taskFields(task)));
    return update("INSERT INTO gw_tasks (task_id, org_id, owner_id, item_id, type, title, minute, hour, day_of_month, "
        + "day_of_week, month, parameters, max_occurrences, url, start_date, end_date) "
        + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", params.toArray()) == 1;
  }

  @Override
  public boolean editTask(String taskId, GWTask task, String accountId) {
    // The 13 taskFields values, then task id and account id for the WHERE clause; owner, active
    // state and generation are left unchanged.
    List<Object> params = new ArrayList<>(Arrays.asList(taskFields(task)));
    params.add(taskId);
    params.add(accountId);
    return update("UPDATE gw_tasks SET item_id = ?, type = ?, title = ?, minute = ?, hour = ?, day_of_month = ?, "
        + "day_of_week = ?, month = ?, parameters = ?, max_occurrences = ?, url = ?, start_date = ?, end_date = ?, "
        + "modified = now() WHERE task_id = ? AND org_id = ?", params.toArray()) == 1;
  }

  @Override
  public GWTask getTask(String taskId, String userId, String accountId) {
    // The task must belong to both the user and the account; otherwise null.
    return queryOne("SELECT " + TASK_COLS + " FROM gw_tasks WHERE task_id = ? AND owner_id = ? AND org_id = ?",
        GWDatabaseImpl::toTask, taskId, userId, accountId);
  }

  @Override
  public List<GWTask> getTasks(String userId, String accountId, int start, int num, List<String> types, String isActive,
      String itemId, String taskState, String sortField, boolean ascending) {
    // taskFilter fills params before page is appended, so limit and offset follow the filter
    // values. Example: user u, types [t], isActive "true" gives WHERE org_id = ? AND owner_id = ?
    // AND type = ANY (?) AND active = ? ORDER BY created ... with [account, u, {t}, true, limit,
    // offset].
    List<Object> params = new ArrayList<>();
    String sql = "SELECT " + TASK_COLS + " FROM gw_tasks" + taskFilter(params, accountId, userId, types, isActive, itemId,
        taskState) + page(sortColumn(sortField, TASK_SORT, "created"), ascending);
    return query(sql, GWDatabaseImpl::toTask, paged(start, num, params.toArray()));
  }

  @Override
  public int getTasksCount(String userId, String accountId, List<String> types, String isActive, String itemId,
      String taskState) {
    // Same filter as getTasks without paging, so the count matches its pages.
    List<Object> params = new ArrayList<>();
    String sql = "SELECT count(*) FROM gw_tasks" + taskFilter(params, accountId, userId, types, isActive, itemId, taskState);
    return queryOne(sql, rs -> rs.getInt(1), params.toArray());
  }

  @Override
  public List<GWTask> getOrgTasks(String accountId, int start, int num, List<String> types, String isActive, String itemId,
      String taskState, String ownerId, String sortField, boolean ascending) {
    // ownerId takes the user id's place; a null or empty ownerId lists every owner's tasks in the
    // account, since taskFilter skips it.
    return getTasks(ownerId, accountId, start, num, types, isActive, itemId, taskState, sortField, ascending);
  }

  @Override
  public long getOrgTasksCount(String accountId, List<String> types, String isActive, String itemId, String taskState,
      String ownerId) {
    // The int from getTasksCount, widened to long.
    return getTasksCount(ownerId, accountId, types, isActive, itemId, taskState);
  }

  @Override
  public boolean deleteTask(String taskId, String userId, String accountId) {
    return update("DELETE FROM gw_tasks WHERE task_id = ? AND owner_id = ? AND org_id = ?", taskId, userId, accountId) == 1;
  }

  @Override
  public boolean updateTaskActiveState(boolean isActive, String taskId, GWTaskState state, String accountId) {
    // active and task_state change together; the state is stored by enum name.
    return update("UPDATE gw_tasks SET active = ?, task_state = ?, modified = now() WHERE task_id = ? AND org_id = ?",
        isActive, state, taskId, accountId) == 1;
  }

  @Override
  public boolean disableUserTasks(String accountId, String userId) {
    // Disables every task the user owns in the account and returns true even when none matched.
    update("UPDATE gw_tasks SET active = false, task_state = ?, modified = now() WHERE org_id = ? AND owner_id = ?",
        GWTaskState.disabled, accountId, userId);
    return true;
  }

  /** TasksManager.reassignTask passes the current owner's id, the account, the new owner's id and the task id. */
  @Override
  public boolean reassignTaskOwner(String currentOwnerId, String accountId, String newOwnerId, String taskId) {
    // The current owner is part of the WHERE clause, so if the task has meanwhile changed owner,
    // or the id is wrong, nothing changes and false is returned.
    return update("UPDATE gw_tasks SET owner_id = ?, modified = now() WHERE task_id = ? AND org_id = ? AND owner_id = ?",
        newOwnerId, taskId, accountId, currentOwnerId) == 1;
  }

  @Override
  public boolean resetTaskGeneration(GWTask task, String accountId) {
    // Only the task id and account identify the row; the task object's own generation is not
    // changed in memory.
    return update("UPDATE gw_tasks SET generation = 0, modified = now() WHERE task_id = ? AND org_id = ?", task.getTaskId(),
        accountId) == 1;
  }

  private static GWTaskRun toTaskRun(ResultSet rs) throws SQLException {
    // The run's task carries only its id; load the task separately to see more.
    return new GWTaskRun().setId(rs.getString("id")).setRunId(rs.getString("run_id"))
        .setTask(new GWTask().setTaskId(rs.getString("task_id")))
        .setStatus(toEnum(GWTaskRunStatus.class, rs.getString("status"))).setResult(rs.getString("result"))
        .setUrl(rs.getString("url"));
  }

  /** Records a run of the task; a run without ids gets a new one (the executors read it back as its run id). */
  @Override
  public boolean createTaskRun(GWTaskRun taskRun) {
    // Missing ids are set on the passed object before the insert, so the caller sees them
    // afterwards. Example: both null gives a new run id and the same value as id; a set run id
    // with a null id is copied into id.
    if (taskRun.getRunId() == null) {
      taskRun.setRunId(GWUtil.getUniqueId());
    }
    if (taskRun.getId() == null) {
      taskRun.setId(taskRun.getRunId());
    }
    return update("INSERT INTO gw_task_runs (id, run_id, task_id, status, result, url) VALUES (?,?,?,?,?,?)", taskRun.getId(),
        taskRun.getRunId(), taskRun.getTask().getTaskId(), taskRun.getStatus(), taskRun.getResult(), taskRun.getUrl()) == 1;
  }

  @Override
  public boolean updateTaskRun(GWTaskRun taskRun) {
    // Keyed by run_id, not id; only status, result and url can change, and updateSet needs a
    // modified column on gw_task_runs.
    return updateSet("gw_task_runs", "run_id", taskRun.getRunId(), columns("status", taskRun.getStatus(),
        "result", taskRun.getResult(), "url", taskRun.getUrl()));
  }

  @Override
  public List<GWTaskRun> getAllTaskRuns(String taskId) {
    // Newest first by created; empty when the task has no runs.
    return query("SELECT * FROM gw_task_runs WHERE task_id = ? ORDER BY created DESC", GWDatabaseImpl::toTaskRun, taskId);
  }

  @Override
  public List<GWTaskRun> getAllTaskRunsStatusFilter(String taskId, String status) {
    // status is compared as the given text.
    return query("SELECT * FROM gw_task_runs WHERE task_id = ? AND status = ? ORDER BY created DESC",
        GWDatabaseImpl::toTaskRun, taskId, status);
  }

  @Override
  public GWTaskRun getTaskRun(String taskRunId, String taskId) {
    // Looked up by run_id within the task, so a run id of another task gives null.
    return queryOne("SELECT * FROM gw_task_runs WHERE run_id = ? AND task_id = ?", GWDatabaseImpl::toTaskRun, taskRunId,
        taskId);
  }

  @Override
  public boolean deleteTaskRun(String taskRunId, String taskId) {
    return update("DELETE FROM gw_task_runs WHERE run_id = ? AND task_id = ?", taskRunId, taskId) == 1;
  }

  //////////////////////////////
  // Webhooks (a registry row per webhook, the event uris it listens to, its deliveries' statuses; settings per account)

  private static final String WEBHOOK_COLS = "w.id, w.account_id, w.name, w.payload_url, w.secret, w.active, w.target_system, "
      + "w.owner_id, w.modified_id, w.created, w.modified";
  /**
   * Webhook sort fields; others fall back to modified.
   */
  private static final Set<String> WEBHOOK_SORT = new HashSet<>(Arrays.asList("name", "created", "modified"));

  private static WebhookRegistry toWebhookRegistry(ResultSet rs) throws SQLException {
    // created and modified become strings of epoch milliseconds, so a timestamp one second after
    // the epoch gives "1000"; each row must have both timestamps.
    WebhookRegistry registry = new WebhookRegistry().setWebhookId(rs.getString("id")).setAccountId(rs.getString("account_id"))
        .setName(rs.getString("name")).setPayloadUrl(rs.getString("payload_url")).setSecret(rs.getString("secret"))
        .setActive(rs.getBoolean("active")).setTargetSystem(rs.getString("target_system")).setOwnerId(rs.getString("owner_id"))
        .setModifiedId(rs.getString("modified_id")).setConfig(new WebhookConfig())
        .setCreated(String.valueOf(rs.getTimestamp("created").getTime()))
        .setModified(String.valueOf(rs.getTimestamp("modified").getTime()));
    return registry;
  }

  /** The webhooks of the registry rows the query selects, each with the event uris it listens to. */
  private List<Webhook> webhooks(String where, Object... params) {
    // One query selects the registries with the caller's clause, which must begin with WHERE or
    // ORDER BY since it follows the table alias directly; then each registry costs one more query
    // for its event uris, sorted by uri. The uris fill both the event list and the uri list of the
    // Webhook, whose created and modified copy the registry's.
    List<Webhook> webhooks = new ArrayList<>();
    for (WebhookRegistry registry : query("SELECT " + WEBHOOK_COLS + " FROM gw_webhook_registry w " + where,
        GWDatabaseImpl::toWebhookRegistry, params)) {
      List<String> uris = query("SELECT uri FROM gw_webhook_events WHERE webhook_id = ? ORDER BY uri", rs -> rs.getString(1),
          registry.getWebhookId());
      List<WebhookEvent> events = new ArrayList<>();
      for (String uri : uris) {
        events.add(new WebhookEvent().setUri(uri));
      }
      webhooks.add(new Webhook().setWebhookRegistry(registry).setWebhookEventList(events).setWebhookEventsUriList(uris)
          .setCreated(registry.getCreated()).setModified(registry.getModified()));
    }
    return webhooks;
  }

  /**
   * Keeps webhooks subscribed to at least one of the uris; the IN subquery lists a webhook once
   * even when it matches several, where a join would repeat it. Its one placeholder takes a
   * String[] after any earlier parameters.
   */
  private static final String FOR_EVENTS = " AND w.id IN (SELECT webhook_id FROM gw_webhook_events WHERE uri = ANY (?))";

  /** WebhookManager.createWebhook passes (accountId, name, url, secret, active, config, ownerId, targetSystem, modifiedId). */
  @Override
  public WebhookRegistry addWebhookRegistry(String accountId, String name, String url, String secret, boolean active,
      WebhookConfig config, String ownerId, String targetSystem, String modifiedId) {
    // The id is generated here, not by the caller, and after the insert the row is read back, so
    // the result carries the created and modified times the table set. The insert count is not
    // checked; a failed insert surfaces as GWException from update. The config is stored as JSON
    // text, or SQL NULL when null.
    String id = GWUtil.getUniqueId();
    update("INSERT INTO gw_webhook_registry (id, account_id, name, payload_url, secret, active, config, owner_id, target_system, "
        + "modified_id) VALUES (?,?,?,?,?,?,?,?,?,?)", id, accountId, name, url, secret, active,
        config == null ? null : config.toJson().toString(), ownerId, targetSystem, modifiedId);
    return queryOne("SELECT " + WEBHOOK_COLS + " FROM gw_webhook_registry w WHERE w.id = ?", GWDatabaseImpl::toWebhookRegistry, id);
  }

  @Override
  public WebhookEvent getWebhookEventByUri(String eventUri) {
    // Reads the catalogue of known event uris, gw_webhook_event_uris, which is separate from the
    // per-webhook subscriptions in gw_webhook_events.
    return queryOne("SELECT uri FROM gw_webhook_event_uris WHERE uri = ?", rs -> new WebhookEvent().setUri(rs.getString(1)),
        eventUri);
  }

  @Override
  public WebhookEvent addWebhookEvent(String uri) {
    // ON CONFLICT DO NOTHING makes this repeatable: an existing uri is kept and read back as it
    // is.
    update("INSERT INTO gw_webhook_event_uris (uri) VALUES (?) ON CONFLICT DO NOTHING", uri);
    return getWebhookEventByUri(uri);
  }

  /** Subscribes the webhook to the event; the webhook object in hand lists it too. */
  @Override
  public void addWebhook(WebhookRegistry registry, WebhookEvent ev, Webhook webhook) {
    // A repeated subscription is ignored by ON CONFLICT. The webhook in hand, when given, gets the
    // event appended to both its lists, which are created together when the event list is null.
    update("INSERT INTO gw_webhook_events (webhook_id, uri) VALUES (?, ?) ON CONFLICT DO NOTHING", registry.getWebhookId(),
        ev.getUri());
    if (webhook != null) {
      if (webhook.getWebhookEventList() == null) {
        webhook.setWebhookEventList(new ArrayList<>()).setWebhookEventsUriList(new ArrayList<>());
      }
      webhook.getWebhookEventList().add(ev);
      webhook.getWebhookEventsUriList().add(ev.getUri());
    }
  }

  @Override
  public Webhook getWebhook(String webhookId) {
    // Uses the same loader as the list queries; null when no registry has the id.
    List<Webhook> webhooks = webhooks("WHERE w.id = ?", webhookId);
    return webhooks.isEmpty() ? null : webhooks.get(0);
  }

  @Override
  public List<Webhook> getWebhooksForEvent(List<String> eventUris) {
    // Active webhooks of every account that listen to any of the uris; the Object cast binds the
    // array as one parameter.
    return webhooks("WHERE w.active" + FOR_EVENTS, (Object) eventUris.toArray(new String[0]));
  }

  @Override
  public List<Webhook> getWebhooksForEventForAccount(String accountId, List<String> eventUris) {
    // As getWebhooksForEvent, limited to one account; accountId and the array are two arguments,
    // so no cast is needed.
    return webhooks("WHERE w.active AND w.account_id = ?" + FOR_EVENTS, accountId, eventUris.toArray(new String[0]));
  }

  /** System webhooks are the ones made for a target system (notebook or federated server). */
  @Override
  public int getNumWebhooksForAccount(String accountId, boolean includeSystem) {
    // With includeSystem false, only rows whose target_system is null are counted.
    return queryOne("SELECT count(*) FROM gw_webhook_registry WHERE account_id = ?"
        + (includeSystem ? "" : " AND target_system IS NULL"), rs -> rs.getInt(1), accountId);
  }

  @Override
  public List<Webhook> getWebhooksForAccount(String accountId, boolean includeSystem, int start, int num, String sortField,
      boolean ascending) {
    // The same system filter as the count, then paging sorted by a WEBHOOK_SORT column, modified
    // by default, so this list and getNumWebhooksForAccount agree.
    return webhooks("WHERE w.account_id = ?" + (includeSystem ? "" : " AND w.target_system IS NULL")
        + page("w." + sortColumn(sortField, WEBHOOK_SORT, "modified"), ascending), paged(start, num, accountId));
  }

  @Override
  public List<Webhook> getSystemWebhooksForAccount(String accountId, String type) {
    // Active and inactive webhooks alike, matching target_system exactly against type.
    return webhooks("WHERE w.account_id = ? AND w.target_system = ?", accountId, type);
  }

  @Override
  public WebhookSettings getWebhookSettingsForAccount(String accountId) {
    // Reads the five columns by position in the listed order; null when the account has no
    // settings row.
    return queryOne("SELECT account_id, metric_interval_minutes, notification_attempts, timeout_seconds, elapsed_time_seconds "
        + "FROM gw_webhook_settings WHERE account_id = ?", rs -> new WebhookSettings(rs.getString(1))
        .setFeatureServerMetricIntervalInMinutes(rs.getLong(2)).setNotificationAttempts(rs.getInt(3))
        .setNotificationTimeOutInSeconds(rs.getInt(4)).setNotificationElapsedTimeInSeconds(rs.getInt(5)), accountId);
  }

  @Override
  public WebhookSettings addWebhookSettings(WebhookSettings settings) {
    // Inserts, then reads back, so the result is what the table now holds.
    update("INSERT INTO gw_webhook_settings (account_id, metric_interval_minutes, notification_attempts, timeout_seconds, "
        + "elapsed_time_seconds) VALUES (?,?,?,?,?)", settings.getAccountId(), settings.getFeatureServerMetricIntervalInMinutes(),
        settings.getNotificationAttempts(), settings.getNotificationTimeOutInSeconds(),
        settings.getNotificationElapsedTimeInSeconds());
    return getWebhookSettingsForAccount(settings.getAccountId());
  }

  @Override
  public boolean updateWebhookSettings(WebhookSettings settings) {
    // False when the account has no settings row; nothing is inserted then.
    return update("UPDATE gw_webhook_settings SET metric_interval_minutes = ?, notification_attempts = ?, timeout_seconds = ?, "
        + "elapsed_time_seconds = ? WHERE account_id = ?", settings.getFeatureServerMetricIntervalInMinutes(),
        settings.getNotificationAttempts(), settings.getNotificationTimeOutInSeconds(),
        settings.getNotificationElapsedTimeInSeconds(), settings.getAccountId()) == 1;
  }

  @Override
  public List<Webhook> getAllWebhooksForAllEvents() {
    // Every registry of every account, active or not, oldest first, each with its uris.
    return webhooks("ORDER BY w.created");
  }

  @Override
  public List<Webhook> getAllActiveWebhooksForAllEventsForAccount(String accountId) {
    // Same result as getActiveWebhooksForAccount.
    return getActiveWebhooksForAccount(accountId);
  }

  /** WebhookManager and WebhookEventProcessor pass (webhookId, success, time, message, payload, response). */
  @Override
  public void addWebhookStatus(String webhookId, boolean success, Date startDate, String message, String payload,
      String response) {
    // Each status gets a fresh id, and created is set from startDate rather than the database
    // clock, so the failure count and the cleanup measure age from the caller's time.
    update("INSERT INTO gw_webhook_statuses (id, webhook_id, success, created, message, payload, response) "
        + "VALUES (?,?,?,?,?,?,?)", GWUtil.getUniqueId(), webhookId, success, startDate, message, payload, response);
  }

  private static WebhookStatus toWebhookStatus(ResultSet rs) throws SQLException {
    return new WebhookStatus(rs.getString("id"), rs.getString("webhook_id"), rs.getBoolean("success"),
        rs.getTimestamp("created"), rs.getString("message"), rs.getString("payload"), rs.getString("response"));
  }

  /** WebhookManager asks by the webhook's id: its latest status. */
  @Override
  public WebhookStatus getWebhookStatus(String webhookId) {
    return queryOne("SELECT * FROM gw_webhook_statuses WHERE webhook_id = ? ORDER BY created DESC LIMIT 1",
        GWDatabaseImpl::toWebhookStatus, webhookId);
  }

  @Override
  public List<WebhookStatus> getWebhookStatuses(String webhookId, int start, int num, String sortOrder, boolean ascending) {
    // The parameter named sortOrder carries the sort field, created or success, and anything else
    // sorts by created; ascending picks the direction.
    return query("SELECT * FROM gw_webhook_statuses WHERE webhook_id = ?"
        + page(sortColumn(sortOrder, new HashSet<>(Arrays.asList("created", "success")), "created"), ascending),
        GWDatabaseImpl::toWebhookStatus, paged(start, num, webhookId));
  }

  @Override
  public boolean updateWebhookRegistry(WebhookRegistry changedRegistry) {
    // active is not in the list, so enabling and disabling go through activateOrDeactivateWebhook;
    // other null fields keep their values.
    return updateSet("gw_webhook_registry", "id", changedRegistry.getWebhookId(), columns("name", changedRegistry.getName(),
        "payload_url", changedRegistry.getPayloadUrl(), "secret", changedRegistry.getSecret(), "config",
        changedRegistry.getConfig() == null ? null : changedRegistry.getConfig().toJson().toString(), "target_system",
        changedRegistry.getTargetSystem(), "owner_id", changedRegistry.getOwnerId(), "modified_id",
        changedRegistry.getModifiedId()));
  }

  @Override
  public boolean deleteEventFromWebhook(WebhookRegistry registry, WebhookEvent eventToRemove) {
    // Removes one subscription; false when the webhook was not subscribed to that uri.
    return update("DELETE FROM gw_webhook_events WHERE webhook_id = ? AND uri = ?", registry.getWebhookId(),
        eventToRemove.getUri()) == 1;
  }

  /** WebhookManager passes the account's id and the webhook. */
  @Override
  public boolean deleteWebhook(String accountId, Webhook webhook) {
    // Scoped by account, so a webhook of another account is not deleted and false comes back.
    return update("DELETE FROM gw_webhook_registry WHERE id = ? AND account_id = ?", webhook.getWebhookRegistry().getWebhookId(),
        accountId) == 1;
  }

  /** WebhookManager passes who changes it (WebhookEventProcessor nobody). */
  @Override
  public boolean activateOrDeactivateWebhook(String webhookId, boolean enable, String modifiedId) {
    // enable is boxed and never null, so active is always written; a null modifiedId leaves
    // modified_id as stored, while modified moves to now().
    return updateSet("gw_webhook_registry", "id", webhookId, columns("active", enable, "modified_id", modifiedId));
  }

  @Override
  public int getNumberOfWebhookNotificationFailures(String webhookId, int days) {
    // Counts failures created within the last days days of the database clock. Example: days 7
    // counts failed deliveries newer than now minus 7 days.
    return queryOne("SELECT count(*) FROM gw_webhook_statuses WHERE webhook_id = ? AND NOT success "
        + "AND created > now() - make_interval(days => ?)", rs -> rs.getInt(1), webhookId, days);
  }

  @Override
  public int getNumWebhookStatuses(String webhookId) {
    return queryOne("SELECT count(*) FROM gw_webhook_statuses WHERE webhook_id = ?", rs -> rs.getInt(1), webhookId);
  }

  @Override
  public List<String> getUniqueAccountIdsForAllWebhooks() {
    // DISTINCT gives each account once, in no set order.
    return query("SELECT DISTINCT account_id FROM gw_webhook_registry", rs -> rs.getString(1));
  }

  @Override
  public List<Webhook> getActiveWebhooksForAccount(String accountId) {
    // Active webhooks of the account, each with all its uris.
    return webhooks("WHERE w.active AND w.account_id = ?", accountId);
  }

  /** Deletes the successful (true) or the failed (false) statuses older than the cut-off, read in this machine's zone. */
  @Override
  public boolean cleanupWebhookStatuses(LocalDateTime currentTimeDateTime, boolean success) {
    // Returns true whatever the number of rows deleted.
    update("DELETE FROM gw_webhook_statuses WHERE success = ? AND created < ?", success, Timestamp.valueOf(currentTimeDateTime));
    return true;
  }

  @Override
  public List<WebhookRegistry> getWebhookRegistryForEventForAccount(String accountId, List<String> events) {
    // Registries only, without their uris, active or not, that listen to any of the events.
    return query("SELECT " + WEBHOOK_COLS + " FROM gw_webhook_registry w WHERE w.account_id = ?" + FOR_EVENTS,
        GWDatabaseImpl::toWebhookRegistry, accountId, events.toArray(new String[0]));
  }

  /** No cache is kept here: every read goes to the database, so there is nothing to refresh. */
  @Override
  public void setOrDeleteWebhookCache(String accountId) {
  }

  @Override
  public List<WebhookRegistry> getWebhookRegistryFromCacheForEventsForAccount(String accountId, List<String> events) {
    // No cache exists, so this reads the database exactly as getWebhookRegistryForEventForAccount
    // does.
    return getWebhookRegistryForEventForAccount(accountId, events);
  }

  /** WebhookManager passes a re-activated webhook's id: its statuses are cleared. */
  @Override
  public boolean deleteWebhookStatus(String webhookId) {
    // True when at least one status was removed; a webhook without statuses gives false.
    return update("DELETE FROM gw_webhook_statuses WHERE webhook_id = ?", webhookId) > 0;
  }

  //////////////////////////////
  // Rows of a whole table (the re-index job lists and counts users, groups and items)

  /** A table or column name the callers pass: a plain identifier, never a value (values are bound). */
  private static String identifier(String name) {
    // \w+ accepts only ASCII letters, digits and underscores, so gw_users passes while
    // public.gw_users or "gw_users; drop" are refused with a GWException before any SQL is built.
    if (!name.matches("\\w+")) {
      throw new GWException("not a table or column name: " + name);
    }
    return name;
  }

  @Override
  public long countRowsInDatabase(String tableName, List<String> whereColumnName, List<String> values) {
    // Column i pairs with values.get(i), so the two lists need equal sizes; otherwise placeholders
    // and parameters disagree and binding fails with a GWException. Example: table gw_items,
    // columns [owner, access] and values [u, private] give SELECT count(*) FROM gw_items WHERE
    // owner = ? AND access = ?.
    StringBuilder sql = new StringBuilder("SELECT count(*) FROM " + identifier(tableName));
    for (int i = 0; whereColumnName != null && i < whereColumnName.size(); i++) {
      sql.append(i == 0 ? " WHERE " : " AND ").append(identifier(whereColumnName.get(i))).append(" = ?");
    }
    return queryOne(sql.toString(), rs -> rs.getLong(1), values == null ? new Object[0] : values.toArray());
  }

  /** The keys (first column) of the table's rows, all or those whose column is one of the values, in order. */
  @Override
  public Set<String> queryDatabase(String tableName, String whereColumnName, Set<String> values, boolean selectSome,
      String orderByColumnName) {
    // SELECT * means the key returned is whatever column comes first in the table; with selectSome
    // false, whereColumnName and values are ignored, and an empty orderByColumnName leaves the
    // order to the database. The LinkedHashSet keeps row order and drops duplicate keys.
    String sql = "SELECT * FROM " + identifier(tableName) + (selectSome ? " WHERE " + identifier(whereColumnName) + " = ANY (?)" : "")
        + (GWUtil.isEmpty(orderByColumnName) ? "" : " ORDER BY " + identifier(orderByColumnName));
    return new LinkedHashSet<>(query(sql, rs -> rs.getString(1),
        selectSome ? new Object[] {values.toArray(new String[0])} : new Object[0]));
  }

  //////////////////////////////
  // Clean-up of expired revoked tokens and OAuth2 relay-state sessions (GWJobPortalDBCleanup, daily)

  @Override
  public void purgeInvalidRevokedTokens(Date cutoffTime) {
    // Deletes the revoked-token rows expiring before the cutoff; nothing is returned.
    update("DELETE FROM gw_revoked_tokens WHERE expires < ?", cutoffTime);
  }

  @Override
  public void purgeInvalidOAuth2RelayStateSessions(Date cutoffTime) {
    // The same rule for relay-state sessions.
    update("DELETE FROM gw_oauth2_relay_state_sessions WHERE expires < ?", cutoffTime);
  }

  //////////////////////////////
  // Cron jobs (JobScheduler asks for the due jobs of its scheduler type and claims one by its generation)

  private static CronJob toCronJob(ResultSet rs) throws SQLException {
    // body is parsed as a JSON object when present; generation is the counter that the claim
    // update compares.
    CronJob job = new CronJob();
    job.setId(rs.getString("id"));
    job.setType(toEnum(CronJobType.class, rs.getString("type")));
    job.setBody(rs.getString("body") == null ? null : new JSONObject(rs.getString("body")));
    job.setRunIntervalSeconds(rs.getInt("run_interval_seconds"));
    job.setCronExpression(rs.getString("cron_expression"));
    job.setLastStart(rs.getTimestamp("last_start"));
    job.setNextStart(rs.getTimestamp("next_start"));
    job.setGeneration(rs.getInt("generation"));
    return job;
  }

  /** The jobs of the types that are due: past their next start, and a run interval after their last start. */
  @Override
  public List<CronJob> getCronJobsToRun(Collection<String> types, boolean includeDisabled, int limit) {
    // An unset next start or last start counts as due. Example: interval 300 with last start 10:00
    // becomes due from 10:05. Sorting by next_start then last_start puts null next starts last,
    // PostgreSQL's default for ascending order; limit binds last, and includeDisabled drops the
    // enabled filter.
    return query("SELECT * FROM gw_cron_jobs WHERE scheduler_type = ANY (?)" + (includeDisabled ? "" : " AND enabled")
        + " AND (next_start IS NULL OR next_start <= now()) AND (last_start IS NULL"
        + " OR last_start + make_interval(secs => run_interval_seconds) <= now()) ORDER BY next_start, last_start LIMIT ?",
        GWDatabaseImpl::toCronJob, types.toArray(new String[0]), limit);
  }

  /** Claims the job: its last start is set only while its generation is still the one read, which then moves on. */
  @Override
  public boolean updateCronJobLastStartWithGeneration(CronJob cronJob, Date cutOff, int generation) {
    // Example: two schedulers both read generation 4; the first update matches generation = 4 and
    // leaves 5, the second then matches no row and gets false, so only one of them runs the job.
    // The CronJob object's own generation is not changed.
    return update("UPDATE gw_cron_jobs SET last_start = ?, generation = generation + 1 WHERE id = ? AND generation = ?", cutOff,
        cronJob.getId(), generation) == 1;
  }

  @Override
  public boolean updateCronJobLastStartWithGeneration(CronJob cronJob, Date cutOff) {
    // Uses the generation the object was read with.
    return updateCronJobLastStartWithGeneration(cronJob, cutOff, cronJob.getGeneration());
  }

  @Override
  public boolean updateCronJobLastStart(CronJob cronJob, Date date) {
    // Sets last_start without the generation check or increment, so it claims nothing.
    return update("UPDATE gw_cron_jobs SET last_start = ? WHERE id = ?", date, cronJob.getId()) == 1;
  }

  //////////////////////////////
  // Devices of registered apps (push notification tokens)

  @Override
  public GWDevice getDevice(String id) {
    // Maps inline; registered and last_accessed come from the row as stored.
    return queryOne(DbConstants.GET_DEVICE_STM, rs -> {
      GWDevice device = new GWDevice();
      device.setDeviceId(rs.getString("device_id"));
      device.setClientId(rs.getString("client_id"));
      device.setApnsProdToken(rs.getString("apns_prod_token"));
      device.setApnsSandboxToken(rs.getString("apns_sandbox_token"));
      device.setGcmRegistrationId(rs.getString("gcm_registration_id"));
      device.setRegistered(rs.getTimestamp("registered"));
      device.setLastAccessed(rs.getTimestamp("last_accessed"));
      return device;
    }, id);
  }

  @Override
  public boolean createDevice(GWDevice device) {
    return update(DbConstants.CREATE_DEVICE_STM, device.getDeviceId(), device.getClientId(), device.getApnsProdToken(),
        device.getApnsSandboxToken(), device.getGcmRegistrationId()) == 1;
  }

  @Override
  public boolean updateDevice(GWDevice device) {
    // Changes only the three push tokens; the client id stays.
    return update(DbConstants.UPDATE_DEVICE_STM, device.getApnsProdToken(), device.getApnsSandboxToken(),
        device.getGcmRegistrationId(), device.getDeviceId()) == 1;
  }

  @Override
  public boolean deleteDevice(String id) {
    return update(DbConstants.DELETE_DEVICE_STM, id) == 1;
  }

  //////////////////////////////
  // Item provisions (an account's purchase of a listed item), their users' entitlements and signed org entitlements

  private static GWItemProvision toItemProvision(ResultSet rs) throws SQLException {
    // Maps only item id, account id and purchaser account id; callers needing more set it
    // themselves, as getItemProvisionByProvisionedItemId does with the provisioned item id.
    return new GWItemProvision().setItemId(rs.getString("item_id")).setAccountId(rs.getString("account_id"))
        .setPurchaserAccountId(rs.getString("purchaser_account_id"));
  }

  @Override
  public GWItemProvision getItemProvision(String itemId, String purchaserAccountId) {
    return queryOne(DbConstants.GET_ITEM_PROVISION_STM, GWDatabaseImpl::toItemProvision, itemId, purchaserAccountId);
  }

  @Override
  public GWItemProvision getItemProvisionByProvisionedItemId(String provisionedItemId, String purchaserAccountId) {
    return queryOne("SELECT * FROM gw_item_provisions WHERE provisioned_item_id = ? AND purchaser_account_id = ?",
        rs -> toItemProvision(rs).setProvisionedItemId(rs.getString("provisioned_item_id")), provisionedItemId,
        purchaserAccountId);
  }

  @Override
  public boolean deleteItemProvision(String itemId, String purchaserAccountId) {
    return update(DbConstants.DELETE_ITEM_PROVISION_STM, itemId, purchaserAccountId) == 1;
  }

  @Override
  public boolean updateItemProvisionUserDisconnectedInfo(String itemId, String purchaserAccountId, String username,
      String sessionId, Date disconnectedAt, Date disconnectedExpiresAt) {
    // Updates the user's entitlement row, not the provision itself; null dates clear their
    // columns, and false means the user has no entitlement row.
    return update("UPDATE gw_item_user_entitlements SET session_id = ?, disconnected_at = ?, disconnected_expires_at = ?, "
        + "modified = now() WHERE item_id = ? AND purchaser_account_id = ? AND username = ?", sessionId, disconnectedAt,
        disconnectedExpiresAt, itemId, purchaserAccountId, username) == 1;
  }

  @Override
  public GWItemOrgEntitlementSignature getItemOrgEntitlementsSignature(String itemId, String purchaserAccountId) {
    // Returns the entitlements and signature text as stored; null when the pair has none.
    return queryOne("SELECT entitlements, signature FROM gw_item_org_entitlements_signatures WHERE item_id = ? "
        + "AND purchaser_account_id = ?", rs -> new GWItemOrgEntitlementSignature(rs.getString(1), rs.getString(2)), itemId,
        purchaserAccountId);
  }

  //////////////////////////////
  // Living Atlas packages: the exported packages known to the portal and each account's imports of them
  // (LivingAtlasCatalogManager passes the account's id first, then the package's id, then the value)

  private static final Set<String> PACKAGE_SORT = new HashSet<>(Arrays.asList("package_id", "package_name", "created",
      "modified", "export_date", "import_date", "status"));

  @Override
  public void addExportPackageInfo(GWExportPackageInfo packageInfo) {
    // Nothing is returned; a failing insert surfaces as GWException from update.
    update("INSERT INTO gw_export_package_infos (package_id, package_name, exporter_version, package_size, region, "
        + "source_group, release, package_checksum, export_date) VALUES (?,?,?,?,?,?,?,?,?)", packageInfo.getPackageId(),
        packageInfo.getPackageName(), packageInfo.getExporterVersion(), packageInfo.getPackageSizeInBytes(),
        packageInfo.getRegion(), packageInfo.getSourceGroup(), packageInfo.getRelease(), packageInfo.getPackageChecksum(),
        packageInfo.getExportDateTime());
  }

  private static GWExportPackageInfo toExportPackageInfo(ResultSet rs) throws SQLException {
    // package_size is read with getInt, as an int.
    return new GWExportPackageInfo(rs.getString("package_id"), rs.getString("package_name"), rs.getString("exporter_version"),
        rs.getInt("package_size"), rs.getString("region"), rs.getString("source_group"), rs.getString("release"),
        rs.getString("package_checksum"), rs.getTimestamp("export_date"));
  }

  @Override
  public List<GWExportPackageInfo> getExportPackageInfos(int start, int num, String sortField, boolean ascendingValue) {
    // No filter parameter, so paged(start, num) adds only limit and offset; the sort falls back to
    // package_id.
    return query("SELECT * FROM gw_export_package_infos" + page(sortColumn(sortField, PACKAGE_SORT, "package_id"),
        ascendingValue), GWDatabaseImpl::toExportPackageInfo, paged(start, num));
  }

  @Override
  public GWExportPackageInfo getExportPackageInfoById(String packageId) {
    return queryOne("SELECT * FROM gw_export_package_infos WHERE package_id = ?", GWDatabaseImpl::toExportPackageInfo,
        packageId);
  }

  @Override
  public void addImportedPackageInfo(GWImportedPackageInfo packageInfo) {
    update("INSERT INTO gw_imported_package_infos (account_id, package_id, package_item_id, status, job_id, schedule_id) "
        + "VALUES (?,?,?,?,?,?)", packageInfo.getAccountId(), packageInfo.getPackageId(), packageInfo.getPackageItemId(),
        packageInfo.getStatus(), packageInfo.getJobId(), packageInfo.getScheduleId());
  }

  private static GWImportedPackageInfo toImportedPackageInfo(ResultSet rs) throws SQLException {
    return new GWImportedPackageInfo().setAccountId(rs.getString("account_id")).setPackageId(rs.getString("package_id"))
        .setPackageItemId(rs.getString("package_item_id")).setStatus(rs.getString("status")).setJobId(rs.getString("job_id"))
        .setScheduleId(rs.getString("schedule_id")).setImportDateTime(rs.getTimestamp("import_date"))
        .setCreated(rs.getTimestamp("created")).setModified(rs.getTimestamp("modified"));
  }

  @Override
  public List<GWImportedPackageInfo> getImportedPackageInfos(String accountId, int startIndex, int page, String sortField,
      boolean ascendingValue) {
    // The int parameter page is the row count, passed to paged as num; the call page(...) still
    // resolves to the static method, since Java keeps method names apart from variable names.
    return query("SELECT * FROM gw_imported_package_infos WHERE account_id = ?" + page(sortColumn(sortField, PACKAGE_SORT,
        "package_id"), ascendingValue), GWDatabaseImpl::toImportedPackageInfo, paged(startIndex, page, accountId));
  }

  @Override
  public List<GWImportedPackageInfo> getImportedPackageInfosByStatus(String accountId, String status) {
    // Unpaged, in no set order.
    return query("SELECT * FROM gw_imported_package_infos WHERE account_id = ? AND status = ?",
        GWDatabaseImpl::toImportedPackageInfo, accountId, status);
  }

  @Override
  public GWImportedPackageInfo getImportedPackageInfoById(String accountId, String packageId) {
    return queryOne("SELECT * FROM gw_imported_package_infos WHERE account_id = ? AND package_id = ?",
        GWDatabaseImpl::toImportedPackageInfo, accountId, packageId);
  }

  private boolean updateImportedPackage(String column, Object value, String accountId, String packageId) {
    // column is concatenated into the statement, so callers pass only literal column names; each
    // update also touches modified and reports true only for exactly one matching row.
    return update("UPDATE gw_imported_package_infos SET " + column + " = ?, modified = now() WHERE account_id = ? "
        + "AND package_id = ?", value, accountId, packageId) == 1;
  }

  @Override
  public boolean updateImportedPackageImportDate(String accountId, String packageId, long importedDate) {
    // Epoch milliseconds become a Timestamp; 0 gives the epoch instant.
    return updateImportedPackage("import_date", new Timestamp(importedDate), accountId, packageId);
  }

  @Override
  public boolean updateImportedPackageStatus(String accountId, String packageId, String status) {
    return updateImportedPackage("status", status, accountId, packageId);
  }

  @Override
  public boolean updateImportedPackageStatusForAcctJobId(String accountId, String jobId, String status) {
    // Several packages of the account may share a job id; all of them get the status, and true
    // means at least one changed.
    return update("UPDATE gw_imported_package_infos SET status = ?, modified = now() WHERE account_id = ? AND job_id = ?",
        status, accountId, jobId) > 0;
  }

  @Override
  public boolean updateImportedPackageScheduleId(String accountId, String packageId, String scheduleId) {
    return updateImportedPackage("schedule_id", scheduleId, accountId, packageId);
  }

  @Override
  public boolean updateImportedPackageJobId(String accountId, String packageId, String jobId) {
    return updateImportedPackage("job_id", jobId, accountId, packageId);
  }

  @Override
  public boolean updateImportedPackageItemId(String accountId, String packageId, String itemId) {
    return updateImportedPackage("package_item_id", itemId, accountId, packageId);
  }

  @Override
  public boolean deleteImportedPackageInfo(String accountId, String packageId) {
    return update("DELETE FROM gw_imported_package_infos WHERE account_id = ? AND package_id = ?", accountId, packageId) == 1;
  }

  /** Marks the account's imports that are in one of the statuses (stalled) with the new status. */
  @Override
  public boolean updateStatusOfStalledImports(String accountId, List<String> statuses, String newStatus) {
    // Example: statuses [a, b] moves every import of the account in a or b to newStatus; true when
    // at least one row changed.
    return update("UPDATE gw_imported_package_infos SET status = ?, modified = now() WHERE account_id = ? AND status = ANY (?)",
        newStatus, accountId, statuses.toArray(new String[0])) > 0;
  }

  //////////////////////////////
  // Organizations of a group, comment counts, portal-level servers, relationships, items licensed to a user

  @Override
  public List<String> getGroupOrganizations(String groupId) {
    // The ids as GET_GROUP_ORGS_STM returns them.
    return query(DbConstants.GET_GROUP_ORGS_STM, rs -> rs.getString(1), groupId);
  }

  @Override
  public int getItemNumComments(String itemId) {
    // 0 when the item does not exist, unlike the unboxed counts elsewhere, because this lookup can
    // return no row.
    Integer num = queryOne("SELECT num_comments FROM gw_items WHERE id = ?", rs -> rs.getInt(1), itemId);
    return num == null ? 0 : num;
  }

  /** The servers registered for the portal itself rather than for one of its accounts. */
  @Override
  public List<GWServer> getRootRegisteredServers() {
    // account_id IS NULL marks the portal-level servers.
    return query("SELECT * FROM gw_accounts_servers WHERE account_id IS NULL", GWDatabaseImpl::toServer);
  }

  /** ContentMigrationManager asks for the relationships in which the item is the destination. */
  @Override
  public List<GWRelationship> getDestinationItemRelationships(String itemId) {
    // Each row maps to a relationship with id, both item ids, type, owner and created.
    return query("SELECT * FROM gw_relationships WHERE destination_item_id = ?", rs -> new GWRelationship()
        .setId(rs.getString("id")).setOriginItemId(rs.getString("origin_item_id"))
        .setDestinationItemId(rs.getString("destination_item_id")).setRelationshipType(rs.getString("relationship_type"))
        .setOwner(rs.getString("owner")).setCreated(rs.getTimestamp("created")), itemId);
  }

  @Override
  public List<String> getUserLicensedItemIds(GWUser user, GWListingLicenseByType licensingType, boolean includeInactive,
      List<String> types, String searchText, int start, int num) {
    // Delegates by the user's name.
    return getUserLicensedItemIds(user.getUsername(), licensingType, includeInactive, types, searchText, start, num);
  }

  /** The items the user holds an entitlement to, through their account's provision (inactive: its end date passed). */
  @Override
  public List<String> getUserLicensedItemIds(String username, GWListingLicenseByType licensingType, boolean includeInactive,
      List<String> types, String searchText, int start, int num) {
    // DISTINCT because a user can hold entitlements to one item through several purchaser
    // accounts, each a separate row of the join. Filters append in the same order as their params,
    // searchText is matched against i.item with ILIKE %text%, and paged then sorts by item id.
    List<Object> params = new ArrayList<>();
    params.add(username);
    String sql = "SELECT DISTINCT e.item_id FROM gw_item_user_entitlements e JOIN gw_item_provisions p ON p.item_id = e.item_id "
        + "AND p.purchaser_account_id = e.purchaser_account_id JOIN gw_items i ON i.id = e.item_id WHERE e.username = ?";
    if (!includeInactive) {
      sql += " AND (p.end_date IS NULL OR p.end_date > now())";
    }
    if (types != null && !types.isEmpty()) {
      sql += " AND i.item_type = ANY (?)";
      params.add(types.toArray(new String[0]));
    }
    if (!GWUtil.isEmpty(searchText)) {
      sql += " AND i.item ILIKE ?";
      params.add("%" + searchText + "%");
    }
    return query(sql + page("e.item_id", true), rs -> rs.getString(1), paged(start, num, params.toArray()));
  }

  //////////////////////////////
  // Account quota, category schema statuses, hosted service items

  /** The quota of an existing account (GWAccountQuota carries no values in this program). */
  @Override
  public GWAccountQuota getAccountQuota(String accountId) {
    return getAccount(accountId) == null ? null : new GWAccountQuota();
  }

  /** Keeps the account's category schema flags (FileResourceManager computes them on the account in hand). */
  @Override
  public boolean updateActCategorySchemaStatuses(GWAccount account, int categories) {
    // The object is changed before the write, so it shows the new flags even if no row matched.
    account.setCategorySchemaStatuses(categories);
    return updateSet("gw_accounts", "id", account.getId(), columns("category_schema_statuses", categories));
  }

  /** The account's items whose url is on one of the account's hosting servers (GWAccounts passes no other filter). */
  @Override
  public List<GWItem> getHostedServiceItemsForAccount(String accountId, String maxServiceType, String ogcServiceCategory) {
    return query("SELECT " + ITEM_COLS + " FROM gw_items i WHERE i.account_id = ? AND EXISTS (SELECT 1 FROM gw_accounts_servers s "
        + "WHERE s.account_id = i.account_id AND s.is_hosted AND i.item LIKE s.url || '%')", GWDatabaseImpl::toItem, accountId);
  }

  ////////////////////////////////////////////////////////////
  // Not implemented yet: each throws, naming the method

  @Override
  public boolean doesUserDefinedNameExist(String udn) {
    // Both user-defined-name checks throw; doesUserExist answers by user name.
    throw new UnsupportedOperationException("doesUserDefinedNameExist");
  }

  @Override
  public boolean doesUserDefinedNameExist(String udn, boolean includeMigrated) {
    throw new UnsupportedOperationException("doesUserDefinedNameExist");
  }

  @Override
  public boolean doesEnterpriseUserExist(String username, boolean includeMigrated) {
    throw new UnsupportedOperationException("doesEnterpriseUserExist");
  }

  /**
   * Both getUserByUdn forms throw; getUser and getUserById are the lookups that run.
   */
  @Override
  public GWUser getUserByUdn(String username) {
    throw new UnsupportedOperationException("getUserByUdn");
  }

  @Override
  public GWUser getUserByUdn(String username, boolean includeMigrated) {
    throw new UnsupportedOperationException("getUserByUdn");
  }

  @Override
  public Map<String, String> getBatchFullNameByUsername(Collection<String> usernames) {
    throw new UnsupportedOperationException("getBatchFullNameByUsername");
  }

  @Override
  public boolean updateBatchUsersLastLogin(java.util.Map<String, Date> usernameLastLoginInfo) {
    // Unlike its neighbours this runs: one update per entry, storing the caller's time. &=
    // evaluates every update even after a miss, so every user found is written and the result is
    // false when any name matched no row; an empty map gives true.
    boolean all = true;
    for (Map.Entry<String, Date> login : usernameLastLoginInfo.entrySet()) {
      all &= update("UPDATE gw_users SET last_login = ? WHERE username = ?", login.getValue(), login.getKey()) == 1;
    }
    return all;
  }

  @Override
  public boolean accountAdminDisableUser(String username, boolean disabled) {
    // Throws, while updateUser writes the disabled column through updateSet.
    throw new UnsupportedOperationException("accountAdminDisableUser");
  }

  @Override
  public boolean isUserPasswordExpired(String username) {
    // The password-expiry methods throw; validateUser checks only the salted hash.
    throw new UnsupportedOperationException("isUserPasswordExpired");
  }

  @Override
  public boolean updateUserPasswordExpiration(String username, Date expiration) {
    throw new UnsupportedOperationException("updateUserPasswordExpiration");
  }

  @Override
  public Date getUserPasswordExpiration(String username) {
    throw new UnsupportedOperationException("getUserPasswordExpiration");
  }

  @Override
  public boolean updateUserWasBoth(String username, boolean wasBoth) {
    throw new UnsupportedOperationException("updateUserWasBoth");
  }

  @Override
  public boolean updateUserEmailStatus(String username, EmailStatus status, Date startedAt) {
    throw new UnsupportedOperationException("updateUserEmailStatus");
  }

  @Override
  public boolean isPreviousPassword(String username, String currentPassword, Integer historyCount) {
    // The password-history methods throw; setPassword keeps only the current salt and hash.
    throw new UnsupportedOperationException("isPreviousPassword");
  }

  @Override
  public boolean copyPasswordToHistory(String username) {
    throw new UnsupportedOperationException("copyPasswordToHistory");
  }

  @Override
  public boolean deleteOldPasswordHistory(String username, Integer historyCount) {
    throw new UnsupportedOperationException("deleteOldPasswordHistory");
  }

  @Override
  public boolean hasGroupItemCapability(String username, String itemId, GWGroupCapability capability) {
    // This and the two-argument hasGroupCapability throw; hasGroupCapability(username, itemId,
    // capability) is the form that queries.
    throw new UnsupportedOperationException("hasGroupItemCapability");
  }

  @Override
  public boolean hasGroupCapability(String username, GWGroupCapability capability) {
    throw new UnsupportedOperationException("hasGroupCapability");
  }

  @Override
  public boolean enableMultiFactorAuth(String username, boolean enable) {
    // Every multi-factor method from here through getUsernameForUserHandle throws.
    throw new UnsupportedOperationException("enableMultiFactorAuth");
  }

  @Override
  public String getMultiFactorAuthSecretKey(String username) {
    throw new UnsupportedOperationException("getMultiFactorAuthSecretKey");
  }

  @Override
  public String getMultiFactorEntryForUser(String username) {
    throw new UnsupportedOperationException("getMultiFactorEntryForUser");
  }

  @Override
  public boolean addMultiFactorEntryForUser(String username) {
    throw new UnsupportedOperationException("addMultiFactorEntryForUser");
  }

  @Override
  public boolean saveMultiFactorAuthCredentials(String itemId, String registrationResponse) {
    throw new UnsupportedOperationException("saveMultiFactorAuthCredentials");
  }

  @Override
  public List<String> getMultiFactorUsers(String accountId) {
    throw new UnsupportedOperationException("getMultiFactorUsers");
  }

  @Override
  public boolean disableMultiFactorAuth(String accountId, List<String> usernames) {
    throw new UnsupportedOperationException("disableMultiFactorAuth");
  }

  @Override
  public int getNumMultiFactorScratchCodes(String username) {
    throw new UnsupportedOperationException("getNumMultiFactorScratchCodes");
  }

  @Override
  public boolean updateMultiFactorScratchCodes(String username, List<String> scratchCodes) {
    throw new UnsupportedOperationException("updateMultiFactorScratchCodes");
  }

  @Override
  public boolean validateMultiFactorScratchCode(String username, String scratchCodes) {
    throw new UnsupportedOperationException("validateMultiFactorScratchCode");
  }

  @Override
  public GWUserMfaIdentity getMultiFactorUserIdentity(String username) {
    throw new UnsupportedOperationException("getMultiFactorUserIdentity");
  }

  @Override
  public boolean updateMultiFactorUserHandle(String username, String userHandle) {
    throw new UnsupportedOperationException("updateMultiFactorUserHandle");
  }

  @Override
  public String getUsernameForUserHandle(String userHandle) {
    throw new UnsupportedOperationException("getUsernameForUserHandle");
  }

  @Override
  public boolean createUserSecurityKey(GWUserSecurityKey key) {
    // The security key methods throw, as do the batch and identity-provider user methods that
    // follow, through bulkUpdateUserType.
    throw new UnsupportedOperationException("createUserSecurityKey");
  }

  @Override
  public List<GWUserSecurityKey> getUserSecurityKeys(String username, String keyIdsJson, int start, int num, String sortField, boolean ascending) {
    throw new UnsupportedOperationException("getUserSecurityKeys");
  }

  @Override
  public int getNumUserSecurityKeys(String username) {
    throw new UnsupportedOperationException("getNumUserSecurityKeys");
  }

  @Override
  public GWUserSecurityKey getUserSecurityKeyById(String credentialId) {
    throw new UnsupportedOperationException("getUserSecurityKeyById");
  }

  @Override
  public GWUserSecurityKey getUserSecurityKeyByCredentialId(String credentialId, String userHandle) {
    throw new UnsupportedOperationException("getUserSecurityKeyByCredentialId");
  }

  @Override
  public boolean updateUserSecurityKeySignatureCount(String key, String username, long signCount, Date lastUsed) {
    throw new UnsupportedOperationException("updateUserSecurityKeySignatureCount");
  }

  @Override
  public boolean updateUserSecurityKeyName(String key, String name) {
    throw new UnsupportedOperationException("updateUserSecurityKeyName");
  }

  @Override
  public boolean deleteUserSecurityKey(String key) {
    throw new UnsupportedOperationException("deleteUserSecurityKey");
  }

  @Override
  public int incrementUserSessionGenerationNotMfa(GWAccount account, List<GWUser> users) {
    // Throws; the single-user incrementUserSessionGeneration is the form that runs.
    throw new UnsupportedOperationException("incrementUserSessionGenerationNotMfa");
  }

  @Override
  public List<GWUser> getUsersByIdpUsernameAndProvider(String idpUsername, String provider) {
    throw new UnsupportedOperationException("getUsersByIdpUsernameAndProvider");
  }

  @Override
  public GWUser getUserForIdpUsername(String username, String provider, String accountId) {
    throw new UnsupportedOperationException("getUserForIdpUsername");
  }

  @Override
  public int getAccountUsersCountByProvider(String accountId, String provider) {
    throw new UnsupportedOperationException("getAccountUsersCountByProvider");
  }

  @Override
  public boolean updateUserIdpUsernameProvider(String username, String oldIdpUsername, String provider, String accountId, String idpUsername, String oldProvider, GWAccount account) {
    throw new UnsupportedOperationException("updateUserIdpUsernameProvider");
  }

  @Override
  public JSONObject getUserProperties(String username) {
    throw new UnsupportedOperationException("getUserProperties");
  }

  @Override
  public boolean setUserProperties(String username, JSONObject properties) {
    throw new UnsupportedOperationException("setUserProperties");
  }

  @Override
  public int bulkUpdateUserType(List<String> usernames, GWUserType userType) {
    throw new UnsupportedOperationException("bulkUpdateUserType");
  }

  @Override
  public List<GWGroup> getGroupsByTitle(String title) {
    // Throws, though getGroupByTitle returns the first group of a title.
    throw new UnsupportedOperationException("getGroupsByTitle");
  }

  @Override
  public Map<String, Integer> getNumGroupsGreaterthanForUsers(Collection<String> usernames, int num) {
    throw new UnsupportedOperationException("getNumGroupsGreaterthanForUsers");
  }

  @Override
  public Map<String, GWUserStats> getUsersStats(List<GWUserStats> usersToQuery) {
    throw new UnsupportedOperationException("getUsersStats");
  }

  @Override
  public List<String> updateGroupUsers(String groupId, Collection<String> usernames, Collection<String> roles) {
    // Throws; addGroupUsers and removeGroupUsers change memberships.
    throw new UnsupportedOperationException("updateGroupUsers");
  }

  @Override
  public List<String> getUserGroupIds(String username, boolean includeOrgGroups) {
    // The overloads of getUserGroupIds and getUserGroups with extra arguments throw; only the
    // one-argument forms run.
    throw new UnsupportedOperationException("getUserGroupIds");
  }

  @Override
  public List<GWGroup> getUserGroups(String username, boolean includeRecycled) {
    throw new UnsupportedOperationException("getUserGroups");
  }

  @Override
  public List<GWGroup> getUserGroups(String username, GWBool accOrgGrps, GWGroupMemberType memberType, boolean includeDeleted) {
    throw new UnsupportedOperationException("getUserGroups");
  }

  @Override
  public List<GWGroup> getUserGroups(String username, String accountId, String sortField) {
    throw new UnsupportedOperationException("getUserGroups");
  }

  @Override
  public List<GWGroup> getAccountGroups(String accountId, String sortField) {
    throw new UnsupportedOperationException("getAccountGroups");
  }

  @Override
  public Map<String, List<GWGroup>> getGroupsForUsers(List<String> usernames) {
    throw new UnsupportedOperationException("getGroupsForUsers");
  }

  @Override
  public List<GWGroupUser> getGroupUsers(String groupId, int start, int num, String sortField, boolean ascending, GWGroupMemberType memberType, DateFilter dateFilter, String searchText, List<String> filterUsernames, boolean includeDisabled, Collection<String> roles, boolean includeExternals) {
    // The paged group-user listing throws; getGroupUsers(groupId) returns the admin and member
    // arrays.
    throw new UnsupportedOperationException("getGroupUsers");
  }

  @Override
  public int getNumGroupUsers(String groupId, GWGroupMemberType memberType, DateFilter dateFilter, String searchText, List<String> filterUsernames, boolean includeExternal) {
    throw new UnsupportedOperationException("getNumGroupUsers");
  }

  @Override
  public List<GWGroupUser> getGroupExternalUsers(String groupId, String accountId, int start, int num, String sortField, Boolean ascending) {
    throw new UnsupportedOperationException("getGroupExternalUsers");
  }

  @Override
  public GWItem getItemInRecycle(String itemId, boolean writableOwner) {
    // The recycle-bin operations throw; getItem ignores its withRecycled flag.
    throw new UnsupportedOperationException("getItemInRecycle");
  }

  @Override
  public boolean updateItem(GWItem item, boolean createReservedFolder) {
    // The two-argument updateItem throws, while updateItem(item) writes through updateSet.
    throw new UnsupportedOperationException("updateItem");
  }

  @Override
  public boolean recycleItem(GWItem item, boolean deletedFiles) {
    throw new UnsupportedOperationException("recycleItem");
  }

  @Override
  public boolean restoreItem(GWItem item) {
    throw new UnsupportedOperationException("restoreItem");
  }

  @Override
  public boolean removeFolderForRecycledItem(GWItem item) {
    throw new UnsupportedOperationException("removeFolderForRecycledItem");
  }

  @Override
  public boolean deleteItems(List<String> itemids) {
    // Throws; deleteItem removes one item and adjusts usage.
    throw new UnsupportedOperationException("deleteItems");
  }

  @Override
  public boolean incrementItemViews(String itemId, int numViews) {
    // Throws; none of the running methods change num_views.
    throw new UnsupportedOperationException("incrementItemViews");
  }

  @Override
  public boolean protectItem(String itemId, boolean protect) {
    // Runs, unlike its neighbours: sets is_protected and modified for one item, false for an
    // unknown id.
    return update("UPDATE gw_items SET is_protected = ?, modified = now() WHERE id = ?", protect, itemId) == 1;
  }

  @Override
  public boolean updateItemReservedTypeKeywords(String itemId, Collection<String> reservedTypeKeywords) {
    throw new UnsupportedOperationException("updateItemReservedTypeKeywords");
  }

  @Override
  public boolean updateItemContentStatus(String itemId, GWContentStatus contentStatus) {
    throw new UnsupportedOperationException("updateItemContentStatus");
  }

  @Override
  public boolean updateListingApprovedStatus(String itemId, boolean isApproved) {
    throw new UnsupportedOperationException("updateListingApprovedStatus");
  }

  @Override
  public void purgeOldItemStatus(Date cutOffGregorianCalendar) {
    // Throws; deleteItemStatus removes a single status by correlation id.
    throw new UnsupportedOperationException("purgeOldItemStatus");
  }

  @Override
  public List<GWItemGroup> getItemGroupsByItem(String itemId) {
    throw new UnsupportedOperationException("getItemGroupsByItem");
  }

  @Override
  public List<String> getItemGroupsIds(String itemId, boolean includeOrg) {
    // Throws, while getItemGroupsIds(itemId) lists every share.
    throw new UnsupportedOperationException("getItemGroupsIds");
  }

  @Override
  public List<String> getItemNonFavoriateGroupsIds(String itemId) {
    throw new UnsupportedOperationException("getItemNonFavoriateGroupsIds");
  }

  @Override
  public List<GWGroup> getItemUserGroups(String itemId, String username) {
    throw new UnsupportedOperationException("getItemUserGroups");
  }

  @Override
  public List<GWGroup> getItemPublicGroups(String itemId) {
    throw new UnsupportedOperationException("getItemPublicGroups");
  }

  @Override
  public List<String> getItemPublicGroupIds(String itemId) {
    throw new UnsupportedOperationException("getItemPublicGroupIds");
  }

  @Override
  public List<GWGroup> getItemOrgGroups(String itemId, String accountId) {
    throw new UnsupportedOperationException("getItemOrgGroups");
  }

  @Override
  public List<GWItem> getGroupItemsWithoutGrpMemberView(String accountId, int start, int num, String sortField, boolean ascending, List<String> types, String searchText, GWUser user, GWUserRole role) {
    throw new UnsupportedOperationException("getGroupItemsWithoutGrpMemberView");
  }

  @Override
  public int getNumGroupItems(List<String> groupIds, List<String> types, String searchText) {
    throw new UnsupportedOperationException("getNumGroupItems");
  }

  @Override
  public List<GWItem> getGroupPublicItems(String groupId) {
    throw new UnsupportedOperationException("getGroupPublicItems");
  }

  @Override
  public int getNumGroupPublicItems(String groupId) {
    throw new UnsupportedOperationException("getNumGroupPublicItems");
  }

  @Override
  public int getNumGroupItemsWithoutGrpMemberView(String accountId, GWUser user, List<String> types, String searchText, GWUserRole role) {
    throw new UnsupportedOperationException("getNumGroupItemsWithoutGrpMemberView");
  }

  @Override
  public List<String> addItemGroups(List<String> itemIds, List<String> groupIds) {
    // The list forms of addItemGroups and removeItemGroups throw; the single-item forms run one
    // statement per group.
    throw new UnsupportedOperationException("addItemGroups");
  }

  @Override
  public List<String> removeItemGroups(List<String> itemIds, List<String> groupIds) {
    throw new UnsupportedOperationException("removeItemGroups");
  }

  @Override
  public List<String> removeUserGroupItems(String groupId, String accountId) {
    throw new UnsupportedOperationException("removeUserGroupItems");
  }

  @Override
  public List<String> getItemGroupsForUser(String username, String itemId) {
    throw new UnsupportedOperationException("getItemGroupsForUser");
  }

  @Override
  public List<GWItem> getUserContentInFolder(String username, String folderId, int start, int num, String sortField, boolean ascending, boolean showRecycled, List<String> types) {
    // The folder listings throw; getAllUserContent lists all of a user's items regardless of
    // folder.
    throw new UnsupportedOperationException("getUserContentInFolder");
  }

  @Override
  public List<GWItem> getUserContentInFolder(String username, String folderId, int start, int num, String sortField, boolean ascending, boolean showRecycled, List<String> types, List<String> excluded, boolean showFolders) {
    throw new UnsupportedOperationException("getUserContentInFolder");
  }

  @Override
  public List<String> getAllUserItemsId(String username) {
    throw new UnsupportedOperationException("getAllUserItemsId");
  }

  @Override
  public List<String> getAllUserItemsId(String username, List<String> types) {
    throw new UnsupportedOperationException("getAllUserItemsId");
  }

  @Override
  public List<String> getAllUserItemsIdInRecycle(String username, boolean showDeletedOnly) {
    throw new UnsupportedOperationException("getAllUserItemsIdInRecycle");
  }

  @Override
  public int getNumUserItems(String username, boolean includeRecycled) {
    // Throws, while getNumUserItems(username) counts every item the user owns.
    throw new UnsupportedOperationException("getNumUserItems");
  }

  @Override
  public int getNumUserItemsInFolder(String username, String folderId, boolean showRecycled, List<String> types, List<String> excluded, boolean showFolders) {
    throw new UnsupportedOperationException("getNumUserItemsInFolder");
  }

  @Override
  public String getItemIdIfUserItemExists(String username, String title, String type) {
    throw new UnsupportedOperationException("getItemIdIfUserItemExists");
  }

  @Override
  public boolean itemExists(String itemId) {
    // Throws; getItem returning null is the existence test that runs.
    throw new UnsupportedOperationException("itemExists");
  }

  @Override
  public boolean updateItemResourcesSize(String itemId, long resourcesSize) {
    throw new UnsupportedOperationException("updateItemResourcesSize");
  }

  @Override
  public boolean updateItemSizeInBatch(List<GWItem> itemsToUpdate) {
    throw new UnsupportedOperationException("updateItemSizeInBatch");
  }

  @Override
  public List<String> getDistintItemIdsWithResourceUpdates(Date since, int start, int num) {
    throw new UnsupportedOperationException("getDistintItemIdsWithResourceUpdates");
  }

  @Override
  public boolean updateUserFolder(String username, String folderId, String title) {
    // Throws; folders can be created, deleted and looked up but not renamed.
    throw new UnsupportedOperationException("updateUserFolder");
  }

  @Override
  public boolean deleteUsersAllFoldersAfterUserReassignOnly(String username) {
    throw new UnsupportedOperationException("deleteUsersAllFoldersAfterUserReassignOnly");
  }

  @Override
  public boolean doesUserFolderExist(String username, String title) {
    throw new UnsupportedOperationException("doesUserFolderExist");
  }

  @Override
  public boolean updateNotification(GWNotification notification) {
    // Throws; notifications can be created, read and deleted but not changed.
    throw new UnsupportedOperationException("updateNotification");
  }

  @Override
  public boolean deleteUserGroupNotifications(String username, GWGroup group) {
    throw new UnsupportedOperationException("deleteUserGroupNotifications");
  }

  @Override
  public boolean addComment(GWComment comment) {
    // The comment and rating methods throw; getItemNumComments(itemId) reads the stored
    // num_comments counter.
    throw new UnsupportedOperationException("addComment");
  }

  @Override
  public boolean updateComment(GWComment comment) {
    throw new UnsupportedOperationException("updateComment");
  }

  @Override
  public boolean deleteComment(String commentId) {
    throw new UnsupportedOperationException("deleteComment");
  }

  @Override
  public List<GWComment> getItemComments(String itemId, int start, int num, String sortField, boolean ascending) {
    throw new UnsupportedOperationException("getItemComments");
  }

  @Override
  public List<GWComment> getItemComments(String itemId, String commentId, int start, int num, String sortField, boolean ascending) {
    throw new UnsupportedOperationException("getItemComments");
  }

  @Override
  public List<String> getItemCommenters(String itemId) {
    throw new UnsupportedOperationException("getItemCommenters");
  }

  @Override
  public GWComment getComment(String commentId) {
    throw new UnsupportedOperationException("getComment");
  }

  @Override
  public int getItemNumComments(String itemId, String commentId) {
    // The two-argument form throws, unlike getItemNumComments(itemId).
    throw new UnsupportedOperationException("getItemNumComments");
  }

  @Override
  public List<String> getCommentThreadUsers(String itemId, String commentId) {
    throw new UnsupportedOperationException("getCommentThreadUsers");
  }

  @Override
  public boolean updateCommentNumLatestReplies(String commentId) {
    throw new UnsupportedOperationException("updateCommentNumLatestReplies");
  }

  @Override
  public boolean addRating(GWRating rating) {
    throw new UnsupportedOperationException("addRating");
  }

  @Override
  public boolean deleteRating(String ratingId) {
    throw new UnsupportedOperationException("deleteRating");
  }

  @Override
  public GWRating getItemUserRating(String itemId, String username) {
    throw new UnsupportedOperationException("getItemUserRating");
  }

  @Override
  public float getItemAvgRating(String itemId) {
    throw new UnsupportedOperationException("getItemAvgRating");
  }

  @Override
  public List<GWRating> getItemRatings(String itemId) {
    throw new UnsupportedOperationException("getItemRatings");
  }

  @Override
  public int getItemNumRatings(String itemId) {
    throw new UnsupportedOperationException("getItemNumRatings");
  }

  @Override
  public boolean addRelationship(GWRelationship relationship) {
    // Relationship writes and the origin-side reads throw; getDestinationItemRelationships(String)
    // is the only read of gw_relationships that runs.
    throw new UnsupportedOperationException("addRelationship");
  }

  @Override
  public boolean deleteRelationship(String relationshipId) {
    throw new UnsupportedOperationException("deleteRelationship");
  }

  @Override
  public boolean deleteRelationships(List<String> itemIds) {
    throw new UnsupportedOperationException("deleteRelationships");
  }

  @Override
  public Map<String, String> getItemIdToTypeBatch(Set<String> ids) {
    throw new UnsupportedOperationException("getItemIdToTypeBatch");
  }

  @Override
  public List<GWRelationship> getOriginItemRelationships(GWRelationshipSearchParams searchParams) {
    throw new UnsupportedOperationException("getOriginItemRelationships");
  }

  @Override
  public List<GWRelationship> getOriginItemRelationships(String destItemId) {
    throw new UnsupportedOperationException("getOriginItemRelationships");
  }

  @Override
  public List<GWRelationship> getOriginItemRelationships(String destItemId, boolean loadEnrichments) {
    throw new UnsupportedOperationException("getOriginItemRelationships");
  }

  @Override
  public List<GWRelationship> getOriginItemRelationshipsInRecycle(String destItemId, boolean writableOwner) {
    throw new UnsupportedOperationException("getOriginItemRelationshipsInRecycle");
  }

  @Override
  public List<GWRelationship> getOriginItemRelationshipsInRecycle(String destItemId, boolean writableOwner, boolean loadEnrichments) {
    throw new UnsupportedOperationException("getOriginItemRelationshipsInRecycle");
  }

  @Override
  public List<GWRelationship> getOriginItemRelationshipsInRecycle(GWRelationshipSearchParams searchParams, boolean writableOwner) {
    throw new UnsupportedOperationException("getOriginItemRelationshipsInRecycle");
  }

  @Override
  public List<GWRelationship> getDestinationItemRelationships(GWRelationshipSearchParams searchParams) {
    // The search-parameter form throws; the item-id form runs.
    throw new UnsupportedOperationException("getDestinationItemRelationships");
  }

  @Override
  public List<GWRelationship> getDestinationItemRelationshipsInRecycle(String originItemId, boolean writableOwner, boolean loadEnrichments) {
    throw new UnsupportedOperationException("getDestinationItemRelationshipsInRecycle");
  }

  @Override
  public List<GWRelationship> getDestinationItemRelationshipsInRecycle(GWRelationshipSearchParams searchParams, boolean writableOwner) {
    throw new UnsupportedOperationException("getDestinationItemRelationshipsInRecycle");
  }

  @Override
  public List<GWRelationship> getOriginAndDestinationItemRelationships(String itemId) {
    throw new UnsupportedOperationException("getOriginAndDestinationItemRelationships");
  }

  @Override
  public List<GWRelationship> getOriginAndDestinationItemRelationships(String itemId, boolean withRecycled) {
    throw new UnsupportedOperationException("getOriginAndDestinationItemRelationships");
  }

  @Override
  public List<GWRelationship> getOriginAndDestinationItemRelationshipsByType(String itemId, List<String> types, boolean writableOwner) {
    throw new UnsupportedOperationException("getOriginAndDestinationItemRelationshipsByType");
  }

  @Override
  public int getOriginAndDestinationItemRelationshipsCountByType(String itemId, List<String> types) {
    throw new UnsupportedOperationException("getOriginAndDestinationItemRelationshipsCountByType");
  }

  @Override
  public GWRelationship getUserRelationship(String originId, String destId, String state, String type, boolean adminAccess) {
    throw new UnsupportedOperationException("getUserRelationship");
  }

  @Override
  public List<GWRelationship> getUserRelationships(String originId, boolean adminAccess) {
    throw new UnsupportedOperationException("getUserRelationships");
  }

  @Override
  public List<GWRelationship> getRelationshipsByTypeForAccount(String accountId, String type, boolean writableValue) {
    throw new UnsupportedOperationException("getRelationshipsByTypeForAccount");
  }

  @Override
  public boolean deleteRelationshipsByTypeForAccount(String accountId, String type) {
    throw new UnsupportedOperationException("deleteRelationshipsByTypeForAccount");
  }

  @Override
  public boolean updateRelationshipOwner(String relationshipId, String newOwner) {
    throw new UnsupportedOperationException("updateRelationshipOwner");
  }

  @Override
  public GwAggregations<GwAggregationStatistic> getCountOriginItemRelationships(GWRelationshipSearchParams searchParams, List<String> types) {
    throw new UnsupportedOperationException("getCountOriginItemRelationships");
  }

  @Override
  public GwAggregations<GwAggregationStatistic> getCountOriginItemRelationshipsIncludeRecycleBin(GWRelationshipSearchParams searchParams, List<String> types) {
    throw new UnsupportedOperationException("getCountOriginItemRelationshipsIncludeRecycleBin");
  }

  @Override
  public GwAggregations<GwAggregationStatistic> getCountDestinationItemRelationships(GWRelationshipSearchParams searchParams, List<String> types) {
    throw new UnsupportedOperationException("getCountDestinationItemRelationships");
  }

  @Override
  public GwAggregations<GwAggregationStatistic> getCountDestinationItemRelationshipsIncludeRecycleBin(GWRelationshipSearchParams searchParams, List<String> types) {
    throw new UnsupportedOperationException("getCountDestinationItemRelationshipsIncludeRecycleBin");
  }

  @Override
  public List<GWRelationship> getAllItemRelationships(String itemId, GWRelationshipDirection relationshipDirection, boolean writableOwner) {
    throw new UnsupportedOperationException("getAllItemRelationships");
  }

  @Override
  public boolean updateAccountQuota(GWAccountQuota accountQuota) {
    // Throws; getAccountQuota returns an empty quota for any existing account.
    throw new UnsupportedOperationException("updateAccountQuota");
  }

  @Override
  public boolean updateAccountAllowedBetaFeatures(String accountId, String newFeatures) {
    throw new UnsupportedOperationException("updateAccountAllowedBetaFeatures");
  }

  @Override
  public boolean updateAccountIOTRegionURL(String accountId, String iotRegionServerURL) {
    throw new UnsupportedOperationException("updateAccountIOTRegionURL");
  }

  @Override
  public boolean updateAccountStorageSize(String accountId, long bytes) {
    throw new UnsupportedOperationException("updateAccountStorageSize");
  }

  @Override
  public boolean updateAccountCollaborationConfig(String accountId, String serverConfig) {
    throw new UnsupportedOperationException("updateAccountCollaborationConfig");
  }

  @Override
  public int getNumAccountUsersPerLevel(String accountId, GWUserLevel userLevel, List<String> onlyNAdminRoles) {
    // Throws; getNumAccountUsers(accountId, roles) counts without a level.
    throw new UnsupportedOperationException("getNumAccountUsersPerLevel");
  }

  @Override
  public int getNumAccountUsers(String accountId, AccountUsersFilter filterByField, List<String> onlyNAdminRoles) {
    // The filter form throws; the two-argument getNumAccountUsers runs.
    throw new UnsupportedOperationException("getNumAccountUsers");
  }

  @Override
  public Iterator<String> updateActPublicItemsWithOrgAuthoritative(String accountId) {
    throw new UnsupportedOperationException("updateActPublicItemsWithOrgAuthoritative");
  }

  @Override
  public Iterator<String> getActPublicAuthoritativeItems(String accountId) {
    throw new UnsupportedOperationException("getActPublicAuthoritativeItems");
  }

  @Override
  public boolean accountHasPublicAuthoritativeItem(String accountId) {
    throw new UnsupportedOperationException("accountHasPublicAuthoritativeItem");
  }

  @Override
  public boolean accountHasPublicItemWithOrgAuthorit(String accountId) {
    throw new UnsupportedOperationException("accountHasPublicItemWithOrgAuthorit");
  }

  @Override
  public List<GWItem> getAllRecycleContentEligibleForDeletion(int startIndex, int numItems, int daysBeforePurge, int maxRetries) {
    throw new UnsupportedOperationException("getAllRecycleContentEligibleForDeletion");
  }

  @Override
  public List<GWItem> getURLItemsForAccount(String accountId) {
    throw new UnsupportedOperationException("getURLItemsForAccount");
  }

  @Override
  public List<GWItem> getHostedOGCServiceItemsForAccount(String accountId, String maxServiceType, String ogcServiceCategory) {
    // Throws, while getHostedServiceItemsForAccount matches items to hosting servers.
    throw new UnsupportedOperationException("getHostedOGCServiceItemsForAccount");
  }

  @Override
  public List<GWItem> getHostedLTSServiceItemForAccount(String accountId, String maxServiceType) {
    throw new UnsupportedOperationException("getHostedLTSServiceItemForAccount");
  }

  @Override
  public List<String> getAllHostedServiceItemsByTypeForAccount(String accountId, String maxServiceType) {
    throw new UnsupportedOperationException("getAllHostedServiceItemsByTypeForAccount");
  }

  @Override
  public int getNumHostedServiceItemsForAccount(String accountId) {
    throw new UnsupportedOperationException("getNumHostedServiceItemsForAccount");
  }

  @Override
  public GWServer getServerByServerFunction(String serverFunction, String serverType, boolean adminAccess) {
    // Throws; servers are found by account and id with getServer, or at portal level with
    // getRootRegisteredServers.
    throw new UnsupportedOperationException("getServerByServerFunction");
  }

  @Override
  public List<String> getAcctIdsThatShareSameIdp(GWIdp idp) {
    throw new UnsupportedOperationException("getAcctIdsThatShareSameIdp");
  }

  @Override
  public List<String> getAccountAdminEmails(String accountId) {
    throw new UnsupportedOperationException("getAccountAdminEmails");
  }

  @Override
  public int getNumAccountUsersIn(String accountId, List<String> filterUsernames) {
    throw new UnsupportedOperationException("getNumAccountUsersIn");
  }

  @Override
  public GWSecurityPolicy getSecurityPolicy(String accountId) {
    // The security and lockout policy methods throw.
    throw new UnsupportedOperationException("getSecurityPolicy");
  }

  @Override
  public boolean updateSecurityPolicy(String accountId, GWSecurityPolicy policy, GWSecurityPolicy currentPolicy) {
    throw new UnsupportedOperationException("updateSecurityPolicy");
  }

  @Override
  public boolean deleteSecurityPolicy(String accountId) {
    throw new UnsupportedOperationException("deleteSecurityPolicy");
  }

  @Override
  public GWLockoutLoginPolicy getLockoutLoginPolicy(String accountId) {
    throw new UnsupportedOperationException("getLockoutLoginPolicy");
  }

  @Override
  public boolean updateLockoutLoginPolicy(String accountId, GWLockoutLoginPolicy policy) {
    throw new UnsupportedOperationException("updateLockoutLoginPolicy");
  }

  @Override
  public boolean deleteLockoutLoginPolicy(String accountId) {
    throw new UnsupportedOperationException("deleteLockoutLoginPolicy");
  }

  @Override
  public List<String> getAccountUsernamesIn(String accountId, List<String> filterUsernames) {
    throw new UnsupportedOperationException("getAccountUsernamesIn");
  }

  @Override
  public List<String> getAccountContacts(String accountId, GWContactType type, int start, int num) {
    throw new UnsupportedOperationException("getAccountContacts");
  }

  @Override
  public Pair<Set<String>, Integer> getAccountEnforceMfaException(String accountId, int startIndex, int page) {
    throw new UnsupportedOperationException("getAccountEnforceMfaException");
  }

  @Override
  public boolean setAccountEnforceMfaException(Map<String,Boolean> newExceptions, String accountId) {
    throw new UnsupportedOperationException("setAccountEnforceMfaException");
  }

  @Override
  public boolean addContact(String username, String contact, GWContactType type) {
    throw new UnsupportedOperationException("addContact");
  }

  @Override
  public boolean removeContact(String username, String contact, GWContactType type) {
    throw new UnsupportedOperationException("removeContact");
  }

  @Override
  public boolean updateContacts(String username, Collection<String> contacts, GWContactType type) {
    throw new UnsupportedOperationException("updateContacts");
  }

  @Override
  public int getNumContacts(String username, GWContactType type) {
    throw new UnsupportedOperationException("getNumContacts");
  }

  @Override
  public List<GWContact> getAccountCollaborationContacts(String accountId, GWContactType type, int startIndex, int numItems, boolean ascendingValue, String sortField, boolean includeExternals, boolean includeRequestSent) {
    throw new UnsupportedOperationException("getAccountCollaborationContacts");
  }

  @Override
  public int getNumCollaborationContacts(String accountId, GWContactType type, boolean includeDisabled, String searchText, boolean metaAdmin, boolean includeExternals) {
    throw new UnsupportedOperationException("getNumCollaborationContacts");
  }

  @Override
  public List<GWItem> getAccountItems(String accountId, int start, int num, String sortField, boolean ascending, List<String> types, String excludePrivate) {
    // Both getAccountItems forms throw; getAllAccountContent pages an account's items by id.
    throw new UnsupportedOperationException("getAccountItems");
  }

  @Override
  public List<GWItem> getAccountItems(String accountId, int start, int num, String sortField, boolean ascending, List<String> types, List<String> excluded, String showFree, boolean showEnterprise) {
    throw new UnsupportedOperationException("getAccountItems");
  }

  @Override
  public List<Pair<GWItem, GWRegisteredApp>> getAccountItemsRegisteredApps(String accountId) {
    throw new UnsupportedOperationException("getAccountItemsRegisteredApps");
  }

  @Override
  public int getNumAccountItems(String accountId, int start, int num, String sortField, boolean ascending, List<String> types, List<String> excluded, String showFree, boolean showEnterprise) {
    // Throws; getNumAccountItems(accountId) counts every item of the account.
    throw new UnsupportedOperationException("getNumAccountItems");
  }

  @Override
  public GWAccountSocialProviders getAccountSocialProviders(String accountId) {
    throw new UnsupportedOperationException("getAccountSocialProviders");
  }

  @Override
  public boolean addAccountSocialProviders(GWAccountSocialProviders prov) {
    throw new UnsupportedOperationException("addAccountSocialProviders");
  }

  @Override
  public boolean updateAccountSocialProviders(GWAccountSocialProviders prov) {
    throw new UnsupportedOperationException("updateAccountSocialProviders");
  }

  @Override
  public boolean removeAccountSocialProviders(String accountId) {
    throw new UnsupportedOperationException("removeAccountSocialProviders");
  }

  @Override
  public JSONObject getCollaborationConfigForAccount(String accountId) {
    throw new UnsupportedOperationException("getCollaborationConfigForAccount");
  }

  @Override
  public GWOIDCProvider getOpenIDConnectProvider(String clientId, String accountId) {
    // The OpenID Connect provider methods throw; the SAML provider methods such as getIdp run.
    throw new UnsupportedOperationException("getOpenIDConnectProvider");
  }

  @Override
  public List<GWOIDCProvider> getAccountOpenIDConnectProviders(String accountId) {
    throw new UnsupportedOperationException("getAccountOpenIDConnectProviders");
  }

  @Override
  public boolean registerOpenIDConnectProvider(GWOIDCProvider prov) {
    throw new UnsupportedOperationException("registerOpenIDConnectProvider");
  }

  @Override
  public boolean updateOpenIDConnectProvider(GWOIDCProvider prov) {
    throw new UnsupportedOperationException("updateOpenIDConnectProvider");
  }

  @Override
  public boolean unregisterOpenIDConnectProvider(String clientId, String accountId) {
    throw new UnsupportedOperationException("unregisterOpenIDConnectProvider");
  }

  @Override
  public Map<String, String> getBatchOrgNameByIds(Set<String> orgIds) {
    throw new UnsupportedOperationException("getBatchOrgNameByIds");
  }

  @Override
  public GWTrustedOrg getTrustedOrg(String accountId, String trustedAccountId, Boolean includeFederation) {
    // The trusted-org methods throw.
    throw new UnsupportedOperationException("getTrustedOrg");
  }

  @Override
  public List<GWTrustedOrg> getTrustedOrgs(String accountId, int start, int num) {
    throw new UnsupportedOperationException("getTrustedOrgs");
  }

  @Override
  public int getNumTrustedOrgs(String accountId) {
    throw new UnsupportedOperationException("getNumTrustedOrgs");
  }

  @Override
  public List<GWTrustedOrgs> getTrustedOrgs(String accountId, int start, int num, String sortField, Boolean ascending, String searchText) {
    throw new UnsupportedOperationException("getTrustedOrgs");
  }

  @Override
  public int getNumTrustedOrgs(String accountId, String searchText, Boolean federations) {
    throw new UnsupportedOperationException("getNumTrustedOrgs");
  }

  @Override
  public boolean addTrustedOrg(GWTrustedOrg trustedOrg) {
    throw new UnsupportedOperationException("addTrustedOrg");
  }

  @Override
  public boolean updateTrustedOrg(GWTrustedOrg trustedOrg) {
    throw new UnsupportedOperationException("updateTrustedOrg");
  }

  @Override
  public boolean updateTrustedOrgState(String accountId, String trustedAccountId, String state) {
    throw new UnsupportedOperationException("updateTrustedOrgState");
  }

  @Override
  public boolean deleteTrustedOrg(String accountId, String trustedAccountId) {
    throw new UnsupportedOperationException("deleteTrustedOrg");
  }

  @Override
  public List<String> getDistintAccountIdsWithUserUsageUpdates(Date since, int start, int num) {
    throw new UnsupportedOperationException("getDistintAccountIdsWithUserUsageUpdates");
  }

  @Override
  public long getAccountStorageUsage(String accountId) {
    // Throws; user usage rows are kept per owner by createUser, createItem and deleteItem.
    throw new UnsupportedOperationException("getAccountStorageUsage");
  }

  @Override
  public boolean updateAccountStorageUsage(String accountId, long usage) {
    throw new UnsupportedOperationException("updateAccountStorageUsage");
  }

  @Override
  public GWItemProxy getItemProxy(String itemId) {
    // The item proxy and app proxy methods throw.
    throw new UnsupportedOperationException("getItemProxy");
  }

  @Override
  public boolean updateItemProxy(GWItemProxy itemProxy) {
    throw new UnsupportedOperationException("updateItemProxy");
  }

  @Override
  public boolean createItemProxy(GWItemProxy itemProxy) {
    throw new UnsupportedOperationException("createItemProxy");
  }

  @Override
  public boolean deleteItemProxy(String itemId) {
    throw new UnsupportedOperationException("deleteItemProxy");
  }

  @Override
  public boolean setAppItemProxies(GWAppItemProxies appItemProxies) {
    throw new UnsupportedOperationException("setAppItemProxies");
  }

  @Override
  public boolean updateAppItemProxy(GWItemProxy appItemProxy) {
    throw new UnsupportedOperationException("updateAppItemProxy");
  }

  @Override
  public GWAppItemProxies getAppItemProxies(String appId) {
    throw new UnsupportedOperationException("getAppItemProxies");
  }

  @Override
  public GWItemProxy getItemProxyByAppProxyId(String proxyId) {
    throw new UnsupportedOperationException("getItemProxyByAppProxyId");
  }

  @Override
  public boolean deleteAppItemProxy(GWItemProxy appItemProxy) {
    throw new UnsupportedOperationException("deleteAppItemProxy");
  }

  @Override
  public boolean deleteAppItemProxies(String appId) {
    throw new UnsupportedOperationException("deleteAppItemProxies");
  }

  @Override
  public GWRegisteredApp getRegisteredAppByApiKey(String apiKeyStr) {
    // The API key methods throw; registered apps are found by item id or client id.
    throw new UnsupportedOperationException("getRegisteredAppByApiKey");
  }

  @Override
  public boolean updateRegisteredAppApiKey(GWRegisteredApp app, String newApiKey) {
    throw new UnsupportedOperationException("updateRegisteredAppApiKey");
  }

  @Override
  public boolean updateRegisteredAppTokenId1(GWRegisteredApp app, String newTokenId1) {
    throw new UnsupportedOperationException("updateRegisteredAppTokenId1");
  }

  @Override
  public boolean updateRegisteredAppTokenId2(GWRegisteredApp app, String newTokenId2) {
    throw new UnsupportedOperationException("updateRegisteredAppTokenId2");
  }

  @Override
  public int getNumAccountApiKeys(String accountId, boolean searchApiTokens) {
    throw new UnsupportedOperationException("getNumAccountApiKeys");
  }

  @Override
  public List<GWApiKey> getAccountApiKeys(String accountId, int start, int num) {
    throw new UnsupportedOperationException("getAccountApiKeys");
  }

  @Override
  public int getNumUserApiKeys(String username) {
    throw new UnsupportedOperationException("getNumUserApiKeys");
  }

  @Override
  public List<GWApiKey> getUserApiKeys(String accountId, int start, int num) {
    throw new UnsupportedOperationException("getUserApiKeys");
  }

  @Override
  public int retrieveAvailableHiveId(HiveType hiveType, String serviceType) {
    // The hive methods throw.
    throw new UnsupportedOperationException("retrieveAvailableHiveId");
  }

  @Override
  public boolean assignHiveToTenant(String accountId, int hiveId) {
    throw new UnsupportedOperationException("assignHiveToTenant");
  }

  @Override
  public boolean divestHiveToTenant(String accountId) {
    throw new UnsupportedOperationException("divestHiveToTenant");
  }

  @Override
  public ServiceTypeToProviderHive retrieveServiceTypeToProviderHive(String serviceType) {
    throw new UnsupportedOperationException("retrieveServiceTypeToProviderHive");
  }

  @Override
  public List<AmazonHiveInfo> retrieveAllAmazonHives() {
    throw new UnsupportedOperationException("retrieveAllAmazonHives");
  }

  @Override
  public List<AzureHiveInfo> retrieveAllAzureHives() {
    throw new UnsupportedOperationException("retrieveAllAzureHives");
  }

  @Override
  public boolean addToDeleteDateTotHiveToTenant(String accountId, Date date) {
    throw new UnsupportedOperationException("addToDeleteDateTotHiveToTenant");
  }

  @Override
  public boolean clearToDeleteDateFromtHiveToTenant(String accountId) {
    throw new UnsupportedOperationException("clearToDeleteDateFromtHiveToTenant");
  }

  @Override
  public List<TenantHiveInfo> retrieveAllTenantsToDelete(int limit) {
    throw new UnsupportedOperationException("retrieveAllTenantsToDelete");
  }

  @Override
  public S3Configuration getS3Configuration(String accountId) {
    throw new UnsupportedOperationException("getS3Configuration");
  }

  @Override
  public boolean createItemProvision(GWItemProvision provision) {
    // Provision writes and listings throw; getItemProvision, getItemProvisionByProvisionedItemId
    // and deleteItemProvision run.
    throw new UnsupportedOperationException("createItemProvision");
  }

  @Override
  public boolean updateItemProvision(GWItemProvision provision) {
    throw new UnsupportedOperationException("updateItemProvision");
  }

  @Override
  public boolean updateItemProvisionOrgEntitlements(GWItemProvision provision, GWItemOrgEntitlements entitlements) {
    throw new UnsupportedOperationException("updateItemProvisionOrgEntitlements");
  }

  @Override
  public List<GWItemProvision> getItemProvisions(String purchaserAccountId, GWItemProvisionStatus status) {
    throw new UnsupportedOperationException("getItemProvisions");
  }

  @Override
  public int getNumItemProvisions(String purchaserAccountId, GWItemProvisionStatus status) {
    throw new UnsupportedOperationException("getNumItemProvisions");
  }

  @Override
  public List<GWItemProvision> getItemProvisionsByPurchaserAccountId(String purchaserAccountId, GWItemProvisionStatus status) {
    throw new UnsupportedOperationException("getItemProvisionsByPurchaserAccountId");
  }

  @Override
  public List<GWItemProvision> getItemProvisionsByAccountId(String accountId, GWItemProvisionStatus status) {
    throw new UnsupportedOperationException("getItemProvisionsByAccountId");
  }

  @Override
  public List<GWListingProvision> getAccountItemProvisionsByAccountId(String accountId, HashMap<String, Object> parameters, int start, int num, String sortField, boolean ascending) {
    throw new UnsupportedOperationException("getAccountItemProvisionsByAccountId");
  }

  @Override
  public int getNumAccountItemProvisionsByAccountId(String accountId, HashMap<String, Object> parameters) {
    throw new UnsupportedOperationException("getNumAccountItemProvisionsByAccountId");
  }

  @Override
  public List<GWItemProvision> getExpiredUnhandledItemProvisions(Date now) {
    throw new UnsupportedOperationException("getExpiredUnhandledItemProvisions");
  }

  @Override
  public List<GWItemProvision> getItemProvisionsExpiringBetween(Date start, Date end, boolean includeStart, boolean includeEnd) {
    throw new UnsupportedOperationException("getItemProvisionsExpiringBetween");
  }

  @Override
  public List<String> getItemAccountGroupIds(String itemId, String accountId) {
    throw new UnsupportedOperationException("getItemAccountGroupIds");
  }

  @Override
  public List<String> getItemAccountFavGroupIds(String itemId, String accountId) {
    throw new UnsupportedOperationException("getItemAccountFavGroupIds");
  }

  @Override
  public List<GWItemOrgEntitlement> getItemOrgEntitlements(String itemId, String accountId) {
    throw new UnsupportedOperationException("getItemOrgEntitlements");
  }

  @Override
  public boolean revokeBatchUserEntilements(List<String> itemIds) {
    throw new UnsupportedOperationException("revokeBatchUserEntilements");
  }

  @Override
  public boolean updateItemProvisionUserEntitlements(GWItemProvision provision, List<GWItemUserEntitlements> entitlements) {
    throw new UnsupportedOperationException("updateItemProvisionUserEntitlements");
  }

  @Override
  public boolean updateItemProvisionUserLastLogin(List<GWUserLoginInfo> users) {
    throw new UnsupportedOperationException("updateItemProvisionUserLastLogin");
  }

  @Override
  public List<GWItemUserEntitlements> getItemUserEntitlements(GWItemProvision provision, int start, int num) {
    throw new UnsupportedOperationException("getItemUserEntitlements");
  }

  @Override
  public int getNumItemProvisionUsers(GWItemProvision provision) {
    throw new UnsupportedOperationException("getNumItemProvisionUsers");
  }

  @Override
  public List<GWItemUserEntitlements> getItemUserEntitlementsForUsers(GWItemProvision provision, List<String> usernames) {
    throw new UnsupportedOperationException("getItemUserEntitlementsForUsers");
  }

  @Override
  public GWItemUserEntitlements getItemUserEntitlementsForUser(String itemId, String purchaserAccountId, String username) {
    // Throws, though updateItemProvisionUserDisconnectedInfo updates the same entitlement rows.
    throw new UnsupportedOperationException("getItemUserEntitlementsForUser");
  }

  @Override
  public GWItemEntitlementsUsage getItemEntitlementsUsage(GWItemProvision provision) {
    throw new UnsupportedOperationException("getItemEntitlementsUsage");
  }

  @Override
  public GWItemEntitlementsUsage getItemEntitlementsUsageForUsers(GWItemProvision provision, List<String> usernames) {
    throw new UnsupportedOperationException("getItemEntitlementsUsageForUsers");
  }

  @Override
  public int getNumItemProvisionUsersExcluding(GWItemProvision provision, List<String> usernames) {
    throw new UnsupportedOperationException("getNumItemProvisionUsersExcluding");
  }

  @Override
  public int getNumItemProvisionUsersDisconnected(GWItemProvision provision, List<String> usernames) {
    throw new UnsupportedOperationException("getNumItemProvisionUsersDisconnected");
  }

  @Override
  public Map<String, List<String>> getUserDisconnectedItems(List<String> usernames, String purchaserAccountId) {
    throw new UnsupportedOperationException("getUserDisconnectedItems");
  }

  @Override
  public boolean createItemOrgLock(GWItemOrgLock orgLock) {
    throw new UnsupportedOperationException("createItemOrgLock");
  }

  @Override
  public List<String> getItemOrgLockIdsSince(String itemId, String username, Date since) {
    throw new UnsupportedOperationException("getItemOrgLockIdsSince");
  }

  @Override
  public boolean deleteItemOrgLock(String id) {
    throw new UnsupportedOperationException("deleteItemOrgLock");
  }

  @Override
  public boolean createItemUserSession(GWItemUserSession session) {
    throw new UnsupportedOperationException("createItemUserSession");
  }

  @Override
  public boolean updateItemUserSessionValidity(GWItemUserSession session) {
    throw new UnsupportedOperationException("updateItemUserSessionValidity");
  }

  @Override
  public boolean terminateItemUserSession(GWItemUserSession itemUserSession) {
    throw new UnsupportedOperationException("terminateItemUserSession");
  }

  @Override
  public boolean deleteItemUserSession(GWItemUserSession session) {
    throw new UnsupportedOperationException("deleteItemUserSession");
  }

  @Override
  public GWItemUserSession getItemUserSession(String itemId, String username, String sessionId) {
    throw new UnsupportedOperationException("getItemUserSession");
  }

  @Override
  public GWItemUserSession getItemUserSessionBySessionIdAndUsername(String sessionId, String username) {
    throw new UnsupportedOperationException("getItemUserSessionBySessionIdAndUsername");
  }

  @Override
  public Set<String> getItemUserSessionIdsWithValidityGreaterThan(String itemId, String username, Date date) {
    throw new UnsupportedOperationException("getItemUserSessionIdsWithValidityGreaterThan");
  }

  @Override
  public List<GWItemUserSession> getItemUserSessionsWithValidityGreaterThan(String itemId, String username, Date date) {
    throw new UnsupportedOperationException("getItemUserSessionsWithValidityGreaterThan");
  }

  @Override
  public int getNumUserDisconnectedSessions(String username) {
    throw new UnsupportedOperationException("getNumUserDisconnectedSessions");
  }

  @Override
  public int getNumUsersDisconnectedInAccount(String accountId) {
    throw new UnsupportedOperationException("getNumUsersDisconnectedInAccount");
  }

  @Override
  public boolean updateItemProvisionDisconnectedInfoForAUser(String itemId, String username, Date disconnectedAt, Date disconnectedExpiresAt) {
    throw new UnsupportedOperationException("updateItemProvisionDisconnectedInfoForAUser");
  }

  @Override
  public int getItemUserEntitlementsCountForUser(String username) {
    throw new UnsupportedOperationException("getItemUserEntitlementsCountForUser");
  }

  @Override
  public boolean deleteItemProvisionUserEntitlements(String itemId) {
    throw new UnsupportedOperationException("deleteItemProvisionUserEntitlements");
  }

  @Override
  public boolean storeItemProvisionOrgEntitlementsSignature(GWItemProvision provision, String signature, String keyId) {
    throw new UnsupportedOperationException("storeItemProvisionOrgEntitlementsSignature");
  }

  @Override
  public boolean deleteItemOrgEntitlementsSignature(String itemId, String purchaserAccountId) {
    throw new UnsupportedOperationException("deleteItemOrgEntitlementsSignature");
  }

  @Override
  public Map<String, String> getUserLicTypIdNameMap() {
    throw new UnsupportedOperationException("getUserLicTypIdNameMap");
  }

  @Override
  public Map<String, String> getAppBundleIdNameMap() {
    throw new UnsupportedOperationException("getAppBundleIdNameMap");
  }

  @Override
  public int getNumUserLicensedItemIds(GWUser user, GWListingLicenseByType licensingType, boolean includeInactive, List<String> types, String searchText) {
    // Throws, while getUserLicensedItemIds returns a page of the ids.
    throw new UnsupportedOperationException("getNumUserLicensedItemIds");
  }

  @Override
  public boolean updateItemProvisionDisconnectedSettings(GWItemProvision provision) {
    throw new UnsupportedOperationException("updateItemProvisionDisconnectedSettings");
  }

  @Override
  public boolean updateJobStatus(String itemId, String jobInfoId, GWJobStatus oldStatus, GWJobStatus newStatus) {
    // This four-argument form throws; updateJobStatus(status, jobId, accountId) runs, as do the
    // three-argument message and result updates.
    throw new UnsupportedOperationException("updateJobStatus");
  }

  @Override
  public boolean updateJobMessages(String itemId, String jobInfoId, GWJobStatus oldStatus, List<String> newMessages) {
    throw new UnsupportedOperationException("updateJobMessages");
  }

  @Override
  public boolean updateJobResult(String itemId, String jobInfoId, GWJobStatus oldStatus, String result) {
    throw new UnsupportedOperationException("updateJobResult");
  }

  @Override
  public void purgeJobs(long cutoff, String itemId) {
    // The job purges throw; deleteJob removes one job.
    throw new UnsupportedOperationException("purgeJobs");
  }

  @Override
  public void purgeOlderGWJobs(Date cutoff) {
    throw new UnsupportedOperationException("purgeOlderGWJobs");
  }

  @Override
  public boolean deleteAllOrgTasks(String accountId) {
    // The bulk task deletions throw; deleteTask removes one task of its owner.
    throw new UnsupportedOperationException("deleteAllOrgTasks");
  }

  @Override
  public boolean deleteAllItemTasks(String itemId) {
    throw new UnsupportedOperationException("deleteAllItemTasks");
  }

  @Override
  public boolean updateTaskRunModifiedTime(GWTaskRun changeRun) {
    throw new UnsupportedOperationException("updateTaskRunModifiedTime");
  }

  @Override
  public List<GWTask> getTasksToRun(List<String> types) {
    // Task scheduling reads and claims throw; cron jobs have their own getCronJobsToRun and
    // generation claim.
    throw new UnsupportedOperationException("getTasksToRun");
  }

  @Override
  public boolean updateTaskLastStartWithGeneration(GWTask task, Date compute, int next) {
    throw new UnsupportedOperationException("updateTaskLastStartWithGeneration");
  }

  @Override
  public boolean updateTaskLastStartWithGeneration(GWTask task, Date compute) {
    throw new UnsupportedOperationException("updateTaskLastStartWithGeneration");
  }

  @Override
  public boolean updateTaskLastStart(GWTask task, Date start) {
    throw new UnsupportedOperationException("updateTaskLastStart");
  }

  @Override
  public boolean reassignItemTasksOwner(String itemId, String writableOwner, String newValidOwner) {
    throw new UnsupportedOperationException("reassignItemTasksOwner");
  }

  @Override
  public boolean reassignTasksOwner(String accountId, String currentOwner, String newOwner) {
    // Throws; reassignTaskOwner moves one task after checking its current owner.
    throw new UnsupportedOperationException("reassignTasksOwner");
  }

  @Override
  public Map<String, String> getOrphanedTaskRuns(int maxRunningDuration, List<String> types) {
    throw new UnsupportedOperationException("getOrphanedTaskRuns");
  }

  @Override
  public Map<String, String> getAllTaskRunsExecutingState(List<String> accountIds) {
    throw new UnsupportedOperationException("getAllTaskRunsExecutingState");
  }

  @Override
  public boolean updateCollaborationServiceProxyConfig(String accountId, String itemId, String serviceTypeTitle, String serviceTypeId, CollaborationServiceProxyConfiguration config) {
    throw new UnsupportedOperationException("updateCollaborationServiceProxyConfig");
  }

  @Override
  public CollaborationServiceProxyConfiguration getCollaborationServiceProxyConfig(String accountId, String itemId, String user, String itemType) {
    throw new UnsupportedOperationException("getCollaborationServiceProxyConfig");
  }

  @Override
  public List<GWUser> getLinkedUsers(String linkId, int startIndex, int page, String sortField, boolean ascendingValue) {
    // The link queries throw; updateUserLinkId sets a user's link id and toUser reads it back.
    throw new UnsupportedOperationException("getLinkedUsers");
  }

  @Override
  public int getLinkedUsersNum(String linkId) {
    throw new UnsupportedOperationException("getLinkedUsersNum");
  }

  @Override
  public String getUserLinkId(String username) {
    throw new UnsupportedOperationException("getUserLinkId");
  }

  @Override
  public String getLinkIdForIdpUser(String idpUsername, String provider, String accountId) {
    throw new UnsupportedOperationException("getLinkIdForIdpUser");
  }

  @Override
  public int getNumOfUsersInALink(String linkId) {
    throw new UnsupportedOperationException("getNumOfUsersInALink");
  }

  @Override
  public boolean updateUsersLinkIdInBatch(List<String> usernames, String linkId) {
    throw new UnsupportedOperationException("updateUsersLinkIdInBatch");
  }

  @Override
  public boolean updateItemCategories(String itemId, Collection<String> allCategories) {
    throw new UnsupportedOperationException("updateItemCategories");
  }

  @Override
  public boolean updateGrpHasCategorySchema(String groupId, boolean grpHasCatSchema) {
    throw new UnsupportedOperationException("updateGrpHasCategorySchema");
  }

  @Override
  public boolean updateGroupCategoriesForItem(String sharedKey, GWItem item) {
    throw new UnsupportedOperationException("updateGroupCategoriesForItem");
  }

  @Override
  public boolean addApprovedApp(String accountId, String appId, JSONObject credentials, GWBool privApp) {
    throw new UnsupportedOperationException("addApprovedApp");
  }

  @Override
  public boolean updateApprovedApp(String accountId, String appId, JSONObject credentials, GWBool privApp) {
    throw new UnsupportedOperationException("updateApprovedApp");
  }

  @Override
  public boolean deleteApprovedApp(String accountId, String appId) {
    throw new UnsupportedOperationException("deleteApprovedApp");
  }

  @Override
  public List<GWAccountApprovedApp> getApprovedApps(String accountId) {
    throw new UnsupportedOperationException("getApprovedApps");
  }

  @Override
  public boolean isAccountApprovedApp(String accountId, String appId) {
    throw new UnsupportedOperationException("isAccountApprovedApp");
  }

  @Override
  public Set<String> getUsersWithMPPurchaseTrialPrivs(String accountId) {
    throw new UnsupportedOperationException("getUsersWithMPPurchaseTrialPrivs");
  }

  @Override
  public List<GWItem> getAllFailedDeletesInRecycleBinForDevops() {
    throw new UnsupportedOperationException("getAllFailedDeletesInRecycleBinForDevops");
  }

  @Override
  public boolean isRevokedToken(String tokenId, String accountId, String username, long seenAt) {
    // Revoked-token checks and inserts throw, though purgeInvalidRevokedTokens deletes from
    // gw_revoked_tokens.
    throw new UnsupportedOperationException("isRevokedToken");
  }

  @Override
  public boolean addRevokedToken(String tokenId, String accountId, String username, long validityPeriod) {
    throw new UnsupportedOperationException("addRevokedToken");
  }

  @Override
  public boolean addPushNotificationApp(GWPushNotificationApp app) {
    // The push notification app and user device methods throw; the device methods next to
    // getDevice run.
    throw new UnsupportedOperationException("addPushNotificationApp");
  }

  @Override
  public boolean updatePushNotificationApp(GWPushNotificationApp app) {
    throw new UnsupportedOperationException("updatePushNotificationApp");
  }

  @Override
  public boolean deletePushNotificationApp(GWPushNotificationApp app) {
    throw new UnsupportedOperationException("deletePushNotificationApp");
  }

  @Override
  public GWPushNotificationApp getPushNotificationApp(String appId) {
    throw new UnsupportedOperationException("getPushNotificationApp");
  }

  @Override
  public GWPushNotificationApp getPushNotificationByAppPlatform(String appId, PushNotificationAppPlatform platform) {
    throw new UnsupportedOperationException("getPushNotificationByAppPlatform");
  }

  @Override
  public List<GWPushNotificationApp> getPushNotificationApps(String accountId) {
    throw new UnsupportedOperationException("getPushNotificationApps");
  }

  @Override
  public boolean registerUserDevice(GWUserDevice userDevice) {
    throw new UnsupportedOperationException("registerUserDevice");
  }

  @Override
  public boolean unregisterUserDevice(GWUserDevice userDevice) {
    throw new UnsupportedOperationException("unregisterUserDevice");
  }

  @Override
  public boolean updateUserDevice(GWUserDevice userDevice) {
    throw new UnsupportedOperationException("updateUserDevice");
  }

  @Override
  public List<GWUserDevice> getUserDevicesByApp(String appId, String username) {
    throw new UnsupportedOperationException("getUserDevicesByApp");
  }

  @Override
  public GWUserDevice getUserDevice(String userDeviceId) {
    throw new UnsupportedOperationException("getUserDevice");
  }

  @Override
  public GWUserDevice getUserDeviceByDeviceToken(String username, String appId, PushNotificationAppPlatform platform, String deviceToken) {
    throw new UnsupportedOperationException("getUserDeviceByDeviceToken");
  }

  @Override
  public List<GWUserDevice> getAllUserDevices(String accountId, int start, int num) {
    throw new UnsupportedOperationException("getAllUserDevices");
  }

  @Override
  public int getNumAllUserDevices(String accountId) {
    throw new UnsupportedOperationException("getNumAllUserDevices");
  }

  @Override
  public GWSAMLFederation getSAMLFederation(String federationId) {
    // The SAML federation methods throw.
    throw new UnsupportedOperationException("getSAMLFederation");
  }

  @Override
  public boolean registerSAMLFederation(GWSAMLFederation cert) {
    throw new UnsupportedOperationException("registerSAMLFederation");
  }

  @Override
  public boolean updateSAMLFederation(GWSAMLFederation cert) {
    throw new UnsupportedOperationException("updateSAMLFederation");
  }

  @Override
  public boolean unRegisterSAMLFederation(String fingerprint, String accountId) {
    throw new UnsupportedOperationException("unRegisterSAMLFederation");
  }

  @Override
  public List<GWAccountServiceProxy> getAccountServiceProxies(String accountId) {
    throw new UnsupportedOperationException("getAccountServiceProxies");
  }

  @Override
  public GWAccountServiceProxy getAccountServiceProxy(String proxyId, String accountId) {
    throw new UnsupportedOperationException("getAccountServiceProxy");
  }

  @Override
  public GWAccountServiceProxy getAccountServiceProxyByType(String appId, String accountId) {
    throw new UnsupportedOperationException("getAccountServiceProxyByType");
  }

  @Override
  public boolean updateAccountServiceProxy(GWAccountServiceProxy serviceProxy) {
    throw new UnsupportedOperationException("updateAccountServiceProxy");
  }

  @Override
  public boolean createAccountServiceProxy(GWAccountServiceProxy serviceProxy) {
    throw new UnsupportedOperationException("createAccountServiceProxy");
  }

  @Override
  public boolean deleteAccountServiceProxy(GWAccountServiceProxy serviceProxy) {
    throw new UnsupportedOperationException("deleteAccountServiceProxy");
  }

  @Override
  public boolean scheduleUserJob(GWUserJob userJob) {
    // The user job methods throw; asynchronous jobs live in gw_jobs through createJob.
    throw new UnsupportedOperationException("scheduleUserJob");
  }

  @Override
  public GWUserJob getUserJob(String jobId) {
    throw new UnsupportedOperationException("getUserJob");
  }

  @Override
  public GWUserJob getUserJobByItemId(String username, String itemId) {
    throw new UnsupportedOperationException("getUserJobByItemId");
  }

  @Override
  public boolean updateUserJob(GWUserJob userJob) {
    throw new UnsupportedOperationException("updateUserJob");
  }

  @Override
  public List<GWUserJob> getUserJobs(String username) {
    throw new UnsupportedOperationException("getUserJobs");
  }

  @Override
  public boolean deleteUserJob(GWUserJob userJob) {
    throw new UnsupportedOperationException("deleteUserJob");
  }

  @Override
  public void deleteExpiredMapAreaPackageJobs() {
    throw new UnsupportedOperationException("deleteExpiredMapAreaPackageJobs");
  }

  @Override
  public GWBouncedEmail getBouncedEmail(String email) {
    // The bounced email methods throw.
    throw new UnsupportedOperationException("getBouncedEmail");
  }

  @Override
  public boolean addBouncedEmail(String email) {
    throw new UnsupportedOperationException("addBouncedEmail");
  }

  @Override
  public boolean incrementBouncedEmailCount(String email) {
    throw new UnsupportedOperationException("incrementBouncedEmailCount");
  }

  @Override
  public boolean updateLastEmailSentForBouncedEmail(String email, Date lastEmailSentAt) {
    throw new UnsupportedOperationException("updateLastEmailSentForBouncedEmail");
  }

  @Override
  public boolean deleteBouncedEmail(String email) {
    throw new UnsupportedOperationException("deleteBouncedEmail");
  }

  @Override
  public GWUserLicenseType getUserLicenseType(String userLicenseType) {
    // The user license type and app bundle methods throw.
    throw new UnsupportedOperationException("getUserLicenseType");
  }

  @Override
  public boolean addUserLicenseType(GWUserLicenseType userLicenseType) {
    throw new UnsupportedOperationException("addUserLicenseType");
  }

  @Override
  public boolean updateUserLicenseType(GWUserLicenseType userLicenseType) {
    throw new UnsupportedOperationException("updateUserLicenseType");
  }

  @Override
  public boolean deleteUserLicenseType(GWUserLicenseType userLicenseType) {
    throw new UnsupportedOperationException("deleteUserLicenseType");
  }

  @Override
  public List<GWAccountUserLicenseType> getAccountUserLicenseTypes(String accountId, int start, int num) {
    throw new UnsupportedOperationException("getAccountUserLicenseTypes");
  }

  @Override
  public int getNumAccountUserLicenseTypes(String accountId) {
    throw new UnsupportedOperationException("getNumAccountUserLicenseTypes");
  }

  @Override
  public GWAccountUserLicenseType getAccountUserLicenseType(String licType, String accountId) {
    throw new UnsupportedOperationException("getAccountUserLicenseType");
  }

  @Override
  public int getNumAccountUsersPerLicenseType(String accountId, String licType, List<String> usernames) {
    throw new UnsupportedOperationException("getNumAccountUsersPerLicenseType");
  }

  @Override
  public boolean updateAccountUserLicTypeEntitlements(List<GWAccountUserLicenseType> users) {
    throw new UnsupportedOperationException("updateAccountUserLicTypeEntitlements");
  }

  @Override
  public boolean clearUserLicenseType(String username) {
    // Throws, like the other license type methods.
    throw new UnsupportedOperationException("clearUserLicenseType");
  }

  @Override
  public List<String> getAccountUserLicenseTypeAppLicenseStrings(String component, String accountId, String name) {
    throw new UnsupportedOperationException("getAccountUserLicenseTypeAppLicenseStrings");
  }

  @Override
  public Map<String, Set<String>> batchGetUsersLicensedItemIds(String accountId, List<String> usernames) {
    throw new UnsupportedOperationException("batchGetUsersLicensedItemIds");
  }

  @Override
  public GWAppBundle getAppBundle(String bundleId) {
    throw new UnsupportedOperationException("getAppBundle");
  }

  @Override
  public List<GWAppBundle> getAppBundles(List<String> bundleIds) {
    throw new UnsupportedOperationException("getAppBundles");
  }

  @Override
  public boolean addAppBundle(GWAppBundle appBundle) {
    throw new UnsupportedOperationException("addAppBundle");
  }

  @Override
  public boolean updateAppBundle(GWAppBundle appBundle) {
    throw new UnsupportedOperationException("updateAppBundle");
  }

  @Override
  public boolean deleteAppBundle(GWAppBundle appBundle) {
    throw new UnsupportedOperationException("deleteAppBundle");
  }

  @Override
  public List<GWAccountAppBundle> getAccountAppBundles(String accountId, int start, int num) {
    throw new UnsupportedOperationException("getAccountAppBundles");
  }

  @Override
  public int getNumAccountAppBundles(String accountId) {
    throw new UnsupportedOperationException("getNumAccountAppBundles");
  }

  @Override
  public boolean updateAccountAppBundleEntitlements(GWAccountAppBundle gwAppBundles) {
    throw new UnsupportedOperationException("updateAccountAppBundleEntitlements");
  }

  @Override
  public GWAccountAppBundle getAccountAppBundle(String bundleId, String accountId) {
    throw new UnsupportedOperationException("getAccountAppBundle");
  }

  @Override
  public int getNumAccountUsersPerAppBundle(String accountId, String bundleId, List<String> usernames) {
    throw new UnsupportedOperationException("getNumAccountUsersPerAppBundle");
  }

  @Override
  public boolean updateUserAppBundleEntitlements(GWAccountAppBundle gwAppBundles, List<String> usernames, boolean disconnectUsers) {
    throw new UnsupportedOperationException("updateUserAppBundleEntitlements");
  }

  @Override
  public List<GWAppBundle> getUserAppBundles(String username, int start, int num) {
    throw new UnsupportedOperationException("getUserAppBundles");
  }

  @Override
  public int getNumUserAppBundles(String username) {
    throw new UnsupportedOperationException("getNumUserAppBundles");
  }

  @Override
  public boolean deleteUserAppBundles(String username) {
    throw new UnsupportedOperationException("deleteUserAppBundles");
  }

  @Override
  public boolean deleteBatchUserAppBundles(List<String> usernames) {
    throw new UnsupportedOperationException("deleteBatchUserAppBundles");
  }

  @Override
  public List<String> getAccountAppBundleAppLicenseStrings(String itemId, String accountId, String bundleId) {
    throw new UnsupportedOperationException("getAccountAppBundleAppLicenseStrings");
  }

  @Override
  public boolean provisionOrgCapabilities(String accountId, String capabilities) {
    throw new UnsupportedOperationException("provisionOrgCapabilities");
  }

  @Override
  public JSONObject getLicenseManager(String accountId) {
    throw new UnsupportedOperationException("getLicenseManager");
  }

  @Override
  public JSONObject getLicenseConfig(String userId) {
    throw new UnsupportedOperationException("getLicenseConfig");
  }

  @Override
  public void updateLicenseConfig(String accountId, String entitlements) {
    throw new UnsupportedOperationException("updateLicenseConfig");
  }

  @Override
  public GWAccountAppSettings getAccountAppSettings(String appId, String accountId) {
    throw new UnsupportedOperationException("getAccountAppSettings");
  }

  @Override
  public boolean addAccountAppSettings(GWAccountAppSettings appSettings) {
    throw new UnsupportedOperationException("addAccountAppSettings");
  }

  @Override
  public boolean updateAccountAppDisconnectSettings(GWAccountAppSettings appSettings) {
    throw new UnsupportedOperationException("updateAccountAppDisconnectSettings");
  }

  @Override
  public boolean updateAccountAppLicenseSettings(GWAccountAppSettings changedSettings) {
    throw new UnsupportedOperationException("updateAccountAppLicenseSettings");
  }

  @Override
  public boolean createAccountLock(GWAccountLock accountLock) {
    throw new UnsupportedOperationException("createAccountLock");
  }

  @Override
  public List<String> getAccountLockIdsSince(String accountId, String username, String lockType, Date since) {
    throw new UnsupportedOperationException("getAccountLockIdsSince");
  }

  @Override
  public boolean deleteAccountLock(String id) {
    throw new UnsupportedOperationException("deleteAccountLock");
  }

  @Override
  public boolean createOAuth2RelayStateSession(GWOAuth2RelayStateSession session) {
    // The relay-state session methods throw, while purgeInvalidOAuth2RelayStateSessions deletes
    // expired rows.
    throw new UnsupportedOperationException("createOAuth2RelayStateSession");
  }

  @Override
  public boolean deleteOAuth2RelayStateSession(String id) {
    throw new UnsupportedOperationException("deleteOAuth2RelayStateSession");
  }

  @Override
  public boolean deletetOAuth2RelayStateSessionByUsername(String state, GWOAuth2RelayStateSession.GWOAuth2Op type) {
    throw new UnsupportedOperationException("deletetOAuth2RelayStateSessionByUsername");
  }

  @Override
  public boolean deletetOAuth2RelayStateSessionByEmail(String state, GWOAuth2RelayStateSession.GWOAuth2Op type) {
    throw new UnsupportedOperationException("deletetOAuth2RelayStateSessionByEmail");
  }

  @Override
  public GWOAuth2RelayStateSession getOAuth2RelayStateSessionById(String state) {
    throw new UnsupportedOperationException("getOAuth2RelayStateSessionById");
  }

  @Override
  public GWOAuth2RelayStateSession getOAuth2RelayStateSessionByUsername(String state, GWOAuth2RelayStateSession.GWOAuth2Op type) {
    throw new UnsupportedOperationException("getOAuth2RelayStateSessionByUsername");
  }

  @Override
  public GWActUserDefaultSettings getActUserDefaultSettings(String accountId) {
    throw new UnsupportedOperationException("getActUserDefaultSettings");
  }

  @Override
  public boolean createActUserDefaultSettings(GWActUserDefaultSettings actUserSettings) {
    throw new UnsupportedOperationException("createActUserDefaultSettings");
  }

  @Override
  public boolean updateActUserDefaultSettings(GWActUserDefaultSettings actUserSettings) {
    throw new UnsupportedOperationException("updateActUserDefaultSettings");
  }

  @Override
  public boolean deleteActUserDefaultSettings(String accountId) {
    throw new UnsupportedOperationException("deleteActUserDefaultSettings");
  }

  @Override
  public List<String> getUsersLoggedInAfter(Date date, int start, int num) {
    // The login-time queries throw; updateUserLastLogin and updateBatchUsersLastLogin write
    // last_login.
    throw new UnsupportedOperationException("getUsersLoggedInAfter");
  }

  @Override
  public int getNumUsersLoggedInAfter(Date sub10Mins) {
    throw new UnsupportedOperationException("getNumUsersLoggedInAfter");
  }

  @Override
  public Map<String, Date> getBatchUserLastLogins(List<String> batch) {
    throw new UnsupportedOperationException("getBatchUserLastLogins");
  }

  @Override
  public void deleteUserCache(String username) {
    // Both cache deletions throw, unlike setOrDeleteWebhookCache, which does nothing, so a call
    // reaches the caller as an exception.
    throw new UnsupportedOperationException("deleteUserCache");
  }

  @Override
  public void deleteActCache(String accountId, boolean setForce) {
    throw new UnsupportedOperationException("deleteActCache");
  }

  @Override
  public CronJob getCronJobById(String jobId) {
    // Throws; cron jobs are read only through getCronJobsToRun.
    throw new UnsupportedOperationException("getCronJobById");
  }

  @Override
  public boolean updateCronJobNextStartWithGeneration(CronJob cronJob, Date date) {
    // Both next-start updates throw; only last_start and generation change through the cron
    // methods that run.
    throw new UnsupportedOperationException("updateCronJobNextStartWithGeneration");
  }

  @Override
  public boolean updateCronJobNextStart(CronJob cronJob, Date date) {
    throw new UnsupportedOperationException("updateCronJobNextStart");
  }

  @Override
  public String addEnrichedItemInfo(String metadata, String itemId) {
    // The enrichment methods throw.
    throw new UnsupportedOperationException("addEnrichedItemInfo");
  }

  @Override
  public boolean addEnrichedItemInfo(String itemId, String accountId, String metadata, String info) {
    throw new UnsupportedOperationException("addEnrichedItemInfo");
  }

  @Override
  public boolean addEnrichedItemInfo(String itemId, String accountId, String metadata, String info, GWEmbeddings embeddings) {
    throw new UnsupportedOperationException("addEnrichedItemInfo");
  }

  @Override
  public boolean updateEnrichedItemInfo(String enrichment, String itemId) {
    throw new UnsupportedOperationException("updateEnrichedItemInfo");
  }

  @Override
  public boolean updateEmbeddingInfo(String itemId, GWEmbeddings embeddings) {
    throw new UnsupportedOperationException("updateEmbeddingInfo");
  }

  @Override
  public boolean updateSublayersInfo(String itemId, String sublayers) {
    throw new UnsupportedOperationException("updateSublayersInfo");
  }

  @Override
  public boolean updateImageServiceInfo(String itemId, String image) {
    throw new UnsupportedOperationException("updateImageServiceInfo");
  }

  @Override
  public boolean doesEnrichedItemInfoExist(String itemId) {
    throw new UnsupportedOperationException("doesEnrichedItemInfoExist");
  }

  @Override
  public GWEnrichedItemInfo getEnrichedItemInfo(String itemId, boolean includeDeleted) {
    throw new UnsupportedOperationException("getEnrichedItemInfo");
  }

  @Override
  public EnrichedItemMetadata getEnrichedMetadataItemInfo(String itemId) {
    throw new UnsupportedOperationException("getEnrichedMetadataItemInfo");
  }

  @Override
  public Iterator<String> getItemsWithAccountNameAsSource(String accountId) {
    throw new UnsupportedOperationException("getItemsWithAccountNameAsSource");
  }

  @Override
  public boolean updateSourceItemMetadataEnrichment(String workflow, String accountId, String itemId) {
    throw new UnsupportedOperationException("updateSourceItemMetadataEnrichment");
  }

  @Override
  public boolean addSourceItemMetadataEnrichment(String workflow, String accountId, String itemId) {
    throw new UnsupportedOperationException("addSourceItemMetadataEnrichment");
  }

  @Override
  public boolean deleteEnrichedItemInfo(String itemId) {
    throw new UnsupportedOperationException("deleteEnrichedItemInfo");
  }

  @Override
  public List<String> getItemsWithSublayerEnrichment(int start, int num) {
    throw new UnsupportedOperationException("getItemsWithSublayerEnrichment");
  }

  @Override
  public List<String> getItemsWihoutSublayerEnrichment(int start, int num) {
    throw new UnsupportedOperationException("getItemsWihoutSublayerEnrichment");
  }

  @Override
  public boolean createRole(GWCustomRole role) {
    // The custom role methods throw; role privileges are stored separately through
    // createRolePrivileges.
    throw new UnsupportedOperationException("createRole");
  }

  @Override
  public List<GWCustomRole> getAccountRoles(String accountId, int start, int num) {
    throw new UnsupportedOperationException("getAccountRoles");
  }

  @Override
  public List<GWCustomRoleWithPrivileges> getAccountRolesWithPrivileges(String accountId, int start, int num) {
    throw new UnsupportedOperationException("getAccountRolesWithPrivileges");
  }

  @Override
  public int getNumAccountRoles(String accountId) {
    throw new UnsupportedOperationException("getNumAccountRoles");
  }

  @Override
  public GWCustomRole getRole(String roleId, String accountId) {
    throw new UnsupportedOperationException("getRole");
  }

  @Override
  public boolean updateRole(GWCustomRole customRole, String accountId) {
    throw new UnsupportedOperationException("updateRole");
  }

  @Override
  public boolean deleteRole(String roleId, String accountId) {
    throw new UnsupportedOperationException("deleteRole");
  }

  @Override
  public int getNumUsersInRole(String roleId, String accountId) {
    throw new UnsupportedOperationException("getNumUsersInRole");
  }

  @Override
  public List<String> getUsersInRole(String roleId, String accountId) {
    throw new UnsupportedOperationException("getUsersInRole");
  }

  @Override
  public List<GWUserCount> getAccountUserCount(String accountId, String usernameFilter, int start, int page, List<String> roleIds) {
    throw new UnsupportedOperationException("getAccountUserCount");
  }

  @Override
  public int getNumAccountUserCount(String accountId, String usernameFilter, List<String> roleIds) {
    throw new UnsupportedOperationException("getNumAccountUserCount");
  }

  @Override
  public GWItemFileResource getItemFileResource(String itemId, String resourceId) {
    // The item file resource methods throw; account and user-app resources have their own tables
    // here.
    throw new UnsupportedOperationException("getItemFileResource");
  }

  @Override
  public GWItemFileResource getSecuredItemFileResource(String itemId, String resourceId) {
    throw new UnsupportedOperationException("getSecuredItemFileResource");
  }

  @Override
  public List<GWItemFileResource> getItemFileResources(String itemId, int start, int num, String sortField, boolean ascending, boolean isFolder) {
    throw new UnsupportedOperationException("getItemFileResources");
  }

  @Override
  public int getNumItemFileResources(String itemId, boolean isFolder) {
    throw new UnsupportedOperationException("getNumItemFileResources");
  }

  @Override
  public int getNumItemFileResources(String itemId) {
    throw new UnsupportedOperationException("getNumItemFileResources");
  }

  @Override
  public boolean updateItemFileResource(GWItemFileResource itemFileResource) {
    throw new UnsupportedOperationException("updateItemFileResource");
  }

  @Override
  public boolean createItemFileResource(GWItemFileResource itemFileResource) {
    throw new UnsupportedOperationException("createItemFileResource");
  }

  @Override
  public boolean deleteItemFileResource(String id, String itemId) {
    throw new UnsupportedOperationException("deleteItemFileResource");
  }

  @Override
  public boolean deleteAllItemFileResources(String itemId) {
    throw new UnsupportedOperationException("deleteAllItemFileResources");
  }

  @Override
  public List<GWItemFileResource> getPrivateItemFileResources(String itemId) {
    throw new UnsupportedOperationException("getPrivateItemFileResources");
  }

  @Override
  public List<GWItemFileResource> getItemFileResources(String accountId, String sharingKey, int start, int num) {
    throw new UnsupportedOperationException("getItemFileResources");
  }

  @Override
  public boolean updateItemFileResourceKey(GWItemFileResource fileResource, String key) {
    throw new UnsupportedOperationException("updateItemFileResourceKey");
  }

  @Override
  public long getItemFileResourcesSize(String itemId) {
    throw new UnsupportedOperationException("getItemFileResourcesSize");
  }

  @Override
  public boolean createProject(GWProjectInfo projectInfo) {
    // The project and key methods throw.
    throw new UnsupportedOperationException("createProject");
  }

  @Override
  public GWProjectInfo getProject(String category) {
    throw new UnsupportedOperationException("getProject");
  }

  @Override
  public boolean deleteProject(String category) {
    throw new UnsupportedOperationException("deleteProject");
  }

  @Override
  public boolean createKey(GWKeyInfo keyInfo) {
    throw new UnsupportedOperationException("createKey");
  }

  @Override
  public boolean updateProjectKeyCount(String category, int updatedKeyCount) {
    throw new UnsupportedOperationException("updateProjectKeyCount");
  }

  @Override
  public List<GWProjectInfo> getAvailableProjectInfos(int requestedKeyCount) {
    throw new UnsupportedOperationException("getAvailableProjectInfos");
  }

  @Override
  public String getApiKeyForAccount(String accountId) {
    throw new UnsupportedOperationException("getApiKeyForAccount");
  }

  @Override
  public GWKeyInfo getKeyInfoForAccount(String accountId) {
    throw new UnsupportedOperationException("getKeyInfoForAccount");
  }

  @Override
  public boolean disableKeyForAccount(GWKeyInfo keyInfo) {
    throw new UnsupportedOperationException("disableKeyForAccount");
  }

  @Override
  public boolean deleteKeyForAccount(GWKeyInfo keyInfo) {
    throw new UnsupportedOperationException("deleteKeyForAccount");
  }

  @Override
  public List<GWKeyInfo> getDisabledKeyInfos() {
    throw new UnsupportedOperationException("getDisabledKeyInfos");
  }

  @Override
  public String getAccountIdForApiKeyId(String kId) {
    throw new UnsupportedOperationException("getAccountIdForApiKeyId");
  }

  @Override
  public List<String> getAllProjectIds() {
    throw new UnsupportedOperationException("getAllProjectIds");
  }

  @Override
  public int getNonEsriOwnedItemsCount() {
    throw new UnsupportedOperationException("getNonEsriOwnedItemsCount");
  }

  @Override
  public int getAllUsersCount() {
    // Throws; per-account counts such as getNumAccountUsers run.
    throw new UnsupportedOperationException("getAllUsersCount");
  }

  @Override
  public boolean addAIServicesAuthConfig(String component, AIServicesAuthConfiguration config) {
    throw new UnsupportedOperationException("addAIServicesAuthConfig");
  }

  @Override
  public boolean removeAIServicesAuthConfig(String serviceId) {
    throw new UnsupportedOperationException("removeAIServicesAuthConfig");
  }

  @Override
  public AIServicesAuthConfiguration getAIServicesAuthConfig(String serviceId) {
    throw new UnsupportedOperationException("getAIServicesAuthConfig");
  }

  @Override
  public GWAccountSigninSettings getAccountSigninSettings(String accountId) {
    throw new UnsupportedOperationException("getAccountSigninSettings");
  }

  @Override
  public boolean createAccountSigninSettings(GWAccountSigninSettings signinSettings) {
    throw new UnsupportedOperationException("createAccountSigninSettings");
  }

  @Override
  public boolean updateAccountSigninSettings(GWAccountSigninSettings changedSettings) {
    throw new UnsupportedOperationException("updateAccountSigninSettings");
  }

  @Override
  public boolean deleteAccountSigninSettings(String accountId) {
    throw new UnsupportedOperationException("deleteAccountSigninSettings");
  }

  @Override
  public List<GWItemGroup> getItemsGroupsIds(List<String> itemIds, String accountId, String sortField, boolean isAdmin, boolean asc) {
    throw new UnsupportedOperationException("getItemsGroupsIds");
  }

  @Override
  public List<GWGroup> getGroupsByIds(List<String> groupIds) {
    // Throws; getGroup reads one group at a time.
    throw new UnsupportedOperationException("getGroupsByIds");
  }

  @Override
  public List<GWItemGroup> getItemsGroups(List<String> itemIds, List<String> groupIds, String accountId, String sortField, boolean isAdmin, boolean asc) {
    throw new UnsupportedOperationException("getItemsGroups");
  }

  @Override
  public Collection<String> getSpamDomains() {
    // The spam lists throw.
    throw new UnsupportedOperationException("getSpamDomains");
  }

  @Override
  public Collection<String> getSpamEmailDomains() {
    throw new UnsupportedOperationException("getSpamEmailDomains");
  }

  @Override
  public Collection<String> getSpamKeywords() {
    throw new UnsupportedOperationException("getSpamKeywords");
  }

  @Override
  public EnrichedItemData getEnrichedItemData(String itemId) {
    throw new UnsupportedOperationException("getEnrichedItemData");
  }

  @Override
  public GWSubLayerData getSublayerItemInfo(String itemId) {
    throw new UnsupportedOperationException("getSublayerItemInfo");
  }

  @Override
  public Map<String, GWUser> getUsersCreditsObject(List<GWUser> accountUsers, GWAccount account) {
    throw new UnsupportedOperationException("getUsersCreditsObject");
  }

  @Override
  public Set<String> queryDatabaseForRecords(String tableName, String joinColumnName, Set<String> ids, boolean selectSome, List<String> orderByColumnNames) {
    // Throws, while queryDatabase reads the keys of a single table.
    throw new UnsupportedOperationException("queryDatabaseForRecords");
  }

  @Override
  public GWAccountEmailSettings getAccountEmailSettings(String accountId) {
    throw new UnsupportedOperationException("getAccountEmailSettings");
  }

  @Override
  public boolean createAccountEmailSettings(GWAccountEmailSettings emailSettings) {
    throw new UnsupportedOperationException("createAccountEmailSettings");
  }

  @Override
  public boolean updateAccountEmailSettings(GWAccountEmailSettings emailSettings) {
    throw new UnsupportedOperationException("updateAccountEmailSettings");
  }

  @Override
  public boolean deleteAccountEmailSettings(String accountId) {
    throw new UnsupportedOperationException("deleteAccountEmailSettings");
  }

  @Override
  public long getNumAllItems(String owner, String language, String itemType, GWBool isOrgItem) {
    // The re-index reads throw; countRowsInDatabase and queryDatabase serve whole-table counts and
    // keys.
    throw new UnsupportedOperationException("getNumAllItems");
  }

  @Override
  public GWItem getItemIdOfTopNthRecord(String owner, int nthRecord, boolean amAdmin, String sortField, GWBool searchAllAccounts) {
    throw new UnsupportedOperationException("getItemIdOfTopNthRecord");
  }

  @Override
  public List<GWIndexItemInfo> getItemsWithExclusiveStartKey(String owner, String language, String itemType, GWBool isOrgItem, int numItems, GWBool isDeletedItems) {
    throw new UnsupportedOperationException("getItemsWithExclusiveStartKey");
  }

  @Override
  public Map<String, GWAccount> getAccounts(List<String> accountIds) {
    // Throws; getAccount reads one account at a time.
    throw new UnsupportedOperationException("getAccounts");
  }

  @Override
  public Map<String, List<GWItemGroup>> getItemsGroups(List<String> itemIds) {
    throw new UnsupportedOperationException("getItemsGroups");
  }

  @Override
  public List<GWItem> getHostedServiceItemsWithExclusiveStartKey(String owner, String itemType, int numItems, String status, ReIndexConfig config) {
    throw new UnsupportedOperationException("getHostedServiceItemsWithExclusiveStartKey");
  }

  @Override
  public int getNumAllHostedServiceItems(String owner, String itemType, String status, ReIndexConfig config) {
    throw new UnsupportedOperationException("getNumAllHostedServiceItems");
  }

  @Override
  public GWItem getHostedServiceItemIdOfTopNthRecord(String owner, int nthRecord, boolean amAdmin, String status, ReIndexConfig config) {
    throw new UnsupportedOperationException("getHostedServiceItemIdOfTopNthRecord");
  }

  @Override
  public List<GWItem> getServiceItemsWithExclusiveStartKey(String owner, String itemType, int numItems, String externalService, ReIndexConfig config) {
    throw new UnsupportedOperationException("getServiceItemsWithExclusiveStartKey");
  }

  @Override
  public int getNumAllServiceItems(String owner, String itemType, String externalService, ReIndexConfig config) {
    throw new UnsupportedOperationException("getNumAllServiceItems");
  }

  @Override
  public GWItem getServiceItemIdOfTopNthRecord(String owner, int nthRecord, boolean amAdmin, String externalService, ReIndexConfig config) {
    throw new UnsupportedOperationException("getServiceItemIdOfTopNthRecord");
  }

  @Override
  public long getNumAllGroups(String itemType, String category, String sortField) {
    throw new UnsupportedOperationException("getNumAllGroups");
  }

  @Override
  public String getGroupIdOfTopNthRecord(String owner, int nthRecord, boolean amAdmin, String sortField) {
    throw new UnsupportedOperationException("getGroupIdOfTopNthRecord");
  }

  @Override
  public List<GWGroup> getGroupsWithExclusiveStartKey(String owner, String itemType, String category, int numItems, GWBool reIndexTasks) {
    throw new UnsupportedOperationException("getGroupsWithExclusiveStartKey");
  }

  @Override
  public long getNumAllItems(String owner, String language, String itemType, GWBool isOrgItem, ItemEnrichFields enrichFields) {
    throw new UnsupportedOperationException("getNumAllItems");
  }

  @Override
  public GWItem getItemIdOfTopNthRecord(String owner, int nthRecord, boolean amAdmin, String sortField, GWBool searchAllAccounts, ItemEnrichFields enrichFields) {
    throw new UnsupportedOperationException("getItemIdOfTopNthRecord");
  }

  @Override
  public List<GWIndexItemInfo> getItemsWithExclusiveStartKey(String owner, String language, String itemType, GWBool isOrgItem, int numItems, GWBool isDeletedItems, ItemEnrichFields enrichFields) {
    throw new UnsupportedOperationException("getItemsWithExclusiveStartKey");
  }

  @Override
  public List<RebuildRelationshipItemInfo> getRebuildRelationshipItemInfo(List<String> itemIds) {
    throw new UnsupportedOperationException("getRebuildRelationshipItemInfo");
  }

  @Override
  public List<RebuildRelationshipItemInfo> getRebuildRelationshipItemInfo(String owner, String itemType, String exclusiveStartKey, int numItems) {
    throw new UnsupportedOperationException("getRebuildRelationshipItemInfo");
  }

  @Override
  public List<RebuildRelationshipItemInfo> getRebuildRelationshipItemInfo(Map<String, Object> filters) {
    throw new UnsupportedOperationException("getRebuildRelationshipItemInfo");
  }

  @Override
  public List<GWItemStatus> getAccountItemsStatus(GWAccount account, int start, int num, String sortField, boolean includeDeleted, String accountId, GWItemStatusType itemStatusType, String statusValue) {
    // Throws; getItemStatus reads one status by correlation id.
    throw new UnsupportedOperationException("getAccountItemsStatus");
  }

  @Override
  public int getNumAccountItemsStatus(GWAccount account, String accountId, GWItemStatusType itemStatusType, String statusValue) {
    throw new UnsupportedOperationException("getNumAccountItemsStatus");
  }

  @Override
  public Map<String, GWItem> getItemsStats(List<String> itemIds, boolean includeDeleted) {
    throw new UnsupportedOperationException("getItemsStats");
  }

  @Override
  public Map<String,GWLimit> getGWLimitsForSystem(String accountRole) {
    // The limit methods throw.
    throw new UnsupportedOperationException("getGWLimitsForSystem");
  }

  @Override
  public List<GWLimit> getGWLimitsForAllSubscriptionType(String subscriptionType) {
    throw new UnsupportedOperationException("getGWLimitsForAllSubscriptionType");
  }

  @Override
  public Map<String,GWLimit> getGWLimitsForSubscriptionTypeByType(String subscriptionType, String limitType) {
    throw new UnsupportedOperationException("getGWLimitsForSubscriptionTypeByType");
  }

  @Override
  public Map<String,GWLimit> getGWLimitsForAccountById(String accountId, String actUserLimitType) {
    throw new UnsupportedOperationException("getGWLimitsForAccountById");
  }

  @Override
  public boolean createGWLimits(GWLimit gwLimit) {
    throw new UnsupportedOperationException("createGWLimits");
  }

  @Override
  public boolean updateGWLimits(GWLimit gwLimit) {
    throw new UnsupportedOperationException("updateGWLimits");
  }

  @Override
  public boolean clearGWLimitsForSystemCache(String accountRole) {
    throw new UnsupportedOperationException("clearGWLimitsForSystemCache");
  }

  @Override
  public boolean clearGWLimitsForAllSubscriptionType(String subscriptionType) {
    throw new UnsupportedOperationException("clearGWLimitsForAllSubscriptionType");
  }

  @Override
  public boolean clearGWLimitsForSubscriptionTypeByType(String subscriptionType, String limitType) {
    throw new UnsupportedOperationException("clearGWLimitsForSubscriptionTypeByType");
  }

  @Override
  public boolean clearGWLimitsForAccountById(String accountId) {
    throw new UnsupportedOperationException("clearGWLimitsForAccountById");
  }

  @Override
  public boolean deleteLimit(GWLimit limit) {
    throw new UnsupportedOperationException("deleteLimit");
  }

  @Override
  public GWAccountEmailSendStatus getAccountEmailSendStatus(String accountId, String emailId) {
    throw new UnsupportedOperationException("getAccountEmailSendStatus");
  }

  @Override
  public boolean createAccountEmailSendStatus(GWAccountEmailSendStatus sendStatus) {
    throw new UnsupportedOperationException("createAccountEmailSendStatus");
  }

  @Override
  public boolean updateAccountEmailSendStatus(GWAccountEmailSendStatus sendStatus) {
    throw new UnsupportedOperationException("updateAccountEmailSendStatus");
  }

  @Override
  public boolean deleteAccountEmailSendStatus(String accountId) {
    throw new UnsupportedOperationException("deleteAccountEmailSendStatus");
  }

  @Override
  public boolean deleteExportPackageInfo(String packageId) {
    // Throws; export package infos can be added and read but not deleted.
    throw new UnsupportedOperationException("deleteExportPackageInfo");
  }

  @Override
  public List<GWLongLivedToken> getLongLivedTokens(String username, GWLongLivedTokenSearchParams gwLongLivedTokenSearchParams) {
    // The long-lived token and key pair methods throw.
    throw new UnsupportedOperationException("getLongLivedTokens");
  }

  @Override
  public boolean storeKeypairAndCertificate(GWKeypairAndCertificate gwKeypairAndCertificate) {
    throw new UnsupportedOperationException("storeKeypairAndCertificate");
  }

  @Override
  public boolean deleteKeypairAndCertificate(String username, String keyId) {
    throw new UnsupportedOperationException("deleteKeypairAndCertificate");
  }

  @Override
  public GWKeypairAndCertificate getKeypairAndCertificate(String username, String keyId) {
    throw new UnsupportedOperationException("getKeypairAndCertificate");
  }

  @Override
  public List<GWKeypairAndCertificate> getKeypairAndCertificates(String username) {
    throw new UnsupportedOperationException("getKeypairAndCertificates");
  }

  @Override
  public List<GWKeypairAndCertificate> getKeypairAndCertificatesExpiringBetween(Date notValidAfter, Date expiringBefore) {
    throw new UnsupportedOperationException("getKeypairAndCertificatesExpiringBetween");
  }

  @Override
  public boolean updateKeypairAndCertificateStatus(String keyId, String username, GWKeypairAndCertificate.Status status) {
    throw new UnsupportedOperationException("updateKeypairAndCertificateStatus");
  }

  @Override
  public int getCountLongLivedTokens(String username, GWLongLivedTokenSearchParams gwLongLivedTokenSearchParams) {
    throw new UnsupportedOperationException("getCountLongLivedTokens");
  }

  @Override
  public void addItemPackageInfo(GWItemPackageImport packageInfo) {
    // The item package import methods throw; imported packages are kept through
    // addImportedPackageInfo and its update methods.
    throw new UnsupportedOperationException("addItemPackageInfo");
  }

  @Override
  public void updateItemPackageImportStatus(String id, String status, String accId) {
    throw new UnsupportedOperationException("updateItemPackageImportStatus");
  }

  @Override
  public void updateItemPackageImportJobId(String jobId, String id, String accId) {
    throw new UnsupportedOperationException("updateItemPackageImportJobId");
  }

  @Override
  public void updateItemPackageInfo(String versionId, String accId, String id, Date lastImportDate, Date packageVersion, Long packageSize) {
    throw new UnsupportedOperationException("updateItemPackageInfo");
  }

  @Override
  public List<GWItemPackageImport> getItemPackageInfos(String accId) {
    throw new UnsupportedOperationException("getItemPackageInfos");
  }

  @Override
  public List<GWItemPackageImport> getItemPackageInfosByStatusAcct(String status, String accId) {
    throw new UnsupportedOperationException("getItemPackageInfosByStatusAcct");
  }

  @Override
  public List<GWItemPackageImport> getItemPackageInfosExcludingStatusAcct(String accId, List<String> statuses) {
    throw new UnsupportedOperationException("getItemPackageInfosExcludingStatusAcct");
  }

  @Override
  public GWItemPackageImport getItemPackageInfoById(String id, String accId) {
    throw new UnsupportedOperationException("getItemPackageInfoById");
  }

  @Override
  public boolean deleteItemPackageInfoByIdAcct(String id, String accId) {
    throw new UnsupportedOperationException("deleteItemPackageInfoByIdAcct");
  }

  @Override
  public boolean resetItemPackageImportStatus(String statusToBeMarked, List<String> statusesToBeMarkedFor, String currentAcc) {
    throw new UnsupportedOperationException("resetItemPackageImportStatus");
  }

}
