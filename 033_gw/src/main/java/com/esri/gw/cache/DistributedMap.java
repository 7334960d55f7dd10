package com.esri.gw.cache;

import com.esri.arcgis.portal.admin.AdminProperties;
import com.hazelcast.config.Config;
import com.hazelcast.config.GroupConfig;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.config.TcpIpConfig;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class DistributedMap<K, V> implements Map<K, V> {

    private Map<K, V> delegate = null;
    private HazelcastInstance hazelcast = null;
    private String mapName = null;


    @SuppressWarnings("finally")
    /**
     * Constructor
     * @param name - name of the map
     * @param ips - names of the machines where the portal is setup
     * @param prop - properties for the hazelcast config
     */
    public DistributedMap(String name, ArrayList<String> ips, Properties prop) {

        if (name == null || name.isEmpty() || prop == null || prop.isEmpty() || ips == null || ips.size() == 0) {
            return;
        }

        try {
            String networkPortString = AdminProperties.get(KEYS[0]);
            String networkPortCountString = AdminProperties.get(KEYS[1]);

            String groupName = prop.getProperty(KEYS[3]);
            String groupPass = prop.getProperty(KEYS[2]);

            Config config = new Config();

            GroupConfig g = config.getGroupConfig();
            g.setName(groupName);
            g.setPassword(groupPass);

            NetworkConfig networkConfig = config.getNetworkConfig();
            networkConfig.setPort(Integer.parseInt(networkPortString));
            networkConfig.setPortAutoIncrement(true);
            networkConfig.setPortCount(Integer.parseInt(networkPortCountString));

            JoinConfig join = networkConfig.getJoin();
            join.getMulticastConfig().setEnabled(false);

            TcpIpConfig tcpIpConfig = join.getTcpIpConfig();
            for (String ip : ips) {
                tcpIpConfig.addMember(ip);
            }
            tcpIpConfig.setEnabled(true);

            // Connection timeout of 30 minutes
            long cacheTime = 30 * 60;
            tcpIpConfig.setConnectionTimeoutSeconds((int) cacheTime);

            Map<String, MapConfig> mapconfig = config.getMapConfigs();
            MapConfig mc = new MapConfig();
            mc.setName(name);

            cacheTime = 10 * 60;
            mc.setTimeToLiveSeconds((int) cacheTime);
            mapconfig.put(name, mc);

            hazelcast = HazelCastUtil.getInstance().getHazelcastInstance(config);
            this.mapName = name;
            delegate = hazelcast.getMap(name);

        } catch (Exception e) {
            throw e;
        } finally {

        }
    }

    private static final String[] KEYS;

    @Override
    /**
     * Clears the map
     */
    public void clear() {

        if (delegate == null) {
            return;
        }

        try {
            delegate.clear();
        } catch (Exception e) {
            throw e;
        } finally {

        }
    }

    @Override
    /**
     * Returns whether the map contains a key or not
     */
    public boolean containsKey(Object key) {
        if (key == null || delegate == null || delegate.isEmpty()) {
            return false;
        }

        return delegate.containsKey(key);
    }

    @Override
    /**
     * Returns whether the map contains a value or not
     */
    public boolean containsValue(Object value) {
        if (value == null || delegate == null || delegate.isEmpty()) {
            return false;
        }

        return delegate.containsValue(value);
    }

    @Override
    /**
     * Returns the set of mapping in the map
     */
    public Set<java.util.Map.Entry<K, V>> entrySet() {

        if (delegate == null) {
            return null;
        }

        return delegate.entrySet();
    }

    @Override
    /**
     * Get the value associated with the key.
     */
    public V get(Object key) {

        if (key != null && delegate != null) {
            V value = delegate.get(key);

            return value;
        } else {
            return null;
        }

    }

    @Override
    /**
     * Returns whether the map is empty or not
     */
    public boolean isEmpty() {

        if (delegate == null) {
            return false;
        }
        return delegate.isEmpty();
    }

    @Override
    /**
     * Get all the keys in the map
     */
    public Set<K> keySet() {

        if (delegate == null) {
            return null;
        }
        return delegate.keySet();
    }

    @Override
    /**
     * Associate a key with a value in the map so that [K,V] is added to the map
     */
    public V put(K key, V value) {

        if (key == null || value == null || delegate == null) {
            return null;
        }
        V oldValue = delegate.put(key, value);

        return oldValue;
    }

    @Override
    /**
     * Puts all the key value pairs in the argument map to the map
     */
    public void putAll(Map<? extends K, ? extends V> map) {

        try {
            delegate.putAll(map);
        } catch (Exception e) {
            throw e;
        } finally {

        }
    }

    @Override
    /**
     * Remove the value associated with the key and returns that value
     */
    public V remove(Object key) {

        if (delegate == null) {
            return null;
        }

        V value = delegate.remove(key);
        return value;
    }

    @Override
    /**
     * Returns the number of mapping in the map
     */
    public int size() {

        if (delegate == null) {
            return 0;
        }
        return delegate.size();
    }

    @Override
    /**
     * Returns the values in the map
     */
    public Collection<V> values() {

        return delegate.values();
    }

    /**
     * Increment the value in the map
     *
     * @param key - key in the map
     * @param incrVal - value to increase by
     * @param defRetVal - not used
     * @param expiry - expiration time
     * @return the increased value
     */
    public long incr(K key, long incrVal, long defRetVal, int expiry) {
        long newValue = incrVal;
        try {

            if (delegate == null) {
                return newValue;
            }

            IMap<K, String> theMap = hazelcast.getMap(mapName);
            try {
                String value = theMap.get(key);
                if (value == null) {
                    theMap.lock(key);
                    theMap.put(key, String.valueOf(incrVal), expiry, TimeUnit.SECONDS);
                } else {
                    theMap.lock(key);
                    long valueAsLong = Long.valueOf(theMap.get(key));
                    newValue = valueAsLong + incrVal;
                    theMap.put(key, String.valueOf(newValue), expiry, TimeUnit.SECONDS);
                }

            } catch (Exception ex) {
                // fall through and return the current value
            } finally {
                theMap.unlock(key);
            }

        } catch (Exception exc) {
            throw exc;
        }

        return newValue;
    }

    // Decodes the property keys used above
    static {
        String[] ks = new String[] {"", "", "", ""};
        for (int n = 0; n < ks.length; n++) {
            char[] cs = ks[n].toCharArray();
            for (int ci = 0; ci < cs.length; ci++) {
                int k;
                switch (ci % 5) {
                    case 0:
                        k = 92;
                        break;
                    case 1:
                        k = 21;
                        break;
                    case 2:
                        k = 32;
                        break;
                    case 3:
                        k = 10;
                        break;
                    default:
                        k = 125;
                        break;
                }
                cs[ci] = (char) (cs[ci] ^ k);
            }
            ks[n] = (new String(cs)).intern();
        }
        KEYS = ks;
    }

}
