/*
 * Declares the operations a collaboration participant calls on a peer portal, passing ids, tokens
 * and private keys as plain strings. It also nests Request, a fixed url-and-token pair that
 * getToken takes. Most methods declare throws Exception, so callers must catch or rethrow any
 * checked exception; healthCheck and pingPortal narrow this to HttpException, and getToken
 * declares none.
 */
package com.esri.gw.collaboration;

import com.esri.gw.HttpException;
import com.esri.gw.collaboration.PeerClient.Request;
import com.esri.gw.data.GWAccount;
import com.esri.gw.util.HttpUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

public interface PeerClient {

  HttpUtil.FileDownload downloadCRPKFromPeer(String collaborationId, String collaborationWorkspaceId, String accountId, String requesterId, JSONArray itemList, String privateKey, CollaborationSyncStatusTask downloadCRPKSyncStatusTask, String peerPortalId) throws Exception;

  /**
   * partNum travels as a String; initMultipartItem and addMultipartItem take the same add-item
   * token and requester id parameters.
   */
  JSONObject addMultipartItem(String partNum, String itemId, String filePath, String collaborationId, String addItemCollaborationToken, String requesterId) throws Exception;

  JSONObject getPeerPortalItemList(String collaborationId, String collaborationWorkspaceId, String collaborationToken, String requesterId, String privateKey) throws Exception;

  JSONObject initMultipartItem(String collaborationId, String filename, String addItemCollaborationToken, String requesterId) throws Exception;

  JSONObject receiveCollaborationEvents(String collaborationId, GWAccount account, String requesterId, String peerPortalId, long startDatetime, boolean isPostET, boolean isMyCollaboration, String privateKey, ParticipantInfo participantInfo) throws Exception;

  JSONObject uploadAndImportCRPKToPeer(String collaborationId, String collaborationWorkspaceId, String accountId, ExportReplicationPackageResponse buildResponse, String requesterId, String privateKey, CollaborationSyncStatusTask syncStatusTask) throws Exception;

  JSONObject waitForItemJobToComplete(String itemId, String collaborationId, String collaborationWorkspaceId, String accountId, String requesterId, String collaborationParticipantPrivateKey, String operation) throws Exception;

  /**
   * The only method with no throws clause; expiry is a whole number of minutes.
   */
  String getToken(PeerClient.Request request, int tokenExpirationMinutes);

  /**
   * Declares HttpException rather than Exception, so a caller can catch that type alone;
   * pingPortal below does the same.
   */
  boolean healthCheck() throws HttpException;

  boolean pingPortal(boolean ignoreResult) throws HttpException;

  /**
   * These void methods report nothing back, so a failure can surface only as a thrown Exception.
   */
  void pushSyncStatus(String collaborationId, String workspaceId, CollaborationSyncStatus syncStatus, String privateKey, String requesterId) throws Exception;

  void sendCollaborationEventsRequest(String collaborationId, String requesterId, JSONObject events, String privateKey) throws Exception;

  void updateParticipantStatus(String collaborationId, String portalId, String requesterId, CollaborationParticipantStatusType status, String privateKey) throws Exception;

  /** A request a peer portal receives from a collaboration participant. */
  class Request {
    private final String url;
    private final String token;

    public Request(String url, String token) {
      this.url = url;
      this.token = token;
    }

    public String getUrl() {
      return url;
    }

    public String getToken() {
      return token;
    }
  }
}
