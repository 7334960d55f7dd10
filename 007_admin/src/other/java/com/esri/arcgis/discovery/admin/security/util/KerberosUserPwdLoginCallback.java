/*
 * Supplies a fixed username and password to a JAAS login, such as a Kerberos login module, through
 * the standard name and password callbacks. The constructor rewrites the username to user@REALM
 * once, so every later handle call gives out the same qualified name.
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

public class KerberosUserPwdLoginCallback
  implements CallbackHandler
{
  private String username;
  private String password;
  private Map<String, String> domainMap;
  
  /**
   * username must be non-null, because the rewrite calls indexOf on it; a null domainMap only
   * skips the realm lookup.
   */
  public KerberosUserPwdLoginCallback(String username, String password, Map<String, String> domainMap)
  {
    this.username = username;
    this.password = password;
    this.domainMap = domainMap;
    qualifyUsernameWithRealm();
  }
  
  @Override
  public void handle(Callback[] callbacks)
    throws IOException, UnsupportedCallbackException
  {
    // The loop goes on to the next callback whatever this flag holds.
    int i = Util.controlFlag();
    // Callbacks other than name and password are skipped rather than rejected, so this method
    // never throws UnsupportedCallbackException itself.
    for (Callback callback : callbacks) {
      if ((callback instanceof NameCallback))
      {
        NameCallback nameCallback = (NameCallback)callback;
        nameCallback.setName(this.username);
        if (i != 0) {
          continue;
        }
      }
      else if ((callback instanceof PasswordCallback))
      {
        PasswordCallback passwordCallback = (PasswordCallback)callback;
        // A new char array is built on each call, and a null password fails here with
        // NullPointerException.
        passwordCallback.setPassword(this.password.toCharArray());
        if (i != 0) {
          continue;
        }
      }
      if (i == 0) {
        continue;
      }
    }
  }
  
  /**
   * Rewrites "user@domain" or "DOMAIN\\user" as "user@REALM", mapping the
   * domain through the domain map when a key matches case-insensitively.
   */
  private void qualifyUsernameWithRealm()
  {
    int i = Util.branchFlag();
    int j = this.username.indexOf('@');
    String realm;
    if (j != -1)
    {
      realm = this.username.substring(j + 1);
      if (this.domainMap != null) {
        for (String key : this.domainMap.keySet()) {
          if (key.equalsIgnoreCase(realm))
          {
            realm = this.domainMap.get(key);
            if (i == 0) {
              break;
            }
          }
          if (i != 0) {
            break;
          }
        }
      }
      this.username = (this.username.substring(0, j) + "@" + realm.toUpperCase(Locale.ENGLISH));
    }
    else
    {
      // A name with neither '@' nor '\\' is left unchanged.
      int k = this.username.indexOf('\\');
      if (k != -1)
      {
        realm = this.username.substring(0, k);
        if (this.domainMap != null) {
          for (String key : this.domainMap.keySet()) {
            if (key.equalsIgnoreCase(realm))
            {
              realm = this.domainMap.get(key);
              if (i == 0) {
                break;
              }
            }
            if (i != 0) {
              break;
            }
          }
        }
        this.username = (this.username.substring(k + 1) + "@" + realm.toUpperCase(Locale.ENGLISH));
      }
    }
  }
}
