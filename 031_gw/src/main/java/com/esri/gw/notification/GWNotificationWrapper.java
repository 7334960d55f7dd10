/*
 * A notification that, when built with full data, eagerly loads from the database the target user,
 * the group named in its data and that group's owner, so channels can read them directly. The
 * lookups chain: the owner can only be found once the group is known. Each field stays null when
 * its input is absent. The no-argument constructor skips all lookups and leaves every resolved
 * field null.
 */
package com.esri.gw.notification;

import com.esri.gw.GWConfig;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWNotification;
import com.esri.gw.data.GWNotificationTargetType;
import com.esri.gw.data.GWNotificationType;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.json.JSONObject;

import java.util.Date;

public class GWNotificationWrapper extends GWNotification {
	private static final long serialVersionUID = 1L;
	protected GWDatabase gwdb = null;
	private GWGroup group = null;
	private GWUser user = null;
	private GWUser groupOwner = null;

	private static final String GROUP;

	// Decodes the data key that holds the group id.
	static {
		// Characters are XORed with keys chosen by position modulo 5, and the result is interned
		// before it is assigned.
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
						key = 18;
						break;
					case 1:
						key = 127;
						break;
					case 2:
						key = 71;
						break;
					case 3:
						key = 121;
						break;
					default:
						key = 70;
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
				GROUP = decoded;
				break;
			}
			state = 0;
		}
	}

	public GWNotificationWrapper(String id,
			GWNotificationType type,
			String target,
			GWNotificationTargetType targetType,
			JSONObject data,
			Date created) {
		super(id, type, target, targetType, data, created);

		int flag = NotificationException.flag;

		// The database comes from the global configuration at construction, so GWConfig must be
		// initialized before a wrapper is built this way.
		this.gwdb = GWConfig.getGWConfig().getDatabase();
		if (super.getTarget() != null) {
			this.user = this.gwdb.getUser(super.getTarget());
		}

		// Checks both the data object and the key's value before the lookup, so a notification
		// without group data leaves group null instead of failing.
		if ((super.getData() != null) && (super.getData().getString(GROUP) != null)) {
			this.group = this.gwdb
					.getGroup(super.getData().getString(GROUP));
		}

		// The owner lookup needs both a group and an owner id; without either, groupOwner stays
		// null.
		if ((this.group != null) && (this.group.getOwner() != null)) {
			this.groupOwner = this.gwdb.getUser(this.group
					.getOwner());
		}

		if (Node.sharedFlag) {
			flag++;
			NotificationException.flag = flag;
		}
	}

	/**
	 * Leaves gwdb, user, group and groupOwner null; within this class setUser is the only way to
	 * fill one of them afterwards.
	 */
	public GWNotificationWrapper() {
	}

	public GWDatabase getDatabase() {
		return this.gwdb;
	}

	public GWGroup getGroup() {
		return this.group;
	}

	public GWUser getUser() {
		return this.user;
	}

	public GWUser getGroupOwner() {
		return this.groupOwner;
	}

	public void setUser(GWUser user) {
		this.user = user;
	}
}
