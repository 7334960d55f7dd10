/*
 * Runs scheduled notebook tasks. `execute` hands each due job to `runTaskAsync` on the injected
 * thread pool and waits for all of them; each run is submitted by `executeTask` and later checked
 * by `isCompleted`. `executeTask` records the run, checks ownership, privileges and blocked apps,
 * and builds a notebook server URL. It then posts the item, task and run ids with a bearer token
 * and stores the returned job URL on the run. `isCompleted` posts to that stored URL and maps the
 * reported status onto the run. Parameter names, messages and JSON keys come from a static string
 * table that `decryptString` decodes lazily.
 */
package com.esri.gw.tasks.executors;

import com.esri.gw.async.messages.AuditMessage;
import com.esri.gw.content.ItemFileResourceManager;
import com.esri.gw.data.GWAccount;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWServer;
import com.esri.gw.data.GWTask;
import com.esri.gw.data.GWTaskRun;
import com.esri.gw.data.GWTaskRunStatus;
import com.esri.gw.data.GWTaskState;
import com.esri.gw.data.GWUser;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.resource.Messages;
import com.esri.gw.scheduler.CronJob;
import com.esri.gw.scheduler.CronJobType;
import com.esri.gw.security.GWCryptographer;
import com.esri.gw.security.SecurityUtil;
import com.esri.gw.tasks.TaskExecutor;
import com.esri.gw.tasks.TaskFailures;
import com.esri.gw.tasks.validators.NotebookValidator;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.StringUtil;
import com.esri.gw.util.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Relies on state and helpers used here but declared in `TaskExecutor`, such as `database`,
 * `accounts`, `tasksManager`, `securityPermissions`, `auditMessageBroadcaster`, `httpPost` and
 * `failTaskRun`. The cryptographer, validator, file manager and thread pool come only through the
 * setters below, so they need to be set before `execute` is called.
 */
public class ExecuteNotebookTaskExecutor extends TaskExecutor {

	public static final String EXECUTE_NOTEBOOK_TASK_TYPE = "";
	public static final String NOTEBOOK_SERVER_FUNCTION = "";
	
	/**
	 * The class name is sent as the referer on every `httpPost` made by this executor.
	 */
	protected static final String REFERER = ExecuteNotebookTaskExecutor.class
			.getName();
	/**
	 * Returned by `getExecutorType` and passed as the last `httpPost` argument when a run is
	 * submitted.
	 */
	public static final CronJobType type = CronJobType.EXECUTE_NOTEBOOK_TASK_TYPE;
	/**
	 * Lifetime in minutes of each token made for the task owner, 360 by default. The same value
	 * serves submission and status polling.
	 */
	protected int tokenExpirationMins = 360;
	protected GWCryptographer cryptographer;
	protected ItemFileResourceManager itemFileResourceManager;
	protected NotebookValidator notebookValidator;
	private static final Log log = LogFactory
			.getLog(ExecuteNotebookTaskExecutor.class);
	/**
	 * Pool on which `runTaskAsync` schedules runs; it is set only through
	 * `setNotebookTaskExeThreadPool`.
	 */
	private ExecutorService executorService;
	/**
	 * Entries as unpacked by the static block; `decryptString` reads an entry the first time its
	 * index is asked for.
	 */
	private static final String[] encryptedStrings;
	/**
	 * Decoded entries, index for index with `encryptedStrings`; a null slot means that entry has
	 * not been decoded yet.
	 */
	private static final String[] decryptedStrings;

	static {
		String[] strings = new String[45];
		// The second segment starts at the slot count returned by the first call, so both segments
		// fill one contiguous table of 45 slots.
		int count = unpackStrings(strings, 0, "", 5, 68);
		unpackStrings(strings, count, "", 6, 50);
		encryptedStrings = strings;
		decryptedStrings = new String[45];
	}

	public ExecuteNotebookTaskExecutor() {
	}

