/*
 * Models one notification addressed to a target, which is a user unless set otherwise, and
 * provides static factories for each event kind: email bounces, group joins and invitations,
 * collaboration and workspace changes, copy failures, disabled tasks and webhooks, and certificate
 * expiry. Each factory creates an instance, chains setters for a fresh 32-character hex id, a type
 * and a target, and then fills a JSONObject payload whose keys come from decryptString.
 * decryptString decodes entries of a static string table on first use and caches them. Several
 * factories check the shared static dedupKeys set and return null instead of a notification when
 * their key is already recorded, and toJson flattens the fields into one JSONObject.
 */
package com.esri.gw.data;

import com.esri.gw.async.messages.AwsBounceMessage;
import com.esri.gw.collaboration.Collaboration;
import com.esri.gw.collaboration.CollaborationNotificationData;
import com.esri.gw.collaboration.CollaborationWorkspace;
import com.esri.gw.collaboration.CollaborationWorkspaceParticipant;
import com.esri.gw.collaboration.CollaborationWorkspaceParticipantStatusType;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;
import com.esri.gw.webhooks.WebhookDeactivationPolicy;
import com.esri.gw.webhooks.WebhookRegistry;

import java.io.Serializable;
import java.time.Instant;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Mutable holder with chainable setters: each setter returns this, so a factory can set id, type,
 * target and target type in one expression before attaching the payload.
 */
public class GWNotification implements Serializable {
    /**
     * Pinned so Java serialization uses this fixed number instead of one derived from the class
     * shape; a change to the fields that leaves this value alone is not caught by the version
     * check.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Public payload field names for use by other code; the factories in this class take their
     * payload keys from decryptString instead of these constants.
     */
    public final static String   PARTICIPANT_NAME                      = "participantName";
    public final static String   CONTACT_NAME                          = "contactName";
    public final static String   CONTACT_EMAIL                         = "contactEmail";
    public final static String   COLLAB_ID                             = "collaborationId";
    public final static String   COLLAB_NAME                           = "collaborationName";
    public final static String   COLLAB_WORKSPACE_ID                   = "collaborationWorkspaceId";
    public final static String   COLLAB_WORKSPACE_NAME                 = "collaborationWorkspaceName";
    public final static String   PORTAL_ID                             = "portalId";
    public final static String   COLLAB_WORKSPACE_PARTICIPANT_STATUS   = "status";
    public final static String   CONTENT_STORE_DISK_LIMIT              = "collaborationContentStoreDiskLimit";
    public final static String   ITEM_ID                               = "itemId";
    public final static String   ITEM_TITLE                            = "itemTitle";
    public final static String   DESTINATION_PORTAL_ID                 = "destinationPortalId";
    public final static String   SOURCE_PORTAL_GROUP                   = "sourcePortalGroup";
    public final static String   TASK_ID                               = "taskId";

    /**
     * Process-wide record of keys that have already produced a notification, shared by every
     * dedup-aware factory. It is created in the static initializer and grows with each distinct
     * key, so a key stays blocking for as long as it is in the set.
     */
    private static final Set<NotificationDedupKey> dedupKeys;

    /**
     * Factories fill this from generateId, except the bounce factory, which keeps a non-empty id
     * supplied by the caller.
     */
    private String                 id;
    private GWNotificationType     type;
    private String                 target;
    /**
     * Defaults to user, so the no-argument constructor starts from a user target; the full
     * constructor overwrites it with whatever it is given, including null.
     */
    private GWNotificationTargetType targetType = GWNotificationTargetType.user;
    /**
     * Event-specific payload whose keys depend on the factory that built it; factories attach it
     * last, after id, type and target are set.
     */
    private JSONObject             data;
    /**
     * No factory here sets this, so it stays null unless the full constructor or setCreated
     * supplies it; toJson hands it to GWUtil.datemillis as it is.
     */
    private Date                   created;

    /**
     * Leaves every field null except targetType, which keeps its user default; all the factories
     * start from here and fill the rest through setters.
     */
    public GWNotification() {
    }

    /**
     * Copies all six arguments into the fields without checks or defaults, so a null targetType
     * passed here replaces the user default and reaches toJson as null.
     */
    public GWNotification(String id, GWNotificationType type, String target,
            GWNotificationTargetType targetType, JSONObject data, Date created) {
        super();
        this.id = id;
        this.type = type;
        this.target = target;
        this.targetType = targetType;
        this.data = data;
        this.created = created;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns this, as every setter does, which lets the factories chain id, type, target and
     * target type in a single statement.
     */
    public GWNotification setId(String id) {
        this.id = id;
        return this;
    }

    public GWNotificationType getType() {
        return type;
    }

    public GWNotification setType(GWNotificationType type) {
        this.type = type;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public GWNotification setTarget(String target) {
        this.target = target;
        return this;
    }

    public GWNotificationTargetType getTargetType() {
        return targetType;
    }

    public GWNotification setTargetType(GWNotificationTargetType target_type) {
        this.targetType = target_type;
        return this;
    }

    public JSONObject getData() {
        return data;
    }

    /**
     * Stores the given object reference, so changes the caller makes to that JSONObject later are
     * seen through getData and in toJson output.
     */
    public GWNotification setData(JSONObject data) {
        this.data = data;
        return this;
    }

    public Date getCreated() {
        return created;
    }

    /**
     * Like setData, this keeps the caller's Date reference, so mutating that Date afterwards
     * changes the creation time this notification reports.
     */
    public GWNotification setCreated(Date created) {
        this.created = created;
        return this;
    }

    @Override
    public String toString() {
        // Joins the six fields with commas in the order id, type, target, targetType, data,
        // created; StringBuilder.append writes a null field as the text null, and data and created
        // appear through their own toString.
        StringBuilder sb = new StringBuilder();
        sb.append(id).append(',').append(type).append(',').append(target)
                .append(',').append(targetType).append(',').append(data)
                .append(',').append(created);
        return sb.toString();
    }

    /**
     * Builds a user_email_bounced notification for username. A caller id that GWUtil.isEmpty
     * reports as empty is replaced by generateId, and any other id is kept unchanged. The payload
     * holds the username, the bounced address, the reason, the monthly delivery count and the time
     * of this call. The bounce argument is dereferenced for the address, so it must be non-null.
     */
    public static GWNotification createUserEmailBouncedNotification(String username, AwsBounceMessage bounce, String id, int deliveriesThisMonth) {
        GWNotification notification = new GWNotification();
        notification.setId(GWUtil.isEmpty(id) ? generateId() : id)
                    .setType(GWNotificationType.user_email_bounced)
                    .setTarget(username)
                    .setTargetType(GWNotificationTargetType.user);

        JSONObject object = new JSONObject();
            object.put(decryptString(-9425, 21203), username);
            object.put(decryptString(-9435, 15724), bounce.getToAddress());
            // When GWUtil.isEmpty reports the reason empty, an empty string is stored in its
            // place, so the payload carries this key with a string value in every case.
            object.put(decryptString(-9442, 9961), GWUtil.isEmpty(bounce.getReason()) ? "" : bounce.getReason());
            object.put(decryptString(-9420, -18786), deliveriesThisMonth);
            // ISO-8601 UTC text from Instant.toString, taken when the notification is built and
            // not when the bounce happened; the created field is not set here.
            object.put(decryptString(-9465, -24651), Instant.now().toString());
        notification.setData(object);
        return notification;
    }

    /**
     * Notifies the joining user. The payload copies the group's id and title directly from the
     * GWGroup fields, so a null group throws NullPointerException after the notification object is
     * made and before anything is returned.
     */
    public static GWNotification createGroupJoinNotification(String username, GWGroup group) {
        GWNotification notification = new GWNotification();
        notification.setId(generateId()).setType(GWNotificationType.group_join).setTarget(username)
                .setTargetType(GWNotificationTargetType.user);

        JSONObject object = new JSONObject();
            object.put(decryptString(-9423, 223), group.groupId);
            object.put(decryptString(-9424, -9305), group.title);
        notification.setData(object);
        return notification;
    }

    /**
     * Same payload as createGroupJoinNotification, but typed group_join_admin and addressed to
     * grpAdmin. One join can therefore give two notifications, one from each factory.
     */
    public static GWNotification createGroupJoinNotificationOwner(String grpAdmin, GWGroup group) {
        GWNotification notification = new GWNotification();
        notification.setId(generateId()).setType(GWNotificationType.group_join_admin).setTarget(grpAdmin)
                .setTargetType(GWNotificationTargetType.user);

        JSONObject object = new JSONObject();
            object.put(decryptString(-9423, 223), group.groupId);
            object.put(decryptString(-9424, -9305), group.title);
        notification.setData(object);
        return notification;
    }


    /**
     * Tells an applicant their request to join the group was accepted; the payload carries the
     * group id and title, and there is no dedup, so each call yields a new id.
     */
    public static GWNotification createGroupApplicationAcceptedNotification(String username, GWGroup group) {
        GWNotification notification = new GWNotification();
        notification.setId(generateId()).setType(GWNotificationType.group_application_accepted)
                    .setTarget(username).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9423, 223), group.groupId);
            object.put(decryptString(-9424, -9305), group.title);
        notification.setData(object);
        return notification;
    }

