package com.esri.arcgis.discovery.logging;

/**
 * Levels of log messages, from the least verbose to the most verbose. A logger set to
 * one level logs the messages of that level and of the levels before it. STAT and
 * IMPSTAT mark statistics events, which are not filtered by level.
 */
public enum Level {
    OFF, SEVERE, WARNING, INFO, FINE, VERBOSE, DEBUG, STAT, IMPSTAT;

    /**
     * The level of the given name, in any case.
     *
     * @throws IllegalArgumentException if no level has that name
     */
    public static Level parse(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Log level is null");
        }
        return valueOf(name.trim().toUpperCase(java.util.Locale.ENGLISH));
    }
}
