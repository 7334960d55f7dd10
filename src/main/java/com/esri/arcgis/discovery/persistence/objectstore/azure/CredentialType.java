package com.esri.arcgis.discovery.persistence.objectstore.azure;

/** How an Azure blob container is reached: the "credentialType" of a content store's connection string. */
public enum CredentialType {
    ACCESS_KEY("accessKey"), SAS_TOKEN("sasToken"), SERVICE_PRINCIPAL("servicePrincipal"), USER_ASSIGNED_IDENTITY("userAssignedIdentity");

    private final String value;

    CredentialType(String value) {
        this.value = value;
    }

    /** The type of that value (or constant name), case ignored. */
    public static CredentialType fromValue(String value) {
        for (CredentialType type : values()) {
            if (type.value.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown credential type: " + value);
    }
}
