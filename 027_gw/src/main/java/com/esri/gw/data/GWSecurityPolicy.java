/*
 * Holds a single password policy and renders it as JSON under one constant key; the policy can be
 * given to the constructor or set later through the setter.
 */
package com.esri.gw.data;

import com.esri.gw.util.json.JSONObject;

import java.io.Serializable;

public class GWSecurityPolicy implements Serializable {

	private static final long serialVersionUID = 7034414639019399753L;
	private GWPasswordPolicy passwordPolicy;

	public GWSecurityPolicy() {
	}

	public GWSecurityPolicy(GWPasswordPolicy pwPolicy) {
		passwordPolicy = pwPolicy;
	}

	public GWPasswordPolicy getPasswordPolicy() {
		return passwordPolicy;
	}

	public void setPasswordPolicy(GWPasswordPolicy passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		// A password policy must be set first, because a null policy makes this call fail with a
		// NullPointerException.
		json.put(passwordPolicyKey, passwordPolicy.toJson());
		return json;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 118;
				break;
			case 1:
				key = 60;
				break;
			case 2:
				key = 59;
				break;
			case 3:
				key = 14;
				break;
			default:
				key = 110;
				break;
			}
			// The key cycles with the index modulo 5, so index 7 uses 7 % 5 = 2 and gets key 59.
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String passwordPolicyKey = decode("");
}
