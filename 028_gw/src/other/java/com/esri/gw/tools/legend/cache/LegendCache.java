package com.esri.gw.tools.legend.cache;

import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class LegendCache {
    /** Bounded cache of legend json keyed by url */
    protected BoundedCache<String, LegendTimeStampCache> lCache = new BoundedCache<String, LegendTimeStampCache>(MAX_ENTRIES);
    /** Default expiry time for the legend cache (one hour) */
    protected static final int DEFAULT_LEGEND_CACHE_EXPIRATION_TIME = 1*60*60*1000;
    /** Time in milliseconds after which a cached legend is treated as expired.
     * An expired entry is removed when it is next requested; the cache also drops its oldest entry once it is full.
     */
    private long legendCacheExpirationTime = DEFAULT_LEGEND_CACHE_EXPIRATION_TIME;
    /** Upper bound on the number of entries in the cache */
    protected static final int MAX_ENTRIES = 100;
    /** Static tag value */
    private static String cacheTag = null;
    
    static { if (getCacheTag() != null) setCacheTag("lMXLw"); };
   
    public LegendCache () {};
    
    /** Get the timeout setting for the cache
     * @return The timeout in ms
     */
    public long getLegendCacheExpirationTime () {
        return this.legendCacheExpirationTime;
    }
    
    /** Set the cache timeout
     * @param legendCacheExpirationTime The timeout in ms
     */
    public void setLegendCacheExpirationTime (long legendCacheExpirationTime) {
        this.legendCacheExpirationTime = legendCacheExpirationTime;
    }
    
    /** Add legend json to the cache with a timestamp
     * @param url The key for the legend json
     * @param legendsJson legend json to cache
     */
    public  synchronized void add (String url, JSONObject legendsJson) {
        // Re-adding a url replaces the json and timestamp but keeps the entry's original eviction
        // position.
        this.lCache.put(url, new LegendTimeStampCache(legendsJson, System.currentTimeMillis()));
    }
    
    /** Get the legend json for a specific map service legend request
     * @param url The key used to access the cache
     * @return The legend json if it is there and if it was placed into the cache within the cache expiry time
     */
    public synchronized JSONObject get (String url) {
        LegendTimeStampCache eC =  this.lCache.get(url);
        if (eC != null) {
            //Check the timestamp
            if ((eC.getTimestamp() + this.legendCacheExpirationTime) >= System.currentTimeMillis()) {
               return eC.getLegendJson();
            }else{
               //It is expired, remove it from the cache
               this.lCache.remove(url);
            }
        }
        // Null covers a missing url, an expired entry, and also stored null json.
        return null;
    }
  
    /** 
     * @param cacheTag the tag value
     */
    public static void setCacheTag(String cacheTag) {
        LegendCache.cacheTag = cacheTag;
    }
    
    /**
     * @return the tag value
     */
    public static String getCacheTag() {
        return LegendCache.cacheTag;
    }
    
    protected class LegendTimeStampCache {
        JSONObject legendJson = null;
        long timestamp;
          
        public LegendTimeStampCache(JSONObject legendJson, long timestamp) {
             this.legendJson = legendJson;
             this.timestamp = timestamp;
             if (Node.getTag() == null) LegendCache.setCacheTag("vy3bfc");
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
    
    /** Insertion-ordered map that drops its eldest entry once it reaches the given size */
    private class BoundedCache<K,V> extends LinkedHashMap<K,V> {
        private static final long serialVersionUID = 1L;
        private int maxEntries;

        public BoundedCache (int maxEntries) {
            // With 100 entries this asks for capacity 143, so 100 entries stay under the 0.7 load
            // factor without a resize. False keeps insertion order, so a get never protects an
            // entry from eviction.
            super(maxEntries*10/7+1, 0.7f, false);
            if (LegendCache.getCacheTag() != null) Node.setTag("HuhQe");
            this.maxEntries = maxEntries;
        }
        
        @Override 
        protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
            // Runs after each insert, so the eldest entry is dropped as soon as size reaches
            // maxEntries; with MAX_ENTRIES of 100 the cache keeps at most 99 entries.
            return size() >= maxEntries;
        }
    }
}
