package com.esri.gw.collaboration.common;

import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWItemType;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.ReadWriteUtil;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;

/**
 * Utility class to help classify items by their item type and type keywords.
 * 
 */
public class ItemChecker {

  /**
   * Web map item type.
   */
  public static final String ITEM_TYPE_WEB_MAP = "Web Map";
  /**
   * Code attachment item type.
   */
  public static final String CODE_ATTACHMENT = "Code Attachment";
  /**
   * Web scene item type.
   */
  public static final String ITEM_TYPE_WEB_SCENE = "Web Scene";
  /**
   * Web mapping application item type.
   */
  public static final String ITEM_TYPE_WEB_MAPPING_APPLICATION = "Web Mapping Application";
  /**
   * Insights model item type.
   */
  public static final String ITEM_TYPE_INSIGHTS_MODEL = "Insights Model";
  /**
   * Insights workbook item type.
   */
  public static final String ITEM_TYPE_INSIGHTS_WORKBOOK = "Insights Workbook";
  /**
   * Insights page item type.
   */
  public static final String ITEM_TYPE_INSIGHTS_PAGE = "Insights Page";
  /**
   * Insights theme item type.
   */
  public static final String ITEM_TYPE_INSIGHTS_THEME = "Insights Theme";
  /**
   * Map service item type.
   */
  public static final String ITEM_TYPE_MAP_SERVICE = "Map Service";
  /**
   * Feature service item type.
   */
  public static final String ITEM_TYPE_FEATURE_SERVICE = "Feature Service";
  /**
   * Vector tiles package item type.
   */
  public static final String ITEM_TYPE_VECTOR_TILE_PACKAGE = "Vector Tile Package";
  /**
   * Vector tiles service item type.
   */
  public static final String ITEM_TYPE_VECTOR_TILE_SERVICE = "Vector Tile Service";
  /**
   * Geo-coding service item type.
   */
  public static final String ITEM_TYPE_GEO_CODING_SERVICE = "Geocoding Service";
  /**
   * Network analysis service item type.
   */
  public static final String ITEM_TYPE_NETWORK_ANALYSIS_SERVICE = "Network Analysis Service";
  /**
   * Globe service item type.
   */
  public static final String ITEM_TYPE_GLOBE_SERVICE = "Globe Service";
  /**
   * Geoprocessing service item type.
   */
  public static final String ITEM_TYPE_GEOPROCESSING_SERVICE = "Geoprocessing Service";
  /**
   * Geodata service item type.
   */
  public static final String ITEM_TYPE_GEODATA_SERVICE = "Geodata Service";
  /**
   * Image service item type.
   */
  public static final String ITEM_TYPE_IMAGE_SERVICE = "Image Service";
  /**
   * Geometry Service.
   */
  public static final String ITEM_TYPE_GEOMETRY_SERVICE = "Geometry Service";
  /**
   * Scene Service.
   */
  public static final String ITEM_TYPE_SCENE_SERVICE = "Scene Service";
  /**
   * Workflow Manager Service.
   */
  public static final String ITEM_TYPE_WORKFLOW_MANAGER_SERVICE = "Workflow Manager Service";
  /**
   * Stream Service.
   */
  public static final String ITEM_TYPE_STREAM_SERVICE = "Stream Service";
  /**
   * Geoenrichment Service.
   */
  public static final String ITEM_TYPE_GEOENRICHMENT_SERVICE = "Geoenrichment Service";
  /**
   * Shapefile item type.
   */
  public static final String ITEM_TYPE_SHAPEFILE = "Shapefile";
  
  public static final String ITEM_TYPE_WFS = "";
   
  public static final String ITEM_TYPE_WMS = "";
  
  public static final String ITEM_TYPE_OG_FEATURE_SERVER = "OGCFeatureServer";

  public static final String TYPE_KEYWORD_ARCGIS_SERVER = "";

  public static final String TYPE_KEYWORD_SERVICE_PROXY = "Service Proxy";

  public static final String TYPE_KEYWORD_DATA = "Data";

  public static final String TYPE_KEYWORD_HOSTED_SERVICE = "Hosted Service";

  public static final String TYPE_KEYWORD_SERVICE = "Service";
  
  public static final String TYPE_KEYWORD_VTPK = "";
  
  public static final String TYPE_KEYWORD_ARCGIS_PRO = "";
  public static final String TYPE_KEYWORD_TILED = "Tiled";

  /** Item types that are valid for a service proxy. */
  public static final List<String> SERVICE_PROXY_VALID_ITEM_TYPES;

  /** Encoded string table, filled once by the static initializer. */
  private static final String[] encodedStrings;
  /** Cache of strings already decoded from {@link #encodedStrings}. */
  private static final String[] decodedStrings;

