package com.esri.arcgis.discovery.logging;

/**
 * A numbered log message.
 */
public interface LogCode {
    /** The code recorded with the message. */
    int value();

    /** The message text. */
    String message();
}
