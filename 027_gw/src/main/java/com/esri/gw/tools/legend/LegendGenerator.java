/*
 * Fetches legend and layer metadata from an ArcGIS map service, parses the XML replies into
 * MapServerLegendInfo and MapLayerInfo objects, and turns them into JSON or caches their swatch
 * images in an object store. generateLegends and getLayerInfos first call getDefaultMapName,
 * because the legend and layer-info request bodies are filled in with that map name before they
 * are sent. Every service request goes through handleHttpRequest, which logs failures and returns
 * null, so callers mostly report failure as null rather than throwing. updateLegendCache rewrites
 * each legend class's image URL to point at its cached swatch, so legends serialized by
 * legendsJson after that call carry the cached URLs.
 */
package com.esri.gw.tools.legend;

import com.esri.arcgisws.EsriImageReturnType;
import com.esri.arcgisws.ImageResult;
import com.esri.arcgisws.MapLayerInfo;
import com.esri.arcgisws.MapServerLegendClass;
import com.esri.arcgisws.MapServerLegendGroup;
import com.esri.arcgisws.MapServerLegendInfo;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.ReadWriteUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Extracts the legend information from an ArcGIS map service.
 */
public class LegendGenerator {

	/**
	 * Shared logger used for request, parse and encoding failures; failures are logged here
	 * instead of being thrown to callers.
	 */
	private static final Log log = LogFactory.getLog(LegendGenerator.class);

	public static final String IMAGE_FORMAT = "png";
	public static final String LEGEND_STORE_FOLDER = "";
	public static final String LEGEND_CONTENT_TYPE = "";
	/**
	 * Number of leading bytes that isLegendURLPresent reads from a fetched image and compares with
	 * the PNG signature.
	 */
	public static final int IMAGE_HEADER_BYTES = 4;
	public static final String LEGEND_LOCAL_CACHE_URL = "";

	/**
	 * default timeouts
	 */
	public static final int SOCKET_TIMEOUT = 90 * 1000;
	/**
	 * Connect timeout for handleHttpRequest; isLegendURLPresent takes its connect timeout from the
	 * caller but reuses SOCKET_TIMEOUT as its read timeout.
	 */
	public static final int CONNECTION_TIMEOUT = 5 * 1000;

	public static final String LEGEND_LOCAL_CACHE_IMAGE_NAME = "";

	/**
	 * Header value sent with every handleHttpRequest call; it is assigned once, in the static
	 * initializer, after the string table is built.
	 */
	private static String requestHeaderValue;

	/**
	 * Upper bound handed to ReadWriteUtil.readMaxBytesFromStream; when that call returns null the
	 * whole request is treated as failed.
	 */
	private static final int MAX_RESPONSE_BYTES = 10 * 1024 * 1024; // 10 megabytes

	// string table; entries are XOR-decoded when the class is loaded
	private static final String[] STRINGS;

	static {
		// The table is filled once at class load, and every entry passes through decode before any
		// method can read it; the indices are used throughout the class as XML tag names, JSON
		// keys, header names, charset names and log texts, so reordering entries changes all of
		// those uses.
		String[] strings = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		for (int i = 0; i < strings.length; i++) {
			strings[i] = decode(strings[i]);
		}
		STRINGS = strings;
		// Decoded with the same routine as the table, so it is ready before any request is sent.
		requestHeaderValue = decode("");
	}

	/**
	 * XORs each character with one of five fixed keys chosen by its position modulo 5, so the
	 * sixth character uses the same key as the first; because XOR is its own inverse, applying
	 * decode twice returns the input.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 109;
				break;
			case 1:
				key = 78;
				break;
			case 2:
				key = 45;
				break;
			case 3:
				key = 122;
				break;
			default:
				key = 85;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}

	/**
	 * Resolves the default map name and then fetches the legends for it; iDisplayImage selects
	 * embedded image data (true) or image URLs (false). Returns null when the map name cannot be
	 * found, when the legend request fails, or when an IOException is raised.
	 */
	public static MapServerLegendInfo[] generateLegends(String fsRESTUrl, boolean iDisplayImage) {
		MapServerLegendInfo[] toret = null;

		try {
			// get the default Map name (this is needed)
			String defaultMapName = getDefaultMapName(fsRESTUrl);
			if (defaultMapName == null) {
				return null;
			}
			// getLegendInfo can itself return null, which is passed straight through.
			toret = getLegendInfo(fsRESTUrl, defaultMapName, iDisplayImage);
		} catch (IOException e) {
			// possible exception here is manageable ignore...
		}
		return toret;
	}

