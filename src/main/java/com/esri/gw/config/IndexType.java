package com.esri.gw.config;

/**
 * The search indexes: items, users and groups.
 */
public enum IndexType {
    SEARCH, USERS, GROUPS;

    public static boolean controlFlag;
}
