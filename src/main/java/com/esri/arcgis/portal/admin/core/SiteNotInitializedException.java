package com.esri.arcgis.portal.admin.core;

/**
 * The portal site has no config store yet.
 */
public class SiteNotInitializedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SiteNotInitializedException(String message) {
        super(message);
    }
}
