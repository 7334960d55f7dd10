/*
 * An unchecked failure of an administrative operation, whose message is a LogCode's raw text or is
 * given directly; only the LogCode constructors keep a code for getLogCode.
 */
package com.esri.arcgis.portal.admin.core;

import com.esri.arcgis.discovery.logging.LogCode;

/**
 * An administrative operation failed; the message comes from a log code or is given.
 */
public class PortalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final LogCode logCode;

    public PortalException(LogCode logCode) {
        this(logCode, null);
    }

    public PortalException(LogCode logCode, Throwable cause) {
        // A null code gives a null message.
        super(logCode == null ? null : logCode.message(), cause);
        this.logCode = logCode;
    }

    public PortalException(String message) {
        this(message, null);
    }

    public PortalException(String message, Throwable cause) {
        super(message, cause);
        this.logCode = null;
    }

    public PortalException(Throwable cause) {
        // Copies the cause's message, null for a null cause, instead of super(cause), which would
        // put the cause's class name in front.
        super(cause == null ? null : cause.getMessage(), cause);
        this.logCode = null;
    }

    public LogCode getLogCode() {
        return logCode;
    }
}
