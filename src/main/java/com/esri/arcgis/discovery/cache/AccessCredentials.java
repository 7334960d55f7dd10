package com.esri.arcgis.discovery.cache;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;

/**
 * How a tile cache in cloud storage is reached: an access key (username/password) or the role of
 * the machine, the region, and for Azure a connection string.
 */
public class AccessCredentials {

    public enum CredentialType {
        ACCESS_KEY, IAM_ROLE
    }

    /** The cloud providers, by the names the cloud storage regions file uses. */
    public enum Provider {
        AMAZON("amazon"), ALIBABA("alibaba"), HUAWEI("huawei");

        private final String providerNameInRegionsFile;

        Provider(String providerNameInRegionsFile) {
            this.providerNameInRegionsFile = providerNameInRegionsFile;
        }

        public String getProviderNameInRegionsFile() {
            return providerNameInRegionsFile;
        }

        /** The provider of that name, case ignored, or null. */
        public static Provider fromStringIgnoreCase(String name) {
            for (Provider provider : values()) {
                if (provider.name().equalsIgnoreCase(name) || provider.providerNameInRegionsFile.equalsIgnoreCase(name)) {
                    return provider;
                }
            }
            return null;
        }
    }

    private final CredentialType credentialType;
    private final String username;
    private final String password;
    private final String regionString;
    private final String cloudStorageRegionsFilePath;
    private final String azureConnectionString;

    public AccessCredentials(CredentialType credentialType, String username, String password, String regionString,
            String cloudStorageRegionsFilePath, String azureConnectionString) {
        this.credentialType = credentialType;
        this.username = username;
        this.password = password;
        this.regionString = regionString;
        this.cloudStorageRegionsFilePath = cloudStorageRegionsFilePath;
        this.azureConnectionString = azureConnectionString;
    }

    public CredentialType getCredentialType() {
        return credentialType;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getRegionString() {
        return regionString;
    }

    public boolean isRegionSet() {
        return regionString != null && !regionString.isEmpty();
    }

    public Region getRegion() {
        return Region.getRegion(Regions.fromName(regionString));
    }

    public String getCloudStorageRegionsFilePath() {
        return cloudStorageRegionsFilePath;
    }

    public String getAzureConnectionString() {
        return azureConnectionString;
    }

    /** Names the account (never the secret): the key the readers cache their clients under. */
    @Override
    public String toString() {
        return credentialType + ":" + username + "@" + regionString + ":" + (azureConnectionString == null ? 0 : azureConnectionString.hashCode());
    }
}
