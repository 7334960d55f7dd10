package com.esri.gw.cache;

import com.esri.arcgis.portal.admin.core.security.SiteConfig;
import com.esri.arcgis.portal.admin.core.site.SiteManager;
import com.esri.arcgis.portal.admin.core.store.ConfigStore;
import com.esri.arcgis.portal.admin.core.store.ConfigStoreFactory;
import com.esri.arcgis.portal.admin.rest.machines.PortalMachine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

public class PortalDistributedHashImpl implements MemoryCache {

    private DistributedMap<String, Object> map = null;

    /**
     * Constructor
     *
     * @param name - Name used for the map
     */
    public PortalDistributedHashImpl(String name) {

        SiteManager siteManager = SiteManager.getInstance();

        if (siteManager.isSiteInitialized()) {
            ConfigStore cs = ConfigStoreFactory.getConfigStore();

            if (cs != null) {
                SiteConfig sc = cs.getSiteConfig();
                if (sc != null) {
                    Properties prop = new Properties();
                    prop.setProperty(KEYS[0], sc.getSiteKey());
                    prop.setProperty(KEYS[1], sc.getSitePassword());

                    ArrayList<PortalMachine> pmLists;

                    pmLists = cs.getAllPortalMachines();
                    ArrayList<String> ips = new ArrayList<String>();
                    for (PortalMachine pm : pmLists) {
                        ips.add(pm.getMachineName());
                    }

                    map = new DistributedMap<String, Object>(name, ips, prop);
                }
            }
        }
    }

    /**
     * Sets the key and value in the map
     * @param key - key in the map
     * @param expiration - not used
     * @param value - value associated with the key
     */
    public void set(String key, int expiration, Object value) {
        if (map == null) {
            return;
        }

        try {
            map.put(key, value);
        } catch (Exception e) {
            throw e;
        } finally {

        }
    }

    /**
     * Sets the key and value in the map
     * @param key - key in the map
     * @param value - value associated with the key
     */
    public void set(String key, Object value) {
        if (map == null) {
            return;
        }

        try {
            map.put(key, value);
        } catch (Exception e) {
            throw e;
        } finally {

        }
    }

    /**
     * Get the value associated with the key in the map
     * @param key - key in the map
     * @return the value associated with the key
     */
    public Object get(String key) {

        Object value = null;
        if (map == null) {
            return value;
        }

        try {
            if (map.containsKey(key)) {

                value = map.get(key);
            }

        } catch (Exception e) {
            throw e;
        } finally {

        }

        return value;

    }

    /**
     * Deletes the mapping from the map
     * @param key - key in the map
     */
    public void delete(String key) {
        if (map == null) {
            return;
        }

        try {
            map.remove(key);
        } catch (Exception e) {
            throw e;
        } finally {

        }
    }

    @Override
    /**
     * Clears the map
     */
    public void clear() {
        if (map == null) {
            return;
        }
        try {
            map.clear();
        } catch (Exception e) {
            throw e;
        } finally {

        }
    }

    
    /**
     * Increment the value in the map
     * @param key - key in the map
     * @param value - value to increase by
     * @param defaultValue - passed on, not used
     * @param expiration - expiration time 
     * @return the increased value
     */
    public long incr(String key, int value, long defaultValue, int expiration) {
        if (map == null) {
            return value;
        }
        try {
            return map.incr(key, value, defaultValue, expiration);
        } catch (Exception exc) {
            throw exc;
        }

    }

    /**
     * Not supported
     * @param keys - keys in the map
     * @return always null
     */
    public Map<String, Object> getBulk(Collection<String> keys) {
        return null;
    }

    private static final String[] KEYS;

    // Decodes the property keys used above
    static {
        String[] ks = new String[] {"", ""};
        for (int n = 0; n < ks.length; n++) {
            char[] cs = ks[n].toCharArray();
            for (int ci = 0; ci < cs.length; ci++) {
                int k;
                switch (ci % 5) {
                    case 0:
                        k = 78;
                        break;
                    case 1:
                        k = 32;
                        break;
                    case 2:
                        k = 18;
                        break;
                    case 3:
                        k = 74;
                        break;
                    default:
                        k = 127;
                        break;
                }
                cs[ci] = (char) (cs[ci] ^ k);
            }
            ks[n] = (new String(cs)).intern();
        }
        KEYS = ks;
    }

}
