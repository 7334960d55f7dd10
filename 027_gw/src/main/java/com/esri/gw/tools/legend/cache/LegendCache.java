package com.esri.gw.tools.legend.cache;

import com.esri.gw.tools.kml.node.Node;
import com.esri.gw.util.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The legends json cache object.
 * 
 */
public class LegendCache {
    /**
     * Hold Cache entries
     */
    protected LruMap<String, LegendTimeStampCache> lCache = new LruMap<String, LegendTimeStampCache>(MAX_ENTRIES);

    /**
     * Class to contain the legendJson and Timestamp information
     * 
     */
    protected class LegendTimeStampCache {

        JSONObject legendJson = null;
        long timestamp;

        public LegendTimeStampCache(JSONObject legendJson, long timestamp) {
            int count = createCount;
            this.legendJson = legendJson;
            this.timestamp = timestamp;
            if (Node.branchFlag) {
                count++;
                createCount = count;
            }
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

    protected final static int MAX_ENTRIES = 100;

    /**
     * Default Legend cache max age 1hr (in milliseconds).
     */
    protected static final int DEFAULT_LEGEND_CACHE_EXPIRATION_TIME = 3600000; // 1hr

    public static int createCount;

    private long expirationMillis = DEFAULT_LEGEND_CACHE_EXPIRATION_TIME;

    public long getLegendCacheExpirationTime() {
        return expirationMillis;
    }

    public void setLegendCacheExpirationTime(long legendCacheExpirationTime) {
        this.expirationMillis = legendCacheExpirationTime;
    }

    public synchronized void add(String url, JSONObject legendsJson) {
        lCache.put(url, new LegendTimeStampCache(legendsJson, System.currentTimeMillis()));
    }

    /**
     * Returns the cached legend json for the url, or null if there is none or it has expired. Expired entries are
     * removed.
     * 
     * @param url
     * @return JSONObject
     */
    public synchronized JSONObject get(String url) {
        LegendTimeStampCache legendCache = lCache.get(url);
        if (legendCache != null) {
            long now = System.currentTimeMillis();
            long timestamp = legendCache.getTimestamp();
            if (timestamp + expirationMillis < now) {
                // remove legendCache entry from map
                lCache.remove(url);
                return null;
            }
            return legendCache.getLegendJson();
        }
        return null;
    }

    /**
     * @param <K>
     *            Key
     * @param <V>
     *            Value
     */
    private class LruMap<K, V> extends LinkedHashMap<K, V> {

        static final long serialVersionUID = 1L;

        /**
         * Size at which the eldest entry is removed
         */
        private int maxEntries;

        /**
         * Initializes a new LruMap
         * 
         * @param maxEntries
         */
        public LruMap(int maxEntries) {
            super(((maxEntries * 10) / 7) + 1, 0.7f, false);
            this.maxEntries = maxEntries;
            if (createCount != 0) {
                com.esri.gw.tools.kml.node.Node.branchFlag = !com.esri.gw.tools.kml.node.Node.branchFlag;
            }
        }

        /**
         * Checks current size of map, if it has reached maxEntries, removes the entry that was inserted first.
         * 
         * @param eldest
         *            The Entry that was inserted in the map first
         * @return True if eldest Entry needs to be removed, false otherwise
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            return size() >= maxEntries;
        }
    }

}
