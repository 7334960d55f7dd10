package com.esri.arcgis.webgis.storageservice;

import com.esri.arcgis.webgis.storageservice.azureblob.AzureBlobStorageProvider;
import com.esri.arcgis.webgis.storageservice.file.FileStorageProvider;
import com.esri.arcgis.webgis.storageservice.s3.S3StorageProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 
 * This is a starting point for making connections to diff storage providers.
 * Registry for storage providers, knows how to handle them.
 *
 */
public class StorageManager {

	private StorageManager() {
	}

	private static final Map<ProviderType, StorageProvider> PROVIDERS = new ConcurrentHashMap<ProviderType, StorageProvider>();

	public static void registerStorageProvider(ProviderType type,
			StorageProvider provider) {
		PROVIDERS.put(type, provider);
	}

	private static void registerDefaultProviders() {
		PROVIDERS.put(ProviderType.FileSystem, new FileStorageProvider());
		PROVIDERS.put(ProviderType.AmazonS3, new S3StorageProvider());
		PROVIDERS.put(ProviderType.AzureBlob, new AzureBlobStorageProvider());
	}

	public static StorageService getConnection(JSONObject storageJSON) {
		if (PROVIDERS.size() == 0) {
			registerDefaultProviders();
		}

		ProviderType providerType = ProviderType.fromValue(storageJSON.optString(STRINGS[0]));
		StorageProvider storageProvider = PROVIDERS.get(providerType);
		if (null == storageProvider)
			throw new IllegalArgumentException(STRINGS[1]);

		return storageProvider.connect(storageJSON);
	}

	private static final String[] STRINGS;
	// XOR-decodes the obfuscated string table
	static {
		String[] strings = new String[2];
		int index = 0;
		String string = "";
		int step = -1;
		while (true) {
			int currentStep = step;
			char[] chars = string.toCharArray();
			int length = chars.length;
			int pos = 0;
			while (pos < length) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 77;
					break;
				case 1:
					key = 36;
					break;
				case 2:
					key = 77;
					break;
				case 3:
					key = 82;
					break;
				default:
					key = 10;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			}

			string = new String(chars).intern();
			strings[index] = string;
			if (currentStep == 0) {
				break;
			}
			index = 1;
			string = "";
			step = 0;
		}
		STRINGS = strings;
	}
}
