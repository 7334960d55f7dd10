/*
 * Checks restore-time inputs and compares a current deployment against an incoming one: folder and
 * file paths, portal and component JSON, admin URL ports and schemes, component reachability, and
 * storage JSON whose secret is encrypted or decrypted. getValidatedComponents groups components by
 * mapping URL and stops with null if any incoming URL is absent from the current set, printing
 * details through logMismatches. Otherwise it pairs the components and calls
 * getValidatedComponent, which checks host names and, through validateBackupRestore, backup modes
 * and base timestamps. Accepted current JSON objects are changed in place with values copied from
 * the incoming side and then returned. Rejections surface either as a thrown WebGISException or as
 * a null return, and most messages go both to standard output and to the SLF4J log. JSON keys and
 * console text are read from the static STRINGS table by fixed index, so every method depends on
 * that table's order.
 */
package com.esri.arcgis.webgis.util;

import com.esri.arcgis.portal.util.Cryptographer;
import com.esri.arcgis.portal.util.FileUtil;
import com.esri.arcgis.portal.util.StringUtil;
import com.esri.arcgis.webgis.BackupRestoreMode;
import com.esri.arcgis.webgis.ComponentType;
import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.WebGISComponent;
import com.esri.arcgis.webgis.WebGISConfigType;
import com.esri.arcgis.webgis.WebGISException;
import com.esri.arcgis.webgis.WebGISRequestType;
import com.esri.arcgis.webgis.component.DataStore;
import com.esri.arcgis.webgis.component.Server;
import com.esri.arcgis.webgis.storageservice.ProviderType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only helper whose shared state is the decoded string table, the logger and one
 * Cryptographer instance used by both storage-JSON methods.
 */
public class ValidationUtil {
	/**
	 * Repeating key for decode: character i of an entry is XORed with element i modulo the key
	 * length, so the key pattern restarts every five characters. Changing it requires re-encoding
	 * every table entry.
	 */
	private static final char[] STRING_KEY = { 85, 80, 56, 110, 32 };
	/**
	 * Looked up by fixed position throughout the class, so inserting or reordering an encoded
	 * entry silently changes which key or text each method reads.
	 */
	private static final String[] STRINGS;
	private static final Logger LOG = LoggerFactory.getLogger(ValidationUtil.class);
	private static final Cryptographer CRYPTOGRAPHER = new Cryptographer();

