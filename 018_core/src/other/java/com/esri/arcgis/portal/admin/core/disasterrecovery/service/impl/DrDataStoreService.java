package com.esri.arcgis.portal.admin.core.disasterrecovery.service.impl;

import com.esri.arcgis.discovery.json.JSONArray;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.OSUtil;
import com.esri.arcgis.discovery.util.PathLocator;
import com.esri.arcgis.portal.admin.AdminLogCode;
import com.esri.arcgis.portal.admin.core.ResponseStatus;
import com.esri.arcgis.portal.admin.core.disasterrecovery.BackupRestoreMode;
import com.esri.arcgis.portal.admin.core.disasterrecovery.component.DataStore;
import com.esri.arcgis.portal.admin.core.disasterrecovery.component.DataStore.StoreType;
import com.esri.arcgis.portal.admin.core.disasterrecovery.utils.DrHttpUtil;
import com.esri.arcgis.portal.admin.core.disasterrecovery.utils.DrUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Holds logic that is used for Export Site and Import Site of {@code DataStore} 
 * component and provide access to REST-API resources under PortalAdmin endpoint.
 *
 */
public class DrDataStoreService  extends DrComponentService {

    // Seeds for the string table decoder, indexed by the first character of an entry
    private static final int[] SEED_TABLE = {
        181, 160, 65, 16, 25, 232, 238, 106, 37, 138, 21, 192, 254, 38, 245, 98,
        228, 223, 74, 96, 62, 8, 10, 179, 136, 69, 249, 250, 120, 3, 24, 143,
        41, 129, 18, 133, 183, 54, 15, 86, 104, 33, 58, 64, 237, 29, 231, 209,
        170, 71, 151, 191, 243, 227, 49, 212, 186, 36, 200, 178, 116, 99, 252, 169,
        208, 77, 83, 46, 68, 130, 59, 85, 142, 35, 132, 141, 219, 28, 20, 124,
        214, 11, 57, 134, 255, 157, 7, 239, 175, 194, 248, 27, 171, 56, 216, 206,
        75, 23, 144, 17, 145, 103, 89, 52, 14, 236, 158, 4, 94, 156, 79, 213,
        244, 118, 123, 78, 109, 50, 152, 148, 101, 125, 5, 253, 67, 97, 241, 22,
        42, 55, 240, 135, 172, 61, 90, 76, 47, 105, 2, 189, 150, 180, 45, 9,
        102, 82, 217, 111, 53, 199, 211, 119, 95, 39, 92, 218, 117, 113, 246, 51,
        146, 131, 26, 110, 121, 205, 193, 114, 34, 162, 115, 48, 126, 196, 93, 185,
        222, 251, 137, 91, 184, 87, 30, 204, 173, 19, 247, 63, 242, 182, 207, 32,
        198, 154, 31, 190, 60, 224, 1, 140, 84, 161, 128, 147, 220, 73, 163, 112,
        201, 6, 81, 122, 188, 88, 221, 139, 80, 202, 149, 210, 166, 195, 187, 108,
        66, 176, 70, 233, 127, 174, 229, 215, 225, 40, 43, 226, 167, 177, 107, 0,
        203, 234, 12, 197, 153, 165, 164, 168, 44, 155, 100, 72, 159, 13, 235, 230
    };

