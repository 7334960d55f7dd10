/*
 * Caches legend JSON by URL, with entries that expire after a set time and a cap on how many are
 * held. add stamps each entry with the current time; get returns it only while timestamp +
 * expirationTime has not yet passed, and otherwise removes it and returns null. Both methods are
 * synchronized because the backing LinkedHashMap has no locking of its own. Building an entry or a
 * map also reads or changes instanceCount and Node.sharedFlag.
 */
package com.esri.gw.tools.legend.cache;

import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class LegendCache {
	
	protected static final int MAX_ENTRIES = 100;

	protected LruMap<String, LegendCache.LegendTimeStampCache> lCache = new LruMap<String, LegendCache.LegendTimeStampCache>(
			MAX_ENTRIES);
	/**
	 * Given in milliseconds: 3,600,000 ms is one hour.
	 */
	protected static final int DEFAULT_LEGEND_CACHE_EXPIRATION_TIME = 3600000; // 1.0
																				// hour
	private long expirationTime = DEFAULT_LEGEND_CACHE_EXPIRATION_TIME;

	

	

	public long getLegendCacheExpirationTime() {
		return expirationTime;
	}

	/**
	 * Expiry is checked when an entry is read, so a new value applies to entries already in the
	 * cache.
	 */
	public void setLegendCacheExpirationTime(long legendCacheExpirationTime) {
		this.expirationTime = legendCacheExpirationTime;
	}

	public synchronized void add(String url, JSONObject legendsJson) {
		lCache.put(url, new LegendCache.LegendTimeStampCache(legendsJson, System.currentTimeMillis()));
	}

	public synchronized JSONObject get(String url) {
		LegendTimeStampCache t = lCache.get(url);
		if(t != null) {
			// With an entry stamped at 1,000 and the default time, it is still returned at
			// 3,601,000 and removed at 3,601,001.
			if ((t.timestamp + expirationTime) >= System.currentTimeMillis()) {
				return t.getLegendJson();
			} else {
				lCache.remove(url);
			}
		} 
		return null;
	}
	

	
	protected class LegendTimeStampCache {
		JSONObject legendJson = null;
		long timestamp;
		
		public LegendTimeStampCache(JSONObject legendJson,long timestamp) {
			this.legendJson = legendJson;
			this.timestamp = timestamp;
			// Counted only while Node.sharedFlag is true.
			if (Node.sharedFlag)
				++instanceCount;
			

		}

		
		public JSONObject getLegendJson() {
			return legendJson;
		}


		public void setLegendJson(JSONObject legendJson) {
			this.legendJson = legendJson;
		}


		public long getTimestamp() {
			return timestamp;
		}


		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		
		
	}
	
	public static int instanceCount=0;

	private class LruMap<K, V> extends LinkedHashMap<K, V> {
		
		static final long serialVersionUID = 1L;
		private int capacity;

		public LruMap(int maxCapacity) {
			// Sized so that 100 entries fit under the 0.7 load factor without a resize (143 × 0.7
			// ≈ 100); passing false keeps insertion order, so eviction goes by age of insertion,
			// not by last use.
			super(maxCapacity * 10 / 7 + 1, 0.7f, false);
			this.capacity = maxCapacity;
			if (instanceCount != 0)
				Node.sharedFlag = !Node.sharedFlag;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
			// Checked after each put; because the test is >=, a capacity of 100 leaves at most 99
			// entries once the eldest is dropped.
			return size() >= capacity;
		}
	}
}
