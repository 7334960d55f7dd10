/*
 * A notification channel of type other that stores each notification it receives in the
 * application database rather than sending it anywhere. The database handle is looked up from the
 * global configuration on first use and then reused. The channel name starts as a class-wide
 * constant that setChannelName can replace.
 */
package com.esri.gw.notification;

import com.esri.gw.GWConfig;
import com.esri.gw.data.GWNotification;
import com.esri.gw.db.GWDatabase;

public class DefaultNotificationChannel implements NotificationChannel {
	private static final String DEFAULT_CHANNEL_NAME;

	// Decodes the default channel name.
	static {
		// Each character is XORed with one of five keys, chosen by its position modulo 5, and the
		// resulting string is interned before it is assigned.
		char[] chars = "".toCharArray();
		int length = chars.length;
		int pos = 0;
		int limit = length;
		char[] buffer = chars;
		int state;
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
					char c = work[at];
					int key;
					switch (pos % 5) {
					case 0:
						key = 45;
						break;
					case 1:
						key = 125;
						break;
					case 2:
						key = 66;
						break;
					case 3:
						key = 109;
						break;
					default:
						key = 118;
						break;
					}
					work[at] = (char) (c ^ key);
					pos++;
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
				DEFAULT_CHANNEL_NAME = decoded;
				break;
			}
			state = 0;
		}
	}

	/**
	 * Null until the first generateNotification call, which fills it from GWConfig and keeps it
	 * for later calls.
	 */
	protected GWDatabase gwdb = null;
	protected String channelName = DEFAULT_CHANNEL_NAME;

	@Override
	public NotificationChannelType getType() {
		return NotificationChannelType.other;
	}

	@Override
	public String getChannelName() {
		return this.channelName;
	}

	/**
	 * The configuration is only consulted when the first notification arrives. Every call,
	 * including that first one, then persists the notification through createNotification.
	 */
	@Override
	public void generateNotification(GWNotification gwNotification) throws NotificationException {
		if (this.gwdb == null) {
			this.gwdb = GWConfig.getGWConfig().getDatabase();
		}
		this.gwdb.createNotification(gwNotification);
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
}
