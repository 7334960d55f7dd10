package com.esri.gw.config;

public enum IndexType {
    SEARCH, USERS, GROUPS;
}