	/**
	 * Every job must be a `GWTask`, or the cast throws while the future list is being built. The
	 * method blocks until every run's future completes, then logs the elapsed time and job count.
	 */
	@Override
	public void execute(List<CronJob> jobs) {
		long start = System.currentTimeMillis();
		List<CompletableFuture<Void>> cfs = jobs.stream()
				.map(job -> runTaskAsync((GWTask) job))
				.collect(Collectors.toList());
		// `join` rethrows a failure of any run wrapped in a `CompletionException`, and the timing
		// log below is then skipped.
		CompletableFuture.allOf(
				cfs.toArray(new CompletableFuture[cfs.size()])).join();
		long end = System.currentTimeMillis();
		Node[] nodes = GWAccount.getNodes();
		// The message joins a prefix, the elapsed milliseconds and the job count; with start 1000
		// and end 2200 for three jobs, 1200 and then 3 are appended.
		String message = decryptString(-22460, 11177)
				+ (end - start) + decryptString(-22409, -3734) + jobs.size();
		log.info(message);
		PortalLogger.debug(() -> {
			return message;
		});
		if (nodes == null) {
			Node.init("");
		}
	}

	/**
	 * Wraps one run in a future on `executorService`. The audit broadcast happens only after
	 * `executeTask` returns normally, and it carries whatever status the run ended with.
	 */
	private CompletableFuture<Void> runTaskAsync(GWTask task) {
		return CompletableFuture.runAsync(() -> {
			GWTaskRun taskRun = new GWTaskRun(task);
			executeTask(taskRun);
			if (auditMessageBroadcaster != null) {
				AuditMessage message = AuditMessage.newMessage(taskRun,
						taskRun.getStatus().toString());
				auditMessageBroadcaster.broadcastMessage(message
						.toJobMessage());
			}
		}, this.executorService);
	}

	@Override
	public CronJobType getExecutorType() {
		return type;
	}

