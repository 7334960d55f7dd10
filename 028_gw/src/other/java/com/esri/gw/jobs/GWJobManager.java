/*
 * Creates, reads, updates and deletes job records through a GWDatabase, scoping each lookup and
 * change by an account id. The GWAccount overloads take the account's id and pass it on to the
 * string form or the database. The database field is supplied through setDatabase and is used by
 * every method except the accessors.
 */
package com.esri.gw.jobs;

import com.esri.gw.data.GWAccount;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.util.GWUtil;

public class GWJobManager {

	protected GWDatabase database;

	private static final String jobNotFoundMessage = "".intern();

	public GWJob createJob(String jobDefinition, GWAccount account) {
		return createJob(jobDefinition, account.getId());
	}

	/**
	 * A new job gets a unique id, a fresh random AES key and submitted status, and is stored
	 * before being returned.
	 */
	public GWJob createJob(String jobDefinition, String accountId) {
		GWJob job = new GWJob();
		job.setId(GWUtil.getUniqueId());
		job.setAccountId(accountId);
		job.setDefinition(jobDefinition);
		job.setKey(GWUtil.generateRandomAESKey());
		job.setStatus(GWJobStatus.submitted);
		database.createJob(job);
		return job;
	}

	/**
	 * Unlike createJob, this sets the definition only when it is non-empty and assigns no
	 * generated key.
	 */
	public GWJob createJobForBulkAction(String jobDefinition, GWAccount account, String action) {
		GWJob job = new GWJob();
		job.setId(GWUtil.getUniqueId());
		job.setAccountId(account.getId());
		job.setStatus(GWJobStatus.submitted);
		if (!GWUtil.isEmpty(jobDefinition)) {
			job.setDefinition(jobDefinition);
		}
		job.setKey("");
		database.createJob(job);
		return job;
	}

	public GWJob getJob(String jobId, GWAccount account) {
		return database.getJob(jobId, account.getId());
	}

	public GWJob getJob(String jobId, String accountId) {
		return database.getJob(jobId, accountId);
	}

	public void updateJobStatus(GWJobStatus status, String jobId, GWAccount account) {
		// The status is stored in its toString form.
		database.updateJobStatus(status.toString(), jobId, account.getId());
	}

	public void updateJobStatus(GWJobStatus status, String jobId, String accountId) {
		database.updateJobStatus(status.toString(), jobId, accountId);
	}

	public void updateJobResult(String result, String jobId, GWAccount account) {
		database.updateJobResult(result, jobId, account.getId());
	}

	/**
	 * Reads the job, appends the message in memory, then writes the whole message list back. A
	 * missing job throws a RuntimeException and nothing is written.
	 */
	public void addJobMessage(String msg, String jobId, GWAccount account) {
		GWJob job = getJob(jobId, account);
		if (job == null) {
			throw new RuntimeException(jobNotFoundMessage);
		}
		job.addMessage(msg);
		database.updateJobMessages(job.getMessages(), jobId, account.getId());
	}

	public void deleteJob(String jobId, GWAccount account) {
		database.deleteJob(jobId, account.getId());
	}

	public GWDatabase getDatabase() {
		return database;
	}

	public void setDatabase(GWDatabase database) {
		this.database = database;
	}
}
