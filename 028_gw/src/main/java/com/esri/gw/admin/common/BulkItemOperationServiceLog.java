/*
 * Abstract base for the logging and counting done during bulk item operations. Subclasses supply
 * the counters, the statistics and the log-cache cleanup, while this class holds a MemoryCache and
 * shared helpers. The cache must be set through setCache before incr is used, because incr calls
 * it directly.
 */
package com.esri.gw.admin.common;

import com.esri.gw.cache.MemoryCache;
import com.esri.gw.data.GWItem;
import com.esri.gw.data.GWItemAccess;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BulkItemOperationServiceLog {
	// Logging class
	final static Log log = LogFactory.getLog(BulkItemOperationServiceLog.class);
	
	protected MemoryCache cache;
	
	protected boolean isAdminToolCaller = false;
	
	protected static final int EXPIRY = 864000;
	
	private static final String urlPrefix = "";
	
	abstract public void logIfEmpty(GWItem itemInfo, String logStr);
	
	abstract public long incrNumEnriched(AtomicInteger num);
	
	abstract public long decrNumEnriched(AtomicInteger num);
	
	abstract public void printStats();
	
	abstract public long getNumSucceedItems();
	
	abstract public int getNumItemsWithEmptyInfo();
	
	abstract public void cleanLogCache();
	
	/**
	 * Null becomes 0; any other value must be a String holding a decimal integer, or the cast or
	 * the parse throws.
	 */
	public static Integer toInt(Object val) {
		if (val == null) return 0;
		
		return Integer.parseInt((String) val);
	}
	
	public static Long toLong(Object val) {
		if (val == null) return 0L;
		
		return Long.parseLong((String) val);
	}
	
	/**
	 * Passes the counter's current value twice, plus EXPIRY, to the cache and returns the cache's
	 * result.
	 */
	protected long incr(String id, AtomicInteger num) {
		return cache.incr(id, num.get(), num.get(), EXPIRY);
	}
	
	/**
	 * Only public items get their item appended to sb, but the message is logged at info level in
	 * every case.
	 */
	protected void logWithURL(GWItem itemInfo, StringBuilder sb) {
		if (itemInfo.getAccess() == GWItemAccess.Public) {
			sb.append(urlPrefix + itemInfo.getItem());
		} 
			
		log.info(sb);
	}
	
	/**
	 * @return the cache
	 */
	public MemoryCache getCache() {
		return cache;
	}

	/**
	 * @param cache the cache to set
	 */
	public void setCache(MemoryCache cache) {
		this.cache = cache;
	}

	/**
	 * @return the isAdminToolCaller
	 */
	public boolean isAdminToolCaller() {
		return isAdminToolCaller;
	}

	/**
	 * @param isAdminToolCaller the isAdminToolCaller to set
	 */
	public void setAdminToolCaller(boolean isAdminToolCaller) {
		this.isAdminToolCaller = isAdminToolCaller;
	}
	
}