	/**
	 * get all the layer infos specifically layer id to type mapping
	 * 
	 * @param fsRESTUrl
	 */
	public static HashMap<Integer, LayerInfo> getLayerInfos(String fsRESTUrl) {

		// Builds the layer ID to LayerInfo map by copying only the layer type and the min and max
		// scale from each MapLayerInfo; a missing map name or an IOException yields null.
		try {
			// get the default Map name (this is needed)
			String defaultMapName = getDefaultMapName(fsRESTUrl);
			if (defaultMapName == null) {
				return null;
			}

			MapLayerInfo[] layerInfos = getMapLayerInfos(fsRESTUrl, defaultMapName);

			HashMap<Integer, LayerInfo> layerInfoMap = new HashMap<Integer, LayerInfo>();

			for (MapLayerInfo mapLayerInfo : layerInfos) {
				LayerInfo alInfo = new LayerInfo();
				alInfo.setLayerType(mapLayerInfo.getLayerType());
				alInfo.setMinScale(mapLayerInfo.getMinScale());
				alInfo.setMaxScale(mapLayerInfo.getMaxScale());
				// A repeated layer ID overwrites the earlier entry, so only the last one is kept.
				layerInfoMap.put(mapLayerInfo.getLayerID(), alInfo);
			}

			return layerInfoMap;
		} catch (IOException e) {
			// possible exception here is manageable ignore...
		}

		return null;
	}

	/**
	 * creates a json object holding an array with the legend of each layer
	 * 
	 * @param mapLegendInfo
	 * @param lyrInfo
	 */
	public static JSONObject legendsJson(MapServerLegendInfo[] mapLegendInfo, HashMap<Integer, LayerInfo> lyrInfo) {

		JSONObject legendResponse = new JSONObject();
		JSONArray layerArray = new JSONArray();

		// One JSON object per legend info, in input order. lyrInfo must hold every layer ID found
		// in mapLegendInfo, since layerToJson dereferences each lookup without checking it.
		for (MapServerLegendInfo mslInfo : mapLegendInfo) {
			JSONObject layerObject = layerToJson(mslInfo, lyrInfo);
			layerArray.put(layerObject);
		}

		legendResponse.put(STRINGS[38], layerArray);
		return legendResponse;
	}

	/**
	 * Probes only the first legend class of the first group of the first layer: it fetches that
	 * image URL and returns true only for an HTTP 200 response whose first four bytes match the
	 * PNG signature.
	 */
	public static boolean isLegendURLPresent(MapServerLegendInfo[] linfos, int httpConnTimeout) throws Exception {
		boolean isLegendURLPresent = false;
		InputStream stream = null;
		// lets execute an HttpGet using URL connection and see if it returns a
		// PNG.
		if (linfos == null || linfos.length <= 0)
			return false;
		try {
			// Empty group or class arrays, or a missing symbol image, throw here; the catch below
			// turns that into false.
			String urlString = linfos[0].getLegendGroups()[0].getLegendClasses()[0].getSymbolImage().getImageURL();
			if (urlString == null || urlString.length() <= 0)
				return false;
			HttpURLConnection con = (HttpURLConnection) new URL(urlString).openConnection();
			// A zero or negative value leaves the connection's default connect timeout in place.
			if (httpConnTimeout > 0)
				con.setConnectTimeout(httpConnTimeout);
			con.setReadTimeout(SOCKET_TIMEOUT);
			int status = con.getResponseCode();
			// Any non-200 status, or a header that does not match, leaves the result false.
			if (status == HttpURLConnection.HTTP_OK) {

				stream = con.getInputStream();
				byte[] imageHeader = new byte[IMAGE_HEADER_BYTES];

				int readResult = 0;

				while ((readResult != -1) && (IMAGE_HEADER_BYTES - readResult > 0))
					readResult = stream.read(imageHeader, 0 + readResult, IMAGE_HEADER_BYTES - readResult);

				// PNG signature
				if (imageHeader[0] == (byte) 0x89 && imageHeader[1] == (byte) 0x50 && imageHeader[2] == (byte) 0x4E
						&& imageHeader[3] == (byte) 0x47) {
					isLegendURLPresent = true;
				}
			}
		} catch (Exception e) {
			return false;
		} finally {
			// Closing happens in finally, so an IOException from close reaches the caller even
			// after the catch has already chosen to return false.
			if (stream != null)
				stream.close();
		}

		return isLegendURLPresent;
	}

