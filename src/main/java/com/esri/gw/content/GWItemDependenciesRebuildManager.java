/*
 * Declares the operations for rebuilding item dependencies. A rebuild can be started, stopped or
 * moved to a new state for a host and account. Its status can be read by account or by job id, and
 * dependencies can be added for a batch of items. Every method declares
 * UnsupportedOperationException.
 */
package com.esri.gw.content;

import com.esri.gw.data.GWDependenciesRebuildStateType;
import com.esri.gw.data.GWDependenciesRebuildStatus;
import com.esri.gw.data.GWItem;
import java.util.List;

public interface GWItemDependenciesRebuildManager {

  GWDependenciesRebuildStatus getRebuildDependenciesStatus(String accountId) throws UnsupportedOperationException;

  GWDependenciesRebuildStatus getRebuildDependenciesStatusForRun(String jobId) throws UnsupportedOperationException;

  GWDependenciesRebuildStatus rebuildDependencies(String hostname, String accountId) throws UnsupportedOperationException;

  GWDependenciesRebuildStatus stopRebuildDependencies(String hostname, String accountId) throws UnsupportedOperationException;

  GWDependenciesRebuildStatus updateRebuildDependenciesStatus(String hostname, String accountId, GWDependenciesRebuildStateType newState) throws UnsupportedOperationException;

  ItemDependenciesRebuildResult addDependenciesForItems(List<GWItem> items) throws UnsupportedOperationException;
}