	@Override
	public GWTaskRun executeTask(final GWTaskRun taskRun) {
		 GWAccount.getNodes();
		 try {
				// The run is stored before any check, so each early return below still leaves a
				// recorded run that the later updates and failures act on.
				database.createTaskRun(taskRun);

				// check to see if we need to skip this run
				if (skipConcurrentTaskRun(taskRun)){
					// task will already be updated, just exit
					return taskRun;
				}
				
				// make sure the task owner owns the item and has the required privileges
				GWUser user = getUserOfTask(taskRun.getTask());
				// One decoded privilege name is required. On false, `userIsOwnerAndHasPrivileges`
				// has already failed the run.
				if (!this.userIsOwnerAndHasPrivileges(taskRun, user, taskRun.getTask().getItemId(), decryptString(-22451, 11500))) {
					return taskRun;
				}

				// check if it is a blocked oauth client id app.
				if (isOAuthClientIdBlockedApp(user.getAccountId(),
						taskRun.getTask().getItemId())) {
					// A blocked app fails the run without `checkFailuresToDisable`, unlike the URL
					// and submission failures further down.
					String errMsg = Messages.getString(decryptString(-22407, -31599));
					failTaskRun(taskRun, errMsg);
					return taskRun;
				}
				
				// DEBUG CODE
				PortalLogger.debug(() -> {
					return decryptString(-22463, 24429)
							+ taskRun.getRunId();
				});
				log.info(decryptString(-22404, 18505)
						+ taskRun.getRunId());

				// get the server to run the schedule on
				taskRun.setStatus(GWTaskRunStatus.executing);
				// On a portal deployment the base is the enterprise server's admin URL without its
				// trailing slash; otherwise it is looked up by the owner's account. Each branch
				// then appends a fixed path.
				String url = null;
				if (accounts.isPortal()) {
					GWServer server = getEnterpriseNotebookServer(taskRun);
					url = GWUtil.removeTrailingSlash(server.getAdminUrl());
					url += decryptString(-22416, -8775);
				} else {
					// A lookup error is logged and rethrown so the outer catch classifies it like
					// any other submission error.
					try {
						url = notebookValidator.findAGOLNotebookServicesURL(user.getAccountId());
						log.info(decryptString(-22435, 11233)+url);
						url += decryptString(-22436, -19849);
					} catch (Exception e) {
						log.error(decryptString(-22450, 16041)+e.getMessage());
						throw e;
					}
				}

				// An empty URL fails the run and lets `tasksManager` count it toward disabling the
				// task.
				if (GWUtil.isEmpty(url)) {
					String errMsg = Messages.getString(decryptString(-22446, 9643));
					failTaskRun(taskRun, errMsg);
					this.tasksManager.checkFailuresToDisable(taskRun);
					return taskRun;
				} else {
					// build the request parameters
					Map<String, String> portalParams = this
							.convertTaskParamsToMap(taskRun.getTask());
					// A null parameter map is replaced so the three `put` calls below always have
					// a map to write into.
					if (null == portalParams) {
						portalParams = new HashMap<String, String>();
					}
					try {
						// Each of the three ids is added only when the task's own parameters lack
						// that key, so a value already present in the task is kept.
						if (!portalParams.containsKey(decryptString(-22455, 29454))) {
							portalParams.put(decryptString(-22437, -13704), taskRun
									.getTask().getItemId());
						}
					} catch (Exception e) {
						throw e;
					}
					try {
						if (!portalParams.containsKey(decryptString(-22412, 12552))) {
							portalParams.put(decryptString(-22405, 7906), taskRun
									.getTask().getTaskId());
						}
					} catch (Exception e) {
						throw e;
					}
					try {
						if (!portalParams.containsKey(decryptString(-22411, 22295))) {
							portalParams.put(decryptString(-22448, -7916), taskRun
									.getRunId());
						}
					} catch (Exception e) {
						throw e;
					}
					// build a token to use for the notebook
					String token = SecurityUtil.generateOAuth2AccessToken(
							user.getUsername(), tokenExpirationMins, database,
							cryptographer, decryptString(-22434, 6376));
					Map<String, String> headerParams = new HashMap<String, String>();
					headerParams.put(decryptString(-22461, 1194), decryptString(-22454, -5620) + token);
					
					// DEBUG CODE
					PortalLogger
							.debug(() -> {
								return decryptString(-22449, 18636)
										+ taskRun.getRunId();
							});
					log.info(decryptString(-22462, 30198)
							+ taskRun.getRunId());
					
					// run it
					String resp = httpPost(url, portalParams,
							headerParams, null, REFERER, type.toString());

					log.debug(resp);
					JSONObject respObj = new JSONObject(resp);
					// A response without the job key counts as an immediate failure, and the whole
					// response text becomes the run's result.
					if (!respObj.has(decryptString(-22453, 2363))) {
						// failed immediately
						failTaskRun(taskRun, resp);
						this.tasksManager.checkFailuresToDisable(taskRun);
						return taskRun;
					} 
					String jobUrl = respObj.getString(decryptString(-22456, 8552));
					
					// DEBUG CODE
					PortalLogger
							.debug(() -> {
								return decryptString(-22413, 18906)
										+ jobUrl + decryptString(-22415, -1336)
										+ taskRun.getRunId();
							});
					
					// save the job url
					taskRun.setUrl(jobUrl);
					// The run is saved with its job URL and with the `executing` status set
					// earlier, which is the URL `isCompleted` later polls.
					this.database.updateTaskRun(taskRun);
					return taskRun;
				}
			} catch (Exception e) {
				// check if the error is a refused connection or too many requests
				String msg = StringUtil.normalize(e.getMessage(), StringUtil.LOWER);
				// Connection-refused and too-many-requests errors update the run directly as
				// `submitfailed` instead of going through `failTaskRun`. Only the
				// too-many-requests path replaces the message with an extracted reason.
				if (msg.contains(TaskFailures.CONNECTION_REFUSED.getMessage())) {
					// set the task run status to submitfailed
					// so we try to run it again
					taskRun.setStatus(GWTaskRunStatus.submitfailed);
					taskRun.setResult(e.getMessage());
					this.database.updateTaskRun(taskRun);
				} else if (msg.contains(TaskFailures.TOO_MANY_REQUESTS
						.getMessage())) {
					// set the task run status to submitfailed
					// so we try to run it again
					taskRun.setStatus(GWTaskRunStatus.submitfailed);
					String reason = getTooManyRequestsReason(msg);
					taskRun.setResult(reason);
					this.database.updateTaskRun(taskRun);
				} else {
					// return the original message
					failTaskRun(taskRun, e.getMessage());
				}
				// Every exception path, retryable or not, passes through the disable-on-failures
				// check.
				this.tasksManager.checkFailuresToDisable(taskRun);
				
				// DEBUG
				PortalLogger.debug(() -> {
					return decryptString(-22442, 5779)
							+ e.getMessage();
				});
				log.error(decryptString(-22452, -28350) + e.getMessage());
				
				if (Node.getRoot() == null) {
					GWAccount.setNodes(new Node[1]);
				}
				return taskRun;
			} finally {
				// The finally block runs on every return, early ones included. It trims old runs
				// to `maxScheduledTaskRunsHistoryCount` and then calls the subclass hook.
				this.cleanOldTaskRuns(taskRun.getTask(),
						maxScheduledTaskRunsHistoryCount, this.database,
						this.itemFileResourceManager, taskRun.getTask().getOrgId());
				
				// do any post exection actions that are defined by sub classes
				this.taskCompletePostExecution(taskRun.getTask());
			}
		}

