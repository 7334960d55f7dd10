/*
 * Serializable progress record for a long-running site operation, holding an overall state string,
 * a summary message, per-stage entries, free-form messages and warnings, and a recheck interval.
 * Gson maps fields through their @SerializedName keys both in fromJson and in toJSON.
 * updateStageState finds a stage by display name and stamps its state and times, so stages must be
 * added with addSiteStage first.
 */
package com.esri.arcgis.portal.admin.core.site;

import com.esri.arcgis.framework.shared.common.util.GsonUtil;
import com.esri.arcgis.framework.shared.common.util.JSONSerializable;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SiteStatus implements JSONSerializable {

	@SerializedName(value = "state")
	private String state = State.not_started.getValue();
	@SerializedName(value = "message")
	private String message;
	@SerializedName(value = "stages")
	private List<SiteStage> siteStages = new ArrayList<SiteStage>();
	@SerializedName(value = "messages")
	private List<String> messages = new ArrayList<String>();
	@SerializedName(value = "warnings")
	private List<String> warnings = new ArrayList<String>();
	@SerializedName(value = "recheckAfterSeconds")
	private long recheckAfterSeconds = -1;

	public List<String> getMessages() {
		return messages;
	}

	/**
	 * Replaces the list reference, so later addMessage calls write into the caller's list; passing
	 * null makes addMessage throw NullPointerException.
	 */
	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

	public void addWarning(String warning) {
		this.warnings.add(warning);
	}

	public List<String> getWarnings() {
		return warnings;
	}

	public void setWarnings(List<String> warnings) {
		this.warnings = warnings;
	}

	public void addSiteStage(SiteStage siteStage) {
		// Nulls are ignored so the stage list holds no null, which updateStageState relies on when
		// it calls getName on each entry.
		if (siteStage == null) {
			return;
		}
		this.siteStages.add(siteStage);
	}

	public List<SiteStage> getSiteStages() {
		return siteStages;
	}

	public void setSiteStages(List<SiteStage> siteStages) {
		this.siteStages = siteStages;
	}

	/**
	 * Matches case-insensitively against the display name and updates only the first match;
	 * unknown names leave every stage unchanged. Start time is set only on entering in_progress,
	 * while lastUpdated is set on every match.
	 */
	public void updateStageState(SiteStage.Name stageName, StageState state) {
		List<SiteStage> stages = getSiteStages();
		AdminLogCode[] logCodes = PortalHAHelper.getLogCodes();
		for (SiteStage siteStage : stages) {
			if (siteStage.getName().equalsIgnoreCase(stageName.displayName())) {
				if (state == StageState.in_progress) {
					siteStage.setStartTime(System.currentTimeMillis());
				}
				siteStage.setStageState(state.getStageStateName());
				siteStage.setLastUpdated(System.currentTimeMillis());
				break;
			}
			if (logCodes != null) {
				continue;
			}
		}
	}

	public void addMessage(String msg) {
		this.messages.add(msg);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public long getRecheckAfterSeconds() {
		return recheckAfterSeconds;
	}

	public void setRecheckAfterSeconds(long recheckAfterSeconds) {
		this.recheckAfterSeconds = recheckAfterSeconds;
	}

	public static SiteStatus fromJson(String strData) {
		// Gson uses the @SerializedName keys, so the JSON must use names such as stages, not the
		// Java field names.
		return GsonUtil.gson.fromJson(strData, SiteStatus.class);
	}

	@Override
	public JSONObject toJSON() {
		// Round-trips through a Gson string, so the JSONObject carries the same @SerializedName
		// keys.
		return new JSONObject(GsonUtil.toJson(this));
	}

}
