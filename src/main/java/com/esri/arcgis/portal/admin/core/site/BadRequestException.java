package com.esri.arcgis.portal.admin.core.site;

import com.esri.commons.web.rest.HttpException;

/**
 * The request cannot be done as asked (HTTP 400).
 */
public class BadRequestException extends HttpException {

    private static final long serialVersionUID = 1L;

    public BadRequestException(String message, Throwable cause, String[] details) {
        super(400, message, cause, details);
    }
}
