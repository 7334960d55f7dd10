/*
 * Reads all content of one account from the manager's database and hands the item ids, tagged with
 * the run id, to the manager in batches of 100, then one final partial batch.
 */
package com.esri.gw.content;

import com.esri.gw.data.GWItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

class ItemDependenciesRebuildTask implements Callable<Boolean> {
    final String accountId;
    final String runId;
    final ItemDependenciesRebuildManager manager;

    ItemDependenciesRebuildTask(ItemDependenciesRebuildManager manager, String accountId, String runId) {
        this.manager = manager;
        this.accountId = accountId;
        this.runId = runId;
    }

    @Override
    public Boolean call() throws Exception {
        Iterator<GWItem> itr = this.manager.database.getAllAccountContent(accountId);
        List<String> itemIds = new ArrayList<String>();
        int batch = 100;
        // Starting at 1 keeps count equal to the ids collected, so every 100th item closes a
        // batch.
        int count = 1;
        while(itr.hasNext()) {
            GWItem item = itr.next();
            itemIds.add(item.getId());
            if(count % batch == 0) {
                manager.broadcastItemIds(runId, accountId, itemIds);
                itemIds.clear();
            }
            count++;
        }
        // 250 items give two full batches and one of 50; an account with no items sends nothing.
        if(itemIds.size() > 0) {
            manager.broadcastItemIds(runId, accountId, itemIds);
        }
        return Boolean.TRUE;
    }
}
