/*
 * Wraps an optional IObjectStore as a cache whose entries expire after a set number of minutes.
 * putObject stores values, getObject returns a value only if it was modified within the last
 * expirationTime minutes, and clearCache deletes entries older than that. Each of these three
 * returns early, or returns null, unless setUseCache(true) was called, and each does nothing more
 * when no object store is set. Store errors are swallowed, so callers see a miss rather than an
 * exception. The servlet URL is kept per thread, while the other settings are shared by every
 * thread using the instance.
 */
package com.esri.gw.tools.kml;

import com.esri.gw.content.objectstore.IObjectStore;
import com.esri.gw.content.objectstore.ObjectNotFoundException;
import com.esri.gw.content.objectstore.ObjectStoreException;
import com.esri.gw.util.json.JSONWriter;

import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

public class Cache {

    private boolean useCache = false;
    private boolean refresh = false;
    /**
     * Each thread sees only the URL it set itself, and a thread that never called setServletUrl
     * gets null.
     */
    private ThreadLocal<String> servletUrl = new ThreadLocal<String>();
    private IObjectStore objectStore = null;
    /**
     * Age limit in minutes. It defaults to 0, which puts the cutoff at the current moment, so only
     * entries modified at or after that instant are returned.
     */
    private int expirationTime;

    public String getServletUrl() {
        return servletUrl.get();
    }

    public void setServletUrl(String servletUrl) {
        this.servletUrl.set(servletUrl);
    }

    public boolean isUseCache() {
        return useCache;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public IObjectStore getObjectStore() {
        return objectStore;
    }

    public void setObjectStore(IObjectStore objectStore) {
        this.objectStore = objectStore;
    }

    public void setExpirationTime(int expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean getRefresh() {
        return this.refresh;
    }

    /**
     * Null values and ObjectStoreException are ignored, so a failed write only shows up as a later
     * getObject miss.
     */
    public void putObject(String key, Object array) {
        if (!useCache) {
            return;
        }
        // put value in object store
        if (objectStore != null) {
            if (array != null) {
                try {
                    objectStore.put(key, array);
                } catch (ObjectStoreException e) {
                }
            }
        }
    }

    public Object getObject(String key) {
        if (!useCache) {
            return null;
        }
        Object retObj = null;
        if (objectStore != null) {
            try {
                // expires cache
                Calendar cal = Calendar.getInstance();
                // The cutoff is now minus expirationTime minutes. With 30 and a current time of
                // 12:00, an entry last modified at 11:29 falls before the cutoff and is treated as
                // expired, while one modified at 11:31 is returned.
                cal.add(Calendar.MINUTE, -expirationTime);
                Date d = cal.getTime();
                // Expired entries are not deleted here but stay until clearCache runs. A missing
                // key throws ObjectNotFoundException, which is caught and leaves the result null.
                if (objectStore.getInfo(key).getLastModified().before(d)) {
                    // expired, leave null
                } else {
                    retObj = objectStore.getAsObject(key);
                }
            } catch (ObjectStoreException e) {
            } catch (ObjectNotFoundException e) {
            }

        }
        return retObj;
    }

    public void clearCache() {
        if (!useCache) {
            return;
        }

        // expires cache
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -expirationTime);
        Date d = cal.getTime();
        if (objectStore != null) {
            // The sweep is skipped entirely when the store's class name matches strings[1],
            // ignoring case.
            if (objectStore.getClass().getName().compareToIgnoreCase(strings[1]) == 0) {
                return;
            }
            String[] keys = null;
            try {
                // Only the keys returned for strings[0] are considered. Any exception raised
                // mid-loop ends the sweep and leaves the remaining keys untouched.
                keys = objectStore.keys(strings[0]);
                for (String key : keys) {
                    Date lastModified = objectStore.getInfo(key).getLastModified();
                    if (lastModified.before(d)) {
                        objectStore.delete(key);
                    }
                    // The flag is checked after each key, so raising Utils.stopFlag ends the sweep
                    // after the current key has been handled.
                    if (Utils.stopFlag) {
                        return;
                    }
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * The key is formatted from the input's String hashCode, so two different inputs with equal
     * hash codes map to the same key and share one cache entry.
     */
    public String createKey(String sb) {
        StringBuilder sbKey = new StringBuilder();
        Formatter formatter = new Formatter(sbKey, null);
        formatter.format(strings[9], sb.hashCode());
        formatter.close();
        return sbKey.toString();
    }

    /**
     * Writes each cached key with its last-modified date
     *
     * @param writeObj the JSON Writer
     */
    public void printDebug(JSONWriter writeObj) {
        writeObj.key(strings[4]);
        if (!useCache) {
            writeObj.value(strings[6]);
            return;
        }
        // The array starts with the store class name, followed by one key-plus-date entry per key.
        // A single placeholder is written instead when keys() returns null or an exception occurs.
        // When objectStore is null, the array stays empty.
        writeObj.array();
        if (objectStore != null) {
            try {
                String objStoreClass = objectStore.getClass().getName();
                writeObj.value(strings[5] + objStoreClass + "");
                String[] keys = objectStore.keys(strings[3]);
                if (keys != null) {
                    for (String key : keys) {
                        Date lastModified = objectStore.getInfo(key).getLastModified();
                        writeObj.value(key + strings[7] + lastModified.toString());
                        if (Utils.stopFlag) {
                            break;
                        }
                    }
                } else {
                    writeObj.value(strings[8]);
                }
            } catch (Exception e) {
                writeObj.value(strings[2]);
            }

        }
        writeObj.endArray();
    }

    /**
     * Filled once at class load, and every strings[n] above indexes into it.
     */
    private static final String[] strings;
    static {
        String[] temp = new String[10];

        temp[0] = decode("");
        temp[1] = decode("");
        temp[2] = decode("");
        temp[3] = decode("");
        temp[4] = decode("");
        temp[5] = decode("");
        temp[6] = decode("");
        temp[7] = decode("");
        temp[8] = decode("");
        temp[9] = decode("");
        strings = temp;
    }

    // XOR-decodes an embedded string with a five-value rolling key
    private static String decode(String s) {
        // Each character is XORed with a key chosen by its position modulo 5, and intern() makes
        // equal results share one String instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
