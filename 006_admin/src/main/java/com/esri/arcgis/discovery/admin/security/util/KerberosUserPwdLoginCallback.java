/*
 * Supplies a fixed username and password to a JAAS login through the standard callback handler
 * interface. The constructor qualifies the username with a realm once, so every later handle call
 * hands out the same qualified name.
 */
package com.esri.arcgis.discovery.admin.security.util;

import com.esri.arcgis.portal.admin.AdminLogCode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class KerberosUserPwdLoginCallback implements CallbackHandler {
	private String username;
	private String password;
	private Map<String, String> domainMap;

	public KerberosUserPwdLoginCallback(final String username, final String password, final Map<String, String> domainMap) {
		this.username = username;
		this.password = password;
		this.domainMap = domainMap;
		// Qualification must follow the field assignments because it reads username and domainMap;
		// a null username fails here.
		qualifyUsername();
	}

	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		Callback[] callbackArray = callbacks;
		int length = callbacks.length;
		int index = 0;

		while(index < length) {
			Callback callback = callbackArray[index];
			// Callbacks of other types are skipped silently rather than raising
			// UnsupportedCallbackException.
			if (callback instanceof NameCallback) {
				((NameCallback)callback).setName(this.username);
			}

			// A new char array is built from the stored string on each call.
			if (callback instanceof PasswordCallback) {
				((PasswordCallback)callback).setPassword(this.password.toCharArray());
			}

			++index;
		}

	}

	/**
	 * Rewrites "user@domain" or "domain\\user" into "user@REALM", mapping the domain
	 * through the domain map (case-insensitive) when a matching entry exists.
	 */
	private void qualifyUsername() {
		AdminLogCode[] codes = Util.getAdminLogCodes();
		// '@' is checked before the backslash, so "corp\a@b" yields user "corp\a" and realm "B".
		int pos = this.username.indexOf(64);
		if (pos != -1) {
			String domain = this.username.substring(pos + 1);
			if (this.domainMap != null) {
				Iterator iterator = this.domainMap.keySet().iterator();

				do {
					if (!iterator.hasNext()) {
						break;
					}
					String key = (String)iterator.next();
					// A key matching the domain regardless of case swaps in its mapped value, e.g.
					// "corp" with {"CORP": "corp.example"} gives realm "CORP.EXAMPLE".
					if (key.equalsIgnoreCase(domain)) {
						domain = this.domainMap.get(key);
						if (codes == null) {
							break;
						}
					}
				} while (codes == null);
			}

			// Locale.ENGLISH keeps upper-casing independent of the default locale, e.g. Turkish
			// dotted capitals.
			this.username = this.username.substring(0, pos) + "@" + domain.toUpperCase(Locale.ENGLISH);
			return;
		}

		pos = this.username.indexOf(92);
		if (pos != -1) {
			String domain = this.username.substring(0, pos);
			if (this.domainMap != null) {
				Iterator iterator = this.domainMap.keySet().iterator();

				do {
					if (!iterator.hasNext()) {
						break;
					}
					String key = (String)iterator.next();
					if (key.equalsIgnoreCase(domain)) {
						domain = this.domainMap.get(key);
						if (codes == null) {
							break;
						}
					}
				} while (codes == null);
			}

			// With no matching key, "corp\alice" becomes "alice@CORP"; a name with neither
			// separator stays unchanged.
			this.username = this.username.substring(pos + 1) + "@" + domain.toUpperCase(Locale.ENGLISH);
		}

	}
}
