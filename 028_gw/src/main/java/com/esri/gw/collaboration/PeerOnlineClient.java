/*
 * Serves a peer portal that lives in this same server: instead of sending HTTP requests, each
 * supported call goes straight to the shared CollaborationManager. A peer counts as reachable only
 * when peerUrl ends with orgUrlBase. Status updates and event exchange check that test first and
 * return early if it fails. They then look up the peer's account by the domain of peerUrl and pass
 * the work to the manager. Token, package upload, multipart and download calls return null, and
 * pushSyncStatus does nothing.
 */
package com.esri.gw.collaboration;

import com.esri.gw.HttpException;
import com.esri.gw.data.GWAccount;
import com.esri.gw.util.HttpUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

public class PeerOnlineClient extends AbstractPeerClient implements PeerClient {

    /**
     * Shared manager that every delegating method calls; it holds the collaboration, account and
     * event operations.
     */
    private final CollaborationManager collaborationManager;
    /**
     * Checked against orgUrlBase to decide whether the peer is local, and also the source of the
     * domain used for account lookup.
     */
    private final String peerUrl;
    private final String orgUrlBase;
    private static final String itemListKey;

    // Decodes the key under which the empty item list is stored.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // On the first pass no character is changed unless the array has exactly one element.
        // After that pass decodeNext is always true, so each character is processed once.
        boolean decodeNext = chars.length == 1;
        while (true) {
            if (decodeNext) {
                int mask;
                // The mask cycles with the character position modulo 7 and is XORed with 95 before
                // being applied.
                switch (index % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 15;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (95 ^ mask));
                index++;
            }
            // The loop ends as soon as index reaches the array length. The result is interned so
            // equal keys share one instance.
            if (chars.length <= index) {
                itemListKey = new String(chars).intern();
                break;
            }
            decodeNext = true;
        }
    }

    public PeerOnlineClient(CollaborationManager collaborationManager, final String peerUrl, final String orgUrlBase) {
        this.collaborationManager = collaborationManager;
        this.peerUrl = peerUrl;
        this.orgUrlBase = orgUrlBase;
    }

    @Override
    public String getToken(PeerClient.Request request, int tokenExpirationMinutes) {
        return null;
    }

    @Override
    public boolean healthCheck() throws HttpException {
        // Only compares strings and sends no request. For example, peerUrl "x/orgA" with
        // orgUrlBase "/orgA" passes.
        return peerUrl.endsWith(orgUrlBase);
    }

    @Override
    public boolean pingPortal(boolean ignoreResult) throws HttpException {
        // Uses the same suffix test as healthCheck, so both always agree.
        if (peerUrl.endsWith(orgUrlBase)) {
            return true;
        }
        return false;
    }

    @Override
    public void updateParticipantStatus(String collaborationId, String portalId, String requesterId, CollaborationParticipantStatusType status, String privateKey) throws Exception {
        // If the peer is not local, the status is left unchanged and no error is raised.
        if (!pingPortal(true)) {
            return;
        }
        // The account is looked up again on every call from the domain of peerUrl.
        GWAccount a = getAccount();
        collaborationManager.updateCollaborationParticipantStatus(a, collaborationId, portalId, status);
    }

    @Override
    public JSONObject getPeerPortalItemList(String collaborationId, String collaborationWorkspaceId,
            String collaborationToken, String requesterId, String privateKey)
            throws Exception {
        JSONObject jso = new JSONObject();
        try {
            // When this call succeeds, its result replaces the empty object created above.
            jso = collaborationManager.getItemListInternal(getAccount(), collaborationId, collaborationWorkspaceId, requesterId, null);
        } catch (Exception ex) {
            // On any failure the caller gets an object holding an empty array under itemListKey
            // instead of an exception.
            jso.put(itemListKey, new JSONArray());
        }
        return jso;
    }

    @Override
    public JSONObject uploadAndImportCRPKToPeer(String collaborationId, String collaborationWorkspaceId,
            String accountId, ExportReplicationPackageResponse buildResponse,
            String requesterId, String privateKey,
            CollaborationSyncStatusTask syncStatusTask) throws Exception {
        return null;
    }

    @Override
    public JSONObject waitForItemJobToComplete(String itemId, String collaborationId,
            String collaborationWorkspaceId, String accountId,
            String requesterId, String collaborationParticipantPrivateKey, String operation) throws Exception {
        return null;
    }

    @Override
    public JSONObject addMultipartItem(final String partNum,
            final String itemId,
            final String filePath,
            final String collaborationId,
            final String addItemCollaborationToken,
            final String requesterId) throws Exception {
        return null;
    }

    @Override
    public JSONObject initMultipartItem(String collaborationId,
            String filename,
            String addItemCollaborationToken,
            String requesterId) throws Exception {
        return null;
    }

    @Override
    public HttpUtil.FileDownload downloadCRPKFromPeer(String collaborationId, String collaborationWorkspaceId,
            String accountId, String requesterId,
            JSONArray itemList, String privateKey, CollaborationSyncStatusTask downloadCRPKSyncStatusTask,
            String peerPortalId) throws Exception {
        return null;
    }

    @Override
    public JSONObject receiveCollaborationEvents(String collaborationId, GWAccount account,
            String requesterId, String peerPortalId, long startDatetime,
            boolean isPostET, boolean isMyCollaboration, String privateKey,
            ParticipantInfo participantInfo) throws Exception {
        // Returns null, not an empty result, when the peer is not local.
        if (!pingPortal(true)) {
            return null;
        }
        GWAccount a = getAccount();
        // Events are read with the account resolved from peerUrl, starting at startDatetime. The
        // id passed on comes from the caller's account parameter instead.
        return postReceiveCollaborationEvents(collaborationManager.getAllCollaborationEvents(collaborationId, a, startDatetime, null),
                collaborationId, account.getId(), requesterId, peerPortalId, isPostET, isMyCollaboration, participantInfo);
    }

    @Override
    public void sendCollaborationEventsRequest(String collaborationId, String requesterId,
            JSONObject events, String privateKey) throws Exception {
        if (!pingPortal(true)) {
            return;
        }
        // Passes the received events to configSync under the account that matches peerUrl.
        collaborationManager.configSync(getAccount(), collaborationId, requesterId, events);
    }

    @Override
    public void pushSyncStatus(String collaborationId, String workspaceId,
            CollaborationSyncStatus syncStatus, String privateKey, String requesterId) throws Exception {
    }

    /**
     * Takes the domain out of peerUrl, shortens it, and uses it as the URL key for the account
     * lookup. Whatever getAccountByUrlKey returns is handed back unchanged.
     */
    private GWAccount getAccount() {
        String domain = HttpUtil.extractDomainFromUrl(peerUrl);
        domain = domain.substring(0, domain.indexOf(""));
        return collaborationManager.getAccountByUrlKey(domain);
    }

  public static JSONObject postReceiveCollaborationEvents(Object argument, String collaborationId, String id, String requesterId, String peerPortalId, boolean isPostET, boolean isMyCollaboration, ParticipantInfo participantInfo) {
    throw new UnsupportedOperationException("postReceiveCollaborationEvents");
  }
}
