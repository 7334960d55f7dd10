/*
 * Rejects requests and items with an HttpException when the linked user or account is disabled or
 * restricted. Most rejections are 403; group operations get 405. Request checks find the user from
 * a request attribute or by username through the database, then that user's account, and cache the
 * loaded objects as request attributes. Item checks load the account by the item's account id.
 * Error codes and message keys all come from stringTable, which is filled once at class load, and
 * both database and accounts must be set before any check runs.
 */
package com.esri.gw.security;

import com.esri.gw.GWRequest;
import com.esri.gw.HttpException;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountSubscriptionState;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.resource.Messages;
import com.esri.gw.util.GWUtil;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Blocks requests and items that belong to disabled or restricted users and accounts.
 * 
 */
public class GWSecurityBlocker {
  /** The database. */
  protected GWDatabase database;
  
  /** The accounts. */
  protected GWAccounts accounts;
  
  /**
   * Holds the error codes, message keys and request attribute names; the methods below pick
   * entries only by index.
   */
  private static final String[] stringTable;
  private static List<String> encodedStrings;
  private static List<String> encodedStringsSecondary;

  // Decodes the string tables: every character is XORed with a repeating five-value key
  static {
    // The loop decodes one string per pass into target[slot]. The first 39 strings go into the
    // array that becomes stringTable, the next 7 into encodedStrings and the last 5 into
    // encodedStringsSecondary.
    String[] target = new String[39];
    String[] table = null;
    int slot = 0;
    String encoded = "";
    // step starts at -1 and rises once per string, so step 37 is the 39th string, 44 the 46th and
    // 49 the 51st. Those are the points where the current array is handed off and the loop either
    // switches arrays or ends.
    int step = -1;
    decode:
    while (true) {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      do {
        chars[pos] = (char) (chars[pos] ^ (pos % 5 != 0 ? pos % 5 != 1 ? pos % 5 != 2 ? pos % 5 != 3 ? 20 : 109 : 47 : 93 : 4));
        pos++;
      } while (pos < length);
      // Interning makes equal decoded strings share one instance.
      String decoded = new String(chars).intern();
      target[slot] = decoded;
      switch (step) {
        case 37:
          table = target;
          target = new String[7];
          slot = 0;
          break;
        case 44:
          encodedStrings = Arrays.asList(target);
          target = new String[5];
          slot = 0;
          break;
        case 49:
          encodedStringsSecondary = Arrays.asList(target);
          break decode;
        default:
          slot++;
          break;
      }
      encoded = "";
      step++;
    }
    stringTable = table;
  }

  /**
   * A disabled user is rejected before the account is looked up. If there is no user, only an
   * account already stored on the request is checked. A disabled or restricted account always ends
   * in an exception, and a missing account or user lets the request through.
   */
  public void throwHEIfDisabledOrRestricted(HttpServletRequest httpRequest, GWRequest request) {
    GWAccount account = null;
    GWUser user = getUserFromRequest(httpRequest, request);
    if (user == null) {
      account = getAccountFromRequest(httpRequest);
      if (account == null)
        return;
      try {
        if (account.isDisabled())
          throwIfSubscriptionInvalid(account);
        else if (account.isRestricted())
          throwIfSubscriptionInvalid(account);
      } catch (HttpException e) {
        // Rethrows so the HttpException reaches the caller unchanged.
        throw e;
      }
    } else {
      if (user.isAnyDisabled())
        throw new HttpException(HttpServletResponse.SC_FORBIDDEN, stringTable[38], Messages.getString(stringTable[37]));
      account = getAccountForUser(user, httpRequest);
      if (account == null)
        return;
      if (account.isDisabled())
        throwIfSubscriptionInvalid(account);
      else if (account.isRestricted())
        throwIfSubscriptionInvalid(account);
    }
  }  
  
