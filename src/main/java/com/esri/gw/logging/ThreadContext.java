package com.esri.gw.logging;

/**
 * Per-thread values (the request id and the like) written with the portal's log messages;
 * threads started by a request inherit them.
 */
public final class ThreadContext {
    private static final ThreadContextMap MAP = new DefaultThreadContextMap(true, true);

    private ThreadContext() {
    }

    public static void put(String key, String value) {
        MAP.put(key, value);
    }

    public static String get(String key) {
        return MAP.get(key);
    }

    public static void remove(String key) {
        MAP.remove(key);
    }

    public static void clearMap() {
        MAP.clear();
    }

}