	/**
	 * Synchronized on the class so that two callers cannot both find the info entry missing and
	 * both write it and its swatches. The info key combines a hash of the service URL with
	 * legendsHash, and its existence decides whether swatches are written; image URLs are
	 * rewritten in either case.
	 */
	public static synchronized void updateLegendCache(String fsRESTUrl, MapServerLegendInfo[] legendInfo, IObjectStore objectStore, String appURL)
			throws Exception {
		// A missing URL, store or legend array is rejected with a LegendException before anything
		// is written.
		if (GWUtil.isEmpty(fsRESTUrl) || objectStore == null || legendInfo == null) {
			throw new LegendException(STRINGS[49]);
		}

		String legendsHash = legendsHash(legendInfo);

		// legendsHash returns null when no layer has any legend class, so there is nothing to
		// cache.
		if (legendsHash == null) {
			throw new LegendException(STRINGS[55]);
		}
		// Derived from String.hashCode of the URL text, so the same URL always yields the same key
		// part across calls.
		String feaURLHash = String.valueOf(fsRESTUrl.hashCode()).replace("", "");

		// upsert the node; the swatches are only written along with a new node
		String infoFileName = STRINGS[50] + feaURLHash + "" + legendsHash + "" + STRINGS[51];
		// When the info entry already exists, this URL and label set were cached before: swatches
		// are not written again, but the loop below still sets each class's image URL.
		boolean infoExists = objectStore.exists(infoFileName);
		if (!infoExists) {
			JSONObject infoJson = new JSONObject();
			infoJson.put(STRINGS[54], fsRESTUrl);
			infoJson.put(STRINGS[56], feaURLHash);
			infoJson.put(STRINGS[52], legendsHash);
			// create the file
			objectStore.put(infoFileName, infoJson.toString());
		}

		// Each swatch key comes from the URL hash plus the hash of the layer ID joined with the
		// class label, so two classes with the same layer and label share one key and one URL.
		for (MapServerLegendInfo mlinfo : legendInfo) {
			String layerId = String.valueOf(mlinfo.getLayerID());
			MapServerLegendGroup[] mslegroup = mlinfo.getLegendGroups();
			for (MapServerLegendGroup msgroup : mslegroup) {
				if (msgroup.getLegendClasses() != null) {
					for (MapServerLegendClass mslc : msgroup.getLegendClasses()) {
						String labelLayerId = layerId + mslc.getLabel();
						String swatchKey = STRINGS[53] + feaURLHash + ""
								+ String.valueOf(labelLayerId.hashCode()).replace("", "") + "" + STRINGS[57];

						// create the file
						if (!infoExists) {
							// The legends must have been fetched with image data, because a class
							// without image data makes the ByteArrayInputStream constructor throw.
							byte[] swatch = mslc.getSymbolImage().getImageData();
							objectStore.put(swatchKey, new ByteArrayInputStream(swatch));
						}
						// set the image URL
						String s = appURL + "" + swatchKey;
						// Mutates the caller's legend objects in place, so the caller sees the
						// cached URLs afterwards.
						mslc.getSymbolImage().setImageURL(s);
					}
				}
			}
		}

	}

	/**
	 * retrieves a swatch
	 * 
	 * @throws Exception
	 */
	public static InputStream getLegendSwatch(IObjectStore objStore, String swatchKey) throws Exception {

		// The key is the part of a cached URL after appURL, as built by updateLegendCache.
		return objStore.getAsInputStream(swatchKey);
	}

