/*
 * Its one static method throws UnsupportedOperationException with the message
 * deleteRelatedServicesAndItem on every call, before reading any argument.
 */
package com.esri.gw.collaboration;

import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWItem;

public class CollaborationContentUtil {

  public static void deleteRelatedServicesAndItem(GWContent content, GWItem collaborationParticipantGroupItem, String servicesOwnerId) {
    throw new UnsupportedOperationException("deleteRelatedServicesAndItem");
  }
}
