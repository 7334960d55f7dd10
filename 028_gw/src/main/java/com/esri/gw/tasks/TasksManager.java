/*
 * Manages scheduled tasks and their runs for a user's organization: creating, editing, deleting,
 * reassigning, enabling and disabling tasks, listing them in pages, and editing or deleting
 * individual runs. Each change is written through the shared GWDatabase first; only when that call
 * reports success does the method log the outcome and, if an audit broadcaster is set, send an
 * AuditMessage. Deletes then remove the task's or run's file resources from the task's item
 * through ItemFileResourceManager. After a run is edited, checkFailuresToDisable may turn the task
 * off after repeated failures and send a notification. Message keys and audit action names come
 * from decodeString, which decodes a static table once per entry and caches the result.
 */
package com.esri.gw.tasks;

import com.esri.gw.GWException;
import com.esri.gw.async.messages.AuditMessage;
import com.esri.gw.broadcast.GWJobMessageBroadcaster;
import com.esri.gw.content.GWContent;
import com.esri.gw.content.ItemFileResourceManager;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemFileResource;
import com.esri.gw.data.GWItemInfo;
import com.esri.gw.data.GWLimit;
import com.esri.gw.data.GWNotification;
import com.esri.gw.data.GWTask;
import com.esri.gw.data.GWTaskCronSchedule;
import com.esri.gw.data.GWTaskRun;
import com.esri.gw.data.GWTaskRunStatus;
import com.esri.gw.data.GWTaskState;
import com.esri.gw.data.GWUser;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.limits.GWLimitsManager;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.notification.NotificationManager;
import com.esri.gw.resource.Messages;
import com.esri.gw.scheduler.CronJobType;
import com.esri.gw.search.GWSearchResults;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TasksManager {
	private static final Log log = LogFactory.getLog(TasksManager.class);
	
	/**
	 * Shared store for every operation here; it must be injected through setDatabase before any
	 * method is called, since nothing checks it for null.
	 */
	protected GWDatabase database;
	
	protected GWContent content;
	
	/**
	 * Used only by deleteTask and deleteTaskRun to find and remove file resources stored on the
	 * task's item.
	 */
	protected ItemFileResourceManager itemFileResourceManager;
	
	/**
	 * Used without a null check by both disable paths, so it must be set wherever a task can be
	 * disabled through checkFailuresToDisable or disableTaskAndSendNotification with notifications
	 * on.
	 */
	protected NotificationManager notificationManager;
	
	/** minimum number of consecutive scheduled task runs failing before
	 * task is auto disabled - default is 5 */
	protected int failedScheduledTaskRunsToDisable = 5;
	
	/**
	 * Optional: every method that sends an audit message checks this for null first, and skips
	 * auditing when it is not set.
	 */
	protected GWJobMessageBroadcaster auditMessageBroadcaster;
	
	/**
	 * Optional source of a per-organization override for the failure threshold; when null, the
	 * field default or the value given to the setter applies.
	 */
	protected GWLimitsManager limitsManager;
	
	/**
	 * Encoded entries filled once by the static initializer, 43 slots, indexed by decodeString.
	 */
	private static final String[] encodedStrings;
	
	// lazily filled cache of the decoded strings
	private static final String[] decodedStrings;
	
	static {
		// Builds the encoded table by walking the data string in parts, each preceded by its
		// length, XORing every character with a key and a position mask, then interning the result
		// into the next slot.
		String[] strings = new String[43];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 12;
		// Position starts at -1 so the increment at the top of the loop lands on 0 for the first
		// part; for later parts the same increment steps past the length character. With the first
		// part 12 long, characters 0 to 11 are read, position becomes 12, the character there
		// gives the next length L, and the next part is read from 13 to 13 + L.
		int position = -1;
		int key = 47;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int i = 0;
			while (i < chars.length) {
				int mask;
				// The mask cycles with a period of 7 over the positions within each part, so
				// positions 0 and 7 use the same mask and position 1 matches position 8.
				switch (i % 7) {
					case 0:
						mask = 94;
						break;
					case 1:
						mask = 119;
						break;
					case 2:
						mask = 71;
						break;
					case 3:
						mask = 75;
						break;
					case 4:
						mask = 7;
						break;
					case 5:
						mask = 111;
						break;
					default:
						mask = 40;
						break;
				}
				// The XOR key is the block key combined with the position mask, so the same
				// character encodes differently depending on both its block and its place in the
				// part.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			}
			strings[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength) {
				// the character after each part holds the length of the next part
				partLength = data.charAt(position);
				continue;
			}
			// There are two data blocks: once the first is exhausted the loop resets its state for
			// a second block with key 20 and a first part length of 9, and it stops when that
			// second block is exhausted.
			if (key == 20) {
				break;
			}
			// continue with the second data block
			data = "";
			dataLength = "".length();
			partLength = 9;
			position = -1;
			key = 20;
		}
		encodedStrings = strings;
		// The decoded cache starts empty and has the same 43 slots; decodeString fills each slot
		// the first time it is asked for.
		decodedStrings = new String[43];
	}
	
	/**
	 * Builds a new task with a generated id, the owner and organization taken from the user, and
	 * the given fields, then persists it. A start or end date of -1 means no date is set. The
	 * database call returns false on failure, which is logged and turned into a RuntimeException,
	 * so the caller either gets a persisted task or an exception, never a task that was not saved.
	 */
	public GWTask createTask(String type, String title, String itemId, JSONObject parameters, GWTaskCronSchedule cronSchedule,
			int maxOccurrences, long startDate, long endDate, String url, GWUser user) {
		GWTask task = new GWTask();
        try {
            task.setTaskId(GWUtil.getUniqueId());
        }
        catch (RuntimeException e) {
        	throw toException(e);
        }
        try {
            task.setOrgId(user.getAccountId());
            task.setTaskType(type);
            task.setTaskTitle(title);
            task.setItemId(itemId);
            task.setCronSchedule(cronSchedule);
            task.setParameters(parameters);
            task.setMaxOccurrences(maxOccurrences);
            task.setOwnerId(user.getId());
            task.setTaskUrl(url);
        }
        catch (RuntimeException e) {
        	throw toException(e);
        }
        try {
        	// Dates arrive as epoch milliseconds; -1 is the marker for "no date", so for example a
        	// startDate of -1 leaves the task's start date unset.
        	if (startDate != -1) {
        		task.setStartDate(new Date(startDate));
        	}
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }
		try {
        	if (endDate != -1) {
            	task.setEndDate(new Date(endDate));
            }
        }
        catch (RuntimeException e) {
        	throw toException(e);
        }
        try {
			// Persistence is scoped by the user's account id; a false result aborts before any
			// success logging or auditing happens.
			boolean success = database.createTask(task, user.getAccountId());
			if (!success) {
				log.error(Messages.getString(decodeString(18513, 21384)));
				PortalLogger.log(Level.WARNING, () -> GWLogCode.TASK_FAILED_CREATED);
				throw new RuntimeException(Messages.getString(decodeString(18526, -11304)));
			}	
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }	
    	log.info(Messages.getMessage(decodeString(18507, -30176), task.getTaskId()));
    	PortalLogger.log(Level.INFO, GWLogCode.TASK_SUCCESSFULLY_CREATED.paramsSupplier(task.getTaskId()) );
    	
    	// Auditing happens only after a successful insert, so a failed create never produces an
    	// audit message.
    	if (auditMessageBroadcaster != null) {
    		AuditMessage auditMessage = AuditMessage.newMessage(task, decodeString(18525, -12094));
    		auditMessageBroadcaster.broadcastMessage(auditMessage.toJobMessage());
    	}
    	
        return task;
	}
	
	/**
	 * Updates an existing task object in place and writes it back. Empty or null text fields keep
	 * their current values, but the cron schedule and parameters are always replaced, even by
	 * null, and a missing maxOccurrences resets it to -1. Start and end dates of -1 clear the
	 * stored date, which differs from createTask where -1 only leaves it unset.
	 */
	public GWTask editTask(GWTask task, String type, String title, String itemId, JSONObject parameters, GWTaskCronSchedule cronSchedule,
			String maxOccurrences, long startDate, long endDate, String url, GWUser user) {
        try {
			if (!GWUtil.isEmpty(title)) {
				task.setTaskTitle(title);
			}
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }
		try {
			if (!GWUtil.isEmpty(type)) {
				task.setTaskType(type);
			}
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }
		try {
			if (!GWUtil.isEmpty(itemId)) {
				task.setItemId(itemId);
			}
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }
		try {
			if (!GWUtil.isEmpty(url)) {
				task.setTaskUrl(url);
			}
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }
        try {
			task.setCronSchedule(cronSchedule);
			task.setParameters(parameters);
			if (!GWUtil.isEmpty(maxOccurrences)) {
				// Integer.parseInt throws NumberFormatException for text such as "ten", which is a
				// RuntimeException and reaches the caller unchanged; "10" sets a limit of 10
				// occurrences.
				task.setMaxOccurrences(Integer.parseInt(maxOccurrences));
			}
			else {
				task.setMaxOccurrences(-1); //always reset maxOccurrences to -1 if not set with a value
			}
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }
        try {
    		// The owner is looked up by the task's current owner id and that user's id is written
    		// back, so the edit fails here if the owner can no longer be found.
    		task.setOwnerId(database.getUser(task.getOwnerId()).getId());
        }
        catch (RuntimeException e) {
        	throw toException(e);
        }
		try {
			// A value of -1 sets the start date to null, which clears a previously stored date
			// when the task is saved.
			if (startDate != -1) {
				task.setStartDate(new Date(startDate));
			}
			else {
				task.setStartDate(null);
			}
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }
		try {
			if (endDate != -1) {
				task.setEndDate(new Date(endDate));
			}
			else {
				task.setEndDate(null);
			}
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }
        try {
			// The stored row is identified by the task's own id and the editing user's account; a
			// false result is logged and thrown before any success message or audit.
			boolean success = database.editTask(task.getTaskId(), task, user.getAccountId());
			if (!success) {
				log.error(Messages.getString(decodeString(18536, -14706)));
				PortalLogger.log(Level.WARNING, () -> GWLogCode.TASK_FAILED_EDITED);
				throw new RuntimeException(Messages.getString(decodeString(18511, -22329)));
			}
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }

    	log.info(Messages.getMessage(decodeString(18499, -1347), task.getTaskId()));
    	PortalLogger.log(Level.INFO, GWLogCode.TASK_SUCCESSFULLY_EDITED.paramsSupplier(task.getTaskId()));
    	
    	if (auditMessageBroadcaster != null) {
    		AuditMessage auditMessage = AuditMessage.newMessage(task, decodeString(18512, 32095));
    		auditMessageBroadcaster.broadcastMessage(auditMessage.toJobMessage());
    	}
    	
        return task;
	}

	/**
	 * Deletes a task row and then the file resources that belong to it on the task's item. The
	 * task and item are read first because they are needed after the row is gone: the item id and
	 * storage region drive the file removal, and the task object feeds the audit message.
	 */
	public void deleteTask(String taskId, GWUser user) {
		// get the task info before it is deleted
		GWTask task = getTask(taskId, user);
		// A task that the user cannot see or that does not exist makes this a silent no-op:
		// nothing is deleted, logged or audited.
		if (task == null) {
			return;
		}
		
		// item id is used here for deleting the item files for this task
		String itemId = task.getItemId();
		GWItem item = database.getItem(itemId);

		try {			
			// The database row is removed before any files; if file removal later fails, the task
			// stays deleted and only the exception reports the problem.
			if (!database.deleteTask(taskId, user.getId(), user.getAccountId())) {
				throw new RuntimeException(decodeString(18529, 3302));
			}
		}
		catch (RuntimeException e) {
			throw toException(e);
		}

		List<GWItemFileResource> itemFileResources;
		try {
			// Only the first page of up to 100 resources is examined, so resources beyond the
			// first 100 on the item are not checked or removed here.
			itemFileResources = itemFileResourceManager.getItemFileResources(itemId, 1, 100); // up to 100 files
			for (GWItemFileResource gwItemFileResource : itemFileResources) {
				try {
					// resources of this task are keyed with the task id as prefix
					if (gwItemFileResource.getKey().startsWith(taskId)) {
						itemFileResourceManager.removeItemFileResource(gwItemFileResource.getKey(), itemId, false, item.getStorageRegion());
					}
				}
				catch (Exception e) {
					throw toException(e);
				}
			}
		}
		catch (Exception e) {
			// Any failure while listing or removing resources, including one thrown inside the
			// loop, ends up here and becomes a single RuntimeException carrying a localized
			// message with the task id.
			log.warn(Messages.getMessage(decodeString(18506, -15315), taskId));
			PortalLogger.log(Level.WARNING, GWLogCode.TASK_FAILED_DELETED.paramsSupplier(taskId));
			throw new RuntimeException(Messages.getMessage(decodeString(18506, -15315), taskId));
		}
		
		log.info(Messages.getMessage(decodeString(18537, -31070), taskId));
		PortalLogger.log(Level.INFO, GWLogCode.TASK_SUCCESSFULLY_DELETED.paramsSupplier(taskId));
		
		if (auditMessageBroadcaster != null) {
    		AuditMessage auditMessage = AuditMessage.newMessage(task, decodeString(18520, -23970));
    		auditMessageBroadcaster.broadcastMessage(auditMessage.toJobMessage());
    	}
	}
	
	/**
	 * Moves a task to a new owner in the database, audits the change, and returns the same task
	 * object with its owner id updated. The database call is given the original owner's id and the
	 * task's organization, and a false result throws before any audit is sent.
	 */
	public GWTask reassignTask(GWTask task, GWUser origUser, GWUser targetUser) {
        try {
			boolean success = database.reassignTaskOwner(origUser.getId(), task.getOrgId(), targetUser.getId(), task.getTaskId());
			if (!success) {
				throw new RuntimeException(decodeString(18524, 3807));
			}
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }
    	
    	if (auditMessageBroadcaster != null) {
    		// The audit message is created while the in-memory task still carries the original
    		// owner id; the owner field is only changed afterwards.
    		AuditMessage auditMessage = AuditMessage.newMessage(task, decodeString(18516, -15424));
    		auditMessageBroadcaster.broadcastMessage(auditMessage.toJobMessage());
    	}
    	
    	task.setOwnerId(targetUser.getId());
		return task;    	
	}
	
	/**
	 * Enables or disables a task and records the given state with it, scoped by the user's
	 * account. After a successful update the task is read again through getTask for the audit
	 * message, so the audit reflects what the database holds after the change; enabling and
	 * disabling differ only in the action name and log codes.
	 */
	public void setActiveState(String taskId, GWUser user, boolean isActive, GWTaskState state) {
		try {
			boolean success = database.updateTaskActiveState(isActive, taskId, state, user.getAccountId());
			if (!success) {
				throw new RuntimeException(decodeString(18517, 21405));
			}
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }
		
		if (isActive){
			if (auditMessageBroadcaster != null) {
				AuditMessage auditMessage = AuditMessage.newMessage(getTask(taskId, user), decodeString(18502, -27079));
				auditMessageBroadcaster.broadcastMessage(auditMessage.toJobMessage());
			}
			
			log.info(Messages.getMessage(decodeString(18497, -794), taskId));
			PortalLogger.log(Level.INFO, GWLogCode.TASK_SUCCESSFULLY_ENABLED.paramsSupplier(taskId));
		}
		else {
			if (auditMessageBroadcaster != null) {
				AuditMessage auditMessage = AuditMessage.newMessage(getTask(taskId, user), decodeString(18535, 11984));
				auditMessageBroadcaster.broadcastMessage(auditMessage.toJobMessage());
			}
			
			log.info(Messages.getMessage(decodeString(18518, -22831), taskId));
			PortalLogger.log(Level.INFO, GWLogCode.TASK_SUCCESSFULLY_DISABLED.paramsSupplier(taskId));
		}
	}
	
	/**
	 * Asks the database to reset the task's generation for the user's account and audits and logs
	 * the reset only when that call reports success.
	 */
	public void resetTaskGeneration(GWTask task, GWUser user) {
		try {
			boolean success = database.resetTaskGeneration(task, user.getAccountId());
			if (!success) {
				throw new RuntimeException(decodeString(18532, 14093));
			}
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }
		
		if (auditMessageBroadcaster != null) {
			AuditMessage auditMessage = AuditMessage.newMessage(task, decodeString(18515, -21890));
			auditMessageBroadcaster.broadcastMessage(auditMessage.toJobMessage());
		}
		
		log.info(Messages.getMessage(decodeString(18522, -22558), task.getId()));
		PortalLogger.log(Level.FINE, GWLogCode.TASK_SUCCESSFULLY_RESET.paramsSupplier(task.getId()));
	}

	/**
	 * Looks up a task scoped to both the user's id and account id, so a task outside that scope
	 * comes back from this lookup as whatever the database returns for a miss; deleteTask treats
	 * null as "nothing to delete".
	 */
	public GWTask getTask(String taskId, GWUser user) {
		return database.getTask(taskId, user.getId(), user.getAccountId());
	}

	/**
	 * Counts the user's tasks with only the active filter applied; the type filter, item id and
	 * state filter are passed as null.
	 */
	public int getAllTasksCount(GWUser user, String showActiveString) {
		int totalCount = database.getTasksCount(user.getId(), user.getAccountId(), null, showActiveString, null, null);
		
		return totalCount;
	}
	
	/**
	 * Same count as getAllTasksCount but with the given list of task types passed through as the
	 * type filter.
	 */
	public int getAllTasksCountByType(GWUser user, String showActiveString, List<String> types) {
		int totalCount = database.getTasksCount(user.getId(), user.getAccountId(), types, showActiveString, null, null);
		
		return totalCount;
	}
	
	/**
	 * Counts tasks across the whole organization rather than for one user, returned as a long,
	 * with no item, state or owner filter.
	 */
	public long getAllTasksCountByTypeForOrg(GWUser user, String showActiveString, List<String> types) {
		long totalCount = database.getOrgTasksCount(user.getAccountId(), types, showActiveString, null, null, null);
		
		return totalCount;
	}
	
	/**
	 * Returns one page of the user's tasks with the total count for the same filters. The count
	 * and the page are two separate queries sharing identical filters, so the total can exceed the
	 * page size: for example a total of 57 with startNum 50 might return 7 results, giving num 7
	 * and total 57.
	 */
	public GWSearchResults<GWTask> getAllTasks(GWUser user, int startNum, int countNum, List<String> typesFilter, String isActiveStr, String itemId, String showActiveStateString, String sortBy, boolean sortOrder) {
		int totalCount = database.getTasksCount(user.getId(), user.getAccountId(), typesFilter, isActiveStr, itemId, showActiveStateString); 

		if (GWUtil.isEmpty(sortBy)) {
			// An empty or null sortBy falls back to a fixed default sort field; the caller's
			// sortOrder is kept as given.
			sortBy = decodeString(18503, -21335);
		}
		
		List<GWTask> tasks = database.getTasks(user.getId(), user.getAccountId(), startNum, countNum, typesFilter, isActiveStr, itemId, showActiveStateString, sortBy, sortOrder);
		
		// A null or empty result is replaced by an empty list so tasks.size() below is safe and
		// num is 0.
		if (GWUtil.isEmptyCollection(tasks)) {
			tasks = Collections.emptyList();
		}
		GWSearchResults<GWTask> results = new GWSearchResults<GWTask>();
		results.setResults(tasks);
		results.setStart(startNum);
		results.setNum(tasks.size());
		results.setTotal(totalCount);
		return results;
	}
	
	// retrieves task information for all users who belong to orgId
	public GWSearchResults<GWTask> getAllOrgTasks(GWUser user, int startNum, int countNum, List<String> typesFilter, String isActiveStr, String itemId, String showActiveStateString, String userFilter, String sortBy, boolean sortOrder) {
		// Org-wide listing: with no userFilter every task in the user's organization is returned;
		// with one, only that owner's tasks in the same organization. A userFilter that does not
		// resolve to a user leaves tasks null and the total at 0, so the result is empty rather
		// than falling back to the whole organization.
		long totalCount = 0; 
		List<GWTask> tasks = null;

		GWUser ownerUser = null;
		String ownerId = null;
		// When no sort field is given, both the field and the order are forced to defaults,
		// overriding whatever sortOrder the caller passed; an explicit sortBy keeps the caller's
		// order.
		if (GWUtil.isEmpty(sortBy)) {
			sortBy = decodeString(18534, -17444);
			sortOrder = true;
		}
		
		if (!GWUtil.isEmpty(userFilter)) {
			try {
				ownerUser = database.getUser(userFilter);
			}
			catch (GWException e) { // could not find the requested user
				ownerUser = null;
			}
			if (ownerUser != null) { // find the tasks of the requested user and in the same organization as the authenticated user
				ownerId = ownerUser.getId();
				totalCount = database.getOrgTasksCount(user.getAccountId(), typesFilter, isActiveStr, itemId, showActiveStateString, ownerId); 
				tasks = database.getOrgTasks(user.getAccountId(), startNum, countNum, typesFilter, isActiveStr, itemId, showActiveStateString, ownerId, sortBy, sortOrder);
			}
		}
		else { // find the tasks of all those belonging to the same organization
			totalCount = database.getOrgTasksCount(user.getAccountId(), typesFilter, isActiveStr, itemId, showActiveStateString, ownerId); 
			tasks = database.getOrgTasks(user.getAccountId(), startNum, countNum, typesFilter, isActiveStr, itemId, showActiveStateString, ownerId, sortBy, sortOrder);
		}

		if (GWUtil.isEmptyCollection(tasks)) {
			tasks = Collections.emptyList();			
		}
		
		GWSearchResults<GWTask> results = new GWSearchResults<GWTask>();
		results.setResults(tasks);
		results.setStart(startNum);
		results.setNum(tasks.size());
		// The long total is narrowed to int; a count above Integer.MAX_VALUE would wrap.
		results.setTotal( (int) totalCount);
		return results;
	}

	/**
	 * Returns every run recorded for the task, unfiltered and unpaged, straight from the database.
	 */
	public List<GWTaskRun> getAllTaskRuns(String taskId) {
		return database.getAllTaskRuns(taskId);
	}

	public GWTaskRun getTaskRun(String runId, String taskId) {
		return database.getTaskRun(runId, taskId);
	}

	/**
	 * Deletes one run of a task and its output file on the task's item. The task is read first to
	 * get the item id and the storage region needed for removal. The run row is deleted before the
	 * file; a file failure after that point throws but leaves the row deleted.
	 */
	public void deleteTaskRun(GWUser user, GWTaskRun taskRun, String taskId) {
		// get the task info of which the task run is deleted
		GWTask task = getTask(taskId, user);
		// item id is used here for deleting the output items of the task run
		String itemId = task.getItemId();
		GWItem item = database.getItem(itemId);
		
		String runId = taskRun.getRunId();
		try {
			if (!database.deleteTaskRun(runId, taskId)) {
				throw new RuntimeException(decodeString(18528, -9276));
			}
		}
		catch (RuntimeException e) {
			throw toException(e);
		}
		try {
			// The run's output file is keyed as the task id, then the run id, then a fixed suffix;
			// the file is removed only if a resource with that key exists, so a run without output
			// is not an error.
			GWItemFileResource gwItemFileResource = itemFileResourceManager.getItemFileResource(taskId + "" + runId + decodeString(18527, -28344), itemId);
			if (gwItemFileResource != null) { 
				itemFileResourceManager.removeItemFileResource(taskId + "" + runId + decodeString(18514, -12105), itemId, false, item.getStorageRegion());
			}
		}
		catch (Exception e) {
			log.warn(Messages.getMessage(decodeString(18500, 29156), taskId));
			PortalLogger.log(Level.WARNING, GWLogCode.TASK_RUN_FAILED_DELETED.paramsSupplier(taskId));
			throw new RuntimeException(Messages.getMessage(decodeString(18506, -15315), taskId));
		}
		
		if (auditMessageBroadcaster != null) {
			AuditMessage auditMessage = AuditMessage.newMessage(taskRun, decodeString(18501, -26031));
			auditMessageBroadcaster.broadcastMessage(auditMessage.toJobMessage());
		}

		log.info(Messages.getMessage(decodeString(18508, -28945), taskId, runId));
		PortalLogger.log(Level.INFO, GWLogCode.TASK_RUN_SUCCESSFULLY_DELETED.paramsSupplier(taskId, runId));
	}

	/**
	 * Records a run's new status and result, persists them, and on success may auto-disable the
	 * task, then audits and logs. The status is set on the object before the database call, so the
	 * caller's object holds the new status even if the update fails.
	 */
	public GWTaskRun editTaskRun(GWTaskRun taskRun, GWTaskRunStatus status, String result) {
		try {
			taskRun.setStatus(status);
			taskRun.setResult(result);
			boolean success = database.updateTaskRun(taskRun);
			if (!success) {
				log.error(Messages.getMessage(decodeString(18533, -18810), taskRun.getRunId(), taskRun.getTask().getTaskId()));
				PortalLogger.log(Level.WARNING, GWLogCode.TASK_RUN_FAILED_EDITED.paramsSupplier(taskRun.getRunId(), taskRun.getTask().getTaskId()));
				throw new RuntimeException(Messages.getMessage(decodeString(18523, 19600), taskRun.getRunId(), taskRun.getTask().getTaskId()));
			}	
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }
		
		// The task types whose repeated failures can disable the task; runs of any other type
		// never trigger the failure check.
		EnumSet<CronJobType> autoDisableCronJobs = EnumSet.of(
				CronJobType.EXECUTE_NOTEBOOK_TASK_TYPE, 
				CronJobType.UPDATE_INSIGHTS_WORKBOOK_TASK_TYPE,
				CronJobType.RUN_DATA_PIPELINE_TASK_TYPE
		);
		
		// The failure check only runs when GWUtil.isPortal() is false and the task's type is in
		// the set above.
		if (!GWUtil.isPortal() && autoDisableCronJobs.contains(taskRun.getTask().getType())) {
			checkFailuresToDisable(taskRun);
		}
		
		if (auditMessageBroadcaster != null) {
			AuditMessage auditMessage = AuditMessage.newMessage(taskRun, decodeString(18530, 19603));
			auditMessageBroadcaster.broadcastMessage(auditMessage.toJobMessage());
		}

		log.info(Messages.getMessage(decodeString(18510, -30216), taskRun.getRunId(), taskRun.getTask().getTaskId()));
        PortalLogger.log(Level.INFO, GWLogCode.TASK_RUN_SUCCESSFULLY_EDITED.paramsSupplier(taskRun.getRunId(), taskRun.getTask().getTaskId()));
		
		return taskRun;
	}
	
	//Disable all of a user's tasks
	public void disableAllUserTasks(GWUser user){
		// Disables every task the user owns within their account in one database call; a false
		// result is logged with the username and thrown, and the audit message is built from the
		// user rather than from a task.
		try {
			boolean success = database.disableUserTasks(user.getAccountId(), user.getId());
			if (!success) {
				log.error(Messages.getMessage(decodeString(18505, -3195), user.getUsername())); 
				PortalLogger.log(Level.WARNING, GWLogCode.TASK_FAILED_DISABLE_USER_TASKS.paramsSupplier(user.getUsername()) );
				throw new RuntimeException(Messages.getMessage(decodeString(18521, -31986), user.getUsername()));
			}	
		}
		catch (RuntimeException e) {
        	throw toException(e);
        }
		
		if (auditMessageBroadcaster != null) {
			AuditMessage auditMessage = AuditMessage.newMessage(user, decodeString(18509, -27681));
			auditMessageBroadcaster.broadcastMessage(auditMessage.toJobMessage());
		}

		
    	log.info(Messages.getMessage(decodeString(18519, 87), user.getUsername())); 
        PortalLogger.log(Level.INFO, GWLogCode.TASK_SUCCESS_DISABLE_USER_TASKS.paramsSupplier(user.getUsername()) );
       
	}
	
	/**
	 * Turns a task off after too many failed runs and notifies its owner. Nothing happens unless
	 * this run's status is failed. The threshold defaults to failedScheduledTaskRunsToDisable and
	 * is replaced by a positive per-organization limit when the limits manager provides one.
	 */
	public void checkFailuresToDisable(GWTaskRun taskRun) {
		// disable the task after too many consecutive failed runs
		if (taskRun.getStatus() == GWTaskRunStatus.failed) {
			int numberOfFailures;
			try {
				numberOfFailures = failedScheduledTaskRunsToDisable;
				
				if (limitsManager != null) {
					GWLimit limit = limitsManager.getGWLimitsByTypeByName(decodeString(18496, -4717), decodeString(18498, 7705), taskRun.getTask().getOrgId());
					// A limit of 0 or less is ignored, so only a positive value overrides the
					// default; with a limit of 3 the threshold becomes 3.
					if (limit != null && limit.getLimitValue() > 0) {
						numberOfFailures = limit.getLimitValue();
					}
				}
				
				// Runs are fetched through the status-filter query with the skipped status as the
				// filter; only the size of this list and the statuses at positions 1 to n-1 are
				// used below.
				List<GWTaskRun> taskRuns = database.getAllTaskRunsStatusFilter(taskRun.getTask().getTaskId(), GWTaskRunStatus.skipped.toString());

				// requires at least 'n' runs, and the latest 'n' of them have to be failed to auto-disable
				if (taskRuns.size() >= numberOfFailures) {
					boolean allFailures = true;
					// Indexes 1 through n-1 are checked and index 0 is not; the run being
					// processed was already confirmed failed above. With n = 5, get(1) to get(4)
					// must all be failed; one success among them keeps the task active. With n = 1
					// the loop does not run and any failed run with at least one listed run
					// disables the task.
					for (int i = 1; i < numberOfFailures; i++) {
						if (taskRuns.get(i).getStatus() != GWTaskRunStatus.failed) {
							allFailures = false;
						}
					}
					if (allFailures) {
						// The task is marked inactive with state failed under the account of its
						// owner, who is looked up by owner id.
						database.updateTaskActiveState(false, taskRun.getTask().getTaskId(), GWTaskState.failed, database.getUser(taskRun.getTask().getOwnerId()).getAccountId());
						PortalLogger.log(Level.WARNING, GWLogCode.TASK_DISABLED_CONSECUTIVE_FAILURES.paramsSupplier(taskRun.getTask().getTaskId(), taskRun.getTask().getOwnerId()));
						// The notification names the task's item by its title, so the item must
						// still resolve through content here.
						GWNotification notification = GWNotification.createScheduledTaskDisabledNotification(taskRun.getTask().getOwnerId(), taskRun.getTask(), content.getItemInfo(taskRun.getTask().getItemId()).getTitle());
						notificationManager.sendNotificationToChannels(notification, Arrays.asList(new String[]{decodeString(18504, -23359)}));
					}
				}
			}
			catch (RuntimeException e) {
	        	throw toException(e);
	        }
		}
	}
	
	/**
	 * Ends a task's life: marks it inactive with state completed under its owner's account, logs
	 * and audits that, and optionally notifies the owner. The item info is read before the update
	 * because its title is needed for the notification; a missing item therefore fails before any
	 * change is written.
	 */
	public void disableTaskAndSendNotification(GWTask task, boolean sendNotification){
		//update Database
		GWItemInfo itemInfo = content.getItemInfo(task.getItemId()); 
		database.updateTaskActiveState(false, task.getTaskId(), GWTaskState.completed, database.getUser(task.getOwnerId()).getAccountId());
		
		//Logging
		PortalLogger.log(Level.INFO, GWLogCode.TASK_SUCCESSFULLY_REACHED_END_OF_LIFE.paramsSupplier(task.getTaskId()));
		
    	if (auditMessageBroadcaster != null) {
    		AuditMessage auditMessage = AuditMessage.newMessage(task, decodeString(18531, -9679));
    		auditMessageBroadcaster.broadcastMessage(auditMessage.toJobMessage());
    	}
    	
    	// The notification is optional; with sendNotification false the task is still disabled,
    	// logged and audited.
    	if (sendNotification){
    		GWNotification notification = GWNotification.createScheduledTaskDisabledNotification(task.getOwnerId(), task, itemInfo.getTitle());
			notificationManager.sendNotificationToChannels(notification, Arrays.asList(new String[]{decodeString(18538, -16761)}));

    	}
				
	}
	
	public GWDatabase getDatabase() {
		return database;
	}

	public void setDatabase(GWDatabase database) {
		this.database = database;
	}

	public void setItemFileResourceManager(
			ItemFileResourceManager itemFileResourceManager) {
		this.itemFileResourceManager = itemFileResourceManager;
	}

	public void setNotificationManager(
			NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	/**
	 * Sets the default number of failed runs needed to disable a task; a positive per-organization
	 * limit from the limits manager takes precedence over it.
	 */
	public void setFailedScheduledTaskRunsToDisable(
			int failedScheduledTaskRunsToDisable) {
		this.failedScheduledTaskRunsToDisable = failedScheduledTaskRunsToDisable;
	}

	public void setContent(GWContent content) {
		this.content = content;
	}
	
	public void setAuditMessageBroadcaster(
			GWJobMessageBroadcaster auditMessageBroadcaster) {
		this.auditMessageBroadcaster = auditMessageBroadcaster;
	}

	public void setLimitsManager(GWLimitsManager limitsManager) {
		this.limitsManager = limitsManager;
	}
	
	/**
	 * Returns its argument unchanged, so every catch-and-rethrow in this class passes the original
	 * exception, with its type and stack trace, up to the caller.
	 */
	private static <T extends Exception> T toException(T e) {
		return e;
	}
	
	/**
	 * Returns the string for an id, decoding the stored entry on first use and serving it from
	 * decodedStrings afterwards. The id selects the slot, and the seed supplies the two starting
	 * keys of the decode.
	 */
	private static String decodeString(int id, int seed) {
		// Ids map to slots by XOR with 0x4840 kept to 16 bits: 18496 gives slot 0, 18497 slot 1,
		// and 18538 slot 42, the last of the 43 slots.
		int index = (id ^ 0x4840) & 0xffff;
		if (decodedStrings[index] == null) {
			char[] chars = encodedStrings[index].toCharArray();
			// An empty entry returns immediately and is not stored in the cache, so it is checked
			// again on every call.
			if (chars.length == 0) {
				return "";
			}
			int offset;
			// The low byte of the first encoded character selects an offset from a fixed 256-entry
			// table; the default branch covers 255.
			switch (chars[0] & 0xff) {
				case 0: offset = 245; break;
				case 1: offset = 71; break;
				case 2: offset = 139; break;
				case 3: offset = 69; break;
				case 4: offset = 237; break;
				case 5: offset = 193; break;
				case 6: offset = 9; break;
				case 7: offset = 81; break;
				case 8: offset = 2; break;
				case 9: offset = 114; break;
				case 10: offset = 185; break;
				case 11: offset = 36; break;
				case 12: offset = 145; break;
				case 13: offset = 25; break;
				case 14: offset = 194; break;
				case 15: offset = 83; break;
				case 16: offset = 102; break;
				case 17: offset = 68; break;
				case 18: offset = 22; break;
				case 19: offset = 112; break;
				case 20: offset = 72; break;
				case 21: offset = 170; break;
				case 22: offset = 164; break;
				case 23: offset = 196; break;
				case 24: offset = 233; break;
				case 25: offset = 10; break;
				case 26: offset = 138; break;
				case 27: offset = 173; break;
				case 28: offset = 28; break;
				case 29: offset = 0; break;
				case 30: offset = 8; break;
				case 31: offset = 143; break;
				case 32: offset = 97; break;
				case 33: offset = 115; break;
				case 34: offset = 121; break;
				case 35: offset = 120; break;
				case 36: offset = 155; break;
				case 37: offset = 252; break;
				case 38: offset = 174; break;
				case 39: offset = 19; break;
				case 40: offset = 70; break;
				case 41: offset = 106; break;
				case 42: offset = 236; break;
				case 43: offset = 67; break;
				case 44: offset = 108; break;
				case 45: offset = 231; break;
				case 46: offset = 20; break;
				case 47: offset = 178; break;
				case 48: offset = 172; break;
				case 49: offset = 27; break;
				case 50: offset = 79; break;
				case 51: offset = 41; break;
				case 52: offset = 12; break;
				case 53: offset = 92; break;
				case 54: offset = 61; break;
				case 55: offset = 113; break;
				case 56: offset = 54; break;
				case 57: offset = 163; break;
				case 58: offset = 87; break;
				case 59: offset = 23; break;
				case 60: offset = 203; break;
				case 61: offset = 73; break;
				case 62: offset = 86; break;
				case 63: offset = 242; break;
				case 64: offset = 38; break;
				case 65: offset = 142; break;
				case 66: offset = 235; break;
				case 67: offset = 91; break;
				case 68: offset = 76; break;
				case 69: offset = 246; break;
				case 70: offset = 150; break;
				case 71: offset = 118; break;
				case 72: offset = 198; break;
				case 73: offset = 1; break;
				case 74: offset = 88; break;
				case 75: offset = 240; break;
				case 76: offset = 4; break;
				case 77: offset = 93; break;
				case 78: offset = 175; break;
				case 79: offset = 209; break;
				case 80: offset = 201; break;
				case 81: offset = 40; break;
				case 82: offset = 103; break;
				case 83: offset = 124; break;
				case 84: offset = 197; break;
				case 85: offset = 129; break;
				case 86: offset = 161; break;
				case 87: offset = 50; break;
				case 88: offset = 157; break;
				case 89: offset = 44; break;
				case 90: offset = 180; break;
				case 91: offset = 133; break;
				case 92: offset = 188; break;
				case 93: offset = 123; break;
				case 94: offset = 200; break;
				case 95: offset = 152; break;
				case 96: offset = 98; break;
				case 97: offset = 134; break;
				case 98: offset = 159; break;
				case 99: offset = 107; break;
				case 100: offset = 58; break;
				case 101: offset = 122; break;
				case 102: offset = 47; break;
				case 103: offset = 96; break;
				case 104: offset = 255; break;
				case 105: offset = 204; break;
				case 106: offset = 210; break;
				case 107: offset = 148; break;
				case 108: offset = 219; break;
				case 109: offset = 177; break;
				case 110: offset = 39; break;
				case 111: offset = 90; break;
				case 112: offset = 238; break;
				case 113: offset = 45; break;
				case 114: offset = 35; break;
				case 115: offset = 223; break;
				case 116: offset = 244; break;
				case 117: offset = 207; break;
				case 118: offset = 11; break;
				case 119: offset = 224; break;
				case 120: offset = 230; break;
				case 121: offset = 195; break;
				case 122: offset = 166; break;
				case 123: offset = 146; break;
				case 124: offset = 168; break;
				case 125: offset = 137; break;
				case 126: offset = 42; break;
				case 127: offset = 179; break;
				case 128: offset = 48; break;
				case 129: offset = 52; break;
				case 130: offset = 104; break;
				case 131: offset = 191; break;
				case 132: offset = 34; break;
				case 133: offset = 186; break;
				case 134: offset = 94; break;
				case 135: offset = 131; break;
				case 136: offset = 199; break;
				case 137: offset = 74; break;
				case 138: offset = 227; break;
				case 139: offset = 18; break;
				case 140: offset = 119; break;
				case 141: offset = 241; break;
				case 142: offset = 127; break;
				case 143: offset = 135; break;
				case 144: offset = 249; break;
				case 145: offset = 21; break;
				case 146: offset = 57; break;
				case 147: offset = 158; break;
				case 148: offset = 251; break;
				case 149: offset = 126; break;
				case 150: offset = 16; break;
				case 151: offset = 7; break;
				case 152: offset = 60; break;
				case 153: offset = 187; break;
				case 154: offset = 101; break;
				case 155: offset = 248; break;
				case 156: offset = 75; break;
				case 157: offset = 192; break;
				case 158: offset = 140; break;
				case 159: offset = 32; break;
				case 160: offset = 162; break;
				case 161: offset = 151; break;
				case 162: offset = 85; break;
				case 163: offset = 218; break;
				case 164: offset = 226; break;
				case 165: offset = 37; break;
				case 166: offset = 6; break;
				case 167: offset = 169; break;
				case 168: offset = 221; break;
				case 169: offset = 176; break;
				case 170: offset = 111; break;
				case 171: offset = 250; break;
				case 172: offset = 141; break;
				case 173: offset = 49; break;
				case 174: offset = 232; break;
				case 175: offset = 66; break;
				case 176: offset = 160; break;
				case 177: offset = 211; break;
				case 178: offset = 3; break;
				case 179: offset = 153; break;
				case 180: offset = 117; break;
				case 181: offset = 65; break;
				case 182: offset = 99; break;
				case 183: offset = 5; break;
				case 184: offset = 234; break;
				case 185: offset = 14; break;
				case 186: offset = 77; break;
				case 187: offset = 165; break;
				case 188: offset = 253; break;
				case 189: offset = 228; break;
				case 190: offset = 100; break;
				case 191: offset = 110; break;
				case 192: offset = 136; break;
				case 193: offset = 51; break;
				case 194: offset = 29; break;
				case 195: offset = 154; break;
				case 196: offset = 109; break;
				case 197: offset = 216; break;
				case 198: offset = 56; break;
				case 199: offset = 184; break;
				case 200: offset = 239; break;
				case 201: offset = 80; break;
				case 202: offset = 62; break;
				case 203: offset = 43; break;
				case 204: offset = 26; break;
				case 205: offset = 222; break;
				case 206: offset = 55; break;
				case 207: offset = 149; break;
				case 208: offset = 95; break;
				case 209: offset = 33; break;
				case 210: offset = 171; break;
				case 211: offset = 189; break;
				case 212: offset = 30; break;
				case 213: offset = 31; break;
				case 214: offset = 190; break;
				case 215: offset = 212; break;
				case 216: offset = 89; break;
				case 217: offset = 229; break;
				case 218: offset = 64; break;
				case 219: offset = 53; break;
				case 220: offset = 217; break;
				case 221: offset = 116; break;
				case 222: offset = 78; break;
				case 223: offset = 13; break;
				case 224: offset = 181; break;
				case 225: offset = 254; break;
				case 226: offset = 46; break;
				case 227: offset = 63; break;
				case 228: offset = 182; break;
				case 229: offset = 156; break;
				case 230: offset = 144; break;
				case 231: offset = 206; break;
				case 232: offset = 167; break;
				case 233: offset = 59; break;
				case 234: offset = 183; break;
				case 235: offset = 128; break;
				case 236: offset = 225; break;
				case 237: offset = 125; break;
				case 238: offset = 130; break;
				case 239: offset = 215; break;
				case 240: offset = 247; break;
				case 241: offset = 105; break;
				case 242: offset = 213; break;
				case 243: offset = 132; break;
				case 244: offset = 243; break;
				case 245: offset = 17; break;
				case 246: offset = 15; break;
				case 247: offset = 208; break;
				case 248: offset = 82; break;
				case 249: offset = 202; break;
				case 250: offset = 147; break;
				case 251: offset = 24; break;
				case 252: offset = 84; break;
				case 253: offset = 220; break;
				case 254: offset = 214; break;
				default: offset = 205; break;
			}
			// Each starting key is one byte of the seed minus the offset, wrapped into 0 to 255.
			// For a seed of 0x1234 and an offset of 0x40, the low key is 0x34 - 0x40 = -12,
			// wrapped to 244, and the high key is 0x12 - 0x40 = -46, wrapped to 210. Masking the
			// seed to 16 bits first makes negative seeds usable, since -1 becomes 0xFFFF.
			int lowKey = (seed & 0xff) - offset;
			if (lowKey < 0) {
				lowKey += 256;
			}
			int highKey = ((seed & 0xffff) >>> 8) - offset;
			if (highKey < 0) {
				highKey += 256;
			}
			// even and odd positions use separate rolling keys
			for (int i = 0; i < chars.length; i++) {
				// Even positions use the low key and odd positions use the high key, so the two
				// halves of the string each have an independent key sequence.
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ lowKey);
					// After each character is decoded, its key is rotated right by 3 within 8 bits
					// and XORed with the decoded character, so each output depends on every
					// earlier character at the same parity.
					lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[i]) & 0xff;
				}
				else {
					chars[i] = (char) (chars[i] ^ highKey);
					highKey = ((highKey >>> 3 | highKey << 5) ^ chars[i]) & 0xff;
				}
			}
			// The decoded text is interned and cached, so later calls with the same id return the
			// same String instance without decoding again.
			decodedStrings[index] = new String(chars).intern();
		}
		return decodedStrings[index];
	}
	
}
