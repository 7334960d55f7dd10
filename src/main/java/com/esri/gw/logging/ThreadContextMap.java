package com.esri.gw.logging;

import java.util.Map;

/**
 * The values kept for the current thread and written with its log messages.
 */
public interface ThreadContextMap {
    void put(String key, String value);

    String get(String key);

    void remove(String key);

    void clear();

    boolean containsKey(String key);

    Map<String, String> getCopy();

    Map<String, String> getImmutableMapOrNull();

    boolean isEmpty();
}