	// Encoded string table, decoded once at class load
	static {
		// The position of each entry here is the index the methods use when reading STRINGS.
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "" };
		// Decoded in the same order, so STRINGS[i] always corresponds to encoded[i].
		STRINGS = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			STRINGS[i] = decode(encoded[i]);
	}

	/**
	 * XORs each character with the cycling key and interns the result, so equal decoded texts
	 * share one instance. XOR is its own inverse, so the same routine also produces encoded text.
	 * Example: in a seven-character entry, characters 5 and 6 reuse key elements 0 and 1.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ STRING_KEY[i % STRING_KEY.length]);
		return new String(chars).intern();
	}

	/**
	 * Runs four checks in order (not empty, exists, is a directory, writable) and throws a
	 * WebGISException for the first that fails. The order makes sure the message names the most
	 * basic problem. A null location fails at isEmpty with a NullPointerException.
	 */
	public static void validateDirectory(String location) throws Exception {

		try {
			if (location.isEmpty())
				throw new WebGISException(Messages.FOLDER_EMPTY.getMessage());
		} catch (Exception ex) {
			throw ex;
		}

		try {
			if (!(new File(location).exists()))
				throw new WebGISException(Messages.FOLDER_NOT_EXISTS.getMessage(location));
		} catch (Exception ex) {
			throw ex;
		}

		try {
			if (!(new File(location).isDirectory()))
				throw new WebGISException(Messages.NOT_FOLDER.getMessage(location));
		} catch (Exception ex) {
			throw ex;
		}
		try {
			// The write check is reached only for a path already known to be an existing
			// directory.
			if (!(FileUtil.canWrite(location)))
				throw new WebGISException(Messages.FOLDER_HAS_NO_WRITE_ACCESS.getMessage(location));
		} catch (Exception ex) {
			throw ex;
		}

	}

	/**
	 * Same pattern as validateDirectory without the write check: not empty, exists, and is a
	 * regular file, in that order.
	 */
	public static void validateFile(String location) throws Exception {

		try {
			if (location.isEmpty())
				throw new WebGISException(Messages.FILE_EMPTY.getMessage());
		} catch (Exception ex) {
			throw ex;
		}

		try {
			if (!(new File(location).exists()))
				throw new WebGISException(Messages.FILE_NOT_EXISTS.getMessage(location));
		} catch (Exception ex) {
			throw ex;
		}

		try {
			if (!(new File(location).isFile()))
				throw new WebGISException(Messages.NOT_FILE.getMessage(location));
		} catch (Exception ex) {
			throw ex;
		}

	}

	/**
	 * Accepts the object only if the portal array is present and non-empty and its first element
	 * is a JSON object. Later elements are not inspected.
	 */
	public static void validateWebGISInfo(JSONObject webGISJsonObj) throws MalformedURLException {

		JSONArray portal = webGISJsonObj.optJSONArray(ComponentType.PORTAL.getJSONName());

		if (portal == null || portal.length() == 0) {
			LOG.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
			throw new WebGISException(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
		}

		// optJSONObject returns null when element 0 is not an object, for example a bare string,
		// and that case fails here too.
		JSONObject portalObj = portal.optJSONObject(0);

		if (portalObj == null) {
			LOG.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
			throw new WebGISException(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getName()));
		}

	}

	/**
	 * Compares only element 0 of each array. The result is an empty array when the incoming portal
	 * is missing, or when the current one is missing and no incoming admin URL is given. It is
	 * null when a referer host or shared URL does not match, or when a current portal is missing
	 * but an admin URL is set. It throws when the incoming side has no referer, host or shared
	 * value. Otherwise it is a one-element array holding the current portal object, changed in
	 * place after validateBackupRestore passes.
	 */
	public static JSONArray getValidatedPortals(JSONArray currentPortalArr, JSONArray incomingPortalArr) throws MalformedURLException {
		JSONArray resultArr = new JSONArray();
		JSONObject incomingPortal = incomingPortalArr.optJSONObject(0);
		JSONObject currentPortal = currentPortalArr.optJSONObject(0);
		// An empty incoming portal means there is nothing to validate. The empty array lets
		// callers tell this apart from a rejection, which returns null.
		if (incomingPortal == null || incomingPortal.length() <= 0)
			return resultArr;
		String adminUrl = incomingPortal.optString(STRINGS[72]);
		String referer = incomingPortal.optString(STRINGS[96]);
		String refererHost = incomingPortal.optString(STRINGS[92]);
		String commonShare = incomingPortal.optString(STRINGS[65]);

		// Without a current portal nothing can be compared: an incoming portal without an admin
		// URL is treated as nothing to restore, and one with an admin URL is rejected.
		if (currentPortal == null || currentPortal.length() == 0) {
			System.out.println(Messages.FAIL_GET_INFO.getMessage(STRINGS[58], WebGISConfigType.CURRENT.getName()));
			LOG.error(Messages.FAIL_GET_INFO.getMessage(STRINGS[54], WebGISConfigType.CURRENT.getName()));
			if (StringUtils.isEmpty(adminUrl)) {
				return resultArr;
			} else {
				System.out.println(STRINGS[91] + adminUrl);
				LOG.error(STRINGS[85] + adminUrl);
				return null;
			}

		}

		String currentReferer = currentPortal.optString(STRINGS[63]);
		String currentAdminUrl = currentPortal.optString(STRINGS[77]);
		// Runs only when the incoming referer host is set. The match ignores case, so "HOST1" and
		// "host1" pass. On a mismatch the incoming value and then the current value are printed
		// before null is returned.
		if (!StringUtils.isEmpty(refererHost) && !StringUtils.equalsIgnoreCase(refererHost, currentReferer)) {
			System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[62], STRINGS[75]));
			LOG.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[95], STRINGS[71]));
			System.out.println();
			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[86], STRINGS[83], STRINGS[88]));
			LOG.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[89], STRINGS[51], STRINGS[84]));
			System.out.println(refererHost);
			LOG.info(refererHost);
			System.out.println();
			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[67], STRINGS[55], WebGISConfigType.CURRENT.getName()));
			LOG.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[76], STRINGS[68], WebGISConfigType.CURRENT.getName()));
			// An empty current value is not printed; only the heading line before it appears.
			if (currentReferer.isEmpty())
				;
			else {
				System.out.println(currentReferer);
				LOG.info(currentReferer);
			}

			System.out.println();
			return null;
		} else if (StringUtils.isEmpty(referer) && StringUtils.isEmpty(refererHost)) {
			if (!StringUtils.isEmpty(commonShare) && !StringUtils.equalsIgnoreCase(commonShare, currentAdminUrl)) {
				System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[69], STRINGS[64], STRINGS[50]));
				LOG.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[59], STRINGS[97], STRINGS[53]));
				System.out.println(commonShare);
				LOG.info(commonShare);
				System.out.println();
				System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[52], STRINGS[74], WebGISConfigType.CURRENT.getName()));
				LOG.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[78], STRINGS[90], WebGISConfigType.CURRENT.getName()));
				if (currentAdminUrl.isEmpty())
					;
				else {
					System.out.println(currentAdminUrl);
					LOG.info(currentAdminUrl);
				}
				System.out.println();
				System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[60], STRINGS[70]));
				LOG.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[82], STRINGS[81]));
				System.out.println();
				return null;
			} else if (StringUtils.isEmpty(commonShare)) {
				LOG.error(Messages.FAIL_GET_INFO.getMessage(STRINGS[73], WebGISConfigType.INCOMING.getName()));
				throw new WebGISException(Messages.FAIL_GET_INFO.getMessage(STRINGS[61], WebGISConfigType.INCOMING.getName()));
			}
		}

		// getLong throws a JSONException when the key is missing or not numeric, so both portals
		// must carry a base timestamp to get this far.
		long currentBaseMapTimeStamp = currentPortal.getLong(STRINGS[94]);
		long incomingBaseMapTimeStamp = incomingPortal.getLong(STRINGS[49]);

		BackupRestoreMode currentBackupMode = null;
		BackupRestoreMode incomingBackupMode = null;

		// An empty string leaves the mode null, which validateBackupRestore treats as "no mode". A
		// name that is not a BackupRestoreMode constant makes valueOf throw
		// IllegalArgumentException.
		String inpBackupRestoreMode = currentPortal.optString(STRINGS[56]);
		if (!StringUtils.isEmpty(inpBackupRestoreMode))
			currentBackupMode = BackupRestoreMode.valueOf(inpBackupRestoreMode);

		inpBackupRestoreMode = incomingPortal.optString(STRINGS[80]);
		if (!StringUtils.isEmpty(inpBackupRestoreMode))
			incomingBackupMode = BackupRestoreMode.valueOf(inpBackupRestoreMode);

		// When the incoming flag is set, the current mode is forced to FULL before validation, and
		// it is written back so the returned portal carries it. Because of this, a FULL incoming
		// mode passes the mode comparison even if the current portal had another mode or none.
		if (incomingPortal.optBoolean(STRINGS[57])) {
			currentBackupMode = BackupRestoreMode.FULL;
			currentPortal.put(STRINGS[93], currentBackupMode.name());
		}

		// The prefix plus the admin URL serve only as the label in error messages.
		validateBackupRestore(STRINGS[79] + adminUrl, currentBackupMode, incomingBackupMode, currentBaseMapTimeStamp, incomingBaseMapTimeStamp);
		// The returned array holds the same current portal object taken from currentPortalArr, so
		// the caller's input array also sees this added field and any forced mode.
		currentPortal.put(STRINGS[87], incomingPortal.optString(STRINGS[66]));
		resultArr.put(currentPortal);
		return resultArr;
	}

	/**
	 * Rules, in order. With no incoming mode, the mode comparison is skipped. An incoming mode
	 * with no current mode throws NO_BACKUP_RESTORE_MODE. Two different modes throw
	 * INVALID_BACKUP_FILE. Timestamps matter only when the current mode is INCREMENTAL. Example:
	 * current INCREMENTAL with base 1000 passes against incoming 0 or 1000, but fails against
	 * incoming 2000.
	 */
	public static void validateBackupRestore(String currentAdminUrl, BackupRestoreMode currentBackupRestoreMode, BackupRestoreMode incomingBackupRestoreMode,
			long currentBaseBackupTimeStamp, long incomingBaseBackupTimeStamp) {

		try {
			if (incomingBackupRestoreMode != null) {
				if (currentBackupRestoreMode == null) {
					LOG.error(Messages.NO_BACKUP_RESTORE_MODE.getMessage(currentAdminUrl));
					throw new WebGISException(Messages.NO_BACKUP_RESTORE_MODE.getMessage(currentAdminUrl));
				} else {
					if (currentBackupRestoreMode != incomingBackupRestoreMode) {
						LOG.error(Messages.INVALID_BACKUP_FILE.getMessage(incomingBackupRestoreMode.name(), currentBackupRestoreMode.name(),
								currentAdminUrl));
						throw new WebGISException(Messages.INVALID_BACKUP_FILE.getMessage(incomingBackupRestoreMode.name(),
								currentBackupRestoreMode.name(), currentAdminUrl));
					}
				}
			}

			if (currentBackupRestoreMode != null && currentBackupRestoreMode == BackupRestoreMode.INCREMENTAL) {
				// A zero current base means no full backup exists on the current side. The message
				// then depends on the incoming base: 0 on both sides asks for a full backup, and a
				// non-zero incoming base asks for a full restore.
				if (currentBaseBackupTimeStamp == 0) {
					if (incomingBaseBackupTimeStamp == 0) {
						LOG.error(Messages.FULL_BACKUP_REQUIRED.getMessage(currentAdminUrl));
						throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(currentAdminUrl));
					}
					LOG.error(Messages.FULL_RESTORE_REQUIRED.getMessage(currentAdminUrl));
					throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(currentAdminUrl));
				}

				// An incoming base of 0 (or negative) is not compared, so only a positive incoming
				// base must equal the current one exactly.
				if (incomingBaseBackupTimeStamp > 0) {
					if (incomingBaseBackupTimeStamp != currentBaseBackupTimeStamp) {
						// Both timestamps are shown as localized dates in the message so the two
						// bases can be compared by eye.
						LOG.error(Messages.INVALID_BASE_TIMESTAMP.getMessage(currentAdminUrl,
								WebGISUtil.getlocalizedDate(new Date(incomingBaseBackupTimeStamp)),
								WebGISUtil.getlocalizedDate(new Date(currentBaseBackupTimeStamp))));
						throw new WebGISException(Messages.INVALID_BASE_TIMESTAMP.getMessage(currentAdminUrl,
								WebGISUtil.getlocalizedDate(new Date(incomingBaseBackupTimeStamp)),
								WebGISUtil.getlocalizedDate(new Date(currentBaseBackupTimeStamp))));
					}
				}
			}
		} catch (WebGISException e) {
			throw e;
		}

	}

	/**
	 * Fails only for INCREMENTAL with a zero base timestamp. EXPORT reports that a full backup is
	 * required, IMPORT that a full restore is required, and any other request type passes without
	 * error.
	 */
	public static void validateComponentBackupRestore(WebGISRequestType requestType, String productName, BackupRestoreMode mode,
			long baseBackupTimeStamp) {

		try {
			if (mode != null && mode == BackupRestoreMode.INCREMENTAL && baseBackupTimeStamp == 0) {
				if (requestType == WebGISRequestType.EXPORT) {
					LOG.error(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
					throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(productName));
				} else if (requestType == WebGISRequestType.IMPORT) {
					LOG.error(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));
					throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(productName));
				}
			}
		} catch (WebGISException e) {
			throw e;
		}

	}

	/**
	 * Returns null when either JSON is null, for component types other than SERVER and DATASTORE,
	 * and for a data store whose incoming store types are not all present in the current one. It
	 * throws on a host mismatch, a mode or timestamp failure, or an ancestor mismatch. On success
	 * it returns currentJSON itself, with fields copied from incomingJSON.
	 */
	public static JSONObject getValidatedComponent(JSONObject currentJSON, JSONObject incomingJSON, ComponentType componentType,
			BackupRestoreMode backupRestoreMode) {
		try {
			if (currentJSON == null || incomingJSON == null)
				return null;
		} catch (WebGISException e) {
			throw e;
		}

		String currentHostName = currentJSON.optString(STRINGS[127]);
		String incomingHostName = incomingJSON.optString(STRINGS[132]);
		// optString yields an empty string for a missing key, so two components that both lack a
		// host name pass this check, while only one missing counts as a mismatch. Case is ignored.
		if (!StringUtils.equalsIgnoreCase(incomingHostName, currentHostName)) {
			String currentMappingUrl = currentJSON.optString(STRINGS[117]);
			if (!StringUtils.isEmpty(currentMappingUrl)) {
				// The component label is the part of the mapping URL before the separator entry.
				// When the separator does not occur, substringBefore returns the whole URL.
				String componentName = StringUtils.substringBefore(currentMappingUrl, STRINGS[125]);
				try {
					if (!StringUtils.isEmpty(currentHostName)) {
						System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[113], componentName, STRINGS[122]));
						LOG.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[115], componentName, STRINGS[135]));
						System.out.println(" " + currentHostName);
						LOG.info(currentHostName);
						System.out.println();
					}
				} catch (WebGISException e) {
					throw e;
				}

				try {
					if (!StringUtils.isEmpty(incomingHostName)) {
						System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[110], componentName, STRINGS[142]));
						LOG.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[129], componentName, STRINGS[123]));
						System.out.println(" " + incomingHostName);
						LOG.info(incomingHostName);
						System.out.println();
					}
				} catch (WebGISException e) {
					throw e;
				}
			}
			// Thrown on every host mismatch. The two host names are printed first only when the
			// current component has a mapping URL.
			LOG.error(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[114]));
			throw new WebGISException(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[126]));
		}

		// Both keys are required through getLong even in the data store branch, where the
		// timestamps are not compared afterwards.
		long currentBaseMapTimeStamp = currentJSON.getLong(STRINGS[109]);
		long incomingBaseMapTimeStamp = incomingJSON.getLong(STRINGS[108]);

		BackupRestoreMode currentBackupMode = null;
		BackupRestoreMode incomingBackupMode = null;
		String currentBackupStr = currentJSON.optString(STRINGS[134]);
		if (!StringUtils.isEmpty(currentBackupStr))
			currentBackupMode = BackupRestoreMode.valueOf(currentBackupStr);
		String incomingBackupStr = incomingJSON.optString(STRINGS[140]);
		if (!StringUtils.isEmpty(incomingBackupStr))
			incomingBackupMode = BackupRestoreMode.valueOf(incomingBackupStr);

		// For servers the host name is read again from another key, only to label
		// validateBackupRestore's messages. After validation one incoming field is copied into the
		// current JSON.
		if (componentType == ComponentType.SERVER) {
			currentHostName = currentJSON.optString(STRINGS[106]);
			validateBackupRestore(STRINGS[128] + currentHostName, currentBackupMode, incomingBackupMode, currentBaseMapTimeStamp,
					incomingBaseMapTimeStamp);
			currentJSON.put(STRINGS[136], incomingJSON.optString(STRINGS[112]));
			return currentJSON;
		} else if (componentType == ComponentType.DATASTORE) {
			// Gated by the caller's backupRestoreMode, not by the modes parsed from the two JSON
			// objects. Both ancestor arrays must be non-empty, or BACKUP_DATASTORE_NO_ANCESTORS
			// names the side that lacks them.
			if (backupRestoreMode == BackupRestoreMode.INCREMENTAL) {
				JSONArray incomingRootParent = incomingJSON.optJSONArray(STRINGS[124]);
				JSONArray currentRootParent = null;

				try {
					if (incomingRootParent == null || incomingRootParent.length() == 0) {
						String componentName = incomingJSON.optString(STRINGS[116]);
						throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(STRINGS[118], componentName));
					}
				} catch (WebGISException e) {
					throw e;
				}
				try {
					currentRootParent = currentJSON.optJSONArray(STRINGS[141]);
					if (currentRootParent == null || currentRootParent.length() == 0) {
						String componentName = currentJSON.optString(STRINGS[130]);
						throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(STRINGS[107], componentName));
					}
				} catch (WebGISException e) {
					throw e;
				}
				// Only the overlapping prefix is compared, ignoring case. Example: incoming
				// [a,b,c] against current [A,B] passes, while [a,x] against [a,y] throws
				// DATASTORE_BACKUP_NOT_MATCH for index 1.
				int minLength = Math.min(incomingRootParent.length(), currentRootParent.length());

				for (int i = 0; i < minLength; i++) {
					try {
						if (!StringUtils.equalsIgnoreCase(incomingRootParent.optString(i), currentRootParent.optString(i))) {
							throw new WebGISException(
									Messages.DATASTORE_BACKUP_NOT_MATCH.getMessage(STRINGS[139], backupRestoreMode.name(), incomingRootParent.get(i),
											currentRootParent.get(i)));
						}
					} catch (WebGISException e) {
						throw e;
					}
				}
			}

			JSONArray incomingJSONArr = incomingJSON.optJSONArray(STRINGS[119]);
			JSONArray currentJSONArr = currentJSON.optJSONArray(STRINGS[138]);
			// The difference is incoming minus current, so the current store may offer extra
			// types. Example: incoming {a} against current {a,b} is accepted, while incoming {a,c}
			// leaves {c} and the method returns null without copying anything.
			Set<?> incomingSet = DataStore.fromJSONStoreTypes(incomingJSONArr);
			Set<?> currentSet = DataStore.fromJSONStoreTypes(currentJSONArr);
			Set<Object> difference = new HashSet<Object>();
			try {
				difference.addAll(incomingSet);
				difference.removeAll(currentSet);

				if (difference.size() == 0) {
					currentJSON.put(STRINGS[137], incomingJSON.optString(STRINGS[120]));
					currentJSON.put(STRINGS[111], incomingJSON.optString(STRINGS[133]));
					currentJSON.put(STRINGS[121], incomingJSON.optJSONArray(STRINGS[131]));
					return currentJSON;
				} else
					return null;
			} catch (WebGISException e) {
				throw e;
			}
		}
		return null;
	}

	/**
	 * Mapping URLs are compared as exact strings when checking for unknown incoming URLs. Any
	 * leftover URL prints details through logMismatches and returns null. Each URL is then
	 * validated separately, and null results are dropped, so the returned array can hold fewer
	 * entries than there are incoming components.
	 */
	public static JSONArray getValidatedComponents(Collection<WebGISComponent> current, Collection<WebGISComponent> incoming, ComponentType componentType,
			BackupRestoreMode backupRestoreMode) throws JSONException, Exception {
		JSONArray resultArr = new JSONArray();
		Set<String> incomingUrlSet = collectMappingUrls(incoming);
		Set<String> currentUrlSet = collectMappingUrls(current);
		Set<String> diff = new HashSet<String>(incomingUrlSet);

		try {
			diff.removeAll(currentUrlSet);
			if (diff.size() > 0) {
				logMismatches(diff, incoming);
				return null;
			}
		} catch (JSONException e) {
			throw e;
		}

		for (String url : incomingUrlSet) {
			List<WebGISComponent> inComp = filterByMappingUrl(incoming, url);
			List<WebGISComponent> currentComp = filterByMappingUrl(current, url);
			// Guards against an incoming URL that matches no component in the case-insensitive
			// filter.
			if (inComp == null || inComp.size() <= 0)
				continue;

			if (componentType == ComponentType.SERVER) {
				// Only the first server on each side is compared. currentComp cannot be empty
				// here: the URL passed the exact-match check against currentUrlSet, and the
				// case-insensitive filter includes that component.
				JSONObject incomingJSON = inComp.get(0).toJSON();
				JSONObject currentJSON = currentComp.get(0).toJSON();
				JSONObject result = getValidatedComponent(currentJSON, incomingJSON, componentType, backupRestoreMode);
				if (result != null) {
					resultArr.put(result);
				}
			} else if (componentType == ComponentType.DATASTORE) {
				// Entries that are null or not DataStore instances are skipped, so they contribute
				// nothing to the result.
				for (WebGISComponent incomingInfo : inComp) {
					if (incomingInfo == null || !(incomingInfo instanceof DataStore))
						continue;
					Set<?> incomingStoreTypes = ((DataStore) incomingInfo).getStoreTypes();
					// Reused across current candidates without clearing. Leftovers from an earlier
					// candidate are always a subset of the incoming types, so re-adding the full
					// incoming set makes each pass compute exactly incoming minus that candidate's
					// types.
					Set<Object> incomingDiff = new HashSet<Object>();
					// Set when a current data store covers all incoming store types. Only the
					// first covering candidate is validated, and the loop breaks after it.
					boolean executed = false;
					for (WebGISComponent currentGISComp : currentComp) {
						if (currentGISComp instanceof DataStore) {
							Set<?> currentStoreType = ((DataStore) currentGISComp).getStoreTypes();
							incomingDiff.addAll(incomingStoreTypes);
							incomingDiff.removeAll(currentStoreType);
							if (incomingDiff.size() == 0) {
								executed = true;
								JSONObject result = getValidatedComponent(currentGISComp.toJSON(), incomingInfo.toJSON(),
										componentType, backupRestoreMode);
								if (result != null) {
									resultArr.put(result);
								}
								break;
							}
						}
					}
					try {
						// When no current data store covers the types, the first current component
						// is still validated. Its host, timestamp-key and ancestor checks can
						// throw, so a mismatch is reported instead of dropped silently.
						if (!executed) {
							JSONObject result = getValidatedComponent(currentComp.get(0).toJSON(), incomingInfo.toJSON(), componentType,
									backupRestoreMode);
							if (result != null) {
								resultArr.put(result);
							}

						}
					} catch (JSONException e) {
						throw e;
					}
				}
			}
		}

		return resultArr;
	}

	// Check all import ArcGIS portals are part of current WebGIS deployment
	private static boolean allIncomingMatched(JSONArray referer, JSONArray incoming) throws MalformedURLException {

		// Can only turn false in the loop, and the method returns at once when it does, so the
		// final return is reached only with true. Null incoming entries are skipped, and an empty
		// incoming array yields true.
		boolean allMatched = true;
		for (int i = 0; i < incoming.length(); i++) {
			boolean matched = false;
			JSONObject incomingPortal = incoming.optJSONObject(i);

			if (incomingPortal != null) {

				// A missing referer reads as an empty string, which matches only a live portal
				// whose referer is also empty. Case is ignored.
				String incomReferer = incomingPortal.optString(STRINGS[153]);
				for (int j = 0; j < referer.length(); j++) {

					JSONObject livePortal = referer.optJSONObject(j);
					if (livePortal != null) {
						String curReferer = livePortal.optString(STRINGS[150]);
						if (StringUtils.equalsIgnoreCase(incomReferer, curReferer)) {
							matched = true;
							break;
						}
					}
				}
				allMatched = allMatched && matched;
				if (!allMatched) {
					System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[145], STRINGS[143], STRINGS[144]));
					LOG.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[146], STRINGS[151], STRINGS[154]));
					// An empty incoming referer is not printed; only the heading line appears.
					if (incomReferer.isEmpty())
						;
					else {
						System.out.println(incomReferer);
						LOG.info(incomReferer);
					}

					System.out.println();
					System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[147], STRINGS[148]));
					LOG.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[152], incomReferer, STRINGS[149]));
					System.out.println();

					return false;
				}

			}
		}

		return allMatched;
	}

	/**
	 * Validate portal port matches protocol
	 * 
	 * @param httpPort
	 *            portal http port or null
	 * @param httpsPort
	 *            portal https port or null
	 * @param portalHostName
	 *            name used in the error messages
	 * @return true when no port mismatch is found
	 * @throws Exception
	 *             if admin URL is empty or invalid, or its port does not match
	 */
	public static boolean validateURLPort(String portalAdmiURL, Integer httpPort, Integer httpsPort, String portalHostName) throws Exception {

		// Returns true or throws. First the URL must be non-empty and must parse through parseUrl,
		// whose null result becomes INVALID_URL.
		try {
			if (StringUtils.isEmpty(portalAdmiURL))
				throw new WebGISException(Messages.URL_EMPTY.getMessage(portalHostName));
		} catch (Exception ex) {
			throw ex;
		}
		URL portalURL = parseUrl(portalAdmiURL);

		try {
			if (portalURL == null) {
				throw new WebGISException(Messages.INVALID_URL.getMessage(portalAdmiURL));
			}
		} catch (Exception ex) {
			throw ex;
		}

		try {

			// httpPort is unboxed in the comparison, which is why the null check comes first. The
			// port is accepted if it equals httpPort, 80, or -1, which java.net.URL returns when
			// no port is written. Example: with httpPort 7080, "…:8080/x" throws, while no
			// explicit port passes.
			if (httpPort != null && portalURL.getProtocol().equalsIgnoreCase(STRINGS[0]))
				if (!(portalURL.getPort() == httpPort || portalURL.getPort() == 80 || portalURL.getPort() == -1))
					throw new MalformedURLException(Messages.INVALID_URL_PORT.getMessage(portalURL.getPort(),
							portalHostName + STRINGS[3] + portalAdmiURL));
		} catch (Exception ex) {
			throw ex;
		}

		try {
			// Same rule for the second scheme, with 443 instead of 80. A URL whose scheme matches
			// neither entry, or whose matching port argument is null, is not checked and returns
			// true.
			if (httpsPort != null && portalURL.getProtocol().equalsIgnoreCase(STRINGS[1]))
				if (portalURL.getPort() == httpsPort || portalURL.getPort() == 443 || portalURL.getPort() == -1) {
					return true;
				} else {
					throw new MalformedURLException(Messages.INVALID_URL_PORT.getMessage(portalURL.getPort(),
							portalHostName + STRINGS[2] + portalAdmiURL));
				}
		} catch (Exception e) {
			throw e;
		}

		return true;

	}

	/**
	 * check Admin url use HTTPS
	 * 
	 * @param portalAdminUrl
	 *            admin url
	 * 
	 */
	public static boolean isHttps(String portalAdminUrl) {
		// Null or empty input yields false. A non-empty string that parseUrl rejects throws
		// INVALID_URL instead of returning false. Otherwise the scheme is compared to a table
		// entry, ignoring case.
		if (!StringUtils.isEmpty(portalAdminUrl)) {

			URL portalURL = parseUrl(portalAdminUrl);
			try {
				if (portalURL == null) {
					throw new WebGISException(Messages.INVALID_URL.getMessage(portalAdminUrl));
				}
			} catch (WebGISException e) {
				throw e;
			}
			return portalURL.getProtocol().equalsIgnoreCase(STRINGS[105]);
		}
		return false;
	}

	/**
	 * Wait until component is reachable via HTTP and generateToken returns non-empty response. Any failure other than WebGISException is wrapped in a
	 * WebGISException
	 * 
	 * @param webGisComponent
	 *            Component ArcGIS for Server or ArcGIS Data Store
	 * @param maxWaitTime
	 *            time in milliseconds
	 * @return true if component is reachable via HTTP and generateToken returns non-empty response, false if the admin URL is not available
	 * @throws Exception
	 *             if no token is obtained before maxWaitTime
	 */
	public static boolean isComponentReachable(WebGISComponent webGisComponent, long maxWaitTime) throws Exception {

		// The null check runs before any call on the component.
		Args.checkForNull(webGisComponent);
		try {
			String adminUrl = webGisComponent.getAdminUrl();

			// The second argument is an absolute time five seconds from now. An unreachable admin
			// URL returns false at once, without token polling.
			if (!HttpUtil.isURLAvailable(adminUrl, System.currentTimeMillis() + 5000)) {
				LOG.error(Messages.NOT_RUN.getMessage(webGisComponent.getProductName(), adminUrl));
				return false;
			}

			String adminToken = webGisComponent.generateToken(adminUrl);
			// Polls every five seconds until a token is non-empty. maxWaitTime is compared
			// directly with System.currentTimeMillis(), so callers must pass a clock deadline such
			// as now + 60000; passing a bare 60000 is already in the past, and the first empty
			// token throws. The deadline is checked before sleeping, so the last attempt can come
			// up to five seconds after it.
			while (StringUtils.isEmpty(adminToken)) {
				if (System.currentTimeMillis() > maxWaitTime) {
					LOG.error(Messages.COMPONENT_TOKEN_EMPTY.getMessage(webGisComponent.getComponentType().getName()));
					throw new WebGISException(Messages.COMPONENT_TOKEN_EMPTY.getMessage(webGisComponent.getComponentType().getName()));
				}
				try {
					Thread.sleep(5000);
					adminToken = webGisComponent.generateToken(adminUrl);
				} catch (InterruptedException e) {
					// interruption does not stop polling; the deadline still applies
				}
			}
			return true;

		} catch (WebGISException e) {
			// WebGISExceptions pass through unchanged. Any other failure, for example from
			// generateToken, is wrapped with the original kept as the cause.
			throw e;
		} catch (Exception e) {
			LOG.debug(e.getLocalizedMessage(), e);
			throw new WebGISException(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Retrieves the host name from an admin URL
	 * 
	 * @param adminURL
	 *            admin URL
	 * @return host name or null if hos name cannot retrieve
	 * @throws MalformedURLException
	 *             if admin URL is invalid
	 */
	public static String getHostName(String adminURL) throws MalformedURLException {
		// Null or empty input returns null. A malformed URL throws MalformedURLException from the
		// URL constructor instead of returning null.
		URL adminUrl = null;
		String host = null;
		if (!StringUtils.isEmpty(adminURL)) {
			adminUrl = new URL(adminURL);
			if (adminUrl != null)
				host = adminUrl.getHost();
		}
		return host;
	}

	/**
	 * Check two url pointing to the same WebGIS, such url can be different starting schema (http or https)
	 * 
	 * @param url1
	 *            WebGIS url
	 * @param url2
	 *            WebGIS url
	 * @return true if two url pointing to the same WebGIS
	 */
	public static boolean isSameUrl(String url1, String url2) throws Exception {

		try {
			if (StringUtil.isEmpty(url1) || StringUtil.isEmpty(url2))
				return false;
		} catch (Exception ex) {
			throw ex;
		}

		try {
			URI uri1 = new URI(url1);
			URI uri2 = new URI(url2);

			if (uri1 == null || uri2 == null)
				return false;

			if (uri1.equals(uri2)) {
				return true;
			} else if (uri1.getHost().equalsIgnoreCase(uri2.getHost())) {
				return true;
			} else
				return false;

		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Acts only when the flag field is present and true and the encrypted field exists. The
	 * decrypted text is stored as a nested JSON object when it parses as JSON, or as a plain
	 * string otherwise, and the flag field is then set to false. Without the flag the input is
	 * returned as re-serialized JSON. Every failure comes out as a WebGISException.
	 */
	public static String decryptStorageJson(String storageString) {
		try {
			JSONObject primaryStorage = null;
			try {
				primaryStorage = new JSONObject(storageString);
			} catch (Exception e) {
				throw new WebGISException(STRINGS[41]);
			}
			boolean connectionString = false;
			// has() is checked first because getBoolean throws on a missing key. A present but
			// non-boolean value still throws, and the outer handler wraps that.
			if (primaryStorage.has(STRINGS[36]))
				connectionString = primaryStorage.getBoolean(STRINGS[38]);

			try {
				if (connectionString && primaryStorage.has(STRINGS[42])) {
					String encryptString = primaryStorage.getString(STRINGS[39]);
					String secretKey = CRYPTOGRAPHER.decrypt(encryptString);
					try {
						JSONObject cred = new JSONObject(secretKey);
						primaryStorage.put(STRINGS[44], cred);
					} catch (Exception e) {
						primaryStorage.put(STRINGS[37], secretKey);
					}
					primaryStorage.put(STRINGS[43], false);
				}
			} catch (Exception ex) {
				throw ex;
			}

			return primaryStorage.toString();
		} catch (Exception e) {
			// Keeps the specific parse or decrypt message of a WebGISException instead of
			// replacing it with the generic wrapper below.
			try {
				if (e instanceof WebGISException)
					throw (WebGISException) e;
			} catch (Exception ex) {
				throw ex;
			}
			throw new WebGISException(STRINGS[40], e);
		}
	}

	/**
	 * Runs only when the flag is absent or false and the secret field exists. The secret goes
	 * through toString, so a nested JSON object is encrypted as its text form, which
	 * decryptStorageJson tries to parse back into an object. Afterwards a boolean field is set to
	 * true. Any failure, including unparsable input, becomes one WebGISException carrying the
	 * cause.
	 */
	public static String encryptStorageJson(String storageString) {

		try {
			JSONObject primaryStorage = new JSONObject(storageString);
			boolean connectionString = false;
			if (primaryStorage.has(STRINGS[104]))
				connectionString = primaryStorage.getBoolean(STRINGS[98]);

			try {
				if (!connectionString && primaryStorage.has(STRINGS[102])) {
					String secret = primaryStorage.get(STRINGS[99]).toString();
					String encryptedSecret = CRYPTOGRAPHER.encrypt(secret);
					primaryStorage.put(STRINGS[100], encryptedSecret);
					primaryStorage.put(STRINGS[101], true);
				}
			} catch (Exception e) {
				throw e;
			}
			return primaryStorage.toString();
		} catch (Exception e) {
			throw new WebGISException(STRINGS[103], e);

		}
	}

	/**
	 * Returns the same object in every path and never changes it. A missing type throws
	 * WebGISException. For the file-system provider a string field must also be present, and a
	 * null argument fails with a NullPointerException at optString.
	 */
	public static JSONObject validateStorageson(JSONObject primaryStorage) throws Exception {
		String type = primaryStorage.optString(STRINGS[48]);

		try {
			if (type == null || type.length() == 0)
				throw new WebGISException(STRINGS[47]);
		} catch (Exception ex) {
			throw ex;
		}

		try {
			if (type == null || type.length() == 0)
				throw new WebGISException(STRINGS[45]);
		} catch (Exception ex) {
			throw ex;
		}
		// fromValue maps the type text to a ProviderType. Types other than FileSystem and AmazonS3
		// reach the final return without further checks.
		ProviderType providerType = ProviderType.fromValue(type);
		if (providerType == ProviderType.FileSystem) {
			// throws if the key is missing
			primaryStorage.getString(STRINGS[46]);
			return primaryStorage;

		} else if (providerType == ProviderType.AmazonS3) {
			return primaryStorage;
		}
		return primaryStorage;
	}

	private static URL parseUrl(String urlStr) {
		URL portalURL = null;
		try {
			portalURL = new URL(urlStr);
		} catch (MalformedURLException e) {
			LOG.debug(e.getLocalizedMessage());
			return null;
		}
		try {
			portalURL.toURI();
		} catch (URISyntaxException e) {
			LOG.debug(e.getLocalizedMessage());
			return null;
		}
		return portalURL;
	}

	/**
	 * Builds a map keyed by one field of each element. Null elements and empty keys are skipped,
	 * and for duplicate keys the later element replaces the earlier one. A null or empty array
	 * yields an empty map.
	 */
	private static Map<String, JSONObject> mapByKey(JSONArray componets, String keyName) {

		Map<String, JSONObject> result = new HashMap<String, JSONObject>();

		try {
			if (componets == null || componets.length() <= 0)
				return result;
		} catch (WebGISException e) {
			throw e;
		}

		for (int i = 0; i < componets.length(); i++) {
			JSONObject component = componets.optJSONObject(i);
			if (component != null) {
				String key = component.optString(keyName);
				try {
					if (!StringUtils.isEmpty(key))
						result.put(key, component);
				} catch (WebGISException e) {
					throw e;
				}
			}
		}
		return result;
	}

	/**
	 * Collects the distinct non-empty mapping URLs exactly as written, so values differing only in
	 * case stay separate entries. A null or empty collection yields an empty set.
	 */
	private static Set<String> collectMappingUrls(Collection<WebGISComponent> incoming) {

		Set<String> result = new HashSet<String>();
		try {
			if (incoming == null || incoming.size() <= 0)
				return result;
		} catch (WebGISException e) {
			throw e;
		}

		Iterator<WebGISComponent> iterator = incoming.iterator();
		while (iterator.hasNext()) {
			WebGISComponent component = iterator.next();
			String key = component.getMappingUrl();
			try {
				if (!StringUtils.isEmpty(key))
					result.add(key);
			} catch (WebGISException e) {
				throw e;
			}
		}
		return result;
	}

	/**
	 * Returns the components whose mapping URL equals keyUrl ignoring case, in the collection's
	 * iteration order. A null or empty collection, or an empty key, yields an empty list.
	 */
	private static List<WebGISComponent> filterByMappingUrl(Collection<WebGISComponent> componets, String keyUrl) {

		List<WebGISComponent> results = new ArrayList<WebGISComponent>();
		try {
			if (componets == null || componets.size() <= 0)
				return results;
		} catch (WebGISException e) {
			throw e;
		}

		try {
			if (StringUtils.isEmpty(keyUrl))
				return results;
		} catch (WebGISException e) {
			throw e;
		}

		Iterator<WebGISComponent> iter = componets.iterator();
		while (iter.hasNext()) {
			WebGISComponent component = iter.next();
			try {
				if (StringUtils.equalsIgnoreCase(component.getMappingUrl(), keyUrl))
					results.add(component);
			} catch (WebGISException e) {
				throw e;
			}
		}
		return results;
	}

	/**
	 * Only prints: for each unmatched URL it reports every incoming component with that URL, and
	 * the caller then returns null. Components that are neither Server nor DataStore print
	 * nothing.
	 */
	private static void logMismatches(Set<String> keys, Collection<WebGISComponent> imports) throws JSONException, Exception {

		try {
			if (keys == null || keys.size() <= 0)
				return;
		} catch (JSONException e) {
			throw e;
		}

		for (String url : keys) {

			List<WebGISComponent> components = filterByMappingUrl(imports, url);
			if (components == null || components.size() <= 0)
				continue;
			for (WebGISComponent comp : components) {
				String incomingOriginalURL = comp.getAdminUrl();
				try {
					if (comp instanceof Server) {
						// For a server: a failure line, then the mapping URL cut at a separator
						// entry, then the admin URL unless it is empty.
						System.out.println(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[16]));
						LOG.error(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[15]));
						System.out.println();
						if (url.isEmpty())
							;
						else {
							// Reassigning the loop variable carries the shortened URL into later
							// components of the same group, so a data store after a server prints
							// the shortened form.
							url = StringUtils.substringBefore(url, STRINGS[35]);
							System.out.println(url);
							LOG.info(url);
							System.out.println();
						}

						if (incomingOriginalURL.isEmpty())
							continue;
						System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[12], STRINGS[6], STRINGS[11]));
						LOG.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[18], STRINGS[20], STRINGS[24]));
						System.out.println(incomingOriginalURL);
						LOG.info(incomingOriginalURL);
						System.out.println();
						continue;
					}

					if (comp instanceof DataStore) {
						// For a data store: a failure line, the mapping URL, the admin URL when
						// non-empty, and an array from the component's JSON when that array is
						// present and non-empty.
						JSONArray datastoreJSONArr = comp.toJSON().optJSONArray(STRINGS[4]);
						System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[19], STRINGS[22]));
						LOG.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[26], STRINGS[8]));
						System.out.println();
						System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[32], STRINGS[9], STRINGS[7]));
						LOG.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[33], STRINGS[10], STRINGS[14]));
						if (url.isEmpty())
							;
						else {
							System.out.println(url);
							LOG.info(url);
						}

						System.out.println();
						if (!incomingOriginalURL.isEmpty()) {
							System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[34], STRINGS[30], STRINGS[23]));
							LOG.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[21], STRINGS[17], STRINGS[31]));
							System.out.println(incomingOriginalURL);
							LOG.info(incomingOriginalURL);
							System.out.println();
						}

						System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[25], STRINGS[13], STRINGS[27]));
						LOG.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[28], STRINGS[29], STRINGS[5]));
						if (datastoreJSONArr == null)
							;
						else if (datastoreJSONArr.length() <= 0)
							;
						else {
							System.out.println(datastoreJSONArr.toString());
							LOG.info(datastoreJSONArr.toString());
						}
						System.out.println();

					}
				} catch (JSONException e) {
					throw e;
				}
			}
		}
	}

}
