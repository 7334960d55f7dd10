package com.esri.agol.acc.common;

/**
 * Stand-in for the maker's account service client: a user's subscription level.
 */
public enum SubscriptionLevel {
    PERSONAL, ACCOUNT;

    public boolean isAccount() {
        return this == ACCOUNT;
    }
}
