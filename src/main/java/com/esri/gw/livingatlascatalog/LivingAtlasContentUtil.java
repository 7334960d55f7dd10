/*
 * Answers Living Atlas checks: the premium and subscriber checks return false for any account,
 * null included, and the public check returns a stored flag. The two-argument constructor keeps
 * the accounts and database it is given; the no-argument one leaves both null.
 */
package com.esri.gw.livingatlascatalog;

import com.esri.gw.account.GWAccounts;
import com.esri.gw.data.GWAccount;
import com.esri.gw.db.GWDatabase;

public class LivingAtlasContentUtil {

  private boolean livingAtlasPublicEnabled;
  private GWAccounts accounts;
  private GWDatabase database;

  public LivingAtlasContentUtil() {
  }

  public LivingAtlasContentUtil(GWAccounts accounts, GWDatabase database) {
    this.accounts = accounts;
    this.database = database;
  }

  public boolean isLivingAtlasPremiumEnabled(GWAccount v0) {
    return false;
  }

  public boolean isLivingAtlasSubscriberEnabled(GWAccount v0) {
    return false;
  }

  public boolean isLivingAtlasPublicEnabled() {
    return livingAtlasPublicEnabled;
  }
}
