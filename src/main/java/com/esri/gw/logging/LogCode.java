package com.esri.gw.logging;

/**
 * A numbered log message of the sharing API.
 */
public interface LogCode {
    /** The code recorded with the message. */
    int value();

    /** The message text. */
    String message();
}
