/*
 * Backs up and restores one data store component through its admin URL. exportSite and importSite
 * each post one request that starts a server-side task and returns a task id. pollTask then asks
 * for the task up to six times. handleTaskResponse follows the task every five seconds, for at
 * most 24 hours from the start, and for a backup also waits for the backup file to appear on disk.
 * The caller's reply is one JSONObject. It starts with failure status and an empty message, gains
 * fields as the steps run, and usually ends with elapsed seconds. Every key, value and path text
 * comes from decode, which reads a table built at class load. Non-zero values from
 * DrComponentService.controlFlag change several branch choices.
 */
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
import com.esri.arcgis.portal.admin.core.disasterrecovery.utils.DrHttpUtil;
import com.esri.arcgis.portal.admin.core.disasterrecovery.utils.DrUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class DrDataStoreService extends DrComponentService {

    // Texts decoded eagerly when the class is loaded
    private static final String PRELOADED_FIRST;
    private static final String PRELOADED_SECOND;
    private static final String PRELOADED_THIRD;
    private static final String PRELOADED_FOURTH;
    private static final String PRELOADED_FIFTH;
    private static final String PRELOADED_SIXTH;
    /**
     * Each service instance builds its own logger from the default log, etc and stats directories.
     */
    private Logger logger = LoggerFactory.getPortalAdminLogger(PathLocator.getDefaultLogHomeDir(), PathLocator.getEtcDir(false), PathLocator.getDefaultStatsDir());
    /**
     * Read from the data store in the constructor. backupName is used in both the request and the
     * expected backup file path. id is added to the reply only when it is non-empty.
     */
    private final String backupName, id;
    private final Set<DataStore.StoreType> storeTypes;
    private final DataStore dataStore;
    /**
     * Both arrays have 60 slots. decodedTable holds the entries the static initializer produced,
     * and decodedCache is filled lazily by decode with the finished strings.
     */
    private static final String[] decodedTable;
    private static final String[] decodedCache;

    /**
     * Keeps the data store for URL lookup, cloud-backup support checks and component naming, and
     * reads its backup name, id and store types once.
     */
    public DrDataStoreService(final DataStore dataStore) {
        super(dataStore);
        backupName = dataStore.getBackupName();
        id = dataStore.getID();
        storeTypes = dataStore.getStoreTypes();
        this.dataStore = dataStore;
    }

    /**
     * The action text passed down is compared later in handleTaskResponse to choose the
     * backup-only file check and the failure log wording.
     */
    @Override
    public JSONObject exportSite(String token) throws Exception {
        return runBackup(token, decode(25120, -2340));
    }

    @Override
    public JSONObject importSite(String token) throws Exception {
        // Passes a different action text, which handleTaskResponse uses to choose the restore
        // success and failure logging.
        return runRestore(token, decode(25110, -30566));
    }

    /**
     * Builds and posts the request that starts a backup task, then hands the returned task id to
     * pollTask. Any exception on the way ends in the catch, which leaves failure status with the
     * log code and the exception text as the message. Every exit except the empty-URL one adds
     * elapsed whole seconds.
     */
    private JSONObject runBackup(String token, final String action) {
        final int flowFlag = DrComponentService.controlFlag();
        String adminUrl = null;
        final String backupLocation = getBackupLocation();
        final BackupRestoreMode backupRestoreMode = getBackupRestoreMode();
        final long startTime = System.currentTimeMillis();
        JSONObject jsonResponse = new JSONObject();
        jsonResponse.put(decode(25127, 7424), ResponseStatus.failure.getName());
        jsonResponse.put(decode(25151, -6822), "");
        final JSONArray storeTypeValues = new JSONArray();
        try {
            adminUrl = getAdminUrl();
            // This early return leaves out the elapsed-time field that every later exit adds.
            if (StringUtils.isEmpty(adminUrl)) {
                jsonResponse.put(decode(25151, -6822), AdminLogCode.URL_EMPTY.params(getProductName()).message());
                return jsonResponse;
            }
            // The normalized URL is used for the request and the header. The reply records a
            // lowercased copy.
            adminUrl = DrUtils.normalizeURL(adminUrl);
            jsonResponse.put(decode(25148, 10387), adminUrl.toLowerCase());
            jsonResponse.put(decode(25135, 4228), dataStore.getServerUrl());
            jsonResponse.put(decode(25136, 22806), backupRestoreMode.toString());
            jsonResponse.put(decode(25134, 1609), backupName);
            if (StringUtils.isNotEmpty(id)) {
                jsonResponse.put(decode(25116, -20153), id);
            }
            String name = dataStore.getComponentType().getName();
            if (StringUtils.isNotEmpty(name)) {
                jsonResponse.put(decode(25098, -26804), name);
            }
            final Map<String, String> headers = createHeadersWithRequestId();
            // The admin URL also travels as a header value next to the request-id headers.
            headers.put(decode(25129, 21554), adminUrl);
            final JSONObject params = new JSONObject();
            params.put(decode(25141, -12147), backupName);
            // When the data store reports cloud-based backup support for this token, the staging
            // path derived from the backup location is sent. Otherwise, or also when controlFlag
            // is non-zero, the plain backup location is sent.
            if (dataStore.isCloudBasedBackupSupported(token)) {
                params.put(decode(25143, 19977), DrUtils.getDataStoreFileStaging(backupLocation));
                if (flowFlag != 0) {
                    params.put(decode(25090, 12442), backupLocation);
                }
            } else {
                params.put(decode(25090, 12442), backupLocation);
            }
            if (backupRestoreMode == BackupRestoreMode.BACKUP) {
                params.put(decode(25142, 25799), decode(25093, 15759));
            }
            // Each store type value goes to the next index of both arrays. When controlFlag is
            // non-zero, only the first value is taken. Which value is first depends on the set's
            // iteration order.
            if (storeTypes != null && !storeTypes.isEmpty()) {
                final List<DataStore.StoreType> storeTypesList = new ArrayList<DataStore.StoreType>(storeTypes);
                final JSONArray typesArray = new JSONArray();
                int i = 0;
                for (final DataStore.StoreType storeType : storeTypesList) {
                    storeTypeValues.put(i, storeType.getValue());
                    typesArray.put(i, storeType.getValue());
                    i++;
                    if (flowFlag != 0) {
                        break;
                    }
                }
                jsonResponse.put(decode(25104, -13167), typesArray);
            }
            final Map<String, String> postParams = new HashMap<String, String>();
            // The task parameters travel as one JSON string in a form field, and only the first
            // store type value is posted.
            postParams.put("", decode(25101, 14588));
            postParams.put(decode(25118, -26068), token);
            postParams.put(decode(25091, -10556), params.toString());
            // With no store types, getString(0) throws, and the catch turns that into a failure
            // reply.
            postParams.put(decode(25106, 32033), storeTypeValues.getString(0));
            JSONObject response = DrHttpUtil.httpPost(adminUrl + decode(25102, -9151), postParams, headers);
            // A null reply sets the no-response message. When controlFlag is 0, it returns at once
            // with the elapsed time.
            if (response == null) {
                jsonResponse.put(decode(25151, -6822), AdminLogCode.NO_RESPONSE.params(adminUrl + decode(25123, 16451)).message());
                if (flowFlag == 0) {
                    final long duration = (System.currentTimeMillis() - startTime) / 1000L;
                    jsonResponse.put(decode(25140, -21517), duration);
                    return jsonResponse;
                }
            }
            logger.log(Level.DEBUG, AdminLogCode.VALIDATE_COMPONENT_RESPONSE.params(getProductName(), decode(25123, 16451), response.toString()));
            // An error key in the reply means the task was not started. handleError merges its
            // details into the reply before the method returns.
            if (response.has(decode(25117, -31431))) {
                logger.log(Level.SEVERE, AdminLogCode.BACKUP_FAILED.params(getProductName(), adminUrl));
                jsonResponse = handleError(response, jsonResponse);
                final long duration = (System.currentTimeMillis() - startTime) / 1000L;
                jsonResponse.put(decode(25099, 17428), duration);
                return jsonResponse;
            }
            // A reply without a task id gives no way to follow the task, so its raw text becomes
            // the message.
            if (!response.has(decode(25105, -9181))) {
                logger.log(Level.SEVERE, AdminLogCode.BACKUP_FAILED.params(getProductName(), adminUrl));
                jsonResponse.put(decode(25151, -6822), response.toString());
                final long duration = (System.currentTimeMillis() - startTime) / 1000L;
                jsonResponse.put(decode(25140, -21517), duration);
                return jsonResponse;
            }
            // The task id must be a string in the reply. Any other type throws ClassCastException,
            // which the catch reports as a backup failure.
            final String taskId = (String) response.get(decode(25105, -9181));
            // A short pause lets the server register the task before the first status request.
            Thread.sleep(500L);
            jsonResponse = pollTask(taskId, startTime, jsonResponse, action);
        } catch (final Exception ex) {
            jsonResponse.put(decode(25151, -6822), AdminLogCode.BACKUP_FAILED.params(getProductName(), adminUrl) + " " + ex.getLocalizedMessage());
            logger.log(Level.SEVERE, AdminLogCode.BACKUP_FAILED.params(getProductName(), adminUrl));
        }
        // Integer division gives whole seconds. For example, 2,750 ms becomes 2.
        final long duration = (System.currentTimeMillis() - startTime) / 1000L;
        jsonResponse.put(decode(25140, -21517), duration);
        return jsonResponse;
    }

    /**
     * Posts the task id to a status path at most six times, 500 ms apart, until a reply carries
     * the status key. An error reply, or a sixth reply without status, ends the method with the
     * raw reply as the message. After the loop, the last reply goes to handleTaskResponse, or the
     * no-response message is set when there is none.
     */
    private JSONObject pollTask(final String taskId, final long startTime, JSONObject jsonResponse, final String action) throws Exception {
        final int flowFlag = DrComponentService.controlFlag();
        String adminUrl = null;
        boolean status = false;
        JSONObject response = null;
        int counter = 0;
        adminUrl = getAdminUrl();
        final Map<String, String> headers = createHeadersWithRequestId();
        headers.put(decode(25129, 21554), adminUrl);
        final Map<String, String> postParams = new HashMap<String, String>();
        // counter runs from 0 to 5, which allows six tries. The try at counter 5 either finds a
        // status or returns at the error check below.
        while (!status && counter <= 5) {
            try {
                // The same map is reused on every try, and both entries are overwritten each
                // round.
                postParams.put("", decode(25101, 14588));
                postParams.put(decode(25105, -9181), taskId);
                response = DrHttpUtil.httpPost(adminUrl + decode(25144, 15578), postParams, headers);
                if (response == null) {
                    jsonResponse.put(decode(25151, -6822), AdminLogCode.NO_RESPONSE.params(adminUrl + decode(25144, 15578)).message());
                    return jsonResponse;
                }
                if (response.has(decode(25127, 7424))) {
                    status = true;
                    if (flowFlag == 0) {
                        // continue goes back to the loop condition, which is now false, so the
                        // loop ends holding this reply.
                        continue;
                    }
                }
                // On the last allowed try, a reply still lacking status is returned as the message
                // instead of being retried.
                if (response.has(decode(25117, -31431)) || counter == 5) {
                    jsonResponse.put(decode(25151, -6822), response.toString());
                    return jsonResponse;
                }
                Thread.sleep(500L);
                ++counter;
            } catch (final Exception ex) {
                // A failed request still uses up one try and waits 500 ms. response keeps the last
                // reply received, if any.
                ++counter;
                Thread.sleep(500L);
                if (flowFlag != 0) {
                    break;
                }
            }
        }
        // If every try threw, response is still null, and the no-response message below applies.
        if (response != null) {
            jsonResponse = handleTaskResponse(taskId, response, startTime, jsonResponse, action);
            if (flowFlag == 0) {
                return jsonResponse;
            }
        }
        jsonResponse.put(decode(25151, -6822), AdminLogCode.NO_RESPONSE.params(adminUrl + decode(25144, 15578)).message());
        return jsonResponse;
    }

    /**
     * Follows the task from its first status reply to a final state, then marks success or merges
     * the error details into the reply, depending on the status and the action. For a backup,
     * success also requires the backup file to appear on disk within ten seconds.
     */
    private JSONObject handleTaskResponse(final String taskId, JSONObject response, final long startTime, JSONObject jsonResponse, final String action) throws Exception {
        final String adminUrl = this.getAdminUrl();
        final int flowFlag = DrComponentService.controlFlag();
        final Map<String, String> headers = this.createHeadersWithRequestId();
        headers.put(decode(25149, 28839), adminUrl);
        final Map<String, String> postParams = new HashMap<String, String>();
        String status = response.optString(decode(25132, -14191));
        // A missing status, or one matching this value, ends the method at once with the raw reply
        // stored in the reply object.
        if (status == null || status.equalsIgnoreCase(decode(25124, -18568))) {
            jsonResponse.put(decode(25126, 525), response.toString());
            return jsonResponse;
        }
        // Loops until the status matches a completion value. The 86,400,000 ms limit is 24 hours,
        // counted from the start of the whole backup or restore, not from this loop.
        while (!status.equalsIgnoreCase(decode(25131, -29307))) {
            final long duration = System.currentTimeMillis() - startTime;
            if (duration >= 86400000L) {
                break;
            }
            // The parameters are cleared and rebuilt on each round, so no entry from pollTask
            // carries over.
            postParams.clear();
            final String postBody = decode(25147, 31169);
            postParams.put("", postBody);
            postParams.put(decode(25128, 14076), taskId);
            response = DrHttpUtil.httpPost(adminUrl + decode(25095, 9927), postParams, headers);
            if (response == null) {
                jsonResponse.put(decode(25151, -6822), AdminLogCode.NO_RESPONSE.params(adminUrl + decode(25144, 15578)).message());
                return jsonResponse;
            }
            // A reply is accepted only when it lacks one key and has the status key. Any other
            // reply, or a status matching the value checked below, ends the method with the raw
            // reply as the message.
            if (!response.has(decode(25096, -26721)) && response.has(decode(25127, 7424))) {
                status = response.optString(decode(25127, 7424));
                if (status == null || status.equalsIgnoreCase(decode(25125, -1240))) {
                    jsonResponse.put(decode(25151, -6822), response.toString());
                    return jsonResponse;
                }
                // Status is checked every five seconds. At that rate, 24 hours allows about 17,280
                // checks, fewer once request time is counted.
                Thread.sleep(5000L);
                if (flowFlag != 0) break;
            }
            else {
                jsonResponse.put(decode(25151, -6822), response.toString());
                return jsonResponse;
            }
        }
        // Success needs both a status key and a status equal to this value. A loop that stopped on
        // the time limit with another status falls through to handleError.
        if (response.has(decode(25127, 7424)) && status.equalsIgnoreCase(decode(25092, 12945))) {
            Thread.sleep(500L);
            if (decode(25122, 13168).equalsIgnoreCase(action)) {
                final String backupLocation = this.getBackupLocation();
                String backupFileName = null;
                // Off Windows the file name is lowercased. For example, location /data/bk and name
                // DSBackup give /data/bk/dsbackup.
                if (OSUtil.isWindows) {
                    backupFileName = backupLocation + File.separator + backupName;
                }
                else {
                    backupFileName = backupLocation + File.separator + backupName.toLowerCase();
                }
                // The file must appear within ten seconds from this point, not from startTime.
                final long endTime = System.currentTimeMillis() + 10000L;
                if (!waitForFile(backupFileName, endTime)) {
                    this.logger.log(Level.SEVERE, AdminLogCode.BACKUP_FILE_NOT_ACCESSIBLE.params(this.getProductName(), backupLocation));
                    jsonResponse.put(decode(25151, -6822), AdminLogCode.BACKUP_FILE_NOT_ACCESSIBLE.params(this.getProductName(), backupLocation).message());
                    return jsonResponse;
                }
                this.logger.log(Level.INFO, AdminLogCode.BACKUP_SUCCESS.params(this.getProductName(), adminUrl));
                jsonResponse.put(decode(25127, 7424), ResponseStatus.success.getName());
                jsonResponse.put(decode(25139, 22375), backupLocation);
            }
            // The restore success branch needs the action to match its text. When controlFlag is
            // 0, it also needs the backup text not to have matched.
            if ((flowFlag != 0 || !decode(25122, 13168).equalsIgnoreCase(action))
                    && decode(25138, 23411).equalsIgnoreCase(action)) {
                this.logger.log(Level.INFO, AdminLogCode.RESTORE_SUCCESS.params(this.getProductName(), adminUrl));
                jsonResponse.put(decode(25127, 7424), ResponseStatus.success.getName());
            }
            Thread.sleep(500L);
            // A non-empty message in the task reply replaces the message set so far.
            final String message = response.optString(decode(25111, 19042));
            if (!StringUtils.isEmpty(message)) {
                jsonResponse.put(decode(25151, -6822), message);
            }
            return jsonResponse;
        }
        // Reached on a non-success final status or when the 24-hour limit expires. Failure is
        // logged for whichever action text matches.
        jsonResponse = handleError(response, jsonResponse);
        if (decode(25120, -2340).equalsIgnoreCase(action)) {
            this.logger.log(Level.SEVERE, AdminLogCode.BACKUP_FAILED.params(this.getProductName(), adminUrl));
            if (flowFlag == 0) {
                return jsonResponse;
            }
        }
        if (decode(25110, -30566).equalsIgnoreCase(action)) {
            this.logger.log(Level.SEVERE, AdminLogCode.RESTORE_FAILED.params(this.getProductName(), adminUrl));
        }
        return jsonResponse;
    }

    /**
     * Checks for the file every 500 ms until it exists, which returns true, or until endTime
     * passes, which returns false. If sleep throws, a non-zero loopFlag keeps polling, while 0
     * ends the wait with true.
     */
    private static boolean waitForFile(final String path, final long endTime) {
        final int loopFlag = DrComponentService.loopFlag();
        final File theFile = new File(path);
        while (true) {
            if (theFile.exists()) {
                return true;
            }
            if (System.currentTimeMillis() > endTime) {
                return false;
            }
            try {
                Thread.sleep(500L);
                continue;
            }
            catch (Exception ex) {
                if (loopFlag != 0) {
                    continue;
                }
            }
            return true;
        }
    }

    /**
     * Mirrors runBackup for a restore, with some differences. The admin URL is not normalized.
     * overwrite is always true. An empty backup location or backup name returns a FILE_EMPTY
     * failure after the identifying fields are recorded. The first store type is only recorded in
     * the reply and is not posted. The start request and the task polling then follow the same
     * path as a backup.
     */
    private JSONObject runRestore(String token, final String action) {
        String adminUrl = null;
        final String backupLocation = getBackupLocation();
        final long startTime = System.currentTimeMillis();
        JSONObject jsonResponse = new JSONObject();
        jsonResponse.put(decode(25127, 7424), ResponseStatus.failure.getName());
        jsonResponse.put(decode(25151, -6822), "");
        final int flowFlag = DrComponentService.controlFlag();
        final boolean overwrite = true;
        final JSONArray storeTypeValues = new JSONArray();
        try {
            adminUrl = getAdminUrl();
            if (StringUtils.isEmpty(adminUrl)) {
                jsonResponse.put(decode(25151, -6822), AdminLogCode.URL_EMPTY.params(getProductName()).message());
                return jsonResponse;
            }
            jsonResponse.put(decode(25100, -28939), adminUrl.toLowerCase());
            jsonResponse.put(decode(25097, 27177), dataStore.getServerUrl());
            if (StringUtils.isNotEmpty(id)) {
                jsonResponse.put(decode(25150, -6425), id);
            }
            String name = dataStore.getComponentType().getName();
            if (StringUtils.isNotEmpty(name)) {
                jsonResponse.put(decode(25142, 25799), name);
            }
            if (storeTypes != null && !storeTypes.isEmpty()) {
                final List<DataStore.StoreType> storeTypesList = new ArrayList<DataStore.StoreType>(storeTypes);
                final JSONArray typesArray = new JSONArray();
                int i = 0;
                for (final DataStore.StoreType storeType : storeTypesList) {
                    storeTypeValues.put(i, storeType.getValue());
                    typesArray.put(i, storeType.getValue());
                    i++;
                    if (flowFlag != 0) {
                        break;
                    }
                }
            }
            // Only the first store type value, in set iteration order, is recorded in the reply.
            jsonResponse.put(decode(25121, -11422), storeTypeValues.optString(0));
            if (StringUtils.isEmpty(backupLocation)) {
                // The log code receives the location value that was just found empty.
                jsonResponse.put(decode(25151, -6822), AdminLogCode.FILE_EMPTY.params(backupLocation).message());
                return jsonResponse;
            }
            if (StringUtils.isEmpty(backupName)) {
                jsonResponse.put(decode(25151, -6822), AdminLogCode.FILE_EMPTY.params(decode(25109, -32249)).message());
                return jsonResponse;
            }
            final Map<String, String> headers = createHeadersWithRequestId();
            headers.put(decode(25129, 21554), adminUrl);
            final JSONObject params = new JSONObject();
            params.put(decode(25107, 4963), overwrite);
            params.put(decode(25145, 18657), backupName);
            // Same location rule as in runBackup: the staging path when cloud-based backup is
            // supported, and the plain location otherwise or when controlFlag is non-zero. Here
            // both go under the same key.
            if (dataStore.isCloudBasedBackupSupported(token)) {
                params.put(decode(25090, 12442), DrUtils.getDataStoreFileStaging(backupLocation));
                if (flowFlag != 0) {
                    params.put(decode(25090, 12442), backupLocation);
                }
            } else {
                params.put(decode(25090, 12442), backupLocation);
            }
            final Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("", decode(25101, 14588));
            postParams.put(decode(25130, -32296), token);
            postParams.put(decode(25119, -27640), params.toString());

            JSONObject response = DrHttpUtil.httpPost(adminUrl + decode(25094, -28043), postParams, headers);
            // As in runBackup, a null reply returns with the elapsed time when controlFlag is 0.
            if (response == null) {
                jsonResponse.put(decode(25151, -6822), AdminLogCode.NO_RESPONSE.params(adminUrl + decode(25088, 9213)).message());
                if (flowFlag == 0) {
                    final long duration = (System.currentTimeMillis() - startTime) / 1000L;
                    jsonResponse.put(decode(25140, -21517), duration);
                    return jsonResponse;
                }
            }
            logger.log(Level.DEBUG, AdminLogCode.VALIDATE_COMPONENT_RESPONSE.params(getProductName(), decode(25088, 9213), response.toString()));

            if (response.has(decode(25117, -31431))) {
                logger.log(Level.SEVERE, AdminLogCode.RESTORE_FAILED.params(getProductName(), adminUrl));
                jsonResponse = handleError(response, jsonResponse);
                final long duration = (System.currentTimeMillis() - startTime) / 1000L;
                jsonResponse.put(decode(25140, -21517), duration);
                return jsonResponse;
            }
            if (!response.has(decode(25105, -9181))) {
                logger.log(Level.SEVERE, AdminLogCode.RESTORE_FAILED.params(getProductName(), adminUrl));
                jsonResponse.put(decode(25151, -6822), response.toString());
                final long duration = (System.currentTimeMillis() - startTime) / 1000L;
                jsonResponse.put(decode(25140, -21517), duration);
                return jsonResponse;
            }
            // The task id must be a string. Other types throw into the catch, which reports a
            // restore failure.
            final String taskId = (String) response.get(decode(25105, -9181));
            Thread.sleep(500L);
            jsonResponse = pollTask(taskId, startTime, jsonResponse, action);
        }
        catch (final Exception ex) {
            // The message combines the restore failure log code and the exception's localized
            // message, separated by one space.
            jsonResponse.put(decode(25151, -6822), AdminLogCode.RESTORE_FAILED.params(getProductName(), adminUrl) + " " + ex.getLocalizedMessage());
            logger.log(Level.SEVERE, AdminLogCode.RESTORE_FAILED.params(getProductName(), adminUrl));
        }
        final long duration = (System.currentTimeMillis() - startTime) / 1000L;
        jsonResponse.put(decode(25140, -21517), duration);
        return jsonResponse;
    }

    static {
        // Splits two character blobs into parts and transforms each part into one table entry, in
        // order, so entry positions match what decode expects. Afterwards it creates the empty
        // cache and fills the six preloaded fields through decode.
        final String[] table = new String[60];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int partLength = 6;
        int pos = -1;
        int key = 63;
        boolean secondBlob = false;
        // Each part is prefixed by its length; the first blob uses key 63, the second key 51
        while (true) {
            // ++pos is evaluated before pos + partLength. With pos at -1 and length 6, the first
            // part covers characters 0 to 5, the character at 6 gives the next length, and the
            // next part starts at 7.
            final char[] chars = blob.substring(++pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: mask = 84; break;
                    case 1: mask = 75; break;
                    case 2: mask = 10; break;
                    case 3: mask = 110; break;
                    case 4: mask = 59; break;
                    case 5: mask = 39; break;
                    default: mask = 7; break;
                }
                // The mask repeats every seven characters and is combined with the blob key. For
                // example, in the first blob character 8 uses 8 % 7 = 1, giving mask 75, and 63 ^
                // 75 = 116.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            // When the blob is used up, the loop either stops after the second blob or resets
            // position, first length and key for the second one.
            if ((pos += partLength) < blobLength) {
                partLength = blob.charAt(pos);
                continue;
            }
            if (secondBlob) {
                break;
            }
            blob = "";
            blobLength = blob.length();
            partLength = 5;
            pos = -1;
            key = 51;
            secondBlob = true;
        }
        decodedTable = table;
        decodedCache = new String[60];
        PRELOADED_SIXTH = decode(25137, -6865);
        PRELOADED_SECOND = decode(25146, 21305);
        PRELOADED_FIFTH = decode(25133, 4043);
        PRELOADED_THIRD = decode(25108, -1715);
        PRELOADED_FOURTH = decode(25089, -27900);
        PRELOADED_FIRST = decode(25103, 2125);
    }

    /**
     * Maps the key to a table slot with (key ^ 0x6224) & 0xFFFF. For example, 25120 gives slot 4
     * and 25151 gives slot 27, so every key must map below 60. The first call for a slot
     * transforms and caches the entry. Later calls return the cached string and ignore seed.
     */
    private static String decode(final int key, final int seed) {
        final int index = (key ^ 0x6224) & 0xFFFF;
        if (DrDataStoreService.decodedCache[index] == null) {
            final char[] charArray = DrDataStoreService.decodedTable[index].toCharArray();
            int shift;
            // The low byte of the entry's first character picks one of 256 distinct shift values.
            // A byte of 255 falls to the default.
            switch (charArray[0] & 0xFF) {
                case 0: shift = 64; break;
                case 1: shift = 198; break;
                case 2: shift = 199; break;
                case 3: shift = 161; break;
                case 4: shift = 33; break;
                case 5: shift = 165; break;
                case 6: shift = 96; break;
                case 7: shift = 42; break;
                case 8: shift = 142; break;
                case 9: shift = 83; break;
                case 10: shift = 8; break;
                case 11: shift = 82; break;
                case 12: shift = 228; break;
                case 13: shift = 4; break;
                case 14: shift = 202; break;
                case 15: shift = 248; break;
                case 16: shift = 128; break;
                case 17: shift = 223; break;
                case 18: shift = 30; break;
                case 19: shift = 57; break;
                case 20: shift = 204; break;
                case 21: shift = 94; break;
                case 22: shift = 55; break;
                case 23: shift = 11; break;
                case 24: shift = 170; break;
                case 25: shift = 249; break;
                case 26: shift = 81; break;
                case 27: shift = 166; break;
                case 28: shift = 209; break;
                case 29: shift = 242; break;
                case 30: shift = 205; break;
                case 31: shift = 28; break;
                case 32: shift = 174; break;
                case 33: shift = 20; break;
                case 34: shift = 45; break;
                case 35: shift = 53; break;
                case 36: shift = 67; break;
                case 37: shift = 246; break;
                case 38: shift = 110; break;
                case 39: shift = 3; break;
                case 40: shift = 127; break;
                case 41: shift = 120; break;
                case 42: shift = 63; break;
                case 43: shift = 111; break;
                case 44: shift = 206; break;
                case 45: shift = 41; break;
                case 46: shift = 196; break;
                case 47: shift = 220; break;
                case 48: shift = 234; break;
                case 49: shift = 114; break;
                case 50: shift = 9; break;
                case 51: shift = 15; break;
                case 52: shift = 162; break;
                case 53: shift = 140; break;
                case 54: shift = 187; break;
                case 55: shift = 92; break;
                case 56: shift = 70; break;
                case 57: shift = 186; break;
                case 58: shift = 175; break;
                case 59: shift = 99; break;
                case 60: shift = 125; break;
                case 61: shift = 16; break;
                case 62: shift = 149; break;
                case 63: shift = 50; break;
                case 64: shift = 7; break;
                case 65: shift = 214; break;
                case 66: shift = 231; break;
                case 67: shift = 49; break;
                case 68: shift = 129; break;
                case 69: shift = 253; break;
                case 70: shift = 169; break;
                case 71: shift = 150; break;
                case 72: shift = 2; break;
                case 73: shift = 247; break;
                case 74: shift = 212; break;
                case 75: shift = 245; break;
                case 76: shift = 93; break;
                case 77: shift = 151; break;
                case 78: shift = 29; break;
                case 79: shift = 90; break;
                case 80: shift = 72; break;
                case 81: shift = 54; break;
                case 82: shift = 255; break;
                case 83: shift = 190; break;
                case 84: shift = 80; break;
                case 85: shift = 171; break;
                case 86: shift = 192; break;
                case 87: shift = 141; break;
                case 88: shift = 14; break;
                case 89: shift = 183; break;
                case 90: shift = 148; break;
                case 91: shift = 133; break;
                case 92: shift = 230; break;
                case 93: shift = 154; break;
                case 94: shift = 177; break;
                case 95: shift = 213; break;
                case 96: shift = 181; break;
                case 97: shift = 23; break;
                case 98: shift = 104; break;
                case 99: shift = 143; break;
                case 100: shift = 218; break;
                case 101: shift = 156; break;
                case 102: shift = 37; break;
                case 103: shift = 195; break;
                case 104: shift = 188; break;
                case 105: shift = 68; break;
                case 106: shift = 130; break;
                case 107: shift = 147; break;
                case 108: shift = 233; break;
                case 109: shift = 252; break;
                case 110: shift = 6; break;
                case 111: shift = 103; break;
                case 112: shift = 137; break;
                case 113: shift = 47; break;
                case 114: shift = 24; break;
                case 115: shift = 88; break;
                case 116: shift = 56; break;
                case 117: shift = 200; break;
                case 118: shift = 10; break;
                case 119: shift = 78; break;
                case 120: shift = 250; break;
                case 121: shift = 236; break;
                case 122: shift = 38; break;
                case 123: shift = 95; break;
                case 124: shift = 39; break;
                case 125: shift = 172; break;
                case 126: shift = 222; break;
                case 127: shift = 229; break;
                case 128: shift = 219; break;
                case 129: shift = 44; break;
                case 130: shift = 1; break;
                case 131: shift = 184; break;
                case 132: shift = 251; break;
                case 133: shift = 225; break;
                case 134: shift = 123; break;
                case 135: shift = 36; break;
                case 136: shift = 145; break;
                case 137: shift = 89; break;
                case 138: shift = 74; break;
                case 139: shift = 254; break;
                case 140: shift = 224; break;
                case 141: shift = 243; break;
                case 142: shift = 164; break;
                case 143: shift = 61; break;
                case 144: shift = 71; break;
                case 145: shift = 27; break;
                case 146: shift = 226; break;
                case 147: shift = 31; break;
                case 148: shift = 35; break;
                case 149: shift = 105; break;
                case 150: shift = 136; break;
                case 151: shift = 176; break;
                case 152: shift = 216; break;
                case 153: shift = 131; break;
                case 154: shift = 208; break;
                case 155: shift = 79; break;
                case 156: shift = 58; break;
                case 157: shift = 21; break;
                case 158: shift = 215; break;
                case 159: shift = 52; break;
                case 160: shift = 65; break;
                case 161: shift = 134; break;
                case 162: shift = 17; break;
                case 163: shift = 5; break;
                case 164: shift = 22; break;
                case 165: shift = 51; break;
                case 166: shift = 163; break;
                case 167: shift = 118; break;
                case 168: shift = 76; break;
                case 169: shift = 43; break;
                case 170: shift = 152; break;
                case 171: shift = 25; break;
                case 172: shift = 153; break;
                case 173: shift = 241; break;
                case 174: shift = 62; break;
                case 175: shift = 126; break;
                case 176: shift = 232; break;
                case 177: shift = 48; break;
                case 178: shift = 46; break;
                case 179: shift = 73; break;
                case 180: shift = 189; break;
                case 181: shift = 77; break;
                case 182: shift = 113; break;
                case 183: shift = 179; break;
                case 184: shift = 86; break;
                case 185: shift = 193; break;
                case 186: shift = 237; break;
                case 187: shift = 239; break;
                case 188: shift = 144; break;
                case 189: shift = 182; break;
                case 190: shift = 167; break;
                case 191: shift = 197; break;
                case 192: shift = 19; break;
                case 193: shift = 135; break;
                case 194: shift = 108; break;
                case 195: shift = 201; break;
                case 196: shift = 13; break;
                case 197: shift = 115; break;
                case 198: shift = 244; break;
                case 199: shift = 40; break;
                case 200: shift = 178; break;
                case 201: shift = 59; break;
                case 202: shift = 207; break;
                case 203: shift = 121; break;
                case 204: shift = 101; break;
                case 205: shift = 109; break;
                case 206: shift = 122; break;
                case 207: shift = 87; break;
                case 208: shift = 66; break;
                case 209: shift = 194; break;
                case 210: shift = 138; break;
                case 211: shift = 106; break;
                case 212: shift = 26; break;
                case 213: shift = 34; break;
                case 214: shift = 100; break;
                case 215: shift = 119; break;
                case 216: shift = 124; break;
                case 217: shift = 85; break;
                case 218: shift = 139; break;
                case 219: shift = 157; break;
                case 220: shift = 91; break;
                case 221: shift = 69; break;
                case 222: shift = 0; break;
                case 223: shift = 180; break;
                case 224: shift = 132; break;
                case 225: shift = 32; break;
                case 226: shift = 185; break;
                case 227: shift = 210; break;
                case 228: shift = 173; break;
                case 229: shift = 158; break;
                case 230: shift = 107; break;
                case 231: shift = 84; break;
                case 232: shift = 227; break;
                case 233: shift = 12; break;
                case 234: shift = 159; break;
                case 235: shift = 102; break;
                case 236: shift = 146; break;
                case 237: shift = 221; break;
                case 238: shift = 60; break;
                case 239: shift = 116; break;
                case 240: shift = 160; break;
                case 241: shift = 168; break;
                case 242: shift = 203; break;
                case 243: shift = 75; break;
                case 244: shift = 112; break;
                case 245: shift = 97; break;
                case 246: shift = 98; break;
                case 247: shift = 155; break;
                case 248: shift = 191; break;
                case 249: shift = 235; break;
                case 250: shift = 240; break;
                case 251: shift = 18; break;
                case 252: shift = 217; break;
                case 253: shift = 117; break;
                case 254: shift = 238; break;
                default: shift = 211; break;
            }
            // Subtraction wraps into 0 to 255. For example, seed -2340 has low byte 220 and next
            // byte 246, and with shift 230 evenKey becomes 220 - 230 + 256 = 246.
            int evenKey = (seed & 0xFF) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xFFFF) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int i = 0; i < charArray.length; ++i) {
                if (i % 2 == 0) {
                    charArray[i] ^= evenKey;
                    // The key is rotated right by three bits within eight bits, so 1 becomes 32,
                    // then mixed with the character just produced. Each later key therefore
                    // depends on the output so far.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[i]) & 0xFF;
                }
                else {
                    charArray[i] ^= oddKey;
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[i]) & 0xFF;
                }
            }
            // The interned result is cached, so each slot is transformed at most once.
            DrDataStoreService.decodedCache[index] = new String(charArray).intern();
        }
        return DrDataStoreService.decodedCache[index];
    }
}