  /**
   * Item variant: it loads the item's account and uses the throwIfSubscriptionBlocked messages
   * instead of throwIfSubscriptionInvalid. A null account id or an unknown account returns
   * silently.
   */
  public void throwHEIfDisabledOrRestricted(GWItem item) {
    if (item.getAccountId() != null) {
      GWAccount account = database.getAccount(item.getAccountId());
      if (account == null)
        return;
      if (account.isDisabled())
        throwIfSubscriptionBlocked(account);
      else if (account.isRestricted())
        throwIfSubscriptionBlocked(account);
    }
  }

  /**
   * Trial accounts are rejected when disabled or restricted, through the item overload, which
   * reloads the account. Other accounts are rejected only when disabled. An empty or null account
   * id passes.
   */
  public void throwHEIfDisabled(GWItem item) {
    GWAccount account = null;
    String id = item.getAccountId();
    if (!GWUtil.isEmpty(id))
      account = database.getAccount(id);
    if (account == null)
      return;
    if (accounts.isTrialAccount(account))
    	throwHEIfDisabledOrRestricted(item);
    else if (account != null && account.isDisabled())
      throwIfSubscriptionBlocked(account);
  }

  /**
   * The user's account is resolved before the disabled-user check, so the account may already be
   * cached on the request even when the user is then rejected.
   */
  public void throwHEIfDisabled(HttpServletRequest httpRequest, GWRequest request) {
    GWAccount account = null;
    GWUser user = getUserFromRequest(httpRequest, request);
    if (user == null) {
      account = getAccountFromRequest(httpRequest);
    } else {
      account = getAccountForUser(user, httpRequest);
      if (user.isAnyDisabled())
        throw new HttpException(HttpServletResponse.SC_FORBIDDEN, stringTable[28], Messages.getString(stringTable[27]));
    }
    if (account == null)
      return;
    // As in the item check, trial accounts also fail on restriction, while paid accounts fail only
    // when disabled.
    if (accounts.isTrialAccount(account)) {
      if (account.isDisabled())
        throwIfSubscriptionInvalid(account);
      else if (account.isRestricted())
        throwIfSubscriptionInvalid(account);
    } else if (account != null && account.isDisabled()) {
      throwIfSubscriptionInvalid(account);
    }
  }

  /**
   * An account stored on the request is reused only if its id equals the user's account id.
   * Otherwise the account is loaded by id and saved as a request attribute. The method returns
   * null when the user has no account id or the database has no matching account.
   */
  private GWAccount getAccountForUser(GWUser user, HttpServletRequest request) {
    if (request.getAttribute(stringTable[34]) != null) {
      GWAccount account = (GWAccount) request.getAttribute(stringTable[35]);
      try {
        if (user.getAccountId().equals(account.getId()))
          return account;
      } catch (HttpException e) {
       throw e;
      }
    }
    if (user.getAccountId() != null) {
      GWAccount account = database.getAccount(user.getAccountId());
      try {
        if (account != null) {
          request.setAttribute(stringTable[36], account);
          return account;
        }
      } catch (HttpException e) {
       throw e;
      }
    }
    return null;
  }

  /**
   * Never queries the database; without the request attribute there is no account.
   */
  private GWAccount getAccountFromRequest(HttpServletRequest request) {
    if (request.getAttribute(stringTable[32]) != null) {
      return (GWAccount) request.getAttribute(stringTable[33]);
    }
    return null;
  }

  /**
   * An attribute set earlier wins. Otherwise the user is loaded by the GWRequest username and
   * cached on the request, so repeated checks in one request avoid another lookup.
   */
  private GWUser getUserFromRequest(HttpServletRequest httpRequest, GWRequest request) {
    if (httpRequest.getAttribute(stringTable[29]) != null)
      return (GWUser) httpRequest.getAttribute(stringTable[31]);
    if (request.getUsername() != null) {
      GWUser user = database.getUser(request.getUsername());
      try {
        if (user != null) {
          httpRequest.setAttribute(stringTable[30], user);
          return user;
        }
      } catch (HttpException e) {
       throw e;
      }
    }
    return null;
  }

