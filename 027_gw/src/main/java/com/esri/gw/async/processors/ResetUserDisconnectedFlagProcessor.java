/*
 * Handles an asynchronous job that clears one user's disconnected state on an app provision.
 * execute builds a message from the job, which carries a username, a subscription id and an app
 * item id. It then runs a chain of lookups across the injected community, database and content
 * services: the user, the account, the registered app, the item provision, and the user's
 * entitlements on that provision. Each failed lookup or check logs a warning and returns, so the
 * update runs only when every step passes and the user is currently disconnected. The three
 * services must be set before execute is called.
 */
package com.esri.gw.async.processors;

import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobProcessor;
import com.esri.gw.async.messages.ResetUserDisconnectedFlagMessage;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItemProvision;
import com.esri.gw.data.GWItemUserEntitlements;
import com.esri.gw.data.GWRegisteredApp;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.oauth2.OAuth2Provider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResetUserDisconnectedFlagProcessor
extends Object
implements JobProcessor
  {
  /**
   * execute reads these log texts by hard-coded index, so their order in the array must not
   * change.
   */
  private static final String[] messages = {
    decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode("") };
  private static final Log log = LogFactory.getLog(ResetUserDisconnectedFlagProcessor.class);
  private GWCommunity community;
  private GWContent content;
  private GWDatabase database;

  // undoes the XOR masking of the stored message texts
  private static String decode( String text )
    {
    char[] chars = text.toCharArray();
    for ( int index = 0; index < chars.length; index++ )
      {
      // The mask cycles through five values by position; for example, index 7 gives 7 % 5 = 2, so
      // mask 56. Applying the same XOR twice restores the character.
      int mask;
      switch ( index % 5 )
        {
        case 0: mask = 35; break;
        case 1: mask = 41; break;
        case 2: mask = 56; break;
        case 3: mask = 127; break;
        default: mask = 49; break;
        }
      chars[index] = (char) (chars[index] ^ mask);
      }
    return new String(chars).intern();
    }

  @Override
  public void execute( JobMessage job )
    {
    try
      {
      ResetUserDisconnectedFlagMessage message =
        ResetUserDisconnectedFlagMessage.fromJobMessage(job);

      String username = message.getUsername();
      String subscriptionId = message.getSubscriptionId();
      String appItemId = message.getItemId();
        
      log.info(messages[11] + username + messages[12] +
        subscriptionId + messages[4] + appItemId);

      // The user must exist in the community before the account, app or provision is consulted.
      GWUser validatedUser = community.getUser(username);
      if ( validatedUser == null )
        {
        log.warn(messages[5]);
        return;
        }

      GWAccount subscription =
        database.getAccountBySubscriptionId(subscriptionId);
      if ( subscription == null )
        {
        log.warn(messages[8]);
        return;
        }

      // The user's account id must equal the subscription's account id, which ties the user to the
      // subscription named in the message. A null account id fails this check rather than
      // throwing.
      if ( validatedUser.getAccountId() == null ||
           !validatedUser.getAccountId().equals(subscription.getId()) )
        {
        log.warn(messages[0]);
        return;
        }

      GWRegisteredApp appRegistration =
        database.getRegisteredApp(appItemId);
      if ( appRegistration == null )
        {
        log.warn(messages[14]);
        return;
        }
      // Only apps whose client id is in SESSION_SUPPORTED_APPS continue; others stop here with a
      // warning.
      if ( !OAuth2Provider.SESSION_SUPPORTED_APPS.contains(appRegistration.getClientId()) )
        {
        log.warn(messages[15]);
        return;
        }

      // The provision is keyed by the registration's item id and the user's account id, which the
      // earlier check proved equal to the subscription's id.
      GWItemProvision provision =
        content.getItemProvision(appRegistration.getItemId(),validatedUser.getAccountId());
      if ( provision == null )
        {
        log.warn(messages[2]);
        return;
        }

      GWItemUserEntitlements userProvisionEntitlements =
        content.getItemProvisionEntitlementsForUser(provision,username);
      if ( userProvisionEntitlements == null )
        {
        log.warn(messages[7]);
        return;
        }
      // A user who is not disconnected has nothing to reset, so the job ends with a warning.
      if ( !userProvisionEntitlements.isDisconnected() )
        {
        log.warn(messages[9]);
        return;
        }

      log.info(messages[13] + username);

      // Called with null for all three trailing arguments; its boolean result decides whether a
      // success line or a warning is logged.
      boolean updated = database.updateItemProvisionUserDisconnectedInfo(
        provision,
        username,
        null,
        null,
        null);

      if ( updated )
        {
        log.info(messages[10] + username + messages[3] + appRegistration.getClientId());
        }
      else
        {
        log.warn(messages[1] + username + messages[6] + appRegistration.getClientId());
        }
      }
    catch ( Exception ex )
      {
      // Any exception from the lookups or the update is logged with its stack trace and not
      // rethrown, so the job caller never sees the failure.
      log.error(messages[16], ex);
      }
    }

  // getters and setters

  public GWCommunity getCommunity()
    {
    return community;
    }

  public void setCommunity( GWCommunity community )
    {
    this.community = community;
    }

  public GWContent getContent()
    {
    return content;
    }

  public void setContent( GWContent content )
    {
    this.content = content;
    }

  public GWDatabase getDatabase()
    {
    return database;
    }

  public void setDatabase( GWDatabase database )
    {
    this.database = database;
    }

  }
