/*
 * Fetches legend swatches and layer metadata from a map server through its SOAP binding, turns
 * them into JSON, and can store the swatch images in an object store under keys built from hash
 * codes. generateLegends and getLayerInfos each build their own stub for the endpoint and work on
 * its default map. Their results are joined by layer ID in legendsJson. updateLegendCache reads
 * the image bytes of every legend class and rewrites each class's URL to point at the stored copy.
 * isLegendURLPresent and checkURLPresentInJSON inspect only the first class of the first layer.
 * JSON keys and log texts come from the STRINGS table, decoded once when the class loads.
 */
package com.esri.gw.tools.legend;

import com.esri.arcgisws.EsriImageFormat;
import com.esri.arcgisws.EsriImageReturnType;
import com.esri.arcgisws.ImageType;
import com.esri.arcgisws.MapLayerInfo;
import com.esri.arcgisws.MapServerBindingStub;
import com.esri.arcgisws.MapServerLegendClass;
import com.esri.arcgisws.MapServerLegendGroup;
import com.esri.arcgisws.MapServerLegendInfo;
import com.esri.arcgisws.MapServerLegendPatch;
import com.esri.arcgisws.MapServerPort;
import com.esri.arcgisws.runtime.util.Base64;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Logger;

public class LegendGenerator {
   /**
    * Request settings built once and shared by all calls: the patch sizes the swatches, and the
    * two image types choose between inline bytes and server URLs.
    */
   private static final MapServerLegendPatch legendPatch = createLegendPatch(96, 20, 20);
   private static final ImageType mimeImageType = createImageType(true);
   private static final ImageType urlImageType = createImageType(false);
   public static final String IMAGE_FORMAT = "png";

   public static final String LEGEND_STORE_FOLDER = "";
   public static final String LEGEND_CONTENT_TYPE = "";
   /**
    * Count of leading bytes read from a swatch response to test its signature.
    */
   public static final int IMAGE_HEADER_BYTES = 4;
   public static final String LEGEND_LOCAL_CACHE_URL = "";
   /**
    * Read timeout in milliseconds for the swatch probe in isLegendURLPresent.
    */
   public static final int SOCKET_TIMEOUT = 90000;
   private static final Logger logger = Logger.getLogger(LegendGenerator.class.getName());
   public static final String LEGEND_LOCAL_CACHE_IMAGE_NAME = "";

   //Strings are kept masked and unmasked when the class is loaded
   private static final String[] STRINGS = decodeStrings(new String[] {
      "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", ""
   });

   /**
    * Each entry is decoded on its own and stored at the same position, so STRINGS[i] corresponds
    * to literal i.
    */
   private static String[] decodeStrings(String[] encoded)
   {
      String[] decoded = new String[encoded.length];
      for (int i = 0; i < encoded.length; i++)
      {
         decoded[i] = decodeString(encoded[i]);
      }
      return decoded;
   }

