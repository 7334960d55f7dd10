/*
 * Validates inputs for backing up and restoring a multi-component deployment: directories, files,
 * URLs and ports, and JSON descriptions of a portal, servers and data stores compared between the
 * current site and incoming backup data. The comparison methods read both sides' JSON and print
 * and log any mismatch. Each then throws WebGISException, returns null, or copies selected fields
 * from the incoming object onto the current one and returns it. getValidatedComponents groups
 * components by mapping URL and passes matched pairs to getValidatedComponent, which calls
 * validateBackupRestore to check backup modes and timestamps. Every JSON key and several message
 * arguments come from decryptString, which lazily decodes entries of a table the static
 * initializer builds once; those two arrays, the logger and the Cryptographer are the only shared
 * state.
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
	private static final Logger log = LoggerFactory.getLogger(ValidationUtil.class);
	/**
	 * The single Cryptographer instance is shared by encryptStorageJson and decryptStorageJson.
	 */
	private static final Cryptographer cryptographer = new Cryptographer();
	/**
	 * Holds the masked table entries produced by the static initializer; decryptString indexes it
	 * with (id ^ 0x583a) & 0xffff.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Lazy cache parallel to encryptedStrings: an entry stays null until decryptString first
	 * decodes that index, then holds the interned result.
	 */
	private static final String[] decryptedStrings;

	// Splits the encoded string table into length-prefixed chunks and unmasks each chunk
	static {
		// 69 slots, matching decryptedStrings; every id passed to decryptString in this class maps
		// to an index from 0 to 68.
		String[] strings = new String[69];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Only the first chunk's length is fixed here; every later chunk's length is read from the
		// character that follows the previous chunk.
		int chunkLength = 4;
		// Starts at -1 because the loop increments before reading, so the first chunk begins at
		// offset 0.
		int index = -1;
		boolean lastSegment = false;
		while (true) {
			index++;
			char[] chars = data.substring(index, index + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// The mask depends only on the position inside the chunk and repeats every seven
				// characters, so positions 0 and 7 share one mask.
				switch (i % 7) {
				case 0:
					mask = 56;
					break;
				case 1:
					mask = 97;
					break;
				case 2:
					mask = 104;
					break;
				case 3:
					mask = 83;
					break;
				case 4:
					mask = 3;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 26;
					break;
				}
				chars[i] = (char) (chars[i] ^ mask);
			}
			// Interning makes equal decoded entries share one String instance.
			strings[count++] = new String(chars).intern();
			// Advancing past the chunk lands on its length character; if that position is still
			// inside the data another chunk follows, otherwise this segment is finished.
			if ((index += chunkLength) < dataLength) {
				chunkLength = data.charAt(index);
				continue;
			}
			// Two segments are processed in turn, and the flag stops the loop after the second one
			// ends.
			if (lastSegment) {
				break;
			}
			lastSegment = true;
			data = "";
			dataLength = data.length();
			// The second segment starts over at offset 0 with a first chunk length of 19.
			chunkLength = 19;
			index = -1;
		}
		encryptedStrings = strings;
		decryptedStrings = new String[69];
	}

	/**
	 * Private, so the class is only used through its static methods.
	 */
	private ValidationUtil() {
	}

	/**
	 * Checks run in the order empty, exists, is a directory, writable, and the first failure
	 * throws a WebGISException whose message names the path. A null argument fails at isEmpty with
	 * a NullPointerException before any message is built. Each try/catch only rethrows, so
	 * exceptions leave the method unchanged.
	 */
	public static void validateDirectory(String directory) throws Exception {
		try {
			if (directory.isEmpty())
				throw new WebGISException(Messages.FOLDER_EMPTY.getMessage());
		} catch (Exception e) {
			throw e;
		}
		try {
			if (!new File(directory).exists())
				throw new WebGISException(Messages.FOLDER_NOT_EXISTS.getMessage(directory));
		} catch (Exception e) {
			throw e;
		}
		try {
			// Reached only for an existing path, so a plain file gets the not-a-folder message
			// here rather than the missing-folder one.
			if (!new File(directory).isDirectory())
				throw new WebGISException(Messages.NOT_FOLDER.getMessage(directory));
		} catch (Exception e) {
			throw e;
		}
		try {
			if (!FileUtil.canWrite(directory))
				throw new WebGISException(Messages.FOLDER_HAS_NO_WRITE_ACCESS.getMessage(directory));
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Runs the same checks as the two-argument form with no product name, so a missing file gets
	 * the message without a product.
	 */
	public static void validateFile(String filePath) throws Exception {
		validateFile(filePath, null);
	}

	/**
	 * Checks empty, exists and is a regular file, in that order. productName only chooses which
	 * missing-file message is used, and StringUtil.isEmpty decides whether it counts as given.
	 */
	public static void validateFile(String filePath, String productName) throws Exception {
		try {
			if (filePath.isEmpty())
				throw new WebGISException(Messages.FILE_EMPTY.getMessage());
		} catch (Exception e) {
			throw e;
		}
		try {
			if (!new File(filePath).exists()) {
				if (StringUtil.isEmpty(productName)) {
					throw new WebGISException(Messages.FILE_NOT_EXISTS.getMessage(filePath));
				} else {
					throw new WebGISException(Messages.FILE_NOT_EXISTS_MSG.getMessage(productName, filePath));
				}
			}
		} catch (Exception e) {
			throw e;
		}
		try {
			// An existing directory fails here with the not-a-file message.
			if (!new File(filePath).isFile())
				throw new WebGISException(Messages.NOT_FILE.getMessage(filePath));
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Requires a non-empty array under the portal component's JSON name whose first element is a
	 * JSON object; either failure is logged and thrown as WebGISException. Entries after the first
	 * are not inspected.
	 */
	public static void validateWebGISInfo(JSONObject webgisInfo) throws MalformedURLException {
		JSONArray components = webgisInfo.optJSONArray(ComponentType.PORTAL.getJSONName());
		if (components == null || components.length() == 0) {
			log.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
			throw new WebGISException(
					Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
		}
		// optJSONObject returns null when element 0 is not an object, for example a string, so
		// that case is reported like a missing array.
		JSONObject dest = components.optJSONObject(0);
		if (dest == null) {
			log.error(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getJSONName()));
			throw new WebGISException(Messages.FAIL_GET_COMPONENT_INFO.getMessage(ComponentType.PORTAL.getName()));
		}
	}

	/**
	 * Compares the first portal entry of the current and incoming arrays and returns one of three
	 * results. It returns an empty array when the incoming entry is missing or empty, or when the
	 * current one is missing and the incoming one has no name. It returns null after printing a
	 * mismatch. Otherwise it returns a one-element array holding the updated current entry.
	 * Missing timestamps or an unknown mode name surface as exceptions. The current JSONObject is
	 * modified in place.
	 */
	public static JSONArray getValidatedPortals(JSONArray currentWebGISInfo, JSONArray incomingWebGISInfo)
			throws MalformedURLException {
		JSONArray portals = new JSONArray();
		JSONObject incomingInfo = incomingWebGISInfo.optJSONObject(0);
		JSONObject currentWebGISInfo2016 = currentWebGISInfo.optJSONObject(0);

		// An absent or empty incoming entry means there is nothing to validate, so the result is
		// an empty array rather than null.
		if (incomingInfo == null || incomingInfo.length() <= 0) {
			return portals;
		}

		// optString yields an empty string for an absent key, so each of these four values is
		// never null, and the later checks treat absent and empty alike.
		String incomingName = incomingInfo.optString(decryptString(22574, 26229));
		String incomingVersion = incomingInfo.optString(decryptString(22542, 7428));
		String incomingInstallDir = incomingInfo.optString(decryptString(22554, -24393));
		String incomingInstallation = incomingInfo.optString(decryptString(22567, 21025));

		// Without a current entry nothing can be compared. A nameless incoming entry is accepted
		// with an empty result, while a named one is reported and rejected with null.
		if (currentWebGISInfo2016 == null || currentWebGISInfo2016.length() == 0) {
			System.out.println(Messages.FAIL_GET_INFO.getMessage(decryptString(22530, 1237),
					WebGISConfigType.CURRENT.getName()));
			log.error(Messages.FAIL_GET_INFO.getMessage(decryptString(22571, 194), WebGISConfigType.CURRENT.getName()));

			if (StringUtils.isEmpty(incomingName)) {
				return portals;
			}
			System.out.println(decryptString(22552, -14775) + incomingName);
			log.error(decryptString(22529, 5290) + incomingName);
			return null;
		}

		String versionActual = currentWebGISInfo2016.optString(decryptString(22549, -27733));
		String installationActual = currentWebGISInfo2016.optString(decryptString(22532, -26319));

		// An empty incoming version skips this check. Otherwise the versions must match ignoring
		// case, and a mismatch prints both values and returns null without throwing.
		if (!StringUtils.isEmpty(incomingVersion) && !StringUtils.equalsIgnoreCase(incomingVersion, versionActual)) {
			System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(decryptString(22549, -27733),
					decryptString(22571, 194)));
			log.error(Messages.VALIDATE_PARAM_FAIL.getMessage(decryptString(22549, -27733), decryptString(22571, 194)));

			System.out.println();
			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22549, -27733),
					decryptString(22571, 194), decryptString(22584, 2509)));
			log.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22549, -27733), decryptString(22571, 194),
					decryptString(22584, 2509)));
			System.out.println(incomingVersion);
			log.info(incomingVersion);

			System.out.println();
			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22549, -27733),
					decryptString(22571, 194), WebGISConfigType.CURRENT.getName()));
			log.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22549, -27733), decryptString(22571, 194),
					WebGISConfigType.CURRENT.getName()));
			// versionActual came from optString, so it is non-null and only its emptiness decides
			// whether the line is printed.
			if (!versionActual.isEmpty()) {
				System.out.println(versionActual);
				log.info(versionActual);
			}
			System.out.println();
			return null;
		}

		// The installation comparison only runs when the incoming entry has neither an install
		// directory nor a version; when either is present this whole block is skipped.
		if (StringUtils.isEmpty(incomingInstallDir) && StringUtils.isEmpty(incomingVersion)) {
			// A non-empty incoming installation value that differs from the current one, ignoring
			// case, is reported and rejected with null.
			if (!StringUtils.isEmpty(incomingInstallation)
					&& !StringUtils.equalsIgnoreCase(incomingInstallation, installationActual)) {
				System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22532, -26319),
						decryptString(22571, 194), decryptString(22584, 2509)));
				log.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22532, -26319),
						decryptString(22571, 194), decryptString(22584, 2509)));
				System.out.println(incomingInstallation);
				log.info(incomingInstallation);

				System.out.println();
				System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22532, -26319),
						decryptString(22571, 194), WebGISConfigType.CURRENT.getName()));
				log.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22532, -26319),
						decryptString(22571, 194), WebGISConfigType.CURRENT.getName()));
				if (!installationActual.isEmpty()) {
					System.out.println(installationActual);
					log.info(installationActual);
				}
				System.out.println();
				System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(decryptString(22532, -26319),
						decryptString(22571, 194)));
				log.error(Messages.VALIDATE_PARAM_FAIL.getMessage(decryptString(22532, -26319),
						decryptString(22571, 194)));
				System.out.println();
				return null;
			}
			// Reaching here with an empty installation value means the incoming entry carries none
			// of the three identifying values, so this is thrown rather than returned as null.
			if (StringUtils.isEmpty(incomingInstallation)) {
				log.error(Messages.FAIL_GET_INFO.getMessage(decryptString(22571, 194),
						WebGISConfigType.INCOMING.getName()));
				throw new WebGISException(Messages.FAIL_GET_INFO.getMessage(decryptString(22571, 194),
						WebGISConfigType.INCOMING.getName()));
			}
		}

		// getLong throws JSONException when the key is absent or not numeric, so both entries must
		// carry these timestamps. The current side supplies the backup time and the incoming side
		// the restore time.
		long lastBKTime = currentWebGISInfo2016.getLong(decryptString(22582, 18000));
		long lastRSTime = incomingInfo.getLong(decryptString(22649, -28049));

		BackupRestoreMode currentBackupMode = null;
		BackupRestoreMode incomingBackupMode = null;

		String currentMode = currentWebGISInfo2016.optString(decryptString(22586, 7447));
		if (!StringUtils.isEmpty(currentMode)) {
			// valueOf accepts only an exact constant name, so any other non-empty text throws
			// IllegalArgumentException instead of leaving the mode null.
			currentBackupMode = BackupRestoreMode.valueOf(currentMode);
		}

		String backupMode = incomingInfo.optString(decryptString(22580, -16598));
		if (!StringUtils.isEmpty(backupMode))
			incomingBackupMode = BackupRestoreMode.valueOf(backupMode);

		// optBoolean yields false when the key is absent, so the override below applies only when
		// the incoming entry sets it to true.
		boolean allowDegrade = incomingInfo.optBoolean(decryptString(22569, -425));

		// When set, the current mode is forced to FULL before validation. validateBackupRestore
		// then passes only when the incoming mode is null or FULL, and it skips the incremental
		// timestamp checks.
		if (allowDegrade) {
			currentBackupMode = BackupRestoreMode.FULL;
			currentWebGISInfo2016.put(decryptString(22580, -16598), currentBackupMode.name());
		}

		// Throws on any mode or timestamp conflict, so the lines after it run only for a validated
		// pair.
		validateBackupRestore(decryptString(22650, 530) + incomingName, currentBackupMode, incomingBackupMode,
				lastBKTime, lastRSTime);

		// validation completed
		currentWebGISInfo2016.put(decryptString(22588, 12390), incomingInfo.optString(decryptString(22556, 26011)));
		// The returned array wraps the same current object, not a copy.
		portals.put(currentWebGISInfo2016);
		return portals;
	}

	/**
	 * Applies two independent rule sets in order. First, when an incoming mode is given, a current
	 * mode must exist and equal it. Second, when the current mode is INCREMENTAL, a zero backup
	 * time means a full operation is needed first: a backup if the restore time is also zero, a
	 * restore otherwise. With a non-zero backup time, a positive restore time must equal it
	 * exactly. A null incoming mode skips the first set, and a null or non-incremental current
	 * mode skips the second.
	 */
	public static void validateBackupRestore(String product, BackupRestoreMode currentBackMode,
			BackupRestoreMode incomingBackupMode, long lastBKTime, long lastRSTime) {

		try {
			if (incomingBackupMode != null) {
				if (currentBackMode == null) {
					log.error(Messages.NO_BACKUP_RESTORE_MODE.getMessage(product));
					throw new WebGISException(Messages.NO_BACKUP_RESTORE_MODE.getMessage(product));
				}
				if (currentBackMode != incomingBackupMode) {
					log.error(
							Messages.INVALID_BACKUP_FILE.getMessage(incomingBackupMode.name(), currentBackMode.name(),
									product));
					throw new WebGISException(Messages.INVALID_BACKUP_FILE.getMessage(incomingBackupMode.name(),
							currentBackMode.name(), product));
				}
			}
		} catch (WebGISException e) {
			throw e;
		}

		try {
			if (currentBackMode != null) {
				if (currentBackMode == BackupRestoreMode.INCREMENTAL) {
					// Example: backup 0 and restore 0 gives the full-backup error; backup 0 and
					// restore 1700 gives the full-restore error.
					if (lastBKTime == 0) {
						if (lastRSTime == 0) {
							log.error(Messages.FULL_BACKUP_REQUIRED.getMessage(product));
							throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(product));
						} else {
							log.error(Messages.FULL_RESTORE_REQUIRED.getMessage(product));
							throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(product));
						}
					} else {
						// Example: backup 5000 and restore 0 passes, backup 5000 and restore 4000
						// throws with both times formatted as localized dates, and backup 5000 and
						// restore 5000 passes.
						if (lastRSTime > 0) {
							if (lastRSTime != lastBKTime) {
								log.error(Messages.INVALID_BASE_TIMESTAMP.getMessage(product,
										WebGISUtil.getlocalizedDate(new Date(lastRSTime)),
										WebGISUtil.getlocalizedDate(new Date(lastBKTime))));
								throw new WebGISException(Messages.INVALID_BASE_TIMESTAMP.getMessage(product,
										WebGISUtil.getlocalizedDate(new Date(lastRSTime)),
										WebGISUtil.getlocalizedDate(new Date(lastBKTime))));
							}
						}
					}
				}
			}
		} catch (WebGISException e) {
			throw e;
		}

	}

	/**
	 * Fails only for an INCREMENTAL mode with a zero timestamp, and the message depends on the
	 * request: EXPORT asks for a full backup, IMPORT for a full restore. Any other request type, a
	 * null mode or a non-zero timestamp returns without effect.
	 */
	public static void validateComponentBackupRestoreModeAndTimeStamp(WebGISRequestType requestType, String product,
			BackupRestoreMode backupRestoreMode, long lastRsTimeStamp) {
		try {
			if (backupRestoreMode != null && backupRestoreMode == BackupRestoreMode.INCREMENTAL) {
				if (lastRsTimeStamp == 0) {
					if (requestType == WebGISRequestType.EXPORT) {

						log.error(Messages.FULL_BACKUP_REQUIRED.getMessage(product));
						throw new WebGISException(Messages.FULL_BACKUP_REQUIRED.getMessage(product));
					} else if (requestType == WebGISRequestType.IMPORT) {
						log.error(Messages.FULL_RESTORE_REQUIRED.getMessage(product));
						throw new WebGISException(Messages.FULL_RESTORE_REQUIRED.getMessage(product));
					}
				}
			}
		} catch (WebGISException e) {
			throw e;
		}
	}

	/**
	 * Compares one current component with its incoming counterpart, and either side being null
	 * returns null. The URLs must match ignoring case, or the method throws. A SERVER pair is
	 * checked by validateBackupRestore and returned with one incoming field copied over. A
	 * DATASTORE pair gets three fields copied and is returned only when the incoming store types
	 * are a subset of the current ones; otherwise it returns null. Any other type returns null.
	 * The returned object is currentComponent itself, modified in place.
	 */
	public static JSONObject getValidatedComponent(JSONObject currentComponent, JSONObject incomingComponent,
			ComponentType type, BackupRestoreMode currentBackupRestoreMode) {
		try {
			if (currentComponent == null || incomingComponent == null)
				return null;
		} catch (WebGISException e) {
			throw e;
		}
		String incomingUrl = incomingComponent.optString(decryptString(22551, -16708));
		String currentUrl = currentComponent.optString(decryptString(22562, 17));
		try {
			// Two empty URLs compare equal here, so the pair passes this check when neither side
			// has one.
			if (!StringUtils.equalsIgnoreCase(incomingUrl, currentUrl)) {
				String name = currentComponent.optString(decryptString(22536, -23659));
				if (!StringUtils.isEmpty(name)) {
					// Keeps only the part of the name before the separator constant; if the
					// separator is absent the whole name is kept.
					name = StringUtils.substringBefore(name, decryptString(22648, 25693));
					try {
						if (!StringUtils
								.isEmpty(currentUrl)) {
							System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22551, -16708), name,
									decryptString(22553, 26408)));
							log.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22551, -16708), name,
									decryptString(22531, -22023)));

							System.out.println(" " + currentUrl);
							log.info(currentUrl);
							System.out.println();
						}
					} catch (WebGISException e) {
						throw e;
					}
					try {
						if (!StringUtils
								.isEmpty(incomingUrl)) {
							System.out.print(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22551, -16708), name,
									decryptString(22584, 2509)));
							log.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22551, -16708), name,
									decryptString(22584, 2509)));
							System.out.println(" " + incomingUrl);
							log.info(incomingUrl);
							System.out.println();
						}
					} catch (WebGISException e) {
						throw e;
					}
				}
				// The mismatch is always thrown, even when no name was available and nothing was
				// printed.
				log.error(Messages.SERVER_VALIDATION_FAIL.getMessage(decryptString(22551, -16708)));
				throw new WebGISException(Messages.SERVER_VALIDATION_FAIL.getMessage(decryptString(22551, -16708)));
			}
		} catch (WebGISException e) {
			throw e;
		}
		// Both timestamps are read with the same key. getLong throws JSONException if either side
		// lacks it, and this happens before the type is looked at.
		long lastBKTime = currentComponent.getLong(decryptString(22649, -28049));
		long lastRSTime = incomingComponent.getLong(decryptString(22649, -28049));

		BackupRestoreMode currentBackupMode = null;
		BackupRestoreMode incomingBackupMode = null;

		String backupMode = currentComponent.optString(decryptString(22580, -16598));
		if (!StringUtils.isEmpty(backupMode)) {
			currentBackupMode = BackupRestoreMode.valueOf(backupMode);
		}

		backupMode = incomingComponent.optString(decryptString(22580, -16598));
		if (!StringUtils.isEmpty(backupMode)) {
			incomingBackupMode = BackupRestoreMode.valueOf(backupMode);
		}

		if (type == ComponentType.SERVER) {
			String name = currentComponent.optString(decryptString(22591, 18848));

			validateBackupRestore(decryptString(22560, 1766) + name, currentBackupMode, incomingBackupMode,
					lastBKTime, lastRSTime);

			// Copies one field from the incoming component onto the current one; optString stores
			// an empty string when the incoming side lacks it.
			currentComponent.put(decryptString(22556, 26011), incomingComponent.optString(decryptString(22556, 26011)));

			return currentComponent;
		} else if (type == ComponentType.DATASTORE) {
			// The ancestor lists are required and compared only when the overall mode is
			// INCREMENTAL; in any other mode the method goes straight to the store-type check.
			if (currentBackupRestoreMode == BackupRestoreMode.INCREMENTAL) {
				JSONArray backupDatastores = incomingComponent.optJSONArray(decryptString(22543, -11064));
				try {
					// The incoming list must be present and non-empty, otherwise the error names
					// the incoming component.
					if (backupDatastores == null || backupDatastores.length() == 0)
						throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(
								decryptString(22557, 1305),
								incomingComponent.optString(decryptString(22535, -26023))));
				} catch (WebGISException e) {
					throw e;
				}

				JSONArray restoreDatastores = currentComponent.optJSONArray(decryptString(22545, -8843));
				try {
					if (restoreDatastores == null || restoreDatastores.length() == 0) {
						throw new WebGISException(Messages.BACKUP_DATASTORE_NO_ANCESTORS.getMessage(
								decryptString(22540, -30617),
								currentComponent.optString(decryptString(22535, -26023))));
					}
				} catch (WebGISException e) {
					throw e;
				}

				// Lists of different lengths are compared only over the shorter one: incoming [a,
				// b, c] against current [a, b] checks positions 0 and 1 and accepts the extra c.
				// Entries are compared as strings, ignoring case.
				int length = Math.min(backupDatastores.length(), restoreDatastores.length());
				for (int i = 0; i < length; i++)
					try {
						if (!StringUtils.equalsIgnoreCase(backupDatastores.optString(i),
								restoreDatastores.optString(i)))
							throw new WebGISException(Messages.DATASTORE_BACKUP_NOT_MATCH.getMessage(
									decryptString(22550, 32736), currentBackupRestoreMode.name(),
									backupDatastores.get(i), restoreDatastores.get(i)));
					} catch (WebGISException e) {
						throw e;
					}
			}
			// DataStore.fromJSONStoreTypes turns each array into a set. Removing the current set
			// from a copy of the incoming one leaves whatever incoming types the current store
			// does not have.
			JSONArray restoreStoreTypes = incomingComponent.optJSONArray(decryptString(22587, 18255));
			JSONArray currentStoreTypes = currentComponent.optJSONArray(decryptString(22587, 18255));
			Set<?> restoreSet = DataStore.fromJSONStoreTypes(restoreStoreTypes);
			Set<?> currentSet = DataStore.fromJSONStoreTypes(currentStoreTypes);
			Set<Object> clone = new HashSet<Object>();
			clone.addAll(restoreSet);
			clone.removeAll(currentSet);
			// Example: incoming {a} against current {a, b} leaves nothing, so the pair is
			// accepted; incoming {a, c} against current {a} leaves {c}, so the method returns
			// null.
			if (clone.size() == 0) {
				currentComponent.put(decryptString(22565, -29198),
						incomingComponent.optString(decryptString(22581, -28313)));
				currentComponent.put(decryptString(22589, -21777),
						incomingComponent.optString(decryptString(22578, -7908)));
				// The whole incoming ancestor array replaces the current one, or null does when
				// the incoming side has none.
				currentComponent.put(decryptString(22545, -8843),
						incomingComponent.optJSONArray(decryptString(22545, -8843)));
				return currentComponent;
			}
		}
		return null;
	}

	/**
	 * Pairs current and restore components by mapping URL and returns the validated JSON of each
	 * pair. If any restore mapping URL has no exact match among the current ones, those components
	 * are reported and null is returned before any pair is validated. Pairs for which
	 * getValidatedComponent returns null are left out, so the result may be shorter than the
	 * restore collection; exceptions from validation propagate.
	 */
	public static JSONArray getValidatedComponents(Collection<WebGISComponent> currentComponents,
			Collection<WebGISComponent> restoreComponents, ComponentType type,
			BackupRestoreMode currentBackupRestoreMode) throws JSONException, Exception {
		JSONArray result = new JSONArray();
		Set<String> restoreMappingURLs = collectMappingUrls(restoreComponents);
		Set<String> currentMappingURLs = collectMappingUrls(currentComponents);
		Set<String> clone = new HashSet<String>(restoreMappingURLs);
		// The set difference is case-sensitive; what remains are restore URLs with no current
		// counterpart.
		clone.removeAll(currentMappingURLs);
		try {
			if (clone.size() > 0) {
				reportComponents(clone, restoreComponents);
				return null;
			}
		} catch (JSONException e) {
			throw e;
		}
		// Every URL here also occurs exactly in the current set, so the case-insensitive filter
		// below always finds at least one current component and currents.get(0) is never out of
		// range.
		for (String url : restoreMappingURLs) {
			List<WebGISComponent> restores = filterByMappingUrl(restoreComponents, url);
			List<WebGISComponent> currents = filterByMappingUrl(currentComponents, url);
			try {
				if (restores != null && restores.size() > 0) {
					// Servers are matched one to one: only the first restore and first current
					// component under a URL are compared, and any others under the same URL are
					// ignored.
					if (type == ComponentType.SERVER) {
						JSONObject component = ((WebGISComponent) restores.get(0)).toJSON();
						JSONObject current = ((WebGISComponent) currents.get(0)).toJSON();
						JSONObject newComp = getValidatedComponent(current, component, type, currentBackupRestoreMode);
						try {
							if (newComp != null)
								result.put(newComp);
						} catch (JSONException e) {
							throw e;
						}
						continue;
					}
					try {
						if (type == ComponentType.DATASTORE) {
							// Each restore data store is paired with the first current data store
							// whose store types cover all of its own. Entries that are null or not
							// DataStore instances are skipped.
							for (WebGISComponent _component : restores) {
								if (_component == null || !(_component instanceof DataStore))
									continue;
								Set<?> storeTypes = ((DataStore) _component).getStoreTypes();
								Set<Object> clone2 = new HashSet<Object>();
								boolean added = false;
								for (WebGISComponent _current : currents) {
									if (!(_current instanceof DataStore))
										continue;
									clone2.addAll(storeTypes);
									clone2.removeAll(((DataStore) _current).getStoreTypes());
									if (clone2.size() == 0) {
										added = true;
										JSONObject newComponent = getValidatedComponent(_current.toJSON(),
												_component.toJSON(), type, currentBackupRestoreMode);
										try {
											if (newComponent != null) {
												result.put(newComponent);
											}
											// Stops at the first covering current store even when
											// validation returned null, so no later store is tried
											// for this restore entry.
											break;
										} catch (JSONException e) {
											throw e;
										}
									}
								}
								// With no covering store, the first current component under the
								// URL is used anyway, and getValidatedComponent applies its own
								// store-type check to that pair.
								if (!added) {
									JSONObject newComponent = getValidatedComponent(currents.get(0).toJSON(),
											_component.toJSON(), type, currentBackupRestoreMode);
									try {
										if (newComponent != null)
											result.put(newComponent);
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
			} catch (JSONException e) {
				throw e;
			}
		}
		return result;
	}

	/**
	 * Returns true only when every non-null current entry has an incoming entry whose value under
	 * the same key matches ignoring case. The first current entry without a match is printed and
	 * logged and ends the method with false. An empty current array returns true.
	 */
	private static boolean containsAllComponents(JSONArray incomings, JSONArray currents) throws MalformedURLException {
		boolean flag1 = true;
		for (int i = 0; i < currents.length(); i++) {
			JSONObject component = currents.optJSONObject(i);
			if (component == null)
				continue;
			String actual1 = component.optString(decryptString(22591, 18848));
			boolean exist = false;
			for (int j = 0; j < incomings.length(); j++) {
				JSONObject incomingComponent = incomings.optJSONObject(j);
				if (incomingComponent != null && StringUtils.equalsIgnoreCase(actual1,
						incomingComponent.optString(decryptString(22591, 18848)))) {
					exist = true;
					break;
				}
			}
			// Once flag1 turns false the method returns below, so at the continue it is always
			// still true.
			flag1 = flag1 && exist;
			if (flag1)
				continue;
			System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22585, -5638),
					decryptString(22537, -7308), decryptString(22584, 2509)));
			log.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22585, -5638), decryptString(22572, -8428),
					decryptString(22584, 2509)));
			if (!actual1.isEmpty()) {
				System.out.println(actual1);
				log.info(actual1);
			}
			System.out.println();
			System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(decryptString(22585, -5638),
					decryptString(22572, -8428)));
			log.error(Messages.VALIDATE_PARAM_FAIL.getMessage(decryptString(22585, -5638), actual1,
					decryptString(22572, -8428)));
			System.out.println();
			return false;
		}

		return flag1;
	}

	/**
	 * Returns true or throws; it never returns false. An empty URL, or one parseUrl rejects,
	 * throws WebGISException. A port that fits neither the given port, the scheme's default nor
	 * the no-port value -1 throws MalformedURLException. A null httpPort or httpsPort skips the
	 * check for that scheme.
	 */
	public static boolean validateURLPort(String url, Integer httpPort, Integer httpsPort, String product)
			throws Exception {
		try {
			if (StringUtils.isEmpty(url)) {
				throw new WebGISException(Messages.URL_EMPTY.getMessage(product));
			}
		} catch (Exception e) {
			throw e;
		}

		URL tempURL = parseUrl(url);
		try {
			if (tempURL == null) {
				throw new WebGISException(Messages.INVALID_URL.getMessage(url));
			}
		} catch (Exception e) {
			throw e;
		}

		try {
			if (httpPort != null && tempURL.getProtocol().equalsIgnoreCase(decryptString(22539, 20322))) {
				// getPort returns -1 when the URL has no explicit port. Example with httpPort
				// 6080: port 6080, port 80 or no port passes, while port 8080 throws with the port
				// and the URL in the message.
				if (tempURL.getPort() != httpPort.intValue() && tempURL.getPort() != 80
						&& tempURL.getPort() != -1) {
					throw new MalformedURLException(Messages.INVALID_URL_PORT.getMessage(tempURL.getPort(),
							product + decryptString(22544, 27230) + url));
				}
			}
		} catch (Exception e) {
			throw e;
		}

		try {
			if (httpsPort != null && tempURL.getProtocol().equalsIgnoreCase(decryptString(22654, -29233))) {
				// Same rule for the second scheme, with 443 as the accepted default: with
				// httpsPort 7443, a URL on port 7443, on port 443 or with no explicit port passes.
				if (tempURL.getPort() != httpsPort.intValue() && tempURL.getPort() != 443
						&& tempURL.getPort() != -1) {
					throw new MalformedURLException(Messages.INVALID_URL_PORT.getMessage(tempURL.getPort(),
							product + decryptString(22651, -27215) + url));
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return true;
	}

	/**
	 * Empty or null input returns false without parsing, and a non-empty string that parseUrl
	 * rejects throws WebGISException. Otherwise the result is a case-insensitive comparison of the
	 * protocol with a scheme constant.
	 */
	public static boolean isHttps(String url) {
		if (!StringUtils.isEmpty(url)) {
			URL tempURL = parseUrl(url);
			try {
				if (tempURL == null) {
					throw new WebGISException(Messages.INVALID_URL.getMessage(url));
				}
			} catch (WebGISException e) {
				throw e;
			}
			return tempURL.getProtocol().equalsIgnoreCase(decryptString(22583, -11302));
		}
		return false;
	}

	/**
	 * timeOut is an absolute deadline in epoch milliseconds, compared with
	 * System.currentTimeMillis, not a duration. The admin URL must pass the availability check
	 * first; otherwise the method logs and returns false. A token is then requested every five
	 * seconds until one is non-empty, and reaching the deadline without one throws
	 * WebGISException. Other exceptions are logged at debug level and rewrapped, so callers see
	 * true, false or a WebGISException.
	 */
	public static boolean isComponentReachable(WebGISComponent component, long timeOut) throws Exception {
		Args.checkForNull(component);

		try {
			String adminUrl = component.getAdminUrl();
			// The second argument is a point five seconds after now, passed as
			// HttpUtil.isURLAvailable's time limit.
			if (!HttpUtil.isURLAvailable(adminUrl, System.currentTimeMillis() + 5000)) {
				log.error(Messages.NOT_RUN.getMessage(component.getProductName(), adminUrl));
				return false;
			}
			String token = component.generateToken(adminUrl);
			while (true) {
				if (!StringUtils.isEmpty(token)) {
					break;
				}
				// The deadline is checked only between attempts, so a non-empty first token
				// returns true however late it comes. The loop can overrun timeOut by about one
				// sleep plus one token request.
				if (System.currentTimeMillis() > timeOut) {
					log.error(Messages.COMPONENT_TOKEN_EMPTY.getMessage(component.getComponentType().getName()));
					throw new WebGISException(
							Messages.COMPONENT_TOKEN_EMPTY.getMessage(component.getComponentType().getName()));
				}
				try {
					// An interrupt cuts the sleep short and skips the retry for that round; the
					// loop then checks the same empty token and the deadline again.
					Thread.sleep(5000);
					token = component.generateToken(adminUrl);
				} catch (InterruptedException e) {
					// an interrupted wait just starts the next polling round
				}
			}
		} catch (WebGISException e) {
			throw e;
		} catch (Exception e) {
			log.debug(e.getLocalizedMessage(), e);
			throw new WebGISException(e.getLocalizedMessage(), e);
		}
		return true;
	}

	/**
	 * Returns null for a null or empty URL. Otherwise new URL throws MalformedURLException for
	 * text it cannot parse, so a non-null result is the URL's host, which can be empty for URLs
	 * without one.
	 */
	public static String getHostName(String url) throws MalformedURLException {
		String hostName = null;
		if (!StringUtils.isEmpty(url)) {
			// A constructor never yields null, so the null test below always passes.
			URL tempURL = new URL(url);
			if (tempURL != null)
				hostName = tempURL.getHost();
		}
		return hostName;
	}

	/**
	 * Returns false when either side is empty or not a valid URI. Identical URIs return true;
	 * otherwise only the hosts are compared, ignoring case. Two URLs on one host that differ only
	 * in port, path or scheme therefore count as the same.
	 */
	public static boolean isSameUrl(String source, String destination) throws Exception {
		try {
			if (StringUtil.isEmpty(source) || StringUtil.isEmpty(destination)) {
				return false;
			}
		} catch (Exception e) {
			throw e;
		}
		try {
			URI src = new URI(source);
			URI dst = new URI(destination);
			try {
				if (src == null || dst == null) {
					return false;
				}
			} catch (Exception e) {
				throw e;
			}
			if (src.equals(dst)) {
				return true;
			}
			// getHost is null for a URI without an authority. When the source has none, the call
			// throws and the outer catch returns false; a source host compared with a missing
			// destination host simply gives false.
			return src.getHost().equalsIgnoreCase(dst.getHost()) ? true : false;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Takes a JSON text whose boolean flag is true and decrypts its protected string field. The
	 * value is stored as a nested object when it parses as a JSON object and as plain text
	 * otherwise, and the flag is set to false. Text with the flag false or absent, or without the
	 * field, comes back re-serialized but otherwise unchanged. Unparseable input throws a
	 * WebGISException with its own message; any other failure, such as decryption, is wrapped in a
	 * second WebGISException.
	 */
	public static String decryptStorageJson(String ecrytpString) {
		String result = null;
		try {
			boolean ret = false;
			JSONObject decrypted = null;
			try {
				decrypted = new JSONObject(ecrytpString);
			} catch (Exception e) {
				throw new WebGISException(decryptString(22566, 4006));
			}
			if (decrypted.has(decryptString(22538, -5171))) {
				// getBoolean accepts a boolean or the strings true and false. Any other value
				// throws JSONException, which ends in the wrapping exception below.
				ret = decrypted.getBoolean(decryptString(22547, -28213));
			}
			try {
				if (ret && decrypted.has(decryptString(22568, 27678))) {
					String connString = decrypted.getString(decryptString(22564, -2683));
					// Decrypting replaces the text, and the flag set below to false marks the
					// field as plain, so a second call leaves it alone.
					String profileJson = cryptographer.decrypt(connString);
					try {
						JSONObject profileObj = new JSONObject(profileJson);
						decrypted.put(decryptString(22564, -2683), profileObj);
					} catch (Exception e) {
						decrypted.put(decryptString(22564, -2683), profileJson);
					}
					decrypted.put(decryptString(22547, -28213), false);
				}
			} catch (Exception e) {
				throw e;
			} finally {
				// Runs even when decryption fails, but the exception still propagates, so result
				// is returned only on success.
				result = decrypted.toString();
			}
		} catch (Exception ex) {
			try {
				// A WebGISException, such as the parse error above, passes through unchanged
				// instead of being wrapped again.
				if (ex instanceof WebGISException)
					throw (WebGISException) ex;
			} catch (Exception e) {
				throw e;
			}
			throw new WebGISException(decryptString(22590, -5874), ex);
		}
		return result;
	}

	/**
	 * Performs the inverse of decryptStorageJson. When the boolean flag is false or absent and the
	 * field is present, the field's value is serialized with toString, encrypted, and stored back
	 * as a string with the flag set to true. Already flagged input is only re-serialized, so
	 * calling the method twice does not encrypt twice. Any failure, including unparseable input,
	 * is wrapped in WebGISException.
	 */
	public static String encryptStorageJson(String connString) {
		String result = null;
		try {
			JSONObject obj = new JSONObject(connString);
			boolean ret = false;
			if (obj.has(decryptString(22547, -28213))) {
				ret = obj.getBoolean(decryptString(22547, -28213));
			}
			try {
				if (!ret && obj.has(decryptString(22564, -2683))) {
					// get returns a nested object or a string as stored. toString gives the JSON
					// text for an object, which decryptStorageJson later parses back into an
					// object.
					String profileString = obj.get(decryptString(22564, -2683)).toString();
					String encryptedString = cryptographer.encrypt(profileString);
					obj.put(decryptString(22564, -2683), encryptedString);
					obj.put(decryptString(22547, -28213), true);

				}
			} catch (Exception e) {
				throw e;
			} finally {
				result = obj.toString();
			}
		} catch (Exception ex) {
			throw new WebGISException(decryptString(22579, 31810), ex);
		}
		return result;
	}

	/**
	 * Requires a non-empty provider type and returns the same JSONObject it was given, unchanged.
	 * For the FileSystem provider the protected field must be present as a string, because
	 * getString throws JSONException otherwise. Other provider types get no further check.
	 */
	public static JSONObject validateStorageson(JSONObject restoreComponent) throws Exception {
		JSONObject componentJson = restoreComponent;
		String providerType = restoreComponent.optString(decryptString(22528, -5046));
		try {
			// optString never returns null, so only the length test can fail here.
			if (providerType == null || providerType.length() == 0) {
				throw new WebGISException(decryptString(22548, -23858));
			}
		} catch (Exception e) {
			throw e;
		}
		try {
			if (providerType == null || providerType.length() == 0) {
				throw new WebGISException(decryptString(22573, -11096));
			}
		} catch (Exception e) {
			throw e;
		}
		// ProviderType.fromValue maps the text to a provider constant; only FileSystem gets an
		// extra check below.
		ProviderType type = ProviderType.fromValue(providerType);
		try {
			if (type == ProviderType.FileSystem) {
				restoreComponent.getString(decryptString(22564, -2683));

			} else if (type == ProviderType.AmazonS3) {

			}
			return componentJson;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns null instead of throwing when the text is not a URL or cannot be converted to a URI.
	 * The second check rejects strings that java.net.URL accepts but URI syntax does not, such as
	 * a path containing a space.
	 */
	private static URL parseUrl(String url) {
		URL tempURL;
		try {
			tempURL = new URL(url);
		} catch (MalformedURLException e) {
			log.debug(e.getLocalizedMessage());
			return null;
		}
		try {
			tempURL.toURI();
			return tempURL;
		} catch (URISyntaxException e) {
			log.debug(e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Indexes objects by their value under key. Entries that are not objects or have an empty
	 * value are skipped, and a later object with the same value replaces an earlier one.
	 */
	private static Map<String, JSONObject> indexByKey(JSONArray jsonArray, String key) {
		Map<String, JSONObject> groups = new HashMap<String, JSONObject>();
		try {
			if (jsonArray == null || jsonArray.length() <= 0) {
				return groups;
			}
		} catch (WebGISException e) {
			throw e;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject == null) {
				continue;
			}
			String value = jsonObject.optString(key);
			try {
				if (!StringUtils.isEmpty(value)) {
					groups.put(value, jsonObject);
				}
			} catch (WebGISException e) {
				throw e;
			}
		}
		return groups;
	}

	/**
	 * Gathers distinct non-empty mapping URLs. The set compares exactly, so URLs differing only in
	 * case stay separate entries. A null or empty collection gives an empty set.
	 */
	private static Set<String> collectMappingUrls(Collection<WebGISComponent> components) {
		Set<String> result = new HashSet<String>();
		try {
			if (components == null || components.size() <= 0) {
				return result;
			}
		} catch (WebGISException e) {
			throw e;
		}
		for (WebGISComponent component : components) {
			String mappingUrl = component.getMappingUrl();
			try {
				if (!StringUtils.isEmpty(mappingUrl)) {
					result.add(mappingUrl);
				}
			} catch (WebGISException e) {
				throw e;
			}
		}
		return result;
	}

	/**
	 * Returns the components whose mapping URL matches ignoring case, in collection order. A null
	 * or empty collection, or an empty URL, gives an empty list.
	 */
	private static List<WebGISComponent> filterByMappingUrl(Collection<WebGISComponent> components, String mappingUrl) {
		List<WebGISComponent> result = new ArrayList<WebGISComponent>();
		try {
			if (components == null || components.size() <= 0) {
				return result;
			}
		} catch (WebGISException e) {
			throw e;
		}
		try {
			if (StringUtils.isEmpty(mappingUrl)) {
				return result;
			}
		}
		catch (WebGISException e) {
			throw e;
		}

		for (WebGISComponent component : components) {
			try {
				if (StringUtils.equalsIgnoreCase(component.getMappingUrl(), mappingUrl)) {
					result.add(component);
				}
			} catch (WebGISException e) {
				throw e;
			}
		}
		return result;
	}

	/**
	 * Prints and logs each component under the given mapping URLs, in a server form or a data
	 * store form depending on its class; components of other classes are not printed. Nothing is
	 * thrown for a mismatch, so the caller decides what to do after reporting.
	 */
	private static void reportComponents(Set<String> mappingUrls, Collection<WebGISComponent> components)
			throws JSONException, Exception {
		try {
			if (mappingUrls == null || mappingUrls.size() <= 0)
				return;
		} catch (JSONException e) {
			throw e;
		}
		for (String mappingUrl : mappingUrls) {
			List<WebGISComponent> filtered = filterByMappingUrl(components, mappingUrl);
			try {
				if (filtered == null || filtered.size() <= 0)
					continue;
			} catch (JSONException e) {
				throw e;
			}
			for (WebGISComponent component : filtered) {
				String url = component.getAdminUrl();
				try {
					if (component instanceof Server) {
						System.out
								.println(Messages.SERVER_VALIDATION_FAIL.getMessage(decryptString(22559, 28406)));
						log.error(Messages.SERVER_VALIDATION_FAIL.getMessage(decryptString(22541, 32760)));
						System.out.println();
						if (!mappingUrl.isEmpty()) {
							// Reassigns the loop variable, so later components under the same URL
							// see the already shortened value.
							mappingUrl = StringUtils.substringBefore(mappingUrl, decryptString(22576, 25052));
							System.out.println(mappingUrl);
							log.info(mappingUrl);
							System.out.println();
						}
						if (!url.isEmpty()) {
							System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22533, -24919),
									decryptString(22534, 22058), decryptString(22558, 14244)));
							log.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22577, 31122),
									decryptString(22563, -12259), decryptString(22584, 2509)));
							System.out.println(url);
							log.info(url);
							System.out.println();
						}
					} else if (component instanceof DataStore) {
						JSONObject json = component.toJSON();
						// optJSONArray returns null when the key is absent, which the check
						// further down allows for.
						JSONArray dataStoreTypes = json.optJSONArray(decryptString(22555, -11872));
						System.out.println(Messages.VALIDATE_PARAM_FAIL.getMessage(decryptString(22575, -10245),
								decryptString(22546, -19258)));
						log.error(Messages.VALIDATE_PARAM_FAIL.getMessage(decryptString(22550, 32736),
								decryptString(22561, 16900)));
						System.out.println();
						System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22570, 29393),
								decryptString(22550, 32736), decryptString(22584, 2509)));
						log.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22585, -5638),
								decryptString(22550, 32736), decryptString(22584, 2509)));
						if (!mappingUrl.isEmpty()) {
							System.out.println(mappingUrl);
							log.info(mappingUrl);
						}

						System.out.println();
						if (!url.isEmpty()) {
							System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22577, 31122),
									decryptString(22550, 32736), decryptString(22584, 2509)));
							log.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22577, 31122),
									decryptString(22550, 32736), decryptString(22584, 2509)));
							if (!url.isEmpty()) {
								System.out.println(url);
								log.info(url);
							}
							System.out.println();
						}
						System.out.println(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22587, 18255),
								decryptString(22550, 32736), decryptString(22584, 2509)));
						log.info(Messages.WEBGIS_INFO_MESSAGE.getMessage(decryptString(22587, 18255),
								decryptString(22550, 32736), decryptString(22584, 2509)));
						try {
							if (dataStoreTypes != null && dataStoreTypes.length() > 0) {
								System.out.println(dataStoreTypes.toString());
								log.info(dataStoreTypes.toString());
							}
						} catch (JSONException e) {
							throw e;
						}
						System.out.println();
					}
				} catch (JSONException e) {
					throw e;
				}
			}
		}
	}

	// Decodes an entry of the encoded string table on first use and caches the result
	private static String decryptString(int id, int key) {
		// Example: id 22528 is 0x5800, and 0x5800 ^ 0x583a is 0x3a, index 58. Each id used in this
		// class lands between 0 and 68.
		int index = (id ^ 0x583a) & 0xffff;
		// Decoding happens once per index, and later calls return the cached string. The cache is
		// filled without locking, but decoding is deterministic, so a repeated decode stores an
		// equal interned string.
		if (decryptedStrings[index] == null) {
			char[] chars = encryptedStrings[index].toCharArray();
			int seed;
			// The low byte of the first encoded character picks a seed from a 256-entry table; the
			// default branch covers 255.
			switch (chars[0] & 0xff) {
			case 0: seed = 143; break;
			case 1: seed = 53; break;
			case 2: seed = 168; break;
			case 3: seed = 57; break;
			case 4: seed = 188; break;
			case 5: seed = 16; break;
			case 6: seed = 92; break;
			case 7: seed = 37; break;
			case 8: seed = 128; break;
			case 9: seed = 244; break;
			case 10: seed = 159; break;
			case 11: seed = 61; break;
			case 12: seed = 117; break;
			case 13: seed = 217; break;
			case 14: seed = 252; break;
			case 15: seed = 6; break;
			case 16: seed = 232; break;
			case 17: seed = 42; break;
			case 18: seed = 88; break;
			case 19: seed = 115; break;
			case 20: seed = 51; break;
			case 21: seed = 214; break;
			case 22: seed = 237; break;
			case 23: seed = 147; break;
			case 24: seed = 193; break;
			case 25: seed = 80; break;
			case 26: seed = 145; break;
			case 27: seed = 49; break;
			case 28: seed = 205; break;
			case 29: seed = 185; break;
			case 30: seed = 110; break;
			case 31: seed = 60; break;
			case 32: seed = 63; break;
			case 33: seed = 82; break;
			case 34: seed = 112; break;
			case 35: seed = 71; break;
			case 36: seed = 249; break;
			case 37: seed = 206; break;
			case 38: seed = 120; break;
			case 39: seed = 177; break;
			case 40: seed = 20; break;
			case 41: seed = 164; break;
			case 42: seed = 79; break;
			case 43: seed = 72; break;
			case 44: seed = 34; break;
			case 45: seed = 170; break;
			case 46: seed = 48; break;
			case 47: seed = 162; break;
			case 48: seed = 194; break;
			case 49: seed = 113; break;
			case 50: seed = 23; break;
			case 51: seed = 38; break;
			case 52: seed = 95; break;
			case 53: seed = 236; break;
			case 54: seed = 77; break;
			case 55: seed = 179; break;
			case 56: seed = 202; break;
			case 57: seed = 183; break;
			case 58: seed = 97; break;
			case 59: seed = 90; break;
			case 60: seed = 248; break;
			case 61: seed = 105; break;
			case 62: seed = 140; break;
			case 63: seed = 59; break;
			case 64: seed = 94; break;
			case 65: seed = 212; break;
			case 66: seed = 204; break;
			case 67: seed = 251; break;
			case 68: seed = 17; break;
			case 69: seed = 182; break;
			case 70: seed = 35; break;
			case 71: seed = 231; break;
			case 72: seed = 100; break;
			case 73: seed = 169; break;
			case 74: seed = 141; break;
			case 75: seed = 201; break;
			case 76: seed = 175; break;
			case 77: seed = 66; break;
			case 78: seed = 216; break;
			case 79: seed = 123; break;
			case 80: seed = 174; break;
			case 81: seed = 21; break;
			case 82: seed = 167; break;
			case 83: seed = 91; break;
			case 84: seed = 209; break;
			case 85: seed = 26; break;
			case 86: seed = 22; break;
			case 87: seed = 27; break;
			case 88: seed = 153; break;
			case 89: seed = 52; break;
			case 90: seed = 187; break;
			case 91: seed = 68; break;
			case 92: seed = 227; break;
			case 93: seed = 33; break;
			case 94: seed = 4; break;
			case 95: seed = 165; break;
			case 96: seed = 191; break;
			case 97: seed = 69; break;
			case 98: seed = 142; break;
			case 99: seed = 134; break;
			case 100: seed = 195; break;
			case 101: seed = 99; break;
			case 102: seed = 222; break;
			case 103: seed = 245; break;
			case 104: seed = 135; break;
			case 105: seed = 109; break;
			case 106: seed = 171; break;
			case 107: seed = 14; break;
			case 108: seed = 41; break;
			case 109: seed = 130; break;
			case 110: seed = 220; break;
			case 111: seed = 230; break;
			case 112: seed = 197; break;
			case 113: seed = 253; break;
			case 114: seed = 75; break;
			case 115: seed = 47; break;
			case 116: seed = 190; break;
			case 117: seed = 160; break;
			case 118: seed = 225; break;
			case 119: seed = 114; break;
			case 120: seed = 29; break;
			case 121: seed = 2; break;
			case 122: seed = 89; break;
			case 123: seed = 150; break;
			case 124: seed = 184; break;
			case 125: seed = 136; break;
			case 126: seed = 196; break;
			case 127: seed = 242; break;
			case 128: seed = 213; break;
			case 129: seed = 221; break;
			case 130: seed = 176; break;
			case 131: seed = 106; break;
			case 132: seed = 158; break;
			case 133: seed = 43; break;
			case 134: seed = 1; break;
			case 135: seed = 127; break;
			case 136: seed = 121; break;
			case 137: seed = 240; break;
			case 138: seed = 3; break;
			case 139: seed = 154; break;
			case 140: seed = 40; break;
			case 141: seed = 10; break;
			case 142: seed = 163; break;
			case 143: seed = 45; break;
			case 144: seed = 132; break;
			case 145: seed = 146; break;
			case 146: seed = 219; break;
			case 147: seed = 116; break;
			case 148: seed = 58; break;
			case 149: seed = 119; break;
			case 150: seed = 131; break;
			case 151: seed = 198; break;
			case 152: seed = 67; break;
			case 153: seed = 87; break;
			case 154: seed = 76; break;
			case 155: seed = 7; break;
			case 156: seed = 224; break;
			case 157: seed = 65; break;
			case 158: seed = 11; break;
			case 159: seed = 8; break;
			case 160: seed = 108; break;
			case 161: seed = 133; break;
			case 162: seed = 200; break;
			case 163: seed = 122; break;
			case 164: seed = 81; break;
			case 165: seed = 73; break;
			case 166: seed = 180; break;
			case 167: seed = 192; break;
			case 168: seed = 111; break;
			case 169: seed = 18; break;
			case 170: seed = 234; break;
			case 171: seed = 223; break;
			case 172: seed = 86; break;
			case 173: seed = 118; break;
			case 174: seed = 31; break;
			case 175: seed = 83; break;
			case 176: seed = 64; break;
			case 177: seed = 137; break;
			case 178: seed = 239; break;
			case 179: seed = 30; break;
			case 180: seed = 85; break;
			case 181: seed = 103; break;
			case 182: seed = 241; break;
			case 183: seed = 229; break;
			case 184: seed = 78; break;
			case 185: seed = 44; break;
			case 186: seed = 255; break;
			case 187: seed = 0; break;
			case 188: seed = 93; break;
			case 189: seed = 218; break;
			case 190: seed = 129; break;
			case 191: seed = 13; break;
			case 192: seed = 173; break;
			case 193: seed = 238; break;
			case 194: seed = 203; break;
			case 195: seed = 226; break;
			case 196: seed = 84; break;
			case 197: seed = 215; break;
			case 198: seed = 254; break;
			case 199: seed = 107; break;
			case 200: seed = 74; break;
			case 201: seed = 246; break;
			case 202: seed = 233; break;
			case 203: seed = 101; break;
			case 204: seed = 228; break;
			case 205: seed = 172; break;
			case 206: seed = 15; break;
			case 207: seed = 28; break;
			case 208: seed = 9; break;
			case 209: seed = 189; break;
			case 210: seed = 98; break;
			case 211: seed = 156; break;
			case 212: seed = 126; break;
			case 213: seed = 12; break;
			case 214: seed = 181; break;
			case 215: seed = 186; break;
			case 216: seed = 149; break;
			case 217: seed = 125; break;
			case 218: seed = 56; break;
			case 219: seed = 5; break;
			case 220: seed = 199; break;
			case 221: seed = 55; break;
			case 222: seed = 178; break;
			case 223: seed = 208; break;
			case 224: seed = 235; break;
			case 225: seed = 24; break;
			case 226: seed = 250; break;
			case 227: seed = 62; break;
			case 228: seed = 54; break;
			case 229: seed = 211; break;
			case 230: seed = 247; break;
			case 231: seed = 243; break;
			case 232: seed = 157; break;
			case 233: seed = 102; break;
			case 234: seed = 152; break;
			case 235: seed = 104; break;
			case 236: seed = 148; break;
			case 237: seed = 166; break;
			case 238: seed = 144; break;
			case 239: seed = 46; break;
			case 240: seed = 139; break;
			case 241: seed = 151; break;
			case 242: seed = 50; break;
			case 243: seed = 25; break;
			case 244: seed = 138; break;
			case 245: seed = 70; break;
			case 246: seed = 155; break;
			case 247: seed = 161; break;
			case 248: seed = 210; break;
			case 249: seed = 124; break;
			case 250: seed = 96; break;
			case 251: seed = 207; break;
			case 252: seed = 32; break;
			case 253: seed = 36; break;
			case 254: seed = 19; break;
			default: seed = 39; break;
			}
			// The low byte of key minus the seed, wrapped into 0..255, starts the key for even
			// positions. Example: key -24393 masked to 16 bits is 41143, or 0xA0B7, so its low
			// byte is 183 and the high byte used below is 160.
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			// The second byte of key, minus the same seed and wrapped the same way, starts the key
			// for odd positions.
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			// Even and odd positions form two independent chains. Each decoded character feeds the
			// next key of its own parity, so a character cannot be decoded without all earlier
			// characters of the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenKey);
					// Rotates the 8-bit key right by three bits and mixes in the decoded
					// character, keeping the result within 0..255.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// Interned, so equal decoded strings from different indexes share one instance.
			decryptedStrings[index] = new String(chars).intern();
		}
		return decryptedStrings[index];
	}

}
