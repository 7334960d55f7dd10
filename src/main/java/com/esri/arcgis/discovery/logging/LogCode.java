package com.esri.arcgis.discovery.logging;

import java.text.MessageFormat;

/**
 * A numbered log message.
 */
public interface LogCode {
    /** The code recorded with the message. */
    int value();

    /** The message text. */
    String message();

    /**
     * This code with its message's placeholders filled from the arguments.
     */
    default LogCode params(final Object... args) {
        final LogCode code = this;
        final String formatted = MessageFormat.format(message(), args);
        return new LogCode() {
            @Override
            public int value() {
                return code.value();
            }

            @Override
            public String message() {
                return formatted;
            }

            @Override
            public String toString() {
                return code.toString();
            }
        };
    }
}
