package com.esri.arcgis.discovery.cache;

/** Where the files of a tile cache are kept. */
public enum CacheRandomAccessFileType {
    FILE(null), AMAZON_S3(AccessCredentials.Provider.AMAZON), AZURE_BLOB(null), ALIBABA_OSS(AccessCredentials.Provider.ALIBABA);

    private final AccessCredentials.Provider provider;

    CacheRandomAccessFileType(AccessCredentials.Provider provider) {
        this.provider = provider;
    }

    /** The provider's name in the cloud storage regions file (null where the type has none). */
    public String getProviderNameInRegionsFile() {
        return provider == null ? null : provider.getProviderNameInRegionsFile();
    }
}