  /**
   * Always throws 403. The subscription state only picks the code and message. For example,
   * SUSPENDED gives code stringTable[4] and message key stringTable[9], while a null state keeps
   * the defaults from stringTable[8] and [10].
   */
  private void throwIfSubscriptionInvalid(GWAccount account) {
    GWAccountSubscriptionState subState = account.getSubscriptionState();
    String msg = Messages.getString(stringTable[10]);
    String errorcode = stringTable[8];
    try {
      if (subState != null) {
        // States not listed fall to default and get a separate code and message, distinct from the
        // null-state pair.
        switch (subState) {
        case SUSPENDED:
          msg = Messages.getString(stringTable[9]);
          errorcode = stringTable[4];
          break;
        case RESTRICTED:
          msg = Messages.getString(stringTable[5]);
          errorcode = stringTable[6];
          break;
        case CANCELLED:
          msg = Messages.getString(stringTable[0]);
          errorcode = stringTable[3];
          break;
        case EXPIRED:
          msg = Messages.getString(stringTable[1]);
          errorcode = stringTable[7];
          break;
        default:
          msg = Messages.getString(stringTable[11]);
          errorcode = stringTable[2];
          break;
        }
      }
    } catch (HttpException e) {
      throw e;
    }
    throw new HttpException(HttpServletResponse.SC_FORBIDDEN, errorcode, msg);
  }
  
  /**
   * Same shape as throwIfSubscriptionInvalid, also always throwing 403, but with its own table
   * entries. It is used by the item checks.
   */
  private void throwIfSubscriptionBlocked(GWAccount account) {
    GWAccountSubscriptionState subState = account.getSubscriptionState();
    String msg = Messages.getString(stringTable[14]);
    String errorcode = stringTable[20];
    try {
      if (subState != null) {
        switch (subState) {
        case SUSPENDED:
          msg = Messages.getString(stringTable[22]);
          errorcode = stringTable[21];
          break;
        case RESTRICTED:
          msg = Messages.getString(stringTable[19]);
          errorcode = stringTable[17];
          break;
        case CANCELLED:
          msg = Messages.getString(stringTable[23]);
          errorcode = stringTable[12];
          break;
        case EXPIRED:
          msg = Messages.getString(stringTable[15]);
          errorcode = stringTable[18];
          break;
        default:
          msg = Messages.getString(stringTable[13]);
          errorcode = stringTable[16];
          break;
        }
      }
    } catch (HttpException e) {
      throw e;
    }
    throw new HttpException(HttpServletResponse.SC_FORBIDDEN, errorcode, msg);
  }
  
  /**
   * A group whose provider equals stringTable[26], ignoring case, is refused with 405 and a
   * message formatted with the group title. A null provider always passes.
   */
  public void throwHEIfInvalidEnterpriseGroupOperation(HttpServletRequest httpRequest, GWRequest request, GWGroup group) {
	try {
      if (group.getProvider() != null && group.getProvider().equalsIgnoreCase(stringTable[26])) {
        String msg = Messages.getMessage(stringTable[24], group.getTitle());
        String errorcode = stringTable[25];
        throw new HttpException(405, errorcode, msg);
      }
	} catch (HttpException e) {
	  throw e;
	}
  }

  /**
   * Gets the database.
   *
   * @return the database
   */
  public GWDatabase getDatabase() {
    return database;
  }

  /**
   * Sets the database.
   *
   * @param database the new database
   */
  public void setDatabase(GWDatabase database) {
    // Must be set before any check that loads users or accounts.
    this.database = database;
  }

  /**
   * Gets the accounts.
   *
   * @return the accounts
   */
  public GWAccounts getAccounts() {
    return accounts;
  }

  /**
   * Sets the accounts.
   *
   * @param accounts the new accounts
   */
  public void setAccounts(GWAccounts accounts) {
    // Needed by both throwHEIfDisabled overloads to tell trial accounts apart.
    this.accounts = accounts;
  }


}
