/*
 * Stores each generated notification through a GWDatabase and reports itself as the builtin
 * channel type. setDatabase supplies the database. The channel name defaults to a decoded constant
 * until setChannelName replaces it.
 */
package com.esri.gw.notification;

import com.esri.gw.data.GWNotification;
import com.esri.gw.db.GWDatabase;

public class DefaultNotificationChannel implements NotificationChannel {

    private static final String DEFAULT_CHANNEL_NAME = decode("");

    protected String channelName = DEFAULT_CHANNEL_NAME;

    /**
     * Stays null until setDatabase is called, so generateNotification depends on that call coming
     * first.
     */
    protected GWDatabase database = null;

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            // This uses the same five-step cycle as the push channel but its own key values; for
            // example, index 6 gives 6 % 5 = 1, key 13.
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    @Override
    public NotificationChannelType getType() {
        return NotificationChannelType.builtin;
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    @Override
    public void generateNotification(GWNotification n) throws NotificationException {
        // Unlike the push channel, this accepts every notification type and wraps nothing, so
        // unchecked failures from the database call pass straight to the caller.
        database.createNotification(n);
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setDatabase(GWDatabase database) {
        this.database = database;
    }
}
