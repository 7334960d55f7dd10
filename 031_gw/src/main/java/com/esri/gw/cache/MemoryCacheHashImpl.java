/*
 * Keeps entries in a ConcurrentHashMap, each wrapped with its creation time and lifetime. Expiry
 * is lazy: nothing runs in the background, and get deletes an expired key when it is asked for.
 * Counters are stored as decimal strings. incr reads the value, adds to it and writes a new entry,
 * so each increment restarts the lifetime.
 */
package com.esri.gw.cache;


import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * A simple memory cache impl backed by ConcurrentHashMap<String, ExpiringEntry<Object>>
 */
public class MemoryCacheHashImpl implements MemoryCache {


    private static final int    defaultExpirySeconds    = 60;

    private ConcurrentHashMap<String, ExpiringEntry<Object>> store = new ConcurrentHashMap<String, ExpiringEntry<Object>>();

    private class ExpiringEntry<T> {
        private T      value;
        private long   expiryMillis;
        private long   createdAtMillis;

        public ExpiringEntry( T value, int expiryInSeconds ) {
            createdAtMillis = System.currentTimeMillis();
            this.value = value;
            this.expiryMillis = TimeUnit.SECONDS.toMillis( expiryInSeconds );
        }

        public boolean isExpired() {
            // Example: an entry created at 1000 ms with a 60 s lifetime is live through 61000 ms
            // and expired from 61001 ms.
            return createdAtMillis + expiryMillis < System.currentTimeMillis();
        }

        public T get() {
            return value;
        }

        public void set( T value ) {
            this.value = value;
        }

    }

    public void set( String key, int cacheExpirationSeconds, Object value ) {
        store.put( key, new ExpiringEntry<Object>( value, cacheExpirationSeconds ) );
    }

    public void set( String key, Object value ) {
        set( key, defaultExpirySeconds, value );
    }

    public Object get( String key ) {
        if ( hasLiveEntry( key ) ) {
            return store.get( key ).get();
        } else {
            // Drops an expired entry so it stops taking space; for an absent key, remove does
            // nothing.
            delete( key );
            return null;
        }
    }

    public void delete( String key ) {
        store.remove( key );
    }

    public long incr( String key, int delta, long i, int cacheExpirationSeconds ) {
        // Example: with "5" live and delta 2, the entry becomes "7" with a fresh lifetime; with
        // the key missing or expired, it is set to i and delta is not applied.
        if ( hasLiveEntry( key ) ) {
            addToCounter( key, delta, i, cacheExpirationSeconds );
        } else {
            setCounter( key, i, cacheExpirationSeconds );
        }
        return getCounter( key );
    }

    private boolean hasLiveEntry( String key ) {
        return store.containsKey( key ) && !store.get( key ).isExpired();
    }

    private void addToCounter( String key, int delta, long i, int cacheExpirationSeconds ) {
        long newVal = delta + getCounter( key );
        ExpiringEntry<Object> existingEntry = store.get( key );
        ExpiringEntry<Object> newEntry = new ExpiringEntry<Object>( String.valueOf( newVal ),
                                                                    cacheExpirationSeconds );
        // The three-argument replace only succeeds if the map still holds the entry read above;
        // otherwise the map is left unchanged.
        store.replace( key, existingEntry, newEntry );
    }

    private void setCounter( String key, long i, int cacheExpirationSeconds ) {
        set( key, cacheExpirationSeconds, String.valueOf( i ) );
    }

    private Long getCounter( String key ) {
        if ( hasLiveEntry( key ) ) {
            // The cast and parse require the stored value to be a numeric string, as written by
            // setCounter and addToCounter.
            return Long.valueOf( (String) get( key ) );
        }
        return null;
    }

    @Override
    public void clear() {
        store.clear();
    }
}
