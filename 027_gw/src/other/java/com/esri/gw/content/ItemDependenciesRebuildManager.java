/*
 * Coordinates rebuilding an account's item dependency graph. rebuildDependencies stores a STARTED
 * status under a new run id, then starts an AccountRebuildTask. That task reads the account's
 * items through database and calls broadcastItemIds, which wraps each batch of ids in an
 * ItemDependenciesMessage for the job broadcaster. addDependenciesForItems replaces each item's
 * stored dependencies with newly parsed ones. The setters must supply the store, database, parser
 * and broadcaster before any of this runs.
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
import com.esri.gw.util.GWUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("nls")
public class ItemDependenciesRebuildManager implements GWItemDependenciesRebuildManager {
	private static final Log log = LogFactory.getLog(ItemDependenciesRebuildManager.class.getName());
	private GWDependencyStore dependencyStore;
    /**
     * Package-visible so AccountRebuildTask can read the account's content directly. It is null
     * until setDatabase is called.
     */
    GWDatabase database = null;
	private GWItemDependencyParser dependencyParser;
	private GWJobMessageBroadcaster jobMessageBroadcaster;
	
	@Override
	public GWDependenciesRebuildStatus getRebuildDependenciesStatus(String accountId) {
		// When the store has no status, no run has been recorded, and the method reports INACTIVE
		// instead of returning null.
		GWDependenciesRebuildStatus status = dependencyStore.getDependenciesRebuildStatus(accountId);
		if(status == null) {
			status = new GWDependenciesRebuildStatus();
			status.setState(GWDependenciesRebuildStateType.INACTIVE);
		}
		return status;
	}
	
	@Override
	public GWDependenciesRebuildStatus getRebuildDependenciesStatusForRun(String runId) {
		GWDependenciesRebuildStatus status = dependencyStore.getDependenciesRebuildStatusForRun(runId);
		if(status == null) {
			status = new GWDependenciesRebuildStatus();
			status.setState(GWDependenciesRebuildStateType.INACTIVE);
		}
		return status;
	}

	@Override
	public GWDependenciesRebuildStatus rebuildDependencies(String hostname, String accountId) {
		String id = GWUtil.getUniqueId();
		GWDependenciesRebuildStatus status = new GWDependenciesRebuildStatus(hostname, accountId);
		status.setState(GWDependenciesRebuildStateType.STARTED);
		status.setId(id);
		// The status is saved before the task is submitted, and the object the store returns
		// replaces the local one.
		status = dependencyStore.addDependenciesRebuildStatus(status);
		startRebuildTask(id, accountId);
		return status;
	}
	
	@Override
	public GWDependenciesRebuildStatus stopRebuildDependencies(String hostname, String accountId) {
		// The new status carries no run id, only the hostname, the account and STOPPED.
		GWDependenciesRebuildStatus status = new GWDependenciesRebuildStatus(hostname, accountId);
		status.setState(GWDependenciesRebuildStateType.STOPPED);
		dependencyStore.updateDependenciesRebuildStatus(status);
		return status;
	}

	@Override
	public GWDependenciesRebuildStatus updateRebuildDependenciesStatus(
			String hostname, String accountId,
			GWDependenciesRebuildStateType state) {
		GWDependenciesRebuildStatus status = new GWDependenciesRebuildStatus(hostname, accountId);
		status.setState(state);
		dependencyStore.updateDependenciesRebuildStatus(status);		
		return status;
	}
	
	private void startRebuildTask(String runId, String accountId) {
        // Each run gets its own single-thread executor, so the caller returns while the task walks
        // the account.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new AccountRebuildTask(this, accountId, runId));
	}

	final void broadcastItemIds(String runId, String accountId, List<String> itemIds) {
		ItemDependenciesMessage message = new ItemDependenciesMessage();
		message.setRunId(runId);
		message.setAccountId(accountId);
		message.setItemIds(itemIds);
		jobMessageBroadcaster.broadcastMessage(message.toJobMessage());
	}

	@Override
	public ItemDependenciesRebuildResult addDependenciesForItems(
			List<GWItem> items) {
		ItemDependenciesRebuildResult result = new ItemDependenciesRebuildResult();
		long startTime = System.currentTimeMillis();
		for(GWItem item: GWUtil.emptyIfNull(items)) {
			//store item dependencies
			deleteItemDependencies(item);
			try {
				GWItemDependencyList dependencyList ;
				// Without a parser, dependencies are only deleted, and the result still reports
				// success.
				if(dependencyParser!=null) {
					dependencyList = dependencyParser.parse(item);
					if(dependencyList!=null) {
						dependencyStore.addDependencies(dependencyList.getList());
					}
				}
			} catch(Exception e) {
				// The first parse or store failure ends the loop. Earlier items keep their new
				// dependencies, and this item is left with none. c holds elapsed milliseconds, for
				// example 1500 if the failure came 1.5 seconds after the start.
				result.b = false;
				result.c = System.currentTimeMillis() - startTime;
				return result;
			}
		}
		result.b = true;
		result.c = System.currentTimeMillis() - startTime;
		return result;
	}

	private void deleteItemDependencies(GWItem item) {
		dependencyStore.deleteAllDependencyFor(GWDependencyItem.newIdItemType(item.getId()));
	}

	public void setItemGraphDatabase(GWDependencyStore itemGraphDatabase) {
		this.dependencyStore = itemGraphDatabase;
	}

	public void setDatabase(GWDatabase database) {
		this.database = database;
	}

	public void setDependencyParser(GWItemDependencyParser dependencyParser) {
		this.dependencyParser = dependencyParser;
	}
	
	public void setJobMessageBroadcaster(
			GWJobMessageBroadcaster jobMessageBroadcaster) {
		this.jobMessageBroadcaster = jobMessageBroadcaster;
	}


}
