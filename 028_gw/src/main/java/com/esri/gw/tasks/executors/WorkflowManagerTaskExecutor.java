package com.esri.gw.tasks.executors;

import com.esri.gw.content.ItemFileResourceManager;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWTaskRun;
import com.esri.gw.data.GWTaskRunStatus;
import com.esri.gw.data.GWTaskState;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserLevel;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.publish.CloudServiceManager;
import com.esri.gw.resource.Messages;
import com.esri.gw.scheduler.CronJobType;
import com.esri.gw.security.GWCryptographer;
import com.esri.gw.security.SecurityUtil;
import com.esri.gw.tasks.TaskExecutor;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.PooledHttpClientUtil;
import com.esri.gw.util.StringUtil;
import com.esri.gw.util.json.JSONException;
import com.esri.gw.util.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A task executor to execute workflow manager tasks.
 *
 */
public class WorkflowManagerTaskExecutor extends TaskExecutor {

    private static final Log log = LogFactory.getLog(WorkflowManagerTaskExecutor.class);
    public static final CronJobType type = CronJobType.EXECUTE_WORKFLOW_MANAGER_TASK_TYPE;
    protected static final String REFERER = WorkflowManagerTaskExecutor.class.getName();

    /**
     * <code>ItemFileResourceManager</code> for item resource management.
     */
    protected ItemFileResourceManager itemFileResourceManager;
    protected CloudServiceManager cloudServiceManager;
    protected GWCryptographer cryptographer;
    protected int tokenExpirationMins = 360;

    /**
     * Returns the type of executor.
     */
    @Override
    public CronJobType getExecutorType() {
        return type;
    }