  // Builds the encoded string table from two packed data blocks, then the proxy item type list.
  static {
    String[] table = new String[94];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u000b';
    int seed = 119;
    boolean secondPart = false;
    int index = -1;
    while (true) {
      index++;
      char[] chars = data.substring(Math.min(index, data.length()), Math.min(index + chunkLength, data.length())).toCharArray();
      int position = 0;
      while (position < chars.length) {
        int mask;
        switch (position % 7) {
          case 0:
            mask = 90;
            break;
          case 1:
            mask = 81;
            break;
          case 2:
            mask = 74;
            break;
          case 3:
            mask = 31;
            break;
          case 4:
            mask = 68;
            break;
          case 5:
            mask = 80;
            break;
          default:
            mask = 80;
            break;
        }
        chars[position] = (char) (chars[position] ^ (seed ^ mask));
        position++;
      }
      table[count++] = new String(chars).intern();
      if ((index += chunkLength) < dataLength) {
        chunkLength = data.charAt(index);
        continue;
      }
      if (secondPart) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u001a';
      seed = 66;
      secondPart = true;
      index = -1;
    }
    encodedStrings = table;
    decodedStrings = new String[94];
    SERVICE_PROXY_VALID_ITEM_TYPES = Collections
        .unmodifiableList(Arrays.asList(
            decode(-16262, -32185),
            decode(-16267, 7878),
            decode(-16288, -8742),
            decode(-16263, -9239),
            decode(-16369, -26625),
            decode(-16360, -28947),
            decode(-16383, -21215),
            decode(-16320, 31500),
            decode(-16309, -21724),
            decode(-16303, 14376),
            decode(-16276, -21334),
            decode(-16362, -23274),
            decode(-16290, -31138),
            decode(-16373, -21447)));
  }

  /**
   * Check if given item info represents a web mapping app.
   * 
   * @param itemInfo
   *          the item validation info.
   * @return {@code true} if given item info represents a web mapping app.; {@code false} otherwise.
   */
  public static boolean isWebMappingApp(GWItemInfo itemInfo) {
    return itemInfo != null && itemInfo.getType().equals(decode(-16293, 23706));
  }

  /**
   * Check if given item info represents a web map.
   * 
   * @param itemInfo
   *          the item validation info.
   * @return {@code true} if given item info represents a web map.; {@code false} otherwise.
   */
  public static boolean isWebMap(GWItemInfo itemInfo) {
    return itemInfo != null && itemInfo.getType().equals(decode(-16287, -25096));
  }

   /**
   * Check if given item info represents a web scene.
   * 
   * @param itemInfo
   *          the item validation info.
   * @return {@code true} if given item info represents a web scene.; {@code false} otherwise.
   */
  public static boolean isWebScene(GWItemInfo itemInfo) {
    return itemInfo != null && itemInfo.getType().equals(decode(-16377, 8667));
  }

  /**
   * Check if given item info represents a code attachment.
   * 
   * @param itemInfo
   *          the item validation info.
   * @return {@code true} if given item info represents a code attachment.; {@code false} otherwise.
   */
  public static boolean isCodeAttachment(GWItemInfo itemInfo) {
    return itemInfo != null && itemInfo.getType().equals(decode(-16312, -28240));
  }

  /**
   * Check if given item info represents a shapefile.
   * 
   * @param itemInfo
   *          the item validation info.
   * @return {@code true} if given item info represents a shapefile.; {@code false} otherwise.
   */
  public static boolean isShapefile(GWItemInfo itemInfo) {
    if (itemInfo == null || !itemInfo.getType().equals(decode(-16257, 22425))) {
      return false;
    }
    return true;      
  }
  
  
  /**
   * Check if given item info represents a feature service.
   * 
   * @param itemInfo
   *          the item validation info.
   * @return {@code true} if given item info represents a feature service.; {@code false} otherwise.
   */
  public static boolean isFeatureService(GWItemInfo itemInfo) {
    return itemInfo != null && itemInfo.getType().equals(decode(-16309, -21724));
  }

  /**
   * Check if given item info represents a feature service view.
   * 
   * @param itemInfo
   *          the item validation info.
   * @return {@code true} if given item info represents a feature service view.; {@code false} otherwise.
   */
  public static boolean isFeatureServiceView(GWItemInfo itemInfo) {
    if (itemInfo == null || !itemInfo.getType().equals(decode(-16309, -21724))) {
      return false;
    }
    
    if (!itemInfo.getTypeKeywords().contains(decode(-16279, -5095))) {
      return false;
    }
    return true;   
  }
  
  
  /**
   * Check if given item info represents an Insights item.
   * 
   * @param item
   *          the item to check.
   * @return {@code true} if given item info represents an Insights item.; {@code false} otherwise.
   */
  public static boolean isInsightsItem(GWItem item) {
    if (item == null || item.getItemInfoType() == null) {
      return false;
    }

    if (item.getItemInfoType().equals(decode(-16310, -7331))) {
      return true;
    }
    if (item.getItemInfoType().equals(decode(-16261, -14128))) {
      return true;
    }
    if (item.getItemInfoType().equals(decode(-16280, 16154))) {
      return true;
    }
    if (item.getItemInfoType().equals(decode(-16319, 24111))) {
      return true;
    }
    return false;
  }

