package com.esri.gw.account.modules.g3dtiles;

import com.esri.gw.account.modules.data.GWKeyInfo;

/**
 * Manages the organizations' keys of the 3D tiles service accounts (an online service; a portal
 * refuses these operations before they get here).
 */
public interface GoogleServiceAccountManager {

    /** The organization's key; null if it has none. */
    GWKeyInfo getKeyInfoForAccount(String accountId);

    GWKeyInfo createKeyInfoForAccount(String accountId, String projectCategory);

    boolean deleteKeyInfoForAccount(String accountId);

    GWKeyInfo rotateKeyInfoForAccount(String accountId);
}
