/*
 * Counts hits per key in memcached and reports when a key's count reaches hitsPerInterval. Each
 * incr passes interval as the expiry, so the count starts again once memcached drops the key.
 */
package com.esri.gw.cache;


/**
 * Limits a scarce resource/action to certain number of hits per interval.
 */
public class RateLimiter {
    protected int hitsPerInterval = 0;
    protected int interval = 0;
    protected String prefix = "";
    protected MemoryCacheMemCachedImpl memCache;

    public MemoryCacheMemCachedImpl getMemCache() {
        return memCache;
    }

    public void setMemCache(MemoryCacheMemCachedImpl memCache) {
        this.memCache = memCache;
    }

    public RateLimiter(int hitsPerInterval, int interval, String prefix) {
        this.hitsPerInterval = hitsPerInterval;
        this.interval = interval;
        this.prefix = prefix;
    }

    public boolean hit(String key) {
        // Because incr creates a fresh counter at 0, with a limit of 3 the calls return 0, 1, 2
        // and 3, so the fourth hit is the first to report true.
        return memCache.incr(key, 1, 0, interval) >= hitsPerInterval;
    }

    public boolean hits(String key, int hits) {
        // Adds hits in one call; this reports true as soon as the running total reaches the limit.
        long count = memCache.incr(key, hits, 0, interval);
        return count >= hitsPerInterval;
    }

    public boolean hasReachedLimit(String key) {
        Object countstr = memCache.get(key);
        if (countstr != null) {
            long count = Long.parseLong((String) countstr);
            return count >= hitsPerInterval;
        } else {
            // No stored counter means no hits recorded in the current window.
            return false;
        }
    }
    public static int toggleFlag=0;

}