	/**
	 * converts the legend of one layer to json
	 * 
	 * @param msi
	 * @param lyrInfo
	 */
	private static JSONObject layerToJson(MapServerLegendInfo msi, HashMap<Integer, LayerInfo> lyrInfo) {
		// lyrInfo is looked up three times by layer ID; a layer missing from it throws a
		// NullPointerException. Groups whose class array is null are skipped, but the group array
		// itself must be non-null.
		JSONObject layerObject = new JSONObject();
		layerObject.put(STRINGS[18], msi.getLayerID());
		layerObject.put(STRINGS[21], msi.getName());
		layerObject.put(STRINGS[22], lyrInfo.get(msi.getLayerID()).getLayerType());
		layerObject.put(STRINGS[17], lyrInfo.get(msi.getLayerID()).getMinScale());
		layerObject.put(STRINGS[19], lyrInfo.get(msi.getLayerID()).getMaxScale());
		JSONArray classes = new JSONArray();
		for (MapServerLegendGroup msg : msi.getLegendGroups()) {
			if (msg.getLegendClasses() != null) {
				for (MapServerLegendClass mls : msg.getLegendClasses()) {
					classes.put(classToJson(mls));
				}
			}
		}
		layerObject.put(STRINGS[20], classes);
		return layerObject;
	}

	/**
	 * converts one legend class to json
	 * 
	 * @param mls
	 */
	private static JSONObject classToJson(MapServerLegendClass mls) {
		// Writes the label, the image URL and the Base64 image data, or an empty string when there
		// is no data. getSymbolImage must be non-null, yet getLegendInfo leaves it unset for
		// classes without a symbol element.
		JSONObject toret = new JSONObject();

		try {
			toret.put(STRINGS[1], mls.getLabel());
			toret.put(STRINGS[2], mls.getSymbolImage().getImageURL());
			String imageDataEncoded = "";
			if (mls.getSymbolImage().getImageData() != null) {
				imageDataEncoded = Base64.encodeBase64String(mls.getSymbolImage().getImageData());
			}
			toret.put(STRINGS[0], imageDataEncoded);
		} catch (Exception e) {
			throw e;
		}
		return toret;
	}

