/*
 * Represents a registered client device with its push-notification tokens and its registration and
 * last-access times, and renders it as JSON. toJson() writes the five string fields through
 * JSONUtil.jsonNullIfNull and the two dates through GWUtil.datemillis, taking its keys from a
 * static seven-entry table that the class initializer fills once at load time. toString() returns
 * that JSON text, and the class is Serializable.
 */
package com.esri.gw.data;

import com.esri.gw.util.GWUtil;
import com.esri.gw.util.JSONUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

public class GWDevice implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String deviceId;
	private String clientId;
	private String apnsProdToken;
	private String apnsSandboxToken;
	private String gcmRegistrationId;
	private Date registered;
	private Date lastAccessed;
	
	/**
	 * Builds a fresh object on each call; the keys are read from the table in reverse field order,
	 * entry 6 for the device id down to entry 0 for the last-access time, so reordering table
	 * entries would swap the JSON keys.
	 */
	public JSONObject toJson()
	{
		JSONObject jo = new JSONObject();
		jo.put(stringTable[6], JSONUtil.jsonNullIfNull(deviceId));
		jo.put(stringTable[5], JSONUtil.jsonNullIfNull(clientId));
		jo.put(stringTable[4], JSONUtil.jsonNullIfNull(apnsProdToken));
		jo.put(stringTable[3], JSONUtil.jsonNullIfNull(apnsSandboxToken));
		jo.put(stringTable[2], JSONUtil.jsonNullIfNull(gcmRegistrationId));
		// Dates go through GWUtil.datemillis instead of jsonNullIfNull, so their JSON form is
		// whatever that helper returns.
		jo.put(stringTable[1], GWUtil.datemillis(registered));
		jo.put(stringTable[0], GWUtil.datemillis(lastAccessed));
		return jo;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public String getClientId()
	{
		return clientId;
	}

	public void setClientId(String clientId)
	{
		this.clientId = clientId;
	}

	public String getApnsProdToken()
	{
		return apnsProdToken;
	}

	public void setApnsProdToken(String apnsProdToken)
	{
		this.apnsProdToken = apnsProdToken;
	}

	public String getApnsSandboxToken()
	{
		return apnsSandboxToken;
	}

	public void setApnsSandboxToken(String apnsSandboxToken)
	{
		this.apnsSandboxToken = apnsSandboxToken;
	}

	public String getGcmRegistrationId()
	{
		return gcmRegistrationId;
	}

	public void setGcmRegistrationId(String gcmRegistrationId)
	{
		this.gcmRegistrationId = gcmRegistrationId;
	}

	public Date getRegistered()
	{
		return registered;
	}

	public void setRegistered(Date registered)
	{
		this.registered = registered;
	}

	public Date getLastAccessed()
	{
		return lastAccessed;
	}

	public void setLastAccessed(Date lastAccessed)
	{
		this.lastAccessed = lastAccessed;
	}

	@Override
	public String toString()
	{
		// Rebuilds the JSON on each call, so the text always reflects the current field values.
		return toJson().toString();
	}
	/**
	 * Assigned only once, by the static block below, when the class is initialized, which is
	 * before any instance can call toJson().
	 */
	private static final String[] stringTable;
	// Decodes the XOR-masked JSON key table used by toJson()
	static
	{
		String[] strings = new String[7];
		String[] target = strings;
		int index = 0;
		String encoded = "";
		int nextCase = -1;
		// Each pass of this outer loop produces one entry; currentCase names the slot the result
		// belongs to and starts at -1, so the default branch fills slot 0 first.
		decode: while (true) {
			int currentCase = nextCase;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int end = length;
			char[] buffer = chars;
			int phase;
			if (length == 1) {
				phase = 0;
			} else {
				phase = 1;
			}
			while (true) {
				if (phase == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char ch = work[at];
						int mask;
						// The mask repeats every five characters, so positions 0 and 5 share 17,
						// positions 1 and 6 share 38, and so on.
						switch (pos % 5) {
							case 0:
								mask = 17;
								break;
							case 1:
								mask = 38;
								break;
							case 2:
								mask = 3;
								break;
							case 3:
								mask = 40;
								break;
							default:
								mask = 35;
								break;
						}
						// XOR is its own inverse, so applying the same mask to a character twice
						// returns the original.
						work[at] = (char) (ch ^ mask);
						pos++;
						if ((end = end) != 0) {
							break;
						}
						work = buffer;
						at = end;
					}
					phase = 1;
					continue;
				}
				if ((end = end) <= pos) {
					// Interning makes each key the JVM's canonical String instance for that text.
					String decoded = new String(buffer).intern();
					int decodedLength = end;
					// The cases form a chain: default writes slot 0 and moves to slot 1, case 0
					// writes slot 1 and moves to slot 2, and so on up to case 5, which writes slot
					// 6 and only then assigns the finished array to stringTable and leaves the
					// loop.
					switch (currentCase) {
						case 0:
							target[index] = decoded;
							target = strings;
							index = 2;
							encoded = "";
							nextCase = 1;
							continue decode;
						case 1:
							target[index] = decoded;
							target = strings;
							index = 3;
							encoded = "";
							nextCase = 2;
							continue decode;
						case 2:
							target[index] = decoded;
							target = strings;
							index = 4;
							encoded = "";
							nextCase = 3;
							continue decode;
						case 3:
							target[index] = decoded;
							target = strings;
							index = 5;
							encoded = "";
							nextCase = 4;
							continue decode;
						case 4:
							target[index] = decoded;
							target = strings;
							index = 6;
							encoded = "";
							nextCase = 5;
							continue decode;
						case 5:
							target[index] = decoded;
							stringTable = strings;
							break decode;
						default:
							target[index] = decoded;
							target = strings;
							index = 1;
							encoded = "";
							nextCase = 0;
							continue decode;
					}
				}
				phase = 0;
			}
		}
	}
}
