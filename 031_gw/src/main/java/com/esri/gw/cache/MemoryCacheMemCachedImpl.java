/*
 * Wraps a spymemcached client and puts a prefix before every key so that several hosts can share
 * one memcached pool. If the server list is empty, the constructor returns early with client null,
 * and every operation then returns null or 0 or does nothing. Client errors are logged as warnings
 * and swallowed, so callers see a miss rather than an exception. Log texts come from the messages
 * array that decode builds at class load.
 */
package com.esri.gw.cache;

import com.esri.gw.util.GWUtil;

import java.net.InetAddress;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MemoryCacheMemCachedImpl implements MemoryCache {

    private final static Log logger = LogFactory.getLog(MemoryCacheMemCachedImpl.class.getName());

    protected MemcachedClient client = null;
    protected int defaultCacheExpiration = 60;
    protected String prefix;

    public MemoryCacheMemCachedImpl(String serverNAddrList, int defaultCacheExpiration, String prefix) {
        if (GWUtil.isEmpty(serverNAddrList)) {
            // Returns before prefix is assigned, so prefix stays null in this case.
            return;
        }
        this.defaultCacheExpiration = defaultCacheExpiration;
        try {
            // If the client cannot be built, the error is logged as fatal and construction
            // continues with client null.
            client = new MemcachedClient(AddrUtil.getAddresses(serverNAddrList));
        } catch (Exception e) {
            logger.fatal(messages[0], e);
        }
        // With no prefix given, the local host name is used, or a fixed message string if the host
        // lookup throws.
        if (GWUtil.isEmpty(prefix)) {
            try {
                this.prefix = InetAddress.getLocalHost().getHostName() + "";
                return;
            } catch (Exception e) {
                this.prefix = messages[1];
                return;
            }
        }
        this.prefix = prefix;
    }

    @Override
    public void delete(String key) {
        String prefixedKey = prefix + key;
        if (client == null || GWUtil.isEmpty(prefixedKey)) {
            return;
        }
        logger.debug(messages[10] + prefixedKey);
        try {
            client.delete(prefixedKey);
        } catch (Exception e) {
            logger.warn(messages[9] + prefixedKey + messages[3] + e.getMessage());
        }
    }

    @Override
    public Object get(String key) {
        String prefixedKey = prefix + key;
        if (client == null || GWUtil.isEmpty(prefixedKey)) {
            return null;
        }
        logger.debug(messages[8] + prefixedKey);
        try {
            return client.get(prefixedKey);
        } catch (Exception e) {
            logger.warn(messages[7] + prefixedKey + messages[3] + e.getMessage());
            return null;
        }
    }

    public void set(String key, int cacheExpiration, Object obj) {
        String prefixedKey = prefix + key;
        // Null objects are ignored rather than sent to the client.
        if (client == null || GWUtil.isEmpty(prefixedKey) || obj == null) {
            return;
        }
        logger.debug(messages[6] + prefixedKey);
        try {
            client.set(prefixedKey, cacheExpiration, obj);
        } catch (Exception e) {
            logger.warn(messages[5] + prefixedKey + messages[3] + e.getMessage());
        }
    }

    public void set(String key, Object obj) {
        String prefixedKey = prefix + key;
        if (client == null || GWUtil.isEmpty(prefixedKey) || obj == null) {
            return;
        }
        logger.debug(messages[6] + prefixedKey);
        try {
            // Uses the expiration given to the constructor; the field's initial value of 60 is
            // only kept when the constructor returns early.
            client.set(prefixedKey, defaultCacheExpiration, obj);
        } catch (Exception e) {
            logger.warn(messages[5] + prefixedKey + messages[3] + e.getMessage());
        }
    }

 
    public long incr(String key, int delta, long i, int cacheExpiration) {
        String prefixedKey = prefix + key;
        if (client == null || GWUtil.isEmpty(prefixedKey)) {
            return 0;
        }
        logger.debug(messages[2] + prefixedKey);
        try {
            // spymemcached incr with a default: an absent key is created with value i and the
            // given expiration, while an existing key gets delta added. Example: for a fresh key
            // with delta 1 and default 0, the first call returns 0 and the second returns 1.
            return client.incr(prefixedKey, delta, i, cacheExpiration);
        } catch (Exception e) {
            logger.warn(messages[4] + prefixedKey + messages[3] + e.getMessage());
            // A failed call and a counter at zero both return 0.
            return 0;
        }
    }

    public void shutdown() {
        if (client != null) {
            client.shutdown();
        }
        // Nulling the field makes later calls take the no-op path.
        client = null;
    }
    /**
     * Eleven strings: log texts plus the fallback prefix, filled in by decode.
     */
    private static final String[] messages;
    static {
        String[] bufs = new String[11];
        bufs[0] = decode("");
        bufs[1] = decode("");
        bufs[2] = decode("");
        bufs[3] = decode("");
        bufs[4] = decode("");
        bufs[5] = decode("");
        bufs[6] = decode("");
        bufs[7] = decode("");
        bufs[8] = decode("");
        bufs[9] = decode("");
        bufs[10] = decode("");
        messages = bufs;
    }

    // Removes the XOR mask from a string constant
    private static String decode(String encoded) {
        // XORs each character with one of five masks chosen by position modulo 5 and interns the
        // result.
        char[] c = encoded.toCharArray();
        for (int b = 0; b < c.length; b++) {
            int mask;
            switch (b % 5) {
                case 0:
                    mask = 73;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 67;
                    break;
                case 3:
                    mask = 72;
                    break;
                default:
                    mask = 57;
                    break;
            }
            c[b] = (char) (c[b] ^ mask);
        }
        return new String(c).intern();
    }

    @Override
    public void clear() {
        // flush empties every key on the memcached servers, not only the keys under this prefix.
        client.flush();
    }
}
