package com.esri.gw.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.community.dp.DpStatus;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountFileResource;
import com.esri.gw.data.GWAccountSubscriptionState;
import com.esri.gw.data.GWCustomSSLCertificate;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWGroupAccess;
import com.esri.gw.data.GWGroupApplication;
import com.esri.gw.data.GWGroupMemberType;
import com.esri.gw.data.GWInvitation;
import com.esri.gw.data.GWInvitation.GWInvitationRole;
import com.esri.gw.data.GWInvitation.GWInvitationTargetType;
import com.esri.gw.data.GWInvitation.GWInvitationType;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemAccess;
import com.esri.gw.data.GWItemStatus;
import com.esri.gw.data.GWItemStatusType;
import com.esri.gw.data.GWItemType;
import com.esri.gw.data.GWTask;
import com.esri.gw.data.GWTaskCronSchedule;
import com.esri.gw.data.GWTaskRun;
import com.esri.gw.data.GWTaskRunStatus;
import com.esri.gw.data.GWTaskState;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserAppResource;
import com.esri.gw.data.GWUserAppResourceAccess;
import com.esri.gw.data.GWUserLevel;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.jobs.GWJob;
import com.esri.gw.jobs.GWJobManager;
import com.esri.gw.jobs.GWJobStatus;
import com.esri.gw.util.GWUtil;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * The portal database jobs against the real PostgreSQL database (gw.test.db.url, default
 * jdbc:postgresql://localhost:5432/gwdb, user/password gw.test.db.user/gw.test.db.password, default gw/gw);
 * the tables are created by GWDatabaseImpl as the program does.
 */
class GWDatabaseImplTest {

  private static GWDatabase db;
  private static final String ACCOUNT = GWUtil.getUniqueId();
  private static final String OWNER = "owner" + ACCOUNT;
  private static final String MEMBER = "member" + ACCOUNT;

  @BeforeAll
  static void createAccount() {
    PGSimpleDataSource pg = new PGSimpleDataSource();
    pg.setURL(System.getProperty("gw.test.db.url", "jdbc:postgresql://localhost:5432/gwdb"));
    pg.setUser(System.getProperty("gw.test.db.user", "gw"));
    pg.setPassword(System.getProperty("gw.test.db.password", "gw"));
    db = new GWDatabaseImpl(pg);
    assertTrue(db.createAccount(new GWAccount().setId(ACCOUNT).setName("Org").setUrlKey("org" + ACCOUNT)
        .setSubscriptionId("sub" + ACCOUNT), null));
    assertTrue(db.createUser(user(OWNER, GWUserRole.account_admin, GWUserLevel.LEVEL2)));
    assertTrue(db.createUser(user(MEMBER, GWUserRole.account_user, GWUserLevel.LEVEL1)));
  }

  @AfterAll
  static void deleteAccount() {
    db.deleteUser(OWNER);
    db.deleteUser(MEMBER);
    db.deleteAccount(ACCOUNT);
  }

  private static GWUser user(String username, GWUserRole role, GWUserLevel level) {
    return new GWUser().setUsername(username).setEmail(username + "@example.com").setFullName(username)
        .setAccountId(ACCOUNT).setRole(role).setLevel(level);
  }

  @Test
  void sharesAnItemWithAGroupAndReadsAllBack() {
    String itemId = GWUtil.getUniqueId();
    String groupId = GWUtil.getUniqueId();
    assertTrue(db.createItem(new GWItem().setId(itemId).setItem("roads.csv").setItemType(GWItemType.file)
        .setOwner(OWNER).setAccess(GWItemAccess.Private).setSize(42).setAccountId(ACCOUNT)));
    assertTrue(db.createGroup(new GWGroup().setGroupId(groupId).setTitle("Roads").setOwner(OWNER)
        .setAccess(GWGroupAccess.Account).setAccountId(ACCOUNT)));
    assertEquals(Collections.singletonList("nobody"), db.addGroupUsers(groupId, Collections.singletonList(OWNER),
        Arrays.asList(MEMBER, "nobody")));
    assertEquals(Collections.singletonList(groupId), db.addItemGroups(itemId, Collections.singletonList(groupId)));

    assertEquals("Org", db.getAccountByUrlKey("ORG" + ACCOUNT).getName());
    GWUser owner = db.getUser(OWNER);
    assertEquals(GWUserRole.account_admin, owner.getRole());
    assertEquals(42, owner.getStorageUsage());
    GWItem item = db.getItem(itemId);
    assertEquals("roads.csv", item.getItem());
    assertEquals(GWItemAccess.Private, item.getAccess());
    assertEquals("Roads", db.getGroup(groupId).getTitle());
    assertEquals(Collections.singletonList(groupId), db.getItemGroupsIds(itemId));
    assertEquals(Collections.singletonList(groupId), db.getUserGroupIds(MEMBER));
    assertEquals(GWGroupMemberType.member, db.getGroupUserMembership(groupId, MEMBER, OWNER).getMemberType());
    assertTrue(db.isItemAccessible(MEMBER, itemId));
    assertFalse(db.isItemAccessible("nobody", itemId));
    List<GWItem> shared = db.getGroupItems(groupId);
    assertEquals(1, shared.size());
    assertEquals(itemId, shared.get(0).getId());

    assertTrue(db.deleteItem(itemId));
    assertNull(db.getItem(itemId));
    assertEquals(0, db.getUser(OWNER).getStorageUsage());
    assertTrue(db.getGroupItems(groupId).isEmpty());
    assertTrue(db.deleteGroup(groupId));
    assertFalse(db.doesGroupExist(groupId));
  }

  @Test
  void groupMembersAreAdminsOrMembersAndTheOwnerIsKnown() {
    String groupId = GWUtil.getUniqueId();
    db.createGroup(new GWGroup().setGroupId(groupId).setTitle("Admins").setOwner(OWNER).setAccountId(ACCOUNT));
    db.addGroupUsers(groupId, Collections.singletonList(MEMBER), Collections.singletonList(OWNER));
    String[][] users = db.getGroupUsers(groupId);
    assertArrayEquals(new String[] { MEMBER }, users[0]);
    assertArrayEquals(new String[] { OWNER }, users[1]);
    assertEquals(GWGroupMemberType.owner, db.getGroupMemberType(groupId, OWNER));
    assertEquals(GWGroupMemberType.admin, db.getGroupMemberType(groupId, MEMBER));
    assertEquals(GWGroupMemberType.none, db.getGroupMemberType(groupId, "nobody"));
    assertTrue(db.createGroupApplication(new GWGroupApplication().setGroupId(groupId).setUsername("applicant")));
    assertEquals("applicant", db.getGroupApplication(groupId, "applicant").getUsername());
    assertEquals(1, db.getGroupApplications(groupId).size());
    assertTrue(db.deleteGroupApplication(groupId, "applicant"));
    assertNull(db.getGroupApplication(groupId, "applicant"));
    db.deleteGroup(groupId);
  }

  @Test
  void passwordAndSecurityAnswerAreCheckedAndAPartialUpdateKeepsTheRest() {
    db.updateUser(new GWUser().setUsername(MEMBER).setPassword("s3cret").setDescription("field worker"));
    assertTrue(db.validateUser(MEMBER, "s3cret"));
    assertFalse(db.validateUser(MEMBER, "S3cret"));
    assertFalse(db.validateUser("nobody", "s3cret"));
    GWUser member = db.getUser(MEMBER);
    assertEquals("field worker", member.getDescription());
    assertEquals(MEMBER + "@example.com", member.getEmail());
    assertEquals(GWUserRole.account_user, member.getRole());
    db.updateUser(new GWUser().setUsername(MEMBER).setSecurityQuestionIdx(2).setSecurityAnswer("blue"));
    assertTrue(db.validateUserSecurityAnswer(MEMBER, "blue"));
    assertFalse(db.validateUserSecurityAnswer(MEMBER, "red"));
    assertEquals(2, db.getUser(MEMBER).getSecurityQuestionIdx());
    assertTrue(db.updateUserLastLogin(MEMBER));
    assertNotNull(db.getUser(MEMBER).getLastLogin());
    assertTrue(db.updateUserDpStatus(MEMBER, DpStatus.Suspect, new Date()));
    assertEquals(DpStatus.Suspect, db.getUser(MEMBER).getDeniedPartyStatus());
    assertTrue(db.validateUser(MEMBER, "s3cret"));
  }

  @Test
  void accountUsersAreFilteredByRoleAndLevelAndPaged() {
    List<GWUser> admins = db.getAccountUsers(ACCOUNT, 0, 1, "username", false, null, null, null, null,
        GWUserRole.account_admin, GWUserLevel.LEVEL2, null, null);
    assertEquals(1, admins.size());
    assertEquals(OWNER, admins.get(0).getUsername());
    assertEquals(Arrays.asList(MEMBER, OWNER), Arrays.asList(
        db.getAccountUsers(ACCOUNT, 1, -1, "username", true).stream().map(GWUser::getUsername).toArray()));
    assertEquals(MEMBER, db.getAccountUsers(ACCOUNT, 2, 1, "username", false).get(0).getUsername());
    assertEquals(2, db.getNumAccountUsers(ACCOUNT));
    assertEquals(OWNER, db.getOldestAccountAdminUserName(ACCOUNT));
  }

  @Test
  void groupInvitationIsFoundByUserAndTargetAndExpiredOnesAreCleaned() {
    String groupId = GWUtil.getUniqueId();
    GWInvitation invitation = new GWInvitation().setId(GWUtil.getUniqueId()).setUsername(MEMBER).setFromUsername(OWNER)
        .setTargetId(groupId).setTargetType(GWInvitationTargetType.group).setType(GWInvitationType.user)
        .setRole(GWInvitationRole.group_member).setExpiration(new Date(System.currentTimeMillis() - 1000));
    assertTrue(db.createInvitation(invitation));
    assertEquals(GWInvitationRole.group_member, db.getInvitationByUserAndTarget(MEMBER, groupId).getRole());
    assertEquals(1, db.getNumInvitationsForTarget(groupId, GWInvitationTargetType.group));
    assertEquals(0, db.getNumInvitationsForTarget(groupId, GWInvitationTargetType.group, GWInvitationType.email));
    assertTrue(db.cleanExpiredInvitations());
    assertNull(db.getInvitation(invitation.getId()));
  }

  @Test
  void asyncJobKeepsItsStatusMessagesAndResultPerAccount() {
    GWJobManager jobs = new GWJobManager();
    jobs.setDatabase(db);
    GWAccount account = db.getAccount(ACCOUNT);
    GWJob job = jobs.createJob("{\"type\":\"export\"}", account);
    jobs.updateJobStatus(GWJobStatus.processing, job.getId(), account);
    jobs.addJobMessage("half way", job.getId(), account);
    jobs.updateJobResult("done", job.getId(), account);
    GWJob read = jobs.getJob(job.getId(), account);
    assertEquals(GWJobStatus.processing, read.getStatus());
    assertEquals(Collections.singletonList("half way"), read.getMessages());
    assertEquals("done", read.getResult());
    assertNull(jobs.getJob(job.getId(), "another account"));
    jobs.deleteJob(job.getId(), account);
    assertNull(jobs.getJob(job.getId(), account));
  }

  @Test
  void accountLightCarriesTheSubscriptionStateSetOnTheAccount() {
    assertFalse(db.getAccountLight(ACCOUNT).isDisabled());
    assertTrue(db.updateAccount(new GWAccount().setId(ACCOUNT).setSubscriptionState(GWAccountSubscriptionState.DISABLED)));
    assertTrue(db.getAccountLight(ACCOUNT).isDisabled());
    assertEquals(ACCOUNT, db.getAccountBySubscriptionId("sub" + ACCOUNT).getId());
    assertEquals("Org", db.getAccount(ACCOUNT).getName());
    db.updateAccount(new GWAccount().setId(ACCOUNT).setSubscriptionState(GWAccountSubscriptionState.ACTIVE));
  }

  @Test
  void fileResourcesAreKeptPerAccountAndPerUserApp() {
    db.createAccountFileResource(new GWAccountFileResource().setKey("logo.png").setAccountId(ACCOUNT).setSize(10));
    db.createAccountFileResource(new GWAccountFileResource().setKey("terms.txt").setAccountId(ACCOUNT).setSize(5));
    assertEquals(10, db.getAccountFileResource("logo.png", ACCOUNT).getSize());
    assertEquals(2, db.getNumAccountFileResourcesForAccount(ACCOUNT));
    assertEquals(15, db.getAccountFileResourceUsage(ACCOUNT));
    assertEquals("terms.txt", db.getAccountFileResourcesForAccount(ACCOUNT, 2, 1).get(0).getKey());
    assertTrue(db.deleteAccountFileResource("logo.png", ACCOUNT));
    assertNull(db.getAccountFileResource("logo.png", ACCOUNT));
    db.deleteAccountFileResource("terms.txt", ACCOUNT);

    assertTrue(db.createUserAppResource(new GWUserAppResource().setKey("notes.json").setUsername(MEMBER).setClientId("app1")
        .setSize(3).setAccess(GWUserAppResourceAccess.Private)));
    assertEquals(GWUserAppResourceAccess.Private, db.getUserAppResource("notes.json", MEMBER, "app1").getAccess());
    assertNull(db.getUserAppResource("notes.json", MEMBER, "app2"));
    assertEquals(1, db.getNumAllUserResources(MEMBER));
    assertTrue(db.deleteUserAppResource("notes.json", MEMBER, "app1"));
    assertEquals(0, db.getNumUserAppResources(MEMBER, "app1"));
  }

  @Test
  void itemStatusFollowsAnItemBeingCreatedUntilDeleted() {
    String itemId = GWUtil.getUniqueId();
    assertTrue(db.createItemStatus(new GWItemStatus(itemId, GWItemStatusType.processing, null, null, null).setOwner(OWNER)));
    db.updateItemStatus(new GWItemStatus().setItemId(itemId).setStatus(GWItemStatusType.failed).setStatusMessage("bad file"));
    GWItemStatus status = db.getItemStatus(itemId);
    assertEquals(GWItemStatusType.failed, status.getStatus());
    assertEquals("bad file", status.getStatusMessage());
    assertEquals(OWNER, status.getOwner());
    assertTrue(db.deleteItemStatus(itemId));
    assertNull(db.getItemStatus(itemId));
  }

  @Test
  void customSslCertificateIsRegisteredRenamedAndRemovedWithinItsAccount() {
    String id = GWUtil.getUniqueId();
    assertTrue(db.registerCustomSSLCertificate(new GWCustomSSLCertificate().setId(id).setAccountId(ACCOUNT).setName("web")
        .setDomain("maps.example.com").setSslCertificate("-----BEGIN CERTIFICATE-----")));
    assertTrue(db.updateCustomSSLCertificate(new GWCustomSSLCertificate().setId(id).setName("web2")));
    assertEquals("web2", db.getCustomSSLCertificate(id, ACCOUNT).getName());
    assertEquals("maps.example.com", db.getCustomSSLCertificates(ACCOUNT).get(0).getDomain());
    assertNull(db.getCustomSSLCertificate(id, "another account"));
    assertTrue(db.unRegisterCustomSSLCertificate(id, ACCOUNT));
    assertTrue(db.getCustomSSLCertificates(ACCOUNT).isEmpty());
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

    GWTask read = db.getTask(task.getTaskId(), ownerId, ACCOUNT);
    assertEquals("nightly", read.getTaskTitle());
    assertEquals("*/2", read.getCronSchedule().getHour());
    assertTrue(read.isActive());
    assertEquals(1, db.getTasksCount(ownerId, ACCOUNT, Collections.singletonList("ExecuteNotebook"), "true", null, null));
    assertTrue(db.updateTaskActiveState(false, task.getTaskId(), GWTaskState.disabled, ACCOUNT));
    assertEquals(GWTaskState.disabled, db.getTask(task.getTaskId(), ownerId, ACCOUNT).getTaskState());
    assertEquals(0, db.getTasksCount(ownerId, ACCOUNT, null, "true", null, null));

    GWTaskRun run = new GWTaskRun(read).setStatus(GWTaskRunStatus.executing);
    assertTrue(db.createTaskRun(run));
    db.updateTaskRun(run.setStatus(GWTaskRunStatus.skipped));
    assertEquals(1, db.getAllTaskRunsStatusFilter(task.getTaskId(), GWTaskRunStatus.skipped.toString()).size());
    assertEquals(GWTaskRunStatus.skipped, db.getTaskRun(run.getRunId(), task.getTaskId()).getStatus());
    String memberId = db.getUser(MEMBER).getId();
    assertTrue(db.reassignTaskOwner(ownerId, ACCOUNT, memberId, task.getTaskId()));
    assertNull(db.getTask(task.getTaskId(), ownerId, ACCOUNT));
    assertTrue(db.deleteTask(task.getTaskId(), memberId, ACCOUNT));
    assertTrue(db.getAllTaskRuns(task.getTaskId()).isEmpty());
  }
}
