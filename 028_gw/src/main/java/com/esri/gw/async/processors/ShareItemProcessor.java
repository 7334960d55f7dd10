/*
 * Turns a queued share-item job into recorded sharing events. The message is decoded into item id,
 * user, creation time, group ids and new access level, and the injected events object is then
 * called for each sharing case that applies: the general share, the group share and the
 * organization share. Each Exception is logged and swallowed rather than passed to the caller.
 */
package com.esri.gw.async.processors;

import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobProcessor;
import com.esri.gw.async.messages.ShareItemMessage;
import com.esri.gw.data.GWItemAccess;
import com.esri.gw.events.GWEvents;
import com.esri.gw.util.GWUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShareItemProcessor implements JobProcessor {

	//============================Static Block================================

	private static final String logTag;
	private static final Log log;

	static {
		logTag = "".intern();
		log = LogFactory.getLog(ShareItemProcessor.class);
	}

	//============================Instance Block================================

	private GWEvents events;

	//============================Public Methods================================

	@Override
	public void execute(JobMessage message) {
		try {
			ShareItemMessage shareItemMessage = ShareItemMessage.fromJobMessage(message);

			String itemId = shareItemMessage.getItemId();
			String username = shareItemMessage.getUsername();
			Date created = shareItemMessage.getCreated();
			List<String> groupIds = shareItemMessage.getGroupIds();

			boolean shareToOrg;
			try {
				// Only the Account access level counts as sharing with the organization; any other
				// level leaves shareToOrg false.
				shareToOrg = shareItemMessage.getNewAccess() == GWItemAccess.Account;
			} catch (Exception e) {
				throw wrapException(e);
			}

			// Nothing to record when the item is neither shared with groups nor with the organization
			if (!GWUtil.isEmptyCollection(groupIds) || shareToOrg) {

				try {

					// Runs when either condition holds. For example, groups [g1] with Account
					// access leads to this call, the group call and the org call, while empty
					// groups with another access level reach none of them. A failure here skips
					// both later calls.
					events.addShareMyItemEvents(itemId, username, groupIds, shareToOrg, created);

					if (!GWUtil.isEmptyCollection(groupIds))
						events.addShareItemWithGroupEvents(itemId, username, groupIds, created);
				} catch (Exception e) {
					throw wrapException(e);
				}

				try {

					if (shareToOrg)
						events.addShareItemWithOrgEvents(itemId, username, created);
				} catch (Exception e) {
					// Org events sit in their own try after the group events, and are never
					// reached if either earlier call threw.
					throw wrapException(e);
				}
			}

		} catch (Exception e) {
			// Receives every rethrown failure, including the one raised when events was never set,
			// logs it and ends the job without rethrowing.
			log.error(logTag, e);
		}
	}

	//============================Instance Accessors================================

	public GWEvents getEvents() {
		return events;
	}

	/**
	 * Must be called before execute, since nothing else in this class assigns events.
	 */
	public void setEvents(GWEvents events) {
		this.events = events;
	}

	//============================Private Methods================================

	private static Exception wrapException(Exception exception) {
		return exception;
	}
}
