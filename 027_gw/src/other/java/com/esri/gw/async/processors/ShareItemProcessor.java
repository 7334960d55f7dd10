/*
 * Records activity events when an item is shared. execute reads the item id, username, creation
 * time, group ids and new access level from the job. It returns early when there are no groups and
 * the new access is not account-level. Otherwise it adds share-my-item events, then group events
 * when groups are present and org events when access became Account. Exceptions are logged and
 * swallowed, and events must be set before execute runs.
 */
package com.esri.gw.async.processors;

import com.esri.gw.async.JobMessage;
import com.esri.gw.async.JobProcessor;
import com.esri.gw.async.messages.ShareItemMessage;
import com.esri.gw.data.GWItemAccess;
import com.esri.gw.events.GWEvents;
import com.esri.gw.util.GWUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShareItemProcessor
extends Object
implements JobProcessor
  {
  private static final String errorMessage = decode("");
  private static final Log log = LogFactory.getLog(ShareItemProcessor.class);
  private GWEvents events;

  // undoes the XOR masking of the stored message text
  private static String decode( String text )
    {
    char[] chars = text.toCharArray();
    for ( int index = 0; index < chars.length; index++ )
      {
      int mask;
      switch ( index % 5 )
        {
        case 0: mask = 103; break;
        case 1: mask = 45; break;
        case 2: mask = 56; break;
        case 3: mask = 83; break;
        default: mask = 98; break;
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
      ShareItemMessage message = ShareItemMessage.fromJobMessage(job);

      String itemId = message.getItemId();
      String username = message.getUsername();
      Date created = message.getCreated();
      List<String> groupIds = message.getGroupIds();
      // True only for GWItemAccess.Account; every other access level counts as no organization
      // share.
      boolean newAccessIsAccount = message.getNewAccess() == GWItemAccess.Account;

      // For example, an empty group list with non-Account access records nothing. Two groups with
      // Account access run all three event calls.
      if ( GWUtil.isEmptyCollection(groupIds) && !newAccessIsAccount ) return;

      events.addShareMyItemEvents(itemId,username,groupIds,newAccessIsAccount,created);

      if ( !GWUtil.isEmptyCollection(groupIds) )
        {
        events.addShareItemWithGroupEvents(itemId,username,groupIds,created);
        }

      if ( newAccessIsAccount )
        {
        events.addShareItemWithOrgEvents(itemId,username,created);
        }
      }
    catch ( Exception ex )
      {
      // Any failure while reading the message or adding events is logged here and not rethrown.
      log.error(errorMessage, ex);
      }
    }

  // getters and setters

  public GWEvents getEvents()
    {
    return events;
    }

  public void setEvents( GWEvents events )
    {
    this.events = events;
    }

  }
