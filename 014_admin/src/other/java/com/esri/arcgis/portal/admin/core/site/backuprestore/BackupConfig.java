/*
 * Pairs a key prefix with a LocationConfig and resolves backup paths against that prefix. Cloud
 * locations build object-store keys through ObjectStoreClient, while other locations build
 * normalized absolute file-system paths; getBackup passes the prefix and order to the location
 * config.
 */
package com.esri.arcgis.portal.admin.core.site.backuprestore;

import com.esri.arcgis.objectstore.clients.ObjectStoreClient;

import java.nio.file.Path;
import java.nio.file.Paths;

import software.amazon.awssdk.utils.StringUtils;

/**
 * Basic backup location configuration
 */
public final class BackupConfig {

	private final String keyPrefix;
	private final LocationConfig locationConfig;

	public BackupConfig(String keyName, LocationConfig locConfig) {
		this.keyPrefix = keyName;
		this.locationConfig = locConfig;
	}

	public String getKeyPrefix() {
		return this.keyPrefix;
	}

	public LocationConfig getLocaltionConfig() {
		return this.locationConfig;
	}

	public String getBackup(String order) throws Exception {
		return this.locationConfig.getBackup(this.keyPrefix, order);
	}

	public String getFullPath(String subKey) {
		String fullPath;
		if (this.locationConfig.isCloud()) {
			// A null subKey becomes empty so the object-store helper always receives a string.
			if (subKey == null) {
				subKey = "";
			}
			fullPath = ObjectStoreClient.getFullPath(this.keyPrefix, subKey);
		} else {
			Path fullPathP;
			// Blank covers null, empty and whitespace-only input, all resolving to the prefix
			// itself; e.g. prefix backups with subKey a/../b normalizes to backups/b, then becomes
			// absolute against the working directory.
			if (StringUtils.isBlank(subKey)) {
				fullPathP = Paths.get(this.keyPrefix);
			} else {
				fullPathP = Paths.get(this.keyPrefix, subKey);
			}
			fullPath = fullPathP.normalize().toAbsolutePath().toString();
		}

		return fullPath;
	}
}