	/**
	 * Finds a decoded marker in the message. The text from 14 characters past the marker's start
	 * is trimmed; for a marker at index 10 it begins at 24. If that text parses as JSON it is
	 * re-serialized; otherwise the trimmed text is returned. Without the marker the message comes
	 * back as given.
	 */
	public static String getTooManyRequestsReason(String msg) {
		int indx = msg.indexOf(decryptString(-22447, -21014));
		if (indx != -1) {
			String jStr = msg.substring(indx + 14).trim();
			try {
				JSONObject json = new JSONObject(jStr);
				msg = json.toString();
			} catch (Exception e) {
				msg = jStr;
			}
		}
		return msg;
	}

	/**
	 * Checks to see if a running task has completed or not
	 */
	@Override
	public GWTaskRun isCompleted(final GWTaskRun taskRun) {
		try {
			// use the url
			String url = taskRun.getUrl();
			// On a portal deployment a job URL built on the server's public URL is rewritten to
			// the admin URL: the public base P in P/jobs/7 is replaced by the admin base A, giving
			// A/jobs/7.
			if (accounts.isPortal()) {
				GWServer server = getEnterpriseNotebookServer(taskRun);
				// check to see if the url is external
				if (url.contains(server.getUrl())) {
					url = url.replace(GWUtil.removeTrailingSlash(server
							.getUrl()), GWUtil.removeTrailingSlash(server
							.getAdminUrl()));
				}
			}
			// build a token for the user
			GWUser user = getUserOfTask(taskRun.getTask());
			// A new token is made for each poll, so a long job does not depend on the token issued
			// at submission.
			String token = SecurityUtil.generateOAuth2AccessToken(
					user.getUsername(), tokenExpirationMins, database,
					cryptographer, decryptString(-22445, -14853));
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put(decryptString(-22440, 20917), decryptString(-22414, 20755) + token);
			// call the job status check endpoint
			final String url1 = url;
			PortalLogger.debug(() -> {
			    return decryptString(-22439, -29258)+url1;
			  });
			// The status call sends no body parameters, and its last argument is a decoded label
			// rather than the executor type.
			String response = httpPost(url, null, headerParams,
					null, REFERER, decryptString(-22433, 321));
			JSONObject jobObj = new JSONObject(response);
			String status = null;
			// The status stays null when the key is absent; then only the error-key test below can
			// change the run.
			if (jobObj.has(decryptString(-22458, 11908))) {
				status = jobObj.getString(decryptString(-22444, -17809));
			}
			// The error key or either of two failure statuses fails the run and counts toward
			// disabling the task. A success or cancel status stores the response with the matching
			// state, and any other status leaves the run as it was.
			if (jobObj.has(decryptString(-22464, 13011))
					|| (status != null && status.equalsIgnoreCase(decryptString(-22438, 30731)))
					|| (status != null && status.equalsIgnoreCase(decryptString(-22457, -20696)))) {
				// the job failed or an error was returned
				failTaskRun(taskRun, response);
				this.tasksManager.checkFailuresToDisable(taskRun);
			} else if (status != null && status.equalsIgnoreCase(decryptString(-22441, -21446))) {
				taskRun.setStatus(GWTaskRunStatus.succeeded);
				taskRun.setResult(response);
			} else if (status != null && status.equalsIgnoreCase(decryptString(-22408, -15900))) {
				// the work was cancelled
				taskRun.setStatus(GWTaskRunStatus.cancelled);
				taskRun.setResult(response);
			}
		} catch (Exception e) {
			// Any exception fails the run with the full stack trace as its result, without the
			// disable check.
			log.error(decryptString(-22410, -3809)+e);
			failTaskRun(taskRun, ExceptionUtils.getStackTrace(e));
		}
		return taskRun;
	}