    private static final String PRELOADED_SLOT_28;
    private static final String PRELOADED_SLOT_1;
    private static final String PRELOADED_SLOT_14;
    private static final String PRELOADED_SLOT_50;
    private static final String PRELOADED_SLOT_56;
    private static final String PRELOADED_SLOT_19;

    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    static {
        String[] strings = new String[60];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char segmentLength = '\u0004';
        int position = -1;
        int blockKey = 10;
        boolean secondBlock = false;
        // The table is stored as two blocks of length-prefixed, masked segments
        while (true) {
            position++;
            String segment = data.substring(position, position + segmentLength);
            char[] chars = segment.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 35;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 11;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 67;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (blockKey ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((position += segmentLength) < dataLength) {
                segmentLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            segmentLength = '\u0006';
            position = -1;
            blockKey = 42;
            secondBlock = true;
        }
        ENCODED_STRINGS = strings;
        DECODED_STRINGS = new String[60];
        PRELOADED_SLOT_1 = decode(15014, -12014);
        PRELOADED_SLOT_56 = decode(15007, -27643);
        PRELOADED_SLOT_19 = decode(15028, -20151);
        PRELOADED_SLOT_14 = decode(15017, 8099);
        PRELOADED_SLOT_28 = decode(15035, 30565);
        PRELOADED_SLOT_50 = decode(14997, -20894);
    }
    
    private Logger logger;
    
    private final String backupName;
    private final String storeId;
    private final Set<StoreType> storeTypes;
    private final DataStore dataStore;
    
    public DrDataStoreService(DataStore store) {
        super(store);
        this.logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false),
                PathLocator.getDefaultStatsDir());
        this.backupName = store.getBackupName();
        this.storeId = store.getID();
        this.storeTypes = store.getStoreTypes();
        this.dataStore = store;
    }
    
   /**
    * Perform backup service.
    * 
    */
    @Override
    public JSONObject exportSite(String token) throws Exception {
        return runExport(token, decode(15013, 4647));
    }
    
    /**
     * Perform restore service.
     * 
    */
    @Override
    public JSONObject importSite(String token) throws Exception {
        return runImport(token, decode(15033, -11668));
    }
        
