/*
 * Supplies a username and password to a JAAS login that asks for them through callbacks, after
 * rewriting the username into user@REALM form. The constructor normalizes the name once, so handle
 * always hands out the rewritten name. A domainMap entry whose key matches the given domain,
 * ignoring case, replaces that domain before it is uppercased.
 */
package com.esri.arcgis.discovery.admin.security.util;

import java.io.IOException;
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
	/**
	 * Maps domain names, compared ignoring case, to the realm that replaces them; when null, the
	 * domain from the username is kept as the realm.
	 */
	private Map<String,String> domainMap; 

	public KerberosUserPwdLoginCallback(String username, String password, Map<String,String> domainMap ){
		this.username = username;
		this.password = password;
		this.domainMap = domainMap;
		normalizeUsername();
	}

	@Override
	public void handle(Callback[] callbacks) throws IOException,UnsupportedCallbackException {		
		// Callbacks of any other type are skipped silently rather than rejected with
		// UnsupportedCallbackException.
		for (Callback callback : callbacks) {
			if (callback instanceof NameCallback) {
				NameCallback nameCallback = (NameCallback) callback;
				nameCallback.setName(username);
			} else if (callback instanceof PasswordCallback) {
				PasswordCallback passwordCallback = (PasswordCallback) callback;
				passwordCallback.setPassword(password.toCharArray());
			}
		}
	}
	
	private void normalizeUsername(){
		// if username contains a @ reslove the realm within domainMap
		
		int index = this.username.indexOf('@');
		if(index != -1){
			String realm = this.username.substring(index + 1);
			
			if(this.domainMap != null){
				for(String key:this.domainMap.keySet()){
					// The first matching key wins, so with keys that differ only in case the
					// chosen realm depends on the map's iteration order.
					if(key.equalsIgnoreCase(realm)){
						realm = this.domainMap.get(key);
						break;
					}
				}
			}
			this.username = this.username.substring(0, index) + '@' + realm.toUpperCase(Locale.ENGLISH);
			return;
		}
			
		// if username contains a \ reslove the realm within domainMap
		index = this.username.indexOf('\\');
		if(index != -1){
			String realm = this.username.substring(0, index);
		
			if(this.domainMap != null){
				for(String key:this.domainMap.keySet()){
					if(key.equalsIgnoreCase(realm)){
						realm = this.domainMap.get(key);
						break;
					}
				}
			}
			this.username = this.username.substring(index + 1) + '@' + realm.toUpperCase(Locale.ENGLISH);
		}
	}
}
