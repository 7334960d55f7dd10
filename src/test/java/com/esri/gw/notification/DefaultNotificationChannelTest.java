/*
 * Sends one group_join notification through a DefaultNotificationChannel wired to a GWDatabaseImpl
 * on the test data source, then reads it back through the same database object: it is listed for
 * the user, filtered out when another type is asked for, and gone after deletion.
 */
package com.esri.gw.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.gw.data.GWNotification;
import com.esri.gw.data.GWNotificationTargetType;
import com.esri.gw.data.GWNotificationType;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.db.GWDatabaseImpl;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;
import com.esri.testsupport.TestDatabase;
import java.util.List;
import org.junit.jupiter.api.Test;

/** A notification generated on the default channel lands in the portal database (the PostgreSQL of GWDatabaseImplTest). */
class DefaultNotificationChannelTest {

  @Test
  void generatedNotificationIsListedForItsUserUntilDeleted() throws Exception {
    GWDatabase db = new GWDatabaseImpl(TestDatabase.dataSource());
    DefaultNotificationChannel channel = new DefaultNotificationChannel();
    // The field is set directly, so the channel writes to the same database that the assertions
    // query.
    channel.gwdb = db;
    // A unique user name keeps the count at exactly one even if rows from other runs remain.
    String username = "user" + GWUtil.getUniqueId();
    JSONObject data = new JSONObject();
    data.put(GWNotification.ITEM_ID, "item1");

    channel.generateNotification(new GWNotification(GWUtil.getUniqueId(), GWNotificationType.group_join, username,
        GWNotificationTargetType.user, data, null));

    List<GWNotification> notifications = db.getUserNotifications(username);
    assertEquals(1, notifications.size());
    assertEquals(GWNotificationType.group_join, notifications.get(0).getType());
    assertEquals("item1", notifications.get(0).getData().getString(GWNotification.ITEM_ID));
    // The only stored notification is group_join, so filtering on user_invite returns nothing.
    assertTrue(db.getUserNotifications(username, GWNotificationType.user_invite).isEmpty());
    // Deleting also cleans up, so the row does not outlive the test.
    assertTrue(db.deleteUserNotifications(username));
    assertTrue(db.getUserNotifications(username).isEmpty());
  }
}
