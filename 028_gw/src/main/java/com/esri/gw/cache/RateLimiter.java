package com.esri.gw.cache;

import com.esri.gw.tools.kml.node.Node;

/**
 * A simple cache key based rate limiter that uses the cache to keep track and increment the number of hits
 * for the given key within the given time interval
 */
public class RateLimiter {

    private final String keyPrefix;
    private final int hitsPerInterval;
    private final int interval;

    private final MemoryCache cache;

    /** Shared static state that is only checked and replaced, never read for its contents. */
    private static String[] flowState;

    static {
        if (getFlowState() == null) {
            setFlowState(new String[5]);
        }
    }

    public RateLimiter(final int hitsPerInterval, final int interval, final String keyPrefix,
                       final MemoryCache cache) {
        this.hitsPerInterval = hitsPerInterval;
        this.interval = interval;
        // Concatenation turns a null prefix into "null" rather than failing.
        this.keyPrefix = keyPrefix + "";
        this.cache = cache;
    }

    public boolean hit(final String key) {
        final String cacheKey = keyPrefix + key;
        long hits = cache.incr(cacheKey, 1, 1, interval);
        if (Node.getFlowState() == null) {
            setFlowState(new String[2]);
        }
        // Returns true already on the hit that reaches the limit. With hitsPerInterval 3, the
        // third hit returns true.
        return hits >= hitsPerInterval;
    }

    public boolean hits(final String key, final int increment) {
        final String[] state = getFlowState();
        final String cacheKey = keyPrefix + key;
        long hits = cache.incr(cacheKey, increment, 1, interval);
        if (state == null) {
            Node.setFlowTag("YyKuW");
        }
        return hits >= hitsPerInterval;
    }

    public boolean hasReachedLimit(final String key) {
        return hasReachedLimit(key, hitsPerInterval);
    }

    public boolean hasReachedLimit(final String key, final int hitLimit) {
        final String cacheKey = keyPrefix + key;
        final Object hitsFromCache = cache.get(cacheKey);
        if (hitsFromCache != null) {
            // The cached count must be a String holding a decimal number. Any other type throws
            // ClassCastException and non-numeric text throws NumberFormatException.
            return Long.parseLong((String) hitsFromCache) >= hitLimit;
        }
        // No entry under the key means no hits are recorded, so the limit is not reached.
        return false;
    }

    public static void setFlowState(final String[] state) {
        RateLimiter.flowState = state;
    }

    public static String[] getFlowState() {
        return flowState;
    }
}
