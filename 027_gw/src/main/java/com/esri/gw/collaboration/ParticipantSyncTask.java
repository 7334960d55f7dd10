/*
 * Runs one participant's sync for a collaboration workspace as a Runnable, so the work can be
 * handed to a thread or executor. Every value the sync needs is captured at construction and
 * passed unchanged to CollaborationManager.syncParticipant when run is called. Any exception from
 * the sync is caught and logged at debug level rather than propagated, so a failing participant
 * ends only its own task. The log text is built from four string parts held in a static array that
 * is filled once, at class load, before any task can run.
 */
package com.esri.gw.collaboration;

import com.esri.gw.data.GWAccount;

import java.util.Map;

class ParticipantSyncTask implements Runnable {

    final CollaborationManager collaborationManager;
    final String collaborationId;
    final String collaborationWorkspaceId;
    final GWAccount account;
    final CollaborationSyncStatus syncStatus;
    final String selfPortalId;
    /**
     * Shared map passed straight through to the sync call; this class never reads or writes it,
     * and its raw type leaves the key and value types to the callee.
     */
    final Map syncStatusParticipantTasks;
    final String participantId;
    final PeerClient peerClient;


    /**
     * Stores references only, with no null checks, so a null argument shows up only inside
     * syncParticipant, where run catches and logs it.
     */
    ParticipantSyncTask(CollaborationManager collaborationManager, String collaborationId, String collaborationWorkspaceId,
                        GWAccount account, CollaborationSyncStatus syncStatus, String selfPortalId,
                        Map syncStatusParticipantTasks, String participantId, PeerClient peerClient) {
        this.collaborationManager = collaborationManager;
        this.collaborationId = collaborationId;
        this.collaborationWorkspaceId = collaborationWorkspaceId;
        this.account = account;
        this.syncStatus = syncStatus;
        this.selfPortalId = selfPortalId;
        this.syncStatusParticipantTasks = syncStatusParticipantTasks;
        this.participantId = participantId;
        this.peerClient = peerClient;
    }

    @Override
    public void run() {
        try {
            // perform the sync
            this.collaborationManager.syncParticipant(this.collaborationId,
                    this.collaborationWorkspaceId, this.account,
                    this.syncStatus, this.selfPortalId, this.syncStatusParticipantTasks,
                    this.participantId, this.peerClient);
        } catch (Exception e) {
            // Parts are joined in the order 0, 2, 3, 1, interleaved with the collaboration,
            // workspace and participant ids and the exception's toString; at debug level such
            // failures are silent unless that level is enabled.
            CollaborationManager.logger.debug(ParticipantSyncTask.logMessages[0] +
                    this.collaborationId + ParticipantSyncTask.logMessages[2] + this.collaborationWorkspaceId +
                    ParticipantSyncTask.logMessages[3] + this.participantId +
                    ParticipantSyncTask.logMessages[1] + e);
        }
    }

    /**
     * Assigned exactly once, by the static block below, with four parts filled from slot 0 upward.
     */
    private static final String[] logMessages;
    static {
        // decodes the message parts used by this class
        String[] messages = new String[4];
        String[] target = messages;
        int index = 0;
        String encoded = "";
        // step tracks which part is being built, -1 for the first and then 0, 1 and 2, while index
        // is the array slot that part goes to.
        int step = -1;
        decode:
        while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // A one-character string starts straight in the transform state; any other length
            // first checks whether the end has been reached.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int mask;
                        // Each character is XORed with one of five masks picked by its position
                        // modulo 5, so the pattern repeats every five characters.
                        switch (pos % 5) {
                            case 0:
                                mask = 14;
                                break;
                            case 1:
                                mask = 7;
                                break;
                            case 2:
                                mask = 82;
                                break;
                            case 3:
                                mask = 114;
                                break;
                            default:
                                mask = 62;
                                break;
                        }
                        work[at] = (char) (ch ^ mask);
                        pos++;
                        // With a nonzero length this exits after one character and returns to
                        // state 1, which compares pos with limit and loops back for the next
                        // character.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                if (limit <= pos) {
                    String decoded = new String(buffer).intern();
                    // Trace: step -1 writes slot 0 and moves to slot 1 with step 0; step 0 writes
                    // slot 1, step 1 writes slot 2, and step 2 writes slot 3 and leaves the outer
                    // loop.
                    switch (current) {
                        case 0:
                            target[index] = decoded;
                            target = messages;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            target = messages;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            break decode;
                        default:
                            target[index] = decoded;
                            target = messages;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                state = 0;
            }
        }
        // Published only after all four slots have been set.
        logMessages = messages;
    }
}
