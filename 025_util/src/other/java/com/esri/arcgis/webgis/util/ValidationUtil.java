/*
 * Compares a "current" and an "incoming" description of portal, server and data store components,
 * and accepts or rejects the incoming one. It checks matching URLs, backup/restore modes, base
 * backup timestamps and store types. It also checks local folders and files, URL ports and
 * schemes, whether a component answers and issues a token, and the credentials entry inside
 * storage JSON. getValidatedComponents groups components with mappingUrls and componentsByUrl,
 * reports unknown URLs through logUnmatched, and passes each pair to getValidatedComponent, which
 * applies validateBackupRestore. Every method is static and shares the STRINGS table, the logger
 * and one Cryptographer. Failures are printed and logged, then signalled by a null result or a
 * thrown WebGISException.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationUtil {

	/**
	 * JSON keys and message fragments are looked up here by fixed index in every method, up to
	 * index 152, so removing or reordering an entry would shift every later lookup. The table is
	 * built once during class initialization, before LOGGER and CRYPTO are assigned, so
	 * decodeStrings must not use either of them.
	 */
	private static final String[] STRINGS = decodeStrings(new String[] {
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
			"", "", "" });

	private static final Logger LOGGER = LoggerFactory.getLogger(ValidationUtil.class);
	/**
	 * This single instance serves both encryptStorageJson and decryptStorageJson, so anything
	 * encrypted by one can be read by the other within the same class.
	 */
	private static final Cryptographer CRYPTO = new Cryptographer();

	// The string table is stored XOR-scrambled with a 5-character rolling key.
	private static String[] decodeStrings(String[] encoded) {
		// Builds a new array of the same length and leaves the input untouched. Each character is
		// XORed with scrambleKey of its position modulo 5; for example, the character at position
		// 7 uses scrambleKey(2). XOR undoes itself, so running a decoded entry through this
		// transform again returns the stored form. Interning makes equal results share one String
		// instance.
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] chars = encoded[i].toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] = (char) (chars[j] ^ scrambleKey(j % 5));
			}
			decoded[i] = new String(chars).intern();
		}
		return decoded;
	}

	/**
	 * Callers only pass values from 0 to 4, so positions 0 to 3 take their own cases and position
	 * 4 falls to the default.
	 */
	private static int scrambleKey(int position) {
		switch (position) {
		case 0:
			return 13;
		case 1:
			return 112;
		case 2:
			return 45;
		case 3:
			return 22;
		default:
			return 115;
		}
	}

	/**
	 * The checks run in a fixed order: empty, then missing, then not a directory, then not
	 * writable. The first failure throws a WebGISException naming the path, so a missing path is
	 * reported as missing rather than as "not a folder". A null argument fails with a
	 * NullPointerException at isEmpty.
	 */
	public static void validateDirectory(String dir) throws Exception {
		try {
			if (dir.isEmpty()) {
				throw new WebGISException(Messages.FOLDER_EMPTY.getMessage());
			}
		} catch (Exception e) {
			throw e;
		}

		try {
			if (!new File(dir).exists()) {
				throw new WebGISException(Messages.FOLDER_NOT_EXISTS.getMessage(dir));
			}
		} catch (Exception e) {
			throw e;
		}

		try {
			if (!new File(dir).isDirectory()) {
				throw new WebGISException(Messages.NOT_FOLDER.getMessage(dir));
			}

		} catch (Exception e) {
			throw e;
		}

		try {
			if (!FileUtil.canWrite(dir)) {
				throw new WebGISException(Messages.FOLDER_HAS_NO_WRITE_ACCESS.getMessage(dir));
			}
		} catch (Exception e) {
			throw e;
		}

		return;
	}

	/**
	 * Works like validateDirectory (empty, then missing, then not a regular file) but does not
	 * check write access.
	 */
	public static void validateFile(String filePath) throws Exception {

		try {
			if (filePath.isEmpty()) {
				throw new WebGISException(Messages.FILE_EMPTY.getMessage());
			}
		} catch (Exception e) {
			throw e;
		}

		try {
			if (!new File(filePath).exists()) {
				throw new WebGISException(Messages.FILE_NOT_EXISTS.getMessage(filePath));
			}
		} catch (Exception e) {
			throw e;
		}

		try {
			if (!new File(filePath).isFile()) {
				throw new WebGISException(Messages.NOT_FILE.getMessage(filePath));
			}
		} catch (Exception e) {
			throw e;
		}

		return;

	}

	/**
	 * Only requires that the portal key maps to a non-empty array whose first element is a JSON
	 * object; later elements are not inspected. A missing key makes optJSONArray return null and
	 * is reported the same way as an empty array. WebGISException is thrown without a throws
	 * clause, so it is unchecked.
	 */
	public static void validateWebGISInfo(JSONObject webGISInfo) throws MalformedURLException {

		String key = ComponentType.PORTAL.getJSONName();
		JSONArray jsonArray = webGISInfo.optJSONArray(key);

		if (jsonArray == null || jsonArray.length() == 0) {
			LOGGER.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(key));
			throw new WebGISException(Messages.FAIL_GET_COMPONENT_INFO.getMessage(key));
		}

		JSONObject portalJSON = jsonArray.optJSONObject(0);
		if (portalJSON == null) {
			LOGGER.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(key));
			throw new WebGISException(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getName()));
		}

	}

	/**
	 * Only element 0 of each array is compared. There are three outcomes: an empty array when the
	 * incoming side has no portal, null after printing the reason when the check fails, and
	 * otherwise an array holding the current portal object. That object is changed in place, with
	 * one incoming value copied into it. A WebGISException or JSONException is thrown when
	 * required values are missing or the modes disagree.
	 */
	public static JSONArray getValidatedPortals(JSONArray current, JSONArray incoming) throws MalformedURLException {

		JSONArray validatedPortalJSONArr = new JSONArray();
		JSONObject inPortalJSON = incoming.optJSONObject(0);
		JSONObject currentPortalJSON = current.optJSONObject(0);

		if (inPortalJSON == null || inPortalJSON.length() <= 0) {
			return validatedPortalJSONArr;
		}

		String inHostName = inPortalJSON.optString(STRINGS[69]);
		String inInstallDir = inPortalJSON.optString(STRINGS[58]);
		String inContentDir = inPortalJSON.optString(STRINGS[70]);
		String inWebServerDir = inPortalJSON.optString(STRINGS[71]);
		// Without a current portal, an incoming portal with no host name still passes with an
		// empty array; one that has a host name is rejected with null.
		if (currentPortalJSON == null || currentPortalJSON.length() == 0) {
			System.out.println(Messages.FAIL_GET_INFO.getMessage(STRINGS[85], WebGISConfigType.CURRENT.getName()));

			LOGGER.error(Messages.FAIL_GET_INFO.getMessage(STRINGS[62], WebGISConfigType.CURRENT.getName()));

			if (StringUtils.isEmpty(inHostName)) {
				return validatedPortalJSONArr;
			}

			System.out.println(STRINGS[66] + inHostName);
			LOGGER.error(STRINGS[90] + inHostName);
			return null;
		}

		String currentInstallDir = currentPortalJSON.optString(STRINGS[92]);
		String currentWebServerDir = currentPortalJSON.optString(STRINGS[104]);
		// An empty incoming install directory skips this check. Otherwise the two directories must
		// match ignoring case, so "C:\Portal" and "c:\portal" pass. optString returns an empty
		// string rather than null for a missing key, so currentInstallDir.isEmpty() below cannot
		// fail.
		if (!StringUtils.isEmpty(inInstallDir) && !StringUtils.equalsIgnoreCase(inInstallDir, currentInstallDir)) {
			System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[76], STRINGS[93]));
			LOGGER.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[84], STRINGS[63]));
			System.out.println();
			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[77], STRINGS[95], STRINGS[87]));

			LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[102], STRINGS[94], STRINGS[80]));

			System.out.println(inInstallDir);
			LOGGER.info(inInstallDir);
			System.out.println();
			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[67], STRINGS[64],
					WebGISConfigType.CURRENT.getName()));
			LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[59], STRINGS[61],
					WebGISConfigType.CURRENT.getName()));
			if (!currentInstallDir.isEmpty()) {
				System.out.println(currentInstallDir);
				LOGGER.info(currentInstallDir);
			}
			System.out.println();
			return null;
		}

		// The web server directory is only checked when neither the install nor the content directory is given.
		if (StringUtils.isEmpty(inContentDir) && StringUtils.isEmpty(inInstallDir)) {
			if (!StringUtils.isEmpty(inWebServerDir)
					&& !StringUtils.equalsIgnoreCase(inWebServerDir, currentWebServerDir)) {
				System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[79], STRINGS[74], STRINGS[97]));
				LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[99], STRINGS[78], STRINGS[91]));
				System.out.println(inWebServerDir);
				LOGGER.info(inWebServerDir);
				System.out.println();
				System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[96], STRINGS[103],
						WebGISConfigType.CURRENT.getName()));

				LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[72], STRINGS[101],
						WebGISConfigType.CURRENT.getName()));
				if (!currentWebServerDir.isEmpty()) {

					System.out.println(currentWebServerDir);
					LOGGER.info(currentWebServerDir);

				}
				System.out.println();

				System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[73], STRINGS[83]));
				LOGGER.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[75], STRINGS[86]));
				System.out.println();
				return null;
			}

			// Reaching this point with all three incoming directories empty throws. The incoming
			// portal must therefore carry an install, content or web server directory.
			if (StringUtils.isEmpty(inWebServerDir)) {
				LOGGER.error(Messages.FAIL_GET_INFO.getMessage(STRINGS[82], WebGISConfigType.INCOMING.getName()));
				throw new WebGISException(
						Messages.FAIL_GET_INFO.getMessage(STRINGS[100], WebGISConfigType.INCOMING.getName()));
			}
		}

		// getLong throws a JSONException when either timestamp key is missing or not numeric, so
		// both sides must carry one.
		long currentBaseBackupTS = currentPortalJSON.getLong(STRINGS[98]);
		long incomingBaseBackupTS = inPortalJSON.getLong(STRINGS[81]);
		BackupRestoreMode currentMode = null;
		BackupRestoreMode incomingMode = null;

		String currentModeStr = currentPortalJSON.optString(STRINGS[68]);

		if (!StringUtils.isEmpty(currentModeStr)) {
			// valueOf throws IllegalArgumentException for a name that is not a BackupRestoreMode
			// constant; an empty string leaves the mode null, which validateBackupRestore treats
			// as "not set".
			currentMode = BackupRestoreMode.valueOf(currentModeStr);
		}

		String incomingModeStr = inPortalJSON.optString(STRINGS[65]);
		if (!StringUtils.isEmpty(incomingModeStr)) {
			incomingMode = BackupRestoreMode.valueOf(incomingModeStr);
		}

		validateBackupRestore(STRINGS[60] + inHostName, currentMode, incomingMode, currentBaseBackupTS,
				incomingBaseBackupTS);

		// Only reached once every check has passed; the returned object is the current portal with
		// this single incoming value copied in.
		currentPortalJSON.put(STRINGS[88], inPortalJSON.optString(STRINGS[89]));
		validatedPortalJSONArr.put(currentPortalJSON);

		return validatedPortalJSONArr;
	}

	/**
	 * Only an incoming mode triggers the first check: it needs a current mode, and the two must be
	 * the same constant. The timestamp rules apply only when the current mode is INCREMENTAL. A
	 * current timestamp of 0 demands a full backup when the incoming one is also 0, and a full
	 * restore otherwise. With current 1000, incoming 2000 fails as a base mismatch, while incoming
	 * 0 passes. A null current mode skips every check.
	 */
	public static void validateBackupRestore(String titleForUser, BackupRestoreMode current,
			BackupRestoreMode incoming, long currentORBaseBackupTS, long incomingORBaseBackupTS) {
		try {
			if (incoming != null) {
				if (current == null) {
					LOGGER.error(Messages.NO_BACKUP_RESTORE_MODE.getMessage(titleForUser));
					throw new WebGISException(Messages.NO_BACKUP_RESTORE_MODE.getMessage(titleForUser));
				} else if (current != incoming) {
					LOGGER.error(Messages.INVALID_BACKUP_FILE.getMessage(incoming.name(), current.name(), titleForUser));
					throw new WebGISException(
							Messages.INVALID_BACKUP_FILE.getMessage(incoming.name(), current.name(), titleForUser));
				}
			}
		} catch (WebGISException e) {
			throw e;
		}

		try {
			if (current != null && current == BackupRestoreMode.INCREMENTAL) {
				if (currentORBaseBackupTS == 0) {
					if (incomingORBaseBackupTS == 0) {
						LOGGER.error(Messages.FULL_BACKUP_REQUIRED.getMessage(titleForUser));
						throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(titleForUser));
					} else {
						LOGGER.error(Messages.FULL_RESTORE_REQUIRED.getMessage(titleForUser));
						throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(titleForUser));
					}
				} else if (incomingORBaseBackupTS > 0 && incomingORBaseBackupTS != currentORBaseBackupTS) {
					LOGGER.error(Messages.INVALID_BASE_TIMESTAMP.getMessage(titleForUser,
							WebGISUtil.getlocalizedDate(new Date(incomingORBaseBackupTS)),
							WebGISUtil.getlocalizedDate(new Date(currentORBaseBackupTS))));

					throw new WebGISException(Messages.INVALID_BASE_TIMESTAMP.getMessage(titleForUser,
							WebGISUtil.getlocalizedDate(new Date(incomingORBaseBackupTS)),
							WebGISUtil.getlocalizedDate(new Date(currentORBaseBackupTS))));

				}
			}
		} catch (WebGISException e) {
			throw e;
		}
	}

	/**
	 * Only INCREMENTAL with a zero base timestamp is rejected, as a full backup for EXPORT and a
	 * full restore for IMPORT. Any other request type returns silently even in that case.
	 */
	public static void validateComponentBackupRestore(WebGISRequestType requestType, String titleForUser,
			BackupRestoreMode backupRestoreMode, long baseBackupTimeStamp) {

		try {
			if (backupRestoreMode != null && backupRestoreMode == BackupRestoreMode.INCREMENTAL
					&& baseBackupTimeStamp == 0) {
				if (requestType == WebGISRequestType.EXPORT) {
					LOGGER.error(Messages.FULL_BACKUP_REQUIRED.getMessage(titleForUser));
					throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(titleForUser));
				}

				if (requestType == WebGISRequestType.IMPORT) {
					LOGGER.error(Messages.FULL_RESTORE_REQUIRED.getMessage(titleForUser));
					throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(titleForUser));
				}
			}
		} catch (WebGISException e) {
			throw e;
		}

	}

	/**
	 * Returns the current object, changed in place, when the incoming one is accepted. It throws
	 * when URLs, modes, timestamps or ancestor lists conflict. It returns null when either input
	 * is null, when data store types do not fit, or for any type other than SERVER and DATASTORE.
	 * The backupRestoreMode argument is consulted only on the data store path.
	 */
	public static JSONObject getValidatedComponent(JSONObject current, JSONObject incoming, ComponentType componentType,
			BackupRestoreMode backupRestoreMode) {
		try {
			if (current == null || incoming == null) {
				return null;
			}
		} catch (WebGISException e) {
			throw e;
		}

		String currentUrl = current.optString(STRINGS[40]);
		String incomingUrl = incoming.optString(STRINGS[32]);

		try {
			// Two missing URLs count as equal here, since optString gives empty strings and the
			// comparison ignores case.
			if (!StringUtils.equalsIgnoreCase(incomingUrl, currentUrl)) {

				String currentHostName = current.optString(STRINGS[29]);
				if (!StringUtils.isEmpty(currentHostName)) {
					// Only the part before STRINGS[9] is shown in the messages below; the full
					// host name is not printed.
					currentHostName = StringUtils.substringBefore(currentHostName, STRINGS[9]);

					if (!StringUtils.isEmpty(currentUrl)) {
						System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[35], currentHostName,
								STRINGS[34]));
						LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[16], currentHostName,
								STRINGS[20]));
						System.out.println(" " + currentUrl);
						LOGGER.info(currentUrl);
						System.out.println();
					}

					if (!StringUtils.isEmpty(incomingUrl)) {
						System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[37], currentHostName,
								STRINGS[36]));
						LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[18], currentHostName,
								STRINGS[38]));
						System.out.println(" " + incomingUrl);
						LOGGER.info(incomingUrl);
						System.out.println();
					}
				}
				LOGGER.error(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[33]));

				throw new WebGISException(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[31]));
			}
		} catch (WebGISException e) {
			throw e;
		}

		// Both timestamps are read before the type branch, so a component of any type without them
		// fails with a JSONException.
		long currentBaseBackupTS = current.getLong(STRINGS[39]);
		long incomingBaseBackupTS = incoming.getLong(STRINGS[25]);
		BackupRestoreMode currentMode = null;
		BackupRestoreMode incomingMode = null;

		String currentModeStr = current.optString(STRINGS[43]);

		if (!StringUtils.isEmpty(currentModeStr)) {
			currentMode = BackupRestoreMode.valueOf(currentModeStr);
		}

		String incomingModeStr = incoming.optString(STRINGS[17]);
		if (!StringUtils.isEmpty(incomingModeStr)) {
			incomingMode = BackupRestoreMode.valueOf(incomingModeStr);
		}
		// For servers the mode and timestamp rules of validateBackupRestore decide the result; the
		// title shown to the user is read from the current side.
		if (componentType == ComponentType.SERVER) {
			String title = current.optString(STRINGS[44]);

			validateBackupRestore(STRINGS[15] + title, currentMode, incomingMode, currentBaseBackupTS,
					incomingBaseBackupTS);

			current.put(STRINGS[26], incoming.optString(STRINGS[22]));
			return current;

		} else if (componentType == ComponentType.DATASTORE) {
			// In incremental mode both sides need a non-empty ancestor list, and entries are
			// compared pairwise up to the shorter length, ignoring case. Incoming [a, b, c]
			// against current [A, b] compares two pairs and passes; the extra entry is not
			// checked.
			if (backupRestoreMode == BackupRestoreMode.INCREMENTAL) {
				JSONArray incomingInfoRootURLs = incoming.optJSONArray(STRINGS[21]);
				JSONArray currentInfoRootURLs;

				try {
					if (incomingInfoRootURLs == null || incomingInfoRootURLs.length() == 0) {
						String title = incoming.optString(STRINGS[27]);
						throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(STRINGS[19], title));
					}
				} catch (WebGISException e) {
					throw e;
				}

				try {
					currentInfoRootURLs = current.optJSONArray(STRINGS[30]);
					if (currentInfoRootURLs == null || currentInfoRootURLs.length() == 0) {
						String title = current.optString(STRINGS[24]);
						throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(STRINGS[45], title));
					}
				} catch (WebGISException e) {
					throw e;
				}

				int length = Math.min(incomingInfoRootURLs.length(), currentInfoRootURLs.length());

				for (int i = 0; i < length; i++) {
					try {
						if (!StringUtils.equalsIgnoreCase(incomingInfoRootURLs.optString(i),
								currentInfoRootURLs.optString(i))) {
							throw new WebGISException(Messages.DATASTORE_BACKUP_NOT_MATCH.getMessage(STRINGS[14],
									backupRestoreMode.name(), incomingInfoRootURLs.get(i), currentInfoRootURLs.get(i)));
						}
					} catch (WebGISException e) {
						throw e;
					}
				}

			}
			if (componentType == ComponentType.DATASTORE) {

				Set<?> current_StoreType = null;
				Set<?> incoming_StoreType = null;

				JSONArray incomingJSONArray = incoming.optJSONArray(STRINGS[28]);
				JSONArray currentJSONArray = current.optJSONArray(STRINGS[12]);

				incoming_StoreType = DataStore.fromJSONStoreTypes(incomingJSONArray);
				current_StoreType = DataStore.fromJSONStoreTypes(currentJSONArray);

				Set<Object> newStoreTypes = new HashSet<Object>();

				// Incoming store types minus current store types must be empty; that is, the
				// incoming types must be a subset of the current ones. Incoming {x} against
				// current {x, y} passes, while {x, z} falls through to null.
				newStoreTypes.addAll(incoming_StoreType);
				newStoreTypes.removeAll(current_StoreType);
				if (newStoreTypes.size() == 0) {

					current.put(STRINGS[41], incoming.optString(STRINGS[10]));
					current.put(STRINGS[13], incoming.optString(STRINGS[11]));
					current.put(STRINGS[23], incoming.optJSONArray(STRINGS[42]));

					return current;
				}

			}

		}

		return null;

	}

	/**
	 * Returns null, after printing details, when any incoming mapping URL is missing from the
	 * current set; that comparison is an exact, case-sensitive set difference. Components without
	 * a mapping URL are left out of both sets and never validated. A null from
	 * getValidatedComponent is dropped, so the result can hold fewer entries than there are
	 * incoming components.
	 */
	public static JSONArray getValidatedComponents(Collection<WebGISComponent> current,
			Collection<WebGISComponent> incoming, ComponentType componentType, BackupRestoreMode backupRestoreMode)
			throws JSONException, Exception {

		JSONArray validatedComponents = new JSONArray();
		Set<String> incomingMappingUrls = mappingUrls(incoming);
		Set<String> currentMappingUrls = mappingUrls(current);
		Set<String> unmatchMappingUrls = new HashSet<String>();
		unmatchMappingUrls.addAll(incomingMappingUrls);

		try {
			unmatchMappingUrls.removeAll(currentMappingUrls);
			if (unmatchMappingUrls.size() > 0) {
				logUnmatched(unmatchMappingUrls, incoming);
				return null;
			}
		} catch (JSONException e) {
			throw e;
		}

		for (String mappingUrl : incomingMappingUrls) {
			List<WebGISComponent> incomingComponents = componentsByUrl(incoming, mappingUrl);
			// Every incoming URL was found in the current set above, so this list holds at least
			// one component and the get(0) calls below cannot run past its end.
			List<WebGISComponent> componentsWithSameName = componentsByUrl(current, mappingUrl);
			if (incomingComponents == null || incomingComponents.size() <= 0) {
				continue;
			}
			try {
				if (componentType == ComponentType.SERVER) {

					// For servers only the first incoming and first current component sharing the
					// URL are compared; further components under that URL are ignored.
					JSONObject incomingServerJSON = incomingComponents.get(0).toJSON();
					JSONObject validatedServerJSON = getValidatedComponent(componentsWithSameName.get(0).toJSON(),
							incomingServerJSON, componentType, backupRestoreMode);
					if (validatedServerJSON != null) {
						validatedComponents.put(validatedServerJSON);
					}

					continue;
				}
			} catch (JSONException e) {
				throw e;
			}

			try {
				if (componentType == ComponentType.DATASTORE) {

					for (WebGISComponent component : incomingComponents) {
						try {
							if (component == null || !(component instanceof DataStore)) {
								continue;
							}
						} catch (JSONException e) {
							throw e;
						}
						DataStore incomingDataStore = (DataStore) component;
						Set<?> incomingStoreTypes = incomingDataStore.getStoreTypes();
						Set<Object> newStoreTypes = new HashSet<Object>();

						boolean isValid = false;
						// Each incoming data store is paired with the first current DataStore
						// whose store types cover its own, and the labelled break stops the search
						// there.
						comp: for (WebGISComponent component1 : componentsWithSameName) {

							try {
								if (component1 instanceof DataStore) {

									DataStore currentDataStore = (DataStore) component1;
									newStoreTypes.addAll(incomingStoreTypes);
									newStoreTypes.removeAll(currentDataStore.getStoreTypes());

									if (newStoreTypes.size() == 0) {
										isValid = true;
										JSONObject validatedDataStoreJSON = getValidatedComponent(component1.toJSON(),
												incomingDataStore.toJSON(), componentType, backupRestoreMode);
										if (validatedDataStoreJSON != null) {
											validatedComponents.put(validatedDataStoreJSON);
										}
										break comp;

									}
								}
							} catch (JSONException e) {
								throw e;
							}
						}

						// When no current data store covers the incoming types, the first current
						// component under this URL is used, and getValidatedComponent then
						// decides, usually returning null because of the store type check.
						if (!isValid) {

							JSONObject validatedDataStoreJSON = getValidatedComponent(
									componentsWithSameName.get(0).toJSON(), incomingDataStore.toJSON(), componentType,
									backupRestoreMode);
							try {
								if (validatedDataStoreJSON != null) {
									validatedComponents.put(validatedDataStoreJSON);
								}
							} catch (JSONException e) {
								throw e;
							}

						}
					}
				}
			} catch (JSONException e) {
				throw e;
			}

		}

		return validatedComponents;

	}

	/**
	 * Every JSON object in incomingArray needs a current object whose key value matches ignoring
	 * case. Entries that are not objects are skipped, and an empty incomingArray gives true. The
	 * first unmatched entry is printed and logged, and false is returned at once.
	 */
	private static boolean containsAll(JSONArray currentArray, JSONArray incomingArray) throws MalformedURLException {

		boolean isEqual = true;

		for (int i = 0; i < incomingArray.length(); i++) {
			boolean containsItem = false;
			JSONObject json = incomingArray.optJSONObject(i);
			if (json != null) {
				String adminUrl = json.optString(STRINGS[46]);
				for (int j = 0; j < currentArray.length(); j++) {
					JSONObject tempJSON = currentArray.optJSONObject(j);
					if (tempJSON != null && StringUtils.equalsIgnoreCase(adminUrl, tempJSON.optString(STRINGS[55]))) {
						containsItem = true;
						break;
					}
				}
				isEqual = isEqual && containsItem;
				if (!isEqual) {
					System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[50], STRINGS[56], STRINGS[51]));
					LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[47], STRINGS[53], STRINGS[54]));
					if (!adminUrl.isEmpty()) {
						System.out.println(adminUrl);
						LOGGER.info(adminUrl);
					}
					System.out.println();
					System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[52], STRINGS[48]));
					LOGGER.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[57], adminUrl, STRINGS[49]));
					System.out.println();
					return false;
				}
			}
		}

		return isEqual;
	}

	/**
	 * Failures throw rather than return false; the method returns true whenever it completes. An
	 * empty URL and an unparsable one each throw a WebGISException. A null port argument skips the
	 * check for its protocol.
	 */
	public static boolean validateURLPort(String url, Integer httpPort, Integer httpsPort, String fieldName)
			throws Exception {
		try {
			if (StringUtils.isEmpty(url)) {
				throw new WebGISException(Messages.URL_EMPTY.getMessage(fieldName));
			}
		} catch (Exception e) {
			throw e;
		}

		URL _url = toUrl(url);
		try {
			if (_url == null) {
				throw new WebGISException(Messages.INVALID_URL.getMessage(url));
			}
		} catch (Exception e) {
			throw e;
		}

		try {
			if (httpPort != null && _url.getProtocol().equalsIgnoreCase(STRINGS[141])) {
				// The port may equal httpPort, 80, or -1, which URL.getPort returns when no port
				// is written. With httpPort 8080, a URL on port 8080 passes and one on port 9000
				// throws a MalformedURLException.
				if (_url.getPort() != httpPort && _url.getPort() != 80 && _url.getPort() != -1) {
					throw new MalformedURLException(Messages.INVALID_URL_PORT.getMessage(_url.getPort(),
							fieldName + STRINGS[143] + url));
				}
			}
		} catch (Exception e) {
			throw e;
		}

		try {
			// Accepts httpsPort, 443, or no explicit port, and returns at the first match; any
			// other port throws.
			if (httpsPort != null && _url.getProtocol().equalsIgnoreCase(STRINGS[142])) {
				if (_url.getPort() == httpsPort)
					return true;

				if (_url.getPort() == 443)
					return true;

				if (_url.getPort() == -1)
					return true;

				throw new MalformedURLException(Messages.INVALID_URL_PORT.getMessage(_url.getPort(),
						fieldName + STRINGS[144] + url));
			}
		} catch (Exception e) {
			throw e;
		}

		return true;
	}

	/**
	 * Null or empty input gives false instead of an error, but a non-empty string that toUrl
	 * rejects throws a WebGISException. The protocol comparison ignores case.
	 */
	public static boolean isHttps(String url) {
		if (!StringUtils.isEmpty(url)) {
			URL _url = toUrl(url);
			try {
				if (_url == null) {
					throw new WebGISException(Messages.INVALID_URL.getMessage(url));
				}
			} catch (WebGISException e) {
				throw e;
			}
			return _url.getProtocol().equalsIgnoreCase(STRINGS[152]);
		}

		return false;
	}

	/**
	 * maxWaitTIme is an absolute deadline in epoch milliseconds, compared against
	 * System.currentTimeMillis(), not a duration. The admin URL gets a five-second availability
	 * probe, and a failed probe returns false without throwing. Token generation is then retried
	 * every five seconds until it gives a non-empty token or the deadline passes, which throws.
	 * Any other exception is wrapped in a WebGISException.
	 */
	public static boolean isComponentReachable(WebGISComponent component, long maxWaitTIme) throws Exception {
		Args.checkForNull(component);
		try {
			String url = component.getAdminUrl();
			long waitTime = 5 * 1000L;
			boolean isReachable = HttpUtil.isURLAvailable(url, System.currentTimeMillis() + waitTime);
			if (!isReachable) {
				LOGGER.error(Messages.NOT_RUN.getMessage(component.getProductName(), url));
				return false;
			}
			String token = component.generateToken(url);
			while (StringUtils.isEmpty(token)) {
				try {
					if (System.currentTimeMillis() > maxWaitTIme) {
						LOGGER.error(Messages.COMPONENT_TOKEN_EMPTY.getMessage(component.getComponentType().getName()));
						throw new WebGISException(
								Messages.COMPONENT_TOKEN_EMPTY.getMessage(component.getComponentType().getName()));
					}
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
					// An interrupted sleep skips the token request and returns straight to the
					// deadline check, so the loop keeps waiting.
					continue;
				} catch (WebGISException e) {
					throw e;
				}
				token = component.generateToken(url);
			}

			return true;
		} catch (WebGISException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.debug(e.getLocalizedMessage(), e);
			throw new WebGISException(e.getLocalizedMessage(), e);
		}

	}

	/**
	 * Null or empty input gives null; a string that is not a valid URL makes the URL constructor
	 * throw a MalformedURLException.
	 */
	public static String getHostName(String restUrl) throws MalformedURLException {
		String hostName = null;
		if (!StringUtils.isEmpty(restUrl)) {
			URL _url = new URL(restUrl);
			if (_url != null) {
				hostName = _url.getHost();
			}
		}

		return hostName;
	}

	/**
	 * URIs that differ in path, port or scheme still count as the same when their hosts match
	 * ignoring case. Any exception, such as a URISyntaxException or a null host from a relative
	 * URI, is turned into false.
	 */
	public static boolean isSameUrl(String firstUrl, String secondUrl) throws Exception {
		try {
			if (StringUtil.isEmpty(firstUrl) || StringUtil.isEmpty(secondUrl)) {
				return false;
			}
			URI firstUri = new URI(firstUrl);
			URI secondUri = new URI(secondUrl);
			if (firstUri == null || secondUri == null) {
				return false;
			}

			if (firstUri.equals(secondUri)) {
				return true;
			}

			return firstUri.getHost().equalsIgnoreCase(secondUri.getHost());
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Input that does not parse as JSON throws a WebGISException. When the flag entry is true and
	 * the encrypted entry is present, the decrypted text is stored back as a JSON object if it
	 * parses, otherwise as a plain string, and the flag is set to false. A WebGISException passes
	 * through unchanged; any other failure, such as a non-boolean flag or a decryption error, is
	 * wrapped.
	 */
	public static String decryptStorageJson(String incomingStorageJSON) {

		try {
			JSONObject json = null;
			try {
				json = new JSONObject(incomingStorageJSON);
			} catch (Exception e) {
				throw new WebGISException(STRINGS[0]);
			}

			boolean isDecrypted = false;

			if (json.has(STRINGS[8])) {
				isDecrypted = json.getBoolean(STRINGS[3]);
			}

			try {
				if (isDecrypted && json.has(STRINGS[4])) {
					String jSONStr = json.getString(STRINGS[1]);
					String credentialsJSONStr = CRYPTO.decrypt(jSONStr);

					try {
						JSONObject credentialsJSON = new JSONObject(credentialsJSONStr);
						json.put(STRINGS[5], credentialsJSON);
					} catch (Exception e) {
						json.put(STRINGS[6], credentialsJSONStr);
					}

					json.put(STRINGS[2], false);

				}
			} catch (Exception e) {
				throw e;
			}

			return json.toString();
		} catch (Exception e) {
			if (e instanceof WebGISException) {
				try {
					throw (WebGISException) e;
				} catch (Exception e1) {
					throw e1;
				}
			}
			throw new WebGISException(STRINGS[7], e);
		}
	}

	/**
	 * The reverse of decryptStorageJson. Credentials are encrypted only while the flag is absent
	 * or false. An object value is first serialized with toString, so a later decrypt restores it
	 * as an object. Any failure, including unparsable input, becomes a WebGISException.
	 */
	public static String encryptStorageJson(String generatedStorageJSON) {

		try {
			JSONObject json = new JSONObject(generatedStorageJSON);

			boolean isCredentialsEncrypted = false;
			if (json.has(STRINGS[147])) {
				isCredentialsEncrypted = json.getBoolean(STRINGS[146]);
			}

			try {
				if (!isCredentialsEncrypted && json.has(STRINGS[148])) {
					Object credentialsObj = json.get(STRINGS[149]);
					String credentialsJSONStr = credentialsObj.toString();

					String encryptedCred = CRYPTO.encrypt(credentialsJSONStr);
					json.put(STRINGS[145], encryptedCred);
					json.put(STRINGS[150], true);
				}
			} catch (Exception e) {
				throw e;
			}

			return json.toString();
		} catch (Exception e) {
			throw new WebGISException(STRINGS[151], e);
		}

	}

	/**
	 * Returns the same object it was given and never copies it. A missing or empty provider throws
	 * a WebGISException. For FileSystem, a missing or non-string entry makes getString throw a
	 * JSONException. Every other provider is returned without further checks.
	 */
	public static JSONObject validateStorageson(JSONObject storageJSON) throws Exception {
		try {
			String provider = storageJSON.optString(STRINGS[106]);
			if (provider == null || provider.length() == 0) {
				throw new WebGISException(STRINGS[108]);
			}

			if (provider == null || provider.length() == 0) {
				throw new WebGISException(STRINGS[105]);
			}

			ProviderType providerType = ProviderType.fromValue(provider);

			if (providerType == ProviderType.FileSystem) {
				// Fails when the file system entry is missing.
				storageJSON.getString(STRINGS[107]);
				return storageJSON;
			}

			if (providerType == ProviderType.AmazonS3) {
				return storageJSON;
			}

		} catch (Exception e) {
			throw e;
		}
		return storageJSON;
	}

	/**
	 * Returns null instead of throwing, so callers decide which error to raise. The toURI call
	 * adds the stricter URI syntax check: a path containing a space passes the URL constructor but
	 * fails here.
	 */
	private static URL toUrl(String url) {
		try {
			URL _url = new URL(url);
			// Also reject URLs that are not valid URIs.
			_url.toURI();
			return _url;
		} catch (MalformedURLException e) {
			LOGGER.debug(e.getLocalizedMessage());
		} catch (URISyntaxException e) {
			LOGGER.debug(e.getLocalizedMessage());
		}

		return null;
	}

	/**
	 * Later objects with the same key value replace earlier ones. Entries that are not objects, or
	 * whose key value is missing or empty, are skipped, and a null or empty array gives an empty
	 * map.
	 */
	private static Map<String, JSONObject> indexByKey(JSONArray array, String key) {
		Map<String, JSONObject> map = new HashMap<String, JSONObject>();
		try {
			if (array == null || array.length() <= 0) {
				return map;
			}
		} catch (WebGISException e) {
			throw e;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json == null)
				continue;

			String keyStr = json.optString(key);
			try {
				if (!StringUtils.isEmpty(keyStr)) {
					map.put(keyStr, json);
				}
			} catch (WebGISException e) {
				throw e;
			}
		}
		return map;
	}

	/**
	 * Duplicate URLs collapse into one entry, empty ones are skipped, and a null or empty
	 * collection gives an empty set.
	 */
	private static Set<String> mappingUrls(Collection<WebGISComponent> components) {
		Set<String> urls = new HashSet<String>();
		try {
			if (components == null || components.size() <= 0) {
				return urls;
			}
		} catch (WebGISException e) {
			throw e;
		}

		for (WebGISComponent component : components) {
			String mappingUrl = component.getMappingUrl();

			try {
				if (!StringUtils.isEmpty(mappingUrl)) {
					urls.add(mappingUrl);
				}
			} catch (WebGISException e) {
				throw e;
			}

		}

		return urls;
	}

	/**
	 * Matching ignores case and keeps the collection's iteration order; a null or empty
	 * collection, or an empty URL, gives an empty list.
	 */
	private static List<WebGISComponent> componentsByUrl(Collection<WebGISComponent> components, String mappingURL) {
		List<WebGISComponent> componentsWithSameName = new ArrayList<WebGISComponent>();
		try {
			if (components == null || components.size() <= 0 || StringUtils.isEmpty(mappingURL)) {
				return componentsWithSameName;
			}
		} catch (WebGISException e) {
			throw e;
		}

		for (WebGISComponent component : components) {
			try {
				if (StringUtils.equalsIgnoreCase(component.getMappingUrl(), mappingURL)) {
					componentsWithSameName.add(component);
				}
			} catch (WebGISException e) {
				throw e;
			}

		}

		return componentsWithSameName;
	}

	/**
	 * Prints a failure report on standard output and in the log for each component under each
	 * unmatched URL. Servers and data stores get different reports; components of other types
	 * produce no output.
	 */
	private static void logUnmatched(Set<String> mappingUrls, Collection<WebGISComponent> components)
			throws JSONException, Exception {

		try {
			if (mappingUrls == null || mappingUrls.size() <= 0) {
				return;
			}
		} catch (JSONException e) {
			throw e;
		}

		for (String string : mappingUrls) {
			List<WebGISComponent> webGISComps = componentsByUrl(components, string);
			try {

				if (webGISComps != null && webGISComps.size() > 0) {
					for (WebGISComponent webGISComponent : webGISComps) {
						String adminUrl = webGISComponent.getAdminUrl();
						try {
							if (webGISComponent instanceof Server) {

								System.out.println(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[130]));

								LOGGER.error(Messages.SERVER_VALIDATION_FAIL.getMessage(STRINGS[127]));
								System.out.println();
								if (!string.isEmpty()) {
									// The shortened value replaces the loop variable, so later
									// components under the same URL print the shortened form. The
									// lookup above has already run, so it is unaffected.
									string = StringUtils.substringBefore(string, STRINGS[111]);
									System.out.println(string);
									LOGGER.info(string);
									System.out.println();
								}

								if (!adminUrl.isEmpty()) {
									System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[138],
											STRINGS[133], STRINGS[134]));
									LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[139], STRINGS[120],
											STRINGS[140]));
									System.out.println(adminUrl);
									LOGGER.info(adminUrl);
									System.out.println();
								}

							} else if (webGISComponent instanceof DataStore) {
								// The store types are read before printing so they can be listed
								// at the end of this component's report.
								JSONArray storeTypesJSONArr = webGISComponent.toJSON().optJSONArray(STRINGS[116]);

								System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[118], STRINGS[112]));

								LOGGER.error(Messages.VALIDATE_PARAM_FAIL.getMessage(STRINGS[109], STRINGS[122]));
								System.out.println();
								System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[137], STRINGS[119],
										STRINGS[113]));
								LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[110], STRINGS[131],
										STRINGS[132]));

								if (!string.isEmpty()) {
									System.out.println(string);
									LOGGER.info(string);
								}

								System.out.println();

								if (!adminUrl.isEmpty()) {
									System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[136],
											STRINGS[123], STRINGS[117]));
									LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[114], STRINGS[124],
											STRINGS[115]));
									if (!adminUrl.isEmpty()) {
										System.out.println(adminUrl);
										LOGGER.info(adminUrl);
									}

									System.out.println();
								}

								System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[125], STRINGS[135],
										STRINGS[129]));
								LOGGER.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(STRINGS[128], STRINGS[126],
										STRINGS[121]));
								if (storeTypesJSONArr != null && storeTypesJSONArr.length() > 0) {
									System.out.println(storeTypesJSONArr.toString());
									LOGGER.info(storeTypesJSONArr.toString());
								}
								System.out.println();
							}
						} catch (JSONException e) {
							throw e;
						}
					}

				}
			} catch (JSONException e) {
				throw e;
			}
		}

	}
}
