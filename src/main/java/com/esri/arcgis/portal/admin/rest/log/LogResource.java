package com.esri.arcgis.portal.admin.rest.log;

/**
 * The logs of the administration API: the checks of a log query's parameters.
 */
public class LogResource {

    /**
     * The time (milliseconds since the epoch) of a log query parameter; null when it is empty.
     *
     * @throws IllegalArgumentException when it is no number of milliseconds
     */
    public static Long getValidatedTime(String value, String name) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("The value '" + value + "' of " + name + " is not a time in milliseconds.");
        }
    }
}
