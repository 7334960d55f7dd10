package com.esri.gw.logging;

/**
 * Levels of the portal's log messages, from the least verbose to the most verbose.
 */
public enum Level {
    OFF, SEVERE, WARNING, INFO, FINE, VERBOSE, DEBUG
}
