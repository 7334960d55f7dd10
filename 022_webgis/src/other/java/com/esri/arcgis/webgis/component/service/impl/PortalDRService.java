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
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortalDRService extends WebGISComponentDRService {

	private static final String decodedConstant;
	private static final String otherDecodedConstant;
	private static final Logger log;
	private static final Cryptographer cryptographer;

	private final String backupBucket;
	private final String backupS3Region;
	private final String portalBlobUrl;
	private final JSONObject portalBlobConnectionJson;
	private final Portal.PortalProvider portalProvider;
	private final Portal portal;

	private static final String[] encodedStrings;
	private static final String[] decodedStrings;

	static {
		// Builds the encoded string table read by decodeString from two length-prefixed blocks.
		String[] table = new String[51];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0004';
		int pos = -1;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 64;
					break;
				case 1:
					mask = 92;
					break;
				case 2:
					mask = 39;
					break;
				case 3:
					mask = 51;
					break;
				case 4:
					mask = 84;
					break;
				case 5:
					mask = 125;
					break;
				default:
					mask = 49;
					break;
				}
				chars[k] = (char) (chars[k] ^ mask);
				k++;
			} while (k < chars.length);
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			chunkLength = '\u0006';
			pos = -1;
			lastBlock = true;
		}
		encodedStrings = table;
		decodedStrings = new String[51];
		decodedConstant = decodeString(25766, -26453);
		otherDecodedConstant = decodeString(25786, -14639);
		log = LoggerFactory.getLogger(PortalDRService.class);
		cryptographer = new Cryptographer();
	}

	public PortalDRService(Portal portal) throws Exception {
		super(portal);
		this.backupBucket = portal.getBackupBucket();
		this.backupS3Region = portal.getPortalBackupS3Region();
		this.portalBlobUrl = portal.getPortalBlobUrl();
		this.portalBlobConnectionJson = portal.getPortalBlobConnectionJSON();
		this.portalProvider = portal.getPortalProvider();
		this.portal = portal;
	}

	@Override
	public JSONObject exportSite() throws Exception {
		String backupFileName = null;
		long backupFileSize = 0;
		String adminUrl = getAdminUrl();
		int flowState = WebGISComponentDRService.stateCounter;
		String publicUrl = getPublicUrl();
		String productName = getProductName();
		String backupLocation = getBackupLocation();
		BackupRestoreMode backupMode = getBackupRestoreMode();

		JSONObject result = new JSONObject();
		result.put(decodeString(25729, -5355), decodeString(25761, -25323));

		try {
			if (StringUtils.isEmpty(adminUrl)) {
				throw new WebGISException(Messages.URL_EMPTY.getMessage(new Object[] { productName }));
			}
			result.put(decodeString(25748, 26668), adminUrl);
			String portalRegister = this.portal.getComponentType().getName();
			if (StringUtils.isNotEmpty(portalRegister)) {
				result.put(decodeString(25776, -11057), portalRegister);
			}

			if (this.portalProvider == Portal.PortalProvider.AmazonS3) {
				if (StringUtils.isEmpty(this.backupBucket)) {
					throw new WebGISException(Messages.PORTAL_BACKUP_S3_SETTING_EMPTY
							.getMessage(new Object[] { decodeString(25751, 15142) }));
				}
				if (StringUtils.isEmpty(this.backupS3Region)) {
					throw new WebGISException(Messages.PORTAL_BACKUP_S3_SETTING_EMPTY
							.getMessage(new Object[] { decodeString(25745, 7105) }));
				}
			}

			if (this.portalProvider == Portal.PortalProvider.AzureBlob) {
				if ((this.portalBlobConnectionJson == null)
						|| (this.portalBlobConnectionJson.length() == 0)) {
					throw new WebGISException(Messages.PORTAL_BACKUP_AZURE_BLOB_SETTING_EMPTY
							.getMessage(new Object[] { decodeString(25747, 29293) }));
				}
				if (StringUtils.isEmpty(this.portalBlobUrl)) {
					throw new WebGISException(Messages.PORTAL_BACKUP_AZURE_BLOB_SETTING_EMPTY
							.getMessage(new Object[] { decodeString(25785, 1863) }));
				}
			}

			if (StringUtils.isEmpty(backupLocation)) {
				throw new WebGISException(Messages.FOLDER_EMPTY.getMessage(new Object[0]));
			}

			ValidationUtil.validateDirectory(backupLocation);

			long timeout = System.currentTimeMillis() + 60000L;
			if (!HttpUtil.isURLAvailable(adminUrl, timeout)) {
				throw new WebGISException(Messages.NOT_RUN.getMessage(new Object[] { productName,
						adminUrl }));
			}

			if (!StringUtils.isEmpty(adminUrl)) {
				String serverUrl = adminUrl;
				String token = this.portal.generateToken(serverUrl);
				if (StringUtils.isEmpty(token)) {
					throw new WebGISException(Messages.TOKEN_EMPTY.getMessage(new Object[] {
							productName
					}));
				}
				Map header = new HashMap();
				header.put(decodeString(25773, 6125), serverUrl);
				Map param = new HashMap();
				param.put("", decodeString(25755, 12903));
				param.put(decodeString(25789, 30061), backupLocation);
				param.put(decodeString(25728, -9883), decodeString(25775, 3342));
				if (backupMode != null) {
					param.put(decodeString(25777, -20708), backupMode.name());
				}
				if (this.portalProvider == Portal.PortalProvider.AmazonS3) {
					param.put(decodeString(25774, 12075), this.backupBucket);
					param.put(decodeString(25782, -9799), this.backupS3Region);
				} else if (this.portalProvider == Portal.PortalProvider.AzureBlob) {
					if ((this.portalBlobConnectionJson != null)
							&& (this.portalBlobConnectionJson.length() > 0)) {
						String portalBlobConnectionString = this.portalBlobConnectionJson
								.optString(decodeString(25788, -19854));
						if (StringUtils.isEmpty(portalBlobConnectionString)) {
							throw new WebGISException(Messages.PORTAL_BACKUP_AZURE_BLOB_SETTING_EMPTY
									.getMessage(new Object[] { decodeString(25752, -2524) }));
						}
						boolean encrypt = this.portalBlobConnectionJson.optBoolean(
								decodeString(25764, -18664), false);
						// An encrypted connection string is sent in plain form
						if ((StringUtils.isNotEmpty(portalBlobConnectionString))
								&& (encrypt)) {
							this.portalBlobConnectionJson.put(
									decodeString(25752, -2524),
									cryptographer.decrypt(portalBlobConnectionString));
							this.portalBlobConnectionJson
									.put(decodeString(25756, -19420), false);
						}
					}
					param.put(decodeString(25768, -28109), this.portalBlobConnectionJson.toString());
					param.put(decodeString(25778, 30152), this.portalBlobUrl);
				}

				JSONObject jsonObject = HttpUtil.httpPost(adminUrl + decodeString(25771, 31167) + token,
						param, header);
				if (jsonObject == null) {
					throw new WebGISException(Messages.NO_RESPONSE.getMessage(new Object[] {
							adminUrl + decodeString(25757, 18358)
					}));
				}
				if (jsonObject.has(decodeString(25729, -5355))) {
					String status = jsonObject.getString(decodeString(25729, -5355));
					if ((status.equals(decodeString(25770, -19011)))
							|| (status.equals(decodeString(25783, 27546)))) {
						if (jsonObject.has(decodeString(25789, 30061))) {
							backupFileName = jsonObject.optString(decodeString(25789, 30061));
						}
						if (jsonObject.has(decodeString(25744, -27531))) {
							backupFileSize = jsonObject.optLong(decodeString(25762, -28908));
						}
						if (StringUtils.isEmpty(backupFileName)) {
							result.put(decodeString(25729, -5355), decodeString(25761, -25323));
							System.out.println(Messages.BACKUP_FILE_NOT_ACCESS.getMessage(new Object[] {
									productName,
									backupLocation }));
							result.put(decodeString(25787, 21650), Messages.BACKUP_FILE_NOT_ACCESS
									.getMessage(new Object[] { productName, backupLocation }));
						}
						if (StringUtils.isNotEmpty(backupFileName)) {
							System.out.println(Messages.BACKUP_SUCCESS.getMessage(new Object[] {
									productName,
									publicUrl, backupFileName }));
							log.info(Messages.BACKUP_SUCCESS.getMessage(new Object[] {
									productName, publicUrl, backupFileName }));
							JSONArray messageArr = jsonObject.optJSONArray(decodeString(25730, -19952));
							if ((messageArr != null) && (messageArr.length() > 0)) {
								for (int x = 0; x < messageArr.length(); x++) {
									String messageStr = messageArr.optString(x);
									if (StringUtils.isNotEmpty(messageStr)) {
										System.out.println(messageStr);
										if (status.equals(decodeString(25783, 27546))) {
											log.warn(messageStr);
											if (flowState != 0) {
												log.info(messageStr);
											}
										} else {
											log.info(messageStr);
										}
									}
									if (flowState != 0) {
										break;
									}
								}
							}
							System.out.println();

							result.put(decodeString(25729, -5355), decodeString(25770, -19011));
							result.put(decodeString(25789, 30061), backupFileName);

							if (backupFileSize > 0L) {
								result.put(decodeString(25762, -28908), Long.valueOf(backupFileSize));
							}
							return result;
						}
					}
				} else {
					result.put(decodeString(25787, 21650), jsonObject.toString());
				}

				System.out.println(Messages.BACKUP_FAIL.getMessage(new Object[] { productName,
						publicUrl }));
				log.error(Messages.BACKUP_FAIL.getMessage(new Object[] { productName, publicUrl }));
				System.out.println(jsonObject.toString());
				log.error(jsonObject.toString());
				System.out.println();
			}
		} catch (Exception e) {
			System.out.println(Messages.BACKUP_FAIL.getMessage(new Object[] { productName,
					publicUrl }));
			System.out.println(e.getLocalizedMessage());
			System.out.println();

			result.put(decodeString(25787, 21650), Messages.BACKUP_FAIL.getMessage(new Object[] {
					productName, publicUrl }) + " "
					+ e.getLocalizedMessage());
		}

		if (WebGISException.stateFlag) {
			flowState++;
			WebGISComponentDRService.stateCounter = flowState;
		}
		return result;
	}

	@Override
	public JSONObject importSite() throws Exception {
		int flowState = WebGISComponentDRService.stateCounter;
		String adminUrl = getAdminUrl();
		String publicUrl = getPublicUrl();
		String productName = getProductName();
		String backupLocation = getBackupLocation();
		BackupRestoreMode backupMode = getBackupRestoreMode();

		JSONObject result = new JSONObject();
		result.put(decodeString(25780, 2658), decodeString(25763, -29893));

		long t1 = System.currentTimeMillis();
		try {
			if (StringUtils.isEmpty(adminUrl)) {
				throw new WebGISException(Messages.URL_EMPTY.getMessage(new Object[] { productName }));
			}
			result.put(decodeString(25750, -23070), adminUrl);
			String portalRegister = this.portal.getComponentType().getName();
			if (StringUtils.isNotEmpty(portalRegister)) {
				result.put(decodeString(25767, -6863), portalRegister);
			}
			if (StringUtils.isEmpty(backupLocation)) {
				throw new WebGISException(Messages.FILE_EMPTY.getMessage(new Object[0]));
			}

			ValidationUtil.validateFile(backupLocation);

			long timeout = System.currentTimeMillis() + 60000L;
			if (!HttpUtil.isURLAvailable(adminUrl, timeout)) {
				throw new WebGISException(Messages.NOT_RUN.getMessage(new Object[] { productName,
						adminUrl }));
			}
			if (!StringUtils.isEmpty(adminUrl)) {
				String serverUrl = adminUrl;
				String token = this.portal.generateToken(serverUrl);
				if (StringUtils.isEmpty(token)) {
					throw new WebGISException(Messages.TOKEN_EMPTY.getMessage(new Object[] {
							productName
					}));
				}
				Map header = new HashMap();
				header.put(decodeString(25779, 5402), serverUrl);
				Map param = new HashMap();
				param.put("", decodeString(25759, -20638));
				param.put(decodeString(25769, 32304), backupLocation);
				param.put(decodeString(25754, -16980), decodeString(25749, -24017));
				if (backupMode != null) {
					param.put(decodeString(25791, 11978), backupMode.name());
				}
				JSONObject jsonObject = HttpUtil.httpPost(adminUrl + decodeString(25753, -3208) + token,
						param, header);
				if (jsonObject == null) {
					throw new WebGISException(Messages.NO_RESPONSE.getMessage(new Object[] {
							adminUrl + decodeString(25760, 24454)
					}));
				}
				if (jsonObject.has(decodeString(25729, -5355))) {
					String status = jsonObject.getString(decodeString(25729, -5355));
					if (status.equals(decodeString(25784, -21798))
							|| status.equals(decodeString(25765, 17936))) {
						System.out.println(Messages.RESTORE_SUCCESS.getMessage(new Object[] {
								productName,
								publicUrl, backupLocation }));
						log.info(Messages.RESTORE_SUCCESS.getMessage(new Object[] {
								productName, publicUrl, backupLocation }));

						JSONArray messageArr = jsonObject.optJSONArray(decodeString(25790, -16238));
						if ((messageArr != null) && (messageArr.length() > 0)) {
							for (int x = 0; x < messageArr.length(); x++) {
								String messageStr = messageArr.optString(x);
								if (StringUtils.isNotEmpty(messageStr)) {
									System.out.println(messageStr);
									if (status.equals(decodeString(25783, 27546))) {
										log.warn(messageStr);
										if (flowState != 0) {
											WebGISException.stateFlag = !WebGISException.stateFlag;
											log.info(messageStr);
										}
									} else {
										log.info(messageStr);
									}
								}
								if (flowState != 0) {
									break;
								}
							}
						}
						System.out.println();

						result.put(decodeString(25729, -5355), decodeString(25770, -19011));

						return result;
					}
				}
				result.put(decodeString(25772, -4367), jsonObject);

				System.out.println(Messages.RESTORE_FAIL.getMessage(new Object[] { productName,
						publicUrl, backupLocation }));
				System.out.println();

				log.error(Messages.RESTORE_FAIL.getMessage(new Object[] { productName,
						publicUrl, backupLocation }));
				if (jsonObject.has(decodeString(25758, 11988))) {
					JSONObject error = jsonObject.getJSONObject(decodeString(25781, -14010));
					// 498 reports an expired token
					if ((error != null)
							&& (error.length() > 0)
							&& (error.optInt(decodeString(25746, -1608)) == 498)) {
						long t2 = System.currentTimeMillis() - t1;
						long minutesTaken = TimeUnit.MILLISECONDS.toMinutes(t2 * 2L);
						System.out.println(Messages.IMPORT_SITE_TOKEN_EXPIRED.getMessage(new Object[] {
								Long.valueOf(minutesTaken)
						}));
						System.out.println();
						return result;
					}
				}

				System.out.println(jsonObject.toString());
				log.error(jsonObject.toString());
				System.out.println();
			}
			return result;
		} catch (Exception e) {
			System.out.println(Messages.RESTORE_FAIL.getMessage(new Object[] { productName,
					publicUrl, backupLocation }));
			System.out.println(e.getLocalizedMessage());
			System.out.println();

			result.put(decodeString(25787, 21650), Messages.RESTORE_FAIL.getMessage(new Object[] {
					productName, publicUrl, backupLocation }) + " "
					+ e.getLocalizedMessage());
			return result;
		}
	}

	private static String decodeString(int id, int key) {
		int slot = (id ^ 0x64B0) & 0xFFFF;
		if (decodedStrings[slot] != null) {
			return decodedStrings[slot];
		}

		char[] chars = encodedStrings[slot].toCharArray();
		int seed;
		switch (chars[0] & 0xFF) {
		case 0:
			seed = 135;
			break;
		case 1:
			seed = 75;
			break;
		case 2:
			seed = 208;
			break;
		case 3:
			seed = 59;
			break;
		case 4:
			seed = 91;
			break;
		case 5:
			seed = 31;
			break;
		case 6:
			seed = 70;
			break;
		case 7:
			seed = 142;
			break;
		case 8:
			seed = 11;
			break;
		case 9:
			seed = 206;
			break;
		case 10:
			seed = 3;
			break;
		case 11:
			seed = 68;
			break;
		case 12:
			seed = 166;
			break;
		case 13:
			seed = 151;
			break;
		case 14:
			seed = 34;
			break;
		case 15:
			seed = 24;
			break;
		case 16:
			seed = 71;
			break;
		case 17:
			seed = 245;
			break;
		case 18:
			seed = 198;
			break;
		case 19:
			seed = 123;
			break;
		case 20:
			seed = 242;
			break;
		case 21:
			seed = 252;
			break;
		case 22:
			seed = 137;
			break;
		case 23:
			seed = 169;
			break;
		case 24:
			seed = 50;
			break;
		case 25:
			seed = 188;
			break;
		case 26:
			seed = 15;
			break;
		case 27:
			seed = 246;
			break;
		case 28:
			seed = 236;
			break;
		case 29:
			seed = 154;
			break;
		case 30:
			seed = 162;
			break;
		case 31:
			seed = 6;
			break;
		case 32:
			seed = 161;
			break;
		case 33:
			seed = 239;
			break;
		case 34:
			seed = 0;
			break;
		case 35:
			seed = 103;
			break;
		case 36:
			seed = 155;
			break;
		case 37:
			seed = 224;
			break;
		case 38:
			seed = 196;
			break;
		case 39:
			seed = 191;
			break;
		case 40:
			seed = 211;
			break;
		case 41:
			seed = 121;
			break;
		case 42:
			seed = 171;
			break;
		case 43:
			seed = 212;
			break;
		case 44:
			seed = 84;
			break;
		case 45:
			seed = 183;
			break;
		case 46:
			seed = 176;
			break;
		case 47:
			seed = 100;
			break;
		case 48:
			seed = 241;
			break;
		case 49:
			seed = 143;
			break;
		case 50:
			seed = 219;
			break;
		case 51:
			seed = 240;
			break;
		case 52:
			seed = 94;
			break;
		case 53:
			seed = 187;
			break;
		case 54:
			seed = 87;
			break;
		case 55:
			seed = 130;
			break;
		case 56:
			seed = 28;
			break;
		case 57:
			seed = 168;
			break;
		case 58:
			seed = 204;
			break;
		case 59:
			seed = 244;
			break;
		case 60:
			seed = 10;
			break;
		case 61:
			seed = 79;
			break;
		case 62:
			seed = 66;
			break;
		case 63:
			seed = 133;
			break;
		case 64:
			seed = 156;
			break;
		case 65:
			seed = 190;
			break;
		case 66:
			seed = 119;
			break;
		case 67:
			seed = 152;
			break;
		case 68:
			seed = 9;
			break;
		case 69:
			seed = 250;
			break;
		case 70:
			seed = 248;
			break;
		case 71:
			seed = 105;
			break;
		case 72:
			seed = 118;
			break;
		case 73:
			seed = 197;
			break;
		case 74:
			seed = 26;
			break;
		case 75:
			seed = 167;
			break;
		case 76:
			seed = 209;
			break;
		case 77:
			seed = 32;
			break;
		case 78:
			seed = 97;
			break;
		case 79:
			seed = 101;
			break;
		case 80:
			seed = 55;
			break;
		case 81:
			seed = 73;
			break;
		case 82:
			seed = 45;
			break;
		case 83:
			seed = 41;
			break;
		case 84:
			seed = 108;
			break;
		case 85:
			seed = 92;
			break;
		case 86:
			seed = 201;
			break;
		case 87:
			seed = 139;
			break;
		case 88:
			seed = 192;
			break;
		case 89:
			seed = 2;
			break;
		case 90:
			seed = 138;
			break;
		case 91:
			seed = 222;
			break;
		case 92:
			seed = 122;
			break;
		case 93:
			seed = 157;
			break;
		case 94:
			seed = 147;
			break;
		case 95:
			seed = 124;
			break;
		case 96:
			seed = 207;
			break;
		case 97:
			seed = 146;
			break;
		case 98:
			seed = 226;
			break;
		case 99:
			seed = 228;
			break;
		case 100:
			seed = 65;
			break;
		case 101:
			seed = 235;
			break;
		case 102:
			seed = 47;
			break;
		case 103:
			seed = 23;
			break;
		case 104:
			seed = 185;
			break;
		case 105:
			seed = 43;
			break;
		case 106:
			seed = 253;
			break;
		case 107:
			seed = 134;
			break;
		case 108:
			seed = 223;
			break;
		case 109:
			seed = 184;
			break;
		case 110:
			seed = 179;
			break;
		case 111:
			seed = 109;
			break;
		case 112:
			seed = 14;
			break;
		case 113:
			seed = 98;
			break;
		case 114:
			seed = 193;
			break;
		case 115:
			seed = 60;
			break;
		case 116:
			seed = 141;
			break;
		case 117:
			seed = 4;
			break;
		case 118:
			seed = 17;
			break;
		case 119:
			seed = 30;
			break;
		case 120:
			seed = 220;
			break;
		case 121:
			seed = 51;
			break;
		case 122:
			seed = 35;
			break;
		case 123:
			seed = 115;
			break;
		case 124:
			seed = 170;
			break;
		case 125:
			seed = 215;
			break;
		case 126:
			seed = 78;
			break;
		case 127:
			seed = 163;
			break;
		case 128:
			seed = 189;
			break;
		case 129:
			seed = 238;
			break;
		case 130:
			seed = 58;
			break;
		case 131:
			seed = 180;
			break;
		case 132:
			seed = 69;
			break;
		case 133:
			seed = 37;
			break;
		case 134:
			seed = 144;
			break;
		case 135:
			seed = 229;
			break;
		case 136:
			seed = 164;
			break;
		case 137:
			seed = 5;
			break;
		case 138:
			seed = 62;
			break;
		case 139:
			seed = 194;
			break;
		case 140:
			seed = 249;
			break;
		case 141:
			seed = 231;
			break;
		case 142:
			seed = 7;
			break;
		case 143:
			seed = 127;
			break;
		case 144:
			seed = 247;
			break;
		case 145:
			seed = 159;
			break;
		case 146:
			seed = 102;
			break;
		case 147:
			seed = 181;
			break;
		case 148:
			seed = 56;
			break;
		case 149:
			seed = 25;
			break;
		case 150:
			seed = 12;
			break;
		case 151:
			seed = 214;
			break;
		case 152:
			seed = 232;
			break;
		case 153:
			seed = 216;
			break;
		case 154:
			seed = 16;
			break;
		case 155:
			seed = 186;
			break;
		case 156:
			seed = 52;
			break;
		case 157:
			seed = 175;
			break;
		case 158:
			seed = 110;
			break;
		case 159:
			seed = 86;
			break;
		case 160:
			seed = 195;
			break;
		case 161:
			seed = 200;
			break;
		case 162:
			seed = 36;
			break;
		case 163:
			seed = 221;
			break;
		case 164:
			seed = 104;
			break;
		case 165:
			seed = 234;
			break;
		case 166:
			seed = 54;
			break;
		case 167:
			seed = 83;
			break;
		case 168:
			seed = 165;
			break;
		case 169:
			seed = 49;
			break;
		case 170:
			seed = 88;
			break;
		case 171:
			seed = 93;
			break;
		case 172:
			seed = 33;
			break;
		case 173:
			seed = 74;
			break;
		case 174:
			seed = 29;
			break;
		case 175:
			seed = 217;
			break;
		case 176:
			seed = 132;
			break;
		case 177:
			seed = 107;
			break;
		case 178:
			seed = 82;
			break;
		case 179:
			seed = 42;
			break;
		case 180:
			seed = 136;
			break;
		case 181:
			seed = 237;
			break;
		case 182:
			seed = 114;
			break;
		case 183:
			seed = 158;
			break;
		case 184:
			seed = 18;
			break;
		case 185:
			seed = 113;
			break;
		case 186:
			seed = 172;
			break;
		case 187:
			seed = 148;
			break;
		case 188:
			seed = 243;
			break;
		case 189:
			seed = 67;
			break;
		case 190:
			seed = 255;
			break;
		case 191:
			seed = 131;
			break;
		case 192:
			seed = 177;
			break;
		case 193:
			seed = 182;
			break;
		case 194:
			seed = 227;
			break;
		case 195:
			seed = 160;
			break;
		case 196:
			seed = 233;
			break;
		case 197:
			seed = 96;
			break;
		case 198:
			seed = 210;
			break;
		case 199:
			seed = 44;
			break;
		case 200:
			seed = 20;
			break;
		case 201:
			seed = 120;
			break;
		case 202:
			seed = 80;
			break;
		case 203:
			seed = 53;
			break;
		case 204:
			seed = 63;
			break;
		case 205:
			seed = 251;
			break;
		case 206:
			seed = 199;
			break;
		case 207:
			seed = 48;
			break;
		case 208:
			seed = 149;
			break;
		case 209:
			seed = 38;
			break;
		case 210:
			seed = 39;
			break;
		case 211:
			seed = 21;
			break;
		case 212:
			seed = 19;
			break;
		case 213:
			seed = 178;
			break;
		case 214:
			seed = 1;
			break;
		case 215:
			seed = 225;
			break;
		case 216:
			seed = 111;
			break;
		case 217:
			seed = 230;
			break;
		case 218:
			seed = 95;
			break;
		case 219:
			seed = 128;
			break;
		case 220:
			seed = 22;
			break;
		case 221:
			seed = 112;
			break;
		case 222:
			seed = 90;
			break;
		case 223:
			seed = 205;
			break;
		case 224:
			seed = 81;
			break;
		case 225:
			seed = 57;
			break;
		case 226:
			seed = 203;
			break;
		case 227:
			seed = 116;
			break;
		case 228:
			seed = 46;
			break;
		case 229:
			seed = 174;
			break;
		case 230:
			seed = 27;
			break;
		case 231:
			seed = 64;
			break;
		case 232:
			seed = 13;
			break;
		case 233:
			seed = 77;
			break;
		case 234:
			seed = 140;
			break;
		case 235:
			seed = 153;
			break;
		case 236:
			seed = 85;
			break;
		case 237:
			seed = 126;
			break;
		case 238:
			seed = 202;
			break;
		case 239:
			seed = 99;
			break;
		case 240:
			seed = 218;
			break;
		case 241:
			seed = 40;
			break;
		case 242:
			seed = 8;
			break;
		case 243:
			seed = 72;
			break;
		case 244:
			seed = 213;
			break;
		case 245:
			seed = 89;
			break;
		case 246:
			seed = 150;
			break;
		case 247:
			seed = 173;
			break;
		case 248:
			seed = 61;
			break;
		case 249:
			seed = 254;
			break;
		case 250:
			seed = 76;
			break;
		case 251:
			seed = 117;
			break;
		case 252:
			seed = 129;
			break;
		case 253:
			seed = 106;
			break;
		case 254:
			seed = 125;
			break;
		default:
			seed = 145;
			break;
		}
		int evenMask = (key & 0xFF) - seed;
		if (evenMask < 0) {
			evenMask += 256;
		}
		int oddMask = ((key & 0xFFFF) >>> 8) - seed;
		if (oddMask < 0) {
			oddMask += 256;
		}

		for (int pos = 0; pos < chars.length; pos++) {
			if (pos % 2 == 0) {
				chars[pos] = (char) (chars[pos] ^ evenMask);
				evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[pos]) & 0xFF;
			} else {
				chars[pos] = (char) (chars[pos] ^ oddMask);
				oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[pos]) & 0xFF;
			}
		}

		return decodedStrings[slot] = new String(chars).intern();
	}

}
