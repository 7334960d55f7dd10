package com.esri.gw.account.security;

public interface GWAccountSecurityManager {
}
