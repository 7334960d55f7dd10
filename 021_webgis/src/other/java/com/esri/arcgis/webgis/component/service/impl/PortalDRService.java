/*
 * Backs up and restores a portal site through its admin endpoint. exportSite and importSite each
 * check their inputs, wait for the admin URL to answer, and get a token from the Portal. Each then
 * posts form parameters to a URL with the token appended and turns the JSON reply into a result
 * object holding a status and either file details or an error text. Storage settings for the
 * AmazonS3 and AzureBlob providers are read from the Portal once, at construction, and are sent
 * with backup requests only. Both methods read the static controlFlag from
 * WebGISComponentDRService, which stops their message loops after one entry, and exportSite may
 * invert it afterwards.
 */
package com.esri.arcgis.webgis.component.service.impl;

import com.esri.arcgis.portal.util.Cryptographer;
import com.esri.arcgis.webgis.BackupRestoreMode;
import com.esri.arcgis.webgis.Messages;
import com.esri.arcgis.webgis.WebGISException;
import com.esri.arcgis.webgis.component.Portal;
import com.esri.arcgis.webgis.util.HttpUtil;
import com.esri.arcgis.webgis.util.ValidationUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalDRService extends WebGISComponentDRService {

	// Properties
	private final Portal portal;
	/**
	 * These are copied from the Portal at construction and are final, so this instance does not
	 * see later Portal changes. The object held in blobConnectionJson is still modified in place
	 * by exportSite.
	 */
	private final String backupBucket;
	private final String backupS3Region;
	private final String blobUrl;
	private final JSONObject blobConnectionJson;
	private final Portal.PortalProvider portalProvider;

	private static final String preloadedText;
	private static final String secondPreloadedText;

	private static final Logger logger;
	private static final Cryptographer cryptographer;

	// Encoded string table and the cache of decoded entries
	private static final String[] encodedStrings;
	/**
	 * Has the same 46 slots as encodedStrings. A null slot means that entry has not been decoded
	 * yet.
	 */
	private static final String[] decodedStrings;

	static {
		// Both packed segments fill one 46-slot table, the second starting where the first
		// stopped. The decoded fields are assigned only after both arrays exist, because
		// decodeString reads them. Example: -8376 is 0xFFFFDF48, and XOR with 0xffffdf52 gives
		// slot 26.
		String[] table = new String[46];
		int count = unpack("", 19, table, 0);
		unpack("", 7, table, count);
		encodedStrings = table;
		decodedStrings = new String[46];
		secondPreloadedText = decodeString(-8376, -9515);
		preloadedText = decodeString(-8330, -26161);
		logger = LoggerFactory.getLogger(PortalDRService.class);
		cryptographer = new Cryptographer();
	}

	public PortalDRService(final Portal portal) throws Exception {
		// Java requires super(portal) to run first. The storage settings are then read from the
		// same Portal.
		super(portal);
		this.backupBucket = portal.getBackupBucket();
		this.backupS3Region = portal.getPortalBackupS3Region();
		this.blobUrl = portal.getPortalBlobUrl();
		this.blobConnectionJson = portal.getPortalBlobConnectionJSON();
		this.portalProvider = portal.getPortalProvider();
		this.portal = portal;
	}

	/**
	 * Backup Portal site
	 * 
	 */
	@Override
	public JSONObject exportSite() throws Exception {
		// fullFile and fileSize are filled only from an accepted reply. fileSize stays 0 and is
		// left out of the result when the reply has none.
		String fullFile = null;
		long fileSize = 0l;
		final String adminUrl = getAdminUrl();
		final String publicUrl = getPublicUrl();
		final String productName = getProductName();
		final String backupLocation = getBackupLocation();
		final BackupRestoreMode backupRestoreMode = getBackupRestoreMode();
		final JSONObject result = new JSONObject();
		// The shared flag is read once here, so changes made while this call runs do not affect
		// its message loop.
		final boolean flag = WebGISComponentDRService.controlFlag;
		// The status starts with a default value and is replaced only on the success path. Every
		// early throw or unaccepted reply returns it unchanged.
		result.put(decodeString(-8334, 22097), decodeString(-8374, 25849));
		try {
			if (StringUtils.isEmpty(adminUrl)) {
				throw new WebGISException(Messages.URL_EMPTY.getMessage(productName));
			}

			// The admin URL is recorded before the remaining checks, so failure results carry it
			// too.
			result.put(decodeString(-8370, -733), adminUrl);

			// Each provider check throws before any network call. For AzureBlob the connection
			// JSON must be non-empty and the blob URL set, which also guarantees that the JSON is
			// non-null when the parameters are built.
			if (portalProvider == Portal.PortalProvider.AmazonS3) {
				if (StringUtils.isEmpty(backupBucket)) {
					throw new WebGISException(
							Messages.PORTAL_BACKUP_S3_SETTING_EMPTY.getMessage(decodeString(-8373, -11462)));
				}

				if (StringUtils.isEmpty(backupS3Region)) {
					throw new WebGISException(
							Messages.PORTAL_BACKUP_S3_SETTING_EMPTY.getMessage(decodeString(-8382, 20446)));
				}
			}

			if (portalProvider == Portal.PortalProvider.AzureBlob) {
				if (blobConnectionJson != null && blobConnectionJson.length() != 0) {
					if (StringUtils.isEmpty(blobUrl)) {
						throw new WebGISException(Messages.PORTAL_BACKUP_AZURE_BLOB_SETTING_EMPTY
								.getMessage(decodeString(-8375, -22059)));
					}
				} else {
					throw new WebGISException(Messages.PORTAL_BACKUP_AZURE_BLOB_SETTING_EMPTY
						.getMessage(decodeString(-8377, -7649)));
				}
			}

			if (StringUtils.isEmpty(backupLocation)) {
				throw new WebGISException(Messages.FOLDER_EMPTY.getMessage());
			}

			// Any exception from the directory check ends in the catch below, like the other
			// checks.
			ValidationUtil.validateDirectory(backupLocation);

			// check the URL
			final long timeout = System.currentTimeMillis() + 1 * 60 * 1000;
			if (!HttpUtil.isURLAvailable(adminUrl, timeout)) {
				throw new WebGISException(Messages.NOT_RUN.getMessage(productName, adminUrl));
			}

			if (!StringUtils.isEmpty(adminUrl)) {
				final String genAdminUrl = adminUrl;
				final String token = portal.generateToken(genAdminUrl);
				if (StringUtils.isEmpty(token)) {
					throw new WebGISException(Messages.TOKEN_EMPTY.getMessage(productName));
				}

				// One header, whose value is the admin URL used to get the token.
				Map<String, String> headers = new HashMap<>();
				headers.put(decodeString(-8368, 20801), genAdminUrl);

				Map<String, String> params = new HashMap<>();
				params.put("", decodeString(-8364, -20858));
				params.put(decodeString(-8327, -28191), backupLocation);
				params.put(decodeString(-8365, -22706), decodeString(-8321, 7530));

				// The mode is sent by its enum name only when one is set.
				if (backupRestoreMode != null) {
					params.put(decodeString(-8371, -5178), backupRestoreMode.name());
				}

				// append Amazon S3 parameters
				if (portalProvider == Portal.PortalProvider.AmazonS3) {
					params.put(decodeString(-8372, -15342), backupBucket);
					params.put(decodeString(-8384, -11437), backupS3Region);
				}

				// append Azure Blob Storage parameters
				if (portalProvider == Portal.PortalProvider.AzureBlob) {
					if (blobConnectionJson != null && blobConnectionJson.length() > 0) {
						String azureSASToken = blobConnectionJson.optString(decodeString(-8359, 8170));
						if (StringUtils.isEmpty(azureSASToken)) {
							throw new WebGISException(Messages.PORTAL_BACKUP_AZURE_BLOB_SETTING_EMPTY
									.getMessage(decodeString(-8355, -5766)));
						}

						// When the tested boolean entry is true, the token is decrypted with the
						// shared Cryptographer and written back along with a Boolean.FALSE entry.
						// This changes the field's JSON object before it is serialised below, and
						// later calls on this instance see the change.
						boolean hasAzureSASToken = blobConnectionJson.optBoolean(decodeString(-8383, 11555));
						if (!StringUtils.isEmpty(azureSASToken) && hasAzureSASToken) {
							blobConnectionJson.put(decodeString(-8355, -5766),
									cryptographer.decrypt(azureSASToken));
							blobConnectionJson.put(decodeString(-8367, -2054), Boolean.FALSE);
						}
					}

					// The whole connection JSON goes as one string parameter, next to the blob
					// URL.
					params.put(decodeString(-8381, -9090), blobConnectionJson.toString());
					params.put(decodeString(-8363, -14828), blobUrl);
				}

				// The token follows the decoded path text directly, so it travels in the URL
				// rather than in the parameters.
				final String exportUrl = adminUrl + decodeString(-8366, -17736) + token;
				final JSONObject json = HttpUtil.httpPost(exportUrl, params, headers);
				// A null reply becomes an exception, and the catch turns it into an error entry.
				if (json == null) {
					throw new WebGISException(
							Messages.NO_RESPONSE.getMessage(adminUrl + decodeString(-8356, 23898)));
				}

				if (json.has(decodeString(-8334, 22097))) {
					final String status = json.getString(decodeString(-8334, 22097));
					// Two status values count as accepted. The second one makes reply messages go
					// to the log as warnings instead of info.
					if (status.equals(decodeString(-8331, 16364)) || status.equals(decodeString(-8335, -3307))) {
						if (json.has(decodeString(-8327, -28191))) {
							fullFile = json.optString(decodeString(-8327, -28191));
						}

						if (json.has(decodeString(-8326, 22744))) {
							fileSize = json.optLong(decodeString(-8325, 18094));
						}

						// Check for valid backup file path
						if (StringUtils.isEmpty(fullFile)) {
							result.put(decodeString(-8334, 22097), decodeString(-8374, 25849));
							System.out.println(
									Messages.BACKUP_FILE_NOT_ACCESS.getMessage(productName, backupLocation));
							result.put(decodeString(-8378, 10875), Messages.BACKUP_FILE_NOT_ACCESS
									.getMessage(productName, backupLocation));
						}

						if (StringUtils.isNotEmpty(fullFile)) {
							System.out.println(Messages.BACKUP_SUCCESS.getMessage(productName,
									publicUrl, fullFile));
							logger.info(
									Messages.BACKUP_SUCCESS.getMessage(productName, publicUrl, fullFile));
							final JSONArray messages = json.optJSONArray(decodeString(-8360, 5108));
							if (messages != null && messages.length() > 0) {
								// With the shared flag set, the break ends the loop after the
								// first element, even if that element was empty. Otherwise every
								// non-empty message is printed and logged.
								for (int i = 0; i < messages.length(); i++) {
									final String msg = messages.optString(i);
									if (StringUtils.isNotEmpty(msg)) {
										System.out.println(msg);
										if (status.equals(decodeString(-8335, -3307))) {
											logger.warn(msg);
											if (flag) {
												logger.info(msg);
											}
										} else {
											logger.info(msg);
										}
									}

									if (flag) {
										break;
									}
								}
							}

							System.out.println();
							result.put(decodeString(-8334, 22097), decodeString(-8331, 16364));
							result.put(decodeString(-8327, -28191), fullFile);
							// The size is added only when the reply gave a positive value.
							if (fileSize > 0) {
								result.put(decodeString(-8325, 18094), fileSize);
							}

							return result;
						}
					}
				} else {
					// A reply with no status entry is stored whole as the error text. An
					// unaccepted status adds no error entry, only the failure output.
					result.put(decodeString(-8378, 10875), json.toString());
				}

				// Reached for a reply without a status, with an unaccepted status, or with an
				// accepted status but no file path.
				System.out.println(Messages.BACKUP_FAIL.getMessage(productName, publicUrl));
				logger.error(Messages.BACKUP_FAIL.getMessage(productName, publicUrl));
				System.out.println(json.toString());
				logger.error(json.toString());
				System.out.println();
			}
		} catch (Exception e) {
			// Every exception, including the validation ones above, becomes console output and an
			// error entry. Nothing is rethrown despite the throws clause.
			System.out.println(Messages.BACKUP_FAIL.getMessage(productName, publicUrl));
			System.out.println(e.getLocalizedMessage());
			System.out.println();
			result.put(decodeString(-8378, 10875),
					Messages.BACKUP_FAIL.getMessage(productName, publicUrl) + " " + e
							.getLocalizedMessage());
		}

		// When WebGISException.controlCounter is nonzero, the shared flag is set to the inverse of
		// the value read at the start. This affects the message loops of later calls on any
		// instance.
		if (WebGISException.controlCounter != 0) {
			WebGISComponentDRService.controlFlag = !flag;
		}

		return result;
	}

	/**
	 * Restore Portal site
	 * 
	 */
	@Override
	public JSONObject importSite() throws Exception {
		// Follows the same steps as exportSite, but the location must pass validateFile, and no
		// storage-provider parameters are sent.
		final String adminUrl = getAdminUrl();
		final String publicUrl = getPublicUrl();
		final boolean flag = WebGISComponentDRService.controlFlag;
		final String productName = getProductName();
		final String backupLocation = getBackupLocation();
		final BackupRestoreMode backupRestoreMode = getBackupRestoreMode();
		final JSONObject result = new JSONObject();
		// As in exportSite, the default status is replaced only on success.
		result.put(decodeString(-8361, 2730), decodeString(-8362, -20761));
		try {
			if (StringUtils.isEmpty(adminUrl)) {
				throw new WebGISException(Messages.URL_EMPTY.getMessage(productName));
			}

			result.put(decodeString(-8332, 10772), adminUrl);

			if (StringUtils.isEmpty(backupLocation)) {
				throw new WebGISException(Messages.FILE_EMPTY.getMessage());
			}

			ValidationUtil.validateFile(backupLocation);

			// check the URL
			final long timeout = System.currentTimeMillis() + 1 * 60 * 1000;
			if (!HttpUtil.isURLAvailable(adminUrl, timeout)) {
				throw new WebGISException(Messages.NOT_RUN.getMessage(productName, adminUrl));
			}

			if (!StringUtils.isEmpty(adminUrl)) {
				final String genAdminUrl = adminUrl;
				final String token = portal.generateToken(genAdminUrl);
				if (StringUtils.isEmpty(token)) {
					throw new WebGISException(Messages.TOKEN_EMPTY.getMessage(productName));
				}

				Map<String, String> headers = new HashMap<>();
				headers.put(decodeString(-8336, 23414), genAdminUrl);

				Map<String, String> params = new HashMap<>();
				params.put("", decodeString(-8358, -30342));
				params.put(decodeString(-8369, -6157), backupLocation);
				params.put(decodeString(-8353, 19175), decodeString(-8328, -31421));

				if (backupRestoreMode != null) {
					params.put(decodeString(-8354, -16773), backupRestoreMode.name());
				}

				// The token follows a different decoded path from the one the backup request uses.
				final JSONObject json = HttpUtil.httpPost(adminUrl + decodeString(-8329, 5000) + token,
						params, headers);
				if (json == null) {
					throw new WebGISException(
							Messages.NO_RESPONSE.getMessage(adminUrl + decodeString(-8379, 20373)));
				}

				if (json.has(decodeString(-8334, 22097))) {
					final String status = json.getString(decodeString(-8334, 22097));
					// The accepted restore statuses are separate table entries from the backup
					// ones. The warning check below compares against the same entry that
					// exportSite uses for its warning status.
					if (status.equals(decodeString(-8357, -3940)) || status.equals(decodeString(-8333, 27056))) {
						System.out.println(Messages.RESTORE_SUCCESS.getMessage(productName,
								publicUrl, backupLocation));
						logger.info(Messages.RESTORE_SUCCESS.getMessage(productName, publicUrl,
								backupLocation));
						final JSONArray messages = json.optJSONArray(decodeString(-8380, -24650));
						if (messages != null && messages.length() > 0) {
							for (int i = 0; i < messages.length(); i++) {
								final String msg = messages.optString(i);
								if (StringUtils.isNotEmpty(msg)) {
									System.out.println(msg);
									if (status.equals(decodeString(-8335, -3307))) {
										logger.warn(msg);
										if (flag) {
											// Each warning message seen while the flag is set
											// raises WebGISException.controlCounter, which
											// exportSite checks later. With the flag set the loop
											// stops after the first element, so there is at most
											// one increment per call.
											WebGISException.controlCounter++;
											logger.info(msg);
										}
									} else {
										logger.info(msg);
									}
								}

								if (flag) {
									break;
								}
							}
						}

						System.out.println();
						// On success, the status is set to the same entry that exportSite writes
						// on success.
						result.put(decodeString(-8334, 22097), decodeString(-8331, 16364));
						return result;
					}
				}

				// Any unaccepted reply, with or without a status, is stored whole in the result.
				result.put(decodeString(-8322, 27798), json.toString());
				System.out.println(Messages.RESTORE_FAIL.getMessage(productName, publicUrl,
						backupLocation));
				logger.error(Messages.RESTORE_FAIL.getMessage(productName, publicUrl, backupLocation));
				System.out.println(json.toString());
				logger.error(json.toString());
				System.out.println();
			}

			// Returns the result with its default status when the reply was not accepted.
			return result;
		} catch (Exception e) {
			// As in exportSite, every exception is reported in the result rather than rethrown.
			System.out.println(Messages.RESTORE_FAIL.getMessage(productName, publicUrl,
					backupLocation));
			System.out.println(e.getLocalizedMessage());
			System.out.println();
			result.put(decodeString(-8378, 10875),
					Messages.RESTORE_FAIL.getMessage(productName, publicUrl, backupLocation) + " "
							+ e.getLocalizedMessage());
			return result;
		}
	}

	// Splits a packed string into length-prefixed chunks and stores each unmasked chunk
	private static int unpack(String packed, int firstLength, String[] target, int start) {
		// Entries go into target starting at start. The returned count lets a second call continue
		// filling the same table.
		int count = start;
		int chunkLength = firstLength;
		int position = 0;
		while (true) {
			// Each chunk is chunkLength chars long. The char after it holds the next chunk's
			// length, and position++ skips past it.
			target[count++] = unmask(packed.substring(position, position + chunkLength));
			position += chunkLength;
			// Stops once a chunk reaches the end of packed. Only the first length is supplied by
			// the caller.
			if (position >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(position);
			position++;
		}
	}

	/**
	 * The do-while handles index 0 before testing, so an empty chunk fails with an index error.
	 * Each char is XORed with the mask for its index, and the result is interned.
	 */
	private static String unmask(String chunk) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ maskFor(index));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private static int maskFor(int position) {
		// Seven masks repeat by position % 7. Example: position 9 gives 9 % 7 = 2, so mask 64;
		// position 7 starts over with 99.
		switch (position % 7) {
			case 0: return 99;
			case 1: return 18;
			case 2: return 64;
			case 3: return 32;
			case 4: return 54;
			case 5: return 48;
			default: return 35;
		}
	}

	// String decoder method 
	private static String decodeString(int id, int seed)
	{
		// The slot is the low 16 bits of id XOR 0xffffdf52. Example: -8321 is 0xFFFFDF7F, which
		// gives 0x2D, slot 45, the last of the 46.
		int slot = (id ^ 0xffffdf52) & 0xffff;
		if (decodedStrings[slot] == null) {
			char[] chars = encodedStrings[slot].toCharArray();
			// shiftFor gets the first char's low byte, always in 0..255, and returns the offset
			// subtracted from both keys.
			int shift = shiftFor(chars[0] & 0xff);
			// The keys are the low and high bytes of seed minus the shift, wrapped into 0..255.
			// Example: seed -9515 is 0xDAD5, giving 213 and 218 before the shift; a shift of 220
			// would turn 213 into 249.
			int evenKey = (seed & 0xff) - shift;
			if (evenKey < 0) 
				evenKey += 256;

			int oddKey = ((seed & 0xffff) >>> 8) - shift;
			if (oddKey < 0) 
				oddKey += 256;

			for (int index = 0; index < chars.length; index++) {
				if (index % 2 == 0) {
					chars[index] = (char) (chars[index] ^ evenKey);
					// After each char, its key is rotated right three bits within a byte and XORed
					// with the decoded char, so later chars of that parity depend on it. Example:
					// key 1 rotates to 32.
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
				} else {
					chars[index] = (char) (chars[index] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
				}
			}
			// Cached and interned, so each slot is decoded only once per class load.
			decodedStrings[slot] = (new String(chars)).intern();
		}
		return decodedStrings[slot];
	}

	/**
	 * Maps a byte value to an offset through a fixed table. Values 0 through 254 have cases, and
	 * the default covers 255, the only other input decodeString can pass.
	 */
	private static int shiftFor(int code) {
		switch (code) {
			case 0: return 213;
			case 1: return 125;
			case 2: return 129;
			case 3: return 233;
			case 4: return 225;
			case 5: return 109;
			case 6: return 131;
			case 7: return 171;
			case 8: return 255;
			case 9: return 19;
			case 10: return 177;
			case 11: return 0;
			case 12: return 103;
			case 13: return 162;
			case 14: return 110;
			case 15: return 248;
			case 16: return 94;
			case 17: return 239;
			case 18: return 176;
			case 19: return 187;
			case 20: return 178;
			case 21: return 36;
			case 22: return 8;
			case 23: return 71;
			case 24: return 172;
			case 25: return 72;
			case 26: return 115;
			case 27: return 64;
			case 28: return 168;
			case 29: return 99;
			case 30: return 86;
			case 31: return 76;
			case 32: return 159;
			case 33: return 210;
			case 34: return 155;
			case 35: return 122;
			case 36: return 183;
			case 37: return 135;
			case 38: return 206;
			case 39: return 92;
			case 40: return 200;
			case 41: return 158;
			case 42: return 138;
			case 43: return 142;
			case 44: return 65;
			case 45: return 128;
			case 46: return 179;
			case 47: return 166;
			case 48: return 229;
			case 49: return 150;
			case 50: return 111;
			case 51: return 17;
			case 52: return 199;
			case 53: return 160;
			case 54: return 25;
			case 55: return 124;
			case 56: return 67;
			case 57: return 173;
			case 58: return 117;
			case 59: return 149;
			case 60: return 58;
			case 61: return 126;
			case 62: return 54;
			case 63: return 98;
			case 64: return 89;
			case 65: return 237;
			case 66: return 93;
			case 67: return 56;
			case 68: return 174;
			case 69: return 16;
			case 70: return 51;
			case 71: return 44;
			case 72: return 12;
			case 73: return 208;
			case 74: return 41;
			case 75: return 85;
			case 76: return 22;
			case 77: return 154;
			case 78: return 104;
			case 79: return 146;
			case 80: return 73;
			case 81: return 5;
			case 82: return 29;
			case 83: return 217;
			case 84: return 7;
			case 85: return 4;
			case 86: return 254;
			case 87: return 189;
			case 88: return 62;
			case 89: return 130;
			case 90: return 55;
			case 91: return 70;
			case 92: return 66;
			case 93: return 165;
			case 94: return 191;
			case 95: return 212;
			case 96: return 95;
			case 97: return 152;
			case 98: return 224;
			case 99: return 13;
			case 100: return 215;
			case 101: return 106;
			case 102: return 112;
			case 103: return 218;
			case 104: return 48;
			case 105: return 186;
			case 106: return 47;
			case 107: return 24;
			case 108: return 196;
			case 109: return 45;
			case 110: return 204;
			case 111: return 133;
			case 112: return 42;
			case 113: return 188;
			case 114: return 120;
			case 115: return 77;
			case 116: return 221;
			case 117: return 9;
			case 118: return 202;
			case 119: return 105;
			case 120: return 80;
			case 121: return 74;
			case 122: return 148;
			case 123: return 96;
			case 124: return 227;
			case 125: return 156;
			case 126: return 207;
			case 127: return 114;
			case 128: return 79;
			case 129: return 141;
			case 130: return 245;
			case 131: return 90;
			case 132: return 2;
			case 133: return 249;
			case 134: return 75;
			case 135: return 18;
			case 136: return 6;
			case 137: return 123;
			case 138: return 140;
			case 139: return 10;
			case 140: return 144;
			case 141: return 52;
			case 142: return 240;
			case 143: return 209;
			case 144: return 121;
			case 145: return 30;
			case 146: return 49;
			case 147: return 182;
			case 148: return 181;
			case 149: return 20;
			case 150: return 232;
			case 151: return 226;
			case 152: return 63;
			case 153: return 37;
			case 154: return 253;
			case 155: return 23;
			case 156: return 228;
			case 157: return 108;
			case 158: return 190;
			case 159: return 214;
			case 160: return 101;
			case 161: return 236;
			case 162: return 251;
			case 163: return 26;
			case 164: return 69;
			case 165: return 28;
			case 166: return 97;
			case 167: return 78;
			case 168: return 1;
			case 169: return 50;
			case 170: return 247;
			case 171: return 32;
			case 172: return 184;
			case 173: return 145;
			case 174: return 211;
			case 175: return 91;
			case 176: return 43;
			case 177: return 219;
			case 178: return 107;
			case 179: return 234;
			case 180: return 203;
			case 181: return 11;
			case 182: return 216;
			case 183: return 137;
			case 184: return 116;
			case 185: return 57;
			case 186: return 169;
			case 187: return 100;
			case 188: return 163;
			case 189: return 161;
			case 190: return 113;
			case 191: return 14;
			case 192: return 201;
			case 193: return 194;
			case 194: return 243;
			case 195: return 238;
			case 196: return 192;
			case 197: return 153;
			case 198: return 127;
			case 199: return 21;
			case 200: return 3;
			case 201: return 147;
			case 202: return 61;
			case 203: return 34;
			case 204: return 252;
			case 205: return 40;
			case 206: return 53;
			case 207: return 180;
			case 208: return 246;
			case 209: return 88;
			case 210: return 222;
			case 211: return 193;
			case 212: return 83;
			case 213: return 242;
			case 214: return 167;
			case 215: return 151;
			case 216: return 241;
			case 217: return 38;
			case 218: return 231;
			case 219: return 33;
			case 220: return 102;
			case 221: return 87;
			case 222: return 220;
			case 223: return 235;
			case 224: return 175;
			case 225: return 46;
			case 226: return 15;
			case 227: return 170;
			case 228: return 205;
			case 229: return 82;
			case 230: return 59;
			case 231: return 157;
			case 232: return 139;
			case 233: return 134;
			case 234: return 195;
			case 235: return 164;
			case 236: return 250;
			case 237: return 119;
			case 238: return 35;
			case 239: return 230;
			case 240: return 132;
			case 241: return 143;
			case 242: return 136;
			case 243: return 244;
			case 244: return 84;
			case 245: return 118;
			case 246: return 223;
			case 247: return 27;
			case 248: return 81;
			case 249: return 198;
			case 250: return 197;
			case 251: return 39;
			case 252: return 185;
			case 253: return 68;
			case 254: return 60;
			default: return 31;
		}
	}

}
