/*
 * Writes the sharing API's log lines through one java.util.logging Logger: each public method
 * checks the level first, then the private write builds the text and passes it on with an optional
 * Throwable. toJul maps the levels to JUL levels. Coded messages get a "[code] " prefix, and the
 * current thread's request id from ThreadContext is appended when present.
 */
package com.esri.gw.logging;

import java.util.function.Supplier;
import java.util.logging.Logger;

/**
 * The sharing API's log: numbered messages at a level, and debug text, written through
 * java.util.logging (logger "com.esri.gw") with the values of the thread's ThreadContext.
 */
public final class PortalLogger {
    private static final Logger LOG = Logger.getLogger("com.esri.gw");

    public static int flowCounter;
    private static int[] stateFlags;

    private PortalLogger() {
    }

    public static int[] getStateFlags() {
        return stateFlags;
    }

    /**
     * VERBOSE becomes FINER, and the default branch serves DEBUG as FINEST. A null level makes the
     * switch throw NullPointerException.
     */
    static java.util.logging.Level toJul(Level level) {
        switch (level) {
            case OFF:
                return java.util.logging.Level.OFF;
            case SEVERE:
                return java.util.logging.Level.SEVERE;
            case WARNING:
                return java.util.logging.Level.WARNING;
            case INFO:
                return java.util.logging.Level.INFO;
            case FINE:
                return java.util.logging.Level.FINE;
            case VERBOSE:
                return java.util.logging.Level.FINER;
            default:
                return java.util.logging.Level.FINEST;
        }
    }

    public static boolean isLoggable(Level level) {
        // OFF is refused here because JUL's isLoggable(OFF) is true unless the logger itself is
        // turned off.
        return level != Level.OFF && LOG.isLoggable(toJul(level));
    }

    private static void write(Level level, int code, String message, Throwable t) {
        String context = ThreadContext.get(com.esri.gw.util.GWUtil.REQUEST_ID);
        // E.g. code 219120, message "User sign in event: u1" and request id r7 give "[219120] User
        // sign in event: u1 (request r7)". Debug writes pass code 0 and so get no prefix, and
        // without a request id no suffix is added.
        String text = (code > 0 ? "[" + code + "] " : "") + message + (context == null ? "" : " (request " + context + ")");
        if (t == null) {
            LOG.log(toJul(level), text);
        } else {
            LOG.log(toJul(level), text, t);
        }
    }

    public static void log(Level level, LogCode code) {
        // A null code is dropped silently instead of being logged.
        if (code != null && isLoggable(level)) {
            write(level, code.value(), code.message(), null);
        }
    }

    /** The code is only made when the level is logged. */
    public static void log(Level level, Supplier<LogCode> code) {
        if (isLoggable(level)) {
            // get runs only after the level check; if it returns null, the overload above drops
            // the message.
            log(level, code.get());
        }
    }

    public static void log(Level level, LogCode code, Throwable t) {
        if (code != null && isLoggable(level)) {
            write(level, code.value(), code.message(), t);
        }
    }

    /**
     * Takes the message before the code, the reverse of write's order; a code of 0 or below adds
     * no prefix.
     */
    public static void log(Level level, String message, int code) {
        if (isLoggable(level)) {
            write(level, code, message, null);
        }
    }

    public static boolean isDebugEnabled() {
        return isLoggable(Level.DEBUG);
    }

    public static void debug(String message) {
        if (isDebugEnabled()) {
            write(Level.DEBUG, 0, message, null);
        }
    }

    /** The message (text or throwable) is only made when debug messages are logged. */
    public static void debug(Supplier<?> message) {
        if (isDebugEnabled()) {
            Object m = message.get();
            // A Throwable result serves both as the text, through its toString, and as the
            // attached stack trace.
            write(Level.DEBUG, 0, String.valueOf(m), m instanceof Throwable ? (Throwable) m : null);
        }
    }

    /** The message and its error are only made when debug messages are logged. */
    public static void debug(Supplier<?> message, Supplier<? extends Throwable> error) {
        if (isDebugEnabled()) {
            // error.get() may return null, and the line is then written without a stack trace.
            write(Level.DEBUG, 0, String.valueOf(message.get()), error.get());
        }
    }

    public static void debug(Throwable t) {
        if (isDebugEnabled()) {
            write(Level.DEBUG, 0, String.valueOf(t), t);
        }
    }

    public static void debug(String message, Throwable t) {
        if (isDebugEnabled()) {
            write(Level.DEBUG, 0, message, t);
        }
    }
}
