package com.esri.gw.account.modules.data;

import java.util.Date;

/**
 * A service account key kept for an organization: the key text and when it was made.
 */
public class GWKeyInfo {
    private final String keyString;
    private final Date created;

    public GWKeyInfo(String keyString, Date created) {
        this.keyString = keyString;
        this.created = created;
    }

    public String getKeyString() {
        return keyString;
    }

    public Date getCreated() {
        return created;
    }
}
