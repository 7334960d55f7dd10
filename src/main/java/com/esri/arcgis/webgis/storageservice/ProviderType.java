package com.esri.arcgis.webgis.storageservice;

/**
 * The kinds of storage a backup can be kept in, with the value that names them in a storage json.
 */
public enum ProviderType {
	FileSystem("fileSystem"), AmazonS3("amazonS3"), AzureBlob("azureBlob");

	private final String value;

	ProviderType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static ProviderType fromValue(String value) {
		for (ProviderType type : values()) {
			if (type.value.equalsIgnoreCase(value)) {
				return type;
			}
		}
		throw new IllegalArgumentException(value);
	}
}
