/*
 * Wraps the JSON record of a backup or restore. A null record becomes an empty object, and toJSON
 * hands back the very object it holds, so changes made to that object show in this instance.
 */
package com.esri.arcgis.portal.admin.core.site.backuprestore;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.json.JSONSerializable;

/**
 * The state of the site's last backup or restore.
 */
public class BackupRestoreInfo implements JSONSerializable {
    private final JSONObject properties;

    public BackupRestoreInfo(JSONObject properties) {
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public static BackupRestoreInfo fromJSONString(String json) {
        return new BackupRestoreInfo(new JSONObject(json));
    }

    @Override
    public JSONObject toJSON() {
        return properties;
    }
}
