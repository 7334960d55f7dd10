package com.esri.gw.account.modules.g3dtiles;

public interface GoogleServiceAccountManager {
}
