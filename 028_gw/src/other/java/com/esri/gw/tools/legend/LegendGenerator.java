package com.esri.gw.tools.legend;

import com.esri.arcgisws.EsriImageReturnType;
import com.esri.arcgisws.ImageResult;
import com.esri.arcgisws.MapLayerInfo;
import com.esri.arcgisws.MapServerLegendClass;
import com.esri.arcgisws.MapServerLegendGroup;
import com.esri.arcgisws.MapServerLegendInfo;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.tools.kml.node.Node;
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
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LegendGenerator {
	public static final String IMAGE_FORMAT = "png";
	public static final String LEGEND_STORE_FOLDER = "legends";
	public static final String LEGEND_CONTENT_TYPE = "image/png";
	public static final int IMAGE_HEADER_BYTES = 4;
	public static final String LEGEND_LOCAL_CACHE_URL = "legendcache";
	public static final int SOCKET_TIMEOUT = 90 * 1000; // 90 seconds
	public static final int CONNECTION_TIMEOUT = 5 * 1000; // 5 seconds
	public static final String LEGEND_LOCAL_CACHE_IMAGE_NAME = "cacheimage.png";

	private static final Log logger = LogFactory.getLog(LegendGenerator.class);
	private static final int maxResponseBytes = 10 * 1024 * 1024; // 10 meg limit

	private static String userAgent;

	/**
	 * Decodes the string pool used by decodeString().
	 */
	static
	{
		String[] strings = new String[58];
		// Start at 0 index.
		int index = 0;

		String encodedString = "";
		int encodedStringLength = "".length();
		int chunkLength = 'O';
		int startIndex = -1;
		int key = 44;
		boolean lastPart = false;
		while (true)
		{
			startIndex++;
			String subString = encodedString.substring(startIndex, startIndex + chunkLength);
			char[] bytes = subString.toCharArray();

			int i = 0;
			do
			{
				bytes[i] = (char)(bytes[i] ^ (key ^ (i % 7 == 0? 113 : i % 7 == 1? 67 : i % 7 == 2? 85 : i % 7 == 3? 58 : i % 7 == 4? 124 : i % 7 == 5? 42 : 62)));
				i++;
			} while (i < bytes.length);

			strings[index++] = new String(bytes).intern();

			if ((startIndex += chunkLength) < encodedStringLength)
			{
				// each further chunk is preceded by its length
				chunkLength = encodedString.charAt(startIndex);
				continue;
			}

			if (lastPart)
				break;

			// continue with the second encoded part
			encodedString = "";
			encodedStringLength = "".length();
			chunkLength = '\u0004';
			startIndex = -1;
			key = 114;
			lastPart = true;
		}

		encodedStrings = strings;
		decodedStrings = new String[58];
		userAgent = decodeString(-7122, -9525);
	}

	/**
	 * Decodes a pooled string and caches the result.
	 *
	 * @param offSetDividend
	 *            - encoded index of the string in the pool
	 * @param offSetDivisor
	 *            - key seed of the string
	 *
	 * @return decoded string.
	 */
	private static String decodeString(int offSetDividend, int offSetDivisor)
	{
		int offSetInt = offSetDividend ^ 0xFFFFE40A;
		offSetInt = (offSetInt) & 0xffff;

		if (decodedStrings[offSetInt] == null)
		{
			char[] bytes = encodedStrings[offSetInt].toCharArray();

			// The byte that is subtracted from the key seed.
			int ranByte = 0;

			switch (bytes[0] & 0xff)
			{
				case 0:
					ranByte = 146;
					break;
				case 1:
					ranByte = 173;
					break;
				case 2:
					ranByte = 3;
					break;
				case 3:
					ranByte = 190;
					break;
				case 4:
					ranByte = 61;
					break;
				case 5:
					ranByte = 66;
					break;
				case 6:
					ranByte = 31;
					break;
				case 7:
					ranByte = 69;
					break;
				case 8:
					ranByte = 255;
					break;
				case 9:
					ranByte = 177;
					break;
				case 10:
					ranByte = 192;
					break;
				case 11:
					ranByte = 87;
					break;
				case 12:
					ranByte = 10;
					break;
				case 13:
					ranByte = 15;
					break;
				case 14:
					ranByte = 65;
					break;
				case 15:
					ranByte = 114;
					break;
				case 16:
					ranByte = 136;
					break;
				case 17:
					ranByte = 62;
					break;
				case 18:
					ranByte = 157;
					break;
				case 19:
					ranByte = 130;
					break;
				case 20:
					ranByte = 170;
					break;
				case 21:
					ranByte = 43;
					break;
				case 22:
					ranByte = 183;
					break;
				case 23:
					ranByte = 88;
					break;
				case 24:
					ranByte = 182;
					break;
				case 25:
					ranByte = 83;
					break;
				case 26:
					ranByte = 125;
					break;
				case 27:
					ranByte = 25;
					break;
				case 28:
					ranByte = 77;
					break;
				case 29:
					ranByte = 197;
					break;
				case 30:
					ranByte = 148;
					break;
				case 31:
					ranByte = 210;
					break;
				case 32:
					ranByte = 144;
					break;
				case 33:
					ranByte = 250;
					break;
				case 34:
					ranByte = 187;
					break;
				case 35:
					ranByte = 248;
					break;
				case 36:
					ranByte = 241;
					break;
				case 37:
					ranByte = 128;
					break;
				case 38:
					ranByte = 11;
					break;
				case 39:
					ranByte = 145;
					break;
				case 40:
					ranByte = 90;
					break;
				case 41:
					ranByte = 79;
					break;
				case 42:
					ranByte = 134;
					break;
				case 43:
					ranByte = 244;
					break;
				case 44:
					ranByte = 59;
					break;
				case 45:
					ranByte = 101;
					break;
				case 46:
					ranByte = 246;
					break;
				case 47:
					ranByte = 168;
					break;
				case 48:
					ranByte = 51;
					break;
				case 49:
					ranByte = 53;
					break;
				case 50:
					ranByte = 73;
					break;
				case 51:
					ranByte = 176;
					break;
				case 52:
					ranByte = 227;
					break;
				case 53:
					ranByte = 220;
					break;
				case 54:
					ranByte = 23;
					break;
				case 55:
					ranByte = 81;
					break;
				case 56:
					ranByte = 142;
					break;
				case 57:
					ranByte = 178;
					break;
				case 58:
					ranByte = 150;
					break;
				case 59:
					ranByte = 7;
					break;
				case 60:
					ranByte = 203;
					break;
				case 61:
					ranByte = 141;
					break;
				case 62:
					ranByte = 138;
					break;
				case 63:
					ranByte = 129;
					break;
				case 64:
					ranByte = 245;
					break;
				case 65:
					ranByte = 161;
					break;
				case 66:
					ranByte = 196;
					break;
				case 67:
					ranByte = 207;
					break;
				case 68:
					ranByte = 169;
					break;
				case 69:
					ranByte = 26;
					break;
				case 70:
					ranByte = 54;
					break;
				case 71:
					ranByte = 112;
					break;
				case 72:
					ranByte = 22;
					break;
				case 73:
					ranByte = 185;
					break;
				case 74:
					ranByte = 40;
					break;
				case 75:
					ranByte = 228;
					break;
				case 76:
					ranByte = 249;
					break;
				case 77:
					ranByte = 6;
					break;
				case 78:
					ranByte = 247;
					break;
				case 79:
					ranByte = 30;
					break;
				case 80:
					ranByte = 52;
					break;
				case 81:
					ranByte = 74;
					break;
				case 82:
					ranByte = 127;
					break;
				case 83:
					ranByte = 200;
					break;
				case 84:
					ranByte = 137;
					break;
				case 85:
					ranByte = 159;
					break;
				case 86:
					ranByte = 9;
					break;
				case 87:
					ranByte = 139;
					break;
				case 88:
					ranByte = 68;
					break;
				case 89:
					ranByte = 135;
					break;
				case 90:
					ranByte = 41;
					break;
				case 91:
					ranByte = 47;
					break;
				case 92:
					ranByte = 76;
					break;
				case 93:
					ranByte = 191;
					break;
				case 94:
					ranByte = 120;
					break;
				case 95:
					ranByte = 1;
					break;
				case 96:
					ranByte = 4;
					break;
				case 97:
					ranByte = 201;
					break;
				case 98:
					ranByte = 5;
					break;
				case 99:
					ranByte = 32;
					break;
				case 100:
					ranByte = 14;
					break;
				case 101:
					ranByte = 111;
					break;
				case 102:
					ranByte = 221;
					break;
				case 103:
					ranByte = 8;
					break;
				case 104:
					ranByte = 193;
					break;
				case 105:
					ranByte = 162;
					break;
				case 106:
					ranByte = 204;
					break;
				case 107:
					ranByte = 251;
					break;
				case 108:
					ranByte = 24;
					break;
				case 109:
					ranByte = 20;
					break;
				case 110:
					ranByte = 96;
					break;
				case 111:
					ranByte = 13;
					break;
				case 112:
					ranByte = 133;
					break;
				case 113:
					ranByte = 110;
					break;
				case 114:
					ranByte = 108;
					break;
				case 115:
					ranByte = 132;
					break;
				case 116:
					ranByte = 252;
					break;
				case 117:
					ranByte = 226;
					break;
				case 118:
					ranByte = 158;
					break;
				case 119:
					ranByte = 46;
					break;
				case 120:
					ranByte = 95;
					break;
				case 121:
					ranByte = 67;
					break;
				case 122:
					ranByte = 189;
					break;
				case 123:
					ranByte = 119;
					break;
				case 124:
					ranByte = 107;
					break;
				case 125:
					ranByte = 50;
					break;
				case 126:
					ranByte = 29;
					break;
				case 127:
					ranByte = 222;
					break;
				case 128:
					ranByte = 234;
					break;
				case 129:
					ranByte = 58;
					break;
				case 130:
					ranByte = 149;
					break;
				case 131:
					ranByte = 2;
					break;
				case 132:
					ranByte = 60;
					break;
				case 133:
					ranByte = 115;
					break;
				case 134:
					ranByte = 212;
					break;
				case 135:
					ranByte = 93;
					break;
				case 136:
					ranByte = 174;
					break;
				case 137:
					ranByte = 121;
					break;
				case 138:
					ranByte = 151;
					break;
				case 139:
					ranByte = 21;
					break;
				case 140:
					ranByte = 208;
					break;
				case 141:
					ranByte = 218;
					break;
				case 142:
					ranByte = 71;
					break;
				case 143:
					ranByte = 232;
					break;
				case 144:
					ranByte = 165;
					break;
				case 145:
					ranByte = 17;
					break;
				case 146:
					ranByte = 98;
					break;
				case 147:
					ranByte = 113;
					break;
				case 148:
					ranByte = 216;
					break;
				case 149:
					ranByte = 229;
					break;
				case 150:
					ranByte = 214;
					break;
				case 151:
					ranByte = 231;
					break;
				case 152:
					ranByte = 140;
					break;
				case 153:
					ranByte = 78;
					break;
				case 154:
					ranByte = 12;
					break;
				case 155:
					ranByte = 42;
					break;
				case 156:
					ranByte = 34;
					break;
				case 157:
					ranByte = 109;
					break;
				case 158:
					ranByte = 233;
					break;
				case 159:
					ranByte = 224;
					break;
				case 160:
					ranByte = 117;
					break;
				case 161:
					ranByte = 179;
					break;
				case 162:
					ranByte = 230;
					break;
				case 163:
					ranByte = 82;
					break;
				case 164:
					ranByte = 237;
					break;
				case 165:
					ranByte = 106;
					break;
				case 166:
					ranByte = 91;
					break;
				case 167:
					ranByte = 175;
					break;
				case 168:
					ranByte = 97;
					break;
				case 169:
					ranByte = 235;
					break;
				case 170:
					ranByte = 211;
					break;
				case 171:
					ranByte = 254;
					break;
				case 172:
					ranByte = 38;
					break;
				case 173:
					ranByte = 49;
					break;
				case 174:
					ranByte = 188;
					break;
				case 175:
					ranByte = 206;
					break;
				case 176:
					ranByte = 116;
					break;
				case 177:
					ranByte = 19;
					break;
				case 178:
					ranByte = 89;
					break;
				case 179:
					ranByte = 180;
					break;
				case 180:
					ranByte = 44;
					break;
				case 181:
					ranByte = 123;
					break;
				case 182:
					ranByte = 39;
					break;
				case 183:
					ranByte = 16;
					break;
				case 184:
					ranByte = 92;
					break;
				case 185:
					ranByte = 172;
					break;
				case 186:
					ranByte = 213;
					break;
				case 187:
					ranByte = 37;
					break;
				case 188:
					ranByte = 181;
					break;
				case 189:
					ranByte = 0;
					break;
				case 190:
					ranByte = 86;
					break;
				case 191:
					ranByte = 35;
					break;
				case 192:
					ranByte = 253;
					break;
				case 193:
					ranByte = 184;
					break;
				case 194:
					ranByte = 27;
					break;
				case 195:
					ranByte = 103;
					break;
				case 196:
					ranByte = 155;
					break;
				case 197:
					ranByte = 243;
					break;
				case 198:
					ranByte = 131;
					break;
				case 199:
					ranByte = 99;
					break;
				case 200:
					ranByte = 160;
					break;
				case 201:
					ranByte = 217;
					break;
				case 202:
					ranByte = 186;
					break;
				case 203:
					ranByte = 48;
					break;
				case 204:
					ranByte = 45;
					break;
				case 205:
					ranByte = 64;
					break;
				case 206:
					ranByte = 195;
					break;
				case 207:
					ranByte = 164;
					break;
				case 208:
					ranByte = 163;
					break;
				case 209:
					ranByte = 63;
					break;
				case 210:
					ranByte = 33;
					break;
				case 211:
					ranByte = 215;
					break;
				case 212:
					ranByte = 104;
					break;
				case 213:
					ranByte = 166;
					break;
				case 214:
					ranByte = 94;
					break;
				case 215:
					ranByte = 55;
					break;
				case 216:
					ranByte = 105;
					break;
				case 217:
					ranByte = 28;
					break;
				case 218:
					ranByte = 239;
					break;
				case 219:
					ranByte = 70;
					break;
				case 220:
					ranByte = 80;
					break;
				case 221:
					ranByte = 36;
					break;
				case 222:
					ranByte = 18;
					break;
				case 223:
					ranByte = 122;
					break;
				case 224:
					ranByte = 126;
					break;
				case 225:
					ranByte = 152;
					break;
				case 226:
					ranByte = 124;
					break;
				case 227:
					ranByte = 209;
					break;
				case 228:
					ranByte = 236;
					break;
				case 229:
					ranByte = 75;
					break;
				case 230:
					ranByte = 100;
					break;
				case 231:
					ranByte = 171;
					break;
				case 232:
					ranByte = 147;
					break;
				case 233:
					ranByte = 202;
					break;
				case 234:
					ranByte = 154;
					break;
				case 235:
					ranByte = 57;
					break;
				case 236:
					ranByte = 153;
					break;
				case 237:
					ranByte = 118;
					break;
				case 238:
					ranByte = 156;
					break;
				case 239:
					ranByte = 238;
					break;
				case 240:
					ranByte = 167;
					break;
				case 241:
					ranByte = 225;
					break;
				case 242:
					ranByte = 102;
					break;
				case 243:
					ranByte = 56;
					break;
				case 244:
					ranByte = 199;
					break;
				case 245:
					ranByte = 205;
					break;
				case 246:
					ranByte = 223;
					break;
				case 247:
					ranByte = 72;
					break;
				case 248:
					ranByte = 85;
					break;
				case 249:
					ranByte = 198;
					break;
				case 250:
					ranByte = 194;
					break;
				case 251:
					ranByte = 242;
					break;
				case 252:
					ranByte = 240;
					break;
				case 253:
					ranByte = 143;
					break;
				case 254:
					ranByte = 84;
					break;
				default:
					ranByte = 219;
					break;
			}

			int byte1 = offSetDivisor & 0xff;
			byte1 -= ranByte;
			if (byte1 < 0)
				byte1 += 256;

			int byte2 = offSetDivisor & 0xffff;
			byte2 = byte2 >>> 8;
			byte2 -= ranByte;
			if (byte2 < 0)
				byte2 += 256;

			for (int i = 0; i < bytes.length; i++)
			{
				if ((i % 2) == 0)
				{
					bytes[i] = (char)(bytes[i] ^ byte1);
					byte1 = ((byte1 >>> 3 | byte1 << 5) ^ bytes[i]) & 0xff;
				} else
				{
					bytes[i] = (char)(bytes[i] ^ byte2);
					byte2 = ((byte2 >>> 3 | byte2 << 5) ^ bytes[i]) & 0xff;
				}
			}

			decodedStrings[offSetInt] = new String(bytes).intern();
		}

		return decodedStrings[offSetInt];
	}

	/**
	 * The encoded string pool.
	 */
	private static String[] encodedStrings;

	/**
	 * Decoded strings by pool index. Null if that string has not been decoded yet.
	 */
	private static String[] decodedStrings;

	/**
	 * Generates the legend info for the default map of a SOAP service
	 */
	public static MapServerLegendInfo[] generateLegends(String soapUrl, boolean returnDataURI)
	{
		try
		{
			// get default map name
			final String mapName = getDefaultMapName(soapUrl);
			if (null == mapName)
				return null;
			// get legend info
			return getLegendInfo(soapUrl, mapName, returnDataURI);
		} catch (IOException iOException)
		{
			return null;
		}
	}

	/**
	 * Gets required HashMap from layerId to LayerInfo delivered
	 * 
	 * @param soapUrl
	 *            - SOAP url
	 * @return runtime hash map
	 */
	public static HashMap<Integer, LayerInfo> getLayerInfos(String soapUrl)
	{
		try
		{
			// get default map name
			final String mapName = getDefaultMapName(soapUrl);
			if (null == mapName)
				return null;
			// get layer info
			final HashMap<Integer, LayerInfo> lyrInfo = new HashMap<Integer, LayerInfo>();

			for (MapLayerInfo info : getMapLayerInfos(soapUrl, mapName))
			{
				final LayerInfo lInfo = new LayerInfo();
				lInfo.setLayerType(info.getLayerType());
				lInfo.setMinScale(info.getMinScale());
				lInfo.setMaxScale(info.getMaxScale());

				lyrInfo.put(info.getLayerID(), lInfo);
			}
			return lyrInfo;
		} catch (IOException iOException)
		{
			return null;
		}
	}

	/**
	 * Conversts MapServerLegendInfo to JSONObject
	 * 
	 * @param mapLegendInfo
	 *            - to convert
	 * @param lyrInfo
	 *            - runtime hash map that contains layer info of mapName
	 * 
	 * @return JSONObject with legend info
	 */
	public static JSONObject legendsJson(MapServerLegendInfo[] mapLegendInfo, HashMap<Integer, LayerInfo> lyrInfo)
	{
		JSONObject json = new JSONObject();
		JSONArray legends = new JSONArray();
		for (MapServerLegendInfo legendInfo : mapLegendInfo)
		{
			legends.put(legendInfoToJson(legendInfo, lyrInfo));
		}
		json.put(decodeString(-7123, -16980), legends);
		return json;
	}

	/**
	 * Check if a valid legend image is available at the first Legend URL of the MapServerLegendInfo
	 * 
	 * @param linfos
	 *            - MapServerLegendInfo array
	 * @param httpConnTimeout
	 *            - connect timeout
	 * @return - true if a PNG image is returned from the first legend url else false
	 * @throws Exception
	 *             - any exception
	 */
	public static boolean isLegendURLPresent(MapServerLegendInfo[] linfos, int httpConnTimeout) throws Exception
	{
		if (linfos == null || linfos.length <= 0)
			return false;

		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			// check only first legend group
			final String imgUrl = linfos[0].getLegendGroups()[0].getLegendClasses()[0].getSymbolImage().getImageURL();

			if (imgUrl == null || imgUrl.length() <= 0)
				return false;

			final URL url = new URL(imgUrl);
			logger.info(decodeString(-7153, 22770) + url.toString());

			// open connection to the legend image url
			conn = (HttpURLConnection) url.openConnection();
			if (httpConnTimeout > 0)
				conn.setConnectTimeout(httpConnTimeout);
			// socket read timeout remains same
			conn.setReadTimeout(SOCKET_TIMEOUT);

			// send GET request and fetch response
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// confirm if we have a valid PNG
				is = conn.getInputStream();
				final byte[] imgHeader = new byte[IMAGE_HEADER_BYTES];
				for (int bytesRead = 0, desiredBytes = IMAGE_HEADER_BYTES; bytesRead != -1
						&& desiredBytes - bytesRead > 0;)
				{
					int count = is.read(imgHeader, 0 + bytesRead, desiredBytes - bytesRead);
					if (count == -1)
						break;
					bytesRead += count;
				}
				if (imgHeader[0] == (byte) 0x89 && imgHeader[1] == 0x50 && imgHeader[2] == 0x4E && imgHeader[3] == 0x47)
				{
					// we have a valid PNG
					return true;
				}
			}

			// valid PNG not obtained so reject all
			return false;
		} catch (Exception exc)
		{
			return false;
		} finally
		{
			// close connection stream
			if (is != null)
				is.close();
		}
	}

	/**
	 * Copies all Legend icons into ObjectStore and update URLs accordingly
	 * 
	 * @param serviceUrl
	 *            - service url
	 * @param linfos
	 *            - MapServerLegendInfo array
	 * @param objectStore
	 *            - The ObjectStore instance
	 * @param appURL
	 *            - The base URL of application
	 * 
	 * @throws Exception
	 *             - any exception
	 */
	public synchronized static void updateLegendCache(String serviceUrl, MapServerLegendInfo[] linfos,
			IObjectStore objectStore, String appURL) throws Exception
	{
		if (GWUtil.isEmpty(serviceUrl) || objectStore == null || linfos == null)
			throw new LegendException(decodeString(-7139, -4205));

		// get a hash value for the contents of the mapServerLegendInfo
		String hashValue = computeLegendHash(linfos);
		if (hashValue == null)
			throw new LegendException(decodeString(-7129, -10407));
		boolean alreadyCached = false;

		// construct the cache container key
		String cacheContainerKey = String.valueOf(serviceUrl.hashCode()).replace("", "");
		String cacheKey = decodeString(-7136, -14280) + cacheContainerKey + "" + hashValue
				+ decodeString(-7118, -9837);

		// has cache container already in cache?
		if (objectStore.exists(cacheKey))
			alreadyCached = true;
		else
		{
			// cache not already cached
			// cacheObject containing a map with:
			// 1. service url
			// 2. cache container hashed key
			// 3. legend contents hash
			JSONObject cacheObject = new JSONObject();
			cacheObject.put(decodeString(-7138, -20681), serviceUrl);
			cacheObject.put(decodeString(-7150, -7871), cacheContainerKey);
			// needed to later retrieve from cache for detecting changes in legend
			cacheObject.put(decodeString(-7126, -19526), hashValue);
			objectStore.put(cacheKey, cacheObject.toString());
		}

		// cache image icons
		for (MapServerLegendInfo layerInfo : linfos)
		{
			// key used for storing into objectstore
			String cchObjectKey = String.valueOf(layerInfo.getLayerID());
			// process each legend group
			for (MapServerLegendGroup legendGroup : layerInfo.getLegendGroups())
			{
				// process each legend item
				if (legendGroup.getLegendClasses() != null)
				{
					for (MapServerLegendClass legend : legendGroup.getLegendClasses())
					{
						// combine layer id & legend label to construct object name
						// that will be used for caching the legend swatch image
						String cacheItemName = cchObjectKey + legend.getLabel();
						String itemHashValue = String.valueOf(cacheItemName.hashCode()).replace("", "");
						String cacheItemKey = decodeString(-7112, 3569) + cacheContainerKey
								+ "" + itemHashValue + decodeString(-7145, -31842);

						// only call objectstore if cache not already stored
						if (!alreadyCached)
						{
							byte[] imgData = legend.getSymbolImage().getImageData();
							objectStore.put(cacheItemKey, new ByteArrayInputStream(imgData),
									imgData.length);
						}

						// point the image url at the cached item
						String cachedUrl = appURL + "" + cacheItemKey;
						legend.getSymbolImage().setImageURL(cachedUrl);
					}
				}
			}
		}
		// initialise the shared node cache if it is not set yet
		if (Node.getNodeCache() == null)
			LegendException.setNodeCache(new Node[5]);
	}

	/**
	 * Retrieved a particular legend icon from ObjectStore
	 * 
	 * @param objectStore
	 *            - The ObjectStore instance
	 * @param key
	 *            - The key that identifies a particular legend swatch
	 * 
	 * @throws Exception
	 *             - any exception
	 */
	public static InputStream getLegendSwatch(IObjectStore objectStore, String key) throws Exception
	{
		return objectStore.getAsInputStream(key);
	}

	/**
	 * Convers MapServerLegendInfo object to Json Object
	 * 
	 * @param linfo
	 *            - MapServerLegendInfo object
	 * @param lyrInfo
	 *            - runtime hash map that has layer information of the map
	 * 
	 * @return JSONObject
	 */
	private static JSONObject legendInfoToJson(MapServerLegendInfo linfo, HashMap<Integer, LayerInfo> lyrInfo)
	{
		JSONObject json = new JSONObject();
		json.put(decodeString(-7107, -10751), linfo.getLayerID());
		json.put(decodeString(-7163, 15040), linfo.getName());
		json.put(decodeString(-7111, 14358), lyrInfo.get(linfo.getLayerID()).getLayerType());

		json.put(decodeString(-7167, 14461), lyrInfo.get(linfo.getLayerID()).getMinScale());
		json.put(decodeString(-7165, 3552), lyrInfo.get(linfo.getLayerID()).getMaxScale());
		// legend groups array
		JSONArray lgroups = new JSONArray();
		for (MapServerLegendGroup group : linfo.getLegendGroups())
		{
			if (group.getLegendClasses() != null)
			{
				for (MapServerLegendClass legend : group.getLegendClasses())
				{
					JSONObject legendJson = legendClassToJson(legend);
					lgroups.put(legendJson);
				}
			}
		}
		json.put(decodeString(-7157, 29020), lgroups);

		return json;
	}

	/**
	 * Converts MapServerLegendClass object to JSONObject
	 * 
	 * @param legend
	 *            = MapServerLegendClass object
	 * @return - JSONObject
	 */
	private static JSONObject legendClassToJson(MapServerLegendClass legend)
	{
		JSONObject json = new JSONObject();
		json.put(decodeString(-7135, -26276), legend.getLabel());
		json.put(decodeString(-7146, -8699), legend.getSymbolImage().getImageURL());
		String b64image = legend.getSymbolImage().getImageData() != null ? Base64.encodeBase64String(legend
				.getSymbolImage().getImageData()) : "";
		json.put(decodeString(-7125, -4413), b64image);

		return json;
	}

	/**
	 * Computes a hash code value for the set of layer ids and legend labels
	 * 
	 * @param mapServerLegendInfo
	 * @return hash value, or null if there are no legend items
	 */
	private static String computeLegendHash(MapServerLegendInfo[] mapServerLegendInfo)
	{
		StringBuilder sb = new StringBuilder();
		for (MapServerLegendInfo layerInfo : mapServerLegendInfo)
		{
			// key used for storing into objectstore
			String cchObjectKey = String.valueOf(layerInfo.getLayerID());
			// process each legend group
			for (MapServerLegendGroup legendGroup : layerInfo.getLegendGroups())
			{
				// process each legend item
				if (legendGroup.getLegendClasses() != null)
				{
					for (MapServerLegendClass legend : legendGroup.getLegendClasses())
					{
						// layer id and label pairs
						sb.append(cchObjectKey + "" + legend.getLabel() + "");
					}
				}
			}
		}
		// we will only store if contents can be retrieved
		if (sb.toString().length() > 0)
		{
			// Return the hashcode of the combined string as String.
			return String.valueOf((sb.toString()).hashCode()).replace("", "");
		} else
			return null;
	}

	/**
	 * Checks whether the incoming Json object has URL object set
	 * 
	 * @param legendJson
	 *            - The incoming JSon object
	 * @return true if URL is present
	 */
	public static boolean checkURLPresentInJSON(JSONObject legendJson)
	{
		boolean urlFound = false;
		if (legendJson == null)
			return urlFound;

		// check
		final JSONArray discoveredLegends = legendJson.getJSONArray(decodeString(-7128, -2262));
		if (discoveredLegends == null || discoveredLegends.length() <= 0)
			return urlFound;
		final JSONObject legendInfo = (JSONObject) discoveredLegends.get(0);
		if (legendInfo == null)
			return urlFound;
		final JSONArray legendItems = legendInfo.getJSONArray(decodeString(-7141, 20005));
		if (legendItems == null || legendItems.length() <= 0)
			return urlFound;
		final JSONObject firstItem = (JSONObject) legendItems.get(0);
		if (firstItem == null)
			return urlFound;

		// finally we are here
		final String url = firstItem.getString(decodeString(-7142, 11891));
		if (url == null || url.length() <= 0)
			return urlFound;

		urlFound = true;
		return urlFound;
	}

	/**
	 * Gets the default map layer name
	 * 
	 * @param url
	 *            - SOAP url
	 * @return default map name
	 * @throws IOException
	 */
	public static String getDefaultMapName(String url) throws IOException
	{

		// get all MapServer info
		String requestResponseStr = handleHttpRequest(url, LegendRequest.defaultMapNameRequest);
		// failure being null or invalid response being null
		if (null == requestResponseStr)
			return null;

		// process response
		String defaultMapName = null;
		try
		{
			// look for DefaultMapName element in response
			final DocumentBuilderFactory dbf = GWUtil.getSecureDocumentBuilderFactory(true);
			final DocumentBuilder db = dbf.newDocumentBuilder();
			final Document doc = db.parse(getStringAsStream(requestResponseStr));
			final Element rootElt = doc.getDocumentElement();
			// DefaultMapName is expected to be first element under returned node
			final Element mapServerInfo = (Element) rootElt.getFirstChild();
			// DefaultMapName is first text child
			final Element defaultMap = (Element) mapServerInfo.getFirstChild();
			// DefaultMapName is first text child
			final Element defaultMapName2 = (Element) defaultMap.getFirstChild();
			defaultMapName = defaultMapName2.getTextContent();
		} catch (Exception exc)
		{
			logger.error(decodeString(-7140, -11630) + url + decodeString(-7131, -29654) + exc.getMessage());
		}

		return defaultMapName;
	}

	/**
	 * Gets the Map Legend Info for required mapName
	 * 
	 * @param url
	 * @param mapname
	 * @param returnDataURI
	 * @return - MapServerLegendInfo object
	 * @throws IOException
	 */
	public static MapServerLegendInfo[] getLegendInfo(String url, String mapname,
			boolean returnDataURI) throws IOException
	{
		// get legend info
		String requestBody = LegendRequest.legendInfoRequest.replace(decodeString(-7106, -18645), mapname);
		String esriImageReturnType = returnDataURI ? EsriImageReturnType.esriImageReturnMimeData.getValue()
				: EsriImageReturnType.esriImageReturnURL.getValue();
		requestBody = requestBody.replace(decodeString(-7151, -14128), esriImageReturnType);
		String requestResponseStr = handleHttpRequest(url, requestBody);
		// failure being null or invalid response being null
		if (null == requestResponseStr)
			return null;

		// process response
		MapServerLegendInfo[] legendInfo = null;
		try
		{
			final DocumentBuilderFactory dbf = GWUtil.getSecureDocumentBuilderFactory(true);
			dbf.setExpandEntityReferences(false);
			dbf.setNamespaceAware(false);
			final DocumentBuilder db = dbf.newDocumentBuilder();
			final Document doc = db.parse(getStringAsStream(requestResponseStr));
			final Element rootElt = doc.getDocumentElement();

			NodeList legendNodes = rootElt.getElementsByTagName(decodeString(-7155, 32758));
			legendInfo = new MapServerLegendInfo[legendNodes.getLength()];
			for (int i = 0; i < legendNodes.getLength(); i++)
			{
				final Element legendElement = (Element) legendNodes.item(i);
				final MapServerLegendInfo minfo = new MapServerLegendInfo();
				minfo.setLayerID(Integer.parseInt(legendElement.getElementsByTagName(decodeString(-7166, 11408)).item(0)
						.getTextContent()));

				final String txt = legendElement.getElementsByTagName(decodeString(-7159, -26138)).item(0).getTextContent();
				minfo.setName(txt != null ? txt : "");

				NodeList legendGroups = legendElement.getElementsByTagName(decodeString(-7110, -11256));
				MapServerLegendGroup[] mlinfo = new MapServerLegendGroup[legendGroups.getLength()];
				for (int j = 0; j < legendGroups.getLength(); j++)
				{
					Element legendGroup = (Element) legendGroups.item(j);
					MapServerLegendGroup mlgroup = new MapServerLegendGroup();
					String heading = legendGroup.getElementsByTagName(decodeString(-7127, 12091)).item(0)
							.getTextContent();
					mlgroup.setHeading(heading != null ? heading : "");
					NodeList legendClasses = legendGroup.getElementsByTagName(decodeString(-7133, -4345));

					MapServerLegendClass[] mslclass = new MapServerLegendClass[legendClasses.getLength()];
					for (int k = 0; k < legendClasses.getLength(); k++)
					{
						Element legendClass = (Element) legendClasses.item(k);
						MapServerLegendClass mlclass = new MapServerLegendClass();
						org.w3c.dom.Node item = legendClass.getElementsByTagName(decodeString(-7121, 157)).item(0);
						if (item != null)
						{
							String value = item.getTextContent();
							mlclass.setLabel(value != null ? value : "");
						}
						NodeList nl = legendClass.getElementsByTagName(decodeString(-7168, -11410));

						if (null != nl && nl.getLength() > 0)
						{
							Element myElt = (Element) nl.item(0);

							// the item might be null if the serialized element is missing
							org.w3c.dom.Node nd = myElt.getElementsByTagName(decodeString(-7148, 12962)).item(0);
							String base64ImageData = "";
							String imgUrl = "";
							if (null != nd)
								base64ImageData = nd.getTextContent();

							nd = myElt.getElementsByTagName(decodeString(-7124, -31247)).item(0);
							if (null != nd)
								imgUrl = nd.getTextContent();

							ImageResult imgRes = new ImageResult();
							byte[] imgByteData = null;
							if (null != base64ImageData)
								imgByteData = Base64.decodeBase64(base64ImageData);
							imgRes.setImageData(imgByteData);
							imgRes.setImageURL(imgUrl != null ? imgUrl : "");
							mlclass.setSymbolImage(imgRes);
						}

						mslclass[k] = mlclass;
					}
					mlgroup.setLegendClasses(mslclass);

					mlinfo[j] = mlgroup;
				}
				minfo.setLegendGroups(mlinfo);

				legendInfo[i] = minfo;
			}
		} catch (Exception exc)
		{
			logger.error(decodeString(-7117, -28338) + url + decodeString(-7137, 19545) + exc.getMessage());
		}

		return legendInfo;
	}

	/**
	 * Gets the Layer Info for required mapName
	 * 
	 * @param url
	 * @param mapname
	 * @return - MapLayerInfo object
	 */
	public static MapLayerInfo[] getMapLayerInfos(String url, String mapname)
	{
		// get layer info
		String requestBody = LegendRequest.layerInfoRequest.replace(decodeString(-7160, 12736), mapname);

		String requestResponseStr = handleHttpRequest(url, requestBody);
		// failure being null or invalid response being null
		if (null == requestResponseStr)
			return null;

		// process response
		MapLayerInfo[] layerInfoArray = null;
		try
		{
			DocumentBuilderFactory dbf = GWUtil.getSecureDocumentBuilderFactory(true);
			dbf.setExpandEntityReferences(false);
			dbf.setNamespaceAware(false);
			final DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(getStringAsStream(requestResponseStr));
			Element rootElt = doc.getDocumentElement();

			NodeList layerInfos = rootElt.getElementsByTagName(decodeString(-7161, -17154));
			layerInfoArray = new MapLayerInfo[layerInfos.getLength()];
			for (int i = 0; i < layerInfos.getLength(); i++)
			{
				final Element layerInfoElt = (Element) layerInfos.item(i);
				final MapLayerInfo linfo = new MapLayerInfo();
				linfo.setLayerID(Integer.parseInt(layerInfoElt.getElementsByTagName(decodeString(-7134, 24206)).item(0)
						.getTextContent()));
				final String txt = layerInfoElt.getElementsByTagName(decodeString(-7152, 4267)).item(0).getTextContent();
				linfo.setLayerType(txt != null ? txt : "");
				linfo.setMinScale(Double.parseDouble(layerInfoElt.getElementsByTagName(decodeString(-7154, -3236)).item(0)
						.getTextContent()));
				linfo.setMaxScale(Double.parseDouble(layerInfoElt.getElementsByTagName(decodeString(-7109, 22822)).item(0)
						.getTextContent()));
				layerInfoArray[i] = linfo;
			}
		} catch (Exception exc)
		{
			logger.error(decodeString(-7108, 26599) + url + decodeString(-7131, -29654) + exc.getMessage());
		}

		return layerInfoArray;
	}

	public static String handleHttpRequest(String sUrl, String request)
	{
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		DataOutputStream wr = null;
		try
		{
			URL url = new URL(sUrl);
			logger.info(decodeString(-7164, -7506) + url.toString());

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(SOCKET_TIMEOUT);
			conn.setRequestMethod(decodeString(-7130, 9253));
			conn.setRequestProperty(decodeString(-7149, 13198), userAgent);

			conn.setRequestProperty(decodeString(-7132, 24377), ""
					+ Integer.toString(request.getBytes(decodeString(-7143, 19662)).length));
			conn.setUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(true);

			// Send request
			wr = new DataOutputStream(conn.getOutputStream());
			wr.writeBytes(request);
			wr.flush();
			wr.close();

			// Get Response
			inputStream = conn.getInputStream();
			// read response into byte array
			byte[] dataBytes = ReadWriteUtil.readMaxBytesFromStream(inputStream, maxResponseBytes);
			if (null == dataBytes)
				return null;
			// convert to a string
			String temporaryResponse = new String(dataBytes, decodeString(-7143, 19662));

			return temporaryResponse;

		} catch (Exception exc)
		{
			// got error response
			logger.error(decodeString(-7105, 17381) + sUrl + " " + exc.getMessage());
			return null;
		} finally
		{
			if (conn != null)
				conn.disconnect();
			if (wr != null)
			{
				try
				{
					wr.close();
				} catch (IOException exc)
				{
				}
			}
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				} catch (IOException exc)
				{
				}
			}
		}
	}

	/*
	 * Wraps the given string in an input stream
	 */
	public static InputStream getStringAsStream(String xmlString)
	{
		try
		{
			return new ByteArrayInputStream(xmlString.getBytes(decodeString(-7162, 12402)));
		} catch (UnsupportedEncodingException exc)
		{
			logger.error(decodeString(-7147, -5201) + exc.getMessage());
		}
		return null;
	}

	/**
	 * Main function for testing purpose only
	 * 
	 * @param args
	 */
	public static void main(String[] args) throws IOException
	{
		String serviceURL = decodeString(-7158, 3106);
		String defaultMapName = getDefaultMapName(serviceURL);
		System.out.println(defaultMapName);

		boolean isDataUrlImage = false;
		MapServerLegendInfo[] legendInfo0 = getLegendInfo(serviceURL, defaultMapName, isDataUrlImage);
		System.out.println(decodeString(-7144, -8558) + legendInfo0.length);
		for (MapServerLegendInfo layerInfo : legendInfo0)
		{
			// key used for storing into objectstore
			String cchObjectKey = String.valueOf(layerInfo.getLayerID());
			System.out.print(cchObjectKey + decodeString(-7131, -29654));
			// process each legend group
			for (MapServerLegendGroup legendGroup : layerInfo.getLegendGroups())
			{
				// process each legend item
				if (legendGroup.getLegendClasses() != null)
				{
					for (MapServerLegendClass legend : legendGroup.getLegendClasses())
					{
						if (isDataUrlImage)
						{
							System.out.println(Arrays.toString(legend.getSymbolImage().getImageData()));
						} else
						{
							System.out.println(legend.getSymbolImage().getImageURL());
						}
					}
				}
			}
		}

		MapLayerInfo[] legendInfo1 = getMapLayerInfos(serviceURL, defaultMapName);
		System.out.println(decodeString(-7156, 11782) + legendInfo1.length);
		for (MapLayerInfo layer : legendInfo1)
		{
			System.out.println(layer.getLayerType());
			System.out.println(layer.getLayerID());
		}
	}
}
