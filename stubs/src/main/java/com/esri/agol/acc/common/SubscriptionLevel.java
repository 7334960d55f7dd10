package com.esri.agol.acc.common;

/** Stand-in for the maker's account service client (not served by any registry). */
public enum SubscriptionLevel {
    ;
}