	/**
	 * appends all the layers and corresponding labels to create a digest that
	 * will help identify this particular legend.
	 * 
	 * @param legendInfo
	 * @return null if there are no legend classes
	 */
	private static String legendsHash(MapServerLegendInfo[] legendInfo) {
		// Appends layer ID and label for every class in array order and hashes the result, so the
		// same labels in a different order give a different hash; for example, layer 3 with Roads
		// then Rivers differs from Rivers then Roads.
		StringBuilder digest = new StringBuilder();

		for (MapServerLegendInfo mlinfo : legendInfo) {
			String layerId = String.valueOf(mlinfo.getLayerID());
			MapServerLegendGroup[] mslegroup = mlinfo.getLegendGroups();
			for (MapServerLegendGroup msgroup : mslegroup) {
				if (msgroup.getLegendClasses() != null) {
					for (MapServerLegendClass mslc : msgroup.getLegendClasses()) {
						digest.append(layerId + "" + mslc.getLabel() + "");
					}
				}
			}
		}
		try {
			return digest.toString().length() > 0 ? String.valueOf(digest.toString().hashCode()).replace("", "") : null;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Checks only the URL of the first class in the first layer; a null or empty value anywhere
	 * along that path returns false, and JSON lookup errors propagate to the caller.
	 */
	public static boolean checkURLPresentInJSON(JSONObject resp) {
		boolean toret = false;
		try {
			if (resp == null)
				return false;
			JSONArray linfoArray = resp.getJSONArray(STRINGS[30]);
			if (linfoArray == null || linfoArray.length() <= 0)
				return false;
			JSONObject info = (JSONObject) linfoArray.get(0);
			if (info == null)
				return false;
			JSONArray legArray = info.getJSONArray(STRINGS[29]);
			if (legArray == null || legArray.length() <= 0)
				return false;
			JSONObject leg = (JSONObject) legArray.get(0);
			if (leg == null)
				return false;
			String url = leg.getString(STRINGS[31]);
			if (url == null || url.length() <= 0)
				return false;
			// the URL content is not checked to be an image
			toret = true;
		} catch (Exception e) {
			throw e;
		}
		return toret;
	}

	/**
	 * This method retrieves the default name Returns the Map name that's
	 * supposed to be used for getting details
	 * 
	 * @param rootURL
	 *            URL for the map service
	 * @return null in case of error for any reason
	 */
	public static String getDefaultMapName(String rootURL) throws IOException {

		String toret = null;

		// handleHttpRequest catches its own errors, so a failed request appears here as null
		// rather than as the declared IOException.
		String output = handleHttpRequest(rootURL, LegendRequest.DEFAULT_MAP_NAME_REQUEST);

		if (output == null)
			return null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Rejecting DOCTYPE declarations and not expanding entity references keeps the parser
			// from processing a DTD or expanding entities from the service response.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
			dbf.setNamespaceAware(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(getStringAsStream(output));

			// navigate through the DOM tree
			Element r = (Element) doc.getDocumentElement().getFirstChild();
			Element sr = (Element) r.getFirstChild();
			Element dme = (Element) sr.getFirstChild();

			toret = dme.getTextContent();
		} catch (Exception e) {
			log.error(STRINGS[48] + rootURL + STRINGS[47] + e.getMessage());
		}
		return toret;
	}

	/**
	 * returns the legend infos of the given map
	 * 
	 * @param rootURL
	 * @param mapName
	 * @return null if the request fails (parse errors are logged)
	 * @throws IOException
	 */
	public static MapServerLegendInfo[] getLegendInfo(String rootURL, String mapName, boolean iReturnImageData)
			throws IOException {
		// Prepare the input to the SOAP service call
		String getLegendInfoToCall = LegendRequest.LEGEND_INFO_REQUEST.replace(STRINGS[3], mapName);
		// This placeholder decides whether the service returns embedded image data (true) or image
		// URLs (false) for each symbol.
		getLegendInfoToCall = getLegendInfoToCall.replace(STRINGS[15],
				(iReturnImageData) ? EsriImageReturnType.esriImageReturnMimeData.getValue() : EsriImageReturnType.esriImageReturnURL.getValue());
		String output = handleHttpRequest(rootURL, getLegendInfoToCall);

		if (output == null)
			return null;

		MapServerLegendInfo[] legendInfo = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			factory.setNamespaceAware(false);
			DocumentBuilder db = factory.newDocumentBuilder();
			Document doc = db.parse(getStringAsStream(output));

			// getElementsByTagName matches descendants at any depth in document order, and the
			// result array is sized to the number of matched layer elements.
			NodeList ln = doc.getDocumentElement().getElementsByTagName(STRINGS[6]);
			legendInfo = new MapServerLegendInfo[ln.getLength()];

			for (int i = 0; i < ln.getLength(); i++) {
				Element legendLayer = (Element) ln.item(i);
				MapServerLegendInfo mapLegendInfo = new MapServerLegendInfo();

				// Layer ID and name are required: a missing element throws and is caught below,
				// which stops parsing for all remaining layers.
				mapLegendInfo.setLayerID(Integer.parseInt(legendLayer.getElementsByTagName(STRINGS[14]).item(0).getTextContent()));

				String name = legendLayer.getElementsByTagName(STRINGS[9]).item(0).getTextContent();
				mapLegendInfo.setName((name != null) ? name : "");

				// Group and class lists are also descendant searches, scoped to the current layer
				// and group element.
				NodeList lgroups = legendLayer.getElementsByTagName(STRINGS[10]);
				MapServerLegendGroup[] legGroupArray = new MapServerLegendGroup[lgroups.getLength()];

				for (int j = 0; j < lgroups.getLength(); j++) {
					Element legendGroup = (Element) lgroups.item(j);
					MapServerLegendGroup msg = new MapServerLegendGroup();

					String heading = legendGroup.getElementsByTagName(STRINGS[7]).item(0).getTextContent();
					msg.setHeading(heading != null ? heading : "");

					NodeList legendClassList = legendGroup.getElementsByTagName(STRINGS[16]);

					MapServerLegendClass[] lcArray = new MapServerLegendClass[legendClassList.getLength()];

					for (int k = 0; k < legendClassList.getLength(); k++) {
						Element legendClass = (Element) legendClassList.item(k);
						MapServerLegendClass mslc = new MapServerLegendClass();

						// The label is optional; when it is absent the class keeps its default
						// label.
						org.w3c.dom.Node labelNode = legendClass.getElementsByTagName(STRINGS[12]).item(0);
						if (labelNode != null) {
							String label = labelNode.getTextContent();
							mslc.setLabel(label != null ? label : "");
						}

						// The symbol is optional; when it is absent no ImageResult is set on the
						// class.
						NodeList lsymbolnodelist = legendClass.getElementsByTagName(STRINGS[4]);
						if (lsymbolnodelist != null && lsymbolnodelist.getLength() > 0) {
							Element lsymbolele = (Element) lsymbolnodelist.item(0);
							org.w3c.dom.Node imnode = lsymbolele.getElementsByTagName(STRINGS[11]).item(0);
							String imdata = "";
							if (imnode != null)
								imdata = imnode.getTextContent();
							org.w3c.dom.Node imurlnode = lsymbolele.getElementsByTagName(STRINGS[8]).item(0);
							String imurl = "";
							if (imurlnode != null)
								imurl = imurlnode.getTextContent();
							ImageResult ir = new ImageResult();
							ir.setImageData((imdata != null) ? Base64.decodeBase64(imdata) : null);
							ir.setImageURL((imurl != null) ? imurl : "");
							mslc.setSymbolImage(ir);
						}

						lcArray[k] = mslc;
					}
					msg.setLegendClasses(lcArray);
					legGroupArray[j] = msg;
				}
				mapLegendInfo.setLegendGroups(legGroupArray);
				legendInfo[i] = mapLegendInfo;
			}
		} catch (Exception e) {
			// On a parse error the array is returned as far as it was filled, so later entries
			// stay null.
			log.error(STRINGS[13] + rootURL + STRINGS[5] + e.getMessage());
		}

		return legendInfo;
	}

	/**
	 * Follows the same pattern as getLegendInfo: the map name is inserted into the request, the
	 * reply is parsed, and failures are logged. Each layer needs ID, type, min scale and max scale
	 * elements.
	 */
	public static MapLayerInfo[] getMapLayerInfos(String rootURL, String mapName) {

		String getMapLayerInfosToCall = LegendRequest.MAP_LAYER_INFOS_REQUEST.replace(STRINGS[39], mapName);
		String output = handleHttpRequest(rootURL, getMapLayerInfosToCall);

		if (output == null)
			return null;

		MapLayerInfo[] mapLayerInfo = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			factory.setNamespaceAware(false);
			DocumentBuilder db = factory.newDocumentBuilder();
			Document doc = db.parse(getStringAsStream(output));

			NodeList linfos = doc.getDocumentElement().getElementsByTagName(STRINGS[41]);
			mapLayerInfo = new MapLayerInfo[linfos.getLength()];

			for (int i = 0; i < linfos.getLength(); i++) {
				Element linfoele = (Element) linfos.item(i);
				MapLayerInfo mli = new MapLayerInfo();

				mli.setLayerID(Integer.parseInt(linfoele.getElementsByTagName(STRINGS[40]).item(0).getTextContent()));

				String ltype = linfoele.getElementsByTagName(STRINGS[45]).item(0).getTextContent();
				mli.setLayerType((ltype != null) ? ltype : "");

				// Double.parseDouble throws on missing or non-numeric scale text, which ends
				// parsing at that layer.
				mli.setMinScale(Double.parseDouble(linfoele.getElementsByTagName(STRINGS[42]).item(0).getTextContent()));
				mli.setMaxScale(Double.parseDouble(linfoele.getElementsByTagName(STRINGS[44]).item(0).getTextContent()));

				mapLayerInfo[i] = mli;
			}
		} catch (Exception e) {
			log.error(STRINGS[43] + rootURL + STRINGS[46] + e.getMessage());
		}

		return mapLayerInfo;
	}

