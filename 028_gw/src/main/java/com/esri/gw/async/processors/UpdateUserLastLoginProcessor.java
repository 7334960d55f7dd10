/*
 * Handles a queued last-login job. It decodes the login info from the message and adds it to the
 * user login accumulator, keyed by its login string. When the login names an app item, it also
 * adds the info to the listed-app accumulator, keyed by its app login string. Both accumulators
 * arrive through setters and must be set before execute, and each Exception is logged and dropped.
 */
package com.esri.gw.async.processors;

import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobProcessor;
import com.esri.gw.async.messages.UpdateUserLastLoginMessage;
import com.esri.gw.community.GWUserListedAppLoginAccumulator;
import com.esri.gw.community.GWUserLoginAccumulator;
import com.esri.gw.community.GWUserLoginInfo;
import com.esri.gw.util.GWUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateUserLastLoginProcessor implements JobProcessor {

	//============================Static Block================================

	private static final String logTag;
	private static final Log log;

	static {
		logTag = "".intern();
		log = LogFactory.getLog(UpdateUserLastLoginProcessor.class);
	}

	//============================Instance Block================================

	private GWUserLoginAccumulator userLoginAccumulator;
	private GWUserListedAppLoginAccumulator userListedAppLoginAccumulator;

	//============================Public Methods================================

	@Override
	public void execute(JobMessage message) {
		try {

			GWUserLoginInfo userLoginInfo = UpdateUserLastLoginMessage.fromJobMessage(message).getUserLoginInfo();

			try {
				// The general accumulator receives the entry first; if it throws, the app
				// accumulator is skipped.
				userLoginAccumulator.add(userLoginInfo.toUserLoginString(), userLoginInfo);

				// When isEmpty reports no app item id, only the general entry is added.
				if (!GWUtil.isEmpty(userLoginInfo.getAppItemId()))
					userListedAppLoginAccumulator.add(userLoginInfo.toUserAppLoginString(), userLoginInfo);
			} catch (Exception e) {
				throw wrapException(e);
			}

		} catch (Exception e) {
			// Failures from decoding or from either accumulator end here, logged with the
			// exception and not rethrown.
			log.error(logTag, e);
		}
	}

	//============================Instance Accessors================================

	public void setUserLoginAccumulator(GWUserLoginAccumulator userLoginAccumulator) {
		this.userLoginAccumulator = userLoginAccumulator;
	}

	public void setUserListedAppLoginAccumulator(GWUserListedAppLoginAccumulator userListedAppLoginAccumulator) {
		this.userListedAppLoginAccumulator = userListedAppLoginAccumulator;
	}

	//============================Private Methods================================

	private static Exception wrapException(Exception exception) {
		// Returns the argument unchanged, so the rethrow reaches the outer catch as the same
		// exception.
		return exception;
	}
}