    /**
     * Performs backup.
     */
    private JSONObject runExport(String token, String actionCmdName) {
        String url = null;
        String backupFileLocation = getBackupLocation();
        BackupRestoreMode mode = getBackupRestoreMode();
        long startTime = System.currentTimeMillis();
        JSONObject result = new JSONObject();
        result.put(decode(14989, -8237), ResponseStatus.failure.getName());
        result.put(decode(15031, -29018), "");
        JSONArray jsonStoreTypes = new JSONArray();
        try {
            url = getAdminUrl();
            if (StringUtils.isEmpty(url)) {
                result.put(decode(15032, 18295),
                        AdminLogCode.URL_EMPTY.params(getProductName()).message());
                return result;
            } else {
                url = DrUtils.normalizeURL(url);
            }
            try {
                result.put(decode(14991, -25834), url.toLowerCase());
                result.put(decode(14985, 31087), dataStore.getServerUrl());
                result.put(decode(15015, 12560), mode.toString());
                result.put(decode(15036, 20303), backupName);
                if(StringUtils.isNotEmpty(storeId)) {
                    result.put(decode(15011, 130), storeId);
                }
            } catch (Exception t) {
                throw passThroughException(t);
            }
            String typeName = dataStore.getComponentType().getName();
            try {
                if(StringUtils.isNotEmpty(typeName)) {
                    result.put(decode(15025, 29203), typeName);
                }
            } catch (Exception t) {
                throw passThroughException(t);
            }
            String customHeaderValue = url;
            Map<String, String> headers = createHeadersWithRequestId();
            String customHeaderName = decode(15038, 1947);
            headers.put(customHeaderName, customHeaderValue);
            String paramName = decode(14994, 15896);
            JSONObject componentParams = new JSONObject();
            try {
                componentParams.put(paramName, backupName);
                // Stores with cloud-based backup support get the staging location of the backup folder
                if(dataStore.isCloudBasedBackupSupported(token)) { 
                    String secureBackupFileLocation = DrUtils.getDataStoreFileStaging(backupFileLocation);
                    componentParams.put(decode(14980, 9343), secureBackupFileLocation);
                } else {
                    componentParams.put(decode(15020, -10932), backupFileLocation);
                }
                if (mode == BackupRestoreMode.BACKUP) {                   
                    componentParams.put(decode(15004, -30496), decode(14978, -4638));
                }
            } catch (Exception t) {
                throw passThroughException(t);
            }

            if(storeTypes != null && !storeTypes.isEmpty()) {
                List<StoreType> storeTypesList = new ArrayList<StoreType>(storeTypes);
                JSONArray  jsonArr = new JSONArray();
                int index = 0 ;
                for (Iterator<StoreType> iterator = storeTypesList.iterator(); iterator.hasNext();) {
                    StoreType storeType = iterator.next();
                    jsonStoreTypes.put(index, storeType.getValue());
                    jsonArr.put(index, storeType.getValue());
                    index ++ ;
                }
                result.put(decode(14979, -18671), jsonArr);
            }

            Map<String, String> formparams = new HashMap<String, String>();
            formparams.put("", decode(14990, -23669));
            formparams.put(decode(14993, 25532), token);
            formparams.put(decode(15039, -10149), componentParams.toString());
            formparams.put(decode(15019, -13956), jsonStoreTypes.getString(0));
            //Post all object parameters for dataStore
            String exportUrl = url + decode(15026, -18287);
            JSONObject response = DrHttpUtil.httpPost(exportUrl, formparams, headers);
            if (response == null) {
                result.put(decode(15032, 18295),
                    AdminLogCode.NO_RESPONSE.params(url + decode(15008, -25674)).message());
                result.put(decode(14992, 14135),
                    (System.currentTimeMillis() - startTime) / (1000));
                return result;
            }
            logger.log(Level.DEBUG, AdminLogCode.VALIDATE_COMPONENT_RESPONSE
                .params(getProductName(), decode(15008, -25674), response.toString()), new String[0]);
            if (response.has(decode(15012, -1860))) {
                logger.log(Level.SEVERE, AdminLogCode.BACKUP_FAILED.params(getProductName(), url), new String[0]);
                result = handleError(response, result);
                result.put(decode(15024, -26461),
                        (System.currentTimeMillis() - startTime) / (1000));
                return result;
            } else if (!response.has(decode(15021, 32579))) {
                logger.log(Level.SEVERE, AdminLogCode.BACKUP_FAILED.params(getProductName(), url), new String[0]);
                result.put(decode(15032, 18295), response.toString());
                result.put(decode(14992, 14135),
                    (System.currentTimeMillis() - startTime) / (1000));
                return result;
            }
            String jobId = (String) response.get(decode(15018, 1808));
            Thread.sleep(500);
            result = awaitJobCompletion(jobId, startTime, result, actionCmdName);
        } catch (Exception e) {
            result.put(decode(15032, 18295), 
                    AdminLogCode.BACKUP_FAILED.params(getProductName(), url) + " " + e.getLocalizedMessage());
            logger.log(Level.SEVERE, AdminLogCode.BACKUP_FAILED.params(getProductName(), url), new String[0]);
        }
    
        result.put(decode(14992, 14135),
            (System.currentTimeMillis() - startTime) / (1000));
        return result;
    }
    
