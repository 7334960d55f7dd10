package com.esri.gw;

/**
 * The response formats of the sharing API (the "f" parameter).
 */
public enum GWFormat {
    html, json, rss, csv, unknown;

    /** The format of the given name, in any case; null if there is none. */
    public static GWFormat getFormat(String name) {
        if (name == null) {
            return null;
        }
        for (GWFormat f : values()) {
            if (f.name().equalsIgnoreCase(name.trim())) {
                return f;
            }
        }
        return null;
    }
}
