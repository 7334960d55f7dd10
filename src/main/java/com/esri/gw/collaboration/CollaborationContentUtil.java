package com.esri.gw.collaboration;

import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWItem;

public class CollaborationContentUtil {

  public static Object deleteRelatedServicesAndItem(GWContent v0, GWItem v1, String v2) {
    return null;
  }
}