    /**
     * This helper method awaits job completion
     */
    private JSONObject awaitJobCompletion(String jobId, long startTime, JSONObject result, String actionCmdName) throws Exception {
        JSONObject jobStatus = null;
        boolean jobCompleted = false;
        int RETRY = 5;
        int iterator = 0;
        String url = getAdminUrl();
        String customHeaderValue = url;
        Map<String, String> headers = createHeadersWithRequestId();
        String customHeaderName = decode(15010, -16017);
        headers.put(customHeaderName, customHeaderValue);
        Map<String, String> formparams = new HashMap<String, String>();
        while (!jobCompleted && iterator <= RETRY) {
            try {
                formparams.put("", decode(14976, -11632));
                formparams.put(decode(15018, 1808), jobId);
                String statusUrl = url + decode(14996, 4277);
                jobStatus = DrHttpUtil.httpPost(statusUrl, formparams, headers);
                if (jobStatus == null) {
                    result.put(decode(15032, 18295),
                        AdminLogCode.NO_RESPONSE.params(url + decode(14984, 5546)).message());
                    return result;
                }
                if (jobStatus.has(decode(14995, 26320))) {
                    jobCompleted = true;
                } else if (!jobStatus.has(decode(14977, -20309)) && iterator < RETRY) {
                    Thread.sleep(500);
                    iterator++;
                } else {
                    result.put(decode(15032, 18295), jobStatus.toString());
                    return result;
                }
            } catch (Exception e) {
                jobCompleted = false;
                iterator++; // Increment iterator in case any exception occurs and keep retrying in a loop
                Thread.sleep(500); // Add sleep for half second before next call for status
            }
        }
        if (jobStatus != null) {
            result = processJobStatus(jobId, jobStatus, startTime, result, actionCmdName);
        } else {
            result.put(decode(15032, 18295),
                AdminLogCode.NO_RESPONSE.params(url + decode(14984, 5546)).message());
        }
        return result;
    }
    
    private JSONObject processJobStatus(String jobId, JSONObject jobStatus,
            long startTime, JSONObject result, String actionCmdName) throws Exception {
        
        String url = getAdminUrl();
        String customHeaderValue = url;
        Map<String, String> headers = createHeadersWithRequestId();
        String customHeaderName = decode(15010, -16017);
        headers.put(customHeaderName, customHeaderValue);
        Map<String, String> formparams = new HashMap<String, String>();
        String status = jobStatus.optString(decode(14995, 26320));
        if (status == null || status.equalsIgnoreCase(decode(15029, -15749))) {
            result.put(decode(15032, 18295), jobStatus.toString());
            return result;
        }
        while (!status.equalsIgnoreCase(decode(14983, 5759))
            && System.currentTimeMillis() - startTime < 86400000L) {
            try {
                formparams.clear();
                formparams.put("", decode(14976, -11632));
                formparams.put(decode(15018, 1808), jobId);
                String statusUrl = url
                    + decode(14984, 5546);
                jobStatus = DrHttpUtil.httpPost(statusUrl, formparams, headers);
                if (jobStatus == null) {
                    result.put(decode(15032, 18295),
                        AdminLogCode.NO_RESPONSE.params(statusUrl).message());
                    return result;
                }
                if (jobStatus.has(decode(14977, -20309))
                    || !jobStatus.has(decode(14995, 26320))) {
                    result.put(decode(15032, 18295), jobStatus.toString());
                    return result;
                }
                status = jobStatus.optString(decode(14995, 26320));
                if (status == null || status.equalsIgnoreCase(decode(15009, -5762))) {
                    result.put(decode(15032, 18295), jobStatus.toString());
                    return result;
                }
                Thread.sleep(5000); // Sleep between retries
            } catch (Exception e) {
                throw e;
            }
        }
        if (jobStatus.has(decode(14995, 26320)) && status.equalsIgnoreCase(decode(15034, -6001))) {
            Thread.sleep(500);

            // Verify that the backup file exists
            if (decode(14988, 1424).equalsIgnoreCase(actionCmdName)) {
                String backupFileLocation = null;
                File backupFile = null;
                backupFileLocation = getBackupLocation();
                String backupFileFullPath = null;
                if(OSUtil.isWindows) {
                    backupFileFullPath = backupFileLocation + File.separator + backupName;
                }
                else {
                    backupFileFullPath = backupFileLocation + File.separator + backupName.toLowerCase();
                }
                // Timeout for checking file existence: 10 seconds
                long end = System.currentTimeMillis() + 10000;
                if (!waitForFile(backupFileFullPath, end)) {
                    logger.log(
                        Level.SEVERE,
                        AdminLogCode.BACKUP_FILE_NOT_ACCESSIBLE.params(getProductName(),
                            backupFileLocation), new String[0]);
                    result.put(
                        decode(15032, 18295),
                        AdminLogCode.BACKUP_FILE_NOT_ACCESSIBLE.params(getProductName(),
                            backupFileLocation).message());
                    return result;
                } else {
                    logger.log(Level.INFO, AdminLogCode.BACKUP_SUCCESS.params(getProductName(), url), new String[0]);
                    result.put(decode(14995, 26320), ResponseStatus.success.getName());
                    result.put(decode(14981, -23306), backupFileLocation);
                }
            } else if (decode(15005, 32130).equalsIgnoreCase(actionCmdName)) {
                logger.log(Level.INFO, AdminLogCode.RESTORE_SUCCESS.params(getProductName(), url), new String[0]);
                result.put(decode(14995, 26320), ResponseStatus.success.getName());
            }
            Thread.sleep(500);
            String jobMessage = jobStatus.optString(decode(14999, -1171));
            if (!StringUtils.isEmpty(jobMessage)) {
                result.put(decode(15032, 18295), jobMessage);
            }
        } else {
            result = handleError(jobStatus, result);
            if (decode(15013, 4647)
                .equalsIgnoreCase(actionCmdName)) {
                logger.log(Level.SEVERE, AdminLogCode.BACKUP_FAILED.params(getProductName(), url), new String[0]);
            } else if (decode(15005, 32130)
                .equalsIgnoreCase(actionCmdName)) {
                logger.log(Level.SEVERE, AdminLogCode.RESTORE_FAILED.params(getProductName(), url), new String[0]);
            }
            return result;
        }
        return result;
    }
    