  /**
   * Check if given item info represents an Offline Map Area related item.
   * 
   * @param itemInfo
   *          the item validation info.
   * @param item
   *          the item being checked.
   * @return {@code true} if given item represents an Offline Map Area related Item; {@code false}
   *         otherwise.
   */
  public static boolean isOfflineMapAreaRelated(GWItemInfo itemInfo, GWItem item) {
    final Set<String> typeKeywords = itemInfo.getTypeKeywords();
    if (typeKeywords == null || typeKeywords.size() <= 0) {
      return false;
    }
    if (!typeKeywords.contains(decode(-16282, 22050))) {
      return false;
    }
    return true;
  }

  /**
   * Check whether the data of the given web app item marks it as a group-based app.
   * 
   * @param gwContent
   *          the collab content instance for accessing the item data.
   * @param item
   *          the item to be checked.
   * @return {@code true} if the item data marks a group-based app; {@code false} if it does not,
   *         if the item has no data or if the data cannot be parsed.
   */
  public static boolean isGroupBasedWebApp(GWContent gwContent, GWItem item) {
    InputStream is = null;
    try {
      is = gwContent.getItemDataAsStream(item);
      if (is == null) {
        return false;// no data
      }

      String appDataString = new String(ReadWriteUtil.readFromStream(is));
      JSONObject appDataJSON = new JSONObject(appDataString);

      // check if app is group based
      boolean groupBased = appDataJSON.has(decode(-16272, -26438));
      if (groupBased && !appDataJSON.getJSONObject(decode(-16378, 29207)).has(decode(-16285, 12886))) {
        groupBased = false;
      }

      return groupBased;
    } catch (JSONException error) {
      // unparsable item data is not a group-based app
      return false;
    } catch (IOException error) {
      // wrap the IOException as a RuntimeException
      throw new RuntimeException(error);
    } finally {
      IOUtils.closeQuietly(is);
    }
  }

  /**
   * Check if given item info represents an Offline Map Area related item.
   * 
   * @param itemInfo
   *          the item info of the item being checked.
   * @return {@code true} if given item represents an Offline Map Area related Item; {@code false}
   *         otherwise.
   */
  public static boolean isOfflineMapAreaRelated(GWItemInfo itemInfo) {
    final Set<String> typeKeywords = itemInfo.getTypeKeywords();
    if (typeKeywords == null || typeKeywords.size() <= 0) {
      return false;
    }
    if (!typeKeywords.contains(decode(-16370, 10478))) {
      return false;
    }
    return true;
  }

  /**
   * Check if given item info represents a location tracking service.
   * 
   * @param itemInfo
   *          the item info of the item being checked.
   * @return {@code true} if it is a location tracking service; {@code false} otherwise.
   */
  public static boolean isLocationTrackingService(GWItemInfo itemInfo) {
    if (itemInfo.getTypeKeywords() == null) {
      return false;
    }
    if (itemInfo.getTypeKeywords().contains(decode(-16371, -30447))) {
      return true;
    }
    if (itemInfo.getTypeKeywords().contains(decode(-16265, 19717))) {
      return true;
    }
    return false;
  }

  /**
   * Check if given item info represents a explicitly listed item or not.
   * 
   * @param item
   *          the item to check.
   * @param itemInfo
   *          the item info data.
   * @return {@code true} if it is an explicitly listed item; {@code false} otherwise.
   */
  public static boolean isExplicitListingItem(GWItem item, GWItemInfo itemInfo) {
    if (!item.isListed() || itemInfo == null) {
      return false;
    }
    // the item info must also carry a listing
    if (itemInfo.getListing() == null) {
      return false;
    }
    // it is explicitly listed
    return true;
  }

  /**
   * Check if given item info represents a implicitly listed item or not.
   * 
   * @param item
   *          the item to check.
   * @param itemInfo
   *          the item info data.
   * @return {@code true} if it is an implicitly listed item; {@code false} otherwise.
   */
  public static boolean isImplicitListingItem(GWItem item, GWItemInfo itemInfo) {
    if (!item.isImplicitlyListed()) {
      return false;
    }
    // check if has a parentListingId
    if (GWUtil.isEmpty(item.getParentListingId())) {
      return false;
    }
    // it is implictly listed
    return true;
  }

  /**
   * Check if given item info represents a vector tile package or not.
   * 
   * @param item
   *          the item to check.
   * @return {@code true} if given the item's info type represents a vector tile package; {@code
   *         false} otherwise.
   */
  public static boolean isVectorTilePackage(GWItem item) {
    if (item.getItemInfoType().equals(decode(-16304, 7601))) {
      return true;
    }
    return false;
  }

