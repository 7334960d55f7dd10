/*
 * Publishes notifications through an injected push client and reports itself as a push-type
 * channel. generateNotification accepts only GWPushNotification instances, casts them and hands
 * them to the client. Any other notification type, and any exception raised while publishing,
 * becomes a NotificationException that carries one of the class's message strings. The push client
 * and the channel name are set through setters, and without a client, publishing ends in a
 * NotificationException.
 */
package com.esri.gw.notification;

import com.esri.gw.data.GWNotification;
import com.esri.gw.push.PushClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AWSPushNotificationChannel implements NotificationChannel {

    /**
     * Decoded once when the class loads: entries 0 and 1 are the error messages used by
     * generateNotification, and entry 2 is the default channel name.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode("")
    };

    private static final Log log = LogFactory.getLog(AWSPushNotificationChannel.class);

    protected PushClient PushClient;

    protected String channelName = STRINGS[2];

    // Strings are stored XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key repeats every five characters, so index 7 uses 7 % 5 = 2, giving key 23.
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    @Override
    public void generateNotification(GWNotification n) throws NotificationException {
        if (n instanceof GWPushNotification) {
            try {
                GWPushNotification notification = (GWPushNotification) n;
                // Any exception from the client, including the one a null client would cause, is
                // wrapped below, so callers only ever see NotificationException.
                PushClient.publish(notification);
            } catch (Exception ex) {
                throw new NotificationException(STRINGS[1], ex);
            }
        } else {
            throw new NotificationException(STRINGS[0]);
        }
    }

    @Override
    public NotificationChannelType getType() {
        return NotificationChannelType.push;
    }

    public PushClient getPushClient() {
        return PushClient;
    }

    public void setPushClient(PushClient PushClient) {
        this.PushClient = PushClient;
    }
}
