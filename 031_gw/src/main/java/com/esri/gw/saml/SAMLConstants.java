package com.esri.gw.saml;

/**
 * This interface holds constants used across SAML classes
 *
 */
public interface SAMLConstants {
    public final static String RELAY_STATE = "RelayState";
    public final static String OAUTH_STATE = "oauth_state";
}
