/*
 * Switches a portal account into and out of disconnected mode and records what it changed, so that
 * the switch can be undone. enableDisconnectedMode turns off social media links. When the account
 * has a federated server, it also creates a public basemap group and a sample web map shared to
 * that group, rewrites the portal config and overrides the server's map API URLs. It then adjusts
 * living atlas settings and hands off to the environment. Original values and created ids go into
 * a GWDisconnectedModePreSettings record, kept in the object store and cache under a per-account
 * key, and disableDisconnectedMode reads that record back to reverse the steps.
 */
package com.esri.gw.account;

import com.esri.gw.GWEnvironment;
import com.esri.gw.GWException;
import com.esri.gw.GWRequest;
import com.esri.gw.HttpException;
import com.esri.gw.cache.MemoryCache;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.content.GWContent;
import com.esri.gw.content.GWItemParams;
import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWAccountSettings;
import com.esri.gw.data.GWBool;
import com.esri.gw.data.GWDisconnectedModePreSettings;
import com.esri.gw.data.GWGroup;
import com.esri.gw.data.GWGroupAccess;
import com.esri.gw.data.GWGroupMembershipAccess;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWItemType;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWSortOrder;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.livingatlascatalog.LivingAtlasContentUtil;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.publish.AgsClient;
import com.esri.gw.security.AccessToken;
import com.esri.gw.security.GWCryptographer;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.HttpUtil;
import com.esri.gw.util.json.JSONArray;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DisconnectedModeHelper {
	private static final Log log = LogFactory.getLog(DisconnectedModeHelper.class);
	protected GWRequest gwRequest;
	protected GWAccounts accounts;
	protected GWAccount account;

	/**
	 * accountSettings is changed in place by several steps and then written through
	 * accountSettingsHandler; saveSelfSettings and updatePortalConfig write it under different
	 * keys.
	 */
	protected GWAccountSettings accountSettings;
	protected AccountSettingsHandler accountSettingsHandler;
	/**
	 * In this class longCache is read only in getDisconnectedModeSettingsFile; cache entries are
	 * written through accountSettingsHandler.setAccountSettingsCache.
	 */
	protected MemoryCache longCache;
	protected IObjectStore objectStore;
	protected GWCommunity community;
	protected GWContent content;
	protected GWDatabase database;

	/**
	 * Per-account object store keys built once in the constructor: the disconnected mode record,
	 * the self settings written by saveSelfSettings, and the portal config written by
	 * updatePortalConfig and disableDisconnectedMode.
	 */
	protected String disconnectedSettingsfileKey, accountSettingsFileKey, accountConfigSettingsFileKey;

	/**
	 * Lifetime in minutes of tokens minted by generateUserToken2; the default of 120 gives each
	 * admin call two hours.
	 */
	protected int maxTaskWaitTimeInMins = 120;
	protected GWCryptographer crypto;
	protected GWEnvironment environment;

	// encoded string pool and the cache of its decoded entries
	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	static {
		// Fills the pool by walking each data segment in chunks. The first chunk length is fixed,
		// 16 for the first segment and 24 for the second, and each later length is read from the
		// char right after the previous chunk; every decoded chunk is interned into the next pool
		// slot.
		String[] pool = new String[120];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int chunkLength = 16;
		int offset = -1;
		int salt = 61;
		boolean secondSegment = false;
		while (true) {
			offset++;
			char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
			int position = 0;
			while (position < chars.length) {
				// The mask cycles every seven chars; for example, with salt 61 the char at
				// position 0 is XORed with 61 ^ 44 = 17, and the char at position 7 with the same
				// 17.
				chars[position] = (char) (chars[position] ^ (salt ^ poolMask(position % 7)));
				position++;
			}
			pool[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < dataLength) {
				// The char after a chunk gives the next chunk's length and is itself skipped by
				// the offset++ at the top of the loop.
				chunkLength = data.charAt(offset);
				continue;
			}
			// When the first segment runs out, the state is reset with a new chunk length and salt
			// 89 for the second segment; the loop ends when the second segment runs out.
			if (secondSegment) {
				break;
			}
			secondSegment = true;
			data = "";
			dataLength = "".length();
			chunkLength = 24;
			offset = -1;
			salt = 89;
		}
		encodedStrings = pool;
		// Every cache slot starts null, and decodeString fills a slot the first time its index is
		// asked for.
		decodedStrings = new String[120];
	}

	/**
	 * Takes environment, long cache and object store from the handler, so accountSettingsHandler
	 * and account must be non-null. The three settings keys are derived here from the account id
	 * and reused by every later read or write.
	 */
	public DisconnectedModeHelper(GWRequest gwRequest, GWAccounts accounts, GWAccount account, GWCommunity community,
			GWContent content, GWDatabase database, GWCryptographer crypto,
			GWAccountSettings accountSettings, AccountSettingsHandler accountSettingsHandler) {

		this.gwRequest = gwRequest;
		this.accounts = accounts;
		this.account = account;
		this.community = community;
		this.content = content;
		this.database = database;
		this.crypto = crypto;
		this.accountSettings = accountSettings;
		this.accountSettingsHandler = accountSettingsHandler;
		environment = this.accountSettingsHandler.environment;
		longCache = this.accountSettingsHandler.longCache;
		objectStore = this.accountSettingsHandler.objectStore;

		disconnectedSettingsfileKey = this.accounts
				.getAccountSettingsKey(account.getId(), decodeString(-25762, -4036));
		accountSettingsFileKey = this.accounts
				.getAccountSettingsKey(account.getId(), decodeString(-25754, 32582));
		accountConfigSettingsFileKey = this.accounts
				.getAccountSettingsKey(account.getId(), decodeString(-25780, 1766));
	}

	public GWDisconnectedModePreSettings enableDisconnectedMode() {
		GWDisconnectedModePreSettings preSettings = new GWDisconnectedModePreSettings();

		try {
			preSettings.setReleaseVersion(environment.getVersion());

			// step 0 check if federated server(s) exist
			GWServer server = getServer(0);
			// Only the first server returned by getServer decides whether the account counts as
			// federated; a null skips the sample content, the basemap group and the URL overrides
			// below.
			if (server == null) {
				preSettings.setHasFederatedServers(false);
			} else {
				preSettings.setHasFederatedServers(true);
			}

			// step 1 disable social media links
			boolean socialMediaEnabled = isSocialMediaEnabled();
			// The prior state is recorded before links are switched off, so that
			// enableSocialMediaLinks knows whether to turn them back on.
			preSettings.setSocialMediaLinksEnabled(socialMediaEnabled);
			if (socialMediaEnabled) {
				disableSocialMediaLinks();
			}

			if(preSettings.isHasFederatedServers()) {
				// step 2 create a basemap group
				GWGroup group = createBasemapGroup();
				// The group id is kept so that disableDisconnectedMode can find and delete the
				// group.
				preSettings.setBasemapGroupId(group.getGroupId());

				//step 3 create the sample item
				SampleServiceInfo sampleServiceInfo = createSampleItems(group, server, gwRequest.getUsername());
				// These ids let disableDisconnectedMode find and delete the sample web map; the
				// web map id stays null when no sample service matched or the web map could not be
				// created.
				preSettings.setSampleWebMapItemId(sampleServiceInfo.sampleWebMapItemId);
				preSettings.setSampleMapServerItemId(sampleServiceInfo.sampleMapServerItemId);
				preSettings.setSampleMapServerItemUrl(sampleServiceInfo.sampleMapServerItemUrl);

				//step 4: update the portal config to point to the sample service
				JSONObject oldConfig = updatePortalConfig(sampleServiceInfo);

				// The config as it was before the rewrite is stored so that
				// disableDisconnectedMode can write it back.
				preSettings.setPortalConfigProperties(oldConfig);

				// When accounts.endeavour is set, the server URLs are left as they are here and
				// are likewise not restored on disable.
				if(!accounts.endeavour) {
					overridePortalUrls(preSettings, server);
				}

			} else {
				// no federated servers exist then just update the portal config
				JSONObject oldConfig = updatePortalConfig(null);
				preSettings.setPortalConfigProperties(oldConfig);
			}

			enableLivingAtlasSettings(preSettings);

			// update disconnected mode settings
			updateDisconnectedModeSettingsFile(preSettings);

			// enable disconnected mode and modify other environment settings
			GWDisconnectedModePreSettings overrideValues = environment.enableDisconnectedMode();
			// The environment returns its own flags for external and living atlas content; they
			// are copied into the record, which is then written a second time, and
			// disableDisconnectedMode later bases its return value on them.
			if (overrideValues != null) {
				preSettings.setExternalContentEnabled(overrideValues.isExternalContentEnabled());
				preSettings.setLivingAtlasContentEnabled(overrideValues.isLivingAtlasContentEnabled());
			}

			// update disconnected mode settings file
			updateDisconnectedModeSettingsFile(preSettings);

			PortalLogger.log(Level.INFO, () -> GWLogCode.DISCONNECTED_MODE_ENABLED);
			
			return preSettings;
		} catch (Exception e) {
			// Any failure is logged and rethrown as a GWException that holds only the message;
			// steps already completed, such as the group, the items or config writes, are not
			// reversed here.
			log.warn(decodeString(-25821, 25905), e);
			PortalLogger.debug( () -> e);
			PortalLogger.log(Level.SEVERE, GWLogCode.DISCONNECTED_MODE_FAILED_TO_ENABLE.paramsSupplier(e.getLocalizedMessage()));
			throw new GWException(e.getMessage());
		}
	}

	/**
	 * Reads the server's portal config, saves its three current URL values into preSettings and
	 * pushes a copy in which each URL is rebuilt around this portal's HTTPS host name. Only the
	 * copy is changed, and originalConfig supplies the values kept for restorePortalUrls.
	 */
	private void overridePortalUrls(GWDisconnectedModePreSettings preSettings, GWServer server) {
		JSONObject originalConfig = fetchPortalConfig(server);
		JSONObject modifiedConfig = new JSONObject(originalConfig.toString());

		//store the original values in the preSettings
		preSettings.setJsMapsAPIUrl(originalConfig.getString(decodeString(-25815, -7141)));
		preSettings.setJsMapsSDKCSSUrl(originalConfig.getString(decodeString(-25835, -22453)));
		preSettings.setArcgisDotComUrl(originalConfig.getString(decodeString(-25804, -2948)));

		// override the urls in the modified config
		String jsMapsAPIUrl = decodeString(-25786, 5143) + environment.getPortalHttpsHostname() + decodeString(-25759, -21865);
		modifiedConfig.put(decodeString(-25815, -7141), jsMapsAPIUrl);

		String jsMapsSDKCSSUrl = decodeString(-25758, 3698) + environment.getPortalHttpsHostname() + decodeString(-25829, 4778);
		modifiedConfig.put(decodeString(-25835, -22453), jsMapsSDKCSSUrl);

		String arcgisDotComUrl = decodeString(-25758, 3698) + environment.getPortalHttpsHostname() + decodeString(-25850, -22798);
		modifiedConfig.put(decodeString(-25804, -2948), arcgisDotComUrl);

		pushPortalConfig(server, modifiedConfig);
	}

	/**
	 * Reverses overridePortalUrls: fetches the current config, puts the three URLs recorded in
	 * preSettings into a copy and pushes that copy to the server.
	 */
	private void restorePortalUrls(GWDisconnectedModePreSettings preSettings, GWServer server) {
		JSONObject originalConfig = fetchPortalConfig(server);
		JSONObject modifiedConfig = new JSONObject(originalConfig.toString());

		String jsMapsAPIUrl = preSettings.getJsMapsAPIUrl();
		String jsMapsSDKCSSUrl = preSettings.getJsMapsSDKCSSUrl();
		String arcgisDotComUrl = preSettings.getArcgisDotComUrl();

		// put the stored urls back into the modified config
		modifiedConfig.put(decodeString(-25851, 25369), jsMapsAPIUrl);
		modifiedConfig.put(decodeString(-25838, -22783), jsMapsSDKCSSUrl);
		modifiedConfig.put(decodeString(-25820, 30322), arcgisDotComUrl);

		pushPortalConfig(server, modifiedConfig);
	}

	/**
	 * Reads the social media flag from the account's portal properties JSON; returns false when
	 * the properties are null or the checked key is absent.
	 */
	private boolean isSocialMediaEnabled() {
		String portalProperties = account.getPortalProperties();
		if (portalProperties != null) {
			JSONObject portalPropertiesJson = new JSONObject(portalProperties);
			if (portalPropertiesJson.has(decodeString(-25788, 5192))) {
				return portalPropertiesJson.getBoolean(decodeString(-25806, 29776));
			}
		}
		return false;
	}

	/**
	 * Called only after isSocialMediaEnabled returned true, which needs non-null portal
	 * properties. Sets the flag to false, stores the JSON back on the account and persists it; a
	 * JSON error is logged and rethrown.
	 */
	private void disableSocialMediaLinks() {
		try {
			String portalProperties = account.getPortalProperties();
			JSONObject portalPropertiesJson = new JSONObject(portalProperties);
			portalPropertiesJson.put(decodeString(-25806, 29776), false);
			account.setPortalProperties(portalPropertiesJson.toString());
			database.updateAccount(account);
		} catch (JSONException e) {
			log.warn(decodeString(-25793, -2878), e);
			PortalLogger.debug( () -> e);
			throw e;
		}
	}

	/**
	 * Reverse of disableSocialMediaLinks, applied only when the record shows links were on before
	 * enabling. Returns what database.updateAccount reported, or false when nothing needed
	 * changing; the result only decides a debug log in disableDisconnectedMode.
	 */
	private boolean enableSocialMediaLinks(GWDisconnectedModePreSettings preSettings) {
		boolean updated = false;
		if (preSettings.isSocialMediaLinksEnabled()) {
			String portalProperties = account.getPortalProperties();
			JSONObject portalPropertiesJson = new JSONObject(portalProperties);
			portalPropertiesJson.put(decodeString(-25806, 29776), true);
			account.setPortalProperties(portalPropertiesJson.toString());

			updated = database.updateAccount(account);
		}
		return updated;
	}

	/**
	 * Creates a public, invitation-only group owned by the requesting user, makes its id the
	 * basemap gallery group query, sets the default 3D basemap setting and saves the self
	 * settings. Failures are logged at SEVERE and rethrown unchanged, and enableDisconnectedMode
	 * then wraps them.
	 */
	private GWGroup createBasemapGroup() {
		try {
			GWGroup group = new GWGroup();
			// A fresh unique id on every call, so each enable creates a separate group.
			group.setGroupId(GWUtil.getUniqueId());
			group.setTitle(decodeString(-25798, 27834));
			group.setDescription(decodeString(-25853, -5875));
			group.setSnippet(decodeString(-25830, 29372));
			group.setTags(decodeString(-25800, 3949));

			group.setAccess(GWGroupAccess.Public);
			group.setPublic(true);

			group.setSortField(decodeString(-25797, 20802));
			group.setSortOrder(GWSortOrder.asc);
			group.setInvitationOnly(true);
			group.setViewOnly(false);
			group.setHiddenMembers(GWBool.FALSE);
			group.setMembershipAccess(GWGroupMembershipAccess.Org);
			group.setAutoJoin(GWBool.FALSE);

			String username = gwRequest.getUsername();
			group.setOwner(username);
			community.createGroup(group, username, gwRequest);

			// add as the basemap gallery group query
			String groupQuery = group.getGroupId();
			accountSettings.setBasemapGalleryGroupQuery(groupQuery);
			accountSettings.setUseDefault3dBasemap(decodeString(-25795, -3918));

			saveSelfSettings();

			return group;
		} catch (Exception e) {
			log.warn(decodeString(-25799, 3852), e);
			PortalLogger.debug( () -> e);
			PortalLogger.log(Level.SEVERE, GWLogCode.DISCONNECTED_MODE_FAILED_TO_CONFIGURE_BASEMAP_GROUP.paramsSupplier(e.getLocalizedMessage()));
			throw e;
		}
	}

	/**
	 * Writes accountSettings under the self settings key with the portal config properties left
	 * out, then puts them back in memory. Those properties are written separately under the config
	 * key by updatePortalConfig. An empty string is neither cleared nor restored, so it is written
	 * as it is. A write failure is logged and rethrown as a GWException.
	 */
	public void saveSelfSettings() {
		try {
			// Captured before clearing so that the value can be put back after the write.
			String oldConfigProperties = accountSettings.getPortalConfigProperties();

			if (accountSettings.getPortalConfigProperties() != null && !accountSettings.getPortalConfigProperties().isEmpty()) {
				accountSettings.setPortalConfigProperties(null);
			}

			accountSettingsHandler.updateAccountSettingsFile(accountSettingsFileKey, accountSettings);

			if (oldConfigProperties != null && !oldConfigProperties.isEmpty()) {
				accountSettings.setPortalConfigProperties(oldConfigProperties);
			}
		} catch (Exception e) {
			log.warn(decodeString(-25792, 32633), e);
			PortalLogger.debug(() -> e);
			PortalLogger.log(Level.SEVERE, GWLogCode.FAILED_TO_UPDATE_ACCOUNT_SETTINGS.paramsSupplier(e.getLocalizedMessage()));
			throw new GWException(e.getMessage());
		}
	}

	/**
	 * Builds an AgsClient for the server with a freshly generated token for the user and returns
	 * the service JSON for the parsed URI.
	 */
	private JSONObject queryServiceJson(String username, GWServer server, String serviceUri) {
		String token = content.getCloudServiceManager().generateUserToken(username);
		AgsClient agsClient = new AgsClient(server, token);
		return agsClient.getService(agsClient.parseServiceUrl(serviceUri));
	}

	/**
	 * Looks up the sample map server item and, when one is found, creates a sample web map for it
	 * and shares it to the basemap group. The returned info always carries the sample URL; the web
	 * map id is set only when the web map was created.
	 */
	private SampleServiceInfo createSampleItems(GWGroup group, GWServer server, String username) {
		SampleServiceInfo sampleServiceInfo = findSampleService(username, server);

		if (sampleServiceInfo.sampleMapServerItemId != null) {
			GWItem webMapItem = createSampleWebMap(server.getAdminUrl(), sampleServiceInfo.sampleMapServerItemId);

			if (webMapItem != null) {
				shareWithGroup(webMapItem, gwRequest.getUsername(), group);
				sampleServiceInfo.setWebMapItemId(webMapItem.getId());
			}
		}

		return sampleServiceInfo;
	}

	/**
	 * Carries the sample ids and URL from findSampleService and createSampleItems to
	 * enableDisconnectedMode. sampleMapServerItemUrl holds the server's public URL plus the sample
	 * path, not the admin URL used for the lookup.
	 */
	private class SampleServiceInfo {
		String sampleWebMapItemId;
		String sampleMapServerItemId;
		String sampleMapServerItemUrl;

		SampleServiceInfo(String sampleMapServerItemId, String sampleMapServerItemUrl) {
			this.sampleMapServerItemId = sampleMapServerItemId;
			this.sampleMapServerItemUrl = sampleMapServerItemUrl;
		}

		protected void setWebMapItemId(String sampleWebMapItemId) {
			this.sampleWebMapItemId = sampleWebMapItemId;
		}
	}

	/**
	 * Queries the sample service through the admin URL and scans the returned service list. Each
	 * entry whose type matches the fixed type overwrites the id, so with several matches the last
	 * one wins, and a null response leaves the id null.
	 */
	private SampleServiceInfo findSampleService(String username, GWServer server) {
		String sampleMapServerItemId = null;

		String agsAdminUrl = server.getAdminUrl();
		String serviceUri = agsAdminUrl + decodeString(-25742, -22337);

		// Same path as serviceUri but on server.getUrl(); this is the URL later written into the
		// portal config.
		String sampleWebMapUrl = server.getUrl() + decodeString(-25742, -22337);

		JSONObject serviceJson = queryServiceJson(username, server, serviceUri);

		if (serviceJson != null) {
			JSONObject serviceJsonSelect = serviceJson.getJSONObject(decodeString(-25843, -2965));
			JSONArray serviceJsonSelectServices = serviceJsonSelect.getJSONArray(decodeString(-25769, -19818));

			for (int i = 0; i < serviceJsonSelectServices.length(); i++) {
				JSONObject service = serviceJsonSelectServices.getJSONObject(i);
				String type = service.getString(decodeString(-25729, 19994));
				if (type.equals(decodeString(-25768, 18044))) {
					sampleMapServerItemId = service.getString(decodeString(-25840, -31041));
				}
			}
		}

		return new SampleServiceInfo(sampleMapServerItemId, sampleWebMapUrl);
	}

	/**
	 * Builds a web map item from a JSON template on the class path. The tiled layer URL goes on
	 * the first entry of one array, and the sample item id plus a unique name go on the first
	 * entry of another. The item gets fixed text, tags, extent and spatial reference and is added
	 * for the requesting user. Any exception is logged and null is returned, which makes
	 * createSampleItems skip sharing.
	 */
	private GWItem createSampleWebMap(String adminUrl, String itemId) {
		JSONObject json = null;

		try {
			json = loadJsonResource(decodeString(-25764, -30912));

			String tiledServiceUrl = adminUrl + decodeString(-25744, -13302);

			json.getJSONObject(decodeString(-25818, -23762))
					.getJSONArray(decodeString(-25782, -27305))
					.getJSONObject(0)
					.put(decodeString(-25832, -8755), tiledServiceUrl);

			json.getJSONObject(decodeString(-25841, 20044))
					.getJSONArray(decodeString(-25781, 15327))
					.getJSONObject(0)
					.put(decodeString(-25765, -20086), itemId);

			// A random UUID suffix gives each created web map a distinct name.
			String featureServiceName = decodeString(-25785, 3574) + UUID.randomUUID().toString();

			json.getJSONObject(decodeString(-25841, 20044))
					.getJSONArray(decodeString(-25781, 15327))
					.getJSONObject(0)
					.put(decodeString(-25836, 3709), featureServiceName);

			GWItemInfo itemInfo = new GWItemInfo();
			itemInfo.setDescription(decodeString(-25787, -14530));
			itemInfo.setSnippet(decodeString(-25845, 22278));
			itemInfo.setTitle(decodeString(-25767, 24159));
			itemInfo.setType(decodeString(-25763, 17018));
			itemInfo.setTypeKeywords(new String[] { decodeString(-25849, 2430) });

			String tags[] = { decodeString(-25824, 19104), decodeString(-25811, 25635) };
			itemInfo.setTags(tags);

			// The extent and spatial reference below are fixed, so every call produces the same
			// values.
			double[] extent = new double[] { -119.88281249996851, -206.96952326160522, 119.88281249996851, 242.32735173827672 };
			itemInfo.setExtent(extent);

			JSONObject spatialReferenceJson = new JSONObject();
			JSONObject spatialReferenceValues = new JSONObject();
			spatialReferenceValues.put(decodeString(-25791, 29717), 4326);
			spatialReferenceValues.put(decodeString(-25801, 29018), 4326);
			spatialReferenceValues.put(decodeString(-25735, -19361), -100000);
			spatialReferenceValues.put(decodeString(-25779, -20699), -400);
			spatialReferenceValues.put(decodeString(-25855, 22383), -400);
			spatialReferenceValues.put(decodeString(-25846, -23204), -100000);
			spatialReferenceValues.put(decodeString(-25778, 30944), 0.001);
			spatialReferenceValues.put(decodeString(-25771, -8555), 10000);
			spatialReferenceValues.put(decodeString(-25774, -4857), 8.983152841195215E-9);
			spatialReferenceValues.put(decodeString(-25789, 32492), 9.999999999999999E8);
			spatialReferenceValues.put(decodeString(-25831, -7380), 0.001);
			spatialReferenceValues.put(decodeString(-25854, -27645), 10000);
			
			spatialReferenceJson.put(decodeString(-25773, -21190), spatialReferenceValues);
			spatialReferenceJson.put(decodeString(-25802, 4744), decodeString(-25741, -19666));
			spatialReferenceJson.put(decodeString(-25816, -18234), decodeString(-25809, -16547));
			
			itemInfo.setSpatialReference(spatialReferenceJson.toString());

			String username = gwRequest.getUsername();
			// A null user leads to a NullPointerException at user.getUsername(), which the catch
			// turns into a null return.
			GWUser user = database.getUser(username);

			// The serialized, edited template becomes the item's text data.
			String data = json.toString();
			GWItemParams itemParams = new GWItemParams(GWItemType.text, data, decodeString(-25849, 2430), 2L, null, null);

			return content.addItem(itemParams, user.getUsername(), null, true, itemInfo, false, null);
		} catch (Exception e) {
			log.warn(decodeString(-25775, 28938), e);
			PortalLogger.debug( () -> e);
		}
		return null;
	}

	private void shareWithGroup(GWItem item, String username, GWGroup group) {
		List<String> groupIds = new ArrayList<>();
		groupIds.add(group.getGroupId());
		content.shareItem(item, username, groupIds, true, true, gwRequest);
	}

	/**
	 * Records the three living atlas states in preSettings, each as a one-entry map under the same
	 * fixed key. It then clears the living atlas group query, saves the self settings and marks
	 * the living atlas groups private. enableDisconnectedMode writes the record afterwards, so
	 * these flags are stored with it.
	 */
	private void enableLivingAtlasSettings(GWDisconnectedModePreSettings preSettings) {
		LivingAtlasContentUtil util = new LivingAtlasContentUtil(accounts,database);
		Boolean livingAtlasEnabled;

		//update LA_Premium value
		livingAtlasEnabled = util.isLivingAtlasPremiumEnabled(account);
		Map<String, Boolean> LA_premiummap = new HashMap<String, Boolean>();
		LA_premiummap.put(decodeString(-25770, -25744), livingAtlasEnabled);
		preSettings.setLivingAtlasPremiumEnabledMap(LA_premiummap);

		//update LA_Subscribers value
		livingAtlasEnabled = util.isLivingAtlasSubscriberEnabled(account);
		Map<String, Boolean> map = new HashMap<String, Boolean>();
		map.put(decodeString(-25770, -25744), livingAtlasEnabled);
		preSettings.setLivingAtlasSubscriberEnabledMap(map);

		//update LA_Public value
		livingAtlasEnabled = util.isLivingAtlasPublicEnabled();
		Map<String, Boolean> LA_publicmap = new HashMap<String, Boolean>();
		LA_publicmap.put(decodeString(-25770, -25744), livingAtlasEnabled);
		preSettings.setLivingAtlasPublicEnabledMap(LA_publicmap);

		//set living atlas group query
		accountSettings.setLivingAtlasGroupQuery("");
		saveSelfSettings();

		setGroupPrivate(decodeString(-25770, -25744));
		setGroupPrivate(decodeString(-25755, 3498));
		setGroupPrivate(decodeString(-25755, 3498));
	}

	/**
	 * Sets access to private and clears the public and organization flags on the group fetched
	 * from the database; an id with no group is skipped.
	 */
	private void setGroupPrivate(String groupId) {
		GWGroup groupLA_Subscribers = database.getGroup(groupId);
		if (groupLA_Subscribers != null) {
			groupLA_Subscribers.setAccess(GWGroupAccess.Private);
			groupLA_Subscribers.setPublic(false);
			groupLA_Subscribers.setOrganization(false);
		}
	}

	/**
	 * Counterpart of setGroupPrivate, used on disable. It has no null check, so an id with no
	 * group raises a NullPointerException, which disableDisconnectedMode wraps in a GWException.
	 */
	private void setGroupPublic(String groupId) {
		GWGroup groupLA_Premium = database.getGroup(groupId);
		groupLA_Premium.setAccess(GWGroupAccess.Public);
		groupLA_Premium.setPublic(true);
		groupLA_Premium.setOrganization(true);
	}

	/**
	 * This is invoked when disable disconnected mode is called
	 */
	private void resetLivingAtlasGroup() {
		//set living atlas group query
		String groupIdQuery = decodeString(-25732, 24133);
		// The query set here is a fixed value rather than one read from the record.
		accountSettings.setLivingAtlasGroupQuery(groupIdQuery);
		saveSelfSettings();

		setGroupPublic(decodeString(-25825, -28210));
		setGroupPublic(decodeString(-25842, 21086));
		setGroupPublic(decodeString(-25755, 3498));
	}

	/**
	 * Rewrites the account's portal config properties for disconnected mode and returns the config
	 * as it was, for storing in the record. Both objects are parsed from the same stored JSON, or
	 * start empty when none is stored. Only when the old config has a certain key are all keys
	 * copied, the sample URL substituted, three flags forced false and the result written under
	 * the config key. Otherwise nothing is written, but the old config is still returned. Any
	 * failure is wrapped in a RuntimeException.
	 */
	private JSONObject updatePortalConfig(SampleServiceInfo sampleServiceInfo) {
		String existingPortalConfigProperties = accountSettings.getPortalConfigProperties();
		JSONObject oldPortalConfig, newPortalConfig;

		try {
			if(existingPortalConfigProperties != null && !existingPortalConfigProperties.isEmpty()) {
				oldPortalConfig = new JSONObject(existingPortalConfigProperties);
				newPortalConfig = new JSONObject(existingPortalConfigProperties);
			} else {
				oldPortalConfig = new JSONObject();
				newPortalConfig = new JSONObject();
			}

			// The removal touches oldPortalConfig only, so the key is left out of the config saved
			// in the record, while newPortalConfig, parsed separately, keeps it.
			if(oldPortalConfig.has(decodeString(-25794, 5016))) {
				oldPortalConfig.remove(decodeString(-25848, 18590));
			}

			if (oldPortalConfig.has(decodeString(-25837, 17347))) {
				for(Iterator<?> oldConfigIterator = oldPortalConfig.keys(); oldConfigIterator.hasNext();) {
					String key = (String)oldConfigIterator.next();

					// The key match ignores case. Example: with sample info whose URL is U, an old
					// entry for this key holding V becomes U in the new config; with null sample
					// info, V is copied unchanged.
					if(key.equalsIgnoreCase(decodeString(-25739, -1231))) {
						if(sampleServiceInfo != null) {
							newPortalConfig.put(key, sampleServiceInfo.sampleMapServerItemUrl);
						} else if(oldPortalConfig.has(key)) {
							newPortalConfig.put(key, oldPortalConfig.get(key));
						}
					} else {
						newPortalConfig.put(key, oldPortalConfig.get(key));
					}
				}

				// These three flags become false whatever they were before; their previous values
				// survive in oldPortalConfig.
				newPortalConfig.put(decodeString(-25856, 23296), false);
				newPortalConfig.put(decodeString(-25828, -5316), false);
				newPortalConfig.put(decodeString(-25839, 21374), false);

				//save portal config settings
				accountSettings.setPortalConfigProperties(newPortalConfig.toString());

				accountSettingsHandler.updateAccountSettingsFile(accountConfigSettingsFileKey, accountSettings, true);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// The returned object is the config from before the rewrite, less any key removed above.
		return oldPortalConfig;
	}

	/**
	 * Reads the stored record and, if one exists, undoes the enable steps. In order it restores
	 * social media links, the living atlas groups and query and the portal config properties; for
	 * federated accounts it then removes the sample web map and basemap group and restores the
	 * server URLs; last comes the environment. Returns true only when the record says external or
	 * living atlas content was enabled. With no record nothing changes and false is returned.
	 * Failures are rethrown as a GWException, and steps already undone stay undone.
	 */
	public boolean disableDisconnectedMode() {
		boolean externalOrLiveContentEnabledBeforeDisablingDisconnectedMode = false;
		try {
			GWDisconnectedModePreSettings preSettings = getDisconnectedModeSettingsFile();
			if (preSettings != null) {
				if (enableSocialMediaLinks(preSettings)) {
					PortalLogger.debug(decodeString(-25833, 11808));
				}

				// step 2: re-enable living atlas portal settings & content
				resetLivingAtlasGroup();

				// step 3: re-enable portal config modifications
				JSONObject oldConfig = preSettings.getPortalConfigProperties();
				// The config recorded at enable time replaces the current properties as a whole
				// and is written under the config key.
				accountSettings.setPortalConfigProperties(oldConfig.toString());

				accountSettingsHandler.updateAccountSettingsFile(accountConfigSettingsFileKey, accountSettings, true);

				if(preSettings.isHasFederatedServers()) {
					//step 3.1: remove sample item
					if(preSettings.getSampleMapServerItemId() != null) {
						// An item or group that no longer exists comes back null and is skipped
						// rather than treated as an error.
						GWItem webmap = content.getItem(preSettings.getSampleWebMapItemId());
						if(webmap != null) {
							content.deleteItem(webmap, gwRequest);
						}
					}

					//step 3.2: remove basemap group
					if(preSettings.getBasemapGroupId() != null) {
						GWGroup basemapGroup = community.getGroup(preSettings.getBasemapGroupId());
						if(basemapGroup != null) {
							community.deleteGroup(basemapGroup, gwRequest);
						}
					}

					// restore portal URLs
					if(!accounts.endeavour) {
						// The first server is looked up again at this point, so the URLs are
						// pushed to whichever server is first now.
						GWServer server = getServer(0);
						restorePortalUrls(preSettings, server);
					}
				}

				// step 4: disable disconnected mode and reset other env settings
				environment.disableDisconnectedMode(preSettings);

				PortalLogger.log(Level.INFO, () -> GWLogCode.DISCONNECTED_MODE_DISABLED);

				if (preSettings.isExternalContentEnabled() || preSettings.isLivingAtlasContentEnabled()) {
					externalOrLiveContentEnabledBeforeDisablingDisconnectedMode = true;	
				}
			}
		} catch (Exception e) {
			log.warn(decodeString(-25823, -26782), e);
			PortalLogger.debug( () -> e );
			PortalLogger.log(Level.SEVERE, GWLogCode.DISCONNECTED_MODE_FAILED_TO_DISABLE.paramsSupplier(e.getLocalizedMessage()));
			throw new GWException(e.getMessage());
		}

		return externalOrLiveContentEnabledBeforeDisablingDisconnectedMode;
	}

	/**
	 * Serializes the record and writes it to the object store under the disconnected settings key,
	 * then to the account settings cache. The store write comes first, so if it throws the cache
	 * keeps its previous content. Failures are logged at SEVERE and rethrown.
	 */
	public void updateDisconnectedModeSettingsFile(GWDisconnectedModePreSettings updatedPreSettings) throws Exception {
		try {
			String serializedSettings = updatedPreSettings.toJson().toString();

			// Put the modified settings file into the object store
			objectStore.put(disconnectedSettingsfileKey, serializedSettings);

			// also set the modified settings file into the cache
			accountSettingsHandler.setAccountSettingsCache(disconnectedSettingsfileKey, serializedSettings);
		} catch (Exception e) {
			log.warn(decodeString(-25822, -11626), e);
			PortalLogger.debug( () -> e );
			PortalLogger.log(Level.SEVERE, GWLogCode.FAILED_TO_UPDATE_ACCOUNT_SETTINGS.paramsSupplier(e.getLocalizedMessage()));

			if (e instanceof HttpException) {
				HttpException httpEx = (HttpException) e;
				if (decodeString(-25803, -23052).equals(httpEx.getMessageCode())) {
					throw httpEx;
				}
			}
			throw e;
		}
	}

	/**
	 * Returns the stored record from the long cache, else from the object store, else null when
	 * neither has it. A record read from the store is also handed to setAccountSettingsCache. Read
	 * or parse errors are logged and rethrown.
	 */
	public GWDisconnectedModePreSettings getDisconnectedModeSettingsFile() throws Exception {
		try {
			// The cache lookup uses a fixed prefix joined to the key, and any value found is
			// expected to be the raw JSON string.
			Object cacheContentFromLongCache = longCache.get(decodeString(-25766, 16551) + disconnectedSettingsfileKey);
			if (cacheContentFromLongCache != null) {
				String settingsFileContent = (String) cacheContentFromLongCache;
				return GWDisconnectedModePreSettings.fromJson(new JSONObject(settingsFileContent));
			} else if (objectStore.exists(disconnectedSettingsfileKey)) {
				log.debug(decodeString(-25834, -12862));
				
				String settingsFileContent;
				try (InputStream in = objectStore.getAsInputStream(disconnectedSettingsfileKey)) {
					settingsFileContent = IOUtils.toString(in, decodeString(-25796, 14897));
				}
			
				GWDisconnectedModePreSettings preSettings = GWDisconnectedModePreSettings.fromJson(new JSONObject(settingsFileContent));
				accountSettingsHandler.setAccountSettingsCache(disconnectedSettingsfileKey, settingsFileContent);
				return preSettings;
			} else {
				PortalLogger.log(Level.DEBUG, GWLogCode.ACCOUNT_SETTINGS_FILE_NOT_FOUND.paramsSupplier(disconnectedSettingsfileKey));
				log.debug(decodeString(-25847, -10374));
			}
		} catch (Exception e) {
			log.warn(decodeString(-25776, -21647), e);
			PortalLogger.debug( () -> e );
			PortalLogger.log(Level.SEVERE,GWLogCode.FAILED_TO_GET_ACCOUNT_SETTINGS_FILE.paramsSupplier(disconnectedSettingsfileKey, e.getLocalizedMessage()));
			throw e;
		}

		return null;
	}

	/**
	 * Reads a class path resource as UTF-8 JSON; if the resource is missing or cannot be read, its
	 * name is logged and the exception rethrown.
	 */
	private static JSONObject loadJsonResource(String resourceName) throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			try (InputStream input = DisconnectedModeHelper.class.getClassLoader().getResourceAsStream(resourceName)) {
				jsonObj = new JSONObject(IOUtils.toString(input, StandardCharsets.UTF_8));	
			}
		} catch (Exception e) {
			log.warn(decodeString(-25813, 16962) + resourceName);
			throw e;
		}
		return jsonObj;
	}

	/**
	 * GETs a config document from the server's admin URL, authenticated with a token from
	 * generateUserToken2 and sent with a request id header. A null response yields an empty
	 * JSONObject, and errors become a GWException.
	 */
	private JSONObject fetchPortalConfig(GWServer server) {
		JSONObject configJson = new JSONObject();
		try {
			String url = server.getAdminUrl() + decodeString(-25826, 23176);

			Map<String, String> params = new HashMap<>();
			params.put("", decodeString(-25737, 18302));
			params.put(decodeString(-25807, -11771), generateUserToken2(gwRequest.getUsername()));

			Map<String, String> headers = GWUtil.createHeadersWithRequestId();
			headers.put(decodeString(-25844, -15372), decodeString(-25743, -13031));

			String response = HttpUtil.getFromURL(url, params, headers, -1, true);
			if (response != null) {
				configJson = new JSONObject(response);
			}
		} catch (Exception e) {
			PortalLogger.debug( () -> e );
			throw new GWException(e.getMessage());
		}
		return configJson;
	}

	/**
	 * POSTs an update to the server's admin URL that carries only the three URL values read from
	 * modifiedConfig plus fixed parameters, not the whole config. The response must contain an
	 * expected key and a status value equal, ignoring case, to a fixed success value; anything
	 * else is raised as a GWException. A null response returns without error.
	 */
	private void pushPortalConfig(GWServer server, JSONObject modifiedConfig) {
		try {
			String url = server.getAdminUrl() + decodeString(-25810, 21365);
			Map<String, Object> params = new HashMap<>();
			
			params.put("", decodeString(-25819, 15647));
			params.put(decodeString(-25738, -31068), generateUserToken2(gwRequest.getUsername()));
			
			// getString reads the three URL keys from modifiedConfig, so the fetched config must
			// contain all of them.
			params.put(decodeString(-25815, -7141), modifiedConfig.getString(decodeString(-25815, -7141)));
			params.put(decodeString(-25835, -22453), modifiedConfig.getString(decodeString(-25835, -22453)));
			params.put(decodeString(-25804, -2948), modifiedConfig.getString(decodeString(-25804, -2948)));

			params.put(decodeString(-25808, -27784), "");
			params.put(decodeString(-25852, -30458), decodeString(-25814, 24522));
			params.put(decodeString(-25740, -24653), decodeString(-25817, 9809));
			params.put(decodeString(-25784, 25704), decodeString(-25761, 4209));
			params.put(decodeString(-25756, 16999), true);
			params.put(decodeString(-25783, -12306), false);

			Map<String, String> headers = GWUtil.createHeadersWithRequestId();
			headers.put(decodeString(-25790, -22262), decodeString(-25805, 19753));

			JSONObject response = HttpUtil.httpPost(url, params, headers, null, true);
			if (response != null) {
				if (!response.has(decodeString(-25734, -18412))) {
					throw new Exception(decodeString(-25731, -8013) + response.toString());
				}

				if (response.getString(decodeString(-25827, -29782)).equalsIgnoreCase(decodeString(-25753, 5677))) {
					PortalLogger.debug(decodeString(-25757, -8865) + server.getName());
					return;
				}
				throw new Exception(decodeString(-25777, 21259) + response.toString());
			}
		} catch (Exception e) {
			PortalLogger.debug( () -> e );
			throw new GWException(e.getMessage());
		}
	}

	/**
	 * Mints a classic access token for the user within the user's own org, valid for
	 * maxTaskWaitTimeInMins, and returns it encrypted with crypto. An unknown user raises a
	 * RuntimeException.
	 */
	private String generateUserToken2(String username) {
		GWUser user = database.getUser(username);
		if (user == null) {
			throw new RuntimeException(decodeString(-25736, -8839));
		}
		AccessToken accessToken = AccessToken.newClassicAccessToken(username, user.getAccountId(), decodeString(-25730, 5117), -1);
		accessToken.setExpiresInMinutes(maxTaskWaitTimeInMins);
		accessToken.setUserOrgId(user.getAccountId());
		return accessToken.encrypt(crypto);
	}

	/**
	 * Returns the i-th server registered for the account, or null when it has none; callers pass
	 * 0, which is in range once the list is non-empty.
	 */
	private GWServer getServer(int i) {
		List<GWServer> servers;

		servers = database.getServers(account.getId());
		if(servers == null || servers.isEmpty()) {
			log.debug(decodeString(-25733, -894) + account.getId());
			return null;
		}

		return servers.get(i);
	}

	// decodes an entry of the string pool on first use and caches it
	private static String decodeString(int id, int key) {
		// Maps id to a pool slot by XORing with 0xffff9b12 and keeping the low 16 bits. For
		// example, id -25856 is 0xffff9b00, which gives 0x12, slot 18; id -25729 gives slot 109.
		int index = (id ^ 0xffff9b12) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			// An entry with no chars returns an empty string without being cached, so it is
			// checked again on every call.
			if (chars.length == 0) {
				return "";
			}
			// The low byte of the first char picks a seed. The key's low byte minus the seed
			// starts the even mask, and its second byte minus the seed starts the odd mask, each
			// wrapped into 0..255. Example: key 5143 is 0x1417, so with seed 81 the even mask is
			// 23 - 81 + 256 = 198 and the odd mask is 20 - 81 + 256 = 195.
			int seed = decodeSeed(chars[0] & 0xff);
			int evenMask = (key & 0xff) - seed;
			if (evenMask < 0) {
				evenMask += 256;
			}
			int oddMask = ((key & 0xffff) >>> 8) - seed;
			if (oddMask < 0) {
				oddMask += 256;
			}
			// Even and odd positions use separate masks. After each XOR, the mask is rotated right
			// 3 bits within a byte and XORed with the decoded char, so every result depends on all
			// earlier chars of the same parity. Example: mask 198 (11000110) rotates to 216
			// (11011000) before that XOR. Only the low 8 bits of a char ever change.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenMask);
					evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddMask);
					oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
				}
			}
			// Interned and stored so that later calls for this slot skip the loop.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}

	/**
	 * Gives the mask for a position in the seven-position cycle used by the static block;
	 * positions 0 to 5 have their own values, and 6 falls to the default 25.
	 */
	private static int poolMask(int position) {
		switch (position) {
			case 0: return 44;
			case 1: return 120;
			case 2: return 24;
			case 3: return 50;
			case 4: return 78;
			case 5: return 36;
			default: return 25;
		}
	}

	/**
	 * Fixed table from a byte value to a seed byte; decodeString masks its argument to 0..255, so
	 * only 255 reaches the default.
	 */
	private static int decodeSeed(int lead) {
		switch (lead) {
			case 0: return 81;
			case 1: return 103;
			case 2: return 248;
			case 3: return 77;
			case 4: return 75;
			case 5: return 79;
			case 6: return 184;
			case 7: return 105;
			case 8: return 233;
			case 9: return 118;
			case 10: return 149;
			case 11: return 97;
			case 12: return 222;
			case 13: return 180;
			case 14: return 169;
			case 15: return 137;
			case 16: return 43;
			case 17: return 11;
			case 18: return 179;
			case 19: return 157;
			case 20: return 114;
			case 21: return 241;
			case 22: return 177;
			case 23: return 56;
			case 24: return 59;
			case 25: return 1;
			case 26: return 190;
			case 27: return 23;
			case 28: return 19;
			case 29: return 101;
			case 30: return 210;
			case 31: return 100;
			case 32: return 219;
			case 33: return 47;
			case 34: return 16;
			case 35: return 50;
			case 36: return 96;
			case 37: return 202;
			case 38: return 205;
			case 39: return 35;
			case 40: return 32;
			case 41: return 99;
			case 42: return 147;
			case 43: return 72;
			case 44: return 71;
			case 45: return 8;
			case 46: return 197;
			case 47: return 211;
			case 48: return 129;
			case 49: return 44;
			case 50: return 218;
			case 51: return 182;
			case 52: return 121;
			case 53: return 22;
			case 54: return 4;
			case 55: return 203;
			case 56: return 176;
			case 57: return 92;
			case 58: return 15;
			case 59: return 146;
			case 60: return 14;
			case 61: return 234;
			case 62: return 223;
			case 63: return 215;
			case 64: return 104;
			case 65: return 116;
			case 66: return 78;
			case 67: return 239;
			case 68: return 39;
			case 69: return 214;
			case 70: return 124;
			case 71: return 126;
			case 72: return 138;
			case 73: return 68;
			case 74: return 38;
			case 75: return 225;
			case 76: return 34;
			case 77: return 252;
			case 78: return 224;
			case 79: return 181;
			case 80: return 69;
			case 81: return 140;
			case 82: return 73;
			case 83: return 231;
			case 84: return 123;
			case 85: return 144;
			case 86: return 102;
			case 87: return 87;
			case 88: return 13;
			case 89: return 109;
			case 90: return 133;
			case 91: return 113;
			case 92: return 2;
			case 93: return 139;
			case 94: return 48;
			case 95: return 229;
			case 96: return 171;
			case 97: return 232;
			case 98: return 165;
			case 99: return 64;
			case 100: return 150;
			case 101: return 195;
			case 102: return 90;
			case 103: return 28;
			case 104: return 85;
			case 105: return 112;
			case 106: return 12;
			case 107: return 82;
			case 108: return 174;
			case 109: return 62;
			case 110: return 136;
			case 111: return 164;
			case 112: return 242;
			case 113: return 185;
			case 114: return 98;
			case 115: return 9;
			case 116: return 163;
			case 117: return 88;
			case 118: return 36;
			case 119: return 40;
			case 120: return 216;
			case 121: return 245;
			case 122: return 220;
			case 123: return 207;
			case 124: return 134;
			case 125: return 228;
			case 126: return 33;
			case 127: return 131;
			case 128: return 0;
			case 129: return 153;
			case 130: return 76;
			case 131: return 106;
			case 132: return 67;
			case 133: return 125;
			case 134: return 201;
			case 135: return 194;
			case 136: return 80;
			case 137: return 20;
			case 138: return 230;
			case 139: return 111;
			case 140: return 208;
			case 141: return 46;
			case 142: return 53;
			case 143: return 227;
			case 144: return 237;
			case 145: return 249;
			case 146: return 29;
			case 147: return 253;
			case 148: return 5;
			case 149: return 60;
			case 150: return 141;
			case 151: return 193;
			case 152: return 120;
			case 153: return 251;
			case 154: return 54;
			case 155: return 159;
			case 156: return 117;
			case 157: return 128;
			case 158: return 3;
			case 159: return 115;
			case 160: return 240;
			case 161: return 204;
			case 162: return 226;
			case 163: return 172;
			case 164: return 212;
			case 165: return 42;
			case 166: return 189;
			case 167: return 55;
			case 168: return 24;
			case 169: return 209;
			case 170: return 238;
			case 171: return 255;
			case 172: return 31;
			case 173: return 175;
			case 174: return 107;
			case 175: return 63;
			case 176: return 27;
			case 177: return 162;
			case 178: return 151;
			case 179: return 206;
			case 180: return 84;
			case 181: return 93;
			case 182: return 154;
			case 183: return 6;
			case 184: return 52;
			case 185: return 166;
			case 186: return 198;
			case 187: return 65;
			case 188: return 142;
			case 189: return 236;
			case 190: return 168;
			case 191: return 200;
			case 192: return 160;
			case 193: return 148;
			case 194: return 61;
			case 195: return 152;
			case 196: return 94;
			case 197: return 183;
			case 198: return 49;
			case 199: return 167;
			case 200: return 132;
			case 201: return 250;
			case 202: return 247;
			case 203: return 199;
			case 204: return 119;
			case 205: return 173;
			case 206: return 221;
			case 207: return 135;
			case 208: return 130;
			case 209: return 186;
			case 210: return 95;
			case 211: return 127;
			case 212: return 37;
			case 213: return 66;
			case 214: return 246;
			case 215: return 45;
			case 216: return 30;
			case 217: return 213;
			case 218: return 161;
			case 219: return 108;
			case 220: return 57;
			case 221: return 145;
			case 222: return 70;
			case 223: return 158;
			case 224: return 51;
			case 225: return 155;
			case 226: return 91;
			case 227: return 122;
			case 228: return 21;
			case 229: return 83;
			case 230: return 191;
			case 231: return 41;
			case 232: return 170;
			case 233: return 26;
			case 234: return 192;
			case 235: return 187;
			case 236: return 58;
			case 237: return 7;
			case 238: return 217;
			case 239: return 254;
			case 240: return 188;
			case 241: return 74;
			case 242: return 143;
			case 243: return 86;
			case 244: return 110;
			case 245: return 25;
			case 246: return 196;
			case 247: return 18;
			case 248: return 156;
			case 249: return 17;
			case 250: return 178;
			case 251: return 235;
			case 252: return 10;
			case 253: return 89;
			case 254: return 243;
			default: return 244;
		}
	}
}
