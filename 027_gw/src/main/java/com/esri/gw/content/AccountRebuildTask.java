/*
 * Reads every item of one account from the manager's database and passes their ids to the
 * manager's broadcaster in batches of 100. Each batch message is tagged with the run id.
 */
package com.esri.gw.content;

import com.esri.gw.data.GWItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

class AccountRebuildTask implements Callable<Boolean> {

	final String accountId;
	final String runId;
	final ItemDependenciesRebuildManager manager;

	AccountRebuildTask(ItemDependenciesRebuildManager manager, String accountId, String runId) {
		this.manager = manager;
		this.accountId = accountId;
		this.runId = runId;
	}
	
	@Override
	public Boolean call() throws Exception {
		Iterator<GWItem> items = manager.database.getAllAccountContent(accountId);
		
		List<String> itemIds = new ArrayList<String>();
		int threshold = 100;
		int count = 1;
		while(items.hasNext()) {
			GWItem item = items.next();
			try {
				itemIds.add(item.getId());
				// The count starts at 1 and is checked after each id is added. With 250 items,
				// batches go out at items 100 and 200, and the last 50 are sent after the loop.
				if(count%threshold==0) {
					manager.broadcastItemIds(runId, accountId, itemIds);
					itemIds.clear();
				}
				count += 1;
			} catch(Exception ex) {
				throw ex;
			}
		}
		
		if(itemIds.size()>0) {
			manager.broadcastItemIds(runId, accountId, itemIds);	
		}
		
		return true;
	}
}
