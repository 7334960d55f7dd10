package com.esri.gw.collaboration.common;

import com.esri.gw.data.GWItem;

/**
 * A separate utilities class for common functionality used while creating new items
 * on a target portal
 *
 */
public class OriginUtil
{
  /**
   * Method that checks whether given item's origin string(if any) contains the
   * given portal id or not.
   *
   * @param origin
   *          is comma separated string of portal ids
   * @param localPortalId
   *          id of local portal
   * @return true if the portal id is one of the origin entries
   */
  public static boolean containsPortalId(final String origin,
      final String localPortalId)
  {
    if (origin == null || origin.isEmpty())
    {
      return false;
    }

    String[] originStrings = origin.split(",");
    for (String portalIdString : originStrings)
    {
      if (portalIdString.equalsIgnoreCase(localPortalId))
      {
        return true; // local portal exists
      }
    }

    return false;
  }

  /**
   * Gets the first entry of an item's origin list.
   *
   * @param origin Origin value of item.
   * @return First origin of item, or null if none.
   */
  public static String getFirstOrigin(final String origin)
  {
    if (origin == null || origin.isEmpty())
    {
      return null;
    }

    String[] originList = origin.split(",");
    return originList[0];
  }

  /**
   * Finds which portal is truly the origin and sets it in the meta info of the GWItem
   * @param gwItem
   * @param srcCosmosId
   * @param destCosmosId
   */
  public static void findAndSetItemOrigin(GWItem gwItem, String srcCosmosId, String destCosmosId) {
    String origin = gwItem.getOrigin();
    if (null == origin || origin.isEmpty()) {
      origin = srcCosmosId; // initial replication
    }
    else {
      // the origin must not end up being the destination
      if (origin.equalsIgnoreCase(destCosmosId)) {
        // NOOP
        return;
      }
      // else check if prev origin must be added
      if (!origin.startsWith(srcCosmosId)) {
        origin = srcCosmosId + "," + origin;
      }
    }
    gwItem.setOrigin(origin);
  }
}
