/*
 * Carries rate-limit settings (hits allowed per interval of seconds) and a set of referrer
 * strings, and converts them to and from JSON using a table of key names built once when the class
 * loads. The constructor starts with zeroes and an empty insertion-ordered set. fromJson builds a
 * fresh instance and overwrites each field, while toJson writes only the parts that are set.
 */
package com.esri.gw.data;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class GWServiceProxyParams implements Serializable {
	private static final long serialVersionUID = 1L;

	private int hitsPerInterval;
	private int intervalSeconds;
	private Set<String> referrers;

	public GWServiceProxyParams() {
		this.hitsPerInterval = 0;
		this.intervalSeconds = 0;
		this.referrers = new LinkedHashSet<String>();
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		// The two rate values are written together or not at all, so hits 100 with interval 0
		// writes neither.
		if ((this.hitsPerInterval > 0) && (this.intervalSeconds > 0)) {
			json.put(jsonKeys[2], this.hitsPerInterval);
			json.put(jsonKeys[0], this.intervalSeconds);
		}
		if (!GWUtil.isEmptyCollection(this.referrers)) {
			json.put(jsonKeys[1], JSONUtil.toStringJsonArray(this.referrers));
		}

		return json;
	}

	public static GWServiceProxyParams fromJson(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		GWServiceProxyParams serviceProxyParams = new GWServiceProxyParams();
		// 0 is the fallback value, and toJson treats 0 as unset, so a missing rate round-trips to
		// no rate.
		serviceProxyParams.hitsPerInterval = jsonObject.optInt(jsonKeys[3], 0);
		serviceProxyParams.intervalSeconds = jsonObject.optInt(jsonKeys[5], 0);

		// Wrapping the parsed list in a LinkedHashSet collapses duplicate referrers and keeps them
		// in first-seen order.
		serviceProxyParams.referrers = new LinkedHashSet<String>(
				JSONUtil.fromStringJsonArray(jsonObject.optJSONArray(jsonKeys[4])));

		return serviceProxyParams;
	}

	public int getHitsPerInterval() {
		return this.hitsPerInterval;
	}

	public void setHitsPerInterval(int hitsPerInterval) {
		this.hitsPerInterval = hitsPerInterval;
	}

	public int getIntervalSeconds() {
		return this.intervalSeconds;
	}

	public void setIntervalSeconds(int intervalSeconds) {
		this.intervalSeconds = intervalSeconds;
	}

	public Set<String> getReferrers() {
		return this.referrers;
	}

	public void setReferrers(Set<String> referrers) {
		this.referrers = referrers;
	}

	public String toString() {
		// Renders the same JSON that toJson builds, with 1 as the indent argument.
		return toJson().toString(1);
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 21;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 117;
				break;
			case 3:
				key = 111;
				break;
			default:
				key = 89;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String[] jsonKeys = { decode(""),
			decode(""), decode(""), decode(""),
			decode(""), decode("") };
}
