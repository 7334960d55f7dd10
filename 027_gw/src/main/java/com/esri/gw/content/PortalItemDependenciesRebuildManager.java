/*
 * Runs and tracks a rebuild of the item dependency graph for one account, with a status record in
 * the dependency store marking a rebuild in progress. rebuildDependencies writes that record and
 * starts a RebuildRunner thread, which calls back into runRebuild. runRebuild loads all account
 * items, splits them into slices for a fixed pool of RebuildBatchTask workers, waits for every
 * submitted slice, then deletes the record and calls reset. Static fields hold the running thread
 * id and pool, shared by every instance, so stopRebuildDependencies can shut a pool down from a
 * later call.
 */
package com.esri.gw.content;

import com.esri.gw.data.GWDependenciesRebuildStateType;
import com.esri.gw.data.GWDependenciesRebuildStatus;
import com.esri.gw.data.GWDependencyItem;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemDependencyList;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.db.GWDependencyStore;
import com.esri.gw.logging.GWLogCode;
import com.esri.gw.logging.Level;
import com.esri.gw.logging.PortalLogger;
import com.esri.gw.util.GWUtil;
import com.esri.gw.util.Partitioner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortalItemDependenciesRebuildManager implements GWItemDependenciesRebuildManager {

    private static final String tag = decode("");
    /**
     * Entries are picked by index in the logging calls below, so reordering this array changes
     * which text each call writes.
     */
    private static final String[] logMessages = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
    private static final Log log = LogFactory.getLog(PortalItemDependenciesRebuildManager.class);
    /**
     * Shared by all instances: -1 means no rebuild thread is known; startRebuildThread sets it and
     * reset puts it back to -1.
     */
    private static long runningThreadId = -1;
    /**
     * Kept static so stopExecutor, called from a different request than the one that started the
     * run, can reach the pool runRebuild created.
     */
    private static ExecutorService executor = null;

    protected GWDependencyStore itemGraphDatabase;
    protected GWDatabase gwDatabase = null;
    protected GWItemDependencyParser dependencyParser;

    /**
     * Used both as the pool size and as the number of partitions requested from the Partitioner.
     */
    private int numThreads = 10;
    /**
     * Recorded by rebuildDependencies and read later by runRebuild on the worker thread to build
     * the status record it deletes.
     */
    private String hostname = null;

    public PortalItemDependenciesRebuildManager() {
        super();
    }

    public PortalItemDependenciesRebuildManager(int threads) {
        super();
        this.numThreads = threads;
    }

    // Stored strings are masked with a repeating five-value xor key.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        // Each character is XORed with a key chosen by its index mod 5, so indexes 0, 5 and 10
        // share one key; applying the same pass again restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public GWDependenciesRebuildStatus getRebuildDependenciesStatus(String accountId)
            throws UnsupportedOperationException {
        // Only the existence of a stored record decides the answer: a stored record is reported
        // ACTIVE, and a null becomes a new INACTIVE status.
        GWDependenciesRebuildStatus result = this.itemGraphDatabase
                .getDependenciesRebuildStatus(accountId);
        if (result == null) {
            result = new GWDependenciesRebuildStatus();
            result.setState(GWDependenciesRebuildStateType.INACTIVE);
        } else {
            result.setState(GWDependenciesRebuildStateType.ACTIVE);
        }
        return result;
    }

    @Override
    public GWDependenciesRebuildStatus getRebuildDependenciesStatusForRun(String jobId)
            throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public GWDependenciesRebuildStatus rebuildDependencies(String hostname, String accountId)
            throws UnsupportedOperationException {
        // Stored on the instance before any branch, so a later runRebuild uses the hostname of the
        // most recent call.
        this.hostname = hostname;
        GWDependenciesRebuildStatus result = this.itemGraphDatabase
                .getDependenciesRebuildStatus(accountId);
        // No stored record: a new run starts only if no thread id is recorded; otherwise the call
        // just logs the running id and returns null.
        if (result == null) {
            if (runningThreadId >= 0) {
                PortalLogger.debug(logMessages[2] + runningThreadId);
            } else {
                GWDependenciesRebuildStatus status = new GWDependenciesRebuildStatus(hostname,
                        accountId);
                status.setId(GWUtil.getUniqueId());
                status.setState(GWDependenciesRebuildStateType.STARTED);
                result = this.itemGraphDatabase.addDependenciesRebuildStatus(status);
                this.startRebuildThread(accountId);
            }
        } else {
            // A stored record with no recorded thread is taken as left over from an earlier run,
            // so it is replaced by a new record under a new id and a new thread starts.
            if (runningThreadId < 0) {
                PortalLogger.debug(logMessages[3]);
                final GWDependenciesRebuildStatus status = new GWDependenciesRebuildStatus(hostname,
                        accountId);
                status.setId(GWUtil.getUniqueId());
                this.itemGraphDatabase.deleteDependenciesRebuildStatus(status);
                result = this.itemGraphDatabase.addDependenciesRebuildStatus(status);
                result.setState(GWDependenciesRebuildStateType.STARTED);
                this.startRebuildThread(accountId);
                return result;
            }
            // A record and a thread both exist, so the stored record is returned marked ACTIVE and
            // no new thread starts.
            result.setState(GWDependenciesRebuildStateType.ACTIVE);
        }
        return result;
    }

    @Override
    public GWDependenciesRebuildStatus stopRebuildDependencies(String hostname, String accountId)
            throws UnsupportedOperationException {
        GWDependenciesRebuildStatus status = this.itemGraphDatabase
                .getDependenciesRebuildStatus(accountId);
        if (status == null) {
            status = new GWDependenciesRebuildStatus();
            status.setHostname(hostname);
            status.setState(GWDependenciesRebuildStateType.INACTIVE);
        } else {
            // A record owned by another host is returned unchanged, and that host's pool is not
            // stopped.
            if(!status.getHostname().equalsIgnoreCase(hostname))
                return status;
            // Interrupts the pool workers and clears the static state before the record is
            // deleted.
            this.stopExecutor();
            status.setState(GWDependenciesRebuildStateType.STOPPED);
            this.itemGraphDatabase.deleteDependenciesRebuildStatus(status);
        }
        return status;
    }

    @Override
    public ItemDependenciesRebuildResult addDependenciesForItems(final List<GWItem> items)
            throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public GWDependenciesRebuildStatus updateRebuildDependenciesStatus(String hostname,
            String accountId, GWDependenciesRebuildStateType newState)
            throws UnsupportedOperationException {
        // Builds a new status from hostname and account only, with no id, and hands it to the
        // store to update.
        GWDependenciesRebuildStatus status = new GWDependenciesRebuildStatus(hostname, accountId);
        status.setState(newState);
        this.itemGraphDatabase.updateDependenciesRebuildStatus(status);
        return status;
    }

    private void startRebuildThread(String accountId) {
        Thread thread = new Thread(new RebuildRunner(this, accountId));
        thread.start();
        // The id is recorded only after start returns, and it is what rebuildDependencies checks
        // to decide whether a run is in progress.
        runningThreadId = thread.getId();
    }

    final void runRebuild(String accountId) throws InterruptedException, ExecutionException {
        // With no database or no account id nothing runs and this method does not reach reset.
        if (this.gwDatabase != null && accountId != null) {
            int num = this.gwDatabase.getNumAccountItems(accountId);
            PortalLogger.debug(logMessages[8] + num + logMessages[9]);
            // Items are fetched in a single call from offset 0 with the count read just above as
            // the limit.
            List<GWItem> items = this.gwDatabase.getAllAccountContent(accountId, 0, num);
            // The new pool is published to the static field so stopExecutor can cancel this run.
            final ExecutorService pool = executor = Executors.newFixedThreadPool(this.numThreads);
            CompletionService<ItemDependenciesRebuildResult> ecs = new ExecutorCompletionService<ItemDependenciesRebuildResult>(
                    pool);
            try {
                Partitioner<GWItem> partitioner = new Partitioner<GWItem>(items,
                        this.numThreads);
                int sliceCount = 0;
                long start = System.currentTimeMillis();
                // Partitions are requested as 1 to numThreads; a null slice is skipped, and
                // sliceCount counts only submitted tasks so the wait loop below calls take exactly
                // that many times.
                for (int i = 1; i <= this.numThreads; i++) {
                    List<GWItem> slice = partitioner.getPartition(i);
                    if (slice != null) {
                        ecs.submit(new RebuildBatchTask(i, slice));
                        PortalLogger.debug(logMessages[5] + i);
                        sliceCount++;
                    }
                }
                for (int i = 0; i < sliceCount; i++) {
                    // take returns results in completion order, not batch order; a task that threw
                    // surfaces here as ExecutionException and ends the wait through the catch
                    // below.
                    ItemDependenciesRebuildResult result = ecs.take().get();
                    PortalLogger.debug(logMessages[6] + result);
                }
                long end = System.currentTimeMillis();
                // Elapsed time is whole minutes by integer division, for example 150000 ms gives
                // 150000 / 1000 / 60 = 2.
                log.info(logMessages[4] + items.size() + logMessages[10] + (end - start) / 1000 / 60
                        + logMessages[7]);
            } catch (Exception ex) {
                // a failed run still clears its status below
            } finally {
                // Shut down after every outcome, so no new tasks are accepted; tasks still running
                // are not interrupted.
                pool.shutdown();
            }
            GWDependenciesRebuildStatus status = new GWDependenciesRebuildStatus(hostname,
                    accountId);
            // Removing the record and clearing the static state lets the next rebuildDependencies
            // call start a new run.
            this.itemGraphDatabase.deleteDependenciesRebuildStatus(status);
            reset();
            PortalLogger.log(Level.INFO, GWLogCode.ITEM_DEPENDENCIES_REBUILD_COMPLETED);
        }
    }

    final void reset() {
        runningThreadId = -1;
        executor = null;
    }

    private void stopExecutor() {
        try {
            if (executor != null) {
                // shutdownNow interrupts running workers, so a batch may stop between items; reset
                // follows only when a pool was present.
                executor.shutdownNow();
                PortalLogger.debug(logMessages[0]);
                reset();
            }
        } catch (Exception ex) {
            PortalLogger.debug(logMessages[1] + ex.getMessage());
        }
    }

    public void setItemGraphDatabase(GWDependencyStore itemgraph) {
        this.itemGraphDatabase = itemgraph;
    }

    public void setDatabase(GWDatabase db) {
        this.gwDatabase = db;
    }

    public void setDependencyParser(GWItemDependencyParser itemParser) {
        this.dependencyParser = itemParser;
    }

    /**
     * Non-static inner class, so each task reads the manager's dependencyParser and
     * itemGraphDatabase fields.
     */
    private class RebuildBatchTask implements Callable<ItemDependenciesRebuildResult> {

        private List<GWItem> items = null;
        private int batchNumber;
        private static final String[] logMessages = {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };

        public RebuildBatchTask(int batchNumber, final List<GWItem> list) {
            super();
            this.items = list;
            this.batchNumber = batchNumber;
        }

        // Stored strings are masked with a repeating five-value xor key.
        private static String decode(String value) {
            // Same five-position XOR pass as the outer decode, with this class's own keys.
            char[] chars = value.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 125;
                        break;
                    case 1:
                        key = 6;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 116;
                        break;
                    default:
                        key = 2;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        @Override
        public ItemDependenciesRebuildResult call() throws Exception {
            return processBatch(this.batchNumber, this.items);
        }

        private ItemDependenciesRebuildResult processBatch(int number,
                final List<GWItem> itemBatch) {
            ItemDependenciesRebuildResult result = new ItemDependenciesRebuildResult();
            result.batchNumber = number;
            long start = System.currentTimeMillis();
            PortalLogger.debug(logMessages[4] + number + logMessages[2] + itemBatch.size()
                    + logMessages[5]);
            // Each item's stored dependencies are deleted before it is parsed, so a parser
            // returning null leaves that item with none.
            for (GWItem item : itemBatch) {
                PortalLogger.debug(logMessages[3] + number + logMessages[8] + item.getId());
                this.deleteItemDependencies(item);
                // Only the parse and store steps are caught; an exception from the delete above
                // escapes call and reaches runRebuild through the completion service.
                try {
                    if (dependencyParser != null) {
                        GWItemDependencyList dependencyList = dependencyParser.parse(item);
                        if (dependencyList != null) {
                            itemGraphDatabase.addDependencies(dependencyList.getList());
                            PortalLogger.debug(logMessages[6] + number + logMessages[9]
                                    + item.getId());
                        } else {
                            PortalLogger.debug(logMessages[0] + number + logMessages[7]
                                    + item.getId());
                        }
                    }
                } catch (Exception ex) {
                    PortalLogger.debug(logMessages[1] + number);
                    result.successful = false;
                    // Failed and successful results both carry the time spent on the batch up to
                    // that point.
                    result.elapsedTime = System.currentTimeMillis() - start;
                    return result;
                }
            }
            result.successful = true;
            result.elapsedTime = System.currentTimeMillis() - start;
            return result;
        }

        private void deleteItemDependencies(GWItem item) {
            if (itemGraphDatabase != null) {
                itemGraphDatabase
                        .deleteAllDependencyFor(GWDependencyItem.newIdItemType(item.getId()));
            }
        }
    }

  /**
   * Like the two reset wrappers below, this only clears the static thread id and pool and does not
   * stop a running pool or delete the stored record.
   */
  public void resetState() {
    reset();
  }

  /**
   * Runs the whole rebuild on the caller's thread, blocking until every slice is done, without
   * writing a status record first.
   */
  public void rebuildForAccount(String accountId) throws InterruptedException, ExecutionException {
    runRebuild(accountId);
  }

  public void clearRebuildState() {
    reset();
  }

  public void resetRebuildState() {
    reset();
  }
}
