package com.esri.gw.security;

/**
 * The kinds of access tokens, with the value written in a token's JSON.
 */
public enum AccessTokenType {
    OAUTH2("oauth2"), CLASSIC("classic");

    private final String value;

    AccessTokenType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type of the given value; classic for a value that is none of them. */
    public static AccessTokenType fromValue(String value) {
        for (AccessTokenType t : values()) {
            if (t.value.equalsIgnoreCase(value)) {
                return t;
            }
        }
        return CLASSIC;
    }
}
