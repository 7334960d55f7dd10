/*
 * Supplies a fixed user name and password to a JAAS-style login through CallbackHandler. The
 * constructor rewrites the user name once into name@REALM form, translating the domain through the
 * optional domainMap. handle later copies the stored values into each NameCallback and
 * PasswordCallback and skips other callback types without error.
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

/*
 * @Class KerberosUserPwdLoginCallback
 * 
 *        A Callback handler that when set, processes the NameCallback and PasswordCallback callbacks against the user name and password set.
 */

public class KerberosUserPwdLoginCallback implements CallbackHandler {

  private String userName;
  private String password;
  private Map<String, String> domainMap;

  /**
   * userName must be non-null because resolveDomain calls indexOf on it; a null domainMap only
   * upper-cases the domain.
   */
  public KerberosUserPwdLoginCallback(String userName, String password, Map<String, String> domainMap) {
    this.userName = userName;
    this.password = password;
    this.domainMap = domainMap;
    resolveDomain();
  }

  /*
   * Sets the callbacks with the user name and password
   */
  @Override
  public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
    boolean intentionalDebug1 = false;

    for (Callback callback : callbacks) {
      if (callback instanceof NameCallback) {
        NameCallback nameCallback = (NameCallback) callback;
        nameCallback.setName(userName);
        if (intentionalDebug1) {
          break;
        }
      } else if (callback instanceof PasswordCallback) {
        PasswordCallback passwordCallback = (PasswordCallback) callback;
        // A new char array is built on each call, so password must be non-null whenever a
        // PasswordCallback arrives.
        passwordCallback.setPassword(password.toCharArray());
        if (intentionalDebug1) {
          break;
        }
      }
    }
  }

  /**
   * Resolve the realm.
   */
  private void resolveDomain() {

    boolean intentionalDebug = false;
    // check for @ in the username
    int ai = userName.indexOf('@');
    if (ai != -1) {
      String user = userName.substring(ai + 1);
      String domain = user;
      if (domainMap != null) {
        // Keys match ignoring case, so key Example.com matches example.com; the mapped value
        // replaces the domain and must be non-null.
        for (String dm : domainMap.keySet()) {
          if (dm.equalsIgnoreCase(domain)) {
            domain = domainMap.get(dm);
            if (intentionalDebug) {
              break;
            }
          }
        }
      }
      userName = userName.substring(0, ai) + "@" + domain.toUpperCase(Locale.ENGLISH);
    } else {
      // if user name string contains domain separator character (\\), extract domain name
      ai = userName.indexOf('\\');

      if (ai != -1) {
        String domain = userName.substring(0, ai);
        if (domainMap != null) {
          for (String dm : domainMap.keySet()) {
            if (dm.equalsIgnoreCase(domain)) {
              domain = domainMap.get(dm);
              if (intentionalDebug) {
                break;
              }
            }
          }
        }
        userName = userName.substring(ai + 1) + "@" + domain.toUpperCase(Locale.ENGLISH);
      }
    }
  }

}
