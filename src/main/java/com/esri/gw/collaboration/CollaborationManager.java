/*
 * Holds a LivingAtlasCatalogManager set through a chainable setter, plus static flags and a logger
 * shared by every instance. Every other method throws UnsupportedOperationException at once, with
 * the method's own name as the message and before reading any argument, so none returns a value or
 * changes state. The two configSync overloads share one message, so only the stack trace tells
 * them apart.
 */
package com.esri.gw.collaboration;

import com.esri.gw.content.GWFileItem;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.jobs.GWJob;
import com.esri.gw.livingatlascatalog.LivingAtlasCatalogManager;
import com.esri.gw.util.json.JSONObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollaborationManager {

  /**
   * Stays null on a new manager until setLivingAtlasCatalogManager is called.
   */
  private LivingAtlasCatalogManager livingAtlasCatalogManager;
  /**
   * Static, so one value is shared by every CollaborationManager and can be changed by any class,
   * as can the other public static fields below.
   */
  public static boolean flag;
  /**
   * Has no initializer, so it holds null until some code assigns it.
   */
  public static org.apache.commons.logging.Log logger;
  public static boolean controlFlag;
  public static boolean stopLoops;

  /**
   * Returns this so the setter can follow construction in one expression, as in new
   * CollaborationManager().setLivingAtlasCatalogManager(catalogManager).
   */
  public CollaborationManager setLivingAtlasCatalogManager(LivingAtlasCatalogManager livingAtlasCatalogManager) {
    this.livingAtlasCatalogManager = livingAtlasCatalogManager;
    return this;
  }

  public void importReplicationPackage(String itemId, String groupId, String accountId, boolean flag1, GWJob job, boolean flag2) {
    // Throws before touching job or the flags, so this call changes neither job state nor any
    // package.
    throw new UnsupportedOperationException("importReplicationPackage");
  }

  public void updateLivingAtlasItemsByGroupCollection(Set<String> newItemIds, Set<String> expiredItemIds) {
    throw new UnsupportedOperationException("updateLivingAtlasItemsByGroupCollection");
  }

  public void updateTokenizedItemFileTemplatesRetired(Set<String> newItems) {
    throw new UnsupportedOperationException("updateTokenizedItemFileTemplatesRetired");
  }

  public void updateCollaborationParticipantStatus(GWAccount a, String collaborationId, String portalId, CollaborationParticipantStatusType status) {
    throw new UnsupportedOperationException("updateCollaborationParticipantStatus");
  }

  /**
   * Shares the message configSync with the (String, String) overload below.
   */
  public void configSync(GWAccount account, String collaborationId, String requesterId, JSONObject events) {
    throw new UnsupportedOperationException("configSync");
  }

  /**
   * Never returns, so callers get neither an account nor null from it.
   */
  public GWAccount getAccountByUrlKey(String domain) {
    throw new UnsupportedOperationException("getAccountByUrlKey");
  }

  /**
   * syncWorkspace and syncParticipant take the same eight parameters; both throw before the
   * PeerClient or the status map is used.
   */
  public Object syncWorkspace(String collaborationId, String collaborationWorkspaceId, GWAccount account, CollaborationSyncStatus syncStatus, String selfPortalId, Map syncStatusParticipantTasks, String participantId, PeerClient ppc) {
    throw new UnsupportedOperationException("syncWorkspace");
  }

  public void configSync(String accountId, String collaborationId) {
    throw new UnsupportedOperationException("configSync");
  }

  public Object syncParticipant(String collaborationId, String collaborationWorkspaceId, GWAccount account, CollaborationSyncStatus syncStatus, String selfPortalId, Map syncStatusParticipantTasks, String participantId, PeerClient peerClient) {
    throw new UnsupportedOperationException("syncParticipant");
  }

  public CollaborationParticipant getCollaborationParticipant(String accountId, String collaborationId, String portalId) {
    throw new UnsupportedOperationException("getCollaborationParticipant");
  }

  public List<CollaborationWorkspace> getCollaborationWorkspaces(String accountId, String collaborationId) {
    throw new UnsupportedOperationException("getCollaborationWorkspaces");
  }

  public CollaborationParticipantGroup dbGetCollaborationParticipantGroup(String accountId, String id, String selfPortalId) {
    throw new UnsupportedOperationException("dbGetCollaborationParticipantGroup");
  }

  /**
   * Takes a CollaborationEventType, whose one constant is UPDATE_PARTICIPANT_INFO; the call throws
   * whatever type is given.
   */
  public Object persistOrUpdateCollaborationEvent(String accountId, String collaborationId, JSONObject jsonAttrsUpdated, CollaborationEventType collaborationEventType) {
    throw new UnsupportedOperationException("persistOrUpdateCollaborationEvent");
  }

  public GWItem addItem(String username, boolean flag1, Object argument1, List<GWFileItem> filesToUpload, GWItemInfo dataItemInfo, boolean flag2, Object argument2) {
    throw new UnsupportedOperationException("addItem");
  }

  public JSONObject getItemListInternal(GWAccount account, String collaborationId, String collaborationWorkspaceId, String requesterId, Object argument) {
    throw new UnsupportedOperationException("getItemListInternal");
  }

  public Object getAllCollaborationEvents(String collaborationId, GWAccount a, long startDatetime, Object argument) {
    throw new UnsupportedOperationException("getAllCollaborationEvents");
  }

  public void sync(String accountId, String requesterId, String sourcePeerId, Object argument) {
    throw new UnsupportedOperationException("sync");
  }

  public boolean updateCollaborationParticipantConfig(String accountId, CollaborationParticipant collaborationParticipant, Object argument1, Object argument2, Object argument3, long number, Object argument4, Object argument5, CollaborationItemDeletePolicy collaborationItemDeletePolicy) {
    throw new UnsupportedOperationException("updateCollaborationParticipantConfig");
  }

  /**
   * start and num are not checked for range; the exception comes first whatever their values.
   */
  public List<CollaborationParticipant> getCollaborationParticipants(String accountId, String collaborationId, int start, int num, Object argument, boolean flag) {
    throw new UnsupportedOperationException("getCollaborationParticipants");
  }
}
