package com.esri.gw.push;

import com.esri.gw.notification.GWPushNotification;
import com.esri.gw.util.json.JSONObject;

/**
 * Builds the platform messages a push notification is sent as: the notification's data under
 * "data" for GCM, and under "aps" (with the notification type as the alert) for APNS.
 */
public class PushUtils {

  private PushUtils() {
  }

  public static JSONObject getGCMMessage(GWPushNotification notification) {
    JSONObject msg = new JSONObject();
    msg.put("data", payload(notification));
    return msg;
  }

  public static JSONObject getAPNSMessage(GWPushNotification notification) {
    JSONObject aps = new JSONObject();
    aps.put("alert", notification.getType() == null ? "" : notification.getType().toString());
    JSONObject msg = new JSONObject();
    msg.put("aps", aps);
    msg.put("data", payload(notification));
    return msg;
  }

  private static JSONObject payload(GWPushNotification notification) {
    JSONObject data = new JSONObject();
    data.put("id", notification.getId());
    data.put("type", notification.getType() == null ? null : notification.getType().toString());
    data.put("target", notification.getTarget());
    data.put("data", notification.getData());
    return data;
  }
}
