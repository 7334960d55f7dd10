/*
 * Exercises the database layer against a live schema that GWDatabaseImpl builds itself. Before all
 * tests one account is created, with an account_admin owner and an account_user member, and all
 * three are removed after them. Every test works with those two users plus rows it makes under
 * fresh unique ids, mostly deleting those rows again at its end. Because the account and users are
 * shared, a test that changes them either puts the value back or changes fields no other test
 * reads.
 */
package com.esri.gw.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.community.dp.DpStatus;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountSubscriptionState;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWGroupApplication;
import com.esri.gw.data.GWGroupMemberType;
import com.esri.gw.data.GWInvitation;
import com.esri.gw.data.GWInvitation.GWInvitationRole;
import com.esri.gw.data.GWInvitation.GWInvitationTargetType;
import com.esri.gw.data.GWInvitation.GWInvitationType;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWImportedPackageInfo;
import com.esri.gw.data.GWItemAccess;
import com.esri.gw.data.GWItemType;
import com.esri.gw.data.GWListingLicenseByType;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWTask;
import com.esri.gw.data.GWTaskCronSchedule;
import com.esri.gw.data.GWTaskRun;
import com.esri.gw.data.GWTaskRunStatus;
import com.esri.gw.data.GWTaskState;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserLevel;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.jobs.GWJob;
import com.esri.gw.jobs.GWJobManager;
import com.esri.gw.jobs.GWJobStatus;
import com.esri.gw.util.GWUtil;
import com.esri.testsupport.TestDatabase;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The portal database jobs against the real PostgreSQL database (gw.test.db.url, default
 * jdbc:postgresql://localhost:5432/gwdb, user/password gw.test.db.user/gw.test.db.password, default gw/gw);
 * the tables are created by GWDatabaseImpl as the program does.
 */
class GWDatabaseImplTest {

  private static GWDatabase db;
  /**
   * A fresh id per run; the user names, URL key and subscription id all derive from it, so they do
   * not clash with rows left by other runs in the same database.
   */
  private static final String ACCOUNT = GWUtil.getUniqueId();
  private static final String OWNER = "owner" + ACCOUNT;
  private static final String MEMBER = "member" + ACCOUNT;

  @BeforeAll
  static void createAccount() {
    db = new GWDatabaseImpl(TestDatabase.dataSource());
    // The boolean results are asserted so that a failed setup shows up here rather than as
    // confusing failures inside the tests.
    assertTrue(db.createAccount(new GWAccount().setId(ACCOUNT).setName("Org").setUrlKey("org" + ACCOUNT)
        .setSubscriptionId("sub" + ACCOUNT), null));
    assertTrue(db.createUser(user(OWNER, GWUserRole.account_admin, GWUserLevel.LEVEL2)));
    assertTrue(db.createUser(user(MEMBER, GWUserRole.account_user, GWUserLevel.LEVEL1)));
  }

  @AfterAll
  static void deleteAccount() {
    // Users are deleted before the account they belong to.
    db.deleteUser(OWNER);
    db.deleteUser(MEMBER);
    db.deleteAccount(ACCOUNT);
  }

  private static GWUser user(String username, GWUserRole role, GWUserLevel level) {
    return new GWUser().setUsername(username).setEmail(username + "@example.com").setFullName(username)
        .setAccountId(ACCOUNT).setRole(role).setLevel(level);
  }

  @Test
  void groupMembersAreAdminsOrMembersAndTheOwnerIsKnown() {
    String groupId = GWUtil.getUniqueId();
    db.createGroup(new GWGroup().setGroupId(groupId).setTitle("Admins").setOwner(OWNER).setAccountId(ACCOUNT));
    // The first list becomes admins and the second plain members: getGroupUsers returns admins in
    // row 0 and members in row 1. The group's owner, though added as a member, is still reported
    // as owner.
    db.addGroupUsers(groupId, Collections.singletonList(MEMBER), Collections.singletonList(OWNER));
    String[][] users = db.getGroupUsers(groupId);
    assertArrayEquals(new String[] { MEMBER }, users[0]);
    assertArrayEquals(new String[] { OWNER }, users[1]);
    assertEquals(GWGroupMemberType.owner, db.getGroupMemberType(groupId, OWNER));
    assertEquals(GWGroupMemberType.admin, db.getGroupMemberType(groupId, MEMBER));
    // A user with no tie to the group gets none, not null.
    assertEquals(GWGroupMemberType.none, db.getGroupMemberType(groupId, "nobody"));
    // The application is created, read, listed, deleted, and then reads back as null.
    assertTrue(db.createGroupApplication(new GWGroupApplication().setGroupId(groupId).setUsername("applicant")));
    assertEquals("applicant", db.getGroupApplication(groupId, "applicant").getUsername());
    assertEquals(1, db.getGroupApplications(groupId).size());
    assertTrue(db.deleteGroupApplication(groupId, "applicant"));
    assertNull(db.getGroupApplication(groupId, "applicant"));
    db.deleteGroup(groupId);
  }

  @Test
  void passwordAndSecurityAnswerAreCheckedAndAPartialUpdateKeepsTheRest() {
    // Only the password and description are set; the reads that follow show that the email and
    // role stored at setup survive the update.
    db.updateUser(new GWUser().setUsername(MEMBER).setPassword("s3cret").setDescription("field worker"));
    assertTrue(db.validateUser(MEMBER, "s3cret"));
    // Password checks are case-sensitive: S3cret fails where s3cret passes. An unknown user gives
    // false instead of throwing.
    assertFalse(db.validateUser(MEMBER, "S3cret"));
    assertFalse(db.validateUser("nobody", "s3cret"));
    GWUser member = db.getUser(MEMBER);
    assertEquals("field worker", member.getDescription());
    assertEquals(MEMBER + "@example.com", member.getEmail());
    assertEquals(GWUserRole.account_user, member.getRole());
    // The question index and the answer are stored in one update, and the answer is then checked
    // the same way as the password.
    db.updateUser(new GWUser().setUsername(MEMBER).setSecurityQuestionIdx(2).setSecurityAnswer("blue"));
    assertTrue(db.validateUserSecurityAnswer(MEMBER, "blue"));
    assertFalse(db.validateUserSecurityAnswer(MEMBER, "red"));
    assertEquals(2, db.getUser(MEMBER).getSecurityQuestionIdx());
    assertTrue(db.updateUserLastLogin(MEMBER));
    assertNotNull(db.getUser(MEMBER).getLastLogin());
    // Setting the last login and the denied-party status leaves the password intact, as the final
    // validateUser shows.
    assertTrue(db.updateUserDpStatus(MEMBER, DpStatus.Suspect, new Date()));
    assertEquals(DpStatus.Suspect, db.getUser(MEMBER).getDeniedPartyStatus());
    assertTrue(db.validateUser(MEMBER, "s3cret"));
  }

  @Test
  void accountUsersAreFilteredByRoleAndLevelAndPaged() {
    // Filters by role account_admin and level LEVEL2, which only the owner has, so a page of one
    // returns just the owner.
    List<GWUser> admins = db.getAccountUsers(ACCOUNT, 0, 1, "username", false, null, null, null, null,
        GWUserRole.account_admin, GWUserLevel.LEVEL2, null, null);
    assertEquals(1, admins.size());
    assertEquals(OWNER, admins.get(0).getUsername());
    // Start is 1-based and a count of -1 returns all rows. Ascending by username puts the member
    // name before the owner name.
    assertEquals(Arrays.asList(MEMBER, OWNER), Arrays.asList(
        db.getAccountUsers(ACCOUNT, 1, -1, "username", true).stream().map(GWUser::getUsername).toArray()));
    // Descending order gives owner, then member, so starting at position 2 with one row yields the
    // member.
    assertEquals(MEMBER, db.getAccountUsers(ACCOUNT, 2, 1, "username", false).get(0).getUsername());
    assertEquals(2, db.getNumAccountUsers(ACCOUNT));
    // The owner is the only account_admin, so it is also the oldest one.
    assertEquals(OWNER, db.getOldestAccountAdminUserName(ACCOUNT));
  }

  @Test
  void groupInvitationIsFoundByUserAndTargetAndExpiredOnesAreCleaned() {
    String groupId = GWUtil.getUniqueId();
    // The expiration lies one second in the past, so the invitation is already expired when it is
    // stored.
    GWInvitation invitation = new GWInvitation().setId(GWUtil.getUniqueId()).setUsername(MEMBER).setFromUsername(OWNER)
        .setTargetId(groupId).setTargetType(GWInvitationTargetType.group).setType(GWInvitationType.user)
        .setRole(GWInvitationRole.group_member).setExpiration(new Date(System.currentTimeMillis() - 1000));
    assertTrue(db.createInvitation(invitation));
    // Lookup by user and target still finds it, so expiry alone does not hide an invitation; only
    // cleanExpiredInvitations removes it.
    assertEquals(GWInvitationRole.group_member, db.getInvitationByUserAndTarget(MEMBER, groupId).getRole());
    assertEquals(1, db.getNumInvitationsForTarget(groupId, GWInvitationTargetType.group));
    // Adding the type filter email excludes this user-type invitation, so the count drops from 1
    // to 0.
    assertEquals(0, db.getNumInvitationsForTarget(groupId, GWInvitationTargetType.group, GWInvitationType.email));
    assertTrue(db.cleanExpiredInvitations());
    assertNull(db.getInvitation(invitation.getId()));
  }

  @Test
  void asyncJobKeepsItsStatusMessagesAndResultPerAccount() {
    // The job manager stores and reads its jobs through the database set here.
    GWJobManager jobs = new GWJobManager();
    jobs.setDatabase(db);
    GWAccount account = db.getAccount(ACCOUNT);
    GWJob job = jobs.createJob("{\"type\":\"export\"}", account);
    jobs.updateJobStatus(GWJobStatus.processing, job.getId(), account);
    jobs.addJobMessage("half way", job.getId(), account);
    jobs.updateJobResult("done", job.getId(), account);
    GWJob read = jobs.getJob(job.getId(), account);
    // Setting the result does not move the status on; it stays processing.
    assertEquals(GWJobStatus.processing, read.getStatus());
    assertEquals(Collections.singletonList("half way"), read.getMessages());
    assertEquals("done", read.getResult());
    // Lookup is scoped to an account: the same job id under another account id gives null.
    assertNull(jobs.getJob(job.getId(), "another account"));
    jobs.deleteJob(job.getId(), account);
    assertNull(jobs.getJob(job.getId(), account));
  }

  @Test
  void accountLightCarriesTheSubscriptionStateSetOnTheAccount() {
    assertFalse(db.getAccountLight(ACCOUNT).isDisabled());
    // An update carrying only the id and the subscription state changes that state and, as the
    // name check shows, keeps the other columns.
    assertTrue(db.updateAccount(new GWAccount().setId(ACCOUNT).setSubscriptionState(GWAccountSubscriptionState.DISABLED)));
    assertTrue(db.getAccountLight(ACCOUNT).isDisabled());
    assertEquals(ACCOUNT, db.getAccountBySubscriptionId("sub" + ACCOUNT).getId());
    assertEquals("Org", db.getAccount(ACCOUNT).getName());
    // Put back to ACTIVE so that later tests see an enabled account.
    db.updateAccount(new GWAccount().setId(ACCOUNT).setSubscriptionState(GWAccountSubscriptionState.ACTIVE));
  }

  @Test
  void scheduledTaskIsCreatedFilteredAndDisabledWithItsRuns() {
    assertFalse(new GWTaskCronSchedule().setHour("24").isValid());
    assertFalse(new GWTaskCronSchedule().setMinute("5-1").isValid());
    GWTaskCronSchedule cron = new GWTaskCronSchedule().setMinute("0,30").setHour("*/2").setDayOfWeek("1-5");
    assertTrue(cron.isValid());
    String ownerId = db.getUser(OWNER).getId();
    GWTask task = new GWTask().setTaskId(GWUtil.getUniqueId()).setOrgId(ACCOUNT).setOwnerId(ownerId)
        .setTaskType("ExecuteNotebook").setTaskTitle("nightly").setCronSchedule(cron).setMaxOccurrences(5);
    assertTrue(db.createTask(task, ACCOUNT));

    // getTask is scoped by owner and account, and a newly created task reads back as active.
    GWTask read = db.getTask(task.getTaskId(), ownerId, ACCOUNT);
    assertEquals("nightly", read.getTaskTitle());
    assertEquals("*/2", read.getCronSchedule().getHour());
    assertTrue(read.isActive());
    // The fourth argument "true" limits the count to active tasks. After the disable, the same
    // count with no type filter falls to 0.
    assertEquals(1, db.getTasksCount(ownerId, ACCOUNT, Collections.singletonList("ExecuteNotebook"), "true", null, null));
    // Sets active to false and the state to disabled in one call.
    assertTrue(db.updateTaskActiveState(false, task.getTaskId(), GWTaskState.disabled, ACCOUNT));
    assertEquals(GWTaskState.disabled, db.getTask(task.getTaskId(), ownerId, ACCOUNT).getTaskState());
    assertEquals(0, db.getTasksCount(ownerId, ACCOUNT, null, "true", null, null));

    // The run is built from the task as it was read back.
    GWTaskRun run = new GWTaskRun(read).setStatus(GWTaskRunStatus.executing);
    assertTrue(db.createTaskRun(run));
    db.updateTaskRun(run.setStatus(GWTaskRunStatus.skipped));
    // Runs are filtered by the status name passed as a string.
    assertEquals(1, db.getAllTaskRunsStatusFilter(task.getTaskId(), GWTaskRunStatus.skipped.toString()).size());
    assertEquals(GWTaskRunStatus.skipped, db.getTaskRun(run.getRunId(), task.getTaskId()).getStatus());
    String memberId = db.getUser(MEMBER).getId();
    // After reassignment, the lookup under the old owner finds nothing, so the delete has to be
    // made as the new owner.
    assertTrue(db.reassignTaskOwner(ownerId, ACCOUNT, memberId, task.getTaskId()));
    assertNull(db.getTask(task.getTaskId(), ownerId, ACCOUNT));
    assertTrue(db.deleteTask(task.getTaskId(), memberId, ACCOUNT));
    // Deleting the task also removes its runs.
    assertTrue(db.getAllTaskRuns(task.getTaskId()).isEmpty());
  }
  @Test
  void licensedItemsAreThoseOfActiveProvisionsUnlessInactiveAreAsked() throws Exception {
    // One item gets a provision ending tomorrow and the other one that ended yesterday; the member
    // holds a user entitlement on both.
    String active = GWUtil.getUniqueId();
    String ended = GWUtil.getUniqueId();
    for (String itemId : Arrays.asList(active, ended)) {
      db.createItem(new GWItem().setId(itemId).setItem("app").setItemType(GWItemType.url).setOwner(OWNER)
          .setAccess(GWItemAccess.Private).setAccountId(ACCOUNT));
    }
    // Provisions and entitlements are written with plain SQL through the data source.
    // try-with-resources closes the statement and the connection before the assertions run.
    try (java.sql.Connection con = db.getDataSource().getConnection(); java.sql.Statement st = con.createStatement()) {
      st.executeUpdate("INSERT INTO gw_item_provisions (item_id, purchaser_account_id, end_date) VALUES ('" + active + "', '"
          + ACCOUNT + "', now() + interval '1 day'), ('" + ended + "', '" + ACCOUNT + "', now() - interval '1 day')");
      st.executeUpdate("INSERT INTO gw_item_user_entitlements (item_id, purchaser_account_id, username) VALUES ('" + active
          + "', '" + ACCOUNT + "', '" + MEMBER + "'), ('" + ended + "', '" + ACCOUNT + "', '" + MEMBER + "')");
    }
    // With inactive provisions excluded, only the active item is listed. Including them gives
    // both, and the owner, who has no entitlements, gets none.
    assertEquals(Collections.singletonList(active),
        db.getUserLicensedItemIds(MEMBER, GWListingLicenseByType.LICENSE_BY_USER, false, null, null, 0, -1));
    assertEquals(2, db.getUserLicensedItemIds(MEMBER, GWListingLicenseByType.LICENSE_BY_USER, true, null, null, 0, -1).size());
    assertTrue(db.getUserLicensedItemIds(OWNER, GWListingLicenseByType.LICENSE_BY_USER, true, null, null, 0, -1).isEmpty());
    assertNotNull(db.getItemProvision(active, ACCOUNT));
    assertTrue(db.updateItemProvisionUserDisconnectedInfo(db.getItemProvision(active, ACCOUNT), MEMBER, "s1", new Date(), null));
    for (String itemId : Arrays.asList(active, ended)) {
      // Each provision is removed before its item.
      assertTrue(db.deleteItemProvision(itemId, ACCOUNT));
      db.deleteItem(itemId);
    }
  }

  @Test
  void livingAtlasImportsAreKeptPerAccountAndStalledOnesMarked() {
    String packageId = GWUtil.getUniqueId();
    // The import starts in status STARTED under job id "job" plus the package id.
    db.addImportedPackageInfo(new GWImportedPackageInfo().setAccountId(ACCOUNT).setPackageId(packageId).setStatus("STARTED")
        .setJobId("job" + packageId));
    // Imports are kept per account: the same package id under another account is not found.
    assertNull(db.getImportedPackageInfoById("other" + ACCOUNT, packageId));
    assertTrue(db.updateImportedPackageItemId(ACCOUNT, packageId, "item" + packageId));
    // Changing the status by job id moves the row off STARTED. The next call looks only for
    // STARTED, so it matches no row and returns false.
    assertTrue(db.updateImportedPackageStatusForAcctJobId(ACCOUNT, "job" + packageId, "IN_PROGRESS_PKG_IMPORT"));
    assertFalse(db.updateStatusOfStalledImports(ACCOUNT, Collections.singletonList("STARTED"), "IMPORT_INTERRUPTED_RETRY"));
    // With IN_PROGRESS_PKG_IMPORT in the list the row matches and is marked
    // IMPORT_INTERRUPTED_RETRY.
    assertTrue(db.updateStatusOfStalledImports(ACCOUNT, Arrays.asList("STARTED", "IN_PROGRESS_PKG_IMPORT"),
        "IMPORT_INTERRUPTED_RETRY"));
    // The marked row still carries the item id set earlier.
    GWImportedPackageInfo read = db.getImportedPackageInfosByStatus(ACCOUNT, "IMPORT_INTERRUPTED_RETRY").get(0);
    assertEquals("item" + packageId, read.getPackageItemId());
    assertTrue(db.deleteImportedPackageInfo(ACCOUNT, packageId));
    // After the delete, the first page of the account's imports, sorted by created, is empty.
    assertTrue(db.getImportedPackageInfos(ACCOUNT, 1, 10, "created", true).isEmpty());
  }
  @Test
  void accountKeepsItsCategoryFlagsAndKnowsItemsOnItsHostingServer() {
    GWAccount account = db.getAccount(ACCOUNT);
    // The value returned by updateHasContentCategorySchema(true) is what gets stored, and a fresh
    // read reports the flag as set.
    assertTrue(db.updateActCategorySchemaStatuses(account, account.updateHasContentCategorySchema(true)));
    assertTrue(db.getAccount(ACCOUNT).hasContentCategorySchema());

    String serverId = GWUtil.getUniqueId();
    // A hosted server whose URL begins the first item's URL but not the second item's.
    assertTrue(db.registerServer(new GWServer().setId(serverId).setAccountId(ACCOUNT).setName("hosting")
        .setUrl("https://host.example/server").setHosted(true)));
    String hosted = GWUtil.getUniqueId();
    String other = GWUtil.getUniqueId();
    db.createItem(new GWItem().setId(hosted).setItem("https://host.example/server/rest/services/Roads/FeatureServer")
        .setItemType(GWItemType.url).setOwner(OWNER).setAccess(GWItemAccess.Private).setAccountId(ACCOUNT));
    db.createItem(new GWItem().setId(other).setItem("https://elsewhere.example/Roads/FeatureServer")
        .setItemType(GWItemType.url).setOwner(OWNER).setAccess(GWItemAccess.Private).setAccountId(ACCOUNT));
    // Only the item under the hosted server's URL is returned.
    List<GWItem> items = db.getHostedServiceItemsForAccount(ACCOUNT);
    assertEquals(1, items.size());
    assertEquals(hosted, items.get(0).getId());
    db.deleteItem(hosted);
    db.deleteItem(other);
    assertTrue(db.unRegisterServer(ACCOUNT, serverId));
  }
  @Test
  void wholeTableRowsAreCountedAndListedButOnlyForPlainTableNames() {
    // Looks up the username column of gw_users for the two given names, and both come back.
    assertTrue(db.queryDatabase("gw_users", "username", new java.util.HashSet<>(Arrays.asList(OWNER, MEMBER)), true, "username")
        .containsAll(Arrays.asList(OWNER, MEMBER)));
    // Columns and values are paired lists; exactly one row has a username equal to the owner.
    assertEquals(1, db.countRowsInDatabase("gw_users", Collections.singletonList("username"), Collections.singletonList(OWNER)));
    // A table name carrying a second SQL statement is refused with GWException.
    org.junit.jupiter.api.Assertions.assertThrows(com.esri.gw.GWException.class,
        () -> db.countRowsInDatabase("gw_users; DELETE FROM gw_users", null, null));
  }
}
