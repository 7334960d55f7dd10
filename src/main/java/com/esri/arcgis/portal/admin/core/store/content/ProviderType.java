package com.esri.arcgis.portal.admin.core.store.content;

/**
 * Where a content store keeps its content: a file system folder or a cloud object store.
 */
public enum ProviderType {
    FileSystem("fileSystem"), AmazonS3("amazonS3"), AzureBlob("azureBlob");

    private static boolean controlFlag;
    private static boolean altControlFlag;

    private final String value;

    ProviderType(String value) {
        this.value = value;
    }

    public String getType() {
        return value;
    }

    /** The provider of the name (FileSystem, AmazonS3, AzureBlob), in any case. */
    public static ProviderType fromName(String name) {
        for (ProviderType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown content store provider " + name);
    }

    /** The provider of the value (fileSystem, amazonS3, azureBlob), in any case. */
    public static ProviderType fromValue(String value) {
        for (ProviderType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown content store type " + value);
    }

    public static boolean getControlFlag() {
        return controlFlag;
    }

    public static boolean getAltControlFlag() {
        return altControlFlag;
    }
}
