/*
 * Unchecked exception for a portal site that has no config store yet; it is built either from a
 * plain message or from a log code's message.
 */
package com.esri.arcgis.portal.admin.core;

import com.esri.arcgis.discovery.logging.LogCode;

/**
 * The portal site has no config store yet.
 */
public class SiteNotInitializedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SiteNotInitializedException(String message) {
        super(message);
    }

    public SiteNotInitializedException(LogCode logCode) {
        super(logCode.message());
    }
}
