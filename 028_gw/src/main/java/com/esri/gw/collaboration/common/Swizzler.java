/*
 * Rewrites service, layer and image URLs inside web map, web app and web scene JSON so they point
 * at the target portal, and rewrites code attachment URLs on item info.
 * swizzleUrlsInWebMapWebAppOrWebScene parses the JSON and resolves each layer URL to an item URL
 * through content. It then has swizzleSourceServiceUrlsOnWebApp set widget helper service URLs
 * from the account properties. Last, it applies the static image and portal URL maps as plain text
 * substitutions on the serialized result. constructStaticImageUrlsToReplace reads
 * portalUrlReplacements, so that map must be filled through its getter before the image map is
 * built and set. All JSON keys and messages come from decodeString, which decodes each table entry
 * once and caches it.
 */
package com.esri.gw.collaboration.common;

import com.esri.gw.GWException;
import com.esri.gw.account.GWAccounts;
import com.esri.gw.collaboration.ReplicationRulesManager;
import com.esri.gw.content.GWContent;
import com.esri.gw.content.migration.ImportContentMigrationPackageRequest;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWUser;
import com.esri.gw.util.LocaleResolver;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONObject;
import com.jayway.jsonpath.DocumentContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Swizzler {

	private static final Log log = LogFactory.getLog(Swizzler.class);

	// XOR mask applied while unpacking the packed string blocks
	private static final int[] UNPACK_MASK = { 57, 43, 10, 127, 80, 125, 124 };

	// Substitution table selecting the base key of each encoded string
	private static final int[] DECODE_KEYS = {
			206, 121, 246, 157, 179, 113, 7, 220, 65, 156, 171, 54, 193, 174, 137, 247,
			211, 0, 207, 98, 194, 100, 143, 83, 244, 176, 53, 43, 183, 160, 125, 192,
			226, 63, 48, 90, 240, 46, 85, 159, 162, 16, 67, 38, 133, 86, 94, 12,
			58, 28, 8, 212, 151, 205, 178, 127, 32, 52, 186, 249, 165, 219, 129, 78,
			3, 62, 66, 15, 10, 70, 102, 218, 74, 208, 198, 195, 147, 23, 190, 158,
			41, 132, 18, 112, 57, 222, 97, 177, 142, 131, 238, 60, 170, 128, 6, 68,
			72, 203, 139, 2, 251, 117, 89, 30, 123, 69, 199, 232, 1, 88, 5, 210,
			221, 110, 180, 148, 200, 49, 145, 51, 96, 122, 33, 235, 248, 173, 243, 169,
			215, 44, 36, 209, 31, 201, 239, 155, 136, 114, 146, 4, 26, 153, 13, 242,
			19, 91, 118, 135, 95, 254, 40, 134, 92, 188, 255, 25, 150, 204, 253, 217,
			225, 71, 93, 17, 223, 61, 80, 64, 104, 107, 144, 37, 34, 196, 111, 202,
			120, 154, 126, 27, 216, 101, 39, 55, 250, 75, 191, 9, 103, 233, 119, 152,
			35, 56, 252, 187, 116, 11, 213, 197, 84, 21, 168, 50, 141, 45, 181, 47,
			245, 106, 227, 172, 42, 241, 59, 229, 185, 124, 138, 82, 140, 79, 130, 184,
			228, 189, 20, 109, 167, 230, 231, 224, 214, 22, 73, 29, 108, 14, 234, 182,
			237, 77, 105, 76, 87, 161, 166, 164, 236, 99, 175, 149, 163, 81, 24, 115 };

	/**
	 * encodedStrings holds the unpacked table entries at the index decodeString computes, and
	 * decodedStrings caches their decoded form; both have 47 slots, and a decodedStrings slot
	 * stays null until first requested.
	 */
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	static {
		// Entries are appended in block order, so an entry's index is its position across all
		// blocks; more than 47 entries would throw ArrayIndexOutOfBoundsException during class
		// initialization.
		String[] unpacked = new String[47];
		int count = 0;
		/*
		 * Each block holds length-prefixed entries; the length of the first
		 * entry of a block is not stored in the block itself.
		 */
		String[] blocks = { "", "" };
		// firstLengths and blockKeys pair with blocks by position.
		int[] firstLengths = { 6, 13 };
		int[] blockKeys = { 58, 108 };
		for (int block = 0; block < blocks.length; block++) {
			String packed = blocks[block];
			int pos = 0;
			int chunkLength = firstLengths[block];
			while (true) {
				// Clamping both substring bounds to the packed length cuts an entry that runs past
				// the end short instead of throwing.
				char[] chars = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length()))
						.toCharArray();
				int k = 0;
				while (k < chars.length) {
					// Each char is XORed with the block key combined with a mask entry chosen by
					// the char's position in the entry, cycling every seven chars; the position
					// restarts at zero for each entry.
					chars[k] = (char) (chars[k] ^ (blockKeys[block] ^ UNPACK_MASK[k % 7]));
					k++;
				}
				unpacked[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= packed.length()) {
					break;
				}
				// The char after an entry holds the next entry's length as its numeric value, and
				// pos then skips it; the loop stops once pos reaches or passes the block end, so
				// every block yields at least one entry.
				chunkLength = packed.charAt(pos);
				pos++;
			}
		}
		encodedStrings = unpacked;
		decodedStrings = new String[47];
	}

	private GWAccount account = null;
	private GWAccounts accounts = null;
	private GWContent content = null;

	private ReplicationRulesManager rulesManager = null;
	/**
	 * Maps source URL prefixes to target ones; the text passes apply them in HashMap iteration
	 * order, which is not defined, so keys that overlap can give order-dependent results.
	 */
	private Map<String, String> portalUrlReplacements = new HashMap<String, String>();
	/**
	 * May be replaced, including with null, through setSourceStaticImageUrlReplacements; a null
	 * map makes the web map method skip the image pass.
	 */
	private Map<String, String> staticImageUrlReplacements = new HashMap<String, String>();
	private Map<String, String> portalHostNameReplacements = new HashMap<String, String>();

	/**
	 * account and accounts are used only when widget helper URLs are looked up; a null accounts
	 * makes swizzleSourceServiceUrlsOnWebApp return false without touching any widget.
	 */
	public Swizzler(GWAccount account, GWAccounts accounts, GWContent content) {
		this.account = account;
		this.accounts = accounts;
		this.content = content;
		rulesManager = new ReplicationRulesManager();
	}

	/**
	 * Returns the live map rather than a copy, so entries a caller adds take effect in every later
	 * swizzle call on this instance.
	 */
	public Map<String, String> getSourcePortalUrlReplacements() {
		return portalUrlReplacements;
	}

	protected Map<String, String> getSourceStaticImageUrlReplacements() {
		return staticImageUrlReplacements;
	}

	public void setSourceStaticImageUrlReplacements(
			Map<String, String> sourceStaticImageUrlReplacements) {
		this.staticImageUrlReplacements = sourceStaticImageUrlReplacements;
	}

	public Map<String, String> getSourcePortalHostNameReplacements() {
		return portalHostNameReplacements;
	}

	/**
	 * Any failure, including malformed JSON, is rethrown as a GWException whose message carries
	 * the item's id; item is read only on that path.
	 */
	public String swizzleUrlsInWebMapWebAppOrWebScene(String webMapOrAppData,
			GWItem item, GWUser groupOwner) {

		try {
			// Swap out portal URL's on any services
			// referenced by this web map, web application, or web scene
			JSONObject jwebmap = new JSONObject(webMapOrAppData);

			// Each layer in the top-level array, plus each entry of one nested array per layer, is
			// rewritten in place by swizzleUrlOnLayer; deeper nesting is not visited.
			if (jwebmap.has(decodeString(-27061, 31083))) {
				JSONArray layerList = jwebmap
						.getJSONArray(decodeString(-27069, 23790));
				for (int i = 0; i < layerList.length(); i++) {
					JSONObject layer = layerList.getJSONObject(i);
					swizzleUrlOnLayer(layer);
					if (layer.has(decodeString(-27036, 258))) {
						JSONArray sublayers = layer
								.getJSONArray(decodeString(-27035, 19119));
						for (int j = 0; j < sublayers.length(); j++) {
							JSONObject sublayer = sublayers
									.getJSONObject(j);
							swizzleUrlOnLayer(sublayer);
						}
					}
				}
			}

			// A second layer array, reached through a nested object, gets the same per-layer
			// rewrite as swizzleUrlOnLayer, written inline.
			if (jwebmap.has(decodeString(-27058, 27662))
					&& jwebmap.getJSONObject(decodeString(-27046, 32112))
							.has(decodeString(-27032, 2248))) {
				JSONArray layerList = jwebmap
						.getJSONObject(decodeString(-27046, 32112))
						.getJSONArray(decodeString(-27034, 6574));
				for (int i = 0; i < layerList.length(); i++) {
					JSONObject layer = layerList.getJSONObject(i);
					if (layer.has(decodeString(-27026, 24616))) {
						String layerUrl = layer
								.getString(decodeString(-27026, 24616));
						GWItemInfo layerInfo = this.content
								.getItemInfo(layerUrl);
						if (layerInfo != null) {
							String tmpLaterUrl = layer.optString(decodeString(-27038, 19265));
							layer.put(decodeString(-27038, 19265),
									replaceUrlWhileKeepingTheLayerId(
											tmpLaterUrl,
											layerInfo.getUrl()));
						}
					}
				}
			}

			// This runs on the parsed object before serialization, so widget edits are part of the
			// string the text passes act on.
			swizzleSourceServiceUrlsOnWebApp(jwebmap, groupOwner);
			
			String strwebmap = jwebmap.toString();

			// The text passes also reach URLs in fields the structured steps never visit. Image
			// keys built by constructStaticImageUrlsToReplace extend portal map keys, so the image
			// pass must run first; a portal pass first would change those URLs before the image
			// keys could match.
			if (staticImageUrlReplacements != null) {
				for (String tmpstr : staticImageUrlReplacements.keySet()) {
					strwebmap = strwebmap.replace(tmpstr,
							staticImageUrlReplacements.get(tmpstr));
				}
			}

			for (String oldurl : portalUrlReplacements.keySet()) {
				String newurl = portalUrlReplacements.get(oldurl);
				strwebmap = strwebmap.replace(oldurl, newurl);
			}

			return strwebmap;
		} catch (Exception ex) {
			throw new GWException(decodeString(-27053, 17737) + item.getId() + decodeString(-27066, 4005)
					+ ex.getMessage(), ex);
		}
	}

	/**
	 * Looks up the value under one key with content.getItemInfo and, only when item info comes
	 * back, overwrites the value under another key with the item URL, keeping a layer id taken
	 * from the old value.
	 */
	protected void swizzleUrlOnLayer(JSONObject layer) {
		if (layer.has(decodeString(-27026, 24616))) {
			String layerUrl = layer.getString(decodeString(-27026, 24616));
			GWItemInfo layerInfo = this.content.getItemInfo(layerUrl);
			if (layerInfo != null) {
				String tmpLaterUrl = layer.optString(decodeString(-27038, 19265));
				layer.put(decodeString(-27038, 19265),
						replaceUrlWhileKeepingTheLayerId(tmpLaterUrl,
								layerInfo.getUrl()));
			}
		}
	}

	/**
	 * Returns itemUrl unchanged when its tail after the last marker is already a number, when
	 * sourceUrl is null or empty, or when sourceUrl lacks the marker; otherwise appends the
	 * separator and sourceUrl's numeric tail, or the separator alone when that tail is not
	 * numeric.
	 */
	protected String replaceUrlWhileKeepingTheLayerId(String sourceUrl,
			String itemUrl) {

		String targetLayerId = itemUrl
				.substring(
						itemUrl
								.lastIndexOf(""))
				.replace("", "");
		try {
			// Used only as a numeric test and its result is dropped; Integer.parseInt also accepts
			// a leading sign, so a signed tail counts as an id.
			Integer.parseInt(targetLayerId);
			return itemUrl; /*
							 * Layer id exists, leave the target url as is
							 */
		} catch (NumberFormatException ex) {
			// Append a correct layer id
		}

		String layerId = "";
		if (sourceUrl != null && !sourceUrl.isEmpty()) {
			int layerIdIndex = sourceUrl.indexOf("");
			if (layerIdIndex != -1) {
				layerId = sourceUrl
						.substring(
								sourceUrl
										.lastIndexOf(""))
						.replace("", "");
				try {
					Integer.parseInt(layerId);
				} catch (NumberFormatException ex) {
					/* individual layer has not been specified */
					layerId = "";
				}
			} else {
				return itemUrl;
			}
		} else {
			return itemUrl;
		}

		return itemUrl
				+ "" + layerId;
	}

	/**
	 * Builds and returns a new map without touching the staticImageUrlReplacements field; a null
	 * request gives an empty map.
	 */
	public Map<String, String> constructStaticImageUrlsToReplace(
			ImportContentMigrationPackageRequest importRequest,
			PortalInfo sourcePortalInfo) {

		Map<String, String> staticImageUrlReplacements = new HashMap<String, String>();

		if (importRequest == null) {
			return staticImageUrlReplacements;
		}

		// A known non-portal source gives an empty map when the target is not a portal either;
		// otherwise it gives two fixed entries mapped to the request's HTTPS and HTTP portal URLs.
		if (sourcePortalInfo != null && !sourcePortalInfo.isPortal()) {
			if (!this.content.isPortal()) {
				return staticImageUrlReplacements;
			}
			staticImageUrlReplacements
					.put(decodeString(-27071, -25540),
							importRequest.getPortalHttpsUrl()
									+ decodeString(-27056, -22551));
			staticImageUrlReplacements
					.put(decodeString(-27052, -9562),
							importRequest.getPortalHttpUrl()
									+ decodeString(-27055, -18261));
		} else if (this.content.isPortal()) {
			// When the source info is null or a portal and the target is a portal, each portal map
			// key plus a fixed suffix maps to the request URL with that suffix, HTTPS or HTTP
			// chosen by the key's lowercased prefix.
			for (String key : portalUrlReplacements.keySet()) {
				if (key.toLowerCase().startsWith(
						decodeString(-27067, -24419))) {
					staticImageUrlReplacements.put(key
							+ decodeString(-27055, -18261),
							importRequest.getPortalHttpsUrl()
									+ decodeString(-27055, -18261));
				} else {
					staticImageUrlReplacements.put(key
							+ decodeString(-27055, -18261),
							importRequest.getPortalHttpUrl()
									+ decodeString(-27055, -18261));
				}
			}
		} else {
			// With a non-portal target, each suffixed key instead maps to one of two fixed values,
			// chosen by the key's lowercased prefix.
			for (String key : portalUrlReplacements.keySet()) {
				if (key.toLowerCase().startsWith(
						decodeString(-27060, 14645))) {
					staticImageUrlReplacements.put(key
							+ decodeString(-27055, -18261),
							decodeString(-27065, 2648));
				} else {
					staticImageUrlReplacements.put(key
							+ decodeString(-27055, -18261),
							decodeString(-27043, 8048));
				}
			}
		}

		return staticImageUrlReplacements;
	}

	/**
	 * Mutates iinfo in place and leaves a null or empty URL alone.
	 */
	public void swizzleCodeAttachmentUrl(GWItemInfo iinfo) {

		String url = iinfo.getUrl();

		if (url != null && !url.isEmpty()) {
			// A fixed prefix is added so the URL can match portal map keys that include it; it is
			// removed again below with every other occurrence of it.
			String oldurl = decodeString(-27060, 14645)
					+ url;
			for (String urlkey : portalUrlReplacements.keySet()) {
				if (oldurl.contains(urlkey)) {
					oldurl = oldurl
							.replace(urlkey, portalUrlReplacements.get(urlkey));
					break; /*
							 * Only support replacing one host name in the code
							 * attachment urls
							 */
				}
			}
			iinfo.setUrl(oldurl.replace(
					decodeString(-27060, 14645), ""));
		}
	}
	
	/**
	 * Returns true when at least one widget changed. The JsonPath document is built from a
	 * serialized copy and only serves as a gate: when the rules manager finds no service URL paths
	 * in it, nothing changes. Edits go to webAppConfigData itself.
	 */
	protected boolean swizzleSourceServiceUrlsOnWebApp(
			JSONObject webAppConfigData, GWUser groupOwner) throws IOException {

		if (accounts == null || rulesManager == null
				|| webAppConfigData == null || webAppConfigData.length() == 0) {
			return false;
		}

		DocumentContext doc = ReplicationRulesManager
				.createJSONDocumentContext(webAppConfigData.toString());
		Set<String> jsonpaths = rulesManager
				.getWebAppBuilderServiceUrlPaths(doc);
		if (jsonpaths == null || jsonpaths.size() == 0) {
			return false;
		}

		boolean swizzled = false;
		// Four independent checks follow, two widget arrays and two widget group arrays, each
		// under its own object; every check runs whatever the earlier ones found, and swizzled is
		// their OR.
		if (webAppConfigData
				.has(decodeString(-27062, 30069))) {
			if (webAppConfigData
					.getJSONObject(
							decodeString(-27057, 2188))
					.has(decodeString(-27028, -22094))) {
				JSONArray widgets = webAppConfigData
						.getJSONObject(
								decodeString(-27057, 2188))
						.getJSONArray(
								decodeString(-27045, -19279));
				if (swizzleSourceServiceUrlOnWidgets(widgets, groupOwner)) {
					swizzled = true;
				}
			}
		}

		if (webAppConfigData
				.has(decodeString(-27031, 25902))) {
			if (webAppConfigData
					.getJSONObject(
							decodeString(-27027, -25667))
					.has(decodeString(-27045, -19279))) {
				JSONArray widgets = webAppConfigData
						.getJSONObject(
								decodeString(-27027, -25667))
						.getJSONArray(
								decodeString(-27045, -19279));
				if (swizzleSourceServiceUrlOnWidgets(widgets, groupOwner)) {
					swizzled = true;
				}
			}
		}

		if (webAppConfigData.has(decodeString(-27057, 2188))) {
			if (webAppConfigData.getJSONObject(
					decodeString(-27057, 2188)).has(
					decodeString(-27040, 22327))) {
				JSONArray widgetgroups = webAppConfigData.getJSONObject(
						decodeString(-27057, 2188))
						.getJSONArray(
								decodeString(-27068, -31924));
				if (swizzleSourceServiceUrlOnWidgetsOnGroups(widgetgroups,
						groupOwner)) {
					swizzled = true;
				}
			}
		}

		if (webAppConfigData.has(decodeString(-27027, -25667))) {
			if (webAppConfigData.getJSONObject(
					decodeString(-27027, -25667)).has(
					decodeString(-27068, -31924))) {
				JSONArray widgetgroups = webAppConfigData.getJSONObject(
						decodeString(-27027, -25667))
						.getJSONArray(
								decodeString(-27068, -31924));
				if (swizzleSourceServiceUrlOnWidgetsOnGroups(widgetgroups,
						groupOwner)) {
					swizzled = true;
				}
			}
		}

		return swizzled;
	}

	/**
	 * Only groups that carry a widget array are visited; the result is true when any widget in any
	 * group changed.
	 */
	protected boolean swizzleSourceServiceUrlOnWidgetsOnGroups(
			JSONArray widgetGroups, GWUser groupOwner) {
		boolean swizzled = false;
		for (int i = 0; i < widgetGroups.length(); i++) {
			JSONObject group = widgetGroups.getJSONObject(i);
			if (group.has(decodeString(-27045, -19279))) {
				JSONArray widgets = group
						.getJSONArray(decodeString(-27045, -19279));
				if (swizzleSourceServiceUrlOnWidgets(widgets, groupOwner)) {
					swizzled = true;
				}
			}
		}
		return swizzled;
	}

	protected boolean swizzleSourceServiceUrlOnWidgets(JSONArray widgets,
			GWUser groupOwner) {
		// Widgets that pass the outer test or have no config object are skipped. Other widgets get
		// their helper URL written at the top level of config and again in a nested config object.
		boolean swizzled = false;
		for (int i = 0; i < widgets.length(); i++) {
			JSONObject widget = widgets.getJSONObject(i);
			if (!(widget.has(decodeString(-27041, -14755))
					&& widget.getString(decodeString(-27026, 24616)) != null)) {
				if (widget.has(decodeString(-27047, 28057))) {
					JSONObject config = widget
							.getJSONObject(decodeString(-27044, 32128));
					// The first of two candidate keys present in config picks the name that is
					// written, and that name comes from a different table entry than the key
					// tested.
					String sourceHelperServiceUrlConfigKeyName = null;
					if (config.has(decodeString(-27049, 9696))) {
						sourceHelperServiceUrlConfigKeyName = decodeString(-27059, 12086);
					} else if (config
							.has(decodeString(-27051, 23576))) {
						sourceHelperServiceUrlConfigKeyName = decodeString(-27063, 2434);
					}

					String widgetUri = widget
							.optString(decodeString(-27029, -24149));
					// A write needs a chosen name and a widget URI listed in the rules manager's
					// widget to helper map; a null or empty destination URL leaves config
					// unchanged.
					if (sourceHelperServiceUrlConfigKeyName != null
							&& widgetUri != null
							&& this.rulesManager.getWebAppWidgetToHelperServiceMap().get(widgetUri) != null) {
						String destinationHelperServiceUrl = getDestinationServiceUrlForWidgetUri(
								widgetUri, groupOwner);
						if (destinationHelperServiceUrl != null
								&& !destinationHelperServiceUrl.isEmpty()) {
							config.put(sourceHelperServiceUrlConfigKeyName,
									destinationHelperServiceUrl);
							swizzled = true;

							log.debug(decodeString(-27064, 22508)
									+ widgetUri
									+ decodeString(-27025, 17968)
									+ sourceHelperServiceUrlConfigKeyName
									+ decodeString(-27050, 31025)
									+ destinationHelperServiceUrl);
						}
					}

					// When nothing matched at the top level and neither nested key is present, the
					// name stays null and nothing is written.
					if (config.has(decodeString(-27070, -1772))) {
						// Keeps the key found above when no nested key matches
						if (config
								.getJSONObject(decodeString(-27037, 8692))
								.has(decodeString(-27059, 12086))) {
							sourceHelperServiceUrlConfigKeyName = decodeString(-27059, 12086);
						} else if (config
								.getJSONObject(decodeString(-27037, 8692))
								.has(decodeString(-27063, 2434))) {
							sourceHelperServiceUrlConfigKeyName = decodeString(-27063, 2434);
						}

						if (sourceHelperServiceUrlConfigKeyName != null
								&& widgetUri != null
								&& this.rulesManager.getWebAppWidgetToHelperServiceMap().get(widgetUri) != null) {
							String destinationHelperServiceUrl = getDestinationServiceUrlForWidgetUri(
									widgetUri, groupOwner);
							if (destinationHelperServiceUrl != null
									&& !destinationHelperServiceUrl.isEmpty()) {

								// config is the object held by widget, so this writes into the
								// same nested object read above.
								widget.getJSONObject(
										decodeString(-27044, 32128))
										.getJSONObject(
												decodeString(-27037, 8692))
										.put(sourceHelperServiceUrlConfigKeyName,
												destinationHelperServiceUrl);
								swizzled = true;

								log.debug(decodeString(-27054, -31127)
										+ widgetUri
										+ decodeString(-27042, 26384)
										+ sourceHelperServiceUrlConfigKeyName
										+ decodeString(-27033, 27491)
										+ destinationHelperServiceUrl);
							}
						}
					}
				}
			}
		}
		return swizzled;
	}

	/**
	 * Returns the URL found under the helper property named for widgetUri in the account
	 * properties, or null when the name or any level of the nesting is missing. The account
	 * properties are fetched, with a locale resolved from the account region and default language
	 * list, before the name is checked, so that call happens even when the name is null.
	 */
	protected String getDestinationServiceUrlForWidgetUri(String widgetUri,
			GWUser groupOwner) {

		String widgetPropertieName = this.rulesManager
				.getWebAppWidgetToHelperServiceMap().get(widgetUri);
		String locale = LocaleResolver.getDefaultLangForRegion(account.getRegion(),
				accounts.getDefaultLangList());
		JSONObject accountProps = accounts.getAccountProperties(account,
				account.getCulture(), account.getRegion(), locale, groupOwner);
		if (widgetPropertieName != null) {
			if (accountProps
					.has(decodeString(-27039, 23207))) {
				if (accountProps
						.getJSONObject(
								decodeString(-27072, 10304))
						.has(widgetPropertieName)) {
					return accountProps
							.getJSONObject(
									decodeString(-27072, 10304))
							.getJSONObject(widgetPropertieName)
							.optString(
									decodeString(-27048, 23889));
				}
			}
		}
		return null;
	}

	// Lazily decodes an entry of the string table and caches the result
	private static String decodeString(int id, int seed) {
		// The low 16 bits of id are XORed with 0x9645 to give the slot; for example, the low 16
		// bits of -27061 are 0x964B, which gives index 14.
		int index = (id ^ 0xffff9645) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = (encodedStrings[index] == null ? "" : encodedStrings[index]).toCharArray();
			// The base key comes from DECODE_KEYS, indexed by the low byte of the entry's first
			// char, or by 0 for an empty entry.
			int base = DECODE_KEYS[(chars.length == 0 ? 0 : chars[0] & 0xff)];
			// Even positions start from the seed's low byte and odd positions from its second
			// byte, each minus base and wrapped into 0 to 255; for example, seed 31083 (0x796B)
			// starts them at 107 and 121 minus base.
			int evenKey = (seed & 0xff) - base;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((seed & 0xffff) >>> 8) - base;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int k = 0; k < chars.length; k++) {
				if (k % 2 == 0) {
					chars[k] = (char) (chars[k] ^ evenKey);
					// The key is rotated right by three bits within a byte and XORed with the
					// decoded char, so each char depends on the earlier chars at positions of the
					// same parity.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[k]) & 0xff;
				} else {
					chars[k] = (char) (chars[k] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[k]) & 0xff;
				}
			}
			// There is no locking; concurrent first calls may each decode the same slot, but
			// decoding is deterministic, so they store equal interned strings.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

}
