/*
 * Reads a backup store's name and type from its JSON properties, which it keeps and returns
 * unchanged when serialized.
 */
package com.esri.arcgis.portal.admin.core.disasterrecovery.backupstore;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * A named place the site's backups are written to.
 */
public class BackupStore implements JSONSerializable {
    private final JSONObject properties;

    public BackupStore(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static BackupStore fromJSONString(String json) {
        return new BackupStore(new JSONObject(json));
    }

    public String getName() {
        return properties.optString("name", null);
    }

    /**
     * A missing type counts as FileSystem; any other text that BackupStoreType does not name, for
     * example "cloud", makes valueOf throw IllegalArgumentException.
     */
    public BackupStoreType getType() {
        return BackupStoreType.valueOf(properties.optString("type", BackupStoreType.FileSystem.name()));
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
