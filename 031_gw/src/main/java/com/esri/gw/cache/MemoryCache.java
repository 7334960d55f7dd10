package com.esri.gw.cache;

/**
 * Key-value cache contract with expiry in seconds and an atomic-style counter, implemented both in
 * process and over memcached.
 */
public interface MemoryCache {
    public Object get(String key);
    public void set(String key, int cacheExpiration, Object object);
    public void set(String key, Object object);
    public long incr(String key, int delta, long defaultValue, int cacheExpiration);
    public void delete(String key);

    /** Removes every entry. */
    public void clear();
}