    /**
     * Declined counterpart of the accepted factory; it builds the same kind of payload from
     * group.groupId and group.title, using its own table arguments for the two keys.
     */
    public static GWNotification createGroupApplicationDeclinedNotification(String username, GWGroup group) {
        GWNotification notification = new GWNotification();
        notification.setId(generateId()).setType(GWNotificationType.group_application_declined)
                    .setTarget(username).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9441, -32593), group.groupId);
            object.put(decryptString(-9433, -5968), group.title);
        notification.setData(object);
        return notification;
    }

    /**
     * Tells username they have been invited to the group; the payload is the group id and title
     * taken from the GWGroup fields.
     */
    public static GWNotification createUserInviteNotification(String username, GWGroup group) {
        GWNotification notification = new GWNotification();
        notification.setId(generateId()).setType(GWNotificationType.user_invite)
                    .setTarget(username).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9423, 223), group.groupId);
            object.put(decryptString(-9424, -9305), group.title);
        notification.setData(object);
        return notification;
    }

    /**
     * Typed user_invitation_accepted; target and payload follow the same group pattern, with
     * username as given and no check on it.
     */
    public static GWNotification createUserInvitationAcceptedNotification(String username, GWGroup group) {
        GWNotification notification = new GWNotification();
        notification.setId(generateId()).setType(GWNotificationType.user_invitation_accepted)
                    .setTarget(username).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9423, 223), group.groupId);
            object.put(decryptString(-9424, -9305), group.title);
        notification.setData(object);
        return notification;
    }

    /**
     * Typed user_invitation_declined; apart from the type it builds exactly what the
     * accepted-invitation factory builds.
     */
    public static GWNotification createUserInvitationDeclinedNotification(String username, GWGroup group) {
        GWNotification notification = new GWNotification();
        notification.setId(generateId()).setType(GWNotificationType.user_invitation_declined)
                    .setTarget(username).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9423, 223), group.groupId);
            object.put(decryptString(-9424, -9305), group.title);
        notification.setData(object);
        return notification;
    }

    /**
     * Reports a direct addition to a group, typed user_added_to_group, with the group id and title
     * as payload.
     */
    public static GWNotification createUserAddedToGroupNotification(String username, GWGroup group) {
        GWNotification notification = new GWNotification();
        notification.setId(generateId()).setType(GWNotificationType.user_added_to_group)
                .setTarget(username).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9423, 223), group.groupId);
            object.put(decryptString(-9424, -9305), group.title);
        notification.setData(object);
        return notification;
    }

    /**
     * The recipient is not a parameter: it is read from the collaboration's config JSON under a
     * table key, so the target is whichever user that config entry names. The payload is the
     * collaboration id and name.
     */
    public static GWNotification createCollaborationJoinNotification(Collaboration collaboration) {
        GWNotification notification = new GWNotification();
        String targetUser = collaboration.getConfig().getString(decryptString(-9456, -2738));
        notification.setId(generateId()).setType(GWNotificationType.collaboration_join)
            .setTarget(targetUser).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9447, 2041), collaboration.getId());
            object.put(decryptString(-9427, -671), collaboration.getName());
        notification.setData(object);
        return notification;
    }
    /**
     * Takes the recipient, collaboration id and collaboration name from
     * CollaborationNotificationData alone, with no Collaboration object involved, unlike the join
     * factory.
     */
    public static GWNotification createCollaborationDeletedNotification(CollaborationNotificationData collaborationNotificationData) {
        GWNotification notification = new GWNotification();
        notification.setId(generateId()).setType(GWNotificationType.collaboration_deleted)
                    .setTarget(collaborationNotificationData.getUsername()).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9447, 2041), collaborationNotificationData.getCollaborationId());
            object.put(decryptString(-9427, -671), collaborationNotificationData.getCollaborationName());
        notification.setData(object);
        return notification;
    }

    /**
     * Target comes from the collaboration config as in the join factory. The payload adds the
     * leaving participant's name and portal id from the notification data to the collaboration id
     * and name.
     */
    public static GWNotification createCollaborationLeavingNotification(Collaboration collaboration, CollaborationNotificationData collaborationNotificationData) {
        GWNotification notification = new GWNotification();
        String targetUser = collaboration.getConfig().getString(decryptString(-9456, -2738));
        notification.setId(generateId()).setType(GWNotificationType.collaboration_leaving)
            .setTarget(targetUser).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9447, 2041), collaboration.getId());
            object.put(decryptString(-9427, -671), collaboration.getName());
            object.put(decryptString(-9450, 25152), collaborationNotificationData.getParticipantName());
            object.put(decryptString(-9438, 31524), collaborationNotificationData.getPortalId());
        notification.setData(object);
        return notification;
    }

    /**
     * Same four payload fields as the leaving factory, typed collaboration_participant_join, with
     * the recipient again read from the collaboration config.
     */
    public static GWNotification createCollaborationParticipantJoinNotification(Collaboration collaboration, CollaborationNotificationData collaborationNotificationData) {
        GWNotification notification = new GWNotification();
        String targetUser = collaboration.getConfig().getString(decryptString(-9456, -2738));
        notification.setId(generateId()).setType(GWNotificationType.collaboration_participant_join)
            .setTarget(targetUser).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9447, 2041), collaboration.getId());
            object.put(decryptString(-9427, -671), collaboration.getName());
            object.put(decryptString(-9438, 31524), collaborationNotificationData.getPortalId());
            object.put(decryptString(-9450, 25152), collaborationNotificationData.getParticipantName());
        notification.setData(object);
        return notification;
    }

    /**
     * Addressed to the removed user named in the notification data. The payload adds the host's
     * name and email and the portal id, so the removed participant learns who hosts the
     * collaboration.
     */
    public static GWNotification createCollaborationParticipantRemovedNotification(CollaborationNotificationData collaborationNotificationData) {
        GWNotification notification = new GWNotification();
        notification.setId(generateId()).setType(GWNotificationType.collaboration_participant_removed)
                    .setTarget(collaborationNotificationData.getUsername()).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9447, 2041), collaborationNotificationData.getCollaborationId());
            object.put(decryptString(-9427, -671), collaborationNotificationData.getCollaborationName());
            object.put(decryptString(-9417, -11355), collaborationNotificationData.getHostName());
            object.put(decryptString(-9419, 3537), collaborationNotificationData.getHostEmail());
            object.put(decryptString(-9438, 31524), collaborationNotificationData.getPortalId());
        notification.setData(object);
        return notification;
    }

    /**
     * Informs the config-named recipient that a peer was removed; the payload shape matches the
     * leaving factory's: id, name, participant name and portal id.
     */
    public static GWNotification createCollaborationPeerParticipantRemovedNotification(Collaboration collaboration, CollaborationNotificationData collaborationNotificationData) {
        GWNotification notification = new GWNotification();
        String targetUser = collaboration.getConfig().getString(decryptString(-9456, -2738));
        notification.setId(generateId()).setType(GWNotificationType.collaboration_peer_participant_removed)
            .setTarget(targetUser).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9447, 2041), collaboration.getId());
            object.put(decryptString(-9427, -671), collaboration.getName());
            object.put(decryptString(-9450, 25152), collaborationNotificationData.getParticipantName());
            object.put(decryptString(-9438, 31524), collaborationNotificationData.getPortalId());
        notification.setData(object);
        return notification;
    }

    /**
     * Only the collaboration id and name are sent; the recipient is read from the collaboration
     * config.
     */
    public static GWNotification createCollaborationParticipantAccessChangedNotification(Collaboration collaboration) {
        GWNotification notification = new GWNotification();
        String targetUser = collaboration.getConfig().getString(decryptString(-9456, -2738));
        notification.setId(generateId()).setType(GWNotificationType.collaboration_participant_access_changed)
                .setTarget(targetUser).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9447, 2041), collaboration.getId());
            object.put(decryptString(-9427, -671), collaboration.getName());
        notification.setData(object);
        return notification;
    }

    /**
     * Extends the collaboration id and name with the new workspace's id and name, so the recipient
     * can tell which workspace was added.
     */
    public static GWNotification createCollaborationWorkspaceAddedNotification(Collaboration collaboration, CollaborationWorkspace collaborationWorkspace) {
        GWNotification notification = new GWNotification();
        String targetUser = collaboration.getConfig().getString(decryptString(-9456, -2738));
        notification.setId(generateId()).setType(GWNotificationType.collaboration_workspace_added)
                .setTarget(targetUser).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9447, 2041), collaboration.getId());
            object.put(decryptString(-9427, -671), collaboration.getName());
            object.put(decryptString(-9432, 6839), collaborationWorkspace.getId());
            object.put(decryptString(-9434, -9194), collaborationWorkspace.getName());
        notification.setData(object);
        return notification;
    }

    /**
     * Picks the type from the participant's status: JOINED gives
     * collaboration_participant_workspace_join, and every other status gives
     * collaboration_participant_workspace_unjoin. The recipient is read from the collaboration
     * config through a different table slot from the other collaboration factories (index -9421
     * maps to slot 4, while -9456 maps to slot 39).
     */
    public static GWNotification createCollaborationParticipantWorkspaceJoinNotification(Collaboration collaboration, CollaborationWorkspace collaborationWorkspace, CollaborationWorkspaceParticipant collaborationWorkspaceParticipant, CollaborationNotificationData collaborationNotificationData) {
        GWNotification notification = new GWNotification();
        String targetUser = collaboration.getConfig().getString(decryptString(-9421, 26484));

        GWNotificationType type;
        // equals is called on getStatus(), so a participant with a null status throws
        // NullPointerException here; the same status is read again for the payload below.
        if(collaborationWorkspaceParticipant.getStatus().equals(CollaborationWorkspaceParticipantStatusType.JOINED)) {
            type = GWNotificationType.collaboration_participant_workspace_join;
        } else {
            type = GWNotificationType.collaboration_participant_workspace_unjoin;
        }
        notification.setId(generateId()).setType(type).setTarget(targetUser).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9468, 16956), collaboration.getId());
            object.put(decryptString(-9416, -14087), collaboration.getName());
            object.put(decryptString(-9440, 15870), collaborationWorkspace.getId());
            object.put(decryptString(-9470, 23530), collaborationWorkspace.getName());
            object.put(decryptString(-9410, 26968), collaborationWorkspaceParticipant.getPortalId());
            // Stores the status through its getValue form rather than the enum constant, so the
            // payload holds whatever that accessor returns.
            object.put(decryptString(-9430, 9175), collaborationWorkspaceParticipant.getStatus().getValue());
            object.put(decryptString(-9453, -29286), collaborationNotificationData.getParticipantName());
        notification.setData(object);
        return notification;
    }

    /**
     * Returns null when a notification for this limit has already been built, and otherwise builds
     * one and records its key. The key is the limit, a table separator and the type name; for
     * example a limit of 500 gives "500", then the separator, then
     * collaboration_content_store_disk_limit_reached. username is not part of the key, so once the
     * key for 500 is in the set, later calls with 500 return null whatever the username.
     */
    public static GWNotification createCollaborationDiskUsageLimitReachedNotification(String username, int contentStoreDiskUsageLimit) {
        GWNotification notification = null;
        String dedupKeySuffix = GWNotificationType.collaboration_content_store_disk_limit_reached.name();
        // Adding an int to a String writes the limit in decimal, so different limits such as 500
        // and 1000 give different keys and are deduplicated separately.
        String dedupKeyStringLookingToLive = contentStoreDiskUsageLimit + decryptString(-9426, 28822) + dedupKeySuffix;
        if (dedupKeys.contains(NotificationDedupKey.valueOf(dedupKeyStringLookingToLive)) == false) {
            notification = new GWNotification();
            notification.setId(generateId()).setType(GWNotificationType.collaboration_content_store_disk_limit_reached)
                    .setTarget(username).setTargetType(GWNotificationTargetType.user);
            JSONObject object = new JSONObject();
                object.put(decryptString(-9466, 13739), contentStoreDiskUsageLimit);
            notification.setData(object);
            // The key is recorded only after the notification and its payload are built, so an
            // exception while building leaves the key unrecorded and a later call can still
            // succeed.
            dedupKeys.add(NotificationDedupKey.valueOf(dedupKeyStringLookingToLive));
        }
        return notification;
    }

    /**
     * Expects exactly seven arguments in the order collaboration id, collaboration name, workspace
     * id, workspace name, portal id, item id and item type. A null array or any other count
     * returns null without touching the dedup set. An argument that is null or not a String leaves
     * its local variable null instead of failing.
     */
    public static GWNotification createFeatureLayerOrViewCopyFailedNotification(String username, Object ...toDedupargObjs) {
        // Read once on entry; it only affects the labelled block below, where a zero value ends
        // the block after the first branch.
        int controlFlag = GWItem.controlFlag();
        GWNotification notification = null;
        if(toDedupargObjs!=null && toDedupargObjs.length == 7) {
            String collabId = null;
            String collabName = null;
            String workspaceId = null;
            String workspaceName = null;
            String portalId = null;
            String itemId = null;
            String type = null;
            // The fallback in each ternary is the variable's own current value, null at this
            // point, so the cast only ever sees a String or null and cannot throw
            // ClassCastException.
            collabId = (String) (toDedupargObjs[0]!=null && toDedupargObjs[0] instanceof String ? toDedupargObjs[0] : collabId);
            collabName =  (String) (toDedupargObjs[1]!=null && toDedupargObjs[1] instanceof String ? toDedupargObjs[1] : collabName);
            workspaceId = (String) (toDedupargObjs[2]!=null && toDedupargObjs[2] instanceof String ? toDedupargObjs[2] : workspaceId);
            workspaceName = (String) (toDedupargObjs[3]!=null && toDedupargObjs[3] instanceof String ? toDedupargObjs[3] : workspaceName);
            portalId = (String) (toDedupargObjs[4]!=null && toDedupargObjs[4] instanceof String ? toDedupargObjs[4] : portalId);
            itemId = (String) (toDedupargObjs[5]!=null && toDedupargObjs[5] instanceof String ? toDedupargObjs[5] : itemId);
            type = (String) (toDedupargObjs[6]!=null && toDedupargObjs[6] instanceof String ? toDedupargObjs[6] : type);

            // The key joins portal id, item id, collaboration id and a type name chosen by
            // comparing type case-insensitively with two table strings. For example portal "p1",
            // item "i9", collaboration "c3" and a match on the first comparison give
            // p1i9c3feature_layer_copy_over_failed. String.concat throws NullPointerException on a
            // null piece, so the first three arguments must be Strings when a comparison matches.
            String dedupKeyStringLookingToLive = null;
            if(decryptString(-9418, 1113).equalsIgnoreCase(type)) {
                dedupKeyStringLookingToLive = portalId.concat(itemId).concat(collabId).concat(GWNotificationType.feature_layer_copy_over_failed.name());
            } else if(decryptString(-9436, -27340).equalsIgnoreCase(type)) {
                dedupKeyStringLookingToLive = portalId.concat(itemId).concat(collabId).concat(GWNotificationType.feature_view_copy_over_failed.name());
            }
            // Only a key not yet in the set goes on to build a notification; a key already present
            // makes the method return null as a duplicate.
            if (dedupKeys.contains(NotificationDedupKey.valueOf(dedupKeyStringLookingToLive)) == false) {
                notification = new GWNotification();
                // The labelled block lets the first branch leave with break and skip the second
                // comparison; without the label, both comparisons would run one after the other.
                typeCheck: {
                    if(decryptString(-9428, 16139).equalsIgnoreCase(type)) {
                        notification.setId(generateId()).setType(GWNotificationType.feature_layer_copy_over_failed)
                                .setTarget(username).setTargetType(GWNotificationTargetType.user);
                        // a zero flag skips the second type check
                        if (controlFlag == 0) {
                            break typeCheck;
                        }
                    }
                    // When the first branch matched and controlFlag is not zero, this comparison
                    // still runs. If it also matches, it replaces the id with a new one and the
                    // type with feature_view_copy_over_failed.
                    if(decryptString(-9446, 4819).equalsIgnoreCase(type)) {
                        notification.setId(generateId()).setType(GWNotificationType.feature_view_copy_over_failed)
                                .setTarget(username).setTargetType(GWNotificationTargetType.user);
                    }
                }
                // The payload carries the collaboration and workspace ids and names but not the
                // portal id or item id that went into the key.
                JSONObject object = new JSONObject();
                    object.put(decryptString(-9413, 31735), collabId);
                    object.put(decryptString(-9452, 28613), collabName);
                    object.put(decryptString(-9427, -671), workspaceId);
                    object.put(decryptString(-9434, -9194), workspaceName);
                notification.setData(object);
                dedupKeys.add(NotificationDedupKey.valueOf(dedupKeyStringLookingToLive));
            }
        }
        return notification;
    }

    /**
     * The caller chooses the type and supplies the payload, which is attached as given. No dedup
     * applies, so each call yields a new notification with its own id.
     */
    public static GWNotification createMessageReceivedNotification(String targetUsername, GWNotificationType notifType, JSONObject data) {
        GWNotification notification = new GWNotification();
        notification.setId(generateId()).setType(notifType)
        .setTarget(targetUsername).setTargetType(GWNotificationTargetType.user).setData(data);
        return notification;

    }

    /**
     * Expects nine positional arguments: collaboration id and name, workspace id and name, portal
     * id, item id, item name, destination portal id and source portal group name. A null array or
     * any other count returns null. Non-String entries become null locals, as in the feature-layer
     * factory.
     */
    public static GWNotification createCollaborationWebAppNotCopiedNotification(String username, Object ...toDedupargObjs) {
        GWNotification notification = null;
        if(toDedupargObjs!=null && toDedupargObjs.length == 9) {
            String collabId = null;
            String collabName = null;
            String workspaceId = null;
            String workspaceName = null;
            String portalId = null;
            String itemId = null;
            String itemName = null;
            String destn_portalId = null;
            String srcePortalGroupName = null;
            collabId = (String) (toDedupargObjs[0]!=null && toDedupargObjs[0] instanceof String ? toDedupargObjs[0] : collabId);
            collabName =  (String) (toDedupargObjs[1]!=null && toDedupargObjs[1] instanceof String ? toDedupargObjs[1] : collabName);
            workspaceId = (String) (toDedupargObjs[2]!=null && toDedupargObjs[2] instanceof String ? toDedupargObjs[2] : workspaceId);
            workspaceName = (String) (toDedupargObjs[3]!=null && toDedupargObjs[3] instanceof String ? toDedupargObjs[3] : workspaceName);
            portalId = (String) (toDedupargObjs[4]!=null && toDedupargObjs[4] instanceof String ? toDedupargObjs[4] : portalId);
            itemId = (String) (toDedupargObjs[5]!=null && toDedupargObjs[5] instanceof String ? toDedupargObjs[5] : itemId);
            itemName = (String) (toDedupargObjs[6]!=null && toDedupargObjs[6] instanceof String ? toDedupargObjs[6] : itemName);
            destn_portalId = (String) (toDedupargObjs[7]!=null && toDedupargObjs[7] instanceof String ? toDedupargObjs[7] : destn_portalId);
            srcePortalGroupName = (String) (toDedupargObjs[8]!=null && toDedupargObjs[8] instanceof String ? toDedupargObjs[8] : srcePortalGroupName);

            // The key is portal id, item name, item id and collaboration id followed by
            // webapp_not_copied. For example "p1", "Map", "i9" and "c3" give
            // p1Mapi9c3webapp_not_copied. All four pieces must be non-null, or concat throws
            // NullPointerException.
            String dedupKeyStringLookingToLive = portalId.concat(itemName).concat(itemId).concat(collabId).concat(GWNotificationType.webapp_not_copied.name());
            // A repeat of the same portal, item and collaboration returns null here and leaves the
            // set unchanged.
            if (dedupKeys.contains(NotificationDedupKey.valueOf(dedupKeyStringLookingToLive)) == false) {
                notification = new GWNotification();
                notification.setId(generateId()).setType(GWNotificationType.webapp_not_copied)
                        .setTarget(username).setTargetType(GWNotificationTargetType.user);

                // Besides the collaboration and workspace fields, the payload carries the item
                // name, destination portal id and source portal group name; item id and source
                // portal id appear only in the key.
                JSONObject object = new JSONObject();
                    object.put(decryptString(-9413, 31735), collabId);
                    object.put(decryptString(-9452, 28613), collabName);
                    object.put(decryptString(-9427, -671), workspaceId);
                    object.put(decryptString(-9434, -9194), workspaceName);
                    object.put(decryptString(-9411, -7737), itemName);
                    object.put(decryptString(-9422, 24469), destn_portalId);
                    object.put(decryptString(-9450, 25152), srcePortalGroupName);
                notification.setData(object);
                dedupKeys.add(NotificationDedupKey.valueOf(dedupKeyStringLookingToLive));
            }
        }
        return notification;
    }

    /**
     * Takes the same nine positional arguments and builds its dedup key in the same way as the
     * web-app factory, but the notification it returns is typed insights_item_not_copied.
     */
    public static GWNotification createInsightsNotCopiedNotification(String username, Object ...toDedupargObjs) {
        GWNotification notification = null;
        if(toDedupargObjs!=null && toDedupargObjs.length == 9) {
            String collabId = null;
            String collabName = null;
            String workspaceId = null;
            String workspaceName = null;
            String portalId = null;
            String itemId = null;
            String itemName = null;
            String destn_portalId = null;
            String srcePortalGroupName = null;
            collabId = (String) (toDedupargObjs[0]!=null && toDedupargObjs[0] instanceof String ? toDedupargObjs[0] : collabId);
            collabName =  (String) (toDedupargObjs[1]!=null && toDedupargObjs[1] instanceof String ? toDedupargObjs[1] : collabName);
            workspaceId = (String) (toDedupargObjs[2]!=null && toDedupargObjs[2] instanceof String ? toDedupargObjs[2] : workspaceId);
            workspaceName = (String) (toDedupargObjs[3]!=null && toDedupargObjs[3] instanceof String ? toDedupargObjs[3] : workspaceName);
            portalId = (String) (toDedupargObjs[4]!=null && toDedupargObjs[4] instanceof String ? toDedupargObjs[4] : portalId);
            itemId = (String) (toDedupargObjs[5]!=null && toDedupargObjs[5] instanceof String ? toDedupargObjs[5] : itemId);
            itemName = (String) (toDedupargObjs[6]!=null && toDedupargObjs[6] instanceof String ? toDedupargObjs[6] : itemName);
            destn_portalId = (String) (toDedupargObjs[7]!=null && toDedupargObjs[7] instanceof String ? toDedupargObjs[7] : destn_portalId);
            srcePortalGroupName = (String) (toDedupargObjs[8]!=null && toDedupargObjs[8] instanceof String ? toDedupargObjs[8] : srcePortalGroupName);

            // Same concat order as the web-app factory: portal id, item name, item id,
            // collaboration id, then the type name, with each piece required to be non-null.
            String dedupKeyStringLookingToLive = portalId.concat(itemName).concat(itemId).concat(collabId).concat(GWNotificationType.webapp_not_copied.name());
            if (dedupKeys.contains(NotificationDedupKey.valueOf(dedupKeyStringLookingToLive)) == false) {
                notification = new GWNotification();
                notification.setId(generateId()).setType(GWNotificationType.insights_item_not_copied)
                        .setTarget(username).setTargetType(GWNotificationTargetType.user);

                JSONObject object = new JSONObject();
                    object.put(decryptString(-9413, 31735), collabId);
                    object.put(decryptString(-9452, 28613), collabName);
                    object.put(decryptString(-9427, -671), workspaceId);
                    object.put(decryptString(-9434, -9194), workspaceName);
                    object.put(decryptString(-9451, 966), itemName);
                    object.put(decryptString(-9409, 28199), destn_portalId);
                    object.put(decryptString(-9450, 25152), srcePortalGroupName);
                notification.setData(object);
                // Recorded after the payload is attached, so only a notification that was fully
                // built blocks later calls with the same key.
                dedupKeys.add(NotificationDedupKey.valueOf(dedupKeyStringLookingToLive));
            }
        }
        return notification;
    }

    /**
     * No dedup. The payload holds the task's item id and task id plus the caller's item title, so
     * task must be non-null, while itemtitle may be null.
     */
    public static GWNotification createScheduledTaskDisabledNotification(String username, GWTask task, String itemtitle) {
        GWNotification notification = new GWNotification();
        notification.setId(generateId()).setType(GWNotificationType.scheduled_task_disabled)
                .setTarget(username).setTargetType(GWNotificationTargetType.user);

        JSONObject object = new JSONObject();
            object.put(decryptString(-9413, 31735), task.getItemId());
            object.put(decryptString(-9429, -26402), task.getTaskId());
            object.put(decryptString(-9452, 28613), itemtitle);
        notification.setData(object);
        return notification;
    }

    /**
     * Expects exactly six arguments: collaboration id, collaboration name, workspace id, workspace
     * name, destination portal id and item id. Any other count or a null array returns null.
     * Unlike the copy factories, this key starts with the destination portal id.
     */
    public static GWNotification createFeatureLayerOneWaySharedNotTwoWayNotification(String username, Object ...toDedupargObjs) {
        GWNotification notification = null;
        if(toDedupargObjs!=null && toDedupargObjs.length == 6) {
            String collabId = null;
            String collabName = null;
            String workspaceId = null;
            String workspaceName = null;
            String destn_portalId = null;
            String itemId = null;
            collabId = (String) (toDedupargObjs[0]!=null && toDedupargObjs[0] instanceof String ? toDedupargObjs[0] : collabId);
            collabName =  (String) (toDedupargObjs[1]!=null && toDedupargObjs[1] instanceof String ? toDedupargObjs[1] : collabName);
            workspaceId = (String) (toDedupargObjs[2]!=null && toDedupargObjs[2] instanceof String ? toDedupargObjs[2] : workspaceId);
            workspaceName = (String) (toDedupargObjs[3]!=null && toDedupargObjs[3] instanceof String ? toDedupargObjs[3] : workspaceName);
            destn_portalId = (String) (toDedupargObjs[4]!=null && toDedupargObjs[4] instanceof String ? toDedupargObjs[4] : destn_portalId);
            itemId = (String) (toDedupargObjs[5]!=null && toDedupargObjs[5] instanceof String ? toDedupargObjs[5] : itemId);

            // For example destination "d2", item "i9" and collaboration "c3" give
            // d2i9c3feature_layer_one_way_shared_not_two_way; all three pieces must be non-null
            // for concat.
            String dedupKeyStringLookingToLive = destn_portalId.concat(itemId).concat(collabId).concat(GWNotificationType.feature_layer_one_way_shared_not_two_way.name());
            if (dedupKeys.contains(NotificationDedupKey.valueOf(dedupKeyStringLookingToLive)) == false) {
                notification = new GWNotification();
                notification.setId(generateId()).setType(GWNotificationType.feature_layer_one_way_shared_not_two_way)
                        .setTarget(username).setTargetType(GWNotificationTargetType.user);

                // Only the collaboration and workspace ids and names go into the payload; the
                // destination portal id and item id are used solely for the key.
                JSONObject object = new JSONObject();
                    object.put(decryptString(-9437, 10070), collabId);
                    object.put(decryptString(-9469, 22359), collabName);
                    object.put(decryptString(-9427, -671), workspaceId);
                    object.put(decryptString(-9434, -9194), workspaceName);
                notification.setData(object);
                dedupKeys.add(NotificationDedupKey.valueOf(dedupKeyStringLookingToLive));
            }
        }
        return notification;
    }

    /**
     * Not deduplicated. The payload records the webhook's name and id, the failure count observed,
     * and the deactivation policy's two thresholds (getDaysInPast and getNumberOfFailures), so the
     * reader sees the observed count next to the configured limits.
     */
    public static GWNotification disabledOrgWebhook(String username, WebhookRegistry w, int numberOfFailures, WebhookDeactivationPolicy deactivationPolicy) {
        GWNotification notification = new GWNotification();
        notification.setId(generateId()).setType(GWNotificationType.webhook_disabled)
                    .setTarget(username).setTargetType(GWNotificationTargetType.user);
        JSONObject object = new JSONObject();
            object.put(decryptString(-9455, -3915), w.getName());
            object.put(decryptString(-9439, 21734), w.getWebhookId());
            object.put(decryptString(-9443, 935), numberOfFailures);
            object.put(decryptString(-9448, -23342), deactivationPolicy.getDaysInPast());
            object.put(decryptString(-9471, -29042), deactivationPolicy.getNumberOfFailures());
        notification.setData(object);
        return notification;
    }

    /**
     * Returns null when the type is null or the username is blank, meaning null, empty or
     * whitespace only under StringUtils.isBlank. Otherwise the caller-chosen type is used, and
     * daysLeft is stored as decimal text: 7 becomes "7", not a number.
     */
    public static GWNotification createCertificateExpirationNotification(GWNotificationType gwNotificationType, String username, long daysLeft){

        if (gwNotificationType == null || StringUtils.isBlank(username)){
            return null;
        }
        GWNotification notification = new GWNotification();
        JSONObject data = new JSONObject();

        notification.setId(generateId())
                .setTarget(username)
                .setTargetType(GWNotificationTargetType.user);

        notification.setType(gwNotificationType);

        data.put(decryptString(-9449, -12543), String.valueOf(daysLeft));

        notification.setData(data);

      return notification;
    }

    /**
     * Random UUID text with its four hyphens removed: 36 characters minus 4 leaves 32 lowercase
     * hex digits.
     */
    private static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Builds a new JSONObject on each call. A null type or targetType is written as a table string
     * in place of null, created is converted by GWUtil.datemillis, and data is put under its own
     * key exactly as held.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        object.put(decryptString(-9431, -32350), id);
        object.put(decryptString(-9415, -32577), type != null ? type.toString() : decryptString(-9414, -29089));
        object.put(decryptString(-9444, -14699), target);
        object.put(decryptString(-9454, 20944), targetType != null ? targetType.toString() : decryptString(-9412, -18005));
        object.put(decryptString(-9467, 12351), GWUtil.datemillis(created));
        object.put(decryptString(-9445, 25375), data);
        return object;
    }
    /**
     * Encoded entries, filled once by the static initializer and read by slot in decryptString.
     */
    private static final String[] encodedStrings;
    /**
     * Cache of decoded entries, created with the same length as the encoded table; a null slot
     * means that entry has not been decoded yet.
     */
    private static final String[] decodedStrings;

    // Decodes the string table entry selected by index, using the key; results are cached.
    private static String decryptString(int index, int key) {
        // Maps the index to a slot by XOR with 0xffffdb37 and keeping the low 16 bits. For example
        // -9425 is 0xffffdb2f, which XORs to 0x18, slot 24. An index whose slot is 55 or more
        // would throw ArrayIndexOutOfBoundsException on the next line.
        int slot = (index ^ 0xffffdb37) & 0xffff;
        // Decoding happens only on the first use of a slot. Later calls return the cached string
        // whatever key they pass, so the key only matters on the first call for each slot.
        if (decodedStrings[slot] == null) {
            // A null encoded entry is handled as one with no characters, so the loop below does
            // nothing and the cache gets a string of length zero.
            char[] ca = (encodedStrings[slot] == null ? "" : encodedStrings[slot]).toCharArray();
            int base;
            // Picks a base from a fixed 256-way lookup keyed by the low byte of the first encoded
            // character; an entry with no characters uses case 0, and the default case covers 255.
            switch ((ca.length == 0 ? 0 : ca[0] & 0xff)) {
                case 0: base = 15; break;
                case 1: base = 198; break;
                case 2: base = 200; break;
                case 3: base = 138; break;
                case 4: base = 234; break;
                case 5: base = 178; break;
                case 6: base = 70; break;
                case 7: base = 49; break;
                case 8: base = 205; break;
                case 9: base = 66; break;
                case 10: base = 116; break;
                case 11: base = 112; break;
                case 12: base = 155; break;
                case 13: base = 197; break;
                case 14: base = 218; break;
                case 15: base = 139; break;
                case 16: base = 84; break;
                case 17: base = 177; break;
                case 18: base = 160; break;
                case 19: base = 241; break;
                case 20: base = 2; break;
                case 21: base = 212; break;
                case 22: base = 58; break;
                case 23: base = 122; break;
                case 24: base = 228; break;
                case 25: base = 131; break;
                case 26: base = 30; break;
                case 27: base = 47; break;
                case 28: base = 130; break;
                case 29: base = 216; break;
                case 30: base = 3; break;
                case 31: base = 41; break;
                case 32: base = 157; break;
                case 33: base = 150; break;
                case 34: base = 147; break;
                case 35: base = 170; break;
                case 36: base = 204; break;
                case 37: base = 152; break;
                case 38: base = 128; break;
                case 39: base = 151; break;
                case 40: base = 201; break;
                case 41: base = 75; break;
                case 42: base = 39; break;
                case 43: base = 85; break;
                case 44: base = 28; break;
                case 45: base = 144; break;
                case 46: base = 120; break;
                case 47: base = 17; break;
                case 48: base = 114; break;
                case 49: base = 169; break;
                case 50: base = 16; break;
                case 51: base = 167; break;
                case 52: base = 199; break;
                case 53: base = 148; break;
                case 54: base = 225; break;
                case 55: base = 127; break;
                case 56: base = 158; break;
                case 57: base = 186; break;
                case 58: base = 82; break;
                case 59: base = 59; break;
                case 60: base = 209; break;
                case 61: base = 195; break;
                case 62: base = 140; break;
                case 63: base = 161; break;
                case 64: base = 121; break;
                case 65: base = 179; break;
                case 66: base = 100; break;
                case 67: base = 227; break;
                case 68: base = 56; break;
                case 69: base = 8; break;
                case 70: base = 240; break;
                case 71: base = 126; break;
                case 72: base = 38; break;
                case 73: base = 242; break;
                case 74: base = 229; break;
                case 75: base = 107; break;
                case 76: base = 93; break;
                case 77: base = 208; break;
                case 78: base = 203; break;
                case 79: base = 45; break;
                case 80: base = 101; break;
                case 81: base = 193; break;
                case 82: base = 210; break;
                case 83: base = 232; break;
                case 84: base = 171; break;
                case 85: base = 88; break;
                case 86: base = 50; break;
                case 87: base = 125; break;
                case 88: base = 159; break;
                case 89: base = 97; break;
                case 90: base = 43; break;
                case 91: base = 111; break;
                case 92: base = 69; break;
                case 93: base = 214; break;
                case 94: base = 136; break;
                case 95: base = 77; break;
                case 96: base = 54; break;
                case 97: base = 207; break;
                case 98: base = 36; break;
                case 99: base = 44; break;
                case 100: base = 237; break;
                case 101: base = 13; break;
                case 102: base = 211; break;
                case 103: base = 245; break;
                case 104: base = 48; break;
                case 105: base = 108; break;
                case 106: base = 18; break;
                case 107: base = 173; break;
                case 108: base = 156; break;
                case 109: base = 92; break;
                case 110: base = 154; break;
                case 111: base = 55; break;
                case 112: base = 76; break;
                case 113: base = 124; break;
                case 114: base = 57; break;
                case 115: base = 221; break;
                case 116: base = 81; break;
                case 117: base = 89; break;
                case 118: base = 78; break;
                case 119: base = 21; break;
                case 120: base = 20; break;
                case 121: base = 71; break;
                case 122: base = 215; break;
                case 123: base = 182; break;
                case 124: base = 37; break;
                case 125: base = 165; break;
                case 126: base = 135; break;
                case 127: base = 65; break;
                case 128: base = 110; break;
                case 129: base = 119; break;
                case 130: base = 87; break;
                case 131: base = 249; break;
                case 132: base = 105; break;
                case 133: base = 252; break;
                case 134: base = 94; break;
                case 135: base = 86; break;
                case 136: base = 102; break;
                case 137: base = 83; break;
                case 138: base = 142; break;
                case 139: base = 63; break;
                case 140: base = 224; break;
                case 141: base = 219; break;
                case 142: base = 79; break;
                case 143: base = 22; break;
                case 144: base = 250; break;
                case 145: base = 103; break;
                case 146: base = 191; break;
                case 147: base = 183; break;
                case 148: base = 31; break;
                case 149: base = 14; break;
                case 150: base = 91; break;
                case 151: base = 9; break;
                case 152: base = 230; break;
                case 153: base = 4; break;
                case 154: base = 184; break;
                case 155: base = 53; break;
                case 156: base = 99; break;
                case 157: base = 185; break;
                case 158: base = 213; break;
                case 159: base = 162; break;
                case 160: base = 10; break;
                case 161: base = 251; break;
                case 162: base = 248; break;
                case 163: base = 34; break;
                case 164: base = 19; break;
                case 165: base = 24; break;
                case 166: base = 106; break;
                case 167: base = 117; break;
                case 168: base = 176; break;
                case 169: base = 235; break;
                case 170: base = 244; break;
                case 171: base = 166; break;
                case 172: base = 1; break;
                case 173: base = 255; break;
                case 174: base = 11; break;
                case 175: base = 133; break;
                case 176: base = 194; break;
                case 177: base = 74; break;
                case 178: base = 196; break;
                case 179: base = 206; break;
                case 180: base = 12; break;
                case 181: base = 40; break;
                case 182: base = 223; break;
                case 183: base = 238; break;
                case 184: base = 132; break;
                case 185: base = 220; break;
                case 186: base = 72; break;
                case 187: base = 153; break;
                case 188: base = 239; break;
                case 189: base = 168; break;
                case 190: base = 96; break;
                case 191: base = 137; break;
                case 192: base = 32; break;
                case 193: base = 233; break;
                case 194: base = 115; break;
                case 195: base = 192; break;
                case 196: base = 51; break;
                case 197: base = 188; break;
                case 198: base = 62; break;
                case 199: base = 246; break;
                case 200: base = 141; break;
                case 201: base = 25; break;
                case 202: base = 231; break;
                case 203: base = 172; break;
                case 204: base = 0; break;
                case 205: base = 254; break;
                case 206: base = 164; break;
                case 207: base = 181; break;
                case 208: base = 202; break;
                case 209: base = 5; break;
                case 210: base = 52; break;
                case 211: base = 247; break;
                case 212: base = 23; break;
                case 213: base = 187; break;
                case 214: base = 118; break;
                case 215: base = 129; break;
                case 216: base = 217; break;
                case 217: base = 61; break;
                case 218: base = 146; break;
                case 219: base = 60; break;
                case 220: base = 143; break;
                case 221: base = 6; break;
                case 222: base = 222; break;
                case 223: base = 46; break;
                case 224: base = 35; break;
                case 225: base = 149; break;
                case 226: base = 175; break;
                case 227: base = 33; break;
                case 228: base = 64; break;
                case 229: base = 243; break;
                case 230: base = 236; break;
                case 231: base = 145; break;
                case 232: base = 104; break;
                case 233: base = 189; break;
                case 234: base = 68; break;
                case 235: base = 253; break;
                case 236: base = 80; break;
                case 237: base = 109; break;
                case 238: base = 226; break;
                case 239: base = 27; break;
                case 240: base = 7; break;
                case 241: base = 163; break;
                case 242: base = 29; break;
                case 243: base = 26; break;
                case 244: base = 90; break;
                case 245: base = 98; break;
                case 246: base = 73; break;
                case 247: base = 42; break;
                case 248: base = 123; break;
                case 249: base = 67; break;
                case 250: base = 190; break;
                case 251: base = 180; break;
                case 252: base = 134; break;
                case 253: base = 113; break;
                case 254: base = 95; break;
                default: base = 174; break;
            }
            // Splits the key into two byte keys, each minus base and wrapped into 0 to 255. For
            // example key 21203 is 0x52d3, so with a base of 15, k1 is 211 - 15 = 196 and k2 is 82
            // - 15 = 67.
            int k1 = (key & 0xff) - base;
            if (k1 < 0) {
                k1 += 256;
            }
            // Masking with 0xffff first keeps a negative key's sign bits out of the high byte:
            // -671 becomes 0xfd61, giving a high byte of 253. With key 223 the high byte is 0, so
            // a base of 15 gives -15, which is wrapped to 241.
            int k2 = ((key & 0xffff) >>> 8) - base;
            if (k2 < 0) {
                k2 += 256;
            }
            // Even positions are XORed with k1 and odd positions with k2. After each character its
            // key is rotated and mixed with the character just decoded, so each output depends on
            // all earlier characters in its half and an entry can only be decoded from its start.
            for (int i = 0; i < ca.length; i++) {
                if (i % 2 == 0) {
                    ca[i] = (char) (ca[i] ^ k1);
                    // (k1 >>> 3 | k1 << 5) & 0xff rotates k1 right by 3 within 8 bits; for example
                    // 196 (11000100) becomes 152 (10011000) before the XOR with the decoded
                    // character.
                    k1 = ((k1 >>> 3 | k1 << 5) ^ ca[i]) & 0xff;
                } else {
                    ca[i] = (char) (ca[i] ^ k2);
                    k2 = ((k2 >>> 3 | k2 << 5) ^ ca[i]) & 0xff;
                }
            }
            // Interning makes equal decoded strings share one instance, and the stored value is
            // what every later call for this slot returns.
            decodedStrings[slot] = new String(ca).intern();
        }
        return decodedStrings[slot];
    }

    static {
        // Unpacks two length-prefixed sections of the string table; the first uses key 85, the second key 70.
        String[] strings = new String[55];
        // idx counts the chunks written so far and indexes strings, so the two sections together
        // can produce at most 55 chunks.
        int idx = 0;
        String s = "";
        int l = s.length();
        // n is the length of the next chunk. Each section's first chunk uses a fixed starting
        // length, and each later length is read from the character right after the previous chunk.
        int n = 11;
        // Starts at -1 because it is incremented before each chunk is cut, so the first chunk
        // begins at 0 and each later chunk begins just after its length character.
        int i = -1;
        int m = 85;
        boolean secondSection = false;
        while (true) {
            i++;
            // Math.min clamps both ends to the section length, so a chunk that would run past the
            // end is cut short instead of throwing StringIndexOutOfBoundsException.
            String t = s.substring(Math.min(i, s.length()), Math.min(i + n, s.length()));
            char[] ta = t.toCharArray();
            int j = 0;
            // Each character is XORed with m combined with one of seven fixed characters chosen by
            // its position in the chunk modulo 7, so the pattern repeats every seven characters
            // and starts over at each chunk.
            while (j < ta.length) {
                switch (j % 7) {
                    case 0:
                        ta[j] ^= m ^ '`';
                        break;
                    case 1:
                        ta[j] ^= m ^ ',';
                        break;
                    case 2:
                        ta[j] ^= m ^ '*';
                        break;
                    case 3:
                        ta[j] ^= m ^ 'p';
                        break;
                    case 4:
                        ta[j] ^= m ^ 'G';
                        break;
                    case 5:
                        ta[j] ^= m ^ '5';
                        break;
                    default:
                        ta[j] ^= m ^ 'C';
                        break;
                }
                j++;
            }
            // Chunks are stored in reading order, first section then second, and that order
            // defines which slot each decoded entry lands in.
            strings[idx++] = new String(ta).intern();
            // Moves i to the character after the chunk. If that position is still inside the
            // section, the character there gives the next chunk's length and the loop continues;
            // otherwise the section is finished.
            if ((i += n) < l) {
                n = s.charAt(i);
                continue;
            }
            // Stops after the second section. After the first section, the state is reset so the
            // second section is read with its own starting length and mask.
            if (secondSection) {
                break;
            }
            s = "";
            l = s.length();
            n = 26;
            i = -1;
            m = 70;
            secondSection = true;
        }
        // Publishes the table and creates an empty cache of the same size and the empty dedup set;
        // in the static initializer this completes before any factory or decryptString call can
        // run.
        encodedStrings = strings;
        decodedStrings = new String[55];
        dedupKeys = new HashSet<NotificationDedupKey>();
    }
}