  /**
   * Check if given item info represents a hosted tile layer.
   * 
   * @param itemInfo
   *          the item info of the item being checked.
   * @return {@code true} if it is a hosted tile layer; {@code false} otherwise.
   */
  public static boolean isHostedTileLayer(GWItemInfo itemInfo) {
    if (itemInfo.getType().equals(decode(-16317, 26047))) {
      // check for correct type keywords
      if (itemInfo.getTypeKeywords() == null) {
        return false;
      }
      if (!itemInfo.getTypeKeywords().contains(decode(-16290, -31138))) {
        return false;
      }
      if (!itemInfo.getTypeKeywords().contains(decode(-16295, -27381))) {
        return false;
      }
      return true;
    }
    if (!itemInfo.getType().equals(decode(-16381, 20887))) {
      return false;
    }
    // check for correct type keywords
    if (itemInfo.getTypeKeywords() == null) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16295, -27381))) {
      return false;
    }
    return true;
  }

  /**
   * Check to see if the given item is a tile layer style item.
   * 
   * @param item
   *          the item for which to check whether it is a tile layer style item.
   * @param itemInfo
   *          the item info of the item being checked.
   * @return {@code true} if the given item is a tile layer style item; {@code false} otherwise.
   */
  public static boolean isTileLayerStyle(GWItem item, GWItemInfo itemInfo) {
    if (!item.getItemInfoType().equals(decode(-16290, -31138))) {
      return false;
    }
    // check for correct type keywords
    if (itemInfo.getTypeKeywords() == null) {
      return false;
    }
    if (itemInfo.getTypeKeywords().contains(decode(-16295, -27381))) {
      return false;
    }
    return true;
  }

  /**
   * Check to see if the selected feature service is a "non-hosted" service or not.
   * 
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if the given item info represents a non-hosted feature service;
   *         {@code false} otherwise.
   */
  public static boolean isNonHostedFeatureService(GWItemInfo itemInfo) {
    if (!itemInfo.getType().equals(decode(-16289, -12485))) {
      return false;// ensure we have the correct item type
    }
    if (itemInfo.getTypeKeywords().contains(decode(-16292, 8140))) {
      return false;
    }
    return true;
  }

  /**
   * Determine if the given item and info represent an un-federated feature service.
   * 
   * @param item
   *          the selected item.
   * @param itemInfo
   *          the selected item info as returned from the server.
   * @return {@code true} if the given item and info represents an un-federated feature service item;
   *         {@code false} otherwise.
   */
  public static boolean isUnFederatedFeatureService(GWItem item, GWItemInfo itemInfo) {
    if (!itemInfo.getType().equals(decode(-16309, -21724))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16364, -6819))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16301, -6759))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16274, 24928))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16309, -21724))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16271, 28958))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16315, 21701))) {
      return false;
    }
    return true;
  }

  /**
   * Determine if the given item and info represent a by-reference-collaborated Feature Service.
   * Either of two sets of type keywords qualifies.
   * 
   * @param item
   *          the item to be checked.
   * @param itemInfo
   *          the item info of the item being checked.
   * @return {@code true} if the given item and info represents a by-reference-collaborated Feature
   *         Service; {@code false} otherwise.
   */
  public static boolean isByRefCollaboratedFeatureService(GWItem item, GWItemInfo itemInfo) {
    if (itemInfo.getType().equals(decode(-16309, -21724))
        && itemInfo.getTypeKeywords().contains(decode(-16260, 1143))
        && itemInfo.getTypeKeywords().contains(decode(-16309, -21724))
        && itemInfo.getTypeKeywords().contains(decode(-16374, 3486))
        && itemInfo.getTypeKeywords().contains(decode(-16284, -18923))
        && itemInfo.getTypeKeywords().contains(decode(-16382, 24809))
        && itemInfo.getTypeKeywords().contains(decode(-16375, -255))
        && itemInfo.getTypeKeywords().contains(decode(-16300, -26435))) {
      return true;
    }
    if (!itemInfo.getType().equals(decode(-16309, -21724))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16258, 11861))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16274, 24928))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16309, -21724))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16364, -6819))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16271, 28958))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16301, -6759))) {
      return false;
    }
    return true;
  }

  /**
   * Check to see if the selected app is an App Builder Extension.
   * 
   * @param item
   *          the selected item from the member.
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if given item info represents an app builder extension (i.e., item is a
   *         URL type with the expected type keywords); {@code false} otherwise.
   */
  public static boolean isAppBuilderExtension(GWItem item, GWItemInfo itemInfo) {
    // first, we only care about URL types
    if (!item.getItemType().equals(GWItemType.url)) {
      return false;
    }
    // next, check for correct type keywords
    if (!itemInfo.getTypeKeywords().contains(decode(-16355, 13920))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16313, -27174))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16316, -30129))) {
      return false;
    }
    return true;
  }

  /**
   * Check to see if the selected item is an Insights Script file.
   * 
   * @param item
   *          the selected item from the member.
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if given item info represents an insights script; {@code false} otherwise.
   */
  public static boolean isInsightScript(GWItem item, GWItemInfo itemInfo) {
    if (!item.getItemType().equals(GWItemType.text)) {
      return false;
    }

    if (!itemInfo.getTypeKeywords().contains(decode(-16296, 31938))) {
      return false;
    }
    return true;
  }

  /**
   * Check to see if the selected item is an Kernel Gateway Connection.
   * 
   * @param item
   *          the selected item from the member.
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if given item info represents an Kernel Gateway Connection; {@code false}
   *         otherwise.
   */
  public static boolean isKernelGatewayConnection(GWItem item, GWItemInfo itemInfo) {
    if (!item.getItemType().equals(GWItemType.text)) {
      return false;
    }

    if (!itemInfo.getTypeKeywords().contains(decode(-16278, -16704))) {
      return false;
    }

    if (!itemInfo.getTypeKeywords().contains(decode(-16283, -24821))) {
      return false;
    }

    if (!itemInfo.getTypeKeywords().contains(decode(-16299, 662))) {
      return false;
    }

    return true;
  }

  /**
   * Check to see if the selected item is an Web Experience.
   * 
   * @param item
   *          the selected item from the member.
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if given item info represents an web experience; {@code false} otherwise.
   */
  public static boolean isWebExperience(GWItem item, GWItemInfo itemInfo) {
    if (!item.getItemType().equals(GWItemType.text)) {
      return false;
    }

    if (!itemInfo.getTypeKeywords().contains(decode(-16353, -32247))) {
      return false;
    }

    if (!itemInfo.getTypeKeywords().contains(decode(-16291, -21237))) {
      return false;
    }

    if (!itemInfo.getTypeKeywords().contains(decode(-16314, -32255))) {
      return false;
    }

    if (!itemInfo.getTypeKeywords().contains(decode(-16306, 28457))) {
      return false;
    }

    if (!itemInfo.getTypeKeywords().contains(decode(-16297, 18058))) {
      return false;
    }

    return true;
  }

  /**
   * Check to see if the selected item is an newstorymap.
   * 
   * @param item
   *          the selected item from the member.
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if given item info represents a newstorymap; {@code false} otherwise.
   */
  public static boolean isNewStoryMap(GWItem item, GWItemInfo itemInfo) {
    if (!item.getItemType().equals(GWItemType.text)) {
      return false;
    }

    if (!itemInfo.getType().equals(decode(-16376, -19470))) {
      return false;
    }

    if (!itemInfo.getTypeKeywords().contains(decode(-16277, -19139))) {
      return false;
    }

    if (!itemInfo.getTypeKeywords().contains(decode(-16366, 16249))) {
      return false;
    }

    return true;
  }

  /**
   * Check to see if the selected item is an Survey123.
   * 
   * @param item
   *          the selected item from the member.
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if given item info represents a Survey123; {@code false} otherwise.
   */
  public static boolean isSurvey123(GWItem item, GWItemInfo itemInfo) {
    if (!item.getItemType().equals(GWItemType.file)) {
      return false;
    }

    if (!itemInfo.getType().equals(decode(-16281, 2136))) {
      return false;
    }

    return true;
  }

  /**
   * Check to see if the selected item is an Feed item.
   * 
   * @param item
   *          the selected item from the member.
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if given item info represents a Feed item; {@code false} otherwise.
   */
  public static boolean isFeedItem(GWItem item, GWItemInfo itemInfo) {
    if (!item.getItemType().equals(GWItemType.url)) {
      return false;
    }

    if (!itemInfo.getType().equals(decode(-16354, -20261))) {
      return false;
    }

    return true;
  }

  /**
   * Check to see if the selected item is a Notebook item.
   * 
   * @param item
   *          the selected item from the member.
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if given item info represents a notebook item; {@code false} otherwise.
   */
  public static boolean isNotebookItem(GWItem item, GWItemInfo itemInfo) {
    if (!item.getItemType().equals(GWItemType.file)) {
      return false;
    }

    if (!itemInfo.getType().equals(decode(-16266, 22716))) {
      return false;
    }

    return true;
  }

  /**
   * Check to see if the selected item is an Business Analyst related item.
   * 
   * @param item
   *          the selected item from the member.
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if given item info represents a Business Analyst item (i.e., it carries
   *         one of the expected type keywords or a type keyword with one of the expected
   *         prefixes); {@code false} otherwise.
   */
  public static boolean isBusinessAnalysItem(GWItem item, GWItemInfo itemInfo) {
    if (!item.getItemType().equals(GWItemType.text)) {
      return false;
    }

    if (!itemInfo.getType().equals(decode(-16293, 23706))) {
      return false;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16372, -23819))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16268, -4312))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16308, 20811))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16368, 13832))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16365, 6969))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16305, -27394))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16367, 26452))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16363, 1078))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16269, -23362))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16384, -15830))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16273, 15559))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16311, 6005))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16359, 30381))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16361, 24911))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16318, -24305))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16302, -13115))) {
      return true;
    }

    if (itemInfo.getTypeKeywords().contains(decode(-16380, -22532))) {
      return true;
    }

    for (String itemType : itemInfo.getTypeKeywords()) {
      if (itemType.startsWith(decode(-16259, 27287))) {
        return true;
      }
      if (itemType.startsWith(decode(-16294, -13484))) {
        return true;
      }
      if (itemType.startsWith(decode(-16307, 21308))) {
        return true;
      }
      if (itemType.startsWith(decode(-16264, -24778))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Check to see if the specified item is a space time feature service.
   * 
   * @param item
   *          the selected item from the member.
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if given service represents a spacetime feature service; {@code false}
   *         otherwise.
   */
  public static boolean isSpatioTemporalFeatureService(GWItem item, GWItemInfo itemInfo) {
    if (!itemInfo.getType().equals(decode(-16309, -21724))) {
      return false;
    }

    if (!itemInfo.getTypeKeywords().contains(decode(-16275, 18386))) {
      return false;
    }

    return true;
  }

  /**
   * Check if the selected item is a proxied feature service.
   * 
   * @param item
   *          the selected item from the member.
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if given service represents a proxied feature service (i.e., a URL item
   *         of the feature service type with the expected type keyword); {@code false} otherwise.
   */
  public static boolean isProxiedFeatureService(GWItem item, GWItemInfo itemInfo) {
    if (!item.getItemType().equals(GWItemType.url)) {
      return false;
    }

    if (!itemInfo.getType().equals(decode(-16309, -21724))) {
      return false;
    }

    if (!itemInfo.getTypeKeywords().contains(decode(-16298, -15406))) {
      return false;
    }

    return true;
  }

  /**
   * Check to see if the selected item is a Dashboard.
   * 
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if given item info represents a dashboard; {@code false} otherwise.
   */
  public static boolean isDashboard(GWItemInfo itemInfo) {
    if (itemInfo.getType().equals(decode(-16270, 19734))) {
      return true;
    }
    return false;
  }

  /**
   * Check to see if the specified item is a hosted feature service.
   * 
   * @param item
   *          the selected item from the member.
   * @param itemInfo
   *          the selected item info.
   * @return {@code true} if given service represents an hosted feature service; {@code false}
   *         otherwise.
   */
  public static boolean isHostedFeatureService(GWItem item, GWItemInfo itemInfo) {
    if (!itemInfo.getType().equals(decode(-16309, -21724))) {
      return false;
    }
    if (!itemInfo.getTypeKeywords().contains(decode(-16295, -27381))) {
      return false;
    }
    return true;
  }
  
  
  /**
   * Check if given item info represents a map service.
   * 
   * @param itemInfo
   *          the item validation info.
   * @return {@code true} if given item info represents a map service.; {@code false} otherwise.
   */
  public static boolean isMapService(GWItemInfo itemInfo) {
    return itemInfo != null && itemInfo.getType().equals(decode(-16267, 7878));
  }  
    
  /**
   * Check if given item info represents a OGC Feature Server.
   * 
   * @param itemInfo
   *          the item validation info.
   * @return {@code true} if given item info represents a OGC Feature Server.; {@code false} otherwise.
   */
  public static boolean isOGCFeatureServer(GWItemInfo itemInfo) {
    return itemInfo != null && itemInfo.getType().equals(decode(-16379, 23086));
  }  

     
  /**
   * Check if given item info represents a Web Feature Service.
   * 
   * @param itemInfo
   *          the item validation info.
   * @return {@code true} if given item info represents a Web Feature Service.; {@code false} otherwise.
   */
  public static boolean isWFS(GWItemInfo itemInfo) {
    return itemInfo != null && itemInfo.getType().equals(decode(-16356, 14109));
  }  
    
  /**
   * Check if given item info represents a Web Map Service.
   * 
   * @param itemInfo
   *          the item validation info.
   * @return {@code true} if given item info represents a Web Map Service.; {@code false} otherwise.
   */
  public static boolean isWMS(GWItemInfo itemInfo) {
    return itemInfo != null && itemInfo.getType().equals(decode(-16286, -30489));
  }  

  /**
   * Decodes (and caches) an entry of the encoded string table.
   * 
   * @param id
   *          the encoded table index.
   * @param key
   *          the key for the two alternating character streams.
   * @return the decoded string.
   */
  private static String decode(int id, int key) {
    int index = (id ^ 0xffffc045) & 0xffff;
    if (decodedStrings[index] == null) {
      char[] chars = (encodedStrings[index] == null ? "" : encodedStrings[index]).toCharArray();
      int shift;
      switch ((chars.length == 0 ? 0 : chars[0] & 0xff)) {
        case 0: shift = 124; break;
        case 1: shift = 235; break;
        case 2: shift = 57; break;
        case 3: shift = 20; break;
        case 4: shift = 129; break;
        case 5: shift = 67; break;
        case 6: shift = 187; break;
        case 7: shift = 91; break;
        case 8: shift = 153; break;
        case 9: shift = 50; break;
        case 10: shift = 214; break;
        case 11: shift = 100; break;
        case 12: shift = 51; break;
        case 13: shift = 185; break;
        case 14: shift = 90; break;
        case 15: shift = 65; break;
        case 16: shift = 116; break;
        case 17: shift = 252; break;
        case 18: shift = 255; break;
        case 19: shift = 85; break;
        case 20: shift = 28; break;
        case 21: shift = 172; break;
        case 22: shift = 171; break;
        case 23: shift = 225; break;
        case 24: shift = 173; break;
        case 25: shift = 2; break;
        case 26: shift = 25; break;
        case 27: shift = 15; break;
        case 28: shift = 123; break;
        case 29: shift = 130; break;
        case 30: shift = 147; break;
        case 31: shift = 231; break;
        case 32: shift = 38; break;
        case 33: shift = 10; break;
        case 34: shift = 134; break;
        case 35: shift = 197; break;
        case 36: shift = 183; break;
        case 37: shift = 58; break;
        case 38: shift = 45; break;
        case 39: shift = 223; break;
        case 40: shift = 191; break;
        case 41: shift = 94; break;
        case 42: shift = 157; break;
        case 43: shift = 254; break;
        case 44: shift = 206; break;
        case 45: shift = 160; break;
        case 46: shift = 175; break;
        case 47: shift = 159; break;
        case 48: shift = 226; break;
        case 49: shift = 61; break;
        case 50: shift = 246; break;
        case 51: shift = 19; break;
        case 52: shift = 33; break;
        case 53: shift = 121; break;
        case 54: shift = 168; break;
        case 55: shift = 135; break;
        case 56: shift = 178; break;
        case 57: shift = 243; break;
        case 58: shift = 96; break;
        case 59: shift = 32; break;
        case 60: shift = 122; break;
        case 61: shift = 62; break;
        case 62: shift = 224; break;
        case 63: shift = 209; break;
        case 64: shift = 234; break;
        case 65: shift = 142; break;
        case 66: shift = 128; break;
        case 67: shift = 101; break;
        case 68: shift = 73; break;
        case 69: shift = 195; break;
        case 70: shift = 167; break;
        case 71: shift = 136; break;
        case 72: shift = 218; break;
        case 73: shift = 253; break;
        case 74: shift = 0; break;
        case 75: shift = 30; break;
        case 76: shift = 113; break;
        case 77: shift = 95; break;
        case 78: shift = 210; break;
        case 79: shift = 242; break;
        case 80: shift = 37; break;
        case 81: shift = 75; break;
        case 82: shift = 84; break;
        case 83: shift = 109; break;
        case 84: shift = 216; break;
        case 85: shift = 169; break;
        case 86: shift = 64; break;
        case 87: shift = 76; break;
        case 88: shift = 1; break;
        case 89: shift = 244; break;
        case 90: shift = 31; break;
        case 91: shift = 29; break;
        case 92: shift = 144; break;
        case 93: shift = 222; break;
        case 94: shift = 89; break;
        case 95: shift = 103; break;
        case 96: shift = 229; break;
        case 97: shift = 141; break;
        case 98: shift = 43; break;
        case 99: shift = 120; break;
        case 100: shift = 56; break;
        case 101: shift = 26; break;
        case 102: shift = 4; break;
        case 103: shift = 180; break;
        case 104: shift = 227; break;
        case 105: shift = 3; break;
        case 106: shift = 117; break;
        case 107: shift = 189; break;
        case 108: shift = 199; break;
        case 109: shift = 127; break;
        case 110: shift = 162; break;
        case 111: shift = 55; break;
        case 112: shift = 77; break;
        case 113: shift = 9; break;
        case 114: shift = 149; break;
        case 115: shift = 87; break;
        case 116: shift = 233; break;
        case 117: shift = 207; break;
        case 118: shift = 54; break;
        case 119: shift = 204; break;
        case 120: shift = 115; break;
        case 121: shift = 247; break;
        case 122: shift = 238; break;
        case 123: shift = 106; break;
        case 124: shift = 22; break;
        case 125: shift = 155; break;
        case 126: shift = 205; break;
        case 127: shift = 163; break;
        case 128: shift = 196; break;
        case 129: shift = 68; break;
        case 130: shift = 179; break;
        case 131: shift = 208; break;
        case 132: shift = 170; break;
        case 133: shift = 97; break;
        case 134: shift = 174; break;
        case 135: shift = 99; break;
        case 136: shift = 5; break;
        case 137: shift = 118; break;
        case 138: shift = 24; break;
        case 139: shift = 71; break;
        case 140: shift = 107; break;
        case 141: shift = 221; break;
        case 142: shift = 212; break;
        case 143: shift = 110; break;
        case 144: shift = 78; break;
        case 145: shift = 161; break;
        case 146: shift = 148; break;
        case 147: shift = 213; break;
        case 148: shift = 72; break;
        case 149: shift = 152; break;
        case 150: shift = 215; break;
        case 151: shift = 6; break;
        case 152: shift = 17; break;
        case 153: shift = 198; break;
        case 154: shift = 112; break;
        case 155: shift = 14; break;
        case 156: shift = 80; break;
        case 157: shift = 230; break;
        case 158: shift = 133; break;
        case 159: shift = 21; break;
        case 160: shift = 49; break;
        case 161: shift = 46; break;
        case 162: shift = 63; break;
        case 163: shift = 194; break;
        case 164: shift = 83; break;
        case 165: shift = 81; break;
        case 166: shift = 102; break;
        case 167: shift = 211; break;
        case 168: shift = 202; break;
        case 169: shift = 249; break;
        case 170: shift = 239; break;
        case 171: shift = 44; break;
        case 172: shift = 177; break;
        case 173: shift = 53; break;
        case 174: shift = 166; break;
        case 175: shift = 165; break;
        case 176: shift = 192; break;
        case 177: shift = 190; break;
        case 178: shift = 181; break;
        case 179: shift = 60; break;
        case 180: shift = 66; break;
        case 181: shift = 16; break;
        case 182: shift = 138; break;
        case 183: shift = 35; break;
        case 184: shift = 79; break;
        case 185: shift = 111; break;
        case 186: shift = 126; break;
        case 187: shift = 125; break;
        case 188: shift = 193; break;
        case 189: shift = 104; break;
        case 190: shift = 143; break;
        case 191: shift = 220; break;
        case 192: shift = 42; break;
        case 193: shift = 40; break;
        case 194: shift = 245; break;
        case 195: shift = 74; break;
        case 196: shift = 201; break;
        case 197: shift = 137; break;
        case 198: shift = 108; break;
        case 199: shift = 250; break;
        case 200: shift = 11; break;
        case 201: shift = 7; break;
        case 202: shift = 41; break;
        case 203: shift = 105; break;
        case 204: shift = 131; break;
        case 205: shift = 241; break;
        case 206: shift = 203; break;
        case 207: shift = 119; break;
        case 208: shift = 114; break;
        case 209: shift = 59; break;
        case 210: shift = 154; break;
        case 211: shift = 82; break;
        case 212: shift = 217; break;
        case 213: shift = 70; break;
        case 214: shift = 182; break;
        case 215: shift = 237; break;
        case 216: shift = 240; break;
        case 217: shift = 18; break;
        case 218: shift = 145; break;
        case 219: shift = 219; break;
        case 220: shift = 23; break;
        case 221: shift = 146; break;
        case 222: shift = 251; break;
        case 223: shift = 13; break;
        case 224: shift = 92; break;
        case 225: shift = 34; break;
        case 226: shift = 88; break;
        case 227: shift = 52; break;
        case 228: shift = 248; break;
        case 229: shift = 48; break;
        case 230: shift = 232; break;
        case 231: shift = 236; break;
        case 232: shift = 200; break;
        case 233: shift = 39; break;
        case 234: shift = 140; break;
        case 235: shift = 186; break;
        case 236: shift = 184; break;
        case 237: shift = 36; break;
        case 238: shift = 47; break;
        case 239: shift = 150; break;
        case 240: shift = 164; break;
        case 241: shift = 156; break;
        case 242: shift = 132; break;
        case 243: shift = 8; break;
        case 244: shift = 69; break;
        case 245: shift = 188; break;
        case 246: shift = 176; break;
        case 247: shift = 12; break;
        case 248: shift = 98; break;
        case 249: shift = 151; break;
        case 250: shift = 139; break;
        case 251: shift = 228; break;
        case 252: shift = 158; break;
        case 253: shift = 86; break;
        case 254: shift = 27; break;
        default: shift = 93; break;
      }
      int evenKey = (key & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((key & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int position = 0; position < chars.length; position++) {
        if (position % 2 == 0) {
          chars[position] = (char) (chars[position] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        } else {
          chars[position] = (char) (chars[position] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }
    
}
