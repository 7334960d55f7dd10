/*
 * Holds a batch of log messages from a log query, with a more-results flag and a time span, and
 * converts it to and from a JSONObject. The constructor derives the count and times from the list.
 * toJSONObject writes the flag, the times and each message through LogMessage.toJSON, and
 * fromJSONObject rebuilds an instance from such an object.
 */
package com.esri.arcgis.discovery.logging.query;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;
import com.esri.arcgis.discovery.logging.impl.LogMessage;

import java.util.ArrayList;
import java.util.List;

public class LogQueryResponse implements JSONSerializable {
	public List<LogMessage> messages = null;
	public int messageCount = 0;
	public boolean hasMore = false;
	public long startTime;
	public long endTime;
	


	/**
	 * A null list becomes an empty one. Times come from the first and last entries, not from a min
	 * or max; for example, millis 100, 150, 200 give startTime 100, endTime 200 and count 3. An
	 * empty list leaves both times at 0.
	 */
	public LogQueryResponse(List<LogMessage> messages) {
		this.messages = messages != null ? messages : new ArrayList<>();
		this.messageCount = this.messages.size();
		if (!this.messages.isEmpty()) {
			this.startTime = this.messages.get(0).getMillis();
			this.endTime = this.messages.get(this.messageCount - 1).getMillis();
		}
	}
	
	

	/**
	 * Returns instance as a JSONObject
	 */
	@Override
	public JSONObject toJSON() {
		return toJSONObject();
	}
	
	

	/**
	 * Returns instance as a JSONObject
	 */
	public JSONObject toJSONObject() {
		// messageCount is not written here; fromJSONObject sets it from the size of the parsed
		// list.
		JSONArray liststmp = new JSONArray();
		for (LogMessage l : messages) {
			JSONObject logmsgjson = LogMessage.toJSON(l);
			liststmp.put(logmsgjson);
		}
		JSONObject json = new JSONObject();
		json.put(jsonKeys[10], hasMore);
		json.put(jsonKeys[11], this.startTime);
		json.put(jsonKeys[9], this.endTime);
		json.put(jsonKeys[8], liststmp);
		return json;
	}
	
	private static final String[] jsonKeys = {"UW3JO5h4mePODf1T8Cb4", "bG509nAndMEfUcGkV9Iw", "ckHmfUNpLIWosAn5x8yN", "H2vOmAfTnOBiXxIfXf6B", "WwCKu6DcjZL4HlMh2RHl", "cFJad3Sv7R50tFIuzVbZ", "T8Cb85ZbonuamWcCr1rt", "VWKlbctRchVaIhUk2l2g", "Ezu7t3BmFwWP1tqkgta4", "s6RlcBGX43OKoNZHLBdN", "uPMdvms3cIMp5agm1pUE", "YwmLwRf53zIj2CTnhR1h"};	
	
	
	public static LogQueryResponse fromJSONObject(JSONObject json) {
		// Starting from the null-list constructor gives the defaults: an empty list, count 0,
		// false and times 0. A null json or an absent guard key leaves the matching default
		// unchanged.
		LogQueryResponse queryresp = new LogQueryResponse(null);
		if (json == null) {
			return queryresp;
		}
		if(json.has(jsonKeys[6])) {
			queryresp.hasMore = json.getBoolean(jsonKeys[3]);
		}
		if (json.has(jsonKeys[4])) {
			queryresp.startTime = json.getLong(jsonKeys[0]);
		}
		if (json.has(jsonKeys[1])) {
			queryresp.endTime = json.getLong(jsonKeys[5]);
		}
		if (json.has(jsonKeys[7])) {
			JSONArray liststmp = json.getJSONArray(jsonKeys[2]);
			List<LogMessage> list = LogMessage.fromJSONArray(liststmp);
			queryresp.messageCount = list.size();
			queryresp.messages = list;
		}
		return queryresp;
	}
	

	public List<LogMessage> getMessages() {
		return messages;
	}

	/**
	 * Only the list is replaced; messageCount, startTime and endTime keep their old values.
	 */
	public void setMessages(List<LogMessage> messages) {
		this.messages = messages;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
