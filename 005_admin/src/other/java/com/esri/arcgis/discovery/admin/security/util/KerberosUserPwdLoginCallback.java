/*
 * Supplies a fixed username and password to JAAS login callbacks, with the username rewritten into
 * Kerberos "user@REALM" form. The constructor qualifies the username once, so every later handle
 * call hands out that rewritten name. handle fills NameCallback and PasswordCallback and skips any
 * other callback type without throwing.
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
  
  public KerberosUserPwdLoginCallback(String username, String password, Map<String, String> domainMap)
  {
    this.username = username;
    this.password = password;
    this.domainMap = domainMap;
    // Must run after the fields are set, because it reads both username and domainMap.
    qualifyUsername();
  }
  
  @Override
  public void handle(Callback[] callbacks)
    throws IOException, UnsupportedCallbackException
  {
    for (Callback callback : callbacks) {
      if ((callback instanceof NameCallback))
      {
        NameCallback nc = (NameCallback)callback;
        nc.setName(this.username);
      }
      else if ((callback instanceof PasswordCallback))
      {
        PasswordCallback pc = (PasswordCallback)callback;
        // toCharArray yields a new array on each call, so a caller clearing it leaves the stored
        // password intact.
        pc.setPassword(this.password.toCharArray());
      }
    }
  }
  
  /**
   * Rewrites "user@domain" or "DOMAIN\\user" into "user@REALM", mapping the
   * domain through the domain map (case-insensitive) when an entry matches.
   */
  private void qualifyUsername()
  {
    // '@' wins over a backslash, so "CORP\\bob@x" becomes user "CORP\\bob" in domain "x".
    int atIndex = this.username.indexOf('@');
    if (atIndex != -1)
    {
      String domain = this.username.substring(atIndex + 1);
      if (this.domainMap != null) {
        for (String key : this.domainMap.keySet()) {
          if (key.equalsIgnoreCase(domain))
          {
            domain = this.domainMap.get(key);
            break;
          }
        }
      }
      this.username = (this.username.substring(0, atIndex) + "@" + domain.toUpperCase(Locale.ENGLISH));
    }
    else
    {
      // A name with neither '@' nor a backslash is kept as is, with no realm added.
      int slashIndex = this.username.indexOf('\\');
      if (slashIndex != -1)
      {
        String domain = this.username.substring(0, slashIndex);
        if (this.domainMap != null) {
          for (String key : this.domainMap.keySet()) {
            if (key.equalsIgnoreCase(domain))
            {
              domain = this.domainMap.get(key);
              break;
            }
          }
        }
        // "acme\\bob" with no matching entry becomes "bob@ACME".
        this.username = (this.username.substring(slashIndex + 1) + "@" + domain.toUpperCase(Locale.ENGLISH));
      }
    }
  }
}
