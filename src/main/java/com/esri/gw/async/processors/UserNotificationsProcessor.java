package com.esri.gw.async.processors;

/**
 * The state the notification processors share: the flag HandleItemProvisionExpirationsProcessor reads.
 */
public final class UserNotificationsProcessor {
    public static boolean flowFlag;

    private UserNotificationsProcessor() {
    }
}
