package com.esri.gw.async;

/**
 * The kinds of asynchronous jobs, one for each message of com.esri.gw.async.messages and each
 * scheduled job that queues one.
 */
public enum JobMessageType {
    AUDIT, CONTENT_MIGRATION_EXPORT_PACKAGE, CONTENT_MIGRATION_IMPORT_PACKAGE, DOWNLOAD_LA_PACKAGE, ESRI_ID_SYNC,
    GENERATE_ITEM_CONTEXT, GENERATE_SUGGESTION, ITEM_DEPENDENCIES, RESET_USER_DISCONNECTED_FLAG,
    SEND_MARKETPLACE_EMAILS, SHARE_ITEM, UPDATE_USER_LAST_LOGIN;

    /** The type of the given name, in any case; null if there is none. */
    public static JobMessageType fromName(String name) {
        for (JobMessageType t : values()) {
            if (t.name().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }
}
