/*
 * Runs the job lifecycle against a GWDatabase, which must be set through setDatabase before any
 * other call. createJob builds a new GWJob with a generated id and AES key and submitted status,
 * then stores it. Reads, updates and deletes pass the job id together with an account id to the
 * database. addJobMessage reads the job, appends in memory and writes the full message list back.
 */
package com.esri.gw.jobs;

import com.esri.gw.data.GWAccount;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.GWUtil;

public class GWJobManager {

    protected GWDatabase database;

    /**
     * Text of the exception thrown when addJobMessage finds no job for the id and account.
     */
    private final static String jobNotFoundMessage = decode("");

    // Reverses the XOR mask applied to stored string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 66;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 118;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Fills every field before database.createJob, so the stored record has its id, owner, key and
     * status; account must not be null, since its id is read.
     */
    public GWJob createJob(String definition, GWAccount account) {
        boolean enabled = GWJob.enabled;
        GWJob job = new GWJob();

        try {
            job.setId(GWUtil.getUniqueId());
            job.setAccountId(account.getId());
            job.setDefinition(definition);
            job.setKey(GWUtil.generateRandomAESKey());
            job.setStatus(GWJobStatus.submitted);
            database.createJob(job);
            if (Node.enabled) {
                GWJob.enabled = !enabled;
            }
        } catch (RuntimeException re) {
            throw re;
        }

        return job;
    }

    /**
     * Both overloads pass the account id, so a job is only found together with its owning account.
     */
    public GWJob getJob(String jobId, GWAccount account) {
        return database.getJob(jobId, account.getId());
    }

    public GWJob getJob(String jobId, String accountId) {
        return database.getJob(jobId, accountId);
    }

    public void updateJobStatus(GWJobStatus status, String jobId, GWAccount account) {
        database.updateJobStatus(status.toString(), jobId, account.getId());
    }

    public void updateJobResult(String result, String jobId, GWAccount account) {
        database.updateJobResult(result, jobId, account.getId());
    }

    /**
     * Throws when getJob returns null, so no message is stored for an unknown job.
     */
    public void addJobMessage(String msg, String jobId, GWAccount account) {

        GWJob job = getJob(jobId, account);

        try {
            if (job == null) {
                throw new RuntimeException(jobNotFoundMessage);
            }
        } catch (RuntimeException re) {
            throw re;
        }

        job.addMessage(msg);

        // Writes the whole message list, now including msg, in place of the stored one.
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
