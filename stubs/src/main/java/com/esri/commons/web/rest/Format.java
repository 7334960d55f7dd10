/*
 * Stand-in for the maker's REST library (com.esri.commons.web.rest), which no registry serves:
 * the response formats a resource can be asked for with the "f" parameter.
 */
package com.esri.commons.web.rest;

public enum Format {
    HTML, JSON, PJSON, TJSON;

    /** The format named by an "f" parameter; HTML when it is empty or unknown. */
    public static Format parse(String f) {
        if (f != null) {
            for (Format format : values()) {
                if (format.name().equalsIgnoreCase(f.trim())) {
                    return format;
                }
            }
        }
        return HTML;
    }
}
