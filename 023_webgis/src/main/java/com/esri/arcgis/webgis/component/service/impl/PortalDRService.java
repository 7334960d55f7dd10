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

    private static final String[] decodedStrings;
    private static final String[] decodedCache;

    // unpacks the encoded string table: two packed strings, each made of length-prefixed chunks
    static {
        String[] strings = new String[46];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u000b';
        int index = -1;
        boolean secondPart = false;
        while (packedLength > 0) {
            index++;
            char[] chunk = packed.substring(index, index + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 107;
                        break;
                    case 4:
                        mask = 70;
                        break;
                    case 5:
                        mask = 33;
                        break;
                    default:
                        mask = 54;
                        break;
                }
                chunk[pos] = (char) (chunk[pos] ^ mask);
                pos++;
            } while (pos < chunk.length);
            strings[count++] = new String(chunk).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
            } else if (!secondPart) {
                secondPart = true;
                packed = "";
                packedLength = ""
                        .length();
                chunkLength = '\b';
                index = -1;
            } else {
                break;
            }
        }
        decodedStrings = strings;
        decodedCache = new String[46];
        java.util.Arrays.fill(decodedCache, "");
    }

    private static final String presetValue = PortalDRService.decodeString(-21557, 21481);
    private final static String presetName = PortalDRService.decodeString(-21556, -20270);

    private static final Logger log = LoggerFactory.getLogger(PortalDRService.class);

    private final String backupBucket;
    private final String s3Region;
    private final String blobUrl;
    private final JSONObject blobConnectionJson;
    private final Portal.PortalProvider portalProvider;
    private final Portal portal;

    public PortalDRService(Portal portal) throws Exception{
        super(portal);

        this.backupBucket = portal.getBackupBucket();
        this.s3Region = portal.getPortalBackupS3Region();
        this.blobUrl = portal.getPortalBlobUrl();
        this.blobConnectionJson = portal.getPortalBlobConnectionJSON();
        this.portalProvider = portal.getPortalProvider();
        this.portal = portal;
    }

    @Override
    public JSONObject exportSite() throws Exception {
        String adminUrl = this.getAdminUrl();
        String publicUrl = this.getPublicUrl();
        String productName = this.getProductName();
        String backupOutput = this.getBackupLocation();
        BackupRestoreMode backupMode = this.getBackupRestoreMode();

        JSONObject result = new JSONObject();
        result.put(PortalDRService.decodeString(-21563, 3934), PortalDRService.decodeString(-21511, -31736));

        String backupFile = null;
        long backupSize = 0;

        try {
            if (StringUtils.isEmpty(adminUrl)) {
                throw new WebGISException(Messages.URL_EMPTY.getMessage(productName));
            }
            result.put(PortalDRService.decodeString(-21535, -10133), adminUrl);

            if (this.portalProvider == Portal.PortalProvider.AmazonS3) {
                if (StringUtils.isEmpty(this.backupBucket)) {
                    throw new WebGISException(Messages.PORTAL_BACKUP_S3_SETTING_EMPTY.getMessage(PortalDRService.decodeString(-21527, 27635)));
                } else if (StringUtils.isEmpty(this.s3Region)) {
                    throw new WebGISException(Messages.PORTAL_BACKUP_S3_SETTING_EMPTY.getMessage(PortalDRService.decodeString(-21531, 21585)));
                }
            } else if (this.portalProvider == Portal.PortalProvider.AzureBlob) {
                if (this.blobConnectionJson == null || this.blobConnectionJson.length() == 0) {
                    throw new WebGISException(Messages.PORTAL_BACKUP_AZURE_BLOB_SETTING_EMPTY.getMessage(PortalDRService.decodeString(-21555, 18261)));
                } else if (StringUtils.isEmpty(this.blobUrl)) {
                    throw new WebGISException(Messages.PORTAL_BACKUP_AZURE_BLOB_SETTING_EMPTY.getMessage(PortalDRService.decodeString(-21554, -12799)));
                }
            }

            if (StringUtils.isEmpty(backupOutput)) {
                throw new WebGISException(Messages.FOLDER_EMPTY.getMessage());
            } else {
                ValidationUtil.validateDirectory(backupOutput);
            }

            //make sure the portal is running.
            if (!HttpUtil.isURLAvailable(adminUrl, System.currentTimeMillis() + 600 * 100)) {
                throw new WebGISException(Messages.NOT_RUN.getMessage(productName, adminUrl));
            }

            if (!StringUtils.isEmpty(adminUrl)) {
                String portalToken = this.portal.generateToken(adminUrl);

                if (StringUtils.isEmpty(portalToken)) {
                    throw new WebGISException(Messages.TOKEN_EMPTY.getMessage(productName));
                } else {
                    Map headers = new HashMap();
                    headers.put(PortalDRService.decodeString(-21534, 32225), adminUrl);

                    Map parameters = new HashMap();
                parameters.put("", PortalDRService.decodeString(-21558, 6482));
                    parameters.put(PortalDRService.decodeString(-21517, -16503), backupOutput);
                    parameters.put(PortalDRService.decodeString(-21518, 2446), PortalDRService.decodeString(-21521, 5747));

                    if (backupMode != null) {
                            parameters.put(PortalDRService.decodeString(-21522, -18217), backupMode.name());
                    }

                    if (this.portalProvider == Portal.PortalProvider.AmazonS3) {
                        parameters.put(PortalDRService.decodeString(-21566, 25438), this.backupBucket);
                        parameters.put(PortalDRService.decodeString(-21532, 26703), this.s3Region);
                    } else if (this.portalProvider == Portal.PortalProvider.AzureBlob) {
                        if (this.blobConnectionJson != null && this.blobConnectionJson.length() > 0) {
                        String credential = this.blobConnectionJson.optString(PortalDRService.decodeString(-21525, 13805));
                        if (StringUtils.isEmpty(credential)) {
                            throw new WebGISException(Messages.PORTAL_BACKUP_AZURE_BLOB_SETTING_EMPTY.getMessage(PortalDRService.decodeString(-21529, -28232)));
                        }

                        boolean encrypted = this.blobConnectionJson.optBoolean(PortalDRService.decodeString(-21528, 23581));
                        //if the value is flagged as encrypted, store the decrypted value and clear the flag
                        if (!StringUtils.isEmpty(credential) && encrypted) {
                            this.blobConnectionJson.put(PortalDRService.decodeString(-21529, -28232), new Cryptographer().decrypt(credential));
                            this.blobConnectionJson.put(PortalDRService.decodeString(-21567, -2159), false);
                        }
                    }

                        parameters.put(PortalDRService.decodeString(-21553, -373), this.blobConnectionJson.toString());
                        parameters.put(PortalDRService.decodeString(-21565, -12852), this.blobUrl);
                    }

                    JSONObject jsResponse = HttpUtil.httpPost(adminUrl + PortalDRService.decodeString(-21505, 11787) + portalToken, parameters, headers);
                    if (jsResponse == null) {
                        throw new WebGISException(Messages.NO_RESPONSE.getMessage(adminUrl + PortalDRService.decodeString(-21506, -3073)));
                    } else {
                        if (jsResponse.has(PortalDRService.decodeString(-21563, 3934))) {
                            String status = jsResponse.getString(PortalDRService.decodeString(-21563, 3934));
                        if (status.equals(PortalDRService.decodeString(-21530, -4951)) || status.equals(PortalDRService.decodeString(-21533, -27342))) {
                                if (jsResponse.has(PortalDRService.decodeString(-21517, -16503))) {
                                backupFile = jsResponse.optString(PortalDRService.decodeString(-21517, -16503));
                                }
                                if (jsResponse.has(PortalDRService.decodeString(-21559, -29520))) {
                                backupSize = jsResponse.optLong(PortalDRService.decodeString(-21514, 10506));
                                }

                                if (StringUtils.isEmpty(backupFile)) {
                                    result.put(PortalDRService.decodeString(-21563, 3934), PortalDRService.decodeString(-21511, -31736));
                                    System.out.println(Messages.BACKUP_FILE_NOT_ACCESS.getMessage(productName, backupOutput));
                                    result.put(PortalDRService.decodeString(-21523, -17504), Messages.BACKUP_FILE_NOT_ACCESS.getMessage(productName, backupOutput));
                                } else {
                                    System.out.println(Messages.BACKUP_SUCCESS.getMessage(productName, publicUrl, backupFile));
                                    log.info(Messages.BACKUP_SUCCESS.getMessage(productName, publicUrl, backupFile));

                                JSONArray jsMessages = jsResponse.optJSONArray(PortalDRService.decodeString(-21564, 1036));
                                if (jsMessages != null && jsMessages.length() > 0) {
                                        for (int i = 0; i < jsMessages.length(); i++) {
                                            String message = jsMessages.optString(i);
                                            if (StringUtils.isNotEmpty(message)) {
                                                System.out.println(message);
                                            if (status.equals(PortalDRService.decodeString(-21533, -27342))) {
                                                    log.warn(message);
                                            } else {
                                                    log.info(message);
                                                }
                                            }
                                        }
                                    }
                                System.out.println();

                                    result.put(PortalDRService.decodeString(-21563, 3934), PortalDRService.decodeString(-21530, -4951));
                                    result.put(PortalDRService.decodeString(-21517, -16503), backupFile);
                                    if (backupSize > 0) {
                                        result.put(PortalDRService.decodeString(-21514, 10506), backupSize);
                                    }
                                    return result;
                                }
                            }
                        } else {
                            result.put(PortalDRService.decodeString(-21523, -17504), jsResponse.toString());
                        }

                        System.out.println(Messages.BACKUP_FAIL.getMessage(productName,publicUrl));
                        log.error(Messages.BACKUP_FAIL.getMessage(productName,publicUrl));
                        System.out.println(jsResponse.toString());
                        log.error(jsResponse.toString());
                        System.out.println();
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(Messages.BACKUP_FAIL.getMessage(productName,publicUrl));
            System.out.println(ex.getLocalizedMessage());
            System.out.println();
            result.put(PortalDRService.decodeString(-21523, -17504), Messages.BACKUP_FAIL.getMessage(productName,publicUrl)+" "+ex.getLocalizedMessage());
        }
        return result;
    }

    @Override
    public JSONObject importSite() throws Exception {
        String adminUrl = this.getAdminUrl();
        String publicUrl = this.getPublicUrl();
        String productName = this.getProductName();
        String backupFile = this.getBackupLocation();
        BackupRestoreMode backupMode = this.getBackupRestoreMode();

        JSONObject result = new JSONObject();
        result.put(PortalDRService.decodeString(-21508, 27756), PortalDRService.decodeString(-21520, 22279));

        try {
            if (StringUtils.isEmpty(adminUrl)) {
                throw new WebGISException(Messages.URL_EMPTY.getMessage(productName));
            }
            result.put(PortalDRService.decodeString(-21515, 9405), adminUrl);

            if (StringUtils.isEmpty(backupFile)) {
                throw new WebGISException(Messages.FILE_EMPTY.getMessage());
            } else {
                ValidationUtil.validateFile(backupFile);
            }

            //make sure the portal is running.
            if (!HttpUtil.isURLAvailable(adminUrl, System.currentTimeMillis() + 600 * 100)) {
                throw new WebGISException(Messages.NOT_RUN.getMessage(productName, adminUrl));
            }

            if (!StringUtils.isEmpty(adminUrl)) {
                String portalToken = this.portal.generateToken(adminUrl);

                if (StringUtils.isEmpty(portalToken)) {
                    throw new WebGISException(Messages.TOKEN_EMPTY.getMessage(productName));
                } else {
                    Map headers = new HashMap();
                    headers.put(PortalDRService.decodeString(-21519, -15070), adminUrl);

                    Map parameters = new HashMap();
                parameters.put("", PortalDRService.decodeString(-21512, 18587));
                    parameters.put(PortalDRService.decodeString(-21507, -32758), backupFile);
                    parameters.put(PortalDRService.decodeString(-21516, -28665), PortalDRService.decodeString(-21524, 10788));

                    if (backupMode != null) {
                      parameters.put(PortalDRService.decodeString(-21536, 1227), backupMode.name());
                    }

                    JSONObject jsResponse = HttpUtil.httpPost(adminUrl + PortalDRService.decodeString(-21568, -19879) + portalToken, parameters, headers);
                    if (jsResponse == null) {
                        throw new WebGISException(Messages.NO_RESPONSE.getMessage(adminUrl + PortalDRService.decodeString(-21526, -6490)));
                    } else {
                        if (jsResponse.has(PortalDRService.decodeString(-21563, 3934))) {
                            String status = jsResponse.getString(PortalDRService.decodeString(-21563, 3934));
                        if (status.equals(PortalDRService.decodeString(-21560, -9629)) || status.equals(PortalDRService.decodeString(-21513, -13003))) {
                                System.out.println(Messages.RESTORE_SUCCESS.getMessage(productName, publicUrl, backupFile));
                                log.info(Messages.RESTORE_SUCCESS.getMessage(productName, publicUrl, backupFile));

                                JSONArray jsMessages = jsResponse.optJSONArray(PortalDRService.decodeString(-21510, 12861));
                                if (jsMessages != null && jsMessages.length() > 0) {
                                    for (int i = 0; i < jsMessages.length(); i++) {
                                        String message = jsMessages.optString(i);
                                        if (StringUtils.isNotEmpty(message)) {
                                            System.out.println(message);
                                        if (status.equals(PortalDRService.decodeString(-21533, -27342))) {
                                            log.warn(message);
                                        } else {
                                            log.info(message);
                                        }
                                    }
                                }
                            }
                            System.out.println();

                            result.put(PortalDRService.decodeString(-21563, 3934), PortalDRService.decodeString(-21530, -4951));
                            return result;
                            }
                        }
                            result.put(PortalDRService.decodeString(-21509, -7657), jsResponse.toString());
                            System.out.println(Messages.RESTORE_FAIL.getMessage(productName, publicUrl, backupFile));
                            log.error(Messages.RESTORE_FAIL.getMessage(productName, publicUrl, backupFile));
                            System.out.println(jsResponse.toString());
                            log.error(jsResponse.toString());
                            System.out.println();
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println(Messages.RESTORE_FAIL.getMessage(productName, publicUrl, backupFile));
            System.out.println(ex.getLocalizedMessage());
            System.out.println();
            result.put(PortalDRService.decodeString(-21523, -17504), Messages.RESTORE_FAIL.getMessage(productName, publicUrl, backupFile) + " " + ex.getLocalizedMessage());
        }
        return result;
    }
    private static String decodeString(int id, int seed) {
        id = (id ^ 0xffffabe8) & 0xffff;
        if (decodedCache[id] == null) {
            final char[] chars = decodedStrings[id].toCharArray();
            char c;
                switch (decodedStrings[id].charAt(0) & '\u00ff') {
                    default: {
                        c = '\u00cb';
                        break;
                    }
                    case 0: {
                        c = '\u00ea';
                        break;
                    }
                    case 1: {
                        c = '\u00c2';
                        break;
                    }
                    case 2: {
                        c = '\u00f3';
                        break;
                    }
                    case 3: {
                        c = '(';
                        break;
                    }
                    case 4: {
                        c = 'h';
                        break;
                    }
                    case 5: {
                        c = '\u00ab';
                        break;
                    }
                    case 6: {
                        c = '\u00bd';
                        break;
                    }
                    case 7: {
                        c = '\u001e';
                        break;
                    }
                    case 8: {
                        c = '\u0002';
                        break;
                    }
                    case 9: {
                        c = '\u0019';
                        break;
                    }
                    case 10: {
                        c = 'f';
                        break;
                    }
                    case 11: {
                        c = '>';
                        break;
                    }
                    case 12: {
                        c = '\u009a';
                        break;
                    }
                    case 13: {
                        c = '\u00b7';
                        break;
                    }
                    case 14: {
                        c = 'P';
                        break;
                    }
                    case 15: {
                        c = '\u0086';
                        break;
                    }
                    case 16: {
                        c = '\u001b';
                        break;
                    }
                    case 17: {
                        c = '\u00cd';
                        break;
                    }
                    case 18: {
                        c = '$';
                        break;
                    }
                    case 19: {
                        c = '\"';
                        break;
                    }
                    case 20: {
                        c = '\u00fb';
                        break;
                    }
                    case 21: {
                        c = '\u0091';
                        break;
                    }
                    case 22: {
                        c = 'G';
                        break;
                    }
                    case 23: {
                        c = '\u0084';
                        break;
                    }
                    case 24: {
                        c = '9';
                        break;
                    }
                    case 25: {
                        c = '\u00e6';
                        break;
                    }
                    case 26: {
                        c = 'E';
                        break;
                    }
                    case 27: {
                        c = '\u00f4';
                        break;
                    }
                    case 28: {
                        c = '\u00b9';
                        break;
                    }
                    case 29: {
                        c = 'q';
                        break;
                    }
                    case 30: {
                        c = '\u00e5';
                        break;
                    }
                    case 31: {
                        c = '\u00ce';
                        break;
                    }
                    case 32: {
                        c = '\u00a9';
                        break;
                    }
                    case 33: {
                        c = 'x';
                        break;
                    }
                    case 34: {
                        c = 'l';
                        break;
                    }
                    case 35: {
                        c = '\u00ac';
                        break;
                    }
                    case 36: {
                        c = 'd';
                        break;
                    }
                    case 37: {
                        c = 'X';
                        break;
                    }
                    case 38: {
                        c = '\u0094';
                        break;
                    }
                    case 39: {
                        c = '~';
                        break;
                    }
                    case 40: {
                        c = '\u009c';
                        break;
                    }
                    case 41: {
                        c = '0';
                        break;
                    }
                    case 42: {
                        c = '\u008b';
                        break;
                    }
                    case 43: {
                        c = '^';
                        break;
                    }
                    case 44: {
                        c = '\u00d0';
                        break;
                    }
                    case 45: {
                        c = '\u00d7';
                        break;
                    }
                    case 46: {
                        c = '\u00be';
                        break;
                    }
                    case 47: {
                        c = '\u0013';
                        break;
                    }
                    case 48: {
                        c = '\u00f8';
                        break;
                    }
                    case 49: {
                        c = '#';
                        break;
                    }
                    case 50: {
                        c = '|';
                        break;
                    }
                    case 51: {
                        c = '\'';
                        break;
                    }
                    case 52: {
                        c = '1';
                        break;
                    }
                    case 53: {
                        c = '\u00e7';
                        break;
                    }
                    case 54: {
                        c = '\u00e3';
                        break;
                    }
                    case 55: {
                        c = '\u00ca';
                        break;
                    }
                    case 56: {
                        c = 'j';
                        break;
                    }
                    case 57: {
                        c = '*';
                        break;
                    }
                    case 58: {
                        c = 'm';
                        break;
                    }
                    case 59: {
                        c = '\f';
                        break;
                    }
                    case 60: {
                        c = '\u008a';
                        break;
                    }
                    case 61: {
                        c = 'W';
                        break;
                    }
                    case 62: {
                        c = '\u00d3';
                        break;
                    }
                    case 63: {
                        c = 'Y';
                        break;
                    }
                    case 64: {
                        c = '\u008e';
                        break;
                    }
                    case 65: {
                        c = ',';
                        break;
                    }
                    case 66: {
                        c = '\u0092';
                        break;
                    }
                    case 67: {
                        c = '\u00ef';
                        break;
                    }
                    case 68: {
                        c = '@';
                        break;
                    }
                    case 69: {
                        c = 'C';
                        break;
                    }
                    case 70: {
                        c = '!';
                        break;
                    }
                    case 71: {
                        c = '2';
                        break;
                    }
                    case 72: {
                        c = '\u0080';
                        break;
                    }
                    case 73: {
                        c = '\u000f';
                        break;
                    }
                    case 74: {
                        c = '\u0082';
                        break;
                    }
                    case 75: {
                        c = '\u00d4';
                        break;
                    }
                    case 76: {
                        c = '\u0015';
                        break;
                    }
                    case 77: {
                        c = '[';
                        break;
                    }
                    case 78: {
                        c = '\u00e2';
                        break;
                    }
                    case 79: {
                        c = '&';
                        break;
                    }
                    case 80: {
                        c = '\u00a6';
                        break;
                    }
                    case 81: {
                        c = '+';
                        break;
                    }
                    case 82: {
                        c = 'N';
                        break;
                    }
                    case 83: {
                        c = 'o';
                        break;
                    }
                    case 84: {
                        c = '\u00bc';
                        break;
                    }
                    case 85: {
                        c = '\u0083';
                        break;
                    }
                    case 86: {
                        c = '\u0007';
                        break;
                    }
                    case 87: {
                        c = 'B';
                        break;
                    }
                    case 88: {
                        c = '\u007f';
                        break;
                    }
                    case 89: {
                        c = 'F';
                        break;
                    }
                    case 90: {
                        c = '\u00f6';
                        break;
                    }
                    case 91: {
                        c = '\u00a0';
                        break;
                    }
                    case 92: {
                        c = '7';
                        break;
                    }
                    case 93: {
                        c = '%';
                        break;
                    }
                    case 94: {
                        c = '\u000b';
                        break;
                    }
                    case 95: {
                        c = 'M';
                        break;
                    }
                    case 96: {
                        c = '`';
                        break;
                    }
                    case 97: {
                        c = 'R';
                        break;
                    }
                    case 98: {
                        c = '\u00ba';
                        break;
                    }
                    case 99: {
                        c = 'K';
                        break;
                    }
                    case 100: {
                        c = '\u0085';
                        break;
                    }
                    case 101: {
                        c = 'H';
                        break;
                    }
                    case 102: {
                        c = '\u00bb';
                        break;
                    }
                    case 103: {
                        c = 'S';
                        break;
                    }
                    case 104: {
                        c = 'k';
                        break;
                    }
                    case 105: {
                        c = '\u00c6';
                        break;
                    }
                    case 106: {
                        c = '\u00b2';
                        break;
                    }
                    case 107: {
                        c = '\u0097';
                        break;
                    }
                    case 108: {
                        c = '\u00d6';
                        break;
                    }
                    case 109: {
                        c = 'I';
                        break;
                    }
                    case 110: {
                        c = '\u0087';
                        break;
                    }
                    case 111: {
                        c = '\u008d';
                        break;
                    }
                    case 112: {
                        c = '\u00a8';
                        break;
                    }
                    case 113: {
                        c = '\\';
                        break;
                    }
                    case 114: {
                        c = '\u0003';
                        break;
                    }
                    case 115: {
                        c = '\u00b1';
                        break;
                    }
                    case 116: {
                        c = '\u00fe';
                        break;
                    }
                    case 117: {
                        c = '\u0089';
                        break;
                    }
                    case 118: {
                        c = '\u00e1';
                        break;
                    }
                    case 119: {
                        c = 'u';
                        break;
                    }
                    case 120: {
                        c = '\u009d';
                        break;
                    }
                    case 121: {
                        c = 'J';
                        break;
                    }
                    case 122: {
                        c = '\u001c';
                        break;
                    }
                    case 123: {
                        c = '\u0006';
                        break;
                    }
                    case 124: {
                        c = '\u00fa';
                        break;
                    }
                    case 125: {
                        c = 'r';
                        break;
                    }
                    case 126: {
                        c = 't';
                        break;
                    }
                    case 127: {
                        c = '\b';
                        break;
                    }
                    case 128: {
                        c = '\u0005';
                        break;
                    }
                    case 129: {
                        c = '{';
                        break;
                    }
                    case 130: {
                        c = 'e';
                        break;
                    }
                    case 131: {
                        c = '\u00ae';
                        break;
                    }
                    case 132: {
                        c = 'T';
                        break;
                    }
                    case 133: {
                        c = '\t';
                        break;
                    }
                    case 134: {
                        c = '\u00de';
                        break;
                    }
                    case 135: {
                        c = 'g';
                        break;
                    }
                    case 136: {
                        c = '\u00b8';
                        break;
                    }
                    case 137: {
                        c = '\u00bf';
                        break;
                    }
                    case 138: {
                        c = 'b';
                        break;
                    }
                    case 139: {
                        c = '3';
                        break;
                    }
                    case 140: {
                        c = '\u00b3';
                        break;
                    }
                    case 141: {
                        c = '?';
                        break;
                    }
                    case 142: {
                        c = '\u00c4';
                        break;
                    }
                    case 143: {
                        c = '\u00ec';
                        break;
                    }
                    case 144: {
                        c = '\u0081';
                        break;
                    }
                    case 145: {
                        c = '\u0010';
                        break;
                    }
                    case 146: {
                        c = 'U';
                        break;
                    }
                    case 147: {
                        c = '\u00ed';
                        break;
                    }
                    case 148: {
                        c = 'c';
                        break;
                    }
                    case 149: {
                        c = '\u0095';
                        break;
                    }
                    case 150: {
                        c = '\u009b';
                        break;
                    }
                    case 151: {
                        c = '\u00d1';
                        break;
                    }
                    case 152: {
                        c = '\u00a3';
                        break;
                    }
                    case 153: {
                        c = '\u001f';
                        break;
                    }
                    case 154: {
                        c = '\u00a4';
                        break;
                    }
                    case 155: {
                        c = '\u00c0';
                        break;
                    }
                    case 156: {
                        c = '\u00c8';
                        break;
                    }
                    case 157: {
                        c = 'w';
                        break;
                    }
                    case 158: {
                        c = 'y';
                        break;
                    }
                    case 159: {
                        c = '\u00c1';
                        break;
                    }
                    case 160: {
                        c = '\r';
                        break;
                    }
                    case 161: {
                        c = '\u00df';
                        break;
                    }
                    case 162: {
                        c = '\u00af';
                        break;
                    }
                    case 163: {
                        c = '\u0088';
                        break;
                    }
                    case 164: {
                        c = '=';
                        break;
                    }
                    case 165: {
                        c = '\u00f2';
                        break;
                    }
                    case 166: {
                        c = '\u00e8';
                        break;
                    }
                    case 167: {
                        c = 'p';
                        break;
                    }
                    case 168: {
                        c = 'D';
                        break;
                    }
                    case 169: {
                        c = '\u00ad';
                        break;
                    }
                    case 170: {
                        c = '<';
                        break;
                    }
                    case 171: {
                        c = '\u00c5';
                        break;
                    }
                    case 172: {
                        c = 'Q';
                        break;
                    }
                    case 173: {
                        c = '\u00b5';
                        break;
                    }
                    case 174: {
                        c = '\u00d2';
                        break;
                    }
                    case 175: {
                        c = '\u0090';
                        break;
                    }
                    case 176: {
                        c = 'i';
                        break;
                    }
                    case 177: {
                        c = '\u00e4';
                        break;
                    }
                    case 178: {
                        c = '/';
                        break;
                    }
                    case 179: {
                        c = '\u0098';
                        break;
                    }
                    case 180: {
                        c = '\u00c7';
                        break;
                    }
                    case 181: {
                        c = '\u00c9';
                        break;
                    }
                    case 182: {
                        c = '\u00b4';
                        break;
                    }
                    case 183: {
                        c = '\u00b0';
                        break;
                    }
                    case 184: {
                        c = '6';
                        break;
                    }
                    case 185: {
                        c = '\u00e0';
                        break;
                    }
                    case 186: {
                        c = '\u00ff';
                        break;
                    }
                    case 187: {
                        c = '\u0018';
                        break;
                    }
                    case 188: {
                        c = '\u00d8';
                        break;
                    }
                    case 189: {
                        c = ';';
                        break;
                    }
                    case 190: {
                        c = '\u00db';
                        break;
                    }
                    case 191: {
                        c = '\u0001';
                        break;
                    }
                    case 192: {
                        c = '\u00f7';
                        break;
                    }
                    case 193: {
                        c = '\u0012';
                        break;
                    }
                    case 194: {
                        c = '\u00cc';
                        break;
                    }
                    case 195: {
                        c = 'V';
                        break;
                    }
                    case 196: {
                        c = '\u0017';
                        break;
                    }
                    case 197: {
                        c = '}';
                        break;
                    }
                    case 198: {
                        c = '\u00c3';
                        break;
                    }
                    case 199: {
                        c = '\u0093';
                        break;
                    }
                    case 200: {
                        c = '\u00fc';
                        break;
                    }
                    case 201: {
                        c = ' ';
                        break;
                    }
                    case 202: {
                        c = '\u0096';
                        break;
                    }
                    case 203: {
                        c = '\u0014';
                        break;
                    }
                    case 204: {
                        c = '\u00dd';
                        break;
                    }
                    case 205: {
                        c = '\u001a';
                        break;
                    }
                    case 206: {
                        c = '\u00ee';
                        break;
                    }
                    case 207: {
                        c = 'a';
                        break;
                    }
                    case 208: {
                        c = '\u00da';
                        break;
                    }
                    case 209: {
                        c = 'O';
                        break;
                    }
                    case 210: {
                        c = ':';
                        break;
                    }
                    case 211: {
                        c = '\u00f1';
                        break;
                    }
                    case 212: {
                        c = '\u008c';
                        break;
                    }
                    case 213: {
                        c = '\u00a2';
                        break;
                    }
                    case 214: {
                        c = ']';
                        break;
                    }
                    case 215: {
                        c = '\u0000';
                        break;
                    }
                    case 216: {
                        c = '4';
                        break;
                    }
                    case 217: {
                        c = '\u00f5';
                        break;
                    }
                    case 218: {
                        c = '\u00a1';
                        break;
                    }
                    case 219: {
                        c = '\u000e';
                        break;
                    }
                    case 220: {
                        c = '\u0004';
                        break;
                    }
                    case 221: {
                        c = '5';
                        break;
                    }
                    case 222: {
                        c = '\u0016';
                        break;
                    }
                    case 223: {
                        c = '\u00fd';
                        break;
                    }
                    case 224: {
                        c = '\u001d';
                        break;
                    }
                    case 225: {
                        c = '.';
                        break;
                    }
                    case 226: {
                        c = '\u00aa';
                        break;
                    }
                    case 227: {
                        c = 's';
                        break;
                    }
                    case 228: {
                        c = '\u008f';
                        break;
                    }
                    case 229: {
                        c = '\u00f0';
                        break;
                    }
                    case 230: {
                        c = '\u00a7';
                        break;
                    }
                    case 231: {
                        c = '\u00e9';
                        break;
                    }
                    case 232: {
                        c = 'Z';
                        break;
                    }
                    case 233: {
                        c = '\u00d9';
                        break;
                    }
                    case 234: {
                        c = 'A';
                        break;
                    }
                    case 235: {
                        c = '_';
                        break;
                    }
                    case 236: {
                        c = '\u0011';
                        break;
                    }
                    case 237: {
                        c = '\u0099';
                        break;
                    }
                    case 238: {
                        c = 'z';
                        break;
                    }
                    case 239: {
                        c = '8';
                        break;
                    }
                    case 240: {
                        c = 'v';
                        break;
                    }
                    case 241: {
                        c = '\n';
                        break;
                    }
                    case 242: {
                        c = '\u00a5';
                        break;
                    }
                    case 243: {
                        c = 'n';
                        break;
                    }
                    case 244: {
                        c = '\u00dc';
                        break;
                    }
                    case 245: {
                        c = 'L';
                        break;
                    }
                    case 246: {
                        c = '\u00b6';
                        break;
                    }
                    case 247: {
                        c = '\u00eb';
                        break;
                    }
                    case 248: {
                        c = '\u00cf';
                        break;
                    }
                    case 249: {
                        c = '\u00f9';
                        break;
                    }
                    case 250: {
                        c = '\u009f';
                        break;
                    }
                    case 251: {
                        c = ')';
                        break;
                    }
                    case 252: {
                        c = '\u009e';
                        break;
                    }
                    case 253: {
                        c = '-';
                        break;
                    }
                    case 254: {
                        c = '\u00d5';
                        break;
                    }
                }
                final int baseKey = c;
                int evenKey = (seed & 0xFF) - baseKey;
                if (evenKey < 0) {
                    evenKey += 256;
                }
                int oddKey = ((seed & 0xFFFF) >>> 8) - baseKey;
                if (oddKey < 0) {
                    oddKey += 256;
                }
                // even and odd positions use separate rolling keys, each fed by the decoded character
                for (int i = 0; i < chars.length; i++) {
                    if (i % 2 == 0) {
                        chars[i] ^= evenKey;
                        evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xFF;
                    }
                    else {
                        chars[i] ^= oddKey;
                        oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xFF;
                    }
                }
                decodedCache[id] = new String(chars).intern();
        }
        return decodedCache[id];
    }
}
