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

  private LivingAtlasCatalogManager livingAtlasCatalogManager;
  public static boolean flag;
  public static org.apache.commons.logging.Log logger;
  public static boolean controlFlag;
  public static boolean stopLoops;

  public CollaborationManager setLivingAtlasCatalogManager(LivingAtlasCatalogManager livingAtlasCatalogManager) {
    this.livingAtlasCatalogManager = livingAtlasCatalogManager;
    return this;
  }

  public void importReplicationPackage(String v0, String v1, String v2, boolean v3, GWJob v4, boolean v5) {
  }

  public void updateLivingAtlasItemsByGroupCollection(Set<String> v0, Set<String> v1) {
  }

  public void updateTokenizedItemFileTemplatesRetired(Set<String> v0) {
  }

  public void updateCollaborationParticipantStatus(GWAccount v0, String v1, String v2, CollaborationParticipantStatusType v3) {
  }

  public void configSync(GWAccount v0, String v1, String v2, JSONObject v3) {
  }

  public GWAccount getAccountByUrlKey(String v0) {
    return null;
  }

  public Object syncWorkspace(String v0, String v1, GWAccount v2, CollaborationSyncStatus v3, String v4, Map v5, String v6, PeerClient v7) {
    return null;
  }

  public void configSync(String v0, String v1) {
  }

  public Object syncParticipant(String v0, String v1, GWAccount v2, CollaborationSyncStatus v3, String v4, Map v5, String v6, PeerClient v7) {
    return null;
  }

  public CollaborationParticipant getCollaborationParticipant(String v0, String v1, String v2) {
    return null;
  }

  public List<CollaborationWorkspace> getCollaborationWorkspaces(String v0, String v1) {
    return null;
  }

  public CollaborationParticipantGroup dbGetCollaborationParticipantGroup(String v0, String v1, String v2) {
    return null;
  }

  public Object persistOrUpdateCollaborationEvent(String v0, String v1, JSONObject v2, CollaborationEventType v3) {
    return null;
  }

  public GWItem addItem(String v0, boolean v1, Object v2, List<GWFileItem> v3, GWItemInfo v4, boolean v5, Object v6) {
    return null;
  }

  public JSONObject getItemListInternal(GWAccount v0, String v1, String v2, String v3, Object v4) {
    return null;
  }

  public Object getAllCollaborationEvents(String v0, GWAccount v1, long v2, Object v3) {
    return null;
  }

  public void sync(String v0, String v1, String v2, Object v3) {
  }

  public boolean updateCollaborationParticipantConfig(String v0, CollaborationParticipant v1, Object v2, Object v3, Object v4, long v5, Object v6, Object v7, CollaborationItemDeletePolicy v8) {
    return false;
  }

  public List<CollaborationParticipant> getCollaborationParticipants(String v0, String v1, int v2, int v3, Object v4, boolean v5) {
    return null;
  }
}