   /**
    * XORs each character with a mask picked by its position modulo 5, cycling through five fixed
    * values, so characters 0, 5 and 10 share a mask. Applying the same pass twice returns the
    * input. The result is interned, so equal decoded texts share one instance.
    */
   private static String decodeString(String encoded)
   {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
         int mask;
         switch (i % 5)
         {
            case 0:
               mask = 113;
               break;
            case 1:
               mask = 107;
               break;
            case 2:
               mask = 71;
               break;
            case 3:
               mask = 81;
               break;
            default:
               mask = 58;
               break;
         }
         chars[i] = (char) (chars[i] ^ mask);
      }
      return new String(chars).intern();
   }
   
   /**
    * Builds a new stub on every call. forMime picks one of the shared image types, so the swatches
    * arrive either as bytes in getImageData or as links in getImageURL.
    */
   public static MapServerLegendInfo[] generateLegends(String restEndPoint, boolean forMime)
   {
      MapServerPort mapServer = new MapServerBindingStub(restEndPoint);
      String currentMap = mapServer.getDefaultMapName();
      MapServerLegendInfo[] legendsInfo = mapServer.getLegendInfo(currentMap, null, legendPatch, forMime ? mimeImageType : urlImageType);
      return legendsInfo;
   }
   
   /**
    * Maps each layer ID of the default map to its type and scale range; if an ID repeats, the last
    * entry wins. legendInfoToJson looks entries up here by ID.
    */
   public static HashMap<Integer, LayerInfo> getLayerInfos(String restEndPoint)
   {
      MapServerPort mapServer = new MapServerBindingStub(restEndPoint);
      String currentMap = mapServer.getDefaultMapName();
      MapLayerInfo[] mapLayerInfos =  mapServer.getServerInfo(currentMap).getMapLayerInfos();
      HashMap<Integer, LayerInfo> ret = new HashMap<Integer, LayerInfo>();
      for(MapLayerInfo mapLayerInfo : mapLayerInfos)
      {
         LayerInfo layerInfo = new LayerInfo();
         layerInfo.setLayerType(mapLayerInfo.getLayerType());
         layerInfo.setMinScale(mapLayerInfo.getMinScale());
         layerInfo.setMaxScale(mapLayerInfo.getMaxScale());
         ret.put(mapLayerInfo.getLayerID(), layerInfo);
      }
      return ret;
   }

   /**
    * Produces one object holding an array under STRINGS[2], with one element per legend entry in
    * input order. lyrInfo must hold every layer ID found in mapLegendInfo.
    */
   public static JSONObject legendsJson(MapServerLegendInfo[] mapLegendInfo, HashMap<Integer, LayerInfo> lyrInfo)
   {
      JSONObject json = new JSONObject();
      JSONArray legends = new JSONArray();

      for (MapServerLegendInfo legendInfo : mapLegendInfo)
      {
         legends.put(legendInfoToJson(legendInfo, lyrInfo));
      }
      json.put(STRINGS[2], legends);
      
      return json;
   }   

   /**
    * Returns true only when the first class's URL answers HTTP 200 and its body starts with the
    * expected four bytes. Null or empty input returns false without connecting. Any exception
    * inside the try, including a layer without groups or classes, also yields false.
    */
   public static boolean isLegendURLPresent(MapServerLegendInfo[] legendInfos, int httpConnTimout) throws Exception
   {
      InputStream is = null;
      if(legendInfos != null && legendInfos.length > 0)
      {
         try
         {
            //Verify that the URL is not blank
            String imageURL = legendInfos[0].getLegendGroups()[0].getLegendClasses()[0].getSymbolImage().getImageURL();
            if(imageURL != null && imageURL.length() > 0)
            {
               HttpURLConnection con = (HttpURLConnection) new URL(imageURL).openConnection();
               // A zero or negative value leaves the connection's default connect timeout
               // unchanged.
               if (httpConnTimout > 0) {
                  con.setConnectTimeout(httpConnTimout);
               }
               con.setReadTimeout(SOCKET_TIMEOUT);
               if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
               {
                  //Check header of image to see if it is PNG
                  is = con.getInputStream();
                  //Read the header
                  byte[] header = new byte[IMAGE_HEADER_BYTES];
                  int bytesRead = 0;
                  // read may deliver fewer bytes than requested, so it is called again until the
                  // stream ends or a read fills the rest. Positions never written stay zero, and
                  // none of the four expected values is zero, so a short body cannot pass.
                  while((bytesRead != -1) && (IMAGE_HEADER_BYTES - bytesRead > 0))
                  {
                     bytesRead = is.read(header, 0 + bytesRead, IMAGE_HEADER_BYTES - bytesRead);
                  }
                  //Hardcoded chars: "PNG"
                  if(header[0] == -119 && header[1] == 80 && header[2] == 78 && header[3] == 71)
                  {
                     //true means image data stream is as expected
                     return true;
                  }
               }
               else
               {
                  //false means http error
                  return false;
               }
            }
            // Reached when the URL is empty or the header does not match.
            return false;
         }
         catch(Exception ex)
         {
            return false;
         }
         finally
         {
            if(is != null)
            {
               is.close();
               is = null;
            }
         } 
      }
      return false;
   }

   /**
    * Synchronized on the class, so concurrent calls cannot interleave the existence check with the
    * puts. The endpoint must be nonempty, cache and legends non-null, and at least one class
    * present; otherwise it logs and throws LegendException. If the key already exists, nothing is
    * written again and only the URLs are rewritten. Otherwise a JSON record of the endpoint and
    * both hashes is stored, followed by each swatch.
    */
   public static synchronized void updateLegendCache(String restEndPoint, MapServerLegendInfo[] legendInfos, IObjectStore cache, String basePath) throws Exception
   {
      if((GWUtil.isEmpty(restEndPoint)) || (cache == null) || (legendInfos == null))
      {
         logger.info(STRINGS[16]+restEndPoint+STRINGS[11]+legendInfos+STRINGS[15]+cache);
         throw new LegendException(STRINGS[8]);
      }
      String legendHash = buildLegendHash(legendInfos);
      if(legendHash == null)
      {
         logger.info(STRINGS[9]);
         throw new LegendException(STRINGS[12]);
      }
      // The endpoint's String.hashCode, so equal endpoints share the prefix; for example "ab"
      // gives 97*31+98 = 3105. A negative hash keeps its minus sign.
      String urlAlphaNumericHash = String.valueOf(restEndPoint.hashCode()).replace("", "");
      // The key depends on both the endpoint and the current set of layer IDs and labels, so a
      // changed label set gives a new key and fresh writes.
      String legendCacheKey = STRINGS[14] + urlAlphaNumericHash + LEGEND_LOCAL_CACHE_IMAGE_NAME + legendHash + LEGEND_LOCAL_CACHE_IMAGE_NAME + STRINGS[10];
      boolean updateCache = false;
      if(cache.exists(legendCacheKey))
      {
         updateCache = true;
      }
      if(!updateCache)
      {
         JSONObject jsonObj = new JSONObject();
         jsonObj.put(STRINGS[13], restEndPoint);
         jsonObj.put(STRINGS[17], urlAlphaNumericHash);
         jsonObj.put(STRINGS[18], legendHash);
         cache.put(legendCacheKey, new String(jsonObj.toString()));
      }
      //Update the legendInfos object to have the internal local key
      for (MapServerLegendInfo legendInfo : legendInfos)
      {
         String layerIdString = String.valueOf(legendInfo.getLayerID());
         for (MapServerLegendGroup legendGroup : legendInfo.getLegendGroups())
         {
            if (legendGroup.getLegendClasses() != null)
            {
               for (MapServerLegendClass legendClass : legendGroup.getLegendClasses())
               {
                  //Store image in cache
                  String label = layerIdString + legendClass.getLabel();
                  int labelHash = label.hashCode();
                  String localCachedName = STRINGS[14] + urlAlphaNumericHash + LEGEND_LOCAL_CACHE_IMAGE_NAME
                      + String.valueOf(labelHash).replace("", "") + LEGEND_LOCAL_CACHE_IMAGE_NAME + IMAGE_FORMAT;
                  if (!updateCache)
                  {
                     // Needs the image bytes, which generateLegends returns when forMime is true.
                     byte[] imageData = legendClass.getSymbolImage().getImageData();
                     cache.put(localCachedName, new ByteArrayInputStream(imageData));
                  }
                  // Runs whether or not images were stored in this call, so callers get cache URLs
                  // either way.
                  String localCacheRealURL = basePath + LEGEND_LOCAL_CACHE_IMAGE_NAME + localCachedName;
                  legendClass.getSymbolImage().setImageURL(localCacheRealURL);
               }
            }
         }
      }

   }
   
   /**
    * Reads back whatever is stored under key, such as a swatch name built in updateLegendCache.
    */
   public static InputStream getLegendSwatch(IObjectStore cache, String key) throws Exception
   {
      return cache.getAsInputStream(key);
   }

   private static MapServerLegendPatch createLegendPatch(double dpi, double height, double width)
   {
      MapServerLegendPatch legendPatch = new MapServerLegendPatch();
      legendPatch.setImageDPI(96);
      legendPatch.setWidth(20);
      legendPatch.setHeight(20);
      return legendPatch;
   }
   
   /**
    * Always PNG; forMime chooses between bytes returned inline and a URL on the server.
    */
   private static ImageType createImageType(boolean forMime)
   {
      ImageType imageType = new ImageType();
      imageType.setImageFormat(EsriImageFormat.esriImagePNG);
      if(forMime)
      {
         imageType.setImageReturnType(EsriImageReturnType.esriImageReturnMimeData);
      }
      else
      {
         imageType.setImageReturnType(EsriImageReturnType.esriImageReturnURL);
      }
      return imageType;
   }
   
   /**
    * Reads type and scale for the layer from lyrInfo by layer ID, then flattens the classes of all
    * groups into one array in order. A group with a null class list adds nothing.
    */
   private static JSONObject legendInfoToJson(MapServerLegendInfo legendInfo, HashMap<Integer, LayerInfo> lyrInfo)
   {
      JSONObject layer = new JSONObject();
      layer.put(STRINGS[7], legendInfo.getLayerID());
      layer.put(STRINGS[4], legendInfo.getName());
      layer.put(STRINGS[6], lyrInfo.get(legendInfo.getLayerID()).getLayerType());
      layer.put(STRINGS[3], lyrInfo.get(legendInfo.getLayerID()).getMinScale());
      layer.put(STRINGS[5], lyrInfo.get(legendInfo.getLayerID()).getMaxScale());
      JSONArray legends = new JSONArray();
      for (MapServerLegendGroup group : legendInfo.getLegendGroups())
      {
         if (group.getLegendClasses() != null)
         {
            for (MapServerLegendClass legend : group.getLegendClasses())
            {
               legends.put(legendClassToJson(legend));
            }
         }
      }
      layer.put(STRINGS[1], legends);
      return layer;
   }
   
   /**
    * Carries both the URL and the Base64 image bytes. Null bytes are written as an empty value, so
    * the key is always present.
    */
   private static JSONObject legendClassToJson(MapServerLegendClass legend)
   {
      JSONObject legendObject = new JSONObject();
      legendObject.put(STRINGS[20], legend.getLabel());
      legendObject.put(STRINGS[0], legend.getSymbolImage().getImageURL());
      String data = legend.getSymbolImage().getImageData() != null ? Base64.encode(legend.getSymbolImage().getImageData()) : "";
      legendObject.put(STRINGS[19], data);
      return legendObject;
   }

   /**
    * Joins layer ID and label for every class in order, then returns the decimal String.hashCode
    * of that text. For example, layer 0 with label "a" gives "0a", and 48*31+97 = 1585. The same
    * classes in a different order usually give a different hash.
    */
   private static String buildLegendHash(MapServerLegendInfo[] legendInfos)
   {
      StringBuilder legendHash = new StringBuilder();
      for (MapServerLegendInfo legendInfo : legendInfos)
      {
         String layerIdString = String.valueOf(legendInfo.getLayerID());
         for (MapServerLegendGroup legendGroup : legendInfo.getLegendGroups())
         {
            if (legendGroup.getLegendClasses() != null)
            {
               for (MapServerLegendClass legendClass : legendGroup.getLegendClasses())
               {
                  legendHash.append(layerIdString + "" + legendClass.getLabel() + "");
               }
            }
         }
      }
      // Every class appends at least the digits of its layer ID, so this is false only when no
      // group held a class, and then null is returned.
      if (legendHash.toString().length() > 0)
      {
         return String.valueOf(legendHash.toString().hashCode()).replace("", "");
      }
      return null;
   }

   /**
    * JSON-side counterpart of isLegendURLPresent. It checks only that the first legend of the
    * first layer in legendsJson output has a nonempty URL, without contacting it. A null object or
    * an empty layers or legend array gives false.
    */
   public static boolean checkURLPresentInJSON(JSONObject legendJson)
   {
      if(legendJson == null)
      {
         return false;
      }
      JSONArray layers = legendJson.getJSONArray(STRINGS[2]);
      if(layers != null && layers.length() > 0)
      {
         JSONObject layer1Obj = (JSONObject)layers.get(0);
         if(layer1Obj != null)
         {
            JSONArray legendArray = layer1Obj.getJSONArray(STRINGS[1]);
            if(legendArray != null && legendArray.length() > 0)
            {
               JSONObject legendObj = (JSONObject)legendArray.get(0);
               if(legendObj != null)
               {
                  String legendURL = legendObj.getString(STRINGS[0]);
                  if(legendURL != null && legendURL.length() > 0)
                  {
                     return true;
                  }
               }
            }
         }
      }
      return false;
   }
 }
