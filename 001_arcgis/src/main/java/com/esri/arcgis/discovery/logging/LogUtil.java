package com.esri.arcgis.discovery.logging;

/**************************************************************************
 * LogUtil provides some common operations
 **************************************************************************/
public class LogUtil {

    /**
     * Write a debug message to the logger and, when there is no logger or debugging is enabled, to standard output.
     *
     * @param logger the logger, may be null
     * @param message the message to write
     */
    public static void logDebug(Logger logger, String message) {
        if (logger != null) logger.debug(message);
        if ((logger == null) || Logger.debugEnabled)
            System.out.println(message);
    }

    /**
     * Write a throwable to the logger and, when there is no logger or debugging is enabled, print its stack trace.
     *
     * @param logger the logger, may be null
     * @param t the throwable to write
     */
    public static void logThrowable(Logger logger, Throwable t) {
        if (logger != null) logger.debug(t);
        if ((logger == null) || Logger.debugEnabled)
            t.printStackTrace();
    }
}