	/**
	 * An empty item id skips the ownership test. The owner name is compared ignoring case. A
	 * missing privilege also disables the task, while a wrong owner only fails the run.
	 */
	@Override
	public boolean userIsOwnerAndHasPrivileges(GWTaskRun taskRun, GWUser user,
			String itemId, String... requiredPrivs) {
		if (!GWUtil.isEmpty(itemId)) {
			// make sure the user owns the item to schedule
			GWItem item = this.database.getItem(itemId);
			if (!item.getOwner().equalsIgnoreCase(user.getUsername())) {
				String errMsg = Messages.getString(decryptString(-22406, -12164));
				failTaskRun(taskRun, errMsg);
				return false;
			}
		}
		// make sure the user has the privilege to schedule
		boolean hasPrivs = this.securityPermissions.hasPrivilegesBuiltinOrCustomRole(user, null, requiredPrivs);
		if (!hasPrivs) {
				String errMsg = Messages.getString(decryptString(-22443, -6769));
				failTaskRun(taskRun, errMsg);
				this.database.updateTaskActiveState(false, taskRun.getTask().getTaskId(), GWTaskState.disabled, user.getAccountId());
		}
		return hasPrivs;
	}

	@Override
	public boolean supportsConcurrentRunExecution() {
		// a notebook task is never run more than once at a time
		return false;
	}
	
	/**
	 * Throws when no server is registered for the task's org. Both callers catch the exception and
	 * fail or retry the run from their own catch blocks.
	 */
	private GWServer getEnterpriseNotebookServer(GWTaskRun taskRun) {
			// determine the server to use based on the org id
			GWServer server = this.notebookValidator.findEnterpriseNotebookServer(taskRun.getTask().getOrgId());
			if (server == null) {
				throw new RuntimeException(decryptString(-22459, -12286));
			}
			
			return server;
	}
	
	public GWCryptographer getCryptographer() {
		return cryptographer;
	}

	public void setCryptographer(GWCryptographer cryptographer) {
		this.cryptographer = cryptographer;
	}

	/**
	 * Overrides the 360-minute default for every token issued after the call.
	 */
	public void setTokenExpirationMins(int tokenExpirationMins) {
		this.tokenExpirationMins = tokenExpirationMins;
	}

	public void setItemFileResourceManager(ItemFileResourceManager itemFileResourceManager) {
		this.itemFileResourceManager = itemFileResourceManager;
	}
	
	public void setNotebookValidator(NotebookValidator notebookValidator) {
		this.notebookValidator = notebookValidator;
	}

	/**
	 * Must be set before `execute`, because `runTaskAsync` submits its work to this pool.
	 */
	public void setNotebookTaskExeThreadPool(ExecutorService executorService) {
		this.executorService = executorService;

	}

