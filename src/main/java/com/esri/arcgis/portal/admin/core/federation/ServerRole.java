package com.esri.arcgis.portal.admin.core.federation;

/**
 * The role a federated server plays for the portal.
 */
public enum ServerRole {
    FEDERATED_SERVER, FEDERATED_SERVER_WITH_RESTRICTED_PUBLISHING
}