    private static boolean waitForFile(String backupFileFullPath,
            long end) {
        File backupFile = null;
        while (true) {
            backupFile = new File(backupFileFullPath);
            if (backupFile.exists()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                // keep polling until the deadline
            }
        }
    }
    
    /**
     * Perform restore.
     */
    private JSONObject runImport(String token, String actionCmdName) {
        String url = null;
        String backupFileLocation = getBackupLocation();
        long startTime = System.currentTimeMillis();
        JSONObject result = new JSONObject();
        result.put(decode(14995, 26320), ResponseStatus.failure.getName());
        result.put(decode(15032, 18295), "");
        JSONArray jsonStoreTypes = new JSONArray();
        try {
            url = getAdminUrl();
            if (StringUtils.isEmpty(url)) {
                result.put(decode(15032, 18295),
                    AdminLogCode.URL_EMPTY.params(getProductName()).message());
                return result;
            }
            try {
                result.put(decode(15006, -24138), url.toLowerCase());
                result.put(decode(14998, -12262), dataStore.getServerUrl());
                if(StringUtils.isNotEmpty(storeId)) {
                    result.put(decode(14982, 26940), storeId);
                }
            } catch (Exception t) {
                throw passThroughException(t);
            }
            String typeName = dataStore.getComponentType().getName();
            try {
                if(StringUtils.isNotEmpty(typeName)) {
                    result.put(decode(15004, -30496), typeName);
                }
            } catch (Exception t) {
                throw passThroughException(t);
            }
            if(storeTypes != null && !storeTypes.isEmpty()) {
                List<StoreType> storeTypesList = new ArrayList<StoreType>(storeTypes);
                JSONArray  jsonArr = new JSONArray();
                int index = 0 ;
                for (Iterator<StoreType> iterator = storeTypesList.iterator(); iterator.hasNext();) {
                    StoreType storeType = iterator.next();
                    jsonStoreTypes.put(index, storeType.getValue());
                    jsonArr.put(index, storeType.getValue());
                    index ++ ;
                }
            }
            result.put(decode(15030, -2742), jsonStoreTypes.optString(0));
            if (StringUtils.isEmpty(backupFileLocation)) {
                result.put(decode(15032, 18295),
                    AdminLogCode.FILE_EMPTY.params(backupFileLocation).message());
                return result;
            } else if (StringUtils.isEmpty(backupName)) {
                result.put(decode(15032, 18295),
                    AdminLogCode.FILE_EMPTY.params(decode(15037, 4952)).message());
                return result;
            }
            String customHeaderValue = url;
            Map<String, String> headers = createHeadersWithRequestId();
            String customHeaderName = decode(15010, -16017);
            headers.put(customHeaderName, customHeaderValue);
            JSONObject componentParams = new JSONObject();
            try {
                componentParams.put(decode(15027, 7694), true);
                componentParams.put(decode(15016, 28860), backupName);
                // Stores with cloud-based backup support get the staging location of the backup folder
                if(dataStore.isCloudBasedBackupSupported(token)) {
                    String secureBackupFileLocation = DrUtils.getDataStoreFileStaging(backupFileLocation);
                    componentParams.put(decode(15020, -10932), secureBackupFileLocation);
                } else {
                    componentParams.put(decode(15020, -10932), backupFileLocation);
                }
            } catch (Exception t) {
                throw passThroughException(t);
            }
            Map<String, String> formparams = new HashMap<String, String>();
            formparams.put("", decode(14976, -11632));
            formparams.put(decode(15023, -8188), token);
            formparams.put(decode(15022, 20082), componentParams.toString());
            String exportUrl = url + decode(14986, -961);
            JSONObject response = DrHttpUtil.httpPost(exportUrl, formparams, headers);
            if (response == null) {
                result.put(decode(15032, 18295),
                    AdminLogCode.NO_RESPONSE.params(url + decode(14987, -2182)).message());
                result.put(decode(14992, 14135),
                    (System.currentTimeMillis() - startTime) / (1000));
                return result;
            }
            logger.log(Level.DEBUG, AdminLogCode.VALIDATE_COMPONENT_RESPONSE
                .params(getProductName(), decode(14987, -2182), response.toString()), new String[0]);
            if (response.has(decode(14977, -20309))) {
                logger.log(Level.SEVERE, AdminLogCode.RESTORE_FAILED.params(getProductName(), url), new String[0]);
                result = handleError(response, result);
                result.put(decode(14992, 14135),
                        (System.currentTimeMillis() - startTime) / (1000));
                return result;
            } else if (!response.has(decode(15018, 1808))) {
                logger.log(Level.SEVERE, AdminLogCode.RESTORE_FAILED.params(getProductName(), url), new String[0]);
                result.put(decode(15032, 18295), response.toString());
                result.put(decode(14992, 14135),
                    (System.currentTimeMillis() - startTime) / (1000));
                return result;
            }
            String jobId = (String) response.get(decode(15018, 1808));
            Thread.sleep(500);
            result = awaitJobCompletion(jobId, startTime, result, actionCmdName);
        } catch (Exception e) {
            result.put(decode(15032, 18295), 
                    AdminLogCode.RESTORE_FAILED.params(getProductName(), url) + " " + e.getLocalizedMessage());
            logger.log(Level.SEVERE, AdminLogCode.RESTORE_FAILED.params(getProductName(), url), new String[0]);
        }
        result.put(decode(14992, 14135),
            (System.currentTimeMillis() - startTime) / (1000));
        return result;
    }

    private static Exception passThroughException(Exception e) {
        return e;
    }

    // Decodes an entry of the string table on first use and caches the result
    private static String decode(int id, int key) {
        int slot = (id ^ 0x3aa7) & 0xffff;
        if (DECODED_STRINGS[slot] == null) {
            char[] chars = ENCODED_STRINGS[slot].toCharArray();
            int seed = SEED_TABLE[chars[0] & 0xff];
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int index = 0; index < chars.length; index++) {
                char c = chars[index];
                if (index % 2 == 0) {
                    chars[index] = (char) (c ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[index] = (char) (c ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }
            DECODED_STRINGS[slot] = new String(chars).intern();
        }
        return DECODED_STRINGS[slot];
    }
}