	// reads length-prefixed entries from a packed string table and unmasks each one
	private static int unpackStrings(String[] strings, int count, String packed, int firstLength, int mask) {
		int length = firstLength;
		int position = 0;
		while (true) {
			char[] chars = packed.substring(position, position + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (mask ^ positionMask(i)));
			}
			strings[count++] = new String(chars).intern();
			position += length;
			// Reaching the end of the packed text right after an entry ends the loop; otherwise
			// the next char is read as the following entry's length.
			if (position >= packed.length()) {
				return count;
			}
			length = packed.charAt(position);
			position++;
		}
	}

	/**
	 * Cycles every seven positions: index 9 takes case 2 because 9 % 7 is 2.
	 */
	private static int positionMask(int position) {
		switch (position % 7) {
		case 0: return 109;
		case 1: return 4;
		case 2: return 71;
		case 3: return 77;
		case 4: return 82;
		case 5: return 82;
		default: return 58;
		}
	}

	// decodes an entry of the string table once and caches the result
	private static String decryptString(int id, int key) {
		// The id XORed with a fixed constant, kept to 16 bits, gives the table index; -22460
		// (0xFFFFA844) maps to 0x14, index 20.
		int index = (id ^ 0xffffa850) & 0xffff;
		if (decryptedStrings[index] == null) {
			char[] chars = encryptedStrings[index].toCharArray();
			// An empty entry returns an empty string and is never cached, so it is re-checked on
			// each call.
			if (chars.length == 0) {
				return "";
			}
			// Both masks derive from the key's low and second bytes minus a substituted seed,
			// wrapped into 0–255. For key 11177 (0x2BA9) the bytes are 169 and 43, and with a seed
			// of 200 the even mask is 169 − 200 + 256 = 225.
			int seed = substitute(chars[0] & 0xff);
			int evenMask = (key & 0xff) - seed;
			if (evenMask < 0) {
				evenMask += 256;
			}
			int oddMask = ((key & 0xffff) >>> 8) - seed;
			if (oddMask < 0) {
				oddMask += 256;
			}
			// Even and odd positions keep separate running masks. Each mask is rotated right by
			// three bits within a byte and mixed with the char just decoded, so every char depends
			// on the earlier chars of the same parity.
			for (int i = 0; i < chars.length; i++) {
				if (i % 2 == 0) {
					chars[i] = (char) (chars[i] ^ evenMask);
					evenMask = ((evenMask >>> 3 | evenMask << 5) ^ chars[i]) & 0xff;
				} else {
					chars[i] = (char) (chars[i] ^ oddMask);
					oddMask = ((oddMask >>> 3 | oddMask << 5) ^ chars[i]) & 0xff;
				}
			}
			// The decoded text is interned and cached, so later calls for this index skip the
			// loop.
			decryptedStrings[index] = new String(chars).intern();
		}
		return decryptedStrings[index];
	}

	/**
	 * Maps a byte to a byte for the seed. It is only called with values from 0 to 255, so the
	 * default case serves 255.
	 */
	private static int substitute(int value) {
		switch (value) {
		case 0: return 49;
		case 1: return 192;
		case 2: return 118;
		case 3: return 54;
		case 4: return 124;
		case 5: return 138;
		case 6: return 207;
		case 7: return 237;
		case 8: return 13;
		case 9: return 47;
		case 10: return 224;
		case 11: return 44;
		case 12: return 154;
		case 13: return 116;
		case 14: return 220;
		case 15: return 65;
		case 16: return 34;
		case 17: return 127;
		case 18: return 1;
		case 19: return 147;
		case 20: return 225;
		case 21: return 160;
		case 22: return 10;
		case 23: return 141;
		case 24: return 71;
		case 25: return 57;
		case 26: return 197;
		case 27: return 219;
		case 28: return 73;
		case 29: return 196;
		case 30: return 56;
		case 31: return 31;
		case 32: return 117;
		case 33: return 248;
		case 34: return 42;
		case 35: return 177;
		case 36: return 217;
		case 37: return 69;
		case 38: return 150;
		case 39: return 223;
		case 40: return 25;
		case 41: return 119;
		case 42: return 144;
		case 43: return 59;
		case 44: return 62;
		case 45: return 133;
		case 46: return 139;
		case 47: return 216;
		case 48: return 70;
		case 49: return 9;
		case 50: return 183;
		case 51: return 252;
		case 52: return 11;
		case 53: return 209;
		case 54: return 75;
		case 55: return 229;
		case 56: return 165;
		case 57: return 157;
		case 58: return 80;
		case 59: return 98;
		case 60: return 191;
		case 61: return 179;
		case 62: return 87;
		case 63: return 45;
		case 64: return 88;
		case 65: return 131;
		case 66: return 51;
		case 67: return 211;
		case 68: return 85;
		case 69: return 159;
		case 70: return 48;
		case 71: return 213;
		case 72: return 0;
		case 73: return 200;
		case 74: return 189;
		case 75: return 190;
		case 76: return 208;
		case 77: return 21;
		case 78: return 53;
		case 79: return 33;
		case 80: return 221;
		case 81: return 142;
		case 82: return 100;
		case 83: return 234;
		case 84: return 113;
		case 85: return 111;
		case 86: return 106;
		case 87: return 205;
		case 88: return 77;
		case 89: return 226;
		case 90: return 3;
		case 91: return 230;
		case 92: return 8;
		case 93: return 4;
		case 94: return 72;
		case 95: return 108;
		case 96: return 155;
		case 97: return 170;
		case 98: return 95;
		case 99: return 92;
		case 100: return 163;
		case 101: return 109;
		case 102: return 174;
		case 103: return 86;
		case 104: return 158;
		case 105: return 166;
		case 106: return 210;
		case 107: return 169;
		case 108: return 240;
		case 109: return 107;
		case 110: return 66;
		case 111: return 242;
		case 112: return 104;
		case 113: return 238;
		case 114: return 79;
		case 115: return 214;
		case 116: return 243;
		case 117: return 126;
		case 118: return 199;
		case 119: return 90;
		case 120: return 16;
		case 121: return 232;
		case 122: return 235;
		case 123: return 60;
		case 124: return 251;
		case 125: return 40;
		case 126: return 129;
		case 127: return 184;
		case 128: return 135;
		case 129: return 218;
		case 130: return 61;
		case 131: return 193;
		case 132: return 99;
		case 133: return 156;
		case 134: return 32;
		case 135: return 245;
		case 136: return 250;
		case 137: return 228;
		case 138: return 173;
		case 139: return 132;
		case 140: return 241;
		case 141: return 227;
		case 142: return 114;
		case 143: return 20;
		case 144: return 112;
		case 145: return 185;
		case 146: return 222;
		case 147: return 128;
		case 148: return 115;
		case 149: return 82;
		case 150: return 246;
		case 151: return 36;
		case 152: return 76;
		case 153: return 161;
		case 154: return 176;
		case 155: return 28;
		case 156: return 68;
		case 157: return 91;
		case 158: return 55;
		case 159: return 7;
		case 160: return 30;
		case 161: return 19;
		case 162: return 239;
		case 163: return 180;
		case 164: return 151;
		case 165: return 148;
		case 166: return 152;
		case 167: return 171;
		case 168: return 233;
		case 169: return 22;
		case 170: return 212;
		case 171: return 202;
		case 172: return 14;
		case 173: return 125;
		case 174: return 201;
		case 175: return 186;
		case 176: return 26;
		case 177: return 153;
		case 178: return 172;
		case 179: return 134;
		case 180: return 149;
		case 181: return 41;
		case 182: return 143;
		case 183: return 37;
		case 184: return 194;
		case 185: return 35;
		case 186: return 6;
		case 187: return 12;
		case 188: return 231;
		case 189: return 78;
		case 190: return 94;
		case 191: return 121;
		case 192: return 46;
		case 193: return 247;
		case 194: return 96;
		case 195: return 67;
		case 196: return 244;
		case 197: return 74;
		case 198: return 58;
		case 199: return 84;
		case 200: return 63;
		case 201: return 198;
		case 202: return 167;
		case 203: return 29;
		case 204: return 236;
		case 205: return 140;
		case 206: return 122;
		case 207: return 195;
		case 208: return 162;
		case 209: return 38;
		case 210: return 254;
		case 211: return 188;
		case 212: return 52;
		case 213: return 27;
		case 214: return 101;
		case 215: return 182;
		case 216: return 215;
		case 217: return 204;
		case 218: return 206;
		case 219: return 97;
		case 220: return 136;
		case 221: return 89;
		case 222: return 145;
		case 223: return 187;
		case 224: return 103;
		case 225: return 43;
		case 226: return 110;
		case 227: return 102;
		case 228: return 23;
		case 229: return 105;
		case 230: return 178;
		case 231: return 18;
		case 232: return 39;
		case 233: return 15;
		case 234: return 249;
		case 235: return 146;
		case 236: return 164;
		case 237: return 120;
		case 238: return 24;
		case 239: return 2;
		case 240: return 81;
		case 241: return 64;
		case 242: return 50;
		case 243: return 17;
		case 244: return 5;
		case 245: return 83;
		case 246: return 253;
		case 247: return 175;
		case 248: return 137;
		case 249: return 130;
		case 250: return 123;
		case 251: return 168;
		case 252: return 203;
		case 253: return 255;
		case 254: return 181;
		default: return 93;
		}
	}

}
