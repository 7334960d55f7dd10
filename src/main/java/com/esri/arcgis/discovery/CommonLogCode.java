/*
 * Enumerates the shared log codes, each pairing a fixed number from 9000 to 9012 with a message
 * pattern, exposed through LogCode as value() and message(). The patterns use
 * java.text.MessageFormat syntax, where {0} is an argument and a doubled quote prints one quote.
 */
package com.esri.arcgis.discovery;

import com.esri.arcgis.discovery.logging.LogCode;

/**
 * Log codes and messages shared by the discovery libraries.
 */
public enum CommonLogCode implements LogCode {
    NO_CODE(9000, ""),
    LOG_SVC_CONNXN_FAIL(9001, "Could not connect to the log service; the message is written to the console."),
    JMX_CONNECTION_FAILED(9002, "Could not connect to the JMX server."),
    DECRYPT_FAIL(9003, "Failed to decrypt the value. {0}"),
    EMPTY_NAME(9004, "The name is empty."),
    EXP_TIME_POS_MSG(9005, "The expiration time must be a positive number."),
    FOLDER_IN_USE(9006, "The folder ''{0}'' is in use."),
    ILLEGAL_CHAR_IN_NAME(9007, "The name contains the illegal character ''{0}''."),
    INVALID_FOLDER_NAME(9008, "The folder name ''{0}'' is not valid."),
    INVALID_SVC_NAME(9009, "The service name ''{0}'' is not valid."),
    LOCK_CONFLICT_INFO(9010, "The lock {0} conflicts with the lock {1}."),
    RANGE_INVAILD(9011, "The range ''{0}'' is not valid."),
    STORE_IN_USE_ERR(9012, "The store is in use by another process.");

    private final int code;
    private final String text;

    /**
     * value() comes from the number given here, not from the ordinal, so reordering the constants
     * keeps each code unchanged.
     */
    CommonLogCode(int code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public int value() {
        return code;
    }

    @Override
    public String message() {
        return text;
    }
}
