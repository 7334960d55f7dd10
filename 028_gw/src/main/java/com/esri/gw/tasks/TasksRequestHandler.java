package com.esri.gw.tasks;

import com.esri.gw.GWFormat;
import com.esri.gw.GWRequest;
import com.esri.gw.GWRequestHandler;
import com.esri.gw.community.GWCommunity;
import com.esri.gw.content.GWContent;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWTask;
import com.esri.gw.data.GWTaskCronSchedule;
import com.esri.gw.data.GWTaskRun;
import com.esri.gw.data.GWTaskRunStatus;
import com.esri.gw.data.GWTaskState;
import com.esri.gw.data.GWUser;
import com.esri.gw.data.GWUserRole;
import com.esri.gw.resource.Messages;
import com.esri.gw.search.GWSearchResults;
import com.esri.gw.security.GWSecurityBlocker;
import com.esri.gw.security.GWSecurityPermissions;
import com.esri.gw.util.GWMacros;
import com.esri.gw.util.GWRequestHelper;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class TasksRequestHandler implements GWRequestHandler {

    protected GWSecurityPermissions perms;
    protected GWSecurityBlocker blocker;
    protected GWCommunity community;
    protected GWContent content;
    protected GWRequestHelper requestHelper;
    protected TasksManager tasksManager;
    protected boolean tasksSchedulingEnabled = false;
    protected int maxScheduledActiveTasksPerUser = 10;

    // encoded string table and the cache of decoded entries
    private static final String[] ENCODED_STRINGS;
    private static final String[] DECODED_STRINGS;

    static {
        String[] table = new String[130];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u0005';
        int pos = -1;
        int key = 38;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + chunkLength, dataLength)).toCharArray();
            int n = chars.length;
            int i = 0;
            while (i < n) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    case 4:
                        mask = 63;
                        break;
                    case 5:
                        mask = 9;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            }
            table[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0004';
            pos = -1;
            key = 50;
            secondPart = true;
        }
        ENCODED_STRINGS = table;
        DECODED_STRINGS = new String[130];
    }

    /** {@inheritDoc} */
    @Override
    public void init() {
    }

    /** {@inheritDoc} */
    @Override
    public void service(
            HttpServletRequest req,
            HttpServletResponse res,
            GWRequest greq
    )
            throws ServletException, IOException {
        GWMacros.throwForbiddenHE(!tasksSchedulingEnabled);
        GWUser requestUser = requestHelper.getRequestUser(req, greq);
        List<String> uriTokens = greq.getUriTokens();
        final String username
                = greq.getBreadcrumb(decryptString(-9309, 2930));
        final GWUser contextUser = community.getUser(username);
        // must be able to administer the user or hold the required privileges
        GWMacros.throwForbiddenHE(
                !perms.canAdministerOrHasPrivileges(
                requestUser, contextUser, decryptString(-9264, 17850), decryptString(-9259, -24341)));
        String taskId, taskRunId;
        if (tasksSchedulingEnabled && req.getRequestURI().endsWith(decryptString(-9243, 6778))) {
            greq.addBreadcrumb(decryptString(-9238, -23097));
            createTask(req, res, greq, requestUser.getUsername());
        } else {
            greq.addBreadcrumb(decryptString(-9263, -3457));
            if (!uriTokens.isEmpty()) {
                taskId = uriTokens.remove(0);
                GWTask task = tasksManager.getTask(taskId, contextUser);
                req.setAttribute(decryptString(-9232, 11329), task);
                req.setAttribute(decryptString(-9239, -2303), username);
                greq.addBreadcrumb(decryptString(-9335, 11752), taskId);
                if (!uriTokens.isEmpty()) {
                    String secondaryToken = uriTokens.remove(0);
                    if (decryptString(-9219, -18849).equalsIgnoreCase(secondaryToken)) {
                        greq.addBreadcrumb(decryptString(-9275, -29752));
                        deleteTask(req, res, greq, username, taskId);
                    } else if (decryptString(-9269, 5575).equalsIgnoreCase(secondaryToken)) {
                        greq.addBreadcrumb(decryptString(-9258, 31110));
                        editTask(req, res, greq, username, task);
                    } else if (decryptString(-9272, -9507).equalsIgnoreCase(secondaryToken)) {
                        greq.addBreadcrumb(decryptString(-9319, 32496));
                        resumeTask(req, res, greq, username, taskId);
                    } else if (decryptString(-9220, -14147).equalsIgnoreCase(secondaryToken)) {
                        greq.addBreadcrumb(decryptString(-9327, -25698));
                        pauseTask(req, res, greq, username, taskId);
                    } else if (decryptString(-9227, -12526).equalsIgnoreCase(secondaryToken)) {
                        greq.addBreadcrumb(decryptString(-9343, 24897));
                        if (!uriTokens.isEmpty()) {
                            taskRunId = uriTokens.remove(0);
                            GWTaskRun taskRun = tasksManager.getTaskRun(taskRunId, taskId);
                            greq.addBreadcrumb(decryptString(-9236, 23599), taskRunId);
                            if (!uriTokens.isEmpty()) {
                                secondaryToken = uriTokens.remove(0);
                                if (decryptString(-9275, -29752).equalsIgnoreCase(secondaryToken)) {
                                    greq.addBreadcrumb(decryptString(-9282, -16151));
                                    deleteTaskRun(req, res, greq, username, task, taskRun);
                                } else if (decryptString(-9258, 31110).equalsIgnoreCase(secondaryToken)) {
                                    greq.addBreadcrumb(decryptString(-9290, -28593));
                                    editTaskRun(req, res, greq, username, task, taskRun);
                                } else {
                                    listTasks(req, res, greq, username);
                                }
                            } else {
                                showTaskRun(req, res, greq, username, task, taskRun);

                            }
                        } else {
                            listTaskRuns(req, res, greq, username, taskId);
                        }
                    } else {
                        listTasks(req, res, greq, username);

                    }
                } else {
                    showTask(req, res, greq, username, task);

                }
            } else {
                req.setAttribute(decryptString(-9241, -10160), tasksSchedulingEnabled);
                listTasks(req, res, greq, username);

            }

        }
    }

    /**
     * Checks if the user has the right privileges.
     *
     * @param user user
     * @param taskType type of the task
     * @param taskItemId task item id
     */
    private void checkPermissions(GWUser user, String taskType, String taskItemId)
            throws ServletException, IOException {

        if (taskType.equalsIgnoreCase(decryptString(-9248, 16460))) {
            GWItem item = content.getItem(taskItemId);
            GWMacros.throwForbiddenHE(!perms.canAdminister(user, item));
            if (user.getRole().isCustom()) {
                GWMacros.throwForbiddenHE(!perms.hasPrivileges(user, decryptString(-9280, 26621)));
            }
        } else if (taskType.equalsIgnoreCase(decryptString(-9325, 32672))) {
            // the user must be licensed for the required app
            Map<String, String> appClientIds = community.getUserLicensedApps(user).getAppClientIds();
            if (!appClientIds.containsValue(decryptString(-9228, -2268))) {
                GWMacros.throwForbiddenHE(true);
            }
            GWMacros.throwForbiddenHE(!perms.canAdminister(user, content.getItem(taskItemId)));
            if (user.getRole().isCustom()) {
                GWMacros.throwForbiddenHE(!perms.hasPrivileges(user, decryptString(-9283, -5400), decryptString(-9287, -8627)));
            } else if (user.getRole().equals(GWUserRole.account_publisher) || user.getRole().equals(GWUserRole.account_admin)) {
                // ok
            } else {
                GWMacros.throwForbiddenHE(true);
            }

        }

    }

    /**
     * Creates a scheduled task.
     */
    private void createTask(
            HttpServletRequest req,
            HttpServletResponse res,
            GWRequest greq,
            String username
    )
            throws ServletException, IOException {

        final GWFormat format = greq.getFormat();

        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);

        blocker.throwHEIfDisabled(req, greq);

        String forwardJsp = decryptString(-9284, 95) + format + decryptString(-9314, -29208);

        GWUser user = community.getUser(username);

        boolean jsonRedirect = (username == null && decryptString(-9233, 27104).equalsIgnoreCase(req.getMethod()));
        if (GWMacros.throwHEIfJsonRedirectLoginIfHtml(req, res, jsonRedirect, format)) {
            return;
        }
        GWMacros.throwForbiddenHE(username == null);
        req.setAttribute(decryptString(-9307, -27400), user);
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, forwardJsp)) {
            return;
        }

        GWMacros.throwHEIfNotPost(req.getMethod());

        long activeTaskCount = tasksManager.getAllTasksCount(user, decryptString(-9304, -21963));
        GWMacros.throwBadRequestHE(activeTaskCount >= maxScheduledActiveTasksPerUser,
                decryptString(-9252, 23444), Messages.getString(decryptString(-9231, -546)));

        String taskType = GWUtil.getParamIgnoreCase(decryptString(-9399, -21308), req);

        if (GWUtil.isEmpty(taskType)
                || (!taskType.equalsIgnoreCase(decryptString(-9265, 11696)) && !taskType.equalsIgnoreCase(decryptString(-9262, -28394)))) {
            GWMacros.throwBadRequestHE(true, decryptString(-9257, 8105), Messages.getString(decryptString(-9332, 12392)));
        }
        String taskItemId = GWUtil.getParamIgnoreCase(decryptString(-9308, 16643), req);

        if (!GWUtil.isEmpty(taskItemId)) {
            GWItem item = content.getItem(taskItemId);
            GWMacros.throwBadRequestHE(item == null,
                    decryptString(-9247, -21363), Messages.getString(decryptString(-9268, 26453)));
            GWMacros.throwForbiddenHE(!item.getOwner().equalsIgnoreCase(user.getUsername()),
                    decryptString(-9339, -19120), Messages.getString(decryptString(-9267, 24766)));
        }
        checkPermissions(user, taskType, taskItemId);

        String taskName = GWUtil.getParamIgnoreCase(decryptString(-9222, -29359), req);
        GWMacros.throwBadRequestHE(!GWUtil.isEmpty(taskName) && taskName.length() > 100,
                decryptString(-9311, -15374), Messages.getString(decryptString(-9260, -20190)));

        String taskParameters = GWUtil.getParamIgnoreCase(decryptString(-9251, 22115), req);
        JSONObject taskParamsJSON = null;
        if (GWUtil.isValidJson(taskParameters)) {
            taskParamsJSON = new JSONObject(taskParameters);
        }

        GWTaskCronSchedule cronSchedule = new GWTaskCronSchedule();

        String minute = GWUtil.getParamIgnoreCase(decryptString(-9340, -11206), req);
        if (!GWUtil.isEmpty(minute)) {
            cronSchedule.setMinute(minute);
            GWMacros.throwBadRequestHE(!cronSchedule.isValid(),
                    decryptString(-9334, 3343), Messages.getString(decryptString(-9289, -20076)));
        }

        String hour = GWUtil.getParamIgnoreCase(decryptString(-9253, 6442), req);
        if (!GWUtil.isEmpty(hour)) {
            cronSchedule.setHour(hour);
            GWMacros.throwBadRequestHE(!cronSchedule.isValid(),
                    decryptString(-9245, 14636), Messages.getString(decryptString(-9329, 13685)));
        }

        String dayOfMonth = GWUtil.getParamIgnoreCase(decryptString(-9316, 2758), req);
        String dayOfWeek = GWUtil.getParamIgnoreCase(decryptString(-9320, -3873), req);
        if (!GWUtil.isEmpty(dayOfMonth) && !GWUtil.isEmpty(dayOfWeek)) {
            cronSchedule.setDayOfMonth(dayOfMonth);
            cronSchedule.setDayOfWeek(dayOfWeek);
            GWMacros.throwBadRequestHE(!cronSchedule.isValid(),
                    decryptString(-9246, 786), Messages.getString(decryptString(-9342, -20286)));
        } else if (!GWUtil.isEmpty(dayOfMonth)) {
            cronSchedule.setDayOfMonth(dayOfMonth);
            GWMacros.throwBadRequestHE(!cronSchedule.isValid(),
                    decryptString(-9294, 2006), Messages.getString(decryptString(-9317, -89)));
        } else if (!GWUtil.isEmpty(dayOfWeek)) {
            cronSchedule.setDayOfWeek(dayOfWeek);
            GWMacros.throwBadRequestHE(!cronSchedule.isValid(),
                    decryptString(-9301, 7244), Messages.getString(decryptString(-9218, 10016)));
        }

        String month = GWUtil.getParamIgnoreCase(decryptString(-9321, 8380), req);
        if (!GWUtil.isEmpty(month)) {
            cronSchedule.setMonth(month);
            GWMacros.throwBadRequestHE(!cronSchedule.isValid(),
                    decryptString(-9274, -20935), Messages.getString(decryptString(-9285, -16446)));
        }

        String taskLifespanInDays = GWUtil.getParamIgnoreCase(decryptString(-9288, 4116), req);
        int numberOfDaysTaskRunInfoRetained = -1;
        if (!GWUtil.isEmpty(taskLifespanInDays) && StringUtils.isNumeric(taskLifespanInDays)) {
            numberOfDaysTaskRunInfoRetained = Integer.parseInt(taskLifespanInDays);

        }

        String runExpiryTime = GWUtil.getParamIgnoreCase(decryptString(-9313, 20366), req);
        long expiryTime = -1;
        if (!GWUtil.isEmpty(runExpiryTime)) {
            expiryTime = Long.parseLong(runExpiryTime);

        }
        String timeToStaleInHours = GWUtil.getParamIgnoreCase(decryptString(-9296, 26465), req);
        long timeToStale = -1;
        if (!GWUtil.isEmpty(timeToStaleInHours)) {
            timeToStale = Long.parseLong(timeToStaleInHours);

        }

        GWTask task = tasksManager.createTask(taskType, taskName, taskItemId, taskParamsJSON, cronSchedule,
                numberOfDaysTaskRunInfoRetained, expiryTime, timeToStale, null, user);

        req.setAttribute(decryptString(-9266, 3215), task);
        if (format == GWFormat.json) {
            req.getRequestDispatcher(forwardJsp).forward(req, res);
        } else {
            String contextName = GWUtil.getContextPath(req);
            String sTaskId = task.getTaskId();
            res.sendRedirect(contextName + decryptString(-9229, -4274) + user.getUsername() + decryptString(-9341, -255) + sTaskId);
        }
    }

    /**
     * Shows details of a task run.
     *      */
    private void showTaskRun(
            HttpServletRequest req,
            HttpServletResponse res,
            GWRequest greq,
            String username,
            GWTask task,
            GWTaskRun taskRun
    )
            throws ServletException, IOException {
        final GWFormat format = greq.getFormat();
        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        blocker.throwHEIfDisabled(req, greq);

        String forwardJsp = decryptString(-9322, 7016) + format + decryptString(-9314, -29208);

        GWMacros.throwBadRequestHE(task == null, decryptString(-9305, 8424), Messages.getString(decryptString(-9305, 8424)));
        GWMacros.throwBadRequestHE(taskRun == null, decryptString(-9318, 30498), Messages.getString(decryptString(-9318, 30498)));

        req.setAttribute(decryptString(-9266, 3215), task);
        req.setAttribute(decryptString(-9240, -21110), taskRun);

        req.getRequestDispatcher(forwardJsp).forward(req, res);

    }

    /**
     * Shows details of a task.
     *      */
    private void showTask(
            HttpServletRequest req,
            HttpServletResponse res,
            GWRequest greq,
            String username,
            GWTask task
    )
            throws ServletException, IOException {
        final GWFormat format = greq.getFormat();
        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        blocker.throwHEIfDisabled(req, greq);

        String forwardJsp = decryptString(-9336, 32127) + format + decryptString(-9314, -29208);

        GWMacros.throwBadRequestHE(task == null, decryptString(-9305, 8424), Messages.getString(decryptString(-9305, 8424)));

        req.setAttribute(decryptString(-9266, 3215), task);
        req.setAttribute(decryptString(-9239, -2303), username);

        req.getRequestDispatcher(forwardJsp).forward(req, res);

    }

    /**
     * Lists all the existing tasks.
     *      */
    private void listTasks(
            HttpServletRequest req,
            HttpServletResponse res,
            GWRequest greq,
            final String username
    )
            throws ServletException, IOException {

        GWFormat format = greq.getFormat();
        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        blocker.throwHEIfDisabled(req, greq);
        String forwardJsp = decryptString(-9255, 1645) + format + decryptString(-9314, -29208);

        GWUser user = community.getUser(username);
        String pageParam = GWUtil.getParamIgnoreCase(decryptString(-9400, 7686), req);

        int page = 1;
        if (!GWUtil.isEmpty(pageParam)) {
            page = Integer.parseInt(pageParam);
        }

        String nPerPageParam = GWUtil.getParamIgnoreCase(decryptString(-9226, -28999), req);

        int nPerPage = 10;
        if (!GWUtil.isEmpty(nPerPageParam)) {
            nPerPage = Integer.parseInt(nPerPageParam);
        }
        String sortFieldsParam = GWUtil.getParamIgnoreCase(decryptString(-9291, -31373), req);
        List<String> sortFields = GWUtil.getUniqueList(GWUtil.isEmpty(sortFieldsParam) ? null : sortFieldsParam, false);

        String q = GWUtil.getParamIgnoreCase(decryptString(-9292, 3111), req);
        String taskTypeStr = GWUtil.getParamIgnoreCase(decryptString(-9279, -27776), req);
        GWSearchResults searchResults = tasksManager.getAllTasks(user, (page - 1) * nPerPage + 1, nPerPage,
                taskTypeStr == null ? null : Collections.singletonList(taskTypeStr), null, null, null,
                sortFields.isEmpty() ? null : sortFields.get(0), false);

        req.setAttribute(decryptString(-9270, -10668), searchResults);

        req.setAttribute(decryptString(-9338, -2796),
                maxScheduledActiveTasksPerUser - tasksManager.getAllTasksCount(user, decryptString(-9323, -15606)));
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, forwardJsp)) {
            return;
        }

        req.getRequestDispatcher(forwardJsp).forward(req, res);

    }

    /**
     * Lists all the task runs.
     *      */
    private void listTaskRuns(
            HttpServletRequest req,
            HttpServletResponse res,
            GWRequest greq,
            final String username,
            String taskId
    )
            throws ServletException, IOException {
        GWFormat format = greq.getFormat();
        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        blocker.throwHEIfDisabled(req, greq);
        String forwardJsp = decryptString(-9331, 1091) + format + decryptString(-9314, -29208);
        GWUser user = community.getUser(username);
        GWTask task = tasksManager.getTask(taskId, user);
        GWMacros.throwBadRequestHE(task == null, decryptString(-9305, 8424), Messages.getString(decryptString(-9305, 8424)));

        List<GWTaskRun> taskRuns = tasksManager.getAllTaskRuns(taskId);
        req.setAttribute(decryptString(-9266, 3215), task);
        req.setAttribute(decryptString(-9273, -7632), taskRuns);
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, forwardJsp)) {
            return;
        }

        req.getRequestDispatcher(forwardJsp).forward(req, res);

    }

    /**
     * Edits an already existing task with some or all of the task parameters.
     *      */
    private void editTask(
            HttpServletRequest req,
            HttpServletResponse res,
            GWRequest greq,
            final String username,
            GWTask task
    )
            throws ServletException, IOException {

        GWFormat format = greq.getFormat();

        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        blocker.throwHEIfDisabled(req, greq);

        String forwardJsp = decryptString(-9261, 17842) + format + decryptString(-9314, -29208);

        GWUser user = community.getUser(username);
        req.setAttribute(decryptString(-9239, -2303), user.getUsername());
        req.setAttribute(decryptString(-9266, 3215), task);

        GWMacros.throwBadRequestHE(task == null, decryptString(-9305, 8424), Messages.getString(decryptString(-9305, 8424)));
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, forwardJsp)) {
            return;
        }

        GWMacros.throwHEIfNotPost(req.getMethod());

        String taskType = GWUtil.getParamIgnoreCase(decryptString(-9225, 14354), req);
        String taskItemId = GWUtil.getParamIgnoreCase(decryptString(-9279, -27776), req);

        if (!GWUtil.isEmpty(taskItemId)) {
            GWItem item = content.getItem(taskItemId);
            GWMacros.throwBadRequestHE(item == null,
                    decryptString(-9268, 26453), Messages.getString(decryptString(-9268, 26453)));
            GWMacros.throwForbiddenHE(!perms.canAdminister(user, item),
                    decryptString(-9267, 24766), Messages.getString(decryptString(-9267, 24766)));
        }
        checkPermissions(user, taskType, taskItemId);
        String taskName = GWUtil.getParamIgnoreCase(decryptString(-9250, 26736), req);
        GWMacros.throwBadRequestHE(!GWUtil.isEmpty(taskName) && taskName.length() > 100,
                decryptString(-9260, -20190), Messages.getString(decryptString(-9260, -20190)));

        String taskParameters = GWUtil.getParamIgnoreCase(decryptString(-9249, -18679), req);
        JSONObject taskParamsJSON = null;
        if (GWUtil.isValidJson(taskParameters)) {
            taskParamsJSON = new JSONObject(taskParameters);
        }

        GWTaskCronSchedule cronSchedule = new GWTaskCronSchedule();

        String minute = GWUtil.getParamIgnoreCase(decryptString(-9286, 5308), req);
        if (!GWUtil.isEmpty(minute)) {
            cronSchedule.setMinute(minute);
            GWMacros.throwBadRequestHE(!cronSchedule.isValid(),
                    decryptString(-9289, -20076), Messages.getString(decryptString(-9289, -20076)));
        }

        String hour = GWUtil.getParamIgnoreCase(decryptString(-9300, 14727), req);
        if (!GWUtil.isEmpty(hour)) {
            cronSchedule.setHour(hour);
            GWMacros.throwBadRequestHE(!cronSchedule.isValid(),
                    decryptString(-9329, 13685), Messages.getString(decryptString(-9329, 13685)));
        }

        String dayOfMonth = GWUtil.getParamIgnoreCase(decryptString(-9297, -14932), req);
        String dayOfWeek = GWUtil.getParamIgnoreCase(decryptString(-9310, -28689), req);
        if (!GWUtil.isEmpty(dayOfMonth) && !GWUtil.isEmpty(dayOfWeek)) {
            cronSchedule.setDayOfMonth(dayOfMonth);
            cronSchedule.setDayOfWeek(dayOfWeek);
            GWMacros.throwBadRequestHE(!cronSchedule.isValid(),
                    decryptString(-9342, -20286), Messages.getString(decryptString(-9342, -20286)));
        } else if (!GWUtil.isEmpty(dayOfMonth)) {
            cronSchedule.setDayOfMonth(dayOfMonth);
            GWMacros.throwBadRequestHE(!cronSchedule.isValid(),
                    decryptString(-9317, -89), Messages.getString(decryptString(-9317, -89)));
        } else if (!GWUtil.isEmpty(dayOfWeek)) {
            cronSchedule.setDayOfWeek(dayOfWeek);
            GWMacros.throwBadRequestHE(!cronSchedule.isValid(),
                    decryptString(-9218, 10016), Messages.getString(decryptString(-9218, 10016)));
        }

        String month = GWUtil.getParamIgnoreCase(decryptString(-9271, -26065), req);
        if (!GWUtil.isEmpty(month)) {
            cronSchedule.setMonth(month);
            GWMacros.throwBadRequestHE(!cronSchedule.isValid(),
                    decryptString(-9285, -16446), Messages.getString(decryptString(-9285, -16446)));
        }

        String runDescription = GWUtil.getParamIgnoreCase(decryptString(-9237, -20610), req);
        String runExpiryTime = GWUtil.getParamIgnoreCase(decryptString(-9244, 31557), req);
        long expiryTime = -1;

        if (!GWUtil.isEmpty(runExpiryTime)) {
            expiryTime = Long.parseLong(runExpiryTime);

        }
        String timeToStaleInHours = GWUtil.getParamIgnoreCase(decryptString(-9295, 21707), req);
        long timeToStale = -1;
        if (!GWUtil.isEmpty(timeToStaleInHours)) {
            timeToStale = Long.parseLong(timeToStaleInHours);

        }

        GWTask editedTask = tasksManager.editTask(task, taskType, taskName, taskItemId, taskParamsJSON,
                cronSchedule, runDescription, expiryTime, timeToStale, null, user);

        req.setAttribute(decryptString(-9266, 3215), editedTask);
        req.setAttribute(decryptString(-9335, 11752), editedTask.getTaskId());
        if (format == GWFormat.json) {
            req.getRequestDispatcher(forwardJsp).forward(req, res);
        } else {
            String contextName = GWUtil.getContextPath(req);
            String sTaskId = task.getTaskId();
            res.sendRedirect(contextName + decryptString(-9229, -4274) + user.getUsername() + decryptString(-9341, -255) + sTaskId);
        }

    }

    /**
     * Deletes a scheduled task.
     *      */
    private void deleteTask(
            HttpServletRequest req,
            HttpServletResponse res,
            GWRequest greq,
            final String username,
            String taskId
    )
            throws ServletException, IOException {

        GWFormat format = greq.getFormat();

        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        blocker.throwHEIfDisabled(req, greq);

        String forwardJsp = decryptString(-9333, -32245) + format + decryptString(-9314, -29208);

        GWUser user = community.getUser(username);
        req.setAttribute(decryptString(-9239, -2303), user.getUsername());
        req.setAttribute(decryptString(-9335, 11752), taskId);

        GWTask task = tasksManager.getTask(taskId, user);
        GWMacros.throwBadRequestHE(task == null, decryptString(-9305, 8424), Messages.getString(decryptString(-9305, 8424)));
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, forwardJsp)) {
            return;
        }

        GWMacros.throwHEIfNotPost(req.getMethod());
        String taskType = task.getTaskType();
        String taskItemId = task.getItemId();

        checkPermissions(user, taskType, taskItemId);
        tasksManager.deleteTask(taskId, user);

        if (format == GWFormat.json) {
            req.getRequestDispatcher(forwardJsp).forward(req, res);
        } else {
            String contextName = GWUtil.getContextPath(req);

            res.sendRedirect(contextName + decryptString(-9229, -4274) + user.getUsername() + decryptString(-9276, 1804));
        }

    }

    /**
     * Pauses a task.
     * @param taskId ID corresponding to the task to be paused
     *      */
    private void pauseTask(
            HttpServletRequest req,
            HttpServletResponse res,
            GWRequest greq,
            final String username,
            String taskId
    )
            throws ServletException, IOException {

        GWFormat format = greq.getFormat();

        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        blocker.throwHEIfDisabled(req, greq);

        String forwardJsp = decryptString(-9254, 9430) + format + decryptString(-9277, 24159);

        GWUser user = community.getUser(username);
        req.setAttribute(decryptString(-9298, 14500), user.getUsername());
        req.setAttribute(decryptString(-9306, 7350), taskId);

        GWTask task = tasksManager.getTask(taskId, user);
        GWMacros.throwBadRequestHE(task == null, decryptString(-9330, 13845), Messages.getString(decryptString(-9305, 8424)));
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, forwardJsp)) {
            return;
        }

        GWMacros.throwHEIfNotPost(req.getMethod());
        String taskType = task.getTaskType();
        String taskItemId = task.getItemId();

        checkPermissions(user, taskType, taskItemId);
        if (task.isActive()) {

            tasksManager.setActiveState(taskId, user, false, GWTaskState.paused);
        }

        if (format == GWFormat.json) {
            req.getRequestDispatcher(forwardJsp).forward(req, res);
        } else {
            String contextName = GWUtil.getContextPath(req);

            res.sendRedirect(contextName + decryptString(-9299, -62) + user.getUsername() + decryptString(-9344, 8606) + taskId);
        }

    }

    /**
     * Resumes a task that was paused earlier.
     *
     * @param taskId ID corresponding to the task to be resumed
     *      */
    private void resumeTask(
            HttpServletRequest req,
            HttpServletResponse res,
            GWRequest greq,
            final String username,
            String taskId
    )
            throws ServletException, IOException {

        GWFormat format = greq.getFormat();

        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        blocker.throwHEIfDisabled(req, greq);

        String forwardJsp = decryptString(-9217, -25639) + format + decryptString(-9314, -29208);

        GWUser user = community.getUser(username);
        req.setAttribute(decryptString(-9239, -2303), user.getUsername());
        req.setAttribute(decryptString(-9335, 11752), taskId);

        GWTask task = tasksManager.getTask(taskId, user);
        GWMacros.throwBadRequestHE(task == null, decryptString(-9305, 8424), Messages.getString(decryptString(-9305, 8424)));
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, forwardJsp)) {
            return;
        }

        GWMacros.throwHEIfNotPost(req.getMethod());
        String taskType = task.getTaskType();
        String taskItemId = task.getItemId();

        checkPermissions(user, taskType, taskItemId);
        long activeTaskCount = tasksManager.getAllTasksCount(user, decryptString(-9323, -15606));
        GWMacros.throwBadRequestHE(activeTaskCount >= maxScheduledActiveTasksPerUser,
                decryptString(-9231, -546), Messages.getString(decryptString(-9231, -546)));
        if (!task.isActive()) {

            tasksManager.setActiveState(taskId, user, true, GWTaskState.active);
            if (task.getTaskState().equals(GWTaskState.completed)) {
                tasksManager.resetTaskGeneration(task, user);
            }
        }

        if (format == GWFormat.json) {
            req.getRequestDispatcher(forwardJsp).forward(req, res);
        } else {
            String contextName = GWUtil.getContextPath(req);
            res.sendRedirect(contextName + decryptString(-9229, -4274) + user.getUsername() + decryptString(-9341, -255) + taskId);
        }

    }

    /**
     * Deletes a task run.
     */
    private void deleteTaskRun(
            HttpServletRequest req,
            HttpServletResponse res,
            GWRequest greq,
            final String username,
            GWTask task,
            GWTaskRun taskRun
    )
            throws ServletException, IOException {

        GWFormat format = greq.getFormat();

        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        blocker.throwHEIfDisabled(req, greq);

        String forwardJsp = decryptString(-9234, 6006) + format + decryptString(-9314, -29208);

        GWUser user = community.getUser(username);
        req.setAttribute(decryptString(-9239, -2303), user.getUsername());
        req.setAttribute(decryptString(-9335, 11752), task.getTaskId());
        req.setAttribute(decryptString(-9235, 28612), taskRun.getRunId());

        GWMacros.throwBadRequestHE(task == null, decryptString(-9305, 8424), Messages.getString(decryptString(-9305, 8424)));
        GWMacros.throwBadRequestHE(taskRun == null, decryptString(-9281, 2152), Messages.getString(decryptString(-9318, 30498)));
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, forwardJsp)) {
            return;
        }

        GWMacros.throwHEIfNotPost(req.getMethod());
        String taskType = task.getTaskType();
        String taskItemId = task.getItemId();
        checkPermissions(user, taskType, taskItemId);
        GWMacros.throwForbiddenHE(task == null);
        tasksManager.deleteTaskRun(user, taskRun, task.getTaskId());

        if (format == GWFormat.json) {
            req.getRequestDispatcher(forwardJsp).forward(req, res);
        } else {
            String contextName = GWUtil.getContextPath(req);

            res.sendRedirect(contextName + decryptString(-9229, -4274) + user.getUsername() + decryptString(-9341, -255) + task.getTaskId() + decryptString(-9278, 9440));
        }

    }

    /**
     * Edits a task run.
     */
    private void editTaskRun(
            HttpServletRequest req,
            HttpServletResponse res,
            GWRequest greq,
            final String username,
            GWTask task,
            GWTaskRun taskRun
    )
            throws ServletException, IOException {

        GWFormat format = greq.getFormat();

        GWMacros.throwInvalidFormatHE(format, GWFormat.html, GWFormat.json);
        blocker.throwHEIfDisabled(req, greq);

        String forwardJsp = decryptString(-9324, -187) + format + decryptString(-9314, -29208);

        GWUser user = community.getUser(username);
        req.setAttribute(decryptString(-9239, -2303), user.getUsername());
        req.setAttribute(decryptString(-9266, 3215), task);
        req.setAttribute(decryptString(-9293, 15627), taskRun);

        GWMacros.throwBadRequestHE(task == null, decryptString(-9305, 8424), Messages.getString(decryptString(-9305, 8424)));
        GWMacros.throwBadRequestHE(taskRun == null, decryptString(-9318, 30498), Messages.getString(decryptString(-9318, 30498)));
        if (GWMacros.emptyQueryStringHtmlForward(req, res, format, forwardJsp)) {
            return;
        }

        GWMacros.throwHEIfNotPost(req.getMethod());
        String taskType = task.getTaskType();
        String taskItemId = task.getItemId();
        checkPermissions(user, taskType, taskItemId);

        String status = GWUtil.getParamIgnoreCase(decryptString(-9326, 30118), req);
        GWTaskRunStatus taskRunStatus = null;
        try {
            taskRunStatus = GWTaskRunStatus.valueOf(status);
        } catch (IllegalArgumentException e) {

            GWMacros.throwBadRequestHE(true,
                    decryptString(-9221, 26288), Messages.getString(decryptString(-9230, 23598)));
        }

        String description = GWUtil.getParamIgnoreCase(decryptString(-9224, -13569), req);
        GWMacros.throwForbiddenHE(task == null);

        GWTaskRun editedRun = tasksManager.editTaskRun(taskRun, taskRunStatus, description);

        req.setAttribute(decryptString(-9240, -21110), editedRun);

        if (format == GWFormat.json) {
            req.getRequestDispatcher(forwardJsp).forward(req, res);
        } else {
            String contextName = GWUtil.getContextPath(req);

            res.sendRedirect(contextName + decryptString(-9229, -4274) + user.getUsername() + decryptString(-9341, -255) + task.getTaskId() + decryptString(-9242, -17628) + taskRun.getRunId());
        }

    }

    /**
     * Sets blocker.
     *
     * @param blocker request blocking manager
     */
    public void setBlocker(GWSecurityBlocker blocker) {
        this.blocker = blocker;
    }

    /**
     * Sets the content manager.
     *
     * @param content content manager
     */
    public void setContent(GWContent content) {
        this.content = content;
    }

    /**
     * Sets permissions component for the class.
     *
     * @param perms permissions component
     */
    public void setPerms(GWSecurityPermissions perms) {
        this.perms = perms;
    }

    /**
     * Sets the community manager.
     *
     * @param community community manager
     */
    public void setCommunity(GWCommunity community) {
        this.community = community;
    }

    /**
     * Sets the tasks manager.
     *
     * @param tasksManager task manager
     */
    public void setTasksManager(TasksManager tasksManager) {
        this.tasksManager = tasksManager;
    }

    /**
     * Sets the request helper.
     *
     * @param requestHelper request helper
     */
    public void setRequestHelper(GWRequestHelper requestHelper) {
        this.requestHelper = requestHelper;
    }

    public void setTasksSchedulingEnabled(boolean tasksSchedulingEnabled) {
        this.tasksSchedulingEnabled = tasksSchedulingEnabled;
    }

    public void setMaxScheduledActiveTasksPerUser(int maxScheduledActiveTasksPerUser) {
        this.maxScheduledActiveTasksPerUser = maxScheduledActiveTasksPerUser;
    }

    /**
     * Decodes an entry of the string table, caching the result.
     */
    private static String decryptString(int index, int salt) {
        int slot = (index ^ 0xffffdbc9) & 0xffff;
        if (DECODED_STRINGS[slot] == null) {
            char[] chars = ENCODED_STRINGS[slot].toCharArray();
            if (chars.length == 0) {
                return "";
            }
            int seed;
            switch (chars[0] & 0xff) {
                case 0: seed = 189; break;
                case 1: seed = 93; break;
                case 2: seed = 63; break;
                case 3: seed = 220; break;
                case 4: seed = 181; break;
                case 5: seed = 219; break;
                case 6: seed = 168; break;
                case 7: seed = 198; break;
                case 8: seed = 4; break;
                case 9: seed = 109; break;
                case 10: seed = 141; break;
                case 11: seed = 186; break;
                case 12: seed = 161; break;
                case 13: seed = 10; break;
                case 14: seed = 74; break;
                case 15: seed = 203; break;
                case 16: seed = 148; break;
                case 17: seed = 77; break;
                case 18: seed = 35; break;
                case 19: seed = 68; break;
                case 20: seed = 252; break;
                case 21: seed = 57; break;
                case 22: seed = 175; break;
                case 23: seed = 128; break;
                case 24: seed = 102; break;
                case 25: seed = 91; break;
                case 26: seed = 239; break;
                case 27: seed = 87; break;
                case 28: seed = 229; break;
                case 29: seed = 14; break;
                case 30: seed = 135; break;
                case 31: seed = 40; break;
                case 32: seed = 69; break;
                case 33: seed = 36; break;
                case 34: seed = 70; break;
                case 35: seed = 234; break;
                case 36: seed = 22; break;
                case 37: seed = 138; break;
                case 38: seed = 207; break;
                case 39: seed = 78; break;
                case 40: seed = 222; break;
                case 41: seed = 208; break;
                case 42: seed = 209; break;
                case 43: seed = 33; break;
                case 44: seed = 23; break;
                case 45: seed = 245; break;
                case 46: seed = 126; break;
                case 47: seed = 154; break;
                case 48: seed = 159; break;
                case 49: seed = 121; break;
                case 50: seed = 243; break;
                case 51: seed = 5; break;
                case 52: seed = 205; break;
                case 53: seed = 195; break;
                case 54: seed = 116; break;
                case 55: seed = 169; break;
                case 56: seed = 164; break;
                case 57: seed = 190; break;
                case 58: seed = 167; break;
                case 59: seed = 29; break;
                case 60: seed = 54; break;
                case 61: seed = 18; break;
                case 62: seed = 183; break;
                case 63: seed = 49; break;
                case 64: seed = 15; break;
                case 65: seed = 139; break;
                case 66: seed = 136; break;
                case 67: seed = 89; break;
                case 68: seed = 97; break;
                case 69: seed = 9; break;
                case 70: seed = 31; break;
                case 71: seed = 30; break;
                case 72: seed = 114; break;
                case 73: seed = 113; break;
                case 74: seed = 127; break;
                case 75: seed = 225; break;
                case 76: seed = 56; break;
                case 77: seed = 11; break;
                case 78: seed = 182; break;
                case 79: seed = 210; break;
                case 80: seed = 107; break;
                case 81: seed = 130; break;
                case 82: seed = 46; break;
                case 83: seed = 226; break;
                case 84: seed = 240; break;
                case 85: seed = 172; break;
                case 86: seed = 157; break;
                case 87: seed = 26; break;
                case 88: seed = 241; break;
                case 89: seed = 144; break;
                case 90: seed = 140; break;
                case 91: seed = 38; break;
                case 92: seed = 103; break;
                case 93: seed = 185; break;
                case 94: seed = 147; break;
                case 95: seed = 163; break;
                case 96: seed = 94; break;
                case 97: seed = 232; break;
                case 98: seed = 62; break;
                case 99: seed = 110; break;
                case 100: seed = 174; break;
                case 101: seed = 152; break;
                case 102: seed = 61; break;
                case 103: seed = 228; break;
                case 104: seed = 53; break;
                case 105: seed = 246; break;
                case 106: seed = 131; break;
                case 107: seed = 65; break;
                case 108: seed = 150; break;
                case 109: seed = 81; break;
                case 110: seed = 13; break;
                case 111: seed = 41; break;
                case 112: seed = 19; break;
                case 113: seed = 75; break;
                case 114: seed = 230; break;
                case 115: seed = 73; break;
                case 116: seed = 58; break;
                case 117: seed = 47; break;
                case 118: seed = 196; break;
                case 119: seed = 179; break;
                case 120: seed = 8; break;
                case 121: seed = 43; break;
                case 122: seed = 112; break;
                case 123: seed = 214; break;
                case 124: seed = 132; break;
                case 125: seed = 223; break;
                case 126: seed = 96; break;
                case 127: seed = 108; break;
                case 128: seed = 118; break;
                case 129: seed = 6; break;
                case 130: seed = 204; break;
                case 131: seed = 115; break;
                case 132: seed = 125; break;
                case 133: seed = 206; break;
                case 134: seed = 155; break;
                case 135: seed = 202; break;
                case 136: seed = 251; break;
                case 137: seed = 134; break;
                case 138: seed = 98; break;
                case 139: seed = 104; break;
                case 140: seed = 1; break;
                case 141: seed = 39; break;
                case 142: seed = 217; break;
                case 143: seed = 227; break;
                case 144: seed = 247; break;
                case 145: seed = 213; break;
                case 146: seed = 191; break;
                case 147: seed = 82; break;
                case 148: seed = 255; break;
                case 149: seed = 250; break;
                case 150: seed = 193; break;
                case 151: seed = 192; break;
                case 152: seed = 231; break;
                case 153: seed = 86; break;
                case 154: seed = 187; break;
                case 155: seed = 42; break;
                case 156: seed = 34; break;
                case 157: seed = 146; break;
                case 158: seed = 188; break;
                case 159: seed = 71; break;
                case 160: seed = 142; break;
                case 161: seed = 76; break;
                case 162: seed = 254; break;
                case 163: seed = 253; break;
                case 164: seed = 153; break;
                case 165: seed = 52; break;
                case 166: seed = 99; break;
                case 167: seed = 178; break;
                case 168: seed = 162; break;
                case 169: seed = 28; break;
                case 170: seed = 199; break;
                case 171: seed = 16; break;
                case 172: seed = 244; break;
                case 173: seed = 197; break;
                case 174: seed = 95; break;
                case 175: seed = 211; break;
                case 176: seed = 233; break;
                case 177: seed = 194; break;
                case 178: seed = 177; break;
                case 179: seed = 90; break;
                case 180: seed = 124; break;
                case 181: seed = 200; break;
                case 182: seed = 237; break;
                case 183: seed = 67; break;
                case 184: seed = 238; break;
                case 185: seed = 101; break;
                case 186: seed = 151; break;
                case 187: seed = 176; break;
                case 188: seed = 242; break;
                case 189: seed = 156; break;
                case 190: seed = 215; break;
                case 191: seed = 25; break;
                case 192: seed = 133; break;
                case 193: seed = 117; break;
                case 194: seed = 0; break;
                case 195: seed = 66; break;
                case 196: seed = 88; break;
                case 197: seed = 80; break;
                case 198: seed = 51; break;
                case 199: seed = 59; break;
                case 200: seed = 2; break;
                case 201: seed = 120; break;
                case 202: seed = 85; break;
                case 203: seed = 83; break;
                case 204: seed = 55; break;
                case 205: seed = 137; break;
                case 206: seed = 100; break;
                case 207: seed = 7; break;
                case 208: seed = 119; break;
                case 209: seed = 184; break;
                case 210: seed = 143; break;
                case 211: seed = 216; break;
                case 212: seed = 158; break;
                case 213: seed = 20; break;
                case 214: seed = 221; break;
                case 215: seed = 48; break;
                case 216: seed = 145; break;
                case 217: seed = 84; break;
                case 218: seed = 72; break;
                case 219: seed = 21; break;
                case 220: seed = 201; break;
                case 221: seed = 44; break;
                case 222: seed = 224; break;
                case 223: seed = 165; break;
                case 224: seed = 180; break;
                case 225: seed = 236; break;
                case 226: seed = 37; break;
                case 227: seed = 122; break;
                case 228: seed = 27; break;
                case 229: seed = 248; break;
                case 230: seed = 32; break;
                case 231: seed = 64; break;
                case 232: seed = 170; break;
                case 233: seed = 92; break;
                case 234: seed = 171; break;
                case 235: seed = 79; break;
                case 236: seed = 218; break;
                case 237: seed = 149; break;
                case 238: seed = 60; break;
                case 239: seed = 45; break;
                case 240: seed = 106; break;
                case 241: seed = 12; break;
                case 242: seed = 160; break;
                case 243: seed = 105; break;
                case 244: seed = 3; break;
                case 245: seed = 129; break;
                case 246: seed = 50; break;
                case 247: seed = 212; break;
                case 248: seed = 123; break;
                case 249: seed = 111; break;
                case 250: seed = 24; break;
                case 251: seed = 249; break;
                case 252: seed = 235; break;
                case 253: seed = 173; break;
                case 254: seed = 166; break;
                default: seed = 17; break;
            }
            int low = (salt & 0xff) - seed;
            if (low < 0) {
                low += 256;
            }
            int high = ((salt & 0xffff) >>> 8) - seed;
            if (high < 0) {
                high += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                char c = chars[pos];
                if (pos % 2 == 0) {
                    chars[pos] = (char) (c ^ low);
                    low = ((low >>> 3 | low << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (c ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[pos]) & 0xff;
                }
            }
            DECODED_STRINGS[slot] = new String(chars).intern();
        }
        return DECODED_STRINGS[slot];
    }

}