	/**
	 * posts the request to the given URL and returns the response body
	 * 
	 * @param sUrl
	 * @param request
	 * @return null if the request fails
	 */
	public static String handleHttpRequest(String sUrl, String request) {
		// Sends the request body with the class's fixed timeouts, header and computed content
		// length, then reads the reply up to MAX_RESPONSE_BYTES and decodes it with the configured
		// charset; any failure returns null.
		String toret = null;

		URL url;

		HttpURLConnection con = null;
		InputStream responseStream = null;
		DataOutputStream wr = null;

		try {
			url = new URL(sUrl);
			con = (HttpURLConnection) url.openConnection();

			con.setConnectTimeout(CONNECTION_TIMEOUT);
			con.setReadTimeout(SOCKET_TIMEOUT);
			con.setRequestMethod(STRINGS[32]);
			con.setRequestProperty(STRINGS[33], requestHeaderValue);
			con.setRequestProperty(STRINGS[34], "" + Integer.toString(request.getBytes(STRINGS[36]).length));

			con.setUseCaches(false);
			con.setDoInput(true);
			con.setDoOutput(true);

			// Send request
			wr = new DataOutputStream(con.getOutputStream());
			wr.writeBytes(request);
			wr.flush();
			wr.close();

			responseStream = con.getInputStream();
			// A null result from the bounded read is reported as a failed request.
			byte[] responseBytes = ReadWriteUtil.readMaxBytesFromStream(responseStream, MAX_RESPONSE_BYTES);
			if (responseBytes == null) {
				toret = null;
			} else {
				toret = new String(responseBytes, STRINGS[35]);
			}
		} catch (Exception e) {
			// HttpURLConnection throws from getInputStream for error statuses, so those statuses
			// are also logged here and return null.
			log.error(STRINGS[37] + sUrl + " " + e.getMessage());
		} finally {
			// The connection is disconnected and both streams closed in every case; close errors
			// are ignored so the result already set is still returned.
			if (con != null) {
				con.disconnect();
			}
			if (wr != null) {
				try {
					wr.close();
				} catch (IOException e) {
					// eating it
				}
			}
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (IOException ioe) {
					// eat it
				}
			}
		}
		return toret;
	}

	/**
	 * Converts the String output into an input stream for parsing
	 * 
	 * @param input
	 * @return null if the string cannot be encoded
	 */
	public static InputStream getStringAsStream(String input) {
		// Returns null only when the charset is unsupported; callers hand the result straight to
		// the XML parser.
		InputStream toRet = null;

		// first convert the string to a input stream
		try {
			toRet = new ByteArrayInputStream(input.getBytes(STRINGS[27]));
		} catch (UnsupportedEncodingException e) {
			log.error(STRINGS[28] + e.getMessage());
		}

		return toRet;
	}

	/**
	 * Manual check against the configured service: prints the default map name, then each layer's
	 * symbol URLs or data, then each layer's type and ID.
	 */
	public static void main(String args[]) throws IOException {

		String restacc = STRINGS[24];

		// get the default Map name (this is needed)
		String defaultMapName = getDefaultMapName(restacc);
		System.out.println(defaultMapName);

		boolean returnDataURI = false;

		MapServerLegendInfo[] linfos = getLegendInfo(restacc, defaultMapName, returnDataURI);

		System.out.println(STRINGS[25] + linfos.length);

		for (MapServerLegendInfo info : linfos) {

			String layerId = String.valueOf(info.getLayerID());
			System.out.print(layerId + STRINGS[23]);
			MapServerLegendGroup[] mslegroup = info.getLegendGroups();
			for (MapServerLegendGroup msg : mslegroup) {

				if (msg.getLegendClasses() != null)
					for (MapServerLegendClass mls : msg.getLegendClasses()) {
						// returnDataURI is fixed to false, matching the URL return type requested
						// above, so image URLs are printed.
						if (!returnDataURI) {
							System.out.println(mls.getSymbolImage().getImageURL());
						} else {
							System.out.println(mls.getSymbolImage().getImageData());
						}
					}

			}
		}

		// Layer infos are requested with the same map name as the legends.
		MapLayerInfo[] linfos2 = getMapLayerInfos(restacc, defaultMapName);
		System.out.println(STRINGS[26] + linfos2.length);

		for (MapLayerInfo info : linfos2) {
			System.out.println(info.getLayerType());
			System.out.println(info.getLayerID());
		}

	}

}