    /**
     * Executes the given scheduled task from start to end.
     */
    @Override
    public GWTaskRun executeTask(GWTaskRun taskRun) {
        GWTaskRun result = taskRun;
        try {
            database.createTaskRun(taskRun);
            boolean canExecute = !skipConcurrentTaskRun(taskRun);
            if (canExecute) {
                GWUser taskOwner = getUserOfTask(taskRun.getTask());
                if (userIsOwnerAndHasPrivileges(taskRun, taskOwner, taskRun.getTask().getItemId(), null)) {
                    PortalLogger.debug(() -> decryptString(-19037, 11068) + taskRun.getRunId());
                    taskRun.setStatus(GWTaskRunStatus.executing);
                    String workflowManagerBaseUrl = null;
                    String url = null;
                    // See if this is a portal
                    if (accounts.isPortal()) {
                        final GWServer server = getServerOrFail(taskRun);
                        workflowManagerBaseUrl = GWUtil.removeDoubleSlashFromURL(server.getAdminUrl() + decryptString(-19058, -12807));
                        // Lowercase the URL when it contains the marker
                        if (workflowManagerBaseUrl.contains(decryptString(-19041, 7764))) {
                            workflowManagerBaseUrl = StringUtil.normalize(workflowManagerBaseUrl, StringUtil.NormalizationType.LOWER).replace(decryptString(-19040, 7493), decryptString(-19021, -28078));
                        }
                    } else if (accounts.isEndeavour()) {
                        // Base URL stays unset
                    } else {
                        try {
                            GWItem item = database.getItem(taskRun.getTask().getItemId());
                            if (item == null) {
                                throw new RuntimeException(Messages.getString(decryptString(-19013, -12853)));
                            }
                            GWAccount account = accounts.getAccount(taskOwner.getAccountId());
                            JSONObject serviceUrls = accounts.getAccountProperties(account, null, null, null, null);
                            if (serviceUrls.has(decryptString(-19055, 7012)) && serviceUrls.getJSONObject(decryptString(-19035, 18178)).has(decryptString(-19046, -12955))) {
                                workflowManagerBaseUrl = GWUtil.removeTrailingSlash(
                                        serviceUrls.getJSONObject(decryptString(-19035, 18178)).getJSONObject(decryptString(-19018, -20949)).getString(decryptString(-19039, -19306))
                                ) + "" + item.getAccountId();
                                log.info(decryptString(-19030, -11126) + workflowManagerBaseUrl);
                            }
                        } catch (Exception e) {
                            log.error(decryptString(-19052, -16064) + e.getMessage());
                            throw e;
                        }
                    }
                    if (GWUtil.isEmpty(workflowManagerBaseUrl)) {
                        failTaskRun(taskRun, Messages.getString(decryptString(-19069, 23861)));
                        tasksManager.checkFailuresToDisable(taskRun);
                    } else {
                        Map<String, String> taskParams = convertTaskParamsToMap(taskRun.getTask());
                        if (!taskParams.containsKey(decryptString(-19057, -17745))) {
                            failTaskRun(taskRun, Messages.getString(decryptString(-19064, 14248)));
                            tasksManager.checkFailuresToDisable(taskRun);
                        } else {
                            if (taskParams.get(decryptString(-19065, 6288)).equalsIgnoreCase(decryptString(-19059, -20884))) {
                                url = String.format(decryptString(-19025, -6008), workflowManagerBaseUrl, taskRun.getTask().getItemId(), taskParams.get(decryptString(-19014, -30238)));
                            } else if (taskParams.get(decryptString(-19065, 6288)).equalsIgnoreCase(decryptString(-19020, 3772))) {
                                url = String.format(decryptString(-19015, -8883), workflowManagerBaseUrl, taskRun.getTask().getItemId(), taskParams.get(decryptString(-19047, -17144)));
                            } else if (taskParams.get(decryptString(-19065, 6288)).equalsIgnoreCase(decryptString(-19053, 810))) {
                                url = String.format(decryptString(-19009, -3557), workflowManagerBaseUrl, taskRun.getTask().getItemId());
                            }
                            //Logging the url
                            String finalUrl = url;
                            PortalLogger.debug(() -> decryptString(-19050, 20314) + finalUrl);

                            String accessToken = SecurityUtil.generateOAuth2AccessToken(taskOwner.getUsername(), tokenExpirationMins, database, cryptographer);

                            JSONObject body = new JSONObject();
                            if (taskParams.containsKey(decryptString(-19072, -8161))) {
                                try {
                                    body = new JSONObject(taskParams.get(decryptString(-19042, 3452)));
                                } catch (JSONException e) {
                                    //Not a valid JSON payload
                                    PortalLogger.debug(() -> decryptString(-19060, 28672));
                                }
                            }

                            Map<String, String> headerMap = new HashMap<>();
                            headerMap.put(decryptString(-19023, -5036), decryptString(-19063, 15208) + accessToken);
                            headerMap.put(decryptString(-19070, -2635), taskRun.getTask().getTaskId());
                            headerMap.put(decryptString(-19028, -3249), taskRun.getRunId());

                            PortalLogger.debug(() -> decryptString(-19022, 32313) + taskRun.getRunId());

                            taskRun.setUrl(url);

                            String responsePayload = postRequest(url, headerMap, body, REFERER);

                            if (taskParams.get(decryptString(-19065, 6288)).equalsIgnoreCase(decryptString(-19043, -11292))) {
                                JSONObject response = new JSONObject(responsePayload);
                                if (!(response.has(decryptString(-19031, 814)) && (!response.has(decryptString(-19024, 28287)) || response.getBoolean(decryptString(-19024, 28287))))) {
                                    failTaskRun(taskRun, responsePayload);
                                    tasksManager.checkFailuresToDisable(taskRun);
                                } else {
                                    taskRun.setResult(responsePayload);
                                    taskRun.setStatus(GWTaskRunStatus.succeeded);
                                    database.updateTaskRun(taskRun);
                                }
                            } else if (taskParams.get(decryptString(-19065, 6288)).equalsIgnoreCase(decryptString(-19034, 29656))) {
                                PortalLogger.debug(() -> decryptString(-19032, -18078));
                                taskRun.setResult(responsePayload);
                                taskRun.setStatus(GWTaskRunStatus.succeeded);
                                database.updateTaskRun(taskRun);
                            } else {
                                JSONObject response = new JSONObject(responsePayload);
                                decryptString(-19011, -11336);
                                if (!response.has(decryptString(-19017, -4464)) || (response.has(decryptString(-19017, -4464)) && (response.isNull(decryptString(-19017, -4464)) || (!response.isNull(decryptString(-19017, -4464)) && response.getJSONArray(decryptString(-19017, -4464)).length() == 0)))) {
                                    failTaskRun(taskRun, responsePayload);
                                    tasksManager.checkFailuresToDisable(taskRun);
                                } else {
                                    taskRun.setResult(responsePayload);
                                    taskRun.setStatus(GWTaskRunStatus.succeeded);
                                    database.updateTaskRun(taskRun);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (StringUtil.normalize(e.getMessage(), StringUtil.LOWER).contains(decryptString(-19066, 21022))) {
                taskRun.setStatus(GWTaskRunStatus.submitfailed);
                taskRun.setResult(e.getMessage());
                database.updateTaskRun(taskRun);
            } else {
                failTaskRun(taskRun, e.getMessage());
            }
            tasksManager.checkFailuresToDisable(taskRun);
            PortalLogger.debug(() -> decryptString(-19045, 3470) + e.getMessage());
            log.error(decryptString(-19048, -18655) + e.getMessage());
        } finally {
            cleanOldTaskRuns(taskRun.getTask(), maxScheduledTaskRunsHistoryCount, database, itemFileResourceManager, taskRun.getTask().getOrgId());
            taskCompletePostExecution(taskRun.getTask());
        }
        return result;
    }

    /**
     * Returns the given run as it is; the run is not checked for completion.
     *
     * @param run the task run
     */
    @Override
    public GWTaskRun isCompleted(GWTaskRun run) {
        return run;
    }

    /**
     * Checks that the user can access the task's item, has the required privileges and is not a
     * level 1 user. On failure the task run is failed and the task disabled.
     */
    @Override
    public boolean userIsOwnerAndHasPrivileges(GWTaskRun taskRun, GWUser taskOwner, String itemId, String... privileges) {
        boolean result = true;
        try {
            GWItem item = database.getItem(itemId);
            boolean userIsOwner = securityPermissions.canAccess(taskOwner, item, null);
            if (!userIsOwner) {
                PortalLogger.debug(() -> Messages.getString(decryptString(-19068, -29350)));
                result = false;
            }
            if (null != privileges) {
                boolean valid = securityPermissions.hasPrivilegesBuiltinOrCustomRole(taskOwner, null, privileges);
                result = valid;
            }
            if (taskOwner.getLevel().equals(GWUserLevel.LEVEL1)) {
                result = false;
            }
            if (!result) {
                failTaskRun(taskRun, Messages.getString(decryptString(-19067, -22872)));
                database.updateTaskActiveState(false, taskRun.getTask().getTaskId(), GWTaskState.disabled, taskOwner.getAccountId());
            }
        } catch (Exception e) {
            log.error(decryptString(-19019, -3770), e);
            result = false;
        }
        return result;
    }

    @Override
    public boolean supportsConcurrentRunExecution() {
        return false;
    }

    /**
     * Posts the body with the given headers and referer to the URL.
     *
     * @return the response payload.
     */
    private String postRequest(String url, Map<String, String> header, JSONObject body, String
            referer) {
        String jsonRealsp = "";
        try {
            Map<String, String> headerMap = header;
            if (headerMap == null) {
                headerMap = new HashMap<>();
            }

            if (!GWUtil.isEmpty(referer)) {
                headerMap.put(decryptString(-19012, 26119), referer);
            }

            jsonRealsp = PooledHttpClientUtil.postToURL(url, headerMap, body, null, null,
                    60, false, true, 30, TimeUnit.SECONDS);
        } catch (Exception e) {
            log.error(decryptString(-19029, 13799) + e.getMessage());
            throw new RuntimeException(e);
        }

        return jsonRealsp;
    }


    @Override
    public boolean isPreviousTaskRunExecuting(GWTaskRun taskRun) {
        List<GWTaskRun> taskRuns = database.getAllTaskRunsStatusFilter(taskRun.getTask().getTaskId(),
                GWTaskRunStatus.skipped.toString());
        if (taskRuns.size() > 1) {
            GWTaskRun previousRun = taskRuns.get(1);
            return previousRun.getStatus().equals(GWTaskRunStatus.executing);
        }
        return false;
    }

    private GWServer getServerOrFail(GWTaskRun taskRun) {
        final GWServer server = findServer(taskRun);
        if (server == null) {
            throw new RuntimeException(decryptString(-19071, 6862));
        }
        return server;
    }

    private GWServer findServer(GWTaskRun taskRun) {
        if (accounts == null) {
            throw new RuntimeException(decryptString(-19026, 22441));
        }
        GWUser taskOwner = getUserOfTask(taskRun.getTask());
        final List<GWServer> servers = accounts.getServers(taskOwner.getAccountId());
        if (!GWUtil.isEmptyCollection(servers)) {
            for (GWServer gwServer : servers) {
                if (!GWUtil.isEmpty(gwServer.getServerFunction())) {
                    if (StringUtil.normalize(gwServer.getServerFunction(), StringUtil.NormalizationType.LOWER).contains(StringUtil.normalize(decryptString(-19036, -22896), StringUtil.NormalizationType.LOWER))) {
                        return gwServer;
                    }
                }
            }
        }
        return null;
    }

    public GWCryptographer getCryptographer() {
        return cryptographer;
    }

    public void setCryptographer(GWCryptographer cryptographer) {
        this.cryptographer = cryptographer;
    }

    public void setTokenExpirationMins(int tokenExpirationMins) {
        this.tokenExpirationMins = tokenExpirationMins;
    }

    public void setItemFileResourceManager(ItemFileResourceManager itemFileResourceManager) {
        this.itemFileResourceManager = itemFileResourceManager;
    }

    private static final String lookupStringC;
    private static final String lookupStringD;
    private static final String lookupStringE;
    private static final String lookupStringF;
    private static final String lookupStringG;
    private static final String lookupStringH;
    private static final String lookupStringI;
    private static final String lookupStringJ;
    private static final String lookupStringK;
    private static final String lookupStringL;
    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        String[] decoded = new String[63];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = 'B';
        int position = -1;
        boolean lastBlock = false;
        while (true) {
            String part = packed.substring(++position, position + partLength);
            char[] chars = part.toCharArray();
            int index = 0;
            // a part of at most one character is decoded before the length is checked
            boolean checkLength = chars.length > 1;
            while (!checkLength || index < chars.length) {
                checkLength = true;
                int key;
                switch (index % 7) {
                    case 0:
                        key = 82;
                        break;
                    case 1:
                        key = 74;
                        break;
                    case 2:
                        key = 86;
                        break;
                    case 3:
                        key = 123;
                        break;
                    case 4:
                        key = 76;
                        break;
                    case 5:
                        key = 87;
                        break;
                    default:
                        key = 23;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (82 ^ key));
                index++;
            }
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\u0004';
            position = -1;
            lastBlock = true;
        }
        encodedStrings = decoded;
        decodedStrings = new String[63];
        lookupStringF = decryptString(-19056, 30291);
        lookupStringK = decryptString(-19033, -5432);
        lookupStringD = decryptString(-19010, 12679);
        lookupStringI = decryptString(-19016, -23624);
        lookupStringH = decryptString(-19061, 25371);
        lookupStringJ = decryptString(-19049, 21194);
        lookupStringE = decryptString(-19027, -8849);
        lookupStringC = decryptString(-19051, 24741);
        lookupStringG = decryptString(-19038, 9235);
        lookupStringL = decryptString(-19062, 20464);
    }

    private static String decryptString(final int id, final int seed) {
        final int slot = (id ^ 0xFFFFB5A3) & 0xFFFF;
        if (decodedStrings[slot] == null) {
            final char[] charArray = encodedStrings[slot].toCharArray();
            final int offset;
            switch (charArray[0] & 0xFF) {
                case 0: {
                    offset = 38;
                    break;
                }
                case 1: {
                    offset = 228;
                    break;
                }
                case 2: {
                    offset = 196;
                    break;
                }
                case 3: {
                    offset = 98;
                    break;
                }
                case 4: {
                    offset = 119;
                    break;
                }
                case 5: {
                    offset = 66;
                    break;
                }
                case 6: {
                    offset = 135;
                    break;
                }
                case 7: {
                    offset = 116;
                    break;
                }
                case 8: {
                    offset = 193;
                    break;
                }
                case 9: {
                    offset = 201;
                    break;
                }
                case 10: {
                    offset = 127;
                    break;
                }
                case 11: {
                    offset = 41;
                    break;
                }
                case 12: {
                    offset = 0;
                    break;
                }
                case 13: {
                    offset = 235;
                    break;
                }
                case 14: {
                    offset = 152;
                    break;
                }
                case 15: {
                    offset = 63;
                    break;
                }
                case 16: {
                    offset = 30;
                    break;
                }
                case 17: {
                    offset = 20;
                    break;
                }
                case 18: {
                    offset = 250;
                    break;
                }
                case 19: {
                    offset = 15;
                    break;
                }
                case 20: {
                    offset = 37;
                    break;
                }
                case 21: {
                    offset = 2;
                    break;
                }
                case 22: {
                    offset = 74;
                    break;
                }
                case 23: {
                    offset = 85;
                    break;
                }
                case 24: {
                    offset = 155;
                    break;
                }
                case 25: {
                    offset = 180;
                    break;
                }
                case 26: {
                    offset = 227;
                    break;
                }
                case 27: {
                    offset = 130;
                    break;
                }
                case 28: {
                    offset = 179;
                    break;
                }
                case 29: {
                    offset = 141;
                    break;
                }
                case 30: {
                    offset = 59;
                    break;
                }
                case 31: {
                    offset = 182;
                    break;
                }
                case 32: {
                    offset = 145;
                    break;
                }
                case 33: {
                    offset = 160;
                    break;
                }
                case 34: {
                    offset = 78;
                    break;
                }
                case 35: {
                    offset = 44;
                    break;
                }
                case 36: {
                    offset = 39;
                    break;
                }
                case 37: {
                    offset = 96;
                    break;
                }
                case 38: {
                    offset = 216;
                    break;
                }
                case 39: {
                    offset = 175;
                    break;
                }
                case 40: {
                    offset = 222;
                    break;
                }
                case 41: {
                    offset = 187;
                    break;
                }
                case 42: {
                    offset = 210;
                    break;
                }
                case 43: {
                    offset = 173;
                    break;
                }
                case 44: {
                    offset = 238;
                    break;
                }
                case 45: {
                    offset = 45;
                    break;
                }
                case 46: {
                    offset = 77;
                    break;
                }
                case 47: {
                    offset = 117;
                    break;
                }
                case 48: {
                    offset = 159;
                    break;
                }
                case 49: {
                    offset = 67;
                    break;
                }
                case 50: {
                    offset = 4;
                    break;
                }
                case 51: {
                    offset = 232;
                    break;
                }
                case 52: {
                    offset = 247;
                    break;
                }
                case 53: {
                    offset = 56;
                    break;
                }
                case 54: {
                    offset = 52;
                    break;
                }
                case 55: {
                    offset = 230;
                    break;
                }
                case 56: {
                    offset = 188;
                    break;
                }
                case 57: {
                    offset = 33;
                    break;
                }
                case 58: {
                    offset = 206;
                    break;
                }
                case 59: {
                    offset = 28;
                    break;
                }
                case 60: {
                    offset = 207;
                    break;
                }
                case 61: {
                    offset = 204;
                    break;
                }
                case 62: {
                    offset = 100;
                    break;
                }
                case 63: {
                    offset = 174;
                    break;
                }
                case 64: {
                    offset = 53;
                    break;
                }
                case 65: {
                    offset = 255;
                    break;
                }
                case 66: {
                    offset = 170;
                    break;
                }
                case 67: {
                    offset = 25;
                    break;
                }
                case 68: {
                    offset = 218;
                    break;
                }
                case 69: {
                    offset = 143;
                    break;
                }
                case 70: {
                    offset = 154;
                    break;
                }
                case 71: {
                    offset = 86;
                    break;
                }
                case 72: {
                    offset = 88;
                    break;
                }
                case 73: {
                    offset = 108;
                    break;
                }
                case 74: {
                    offset = 209;
                    break;
                }
                case 75: {
                    offset = 177;
                    break;
                }
                case 76: {
                    offset = 50;
                    break;
                }
                case 77: {
                    offset = 244;
                    break;
                }
                case 78: {
                    offset = 43;
                    break;
                }
                case 79: {
                    offset = 83;
                    break;
                }
                case 80: {
                    offset = 71;
                    break;
                }
                case 81: {
                    offset = 169;
                    break;
                }
                case 82: {
                    offset = 183;
                    break;
                }
                case 83: {
                    offset = 51;
                    break;
                }
                case 84: {
                    offset = 231;
                    break;
                }
                case 85: {
                    offset = 84;
                    break;
                }
                case 86: {
                    offset = 65;
                    break;
                }
                case 87: {
                    offset = 205;
                    break;
                }
                case 88: {
                    offset = 203;
                    break;
                }
                case 89: {
                    offset = 134;
                    break;
                }
                case 90: {
                    offset = 229;
                    break;
                }
                case 91: {
                    offset = 237;
                    break;
                }
                case 92: {
                    offset = 13;
                    break;
                }
                case 93: {
                    offset = 242;
                    break;
                }
                case 94: {
                    offset = 48;
                    break;
                }
                case 95: {
                    offset = 131;
                    break;
                }
                case 96: {
                    offset = 22;
                    break;
                }
                case 97: {
                    offset = 103;
                    break;
                }
                case 98: {
                    offset = 122;
                    break;
                }
                case 99: {
                    offset = 213;
                    break;
                }
                case 100: {
                    offset = 19;
                    break;
                }
                case 101: {
                    offset = 112;
                    break;
                }
                case 102: {
                    offset = 163;
                    break;
                }
                case 103: {
                    offset = 75;
                    break;
                }
                case 104: {
                    offset = 93;
                    break;
                }
                case 105: {
                    offset = 162;
                    break;
                }
                case 106: {
                    offset = 87;
                    break;
                }
                case 107: {
                    offset = 46;
                    break;
                }
                case 108: {
                    offset = 184;
                    break;
                }
                case 109: {
                    offset = 157;
                    break;
                }
                case 110: {
                    offset = 166;
                    break;
                }
                case 111: {
                    offset = 168;
                    break;
                }
                case 112: {
                    offset = 200;
                    break;
                }
                case 113: {
                    offset = 42;
                    break;
                }
                case 114: {
                    offset = 246;
                    break;
                }
                case 115: {
                    offset = 138;
                    break;
                }
                case 116: {
                    offset = 148;
                    break;
                }
                case 117: {
                    offset = 110;
                    break;
                }
                case 118: {
                    offset = 90;
                    break;
                }
                case 119: {
                    offset = 40;
                    break;
                }
                case 120: {
                    offset = 5;
                    break;
                }
                case 121: {
                    offset = 156;
                    break;
                }
                case 122: {
                    offset = 111;
                    break;
                }
                case 123: {
                    offset = 99;
                    break;
                }
                case 124: {
                    offset = 217;
                    break;
                }
                case 125: {
                    offset = 245;
                    break;
                }
                case 126: {
                    offset = 18;
                    break;
                }
                case 127: {
                    offset = 185;
                    break;
                }
                case 128: {
                    offset = 14;
                    break;
                }
                case 129: {
                    offset = 9;
                    break;
                }
                case 130: {
                    offset = 97;
                    break;
                }
                case 131: {
                    offset = 151;
                    break;
                }
                case 132: {
                    offset = 136;
                    break;
                }
                case 133: {
                    offset = 114;
                    break;
                }
                case 134: {
                    offset = 208;
                    break;
                }
                case 135: {
                    offset = 165;
                    break;
                }
                case 136: {
                    offset = 226;
                    break;
                }
                case 137: {
                    offset = 124;
                    break;
                }
                case 138: {
                    offset = 172;
                    break;
                }
                case 139: {
                    offset = 202;
                    break;
                }
                case 140: {
                    offset = 128;
                    break;
                }
                case 141: {
                    offset = 171;
                    break;
                }
                case 142: {
                    offset = 142;
                    break;
                }
                case 143: {
                    offset = 47;
                    break;
                }
                case 144: {
                    offset = 225;
                    break;
                }
                case 145: {
                    offset = 129;
                    break;
                }
                case 146: {
                    offset = 54;
                    break;
                }
                case 147: {
                    offset = 215;
                    break;
                }
                case 148: {
                    offset = 194;
                    break;
                }
                case 149: {
                    offset = 32;
                    break;
                }
                case 150: {
                    offset = 94;
                    break;
                }
                case 151: {
                    offset = 49;
                    break;
                }
                case 152: {
                    offset = 214;
                    break;
                }
                case 153: {
                    offset = 107;
                    break;
                }
                case 154: {
                    offset = 252;
                    break;
                }
                case 155: {
                    offset = 76;
                    break;
                }
                case 156: {
                    offset = 58;
                    break;
                }
                case 157: {
                    offset = 153;
                    break;
                }
                case 158: {
                    offset = 199;
                    break;
                }
                case 159: {
                    offset = 35;
                    break;
                }
                case 160: {
                    offset = 164;
                    break;
                }
                case 161: {
                    offset = 26;
                    break;
                }
                case 162: {
                    offset = 10;
                    break;
                }
                case 163: {
                    offset = 62;
                    break;
                }
                case 164: {
                    offset = 106;
                    break;
                }
                case 165: {
                    offset = 16;
                    break;
                }
                case 166: {
                    offset = 79;
                    break;
                }
                case 167: {
                    offset = 29;
                    break;
                }
                case 168: {
                    offset = 192;
                    break;
                }
                case 169: {
                    offset = 6;
                    break;
                }
                case 170: {
                    offset = 133;
                    break;
                }
                case 171: {
                    offset = 253;
                    break;
                }
                case 172: {
                    offset = 27;
                    break;
                }
                case 173: {
                    offset = 190;
                    break;
                }
                case 174: {
                    offset = 233;
                    break;
                }
                case 175: {
                    offset = 34;
                    break;
                }
                case 176: {
                    offset = 146;
                    break;
                }
                case 177: {
                    offset = 73;
                    break;
                }
                case 178: {
                    offset = 11;
                    break;
                }
                case 179: {
                    offset = 81;
                    break;
                }
                case 180: {
                    offset = 181;
                    break;
                }
                case 181: {
                    offset = 195;
                    break;
                }
                case 182: {
                    offset = 123;
                    break;
                }
                case 183: {
                    offset = 150;
                    break;
                }
                case 184: {
                    offset = 220;
                    break;
                }
                case 185: {
                    offset = 104;
                    break;
                }
                case 186: {
                    offset = 236;
                    break;
                }
                case 187: {
                    offset = 82;
                    break;
                }
                case 188: {
                    offset = 55;
                    break;
                }
                case 189: {
                    offset = 80;
                    break;
                }
                case 190: {
                    offset = 147;
                    break;
                }
                case 191: {
                    offset = 91;
                    break;
                }
                case 192: {
                    offset = 240;
                    break;
                }
                case 193: {
                    offset = 223;
                    break;
                }
                case 194: {
                    offset = 219;
                    break;
                }
                case 195: {
                    offset = 115;
                    break;
                }
                case 196: {
                    offset = 3;
                    break;
                }
                case 197: {
                    offset = 7;
                    break;
                }
                case 198: {
                    offset = 158;
                    break;
                }
                case 199: {
                    offset = 212;
                    break;
                }
                case 200: {
                    offset = 31;
                    break;
                }
                case 201: {
                    offset = 248;
                    break;
                }
                case 202: {
                    offset = 12;
                    break;
                }
                case 203: {
                    offset = 118;
                    break;
                }
                case 204: {
                    offset = 239;
                    break;
                }
                case 205: {
                    offset = 17;
                    break;
                }
                case 206: {
                    offset = 125;
                    break;
                }
                case 207: {
                    offset = 101;
                    break;
                }
                case 208: {
                    offset = 21;
                    break;
                }
                case 209: {
                    offset = 8;
                    break;
                }
                case 210: {
                    offset = 176;
                    break;
                }
                case 211: {
                    offset = 178;
                    break;
                }
                case 212: {
                    offset = 221;
                    break;
                }
                case 213: {
                    offset = 137;
                    break;
                }
                case 214: {
                    offset = 254;
                    break;
                }
                case 215: {
                    offset = 126;
                    break;
                }
                case 216: {
                    offset = 70;
                    break;
                }
                case 217: {
                    offset = 198;
                    break;
                }
                case 218: {
                    offset = 68;
                    break;
                }
                case 219: {
                    offset = 149;
                    break;
                }
                case 220: {
                    offset = 224;
                    break;
                }
                case 221: {
                    offset = 121;
                    break;
                }
                case 222: {
                    offset = 23;
                    break;
                }
                case 223: {
                    offset = 234;
                    break;
                }
                case 224: {
                    offset = 167;
                    break;
                }
                case 225: {
                    offset = 109;
                    break;
                }
                case 226: {
                    offset = 132;
                    break;
                }
                case 227: {
                    offset = 249;
                    break;
                }
                case 228: {
                    offset = 113;
                    break;
                }
                case 229: {
                    offset = 36;
                    break;
                }
                case 230: {
                    offset = 120;
                    break;
                }
                case 231: {
                    offset = 211;
                    break;
                }
                case 232: {
                    offset = 24;
                    break;
                }
                case 233: {
                    offset = 189;
                    break;
                }
                case 234: {
                    offset = 243;
                    break;
                }
                case 235: {
                    offset = 241;
                    break;
                }
                case 236: {
                    offset = 197;
                    break;
                }
                case 237: {
                    offset = 95;
                    break;
                }
                case 238: {
                    offset = 60;
                    break;
                }
                case 239: {
                    offset = 251;
                    break;
                }
                case 240: {
                    offset = 69;
                    break;
                }
                case 241: {
                    offset = 64;
                    break;
                }
                case 242: {
                    offset = 186;
                    break;
                }
                case 243: {
                    offset = 140;
                    break;
                }
                case 244: {
                    offset = 102;
                    break;
                }
                case 245: {
                    offset = 105;
                    break;
                }
                case 246: {
                    offset = 191;
                    break;
                }
                case 247: {
                    offset = 61;
                    break;
                }
                case 248: {
                    offset = 89;
                    break;
                }
                case 249: {
                    offset = 92;
                    break;
                }
                case 250: {
                    offset = 1;
                    break;
                }
                case 251: {
                    offset = 57;
                    break;
                }
                case 252: {
                    offset = 139;
                    break;
                }
                case 253: {
                    offset = 72;
                    break;
                }
                case 254: {
                    offset = 161;
                    break;
                }
                default: {
                    offset = 144;
                    break;
                }
            }
            int evenKey = (seed & 0xFF) - offset;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xFFFF) >>> 8) - offset;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int index = 0; index < charArray.length; ++index) {
                if (index % 2 == 0) {
                    charArray[index] ^= evenKey;
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ charArray[index]) & 0xFF;
                } else {
                    charArray[index] ^= oddKey;
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ charArray[index]) & 0xFF;
                }
            }
            decodedStrings[slot] = new String(charArray).intern();
        }
        return decodedStrings[slot];
    }
}
