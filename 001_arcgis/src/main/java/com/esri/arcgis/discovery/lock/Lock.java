/*
 * Abstract base for locks that serialize to JSON, keep a reference count through addRef and
 * release, and can be linked to further locks. fromJSON rebuilds a lock by matching a stored class
 * name against the two known subclasses.
 */
package com.esri.arcgis.discovery.lock;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.lock.distributed.DistributedLock;
import com.esri.arcgis.discovery.lock.filesystem.FSLock;

public abstract class Lock {

    /**
     * Name of the JSON property that holds the subclass's fully qualified class name; assigned in
     * the static block.
     */
    protected static String TYPE;
    public static boolean enabled;

    public abstract JSONObject toJSON();

    public abstract int release();

    public abstract int addRef();

    public abstract void addAssociatedLock(Lock lock);

    /**
     * Compares the stored name with the class names of FSLock and DistributedLock and hands off to
     * that subclass's own fromJSON.
     */
    public static Lock fromJSON(JSONObject json) {
        if (json.getString(TYPE).equals(FSLock.class.getName())) {
            return FSLock.fromJSON(json);
        }

        if (json.getString(TYPE).equals(DistributedLock.class.getName())) {
            return DistributedLock.fromJSON(json);
        }

        // Any other class name yields null, so callers must check the result.
        return null;
    }

    static {
        TYPE = decode("");
    }

    // Decodes an obfuscated string constant by XOR with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

}
