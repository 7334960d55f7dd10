/*
 * Sends marketplace notification emails for a provision as an asynchronous job. execute builds a
 * message from the job and finds the listing for the provision's item id. It builds email data
 * from the provision and the listing, then dispatches on the message's email type to one send
 * method on the injected content service, forwarding the suppression flags. A missing listing logs
 * a warning and throws, and the method's own catch logs it as an error, so no exception leaves
 * execute. The content field must be set before execute runs.
 */
package com.esri.gw.async.processors;

import com.esri.gw.GWException;
import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobProcessor;
import com.esri.gw.async.messages.SendMarketplaceEmailsMessage;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWItemProvision;
import com.esri.gw.data.GWListingResource;
import com.esri.gw.data.GWMarketplaceEmailData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SendMarketplaceEmailsProcessor
extends Object
implements JobProcessor
  {
  private static final String[] messages = {
    decode(""), decode(""), decode("") };
  private static final Log log = LogFactory.getLog(SendMarketplaceEmailsProcessor.class);
  private GWContent content;

  // undoes the XOR masking of the stored message texts
  private static String decode( String text )
    {
    char[] chars = text.toCharArray();
    for ( int index = 0; index < chars.length; index++ )
      {
      int mask;
      switch ( index % 5 )
        {
        case 0: mask = 106; break;
        case 1: mask = 33; break;
        case 2: mask = 28; break;
        case 3: mask = 73; break;
        default: mask = 18; break;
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
      SendMarketplaceEmailsMessage message =
        SendMarketplaceEmailsMessage.fromJobMessage(job);

      GWItemProvision provision = message.getProvision();
      GWListingResource listing =
        content.getListingByItemId(provision.getItemId());
      if ( listing == null )
        {
        // messages[2] serves as a format string, with the item id as its single argument.
        log.warn(String.format(messages[2], provision.getItemId()));
        // Throwing rather than returning sends this case through the catch block, so it is
        // recorded as an error as well as a warning.
        throw new GWException(messages[0]);
        }
      
      GWMarketplaceEmailData emailData =
        content.getMarketplaceEmailData(provision,listing);

      // Interest, trial and user-entitlement emails take only the customer-suppression flag;
      // purchase, date-change and deletion emails also take the provider flag. A type that matches
      // no case sends nothing and logs nothing.
      switch ( message.getEmailType() )
        {
        case PROVISION_INTEREST:
          content.sendProvisionInterestEmails(
            emailData,
            message.isSuppressCustomerEmail());
          break;

        case PROVISION_TRIAL:
          content.sendProvisionTrialEmails(
            emailData,
            message.isSuppressCustomerEmail());
          break;

        case PROVISION_PURCHASE:
          content.sendProvisionPurchaseEmails(
            emailData,
            message.isSuppressCustomerEmail(),
            message.isSuppressProviderEmail());
          break;

        case PROVISION_PURCHASE_CHANGE_DATE:
          content.sendProvisionPurchaseDateChangeEmails(
            emailData,
            message.isSuppressCustomerEmail(),
            message.isSuppressProviderEmail());
          break;

        case PROVISION_TRIAL_CHANGE_DATE:
          content.sendProvisionTrialDateChangeEmails(
            emailData,
            message.isSuppressCustomerEmail(),
            message.isSuppressProviderEmail());
          break;

        case PROVISION_DELETED:
          content.sendProvisionDeletedEmails(
            emailData,
            message.isSuppressCustomerEmail(),
            message.isSuppressProviderEmail());
          break;

        case PROVISION_USER_ENTITLEMENTS:
          content.sendProvisionUserEntitlementsEmails(
            emailData,
            message.isSuppressCustomerEmail());
          break;
        }
      }
    catch ( Exception ex )
      {
      // Failures from lookup, data building or sending are logged here and swallowed.
      log.error(messages[1], ex);
      }
    }
  
  // getters and setters
  
  public GWContent getContent()
    {
    return content;
    }

  public void setContent( GWContent content )
    {
    this.content = content;
    }
    
  }
