package com.esri.arcgis.portal.admin.core.disasterrecovery.backupstore;

public class BackupStoreType {
}
