/*
 * Tracks and runs per-account rebuilds of the item dependency records kept in a GWDependencyStore.
 * Status queries read the store and fall back to an INACTIVE status when nothing is recorded. The
 * state-changing methods write a new status built from the hostname and account. A rebuild first
 * records a STARTED status with a fresh run id, then hands the work to a new single-thread
 * executor, so the call returns before the rebuild finishes. The store and broadcaster must be set
 * through the setters before use, while a missing parser is tolerated.
 */
package com.esri.gw.content;

import com.esri.gw.async.messages.ItemDependenciesMessage;
import com.esri.gw.broadcast.GWJobMessageBroadcaster;
import com.esri.gw.data.GWDependenciesRebuildStateType;
import com.esri.gw.data.GWDependenciesRebuildStatus;
import com.esri.gw.data.GWDependencyItem;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemDependencyList;
import com.esri.gw.db.GWDatabase;
import com.esri.gw.db.GWDependencyStore;
import com.esri.gw.util.DefaultThreadFactory;
import com.esri.gw.util.GWUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ItemDependenciesRebuildManager implements GWItemDependenciesRebuildManager {
  private static final Log log                                            = LogFactory.getLog(ItemDependenciesRebuildManager.class);
  private GWDependencyStore dependencyStore;
  GWDatabase database                                            = null;
  private GWItemDependencyParser dependencyParser;
  private GWJobMessageBroadcaster jobMessageBroadcaster;

  private static final String threadFactoryName = "".intern();

  /**
   * Never returns null. When no status is stored for the account, it returns a fresh status in the
   * INACTIVE state, and that fallback is not written to the store.
   */
  @Override
  public GWDependenciesRebuildStatus getRebuildDependenciesStatus(String accountId) {
    GWDependenciesRebuildStatus status = dependencyStore.getDependenciesRebuildStatus(accountId);

    if(status == null) {
      status = new GWDependenciesRebuildStatus();
      status.setState(GWDependenciesRebuildStateType.INACTIVE);
    }

    return status;
  }

  /**
   * Uses the same INACTIVE fallback as the account lookup, but is keyed by a run id such as the
   * one rebuildDependencies generates.
   */
  @Override
  public GWDependenciesRebuildStatus getRebuildDependenciesStatusForRun(String runId) {
    GWDependenciesRebuildStatus status = dependencyStore.getDependenciesRebuildStatusForRun(runId);

    if(status == null) {
      status = new GWDependenciesRebuildStatus();
      status.setState(GWDependenciesRebuildStateType.INACTIVE);
    }

    return status;
  }

  /**
   * The status is stored before the background task is submitted, so a lookup by this run id can
   * find it as soon as the method returns. The value returned is the store's result from
   * addDependenciesRebuildStatus.
   */
  @Override
  public GWDependenciesRebuildStatus rebuildDependencies(String hostname, String accountId) {
    String runId = GWUtil.getUniqueId();
    GWDependenciesRebuildStatus newStatus = new GWDependenciesRebuildStatus(hostname, accountId);
    newStatus.setState(GWDependenciesRebuildStateType.STARTED);
    newStatus.setId(runId);

    GWDependenciesRebuildStatus currentStatus = dependencyStore.addDependenciesRebuildStatus(newStatus);

    rebuildAccountDependencies(runId, accountId);

    return currentStatus;
  }

  /**
   * Writes a new status holding only the hostname, account and STOPPED, with no run id set. This
   * method does not itself touch the task submitted by rebuildAccountDependencies.
   */
  @Override
  public GWDependenciesRebuildStatus stopRebuildDependencies(String hostname, String accountId) {
    GWDependenciesRebuildStatus status = new GWDependenciesRebuildStatus(hostname, accountId);
    status.setState(GWDependenciesRebuildStateType.STOPPED);

    dependencyStore.updateDependenciesRebuildStatus(status);

    return status;
  }

  @Override
  public GWDependenciesRebuildStatus updateRebuildDependenciesStatus(String hostname, String accountId, GWDependenciesRebuildStateType rebuildStateType) {
    GWDependenciesRebuildStatus status = new GWDependenciesRebuildStatus(hostname, accountId);
    status.setState(rebuildStateType);

    dependencyStore.updateDependenciesRebuildStatus(status);

    return status;
  }

  /**
   * Each call creates its own single-thread executor and submits one AccountRebuildTask that is
   * given this manager, the account and the run id. submit returns at once, and its Future is not
   * kept.
   */
  private void rebuildAccountDependencies(String runId, String accountId) {
    ExecutorService executor = Executors.newSingleThreadExecutor(new DefaultThreadFactory(threadFactoryName));

    executor.submit(new AccountRebuildTask(this, accountId, runId));
  }

  /**
   * Package-private, so other code in this package can send a run's item ids as one job message
   * through the injected broadcaster.
   */
  void broadcastItemIds(String runId, String accountId, List<String> itemIds){
    ItemDependenciesMessage msg = new ItemDependenciesMessage();
    msg.setRunId(runId);
    msg.setAccountId(accountId);
    msg.setItemIds(itemIds);

    jobMessageBroadcaster.broadcastMessage(msg.toJobMessage());
  }

  @Override
  public ItemDependenciesRebuildResult addDependenciesForItems(List<GWItem> allAccountItems) {
    ItemDependenciesRebuildResult result = new ItemDependenciesRebuildResult();
    long start = System.currentTimeMillis();

    for(GWItem item : GWUtil.emptyIfNull(allAccountItems)) {
        // This delete sits outside the try block, so an exception thrown here reaches the caller
        // instead of producing a failed result.
        deleteItemDependencies(item);

        try {
          if(dependencyParser == null)
            continue;

          GWItemDependencyList itemDependencyList = dependencyParser.parse(item);

          if(itemDependencyList != null) {
            dependencyStore.addDependencies(itemDependencyList.getList());
          }
        } catch (Exception e) {
          result.success = false;
          long finish = System.currentTimeMillis();
          result.timeElapsed = (finish - start);

          return result;
        }
    }

    result.success = true;
    // Elapsed time is in wall-clock milliseconds; for example, a start of 1000 and a finish of
    // 1250 give 250.
    long finish = System.currentTimeMillis();
    result.timeElapsed = (finish - start);

    return result;
  }

  private void deleteItemDependencies(GWItem item) {
    // Removes every dependency recorded for the item, keyed by its id through
    // GWDependencyItem.newIdItemType.
    dependencyStore.deleteAllDependencyFor(GWDependencyItem.newIdItemType(item.getId()));
  }

  /**
   * Supplies the dependencyStore that every status and dependency method in this class reads and
   * writes.
   */
  public void setItemGraphDatabase(GWDependencyStore itemGraphDatabase) {
    this.dependencyStore = itemGraphDatabase;
  }

  public void setDatabase(GWDatabase database) {
    this.database = database;
  }

  public void setDependencyParser(GWItemDependencyParser dependencyParser) {
    this.dependencyParser = dependencyParser;
  }

  public void setJobMessageBroadcaster(GWJobMessageBroadcaster jobMessageBroadcaster) {
    this.jobMessageBroadcaster = jobMessageBroadcaster;
  }

  private static Exception toException(Exception e) {
    return e;
  }
}
