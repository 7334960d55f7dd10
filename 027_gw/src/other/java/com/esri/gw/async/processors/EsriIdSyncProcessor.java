/*
 * Applies one identity sync message to a local user. execute parses the JobMessage, sets the
 * logging context, then branches on the sync type. Create and hard delete are only logged. Reset
 * sends a password reset email. Delete either downgrades or removes the user. Update builds a
 * fresh GWUser from the stored one plus the message's changes. Only users of type both get profile
 * changes, resets or deletes. Exceptions are logged, not rethrown, and setCommunity must be called
 * first.
 */
package com.esri.gw.async.processors;

import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobProcessor;
import com.esri.gw.async.messages.EsriIdSyncMessage;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.community.dp.DpStatus;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserType;
import com.esri.gw.logging.ThreadContext;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.LocaleResolver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Performs user synchronization from ID
 */
public class EsriIdSyncProcessor implements JobProcessor {
  
  private final static Log log = LogFactory.getLog(EsriIdSyncProcessor.class);
  private GWCommunity community;
  
  @Override
  public void execute(JobMessage msg) {

    try {
      // Parsing inside try means a malformed message ends in the catch log, and the context is
      // still cleared.
      EsriIdSyncMessage m = EsriIdSyncMessage.fromJobMessage(msg);
      ThreadContext.put(strings[2], strings[4]);
      ThreadContext.put(strings[3], strings[13]);
      ThreadContext.put(strings[11], GWUtil.getUniqueId());
      ThreadContext.put(strings[12], strings[15]);

      switch (m.getSyncType()) {
        case hard_delete_user:
          log.warn(strings[14] + m.getUsername());
          break;
        case reset_user:
          log.info(strings[5] + m.getUsername());
          // A reset happens only for a type both user with no account id whose provider matches
          // strings[8], ignoring case. Every other existing user gets the warning, and a missing
          // user gets no log at all.
          GWUser ruser = community.getUser(m.getUsername());
          if (ruser != null) {
            if (ruser.getUserType() == GWUserType.both) {
              if (ruser.getAccountId() == null) {
                if (strings[8].equalsIgnoreCase(ruser.getProvider())) {
                  community.resetPasswordByEmail(ruser, null, null);
                  return;
                }
              }
            }
            log.warn(strings[10]);
          }
          break;
        case create_user:
          log.warn(strings[1] + m.getUsername());
          break;
        case update_user:
          log.info(strings[9] + m.getUsername());
          GWUser u2 = community.getUser(m.getUsername());
          if (u2 != null) {
            // u3 carries over only the username, access and the three disabled flags. Other fields
            // stay unset unless the message supplies them below.
            GWUser u3 = new GWUser();
            u3.setUsername(u2.getUsername()).
                    setAccess(u2.getAccess()).
                    setDisabled(u2.isDisabled()).
                    setAccountAdminDisabled(u2.isAccountAdminDisabled()).
                    setCustomerServiceDisabled(u2.isCustomerServiceDisabled());

            u3.setUsername(m.getUsername());

            boolean doUpdate = false;
            if (u2.getUserType() == GWUserType.both) {
              if (!GWUtil.isEmpty(m.getFullname())) {
                u3.setFullName(m.getFullname());
                doUpdate = true;
              }
              if (!GWUtil.isEmpty(m.getFirstname())) {
                u3.setFirstName(m.getFirstname());
                doUpdate = true;
              }
              if (!GWUtil.isEmpty(m.getLastname())) {
                u3.setLastName(m.getLastname());
                doUpdate = true;
              }
              // A full name is derived only when the message has none but has both parts. For
              // example, first "Ana" and last "Lee" give "Ana Lee", while a first name alone sets
              // no full name.
              if (GWUtil.isEmpty(m.getFullname())) {
                if (!GWUtil.isEmpty(m.getFirstname()) && !GWUtil.isEmpty(m.getLastname())) {
                  String fullName = "";
                  if (!GWUtil.isEmpty(m.getFirstname())) {
                    fullName += m.getFirstname();
                  }
                  if (!GWUtil.isEmpty(m.getLastname())) {
                    fullName += " ";
                    fullName += m.getLastname();
                  }
                  u3.setFullName(fullName);
                  doUpdate = true;
                }
              }

              if (!GWUtil.isEmpty(m.getEmail())) {
                if (u2.getAccountId() == null) {
                  if (!m.getEmail().equalsIgnoreCase(u2.getEmail())) {
                    u3.setEmail(m.getEmail());
                    doUpdate = true;
                  }
                }
              }

              if (m.getCulture() != null) {
                // The culture is normalized first, and a null result from fixCulture leaves the
                // culture unchanged.
                String c = LocaleResolver.fixCulture(m.getCulture());
                if (c != null) {
                  u3.setCulture(c);
                  doUpdate = true;
                }
              }
            }

            // The denied party date and customer service block apply to every user type, outside
            // the both only block.
            if (m.getDpDate() != null) {
              u3.setDeniedPartyDate(m.getDpDate());
              doUpdate = true;
            }

            if (m.isCsBlocked() != null) {
              u3.setCustomerServiceDisabled(m.isCsBlocked());
              doUpdate = true;
              if (m.isCsBlocked()) {
                // Sessions are ended before the blocked flag is saved by updateUser.
                community.invalidateUserSessions(u3.getUsername());
              }
            }

            if (doUpdate) {
              community.updateUser(u3, false);
            }
            // Denied party status is saved separately after updateUser, even when doUpdate is
            // false, and it is compared against the stored u2 value.
            if (m.getDpStatus() != null) {
              u3.setDeniedPartyStatus(m.getDpStatus());
              // sessions end when a user newly becomes suspect or denied
              if (u2.getDeniedPartyStatus() != DpStatus.Suspect && u2.getDeniedPartyStatus() != DpStatus.Denied) {
                // Going from Suspect to Denied does not end sessions, because u2 was already
                // Suspect.
                if ((u3.getDeniedPartyStatus() == DpStatus.Suspect) || (u3.getDeniedPartyStatus() == DpStatus.Denied)) {
                  community.invalidateUserSessions(u3.getUsername());
                }
              }
              community.updateUserDpStatus(u3, m.getDpStatus(), m.getDpDate());
            }
          } else {
            log.warn(strings[16]);
          }

          break;
        case delete_user:
          log.info(strings[6] + m.getUsername());
          GWUser xuser = community.getUser(m.getUsername());
          if (xuser != null) {
            // A both user with an account id keeps its record and is downgraded to arcgisonly. A
            // both user without one is deleted. Other types only get the warning.
            if (xuser.getUserType() == GWUserType.both) {
              if (xuser.getAccountId() != null) {
                xuser.setUserType(GWUserType.arcgisonly);
                community.updateUser(xuser, false);
                return;
              }
            }
            if (xuser.getUserType() == GWUserType.both) {
              community.deleteUser(xuser.getUsername(), false);
              return;
            }
            log.warn(strings[0]);
          }
          break;
      }
    } catch (Exception ex) {
      // Catching every Exception means a failing sync never propagates to the job runner.
      log.error(strings[7], ex);
    } finally {
      ThreadContext.clearMap();
    }
  }

  public void setCommunity(GWCommunity community) {
    this.community = community;
  }

  // reverses the XOR encoding of the stored strings
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 51;
          break;
        case 1:
          key = 55;
          break;
        case 2:
          key = 18;
          break;
        case 3:
          key = 65;
          break;
        default:
          key = 37;
          break;
      }
      // Each character's key is chosen by its position modulo 5, so the keys repeat every five
      // characters. An empty input returns an empty interned string.
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * 17 entries, indices 0 to 16, and every index is read by execute.
   */
  private static final String strings[] = {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("") };
}
